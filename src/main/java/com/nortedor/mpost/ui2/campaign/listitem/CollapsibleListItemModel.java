/*
 * Base model for rows that can be expanded and hidden. It keeps an id, name, status, anomaly flag
 * and an optional details action. It also holds a mutable collapse state that the view holder
 * reads and flips. A month/day/year formatter in the default locale is created here for subclasses
 * to format dates.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class CollapsibleListItemModel extends ListItemModel {

    /**
     * Expanded and hidden flags in their own object; because models store it by reference, giving
     * one model's state to a new model's constructor makes both share and change the same flags.
     */
    public static class CollapseState {
        protected boolean expanded;
        protected boolean hidden;

        public CollapseState(boolean expanded, boolean hidden) {
            this.expanded = expanded;
            this.hidden = hidden;
        }
    }

    protected DateFormat dateFormat;

    protected String id;
    protected String status;
    protected boolean anomaly;
    protected String name;
    protected Runnable viewDetailsTask;
    protected CollapseState collapseState;

    public CollapsibleListItemModel(String campaignId, String name, String status, boolean anomaly) {
        this(campaignId, name, status, anomaly, null);
    }

    public CollapsibleListItemModel(String campaignId, String name, String status, boolean anomaly, CollapseState state) {
        this.id = campaignId;
        this.dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        this.status = status;
        this.anomaly = anomaly;
        this.name = name;

        // A null state starts the row collapsed and visible; a given state is kept by reference,
        // not copied.
        collapseState = (state == null) ? new CollapseState(false, false) : state;
    }

    /**
     * Changes the shared collapse state, so any other model holding the same state object sees it
     * too.
     */
    public void setExpanded(boolean expanded) {
        this.collapseState.expanded = expanded;
    }

    public void setViewDetailsTask(Runnable viewDetailsTask){
        this.viewDetailsTask = viewDetailsTask;
    }

    public void setHidden(boolean hidden){
        this.collapseState.hidden = hidden;
    }

    public String getStatus() {
        return status;
    }

    public Runnable getViewDetailsTask() {
        return viewDetailsTask;
    }

    public String getName() {
        return name;
    }

    public boolean isExpanded() {
        return collapseState.expanded;
    }

    public boolean isAnomaly() {
        return anomaly;
    }

    public boolean isHidden() {
        return collapseState.hidden;
    }

    public String getId() {
        return id;
    }

    public CollapseState getCollapseState() {
        return collapseState;
    }

}
