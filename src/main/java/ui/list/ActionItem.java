/*
 * Holds the text, label, highlight flag and optional click listener for one list row. Its holder
 * shows the text and shows the action view only when a listener is set.
 */
package ui.list;

import android.view.View;
import android.widget.TextView;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;

/**
 * List item with a text and an optional action button.
 */
public final class ActionItem implements ListItem {
    public final View.OnClickListener onClick;
    public final String text;
    public final boolean highlighted;
    public final String label;

    /**
     * subject is stored as text and flag as highlighted. Only text and onClick are read by the
     * holder's bind.
     */
    public ActionItem(String subject, String label, boolean flag, View.OnClickListener onClick) {
        this.text = subject;
        this.label = label;
        this.highlighted = flag;
        this.onClick = onClick;
    }

    public static final class ActionHolder extends ItemAdapter.BaseViewHolder {
        public final TextView textView;
        public final View actionView;
        public ActionHolder(View view) {
            super(view);
            textView = view.findViewById(2131232498);
            actionView = view.findViewById(2131231091);
        }
        @Override
        public final void bind(Object data) {
            // data must be an ActionItem, or the cast throws ClassCastException.
            ActionItem item = (ActionItem)data;
            textView.setText(item.text);
            View.OnClickListener action = item.onClick;
            // Visibility is set on both paths because a recycled holder still shows the previous
            // item's state.
            if (action != null) {
                actionView.setVisibility(View.VISIBLE);
                actionView.setOnClickListener(action);
            } else {
                actionView.setVisibility(View.GONE);
            }
        }
    }
}
