/*
 * Holds the display data for one floor in a floor map list. It copies the floor's name and rank
 * from a map record and also keeps an unread-tag count, a next-floor flag, a click handler and a
 * selection flag. Items order themselves by rank.
 */
package com.nortedor.mpost.ui2.dorlatec.listitem;

import android.view.View;

import com.nortedor.mpost.dataaccess.dom.MapDAE;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

/**
 * Define an item in the floor map list
 */
public class FloorMapListItemModel extends ListItemModel implements Comparable<FloorMapListItemModel> {

    private String floorName;
    private int numUnreadTags;
    private int rank;
    private boolean nextFloor;
    private View.OnClickListener onClick;

    /**
     * Selection is the only state that changes after construction, and it starts false.
     */
    private boolean selected;

    public FloorMapListItemModel(MapDAE map, int numUnreadTags, boolean nextFloor, View.OnClickListener onClick) {
        this.floorName = map.getName();
        this.rank = map.getRank();
        this.nextFloor = nextFloor;
        this.numUnreadTags = numUnreadTags;
        this.onClick = onClick;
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

    @Override
    public int compareTo(FloorMapListItemModel item) {
        // Orders ascending by rank: a rank of 2 against a rank of 5 gives -3, so the rank-2 floor
        // sorts first.
        return rank - item.rank;
    }
}
