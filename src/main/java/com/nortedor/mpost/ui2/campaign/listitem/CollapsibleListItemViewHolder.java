/*
 * Base view holder for collapsible rows. Each bind shows or hides the details area from the
 * model's expanded flag. It wires the header to flip that flag and the view together, and the
 * details button to run the model's task. The four status colors are resolved once in the
 * constructor for subclasses to paint the indicator.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public abstract class CollapsibleListItemViewHolder<T extends CollapsibleListItemModel> extends ListItemView2<T> {
    protected TextView itemName;

    protected View currentStatusIndicator;
    protected View detailsView;
    protected View itemHeader;
    protected View viewDetailsButton;
    protected ImageView expandButton;

    protected int statusReadyColor;
    protected int statusInProgressColor;
    protected int statusClosedColor;
    protected int statusAnomaliesColor;


    public CollapsibleListItemViewHolder(final View view) {
        super(view);
        itemName = (TextView)view.findViewById(R.id.item_name);
        currentStatusIndicator = view.findViewById(R.id.status_indicator);
        detailsView = view.findViewById(R.id.item_details);
        itemHeader = view.findViewById(R.id.item_header);
        viewDetailsButton = view.findViewById(R.id.view_campaign_button);
        expandButton = (ImageView)view.findViewById(R.id.campaign_expand_toggle);
        statusReadyColor = ContextCompat.getColor(context, R.color.campaign_status_ready);
        statusInProgressColor = ContextCompat.getColor(context, R.color.campaign_status_in_progress);
        statusClosedColor = ContextCompat.getColor(context, R.color.campaign_status_closed);
        statusAnomaliesColor = ContextCompat.getColor(context, R.color.campaign_anomalies);
    }

    @Override
    public void bind(final T model) {
        // The stored state is applied first so a reused view matches this model before any click.
        if (model.isExpanded()) {
            expandView();
        } else {
            collapseView();
        }

        // A new listener is set on every bind, replacing the one that held the row's previous
        // model; it updates the model as well as the view, so the state survives scrolling and
        // rebinding.
        itemHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isExpanded()) {
                    model.setExpanded(false);
                    collapseView();
                } else {
                    model.setExpanded(true);
                    expandView();
                }
            }
        });

        viewDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the task set through setViewDetailsTask on the model bound when the
                // listener was created.
                model.getViewDetailsTask().run();
            }
        });
    }

    /**
     * Shows the details and switches the arrow to point up, then calls the onExpand hook so
     * subclasses see the finished state.
     */
    protected void expandView() {
        detailsView.setVisibility(View.VISIBLE);
        expandButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_up_light));
        onExpand();
    }

    protected void collapseView() {
        detailsView.setVisibility(View.GONE);
        expandButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_down_light));
        onCollapse();
    }

    // To be overridden by child implementations
    protected void onCollapse(){
    }

    /**
     * Hook called at the end of expandView; it does nothing by default.
     */
    protected void onExpand(){
    }
}
