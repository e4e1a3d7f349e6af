/*
 * A list row that shows an officer's free-text comments. The holder looks up the comments TextView
 * once when it is built, and bind writes the item's stored string into it unchanged.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class AnomalyOfficerCommentsItem extends ListItem {

    private final String officerComments;

    public AnomalyOfficerCommentsItem(String officerComments) {
        this.officerComments = officerComments;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_anomaly_comments;
    }

    @Override
    public AnomalyOfficerCommentsViewHolder getViewHolder(View view) {
        return new AnomalyOfficerCommentsViewHolder(view);
    }

    public static class AnomalyOfficerCommentsViewHolder extends ListItemAdapter3.ViewHolder<AnomalyOfficerCommentsItem> {

        private final TextView officerCommentsText;

        public AnomalyOfficerCommentsViewHolder(View v) {
            super(v);

            this.officerCommentsText = v.findViewById(R.id.officer_comments_text);
        }

        @Override
        public void bind(AnomalyOfficerCommentsItem item) {
            // The field is read directly because the holder is a nested class of the item. No
            // getter is needed for this.
            officerCommentsText.setText(item.officerComments);
        }
    }
}
