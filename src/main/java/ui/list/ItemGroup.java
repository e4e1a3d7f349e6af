/*
 * Holds a mutable list of ActionItem children. Each bind clears the container and inflates one row
 * per child, applying the same text and action-view rules as ActionItem's holder.
 */
package ui.list;

import android.view.View;
import android.view.ViewGroup;

import app.view.ViewInflater;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a group of ActionItem children inside a container view.
 */
public final class ItemGroup implements ListItem {

    public static final class ItemGroupHolder extends ItemAdapter.BaseViewHolder {
        public final ViewGroup container;

        public ItemGroupHolder(View view) {
            super(view);
            container = (ViewGroup)view.findViewById(2131231682);
        }

        @Override
        public final void bind(Object data) {
            ItemGroup item = (ItemGroup)data;
            container.removeAllViews();
            renderItems(item.items);
        }

        /**
         * Clears the container first. A null or empty list leaves the container empty.
         */
        public final void renderItems(List<ActionItem> items) {
            container.removeAllViews();
            if (items == null || items.isEmpty()) {
                return;
            }

            for (ActionItem child : items) {
                View row = ViewInflater.inflate(
                    container,
                    2131427922,
                    container,
                    false
                );
                // The holder is used only to look up the row's views; its bind is not called, and
                // the same rules are applied inline below.
                ActionItem.ActionHolder holder =
                    new ActionItem.ActionHolder(row);

                holder.textView.setText(child.text);

                View.OnClickListener onClick = child.onClick;
                if (onClick != null) {
                    // With no listener the action view is hidden.
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setOnClickListener(onClick);
                } else {
                    holder.actionView.setVisibility(View.GONE);
                }

                container.addView(row);
            }
        }
    }

    /**
     * Starts as an empty list, so bind works before any children are added.
     */
    public List<ActionItem> items = new ArrayList<>();
}
