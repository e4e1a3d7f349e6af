/*
 * Holds one recipient shown as a chip: a display name, an id, a CC flag and an optional delete
 * callback. The chip holder always shows the name and shows the delete button only when a callback
 * was supplied, so the same chip layout serves both removable and fixed recipients.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;

public class UserChipItem implements ListItem {

    private final String userName;
    private final String userId;
    private final boolean isCC;
    /**
     * Null means the chip cannot be removed; bind then hides the delete button.
     */
    private final View.OnClickListener deleteOnClick;

    public UserChipItem(String userName, String userId, boolean isCC, View.OnClickListener deleteOnClick) {
        this.userName = userName;
        this.userId = userId;
        this.isCC = isCC;
        this.deleteOnClick = deleteOnClick;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isCC() {
        return isCC;
    }

    public static class UserChipViewHolder extends MPostRecyclerViewAdapter.ViewHolder<UserChipItem>{

        private final TextView nameText;
        private final View deleteButton;

        public UserChipViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.user_name);
            deleteButton = view.findViewById(R.id.delete_button);
        }

        @Override
        public void bind(UserChipItem userChipItem) {
            nameText.setText(userChipItem.userName);

            // Both branches set the button's visibility, so a reused chip view never keeps the
            // delete button from an earlier item.
            if (userChipItem.deleteOnClick != null) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(userChipItem.deleteOnClick);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }
}
