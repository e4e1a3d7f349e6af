/*
 * Shows an officer's comments in a list row: the constructor looks up the comments text view once,
 * and each bind copies the model's comment string into it.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class AnomalyOfficerCommentsViewHolder extends ListItemView2<AnomalyOfficerCommentsItemModel>{
    private TextView officerCommentsText;

    public AnomalyOfficerCommentsViewHolder(final View view) {
        super(view);
        officerCommentsText = (TextView)view.findViewById(R.id.officer_comments_text);
    }

    @Override
    public void bind(final AnomalyOfficerCommentsItemModel model) {
        officerCommentsText.setText(model.getOfficerComments());
    }
}
