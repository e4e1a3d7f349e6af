/*
 * Carries the text of one section header row, which HeaderViewHolder shows unchanged.
 */
package com.nortedor.mpost.ui2.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class HeaderItemModel extends ListItemModel {

    private String header;

    public HeaderItemModel(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
