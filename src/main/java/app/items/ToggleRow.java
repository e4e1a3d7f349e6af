/*
 * Binds a row that has a text value and a separate action button. Binding attaches a ClickHandler
 * to the whole row and a ClickDispatcher to the action view, shows the badge only when text is
 * present, and chooses the background from whether text is set and whether the row is highlighted.
 */
package app.items;

import app.R;
import app.messages.ClickHandler;
import app.missions.ClickDispatcher;
import app.util.Pair;
import app.util.StringUtils;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3.ViewHolder;
import common.ValueCallback;

import androidx.core.content.ContextCompat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class ToggleRow extends ListItem {
    /**
     * Mutable; bind treats null and empty alike, as the state with no value.
     */
    public String text;
    public final boolean highlighted;
    public boolean selected;
    public final Runnable onClick;
    public final ValueCallback<Pair<String, String>> callback;

    public ToggleRow(String text, Runnable onClick, ValueCallback<Pair<String, String>> callback) {
        this.callback = callback;
        this.text = text;
        // The only constructor sets highlighted to true, so a row built here with no text always
        // binds with the dimmed button background.
        this.highlighted = true;
        this.selected = false;
        this.onClick = onClick;
    }

    public int getLayoutResource() {
        return R.layout.campaign_input_item;
    }

    public ViewHolder getViewHolder(View v) {
        return new ToggleRowHolder(v);
    }

    public static final class ToggleRowHolder extends ViewHolder {
        public final TextView titleView;
        public final View bgView;
        public final View actionView;
        public final TextView badgeView;
        public final View backgroundView;
        public final View divider;

        public final int accentColor;
        public final int dimColor;

        public ToggleRowHolder(View v) {
            super(v);
            this.titleView = v.findViewById(R.id.photo_button);
            this.bgView = v.findViewById(R.id.image_box_bg);
            this.actionView = v.findViewById(R.id.button_toggle);
            this.badgeView = v.findViewById(R.id.badge_text);
            this.backgroundView = v.findViewById(R.id.image_view2);
            this.divider = v.findViewById(R.id.divider1);
            // Resolved once per holder from the item view's context rather than on every bind.
            this.accentColor = ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary);
            this.dimColor = ContextCompat.getColor(itemView.getContext(), R.color.dimmedOut);
        }

        public void bind(Object item) {
            ToggleRow toggleRow = (ToggleRow) item;
            this.itemView.setOnClickListener(new ClickHandler(this, 6, toggleRow));
            this.actionView.setOnClickListener(new ClickDispatcher(24, toggleRow));
            // INVISIBLE rather than GONE, so the badge keeps its space and the layout does not
            // shift when text appears.
            badgeView.setVisibility(StringUtils.isNullOrEmpty(toggleRow.text) ? View.INVISIBLE : View.VISIBLE);
            boolean done = !StringUtils.isNullOrEmpty(toggleRow.text);
            // Text present gives the box background; otherwise a highlighted row gets the dimmed
            // button background and any other row the plain one.
            Drawable bg = ContextCompat.getDrawable(itemView.getContext(),
                    done ? R.drawable.image_box_bg :
                    toggleRow.highlighted ? R.drawable.image_button_bg_dimmed : R.drawable.image_button_bg);
            backgroundView.setBackground(bg);
        }
    }

}
