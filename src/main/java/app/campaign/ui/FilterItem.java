/*
 * List row that holds four traffic-light filter options (all, green, yellow, red), each with a
 * label, a count and a selected flag, plus a visibility flag. setState clears all four flags and
 * then sets exactly one, so getState reads back the chosen filter. setCounts only replaces the
 * numbers. FilterViewHolder copies this state into four FilterIndicator views on bind. All four
 * indicators share one ClickHandler, and the row is hidden when the item is null or not visible.
 */
package app.campaign.ui;

import com.nortedor.mpost.R;

import android.view.View;

import androidx.annotation.NonNull;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import app.messages.ClickHandler;

import com.nortedor.widget.FilterIndicator;

public final class FilterItem extends ListItem {
    @NonNull
    public final String allLabel, greenLabel, yellowLabel, redLabel;
    public int countAll, countGreen, countYellow, countRed;

    public enum FilterState {
        FILTER_ALL,
        FILTER_GREEN,
        FILTER_YELLOW,
        FILTER_RED
    }

    /**
     * setState keeps these mutually exclusive; if they are written directly and more than one is
     * true, getState prefers green, then yellow, then red.
     */
    public boolean allSelected,greenSelected,yellowSelected,redSelected;

    public boolean visible;

    /**
     * allSelected itself is never read here: with green, yellow and red all false, the result is
     * FILTER_ALL.
     */
    public final FilterState getState() {
        if (greenSelected) {
            return FilterState.FILTER_GREEN;
        } else if (yellowSelected) {
            return FilterState.FILTER_YELLOW;
        } else if (redSelected) {
            return FilterState.FILTER_RED;
        }
        return FilterState.FILTER_ALL;
    }

    public final void setState(FilterState state) {
        allSelected = false;
        greenSelected = false;
        yellowSelected = false;
        redSelected = false;
        // Every enum constant has a case, so after the reset exactly one flag ends up true.
        switch (state) {
            case FILTER_RED:
                redSelected=true;
                break;
            case FILTER_GREEN:
                greenSelected = true;
                break;
            case FILTER_YELLOW:
                yellowSelected = true;
                break;
            case FILTER_ALL:
                allSelected = true;
                break;
        }
    }

    public final void setCounts(int all, int green, int yellow, int red) {
        this.countAll = all;
        this.countGreen = green;
        this.countYellow = yellow;
        this.countRed = red;
    }

    public FilterItem(String all, String green, String yellow, String red, boolean visible) {
        this.allLabel = all;
        this.greenLabel = green;
        this.yellowLabel = yellow;
        this.redLabel = red;
        // A new item starts on FILTER_ALL, so allSelected is true before any click.
        this.setState(FilterState.FILTER_ALL);
        this.visible = visible;
    }

    @Override
    public final int getLayoutResource() {
        return R.layout.list_campaign_filter_item;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return null;
    }

    public static final class FilterViewHolder extends ListItemAdapter3.ViewHolder<FilterItem> {
        @NonNull
        public final FilterIndicator allIndicator, greenIndicator, yellowIndicator,redIndicator;

        @NonNull
        public final FilterSelectListener listener;

        public interface FilterSelectListener {
            void onFilterSelected(FilterState state);
        }

        public FilterViewHolder(@NonNull View view, @NonNull FilterSelectListener listener) {
            super(view);
            this.allIndicator = view.findViewById(R.id.indc_all);
            this.greenIndicator = view.findViewById(R.id.indc_green);
            this.yellowIndicator = view.findViewById(R.id.indc_yellow);
            this.redIndicator = view.findViewById(R.id.indc_red);
            this.listener = listener;

            // Marks the all indicator active before the first bind; bind then sets every indicator
            // from the item.
            allIndicator.setActive(true);

            // The row starts hidden and stays hidden until bind gets a visible item.
            view.setVisibility(View.GONE);
        }

        /**
         * Pushes one option's label, count and active state into its indicator and attaches the
         * click handler.
         */
        public static void bindIndicator(FilterIndicator indicator, String label, int count, boolean active, ClickHandler clickListener) {
            indicator.setLabel(label);
            indicator.setValue(count);
            indicator.setActive(active);
            indicator.setOnClickListener(clickListener);
        }

        @Override
        public final void bind(final FilterItem item) {
            View view = itemView;
            // A null or hidden item only hides the row, so the indicators keep whatever they
            // showed before.
            if (item == null || !item.visible) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);

                // One handler instance, built from this holder, code 7 and the item, serves all
                // four indicators.
                ClickHandler onClick = new ClickHandler(this, 7, item);

                bindIndicator(allIndicator, item.allLabel, item.countAll, item.allSelected, onClick);
                bindIndicator(greenIndicator, item.greenLabel, item.countGreen, item.greenSelected, onClick);
                bindIndicator(yellowIndicator, item.yellowLabel, item.countYellow, item.yellowSelected, onClick);
                bindIndicator(redIndicator, item.redLabel, item.countRed, item.redSelected, onClick);
            }
        }
    }
}
