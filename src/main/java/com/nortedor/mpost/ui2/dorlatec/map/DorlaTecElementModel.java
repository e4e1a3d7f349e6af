/*
 * Holds the map-marker data for one strip, captured at construction from its StripDAE and, when
 * present, its StripCheckedBSE. The overlay and the details panel read it to choose the scanned,
 * next or open look and to decide which buttons to show. Everything except the click listener is
 * fixed once built.
 */
package com.nortedor.mpost.ui2.dorlatec.map;

import android.view.View;

import com.nortedor.mpost.business.dom.StripCheckedBSE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.widget.mapview.MapElementModel;

import java.util.Date;

public class DorlaTecElementModel extends MapElementModel {
    private final int rank;
    private final String title;
    private final String description;
    private final String postOrderId;
    private final String activityId;
    private final String stripCheckedId;
    private final Date dateScanned;
    private final boolean isReportFilled;
    /**
     * The constructor leaves this unset and it stays mutable, so the listener can be attached
     * after the model is built. getOnClick returns null until setOnClick is called.
     */
    private View.OnClickListener onClick;

    public DorlaTecElementModel(StripDAE strip, StripCheckedBSE checked, String id, float x0, float y0) {
        super(id, x0, y0);
        this.rank = strip.getRank();
        this.title = strip.getName();
        this.description = strip.getDescription();
        this.postOrderId = strip.getPostOrderID();
        this.activityId = strip.getToFillEventID();
        // A null checked record marks the strip as not yet scanned: the checked id and scan date
        // stay null, and isReportFilled is false.
        this.stripCheckedId = checked == null ? null : checked.getStringID();
        this.dateScanned = checked == null ? null : checked.getDate();
        this.isReportFilled = checked != null && checked.isReportFilled();
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public float getX0() {
        return x0;
    }

    @Override
    public float getY0() {
        return y0;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPostOrderId() {
        return postOrderId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getStripCheckedId() {
        return stripCheckedId;
    }

    public Date getDateScanned() {
        return dateScanned;
    }

    public boolean isReportFilled() {
        return isReportFilled;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }
}
