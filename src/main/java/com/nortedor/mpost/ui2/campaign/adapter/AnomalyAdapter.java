/*
 * Shows a campaign's anomaly list as rows of four kinds, and each kind has its own model class,
 * layout and view holder. getItemViewType(model) sorts a model into one of the type constants by
 * its class. getItemView switches on the row's type, inflates the matching layout and stores a new
 * holder as the view's tag. setViewItemModel then reads that tag back and binds the row's model to
 * it. Both switches must pair each code with the same holder class, because setViewItemModel casts
 * the tag without checking.
 */
package com.nortedor.mpost.ui2.campaign.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.listitem.AnomaliesHeaderItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.AnomaliesHeaderViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.AnomalyFailedQuestionItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.AnomalyFailedQuestionViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.AnomalyMetadataItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.AnomalyMetadataViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.AnomalyOfficerCommentsItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.AnomalyOfficerCommentsViewHolder;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

/**
 * Adapter for campaign anomaly list
 * Composed by four rows: header, metadata, failed question, officer comments
 */

public class AnomalyAdapter extends ListItemAdapter<ListItemModel>{
    /**
     * Type codes start at 1, so 0 stays free for a model that belongs to none of the four classes.
     */
    private static final int TYPE_ANOMALIES_HEADER = 1;
    private static final int TYPE_ANOMALY_METADATA = 2;
    private static final int TYPE_FAILED_QUESTION = 3;
    private static final int TYPE_OFFICER_COMMENTS = 4;

    /**
     * Inflates a new row for each of the four known types and does not reuse convertView. Passing
     * false keeps the row unattached, so parent supplies only its layout params. For any other
     * type the passed-in convertView is returned unchanged.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (getItemViewType(position)) {
            case TYPE_ANOMALIES_HEADER:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_anomaly_header,
                        parent, false);
                rowView.setTag(new AnomaliesHeaderViewHolder(rowView));
                break;
            case TYPE_ANOMALY_METADATA:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_anomaly_metadata,
                        parent, false);
                rowView.setTag(new AnomalyMetadataViewHolder(rowView));
                break;
            case TYPE_FAILED_QUESTION:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_anomaly_failed_question,
                        parent, false);
                rowView.setTag(new AnomalyFailedQuestionViewHolder(rowView));
                break;
            case TYPE_OFFICER_COMMENTS:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_anomaly_comments,
                        parent, false);
                rowView.setTag(new AnomalyOfficerCommentsViewHolder(rowView));
                break;
            default:
                break;
        }

        return rowView;
    }

    /**
     * Binds through two casts: the tag that getItemView set becomes the holder, and
     * getItem(position) becomes the model class for the same type code. Type 0 matches no case, so
     * nothing is bound.
     */
    @Override
    protected void setViewItemModel(int position, View rowView) {
        switch (getItemViewType(position)) {
            case TYPE_ANOMALIES_HEADER:
                AnomaliesHeaderViewHolder headerViewHolder = (AnomaliesHeaderViewHolder) rowView.getTag();
                AnomaliesHeaderItemModel itemModel = (AnomaliesHeaderItemModel) getItem(position);
                headerViewHolder.bind(itemModel);
                break;
            case TYPE_ANOMALY_METADATA:
                AnomalyMetadataViewHolder metadataViewHolder = (AnomalyMetadataViewHolder) rowView.getTag();
                AnomalyMetadataItemModel metadataItemModel = (AnomalyMetadataItemModel) getItem(position);
                metadataViewHolder.bind(metadataItemModel);
                break;
            case TYPE_FAILED_QUESTION:
                AnomalyFailedQuestionViewHolder failedQuestionViewHolder = (AnomalyFailedQuestionViewHolder) rowView.getTag();
                AnomalyFailedQuestionItemModel failedQuestionItemModel = (AnomalyFailedQuestionItemModel)getItem(position);
                failedQuestionViewHolder.bind(failedQuestionItemModel);
                break;
            case TYPE_OFFICER_COMMENTS:
                AnomalyOfficerCommentsViewHolder officerCommentsViewHolder = (AnomalyOfficerCommentsViewHolder) rowView.getTag();
                AnomalyOfficerCommentsItemModel officerCommentsItemModel = (AnomalyOfficerCommentsItemModel) getItem(position);
                officerCommentsViewHolder.bind(officerCommentsItemModel);
                break;
            default:
                break;
        }
    }

    /**
     * Classifies by instanceof in the order shown. A model that passes more than one check gets
     * the first type, and a model of no listed class gets 0.
     */
    @Override
    public int getItemViewType(ListItemModel model) {
        if (model instanceof AnomalyFailedQuestionItemModel) {
            return TYPE_FAILED_QUESTION;
        } else if (model instanceof AnomalyMetadataItemModel) {
            return TYPE_ANOMALY_METADATA;
        } else if (model instanceof AnomalyOfficerCommentsItemModel) {
            return TYPE_OFFICER_COMMENTS;
        } else if (model instanceof AnomaliesHeaderItemModel) {
            return TYPE_ANOMALIES_HEADER;
        }
        return 0;
    }

    /**
     * Android adapters expect every view type to lie between 0 and this count minus one. Here 5
     * covers codes 0 through 4, which includes the 0 given to unknown models.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }
}
