/*
 * Toggles the current-activity row on tap. It switches between a detailed form that shows start
 * and end times and a compact form that shows the running and stopped panes, then writes the new
 * state back to the item.
 */
package app.ui.rows;

import android.view.View;

public final class InProgressClickListener implements View.OnClickListener {
    public final InProgressItem.InProgressViewHolder holder;
    public final InProgressItem item;

    public InProgressClickListener(InProgressItem.InProgressViewHolder holder, InProgressItem item) {
        this.holder = holder;
        this.item = item;
    }


    @Override
    public final void onClick(View v) {
        boolean expanded;

            // True means the compact form is showing. setInProgress resets the flag to false, so
            // the first tap after it takes the else branch and compacts the row.
            if (this.item.expanded) {
                //Expand the layout
                holder.titleView.setMaxLines(20);
                holder.startView.setVisibility(View.VISIBLE);
                holder.endView.setVisibility(View.VISIBLE);
                holder.runningPane.setVisibility(View.GONE);
                holder.stoppedPane.setVisibility(View.GONE);
                expanded = false;
            } else {
                //Collapse the layout
                holder.titleView.setMaxLines(1);
                holder.startView.setVisibility(View.GONE);
                holder.endView.setVisibility(View.GONE);
                holder.runningPane.setVisibility(View.VISIBLE);
                holder.stoppedPane.setVisibility(View.VISIBLE);
                expanded = true;
            }
            this.item.expanded = expanded;

    }
}
