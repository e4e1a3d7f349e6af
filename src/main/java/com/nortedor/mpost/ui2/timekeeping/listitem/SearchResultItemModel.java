/*
 * Data for one search result row: an id, a display name, a group name and the click listener the
 * row view attaches. All four are set only in the constructor, and there are no setters.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class SearchResultItemModel extends ListItemModel {
    private String id;
    private String name;
    private String groupName;
    private View.OnClickListener onClickListener;

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getId() {
        return id;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public SearchResultItemModel(String id, String name, String groupName, View.OnClickListener onClickListener) {
        this.name = name;
        this.groupName = groupName;
        this.id = id;
        this.onClickListener = onClickListener;
    }


}
