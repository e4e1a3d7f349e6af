/*
 * A list row model for a tappable button. The item holds the label, click listener and visibility
 * flag, and its view holder copies them onto the item_button layout each time it is bound.
 */
package app.ui.rows;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public final class ActionButtonItem extends ListItem {
    public String text;
    public View.OnClickListener clickListener;
    /**
     * Defaults to false, so bind passes true to hideItem unless a caller sets this.
     */
    public boolean visible;

    @Override
    public final int getLayoutResource() {
        return R.layout.item_button;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new ActionButtonItem.ButtonViewHolder(view);
    }

    public static final class ButtonViewHolder extends ListItemAdapter3.ViewHolder {
        public final TextView textView;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.buttonText);

        }

        @Override
        public final void bind(Object data) {
            // Each bind overwrites the text and listener a recycled holder kept from an earlier
            // item.
            ActionButtonItem buttonItem = (ActionButtonItem) data;
            this.hideItem(!buttonItem.visible);

            //Set text
            this.textView.setText(buttonItem.text);

            //Set listener
            this.itemView.setOnClickListener(buttonItem.clickListener);
        }
    }
}
