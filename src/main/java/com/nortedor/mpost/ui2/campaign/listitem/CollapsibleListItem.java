/*
 * An abstract base for expandable list rows. The item holds an id, a name, a status, an anomaly
 * flag, a mutable CollapseState for expanded and hidden, and an optional Runnable for a details
 * button. The base view holder caches the shared views and status colors when it is built. Its
 * bind restores the expanded or collapsed look from the item's state, then installs a header click
 * that flips both the state and the view, and a details click that runs the item's task.
 * Subclasses call super.bind first and may override onExpand or onCollapse.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base list item class for campaign categories, campaigns and for any questions/elements used inside
 * campaign anomalies
 */
public abstract class CollapsibleListItem extends ListItem {

    protected String id;
    protected String status;
    /**
     * Subclass holders read this to repaint the status indicator in the anomaly color.
     */
    protected boolean anomaly; // If this object contains a anomaly
    protected String name;
    /**
     * This is never null after construction. It is shared by reference, so setExpanded and
     * setHidden change the same object that was given to the constructor.
     */
    protected CollapseState collapseState;
    /**
     * This stays null until setViewDetailsTask is called. The details button's click runs it
     * directly, so it must be set before that button is clicked.
     */
    protected Runnable viewDetailsTask;

    public CollapsibleListItem(String id, String name, String status, boolean anomaly) {
        this(id, name, status, anomaly, null);
    }

    public CollapsibleListItem(String id, String name, String status, boolean anomaly, CollapseState collapseState) {
        this.id = id;
        this.status = status;
        this.anomaly = anomaly;
        this.name = name;

        // A null state falls back to a new state that is collapsed and not hidden.
        this.collapseState = collapseState == null ? new CollapseState(false, false) : collapseState;
    }

    /**
     * Sets the expanded value of this campaign
     *
     * @param expanded If the item is expanded or not
     */
    public void setExpanded(boolean expanded) {
        this.collapseState.expanded = expanded;
    }

    public void setViewDetailsTask(Runnable viewDetailsTask) {
        this.viewDetailsTask = viewDetailsTask;
    }

    /**
     * Hides the item, this means that it will no longer be rendered inside the view
     *
     * @param hide Whether or not the item should be hidden
     */
    public void setHidden(boolean hide) {
        this.collapseState.hidden = hide;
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

    /**
     * Class used to hold the collapse and hidden state of a campaign category/campaign.
     */
    public static class CollapseState {
        /**
         * The fields are protected so that the holder, a nested class, and classes in this package
         * can read them directly, as bind does with expanded.
         */
        protected boolean expanded;
        protected boolean hidden;

        public CollapseState(boolean expanded, boolean hidden) {
            this.expanded = expanded;
            this.hidden = hidden;
        }
    }

    /**
     * Base view holder class for campaign categories and campaigns
     */
    public static abstract class CollapsibleListItemViewHolder<T extends CollapsibleListItem> extends ListItemAdapter3.ViewHolder<T> {

        protected TextView itemName;

        protected View currentStatusIndicator; // On the left hand side
        protected View detailsView; // Holds the expanded view

        protected View itemHeader;
        protected ImageView expandButton;
        protected View viewDetailsButton;

        protected int statusReadyColor;
        protected int statusInProgressColor;
        protected int statusClosedColor;
        protected int statusAnomaliesColor;

        /**
         * This formatter is static and shared by every holder subclass, for example for the
         * campaign inspection windows. Its pattern and default locale are fixed when the class
         * loads.
         */
        protected static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        public CollapsibleListItemViewHolder(View v) {
            super(v);

            this.itemName = v.findViewById(R.id.item_name);
            this.currentStatusIndicator = v.findViewById(R.id.status_indicator);
            this.detailsView = v.findViewById(R.id.item_details);
            this.itemHeader = v.findViewById(R.id.item_header);
            this.viewDetailsButton = v.findViewById(R.id.view_campaign_button);
            this.expandButton = v.findViewById(R.id.campaign_expand_toggle);

            // The colors are resolved once per holder here, so subclasses can use the fields in
            // bind without looking up resources again.
            this.statusReadyColor = ContextCompat.getColor(getContext(), R.color.campaign_status_ready);
            this.statusInProgressColor = ContextCompat.getColor(getContext(), R.color.campaign_status_in_progress);
            this.statusClosedColor = ContextCompat.getColor(getContext(), R.color.campaign_status_closed);
            this.statusAnomaliesColor = ContextCompat.getColor(getContext(), R.color.campaign_anomalies);
        }

        @Override
        public void bind(final T item) {
            // The view is set from the stored state on every bind. This makes a holder bound to
            // another item show that item's state instead of the previous one.
            if (item.collapseState.expanded) {
                expandView();
            } else {
                collapseView();
            }

            // Each bind replaces the listener, and the listener captures the item being bound. A
            // click therefore always toggles the current item, and updates its state before
            // changing the view.
            itemHeader.setOnClickListener(view -> {
                if (item.isExpanded()) {
                    item.setExpanded(false);
                    collapseView();
                } else {
                    item.setExpanded(true);
                    expandView();
                }
            });

            // getViewDetailsTask is called without a null check when the button is clicked.
            viewDetailsButton.setOnClickListener((view) -> item.getViewDetailsTask().run());
        }

        /**
         * The order is visibility, then arrow icon, then the hook, so onExpand runs after the
         * details view is already visible.
         */
        protected void expandView() {
            detailsView.setVisibility(View.VISIBLE);
            expandButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.arrow_up_light));
            onExpand();
        }


        /**
         * This mirrors expandView. The details view is removed from layout with GONE and the down
         * arrow is shown before onCollapse runs.
         */
        protected void collapseView() {
            detailsView.setVisibility(View.GONE);
            expandButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.arrow_down_light));
            onCollapse();
        }

        // Hook methods for subclasses
        protected void onCollapse() {
        }

        /**
         * Both hooks are empty by default. They run on every bind as well as on header clicks,
         * because bind restores the view state through expandView or collapseView.
         */
        protected void onExpand() {
        }
    }
}
