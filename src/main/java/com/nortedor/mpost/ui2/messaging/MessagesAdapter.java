/*
 * Supplies the view holders for a list adapter whose rows are MessageItem entries, inflating one
 * message-row layout per holder.
 */
package com.nortedor.mpost.ui2.messaging;

import android.content.Context;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.messaging.listitem.MessageItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;

public class MessagesAdapter extends MPostRecyclerViewAdapter<MessageItem, MessageItem.MessageViewHolder> {

    public MessagesAdapter(Context context) {
        super(context);
    }

    @Override
    public MessageItem.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is ignored, so every row uses the same layout; attachToRoot is
        // false because the RecyclerView adds the row to the parent itself.
        return new MessageItem.MessageViewHolder(getInflater().inflate(R.layout.ui2_listrow_messages_message_item, parent, false));
    }
}
