package app.items;

import android.view.View;
import android.widget.TextView;

import recycler.ListItem;
import recycler.RecyclerAdapter;

/**
 * A list row that shows a single descriptive text in one label.
 */
public final class DescriptionItem extends ListItem {

    @Override
    public final int getLayoutId() {
        return 2131427669;
    }

    @Override
    public final RecyclerAdapter.ListItemViewHolder createViewHolder(View view) {
        return new DescriptionViewHolder(view);
    }

    public static final class DescriptionViewHolder extends RecyclerAdapter.ListItemViewHolder {

        public final TextView label;

        public DescriptionViewHolder(View view) {
            super(view);
            label = view.findViewById(2131232126);
        }

        @Override
        public final void bind(Object object) {
            // The item's text is shown as is; a null text leaves the label empty.
            label.setText(((DescriptionItem) object).text);
        }
    }

    /**
     * Text is fixed at construction; rebinding always shows the same value.
     */
    public DescriptionItem(String text) {
        this.text = text;
    }

    public final String text;
}
