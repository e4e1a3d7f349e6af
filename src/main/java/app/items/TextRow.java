/*
 * Shows a plain text row; its holder displays the text and sends clicks to a ClickDispatcher built
 * with the row.
 */
package app.items;

import app.R;
import app.missions.ClickDispatcher;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3.ViewHolder;

import android.view.View;
import android.widget.TextView;

public final class TextRow extends ListItem {
    public final String text;
    /**
     * Not set by the constructor, so it stays null unless assigned afterwards.
     */
    public Runnable onClick;

    public TextRow(String text) {
        this.text = text;
    }

    public int getLayoutResource() {
        return R.layout.text_item;
    }

    public ViewHolder getViewHolder(View v) {
        return new TextRowHolder(v);
    }

    public static final class TextRowHolder extends ViewHolder {
        public final TextView textView;

        public TextRowHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.text_button);
        }

        public void bind(Object item) {
            TextRow textRow = (TextRow) item;
            this.textView.setText(textRow.text);

            // A new dispatcher on each bind keeps a recycled holder pointing at the row it
            // currently shows.
            this.itemView.setOnClickListener(new ClickDispatcher(
                    25, textRow));
        }

    }

}
