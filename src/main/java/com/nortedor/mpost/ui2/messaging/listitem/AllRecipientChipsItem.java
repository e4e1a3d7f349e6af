/*
 * Renders a list row that shows each recipient of a message as a chip. The item only holds the
 * list of UserChipItem, and its holder rebuilds the chips on every bind: it clears a container
 * view, then inflates and binds one chip view per entry. Chip views are therefore never reused
 * between binds.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllRecipientChipsItem implements ListItem {

    /**
     * Starts as an empty list; the setter may still store null, which the list overload of bind
     * treats the same as empty.
     */
    private List<UserChipItem> recipientChips = new ArrayList<>();

    public void setRecipientChips(List<UserChipItem> recipientChips) {
        this.recipientChips = recipientChips;
    }

    public int getLayoutResource() {
        return R.layout.ui2_listrow_messages_recipients_all;
    }

    public static class AllRecipientChipsViewHolder extends MPostRecyclerViewAdapter.ViewHolder<AllRecipientChipsItem> {
        private final ViewGroup container;

        public AllRecipientChipsViewHolder(View view) {
            super(view);

            container = (ViewGroup) view.findViewById(R.id.message_recipients_container);
        }

        public AllRecipientChipsViewHolder(LayoutInflater inflater, ViewGroup parent) {
            this(inflater.inflate(R.layout.ui2_listrow_messages_recipients_all, parent, false));
        }

        @Override
        public void bind(AllRecipientChipsItem item) {
            container.removeAllViews();
            this.bind(item.recipientChips);
        }

        public void bind(List<UserChipItem> recipients) {
            container.removeAllViews();

            // Returning after the clear leaves the container empty for a null or empty list, so
            // chips from a previously bound item never linger.
            if (recipients == null || recipients.isEmpty()) return;

            for (UserChipItem u : recipients) {

                // Each chip gets a short-lived UserChipViewHolder only to fill its views; the
                // holder is not kept after the chip is added to the container.
                final View chip = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.v_chip, container, false);

                new UserChipItem.UserChipViewHolder(chip).bind(u);

                container.addView(chip);
            }
        }
    }
}
