/*
 * Binds a floor list item to its row. It shows the floor name and a translated unread-tag count,
 * wires the item's click handler to the whole row, and shows the next-floor marker only for the
 * next floor.
 */
package com.nortedor.mpost.ui2.dorlatec.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

/**
 * Hold a view for a list element
 */
public class FloorMapListItemViewHolder extends ListItemView2<FloorMapListItemModel> {

    private TextView floorName;
    private TextView floorUnreadTags;
    private View nextIndicator;

    public FloorMapListItemViewHolder(View view) {
        super(view);

        floorName = view.findViewById(R.id.floor_name);
        floorUnreadTags = view.findViewById(R.id.floor_unread_tags);
        nextIndicator = view.findViewById(R.id.next_tag_indicator);
    }

    @Override
    public void bind(FloorMapListItemModel listItem) {
        floorName.setText(listItem.getFloorName());
        floorUnreadTags.setText(TranslationManager.getString(R.string.mpost_dorlatec_floor_unread_tags_count,
                new Object[]{listItem.getNumUnreadTags()}));

        view.setOnClickListener(listItem.getOnClick());
        // The selected floor's row is disabled, so only the other floors respond as enabled rows.
        view.setEnabled(!listItem.isSelected());
        // GONE rather than INVISIBLE, so a hidden marker takes no space in the row.
        nextIndicator.setVisibility(listItem.isNextFloor() ? View.VISIBLE : View.GONE);
    }
}
