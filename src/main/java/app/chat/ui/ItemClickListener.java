/*
 * Handles taps on a MessageItem row by writing to the LiveData fields of its owning
 * ChatItemFactory, with action choosing the effect.
 */
package app.chat.ui;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import ui.list.MessageItem;

public final class ItemClickListener implements View.OnClickListener {
    public final ChatItemFactory owner;
    public final MessageItem item;
    public final int action;

    public ItemClickListener(ChatItemFactory owner, MessageItem item, int action) {
        this.action = action;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // Action 0 sets items synchronously. Any other action marks the row selected, posts it
            // to pinnedItems and flips expanded, so expanded must already hold a value.
            case 0 ->owner.items.setValue(item);
            default ->{
                item.selected = true;
                owner.pinnedItems.postValue(item);
                // toggle the expanded state
                MutableLiveData<Boolean> expanded = owner.expanded;
                expanded.postValue(!expanded.getValue().booleanValue());
            }
        }
    }
}
