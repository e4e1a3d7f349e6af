/*
 * Holds the state of a four-way filter row (all, green, yellow, red) and binds it to four
 * FilterIndicator views. FilterBoxModel keeps a label, a count and an active flag for each filter,
 * plus whether the row is shown. FilterBoxViewHolder reads these through the getters in bind. A
 * tap on an inactive indicator moves the highlight, writes the choice back with setActiveFilter
 * and reports it to a FilterChangedListener. Counts stored on the model reach the indicators only
 * when bind runs again.
 */
package com.nortedor.mpost.ui2.campaign.widget;

import android.view.View;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.widget.FilterIndicator;

import static com.nortedor.mpost.ui2.campaign.widget.FilterBoxModel.FilterColor.FILTER_ALL;
import static com.nortedor.mpost.ui2.campaign.widget.FilterBoxModel.FilterColor.FILTER_GREEN;
import static com.nortedor.mpost.ui2.campaign.widget.FilterBoxModel.FilterColor.FILTER_RED;
import static com.nortedor.mpost.ui2.campaign.widget.FilterBoxModel.FilterColor.FILTER_YELLOW;

public class FilterBoxModel extends ListItem {

    /**
     * Labels are fixed at construction; only counts, the active filter and visibility change
     * later.
     */
    private final String allFilterLabel;
    private final String greenFilterLabel;
    private final String yellowFilterLabel;
    private final String redFilterLabel;
    /**
     * Counts start at 0 and change only through updateFilterCounts or the single setters. No range
     * check is made, so any int, negatives included, is passed to the indicator as given.
     */
    private int allFilterCount;
    private int greenFilterCount;
    private int yellowFilterCount;
    private int redFilterCount;
    /**
     * At most one of these four flags is true at a time, because setActiveFilter clears all of
     * them before it sets one.
     */
    private boolean allFilterActive;
    private boolean greenFilterActive;
    private boolean yellowFilterActive;
    private boolean redFilterActive;
    private boolean showFilterBox;

    /**
     * Starts with the All filter active and every count at 0. showFilterBox decides whether bind
     * shows or hides the row.
     */
    public FilterBoxModel(String allFilterLabel, String greenFilterLabel, String yellowFilterLabel, String redFilterLabel, boolean showFilterBox) {
        this.allFilterLabel = allFilterLabel;
        this.greenFilterLabel = greenFilterLabel;
        this.yellowFilterLabel = yellowFilterLabel;
        this.redFilterLabel = redFilterLabel;

        // Going through setActiveFilter rather than setting allFilterActive directly keeps the
        // one-active-flag rule in one place.
        setActiveFilter(FILTER_ALL);

        this.showFilterBox = showFilterBox;
    }

    /**
     * Shortcut that always shows the filter row.
     */
    public FilterBoxModel(String allFilterLabel, String greenFilterLabel, String yellowFilterLabel, String redFilterLabel) {
        this(allFilterLabel, greenFilterLabel, yellowFilterLabel, redFilterLabel, true);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_filters_box;
    }

    /**
     * Called only by setActiveFilter, before it sets the chosen flag, so no earlier choice stays
     * true alongside the new one.
     */
    private void resetFilters() {
        allFilterActive = false;
        greenFilterActive = false;
        yellowFilterActive = false;
        redFilterActive = false;
    }

    /**
     * Checks green, yellow and red in that order and falls back to FILTER_ALL. A model whose flags
     * are all false therefore also reports FILTER_ALL.
     */
    public FilterColor getActiveFilter() {
        return greenFilterActive ? FILTER_GREEN :
                yellowFilterActive ? FILTER_YELLOW :
                        redFilterActive ? FILTER_RED : FILTER_ALL;
    }

    /**
     * filter must not be null: a Java switch on a null enum throws NullPointerException. That
     * happens after resetFilters has already cleared every flag.
     */
    public void setActiveFilter(FilterColor filter) {
        resetFilters();

        switch (filter) {
            case FILTER_ALL:
                allFilterActive = true;
                break;
            case FILTER_GREEN:
                greenFilterActive = true;
                break;
            case FILTER_YELLOW:
                yellowFilterActive = true;
                break;

            case FILTER_RED:
                redFilterActive = true;
                break;
        }
    }

    /**
     * Only stores the four numbers and redraws nothing. The indicators pick them up the next time
     * FilterBoxViewHolder.bind runs with this model.
     */
    public void updateFilterCounts(int all, int green, int yellow, int red) {
        setAllFilterCount(all);
        setGreenFilterCount(green);
        setYellowFilterCount(yellow);
        setRedFilterCount(red);
    }

    public void setAllFilterCount(int allFilterCount) {
        this.allFilterCount = allFilterCount;
    }

    public void setGreenFilterCount(int greenFilterCount) {
        this.greenFilterCount = greenFilterCount;
    }

    public void setYellowFilterCount(int yellowFilterCount) {
        this.yellowFilterCount = yellowFilterCount;
    }

    public void setShowFilterBox(boolean showFilterBox) {
        this.showFilterBox = showFilterBox;
    }

    public void setRedFilterCount(int redFilterCount) {
        this.redFilterCount = redFilterCount;
    }

    public String getAllFilterLabel() {
        return allFilterLabel;
    }

    public String getGreenFilterLabel() {
        return greenFilterLabel;
    }

    public String getYellowFilterLabel() {
        return yellowFilterLabel;
    }

    public String getRedFilterLabel() {
        return redFilterLabel;
    }

    public int getAllFilterCount() {
        return allFilterCount;
    }

    public int getGreenFilterCount() {
        return greenFilterCount;
    }

    public int getYellowFilterCount() {
        return yellowFilterCount;
    }

    public int getRedFilterCount() {
        return redFilterCount;
    }

    public boolean isAllFilterActive() {
        return allFilterActive;
    }

    public boolean isGreenFilterActive() {
        return greenFilterActive;
    }

    public boolean isYellowFilterActive() {
        return yellowFilterActive;
    }

    public boolean isRedFilterActive() {
        return redFilterActive;
    }

    public boolean isShowFilterBox() {
        return showFilterBox;
    }

    @Override
    public ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return null;
    }

    /**
     * The four choices a row can have; getFilter maps indicator ids to them and the listener
     * receives them.
     */
    public enum FilterColor {
        FILTER_ALL, FILTER_GREEN, FILTER_YELLOW, FILTER_RED
    }

    /**
     * Holder for the filter row. It keeps the four indicators found by id, plus the listener that
     * is told about each new choice.
     */
    public static class FilterBoxViewHolder extends ListItemAdapter3.ViewHolder<FilterBoxModel> {

        private final FilterIndicator allFilter;
        private final FilterIndicator greenFilter;
        private final FilterIndicator yellowFilter;
        private final FilterIndicator redFilter;
        private final FilterChangedListener filterChangedListener;

        /**
         * The All indicator starts highlighted and the row starts GONE, so nothing is visible
         * until bind gets a model with showFilterBox true.
         */
        public FilterBoxViewHolder(View view, FilterChangedListener filterChangedListener) {
            super(view);

            allFilter = view.findViewById(R.id.all_filter);
            greenFilter = view.findViewById(R.id.green_filter);
            yellowFilter = view.findViewById(R.id.yellow_filter);
            redFilter = view.findViewById(R.id.red_filter);
            this.filterChangedListener = filterChangedListener;
            allFilter.setActive(true);
            view.setVisibility(View.GONE);
        }


        @Override
        public void bind(FilterBoxModel model) {

            if (model != null) {
                if (model.isShowFilterBox()) {

                    getView().setVisibility(View.VISIBLE);

                    // One listener serves all four indicators and tells them apart by view id
                    // through getFilter.
                    View.OnClickListener onClickListener = view -> {
                        FilterIndicator fi = (FilterIndicator) view;

                        // Tapping the filter that is already active does nothing, so the listener
                        // is not called twice for the same choice.
                        if (!fi.active) {

                            FilterColor filter = getFilter(view.getId());
                            // Clears all four highlights and then lights the tapped one, so
                            // exactly one indicator stays lit. The model is updated before the
                            // listener runs, so the listener already sees the new choice through
                            // getActiveFilter.
                            resetFilters();
                            fi.setActive(true);
                            model.setActiveFilter(filter);
                            filterChangedListener.onFilterChanged(filter);
                        }
                    };

                    bindFilter(allFilter, model.getAllFilterLabel(), model.getAllFilterCount(), model.isAllFilterActive(), onClickListener);
                    bindFilter(greenFilter, model.getGreenFilterLabel(), model.getGreenFilterCount(), model.isGreenFilterActive(), onClickListener);
                    bindFilter(yellowFilter, model.getYellowFilterLabel(), model.getYellowFilterCount(), model.isYellowFilterActive(), onClickListener);
                    bindFilter(redFilter, model.getRedFilterLabel(), model.getRedFilterCount(), model.isRedFilterActive(), onClickListener);

                } else {
                    hide();
                }
            } else {
                hide();
            }
        }

        /**
         * Sets label, count and highlight from the model and replaces any earlier click listener
         * on the indicator.
         */
        private void bindFilter(FilterIndicator filter, String label, int count, boolean isActive, View.OnClickListener onClickListener) {
            filter.setLabel(label);
            filter.setValue(count);
            filter.setActive(isActive);
            filter.setOnClickListener(onClickListener);
        }

        /**
         * Maps a view id back to a filter. For example, the id of yellowFilter gives
         * FILTER_YELLOW, while the All indicator's id and any unknown id both end up as
         * FILTER_ALL.
         */
        private FilterColor getFilter(int filterId) {
            FilterColor filter = FILTER_ALL;
            if (greenFilter.getId() == filterId) {
                filter = FILTER_GREEN;
            } else if (yellowFilter.getId() == filterId) {
                filter = FILTER_YELLOW;
            } else if (redFilter.getId() == filterId) {
                filter = FILTER_RED;
            }
            return filter;
        }

        public void hide() {
            getView().setVisibility(View.GONE);
        }

        public void show() {
            getView().setVisibility(View.VISIBLE);
        }

        /**
         * Only clears the indicators' highlight. The model's flags stay as they are until
         * setActiveFilter is called.
         */
        public void resetFilters() {
            allFilter.setActive(false);
            greenFilter.setActive(false);
            yellowFilter.setActive(false);
            redFilter.setActive(false);
        }

        /**
         * Receives the newly chosen filter after the model has been updated; it is not called when
         * the active indicator is tapped again.
         */
        public interface FilterChangedListener {
            void onFilterChanged(FilterColor filter);
        }
    }
}
