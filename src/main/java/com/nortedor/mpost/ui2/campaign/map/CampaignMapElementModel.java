/*
 * Holds the data for one marker on a campaign map: a status string, an anomaly count, an icon
 * bitmap, a position in map coordinates, an optional click action and a hidden flag. Each instance
 * gets a new GUID as its identifier from the superclass constructor. CampaignMapElementViewHolder
 * reads these values in bind to draw the marker.
 */
package com.nortedor.mpost.ui2.campaign.map;

import android.graphics.Bitmap;

import com.nortedor.mpost.ui2.campaign.model.CampaignElementStatus;
import com.nortedor.shared.Tools;
import com.nortedor.widget.mapview.MapElementModel;

public class CampaignMapElementModel
        extends MapElementModel {

    private String          status;
    private int             numAnomalies;
    private Bitmap          icon;
    /**
     * Kept here as well as passed to the superclass; getX0 and getY0 return these fields, so setX0
     * and setY0 change the reported position.
     */
    private float           x0, y0;
    private Runnable        onClick;
    /**
     * Defaults to false, so a new marker is shown until setHidden(true).
     */
    private boolean         hidden;

    public CampaignMapElementModel(String status, int numAnomalies, Bitmap icon, float x0, float y0, Runnable onClick) {
        super(Tools.Strings.newGUID(), x0, y0);
        this.status         = status;
        this.numAnomalies   = numAnomalies;
        this.icon           = icon;
        this.x0             = x0;
        this.y0             = y0;
        this.onClick        = onClick;
    }

    /**
     * Icon-only marker: status NONE, zero anomalies and a null click action, so the view holder
     * sets no click listener for it.
     */
    public CampaignMapElementModel(Bitmap icon, float x0, float y0) {
        super(Tools.Strings.newGUID(), x0, y0);
        this.status         = CampaignElementStatus.NONE;
        this.icon           = icon;
        this.x0             = x0;
        this.y0             = y0;
    }


    public String getStatus() {
        return status;
    }

    public int getNumAnomalies() {
        return numAnomalies;
    }

    public Bitmap getIcon() {
        return icon;
    }

    @Override
    public float getX0() {
        return x0;
    }

    @Override
    public float getY0() {
        return y0;
    }

    public void setX0(float x0) {
        this.x0 = x0;
    }

    public void setY0(float y0) {
        this.y0 = y0;
    }

    public Runnable getOnClick() {
        return onClick;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
