/*
 * List row for a note string: the holder looks up its TextView by id once and sets the item's text
 * on every bind.
 */
package app.items;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public final class NoteItem extends ListItem {

    @Override
    public final int getLayoutResource() {
        return 2131427660;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new NoteViewHolder(view);
    }

    public static final class NoteViewHolder extends ListItemAdapter3.ViewHolder {

        public final TextView label;

        public NoteViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(2131231260);
        }

        @Override
        public final void bind(Object object) {
            // The cast fails with ClassCastException for objects that are not NoteItem.
            label.setText(((NoteItem) object).text);
        }
    }

    /**
     * Text is fixed at construction, since the field is final.
     */
    public NoteItem(String text) {
        this.text = text;
    }

    public final String text;
}
