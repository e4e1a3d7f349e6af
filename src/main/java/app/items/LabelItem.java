/*
 * List row that shows one string; its holder finds a single TextView by id and writes the item's
 * text into it on each bind.
 */
package app.items;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public final class LabelItem extends ListItem {

    @Override
    public final int getLayoutResource() {
        return 2131427659;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new LabelViewHolder(view);
    }

    public static final class LabelViewHolder extends ListItemAdapter3.ViewHolder {

        public final TextView label;

        public LabelViewHolder(View view) {
            super(view);
            label = view.findViewById(2131231846);
        }

        @Override
        public final void bind(Object object) {
            // Casts the bound object, so binding any other item type throws ClassCastException.
            label.setText(((LabelItem) object).text);
        }
    }

    public LabelItem(String text) {
        this.text = text;
    }

    public final String text;
}
