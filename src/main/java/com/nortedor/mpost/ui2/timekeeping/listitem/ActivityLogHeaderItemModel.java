package com.nortedor.mpost.ui2.timekeeping.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

/**
 * Holds the total time and empty state for the activity log section header.
 */
public class ActivityLogHeaderItemModel extends ListItemModel {

    /**
     * Milliseconds. setTotalTime stores its argument here unchanged, so callers must pass
     * milliseconds.
     */
    private long totalTime_ms = 0;
    private boolean isSectionEmpty;

    public ActivityLogHeaderItemModel() {
        // A new header starts empty, so its placeholder shows until setSectionEmpty(false) is
        // called.
        this.isSectionEmpty = true;
    }

    /**
     * Uses integer division, with hours not wrapped into days. For example, 90,061,000 ms is
     * 90,061 s, giving seconds 1; 1,501 min, giving minutes 1; and 25 h, so the result is
     * "25:01:01".
     */
    public String getTotalTimeText() {
        long durationSeconds = 0;
        durationSeconds = totalTime_ms / 1000;
        long seconds = durationSeconds % 60;
        durationSeconds = totalTime_ms / (1000 * 60);
        long minutes = durationSeconds % 60;
        durationSeconds = totalTime_ms / (1000 * 60 * 60);
        long hours = durationSeconds; // %24 if needs to show days too
        String totalTime = String.format("%s:%s:%s", String.format("%02d", hours), String.format("%02d", minutes), String.format("%02d", seconds));
        return totalTime;
    }

    public void setTotalTime(long totalTime_mm) {
        this.totalTime_ms = totalTime_mm;
    }

    public boolean isSectionEmpty() {
        return isSectionEmpty;
    }

    public void setSectionEmpty(boolean sectionEmpty) {
        isSectionEmpty = sectionEmpty;
    }
}
