/*
 * Builds every row of the message list from one fixed layout resource, wrapped in a MessageHolder;
 * the view type is ignored and everything else comes from ItemAdapter.
 */
package app.messaging.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ItemAdapter;

import ui.list.MessageItem;

public final class MessageListAdapter extends ItemAdapter {
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        View v = inflater.inflate(2131427761, parent, false);
        return new MessageItem.MessageHolder(v);
    }

    public MessageListAdapter(Context ctx) {
        super(ctx);
    }
}
