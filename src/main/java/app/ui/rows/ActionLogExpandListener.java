/*
 * Toggles one action log row between its one-line and detailed forms on tap. It changes the held
 * view holder's views directly, then flips the item's flag so that the next bind and the next tap
 * agree.
 */
package app.ui.rows;

import android.view.View;

public final class ActionLogExpandListener implements View.OnClickListener {
    public final ActionLogItem.ActionLogViewHolder holder;
    public final ActionLogItem item;

    public ActionLogExpandListener(ActionLogItem.ActionLogViewHolder holder, ActionLogItem item) {
        this.holder = holder;
        this.item = item;
    }


    @Override
    public final void onClick(View v) {
        boolean expanded;

            // The flag means the opposite of its name: true means the row is currently collapsed,
            // so this branch shows the details and stores false.
            if (this.item.expanded) {
                //Expand the layout
                holder.titleView.setMaxLines(20);
                holder.detailsView.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                expanded = false;
            } else {
                //Collapse the layout
                holder.titleView.setMaxLines(1);
                holder.detailsView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
                expanded = true;
            }
            this.item.expanded = expanded;

    }
}
