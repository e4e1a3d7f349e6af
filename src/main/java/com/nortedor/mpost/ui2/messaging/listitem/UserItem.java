/*
 * Holds one selectable recipient row: a name, an id, a CC flag, a mutable selection state and an
 * optional click callback. The holder renders it as a CheckedTextView whose check mark mirrors the
 * selection, and it attaches the callback to the whole row. Divider visibility is set through a
 * separate holder call rather than through bind.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;

public class UserItem  implements ListItem {

    private final String userName;
    /**
     * Mutable so the selection can change without rebuilding the item; the check mark only
     * reflects it on the next bind.
     */
    private boolean selected;
    private final String userId;
    private final boolean isCC;
    /**
     * Not set by the constructor, so it stays null until setOnClickDelete is called; bind then
     * clears the row's click listener.
     */
    private View.OnClickListener onClickDelete;

    public UserItem(String userName, String userId, boolean isCC, boolean selected)
    {
        this.userName = userName;
        this.selected = selected;
        this.userId = userId;
        this.isCC = isCC;
    }

    public int getLayoutResource() {
        return R.layout.ui2_listrow_messages_recipient_item;
    }

    public UserViewHolder getViewHolder(View view) {
        return new UserViewHolder(view);
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isCC() {
        return isCC;
    }

    public View.OnClickListener getOnClickDelete() {
        return onClickDelete;
    }

    public void setOnClickDelete(View.OnClickListener onClickDelete) {
        this.onClickDelete = onClickDelete;
    }


    public static class UserViewHolder extends MPostRecyclerViewAdapter.ViewHolder<UserItem>{

        private final CheckedTextView userCheckedTextView;
        private final View divider;

        public UserViewHolder(View view) {
            super(view);
            userCheckedTextView = (CheckedTextView) view.findViewById(R.id.user_checkedtextview);
            divider = view.findViewById(R.id.divider);
        }

        public UserViewHolder(LayoutInflater inflater, ViewGroup parent) {
            this(inflater.inflate(R.layout.ui2_listrow_messages_recipient_item, parent, false));
        }

        @Override
        public void bind(UserItem userItem) {
            userCheckedTextView.setText(userItem.userName);
            userCheckedTextView.setChecked(userItem.selected);
            // Skips the check-mark state transition, so a recycled row does not animate from the
            // previous item's checked state to this one.
            userCheckedTextView.jumpDrawablesToCurrentState();
            // Attached to the entire row view; a null callback removes any listener left by a
            // previous bind.
            getView().setOnClickListener(userItem.onClickDelete);
        }

        /**
         * INVISIBLE rather than GONE keeps the divider's space, so row height is the same whether
         * or not it is shown. bind never touches it, so callers must set it for each position.
         */
        public void showDivider(boolean show) {
            divider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }


}
