package app.items;

import android.view.View;
import android.widget.TextView;

import recycler.ListItem;
import recycler.RecyclerAdapter;

/**
 * A list row that shows a single text value in one label.
 */
public final class NoteItem extends ListItem {

    @Override
    public final int getLayoutId() {
        return 2131427660;
    }

    @Override
    public final RecyclerAdapter.ListItemViewHolder createViewHolder(View view) {
        return new NoteViewHolder(view);
    }

    public static final class NoteViewHolder extends RecyclerAdapter.ListItemViewHolder {

        public final TextView label;

        public NoteViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(2131231260);
        }

        @Override
        public final void bind(Object object) {
            // The item's text is shown as is; a null text leaves the label empty.
            label.setText(((NoteItem) object).text);
        }
    }

    /**
     * Text is fixed at construction; rebinding always shows the same value.
     */
    public NoteItem(String text) {
        this.text = text;
    }

    public final String text;
}
