/*
 * Section header for a recipient list that shows one group name. It uses a different list-item
 * base than the other rows. The item names its own layout and builds its holder from an inflated
 * view, and the holder writes the group name into the header text on bind.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class RecipientGroupHeaderItem extends ListItem {

    /**
     * Stored as given; bind passes it straight to setText.
     */
    private final String groupName;

    public RecipientGroupHeaderItem(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_messages_recipients_group_header;
    }

    @Override
    public RecipientGroupHeaderViewHolder getViewHolder(View view) {
        return new RecipientGroupHeaderViewHolder(view);
    }

    public static class RecipientGroupHeaderViewHolder extends ListItemAdapter3.ViewHolder<RecipientGroupHeaderItem> {

        private final TextView headerText;

        public RecipientGroupHeaderViewHolder(View view) {
            super(view);

            headerText = (TextView) view.findViewById(R.id.header_title);
        }

        @Override
        public void bind(RecipientGroupHeaderItem item) {
            headerText.setText(item.groupName);
        }
    }
}
