/*
 * Represents one floor as a row in an adapter-backed list. The constructor copies the floor's name
 * and rank out of a MapDAE, and FloorMapItemViewHolder later renders those values onto the row
 * layout, along with the unread-tag count, click listener, selected state and next-floor flag.
 * Items sort by rank, and selection is the only state that can change after construction.
 */
package com.nortedor.mpost.ui2.dorlatec.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.MapDAE;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class FloorMapItem extends ListItem implements Comparable<FloorMapItem> {
    private final String floorName;
    private final int rank;
    private final boolean nextFloor;
    private final int numUnreadTags;
    private final View.OnClickListener onClick;
    /**
     * Unlike the other fields, this one is mutable. It is set through setSelected and read on the
     * next bind, where a selected row is disabled.
     */
    private boolean selected;

    public FloorMapItem(MapDAE mapDAE, int numUnreadTags, boolean nextFloor, View.OnClickListener onClick) {
        this.floorName = mapDAE.getName();
        this.rank = mapDAE.getRank();
        this.nextFloor = nextFloor;
        this.numUnreadTags = numUnreadTags;
        this.onClick = onClick;
    }

    @Override
    public int compareTo(FloorMapItem o) {
        // Sorts ascending by rank: ranks 2 and 5 give -3, so the rank-2 floor sorts first.
        return rank - o.rank;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_dorlatec_floormap;
    }

    @Override
    public FloorMapItemViewHolder getViewHolder(View convertView) {
        return new FloorMapItemViewHolder(convertView);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isNextFloor() {
        return nextFloor;
    }

    public String getFloorName() {
        return floorName;
    }

    public int getNumUnreadTags() {
        return numUnreadTags;
    }

    public int getRank() {
        return rank;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    /**
     * Looks up the three child views once per inflated row. bind then overwrites each of them, so
     * a recycled row shows nothing from its previous item.
     */
    public static class FloorMapItemViewHolder extends ListItemAdapter3.ViewHolder<FloorMapItem> {
        private final TextView floorName;
        private final TextView floorUnreadTags;
        private final View nextIndicator;

        public FloorMapItemViewHolder(View convertView) {
            super(convertView);
            floorName = convertView.findViewById(R.id.floor_name);
            floorUnreadTags = convertView.findViewById(R.id.floor_unread_tags);
            nextIndicator = convertView.findViewById(R.id.next_tag_indicator);
        }

        @Override
        public void bind(FloorMapItem item) {
            floorName.setText(item.getFloorName());
            floorUnreadTags.setText(TranslationManager.getString(
                    R.string.mpost_dorlatec_floor_unread_tags_count,
                    item.getNumUnreadTags()
            ));
            getView().setOnClickListener(item.getOnClick());
            // A selected row is disabled, so it ignores clicks for as long as it stays selected.
            getView().setEnabled(!item.isSelected());
            nextIndicator.setVisibility(item.isNextFloor() ? View.VISIBLE : View.GONE);
        }
    }
}
