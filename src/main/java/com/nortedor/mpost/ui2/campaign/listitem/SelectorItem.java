/*
 * Models a simple list row that carries an id and shows a name, plus the holder that puts the name
 * in a text view and runs the item's callback when the row is tapped. The callback can be supplied
 * at construction or assigned later through setOnClick.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class SelectorItem extends ListItem {
    private final String id;
    private final String name;

    /**
     * Not final, because the two-argument constructor leaves it null until setOnClick assigns one.
     */
    private Runnable onClick;

    public SelectorItem(String id, String name, Runnable onClick) {
        this.id      = id;
        this.name    = name;
        this.onClick = onClick;
    }

    public SelectorItem(String id, String name) {
        this.id      = id;
        this.name    = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Runnable getOnClick() {
        return onClick;
    }

    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_selector_item;
    }

    @Override
    public SelectorItemViewHolder getViewHolder(View view) {
        return new SelectorItemViewHolder(view);
    }

    public static class SelectorItemViewHolder extends ListItemAdapter3.ViewHolder<SelectorItem> {
        private final TextView nameText;

        public SelectorItemViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.selector_item_textview);
        }

        @Override
        public void bind(SelectorItem item) {
            nameText.setText(item.getName());
            // getOnClick is called inside the lambda when the tap happens, not when bind runs, so
            // a callback set after binding still takes effect.
            getView().setOnClickListener(v -> item.getOnClick().run());
        }
    }
}
