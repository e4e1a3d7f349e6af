package com.nortedor.mpost.ui2.logbook.listitem;

import com.nortedor.mpost.ui2.recyclerview.CollapsibleSectionHeader;

/**
 * A section header for the RecyclerView that shows a title and expands or collapses when clicked.
 */
public class LogbookSectionHeaderItem extends CollapsibleSectionHeader {

    /**
     * Fixed when the header is built. It does not follow later changes in the list.
     */
    private final int rowPosition;

    public LogbookSectionHeaderItem(String title, int rowPosition, boolean sectionExpanded, Runnable toggleCallback) {
        super(title, sectionExpanded, toggleCallback);
        this.rowPosition = rowPosition;
    }

    public int getRowPosition() {
        return rowPosition;
    }
}
