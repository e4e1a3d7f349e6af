/*
 * Models one checkable list row; its holder copies the item's text and checked flag into a
 * CheckedTextView, sets the row's enabled state and attaches a ClickHandler that gets both the
 * holder and the item.
 */
package app.items;

import app.R;
import app.messages.ClickHandler;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3.ViewHolder;

import android.view.View;
import android.widget.CheckedTextView;

public final class CheckItem extends ListItem {
    public final String value;
    public final String text;
    /**
     * The only mutable field, so the checked state can change after construction and is shown
     * again on the next bind.
     */
    public boolean checked;
    public final boolean enabled;

    public CheckItem(String value, String text, boolean checked, boolean enabled) {
        this.value = value;
        this.text = text;
        this.checked = checked;
        this.enabled = enabled;
    }

    public int getLayoutResource() {
        return 0;
    }

    public ViewHolder getViewHolder(View v) {
        return new CheckItemHolder(v);
    }

      public static final class CheckItemHolder extends ViewHolder {
        public final CheckedTextView checkView;

        public CheckItemHolder(View v) {
            super(v);
            this.checkView = v.findViewById(R.id.item2_input);
        }

        public void bind(Object item) {
            CheckItem headerItem = (CheckItem) item;
            this.checkView.setText(headerItem.text);
            this.checkView.setChecked(headerItem.checked);
            this.itemView.setEnabled(headerItem.enabled);
            // A fresh handler is attached on every bind, so a recycled holder always reports the
            // item it currently shows.
            this.itemView.setOnClickListener(new ClickHandler(this, 5, headerItem));
        }

    }

}
