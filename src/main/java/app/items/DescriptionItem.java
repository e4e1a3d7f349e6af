/*
 * List row that shows one fixed string; its holder finds a single TextView by id and copies the
 * item's text into it on each bind.
 */
package app.items;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public final class DescriptionItem extends ListItem {

    @Override
    public final int getLayoutResource() {
        return 2131427669;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new DescriptionViewHolder(view);
    }

    public static final class DescriptionViewHolder extends ListItemAdapter3.ViewHolder {

        public final TextView label;

        public DescriptionViewHolder(View view) {
            super(view);
            label = view.findViewById(2131232126);
        }

        @Override
        public final void bind(Object object) {
            // The bound object is cast to DescriptionItem, so any other item type throws
            // ClassCastException.
            label.setText(((DescriptionItem) object).text);
        }
    }

    public DescriptionItem(String text) {
        this.text = text;
    }

    public final String text;
}
