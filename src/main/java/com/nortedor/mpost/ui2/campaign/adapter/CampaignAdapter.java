/*
 * Shows a campaign list that mixes campaign rows and element rows, where the concrete class of
 * each CollapsibleListItemModel decides the row's type, layout and view holder.
 * getItemViewType(model) maps the class to a code, and getItemView inflates the layout for that
 * code and tags it with a new holder. setViewItemModel casts the tag and the model back and binds
 * them, so both switches must pair each code with the same holder.
 */
package com.nortedor.mpost.ui2.campaign.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.listitem.CampaignListItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.CampaignListItemViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.CollapsibleListItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.ElementListItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.ElementListItemViewHolder;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;

/**
 * Adapter for campaign
 */
public class CampaignAdapter extends ListItemAdapter<CollapsibleListItemModel> {

    /**
     * Codes start at 1, and 0 is left for models that are neither campaigns nor elements.
     */
    private static final int TYPE_CAMPAIGN = 1;
    private static final int TYPE_ELEMENT = 2;


    /**
     * Each campaign or element row is inflated anew and convertView is ignored. Any other type
     * returns convertView as it was passed in.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (getItemViewType(position)) {
            case TYPE_CAMPAIGN:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign,
                        parent, false);
                rowView.setTag(new CampaignListItemViewHolder(rowView));
                break;
            case TYPE_ELEMENT:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_element,
                        parent, false);
                rowView.setTag(new ElementListItemViewHolder(rowView));
                break;
            default:
                break;
        }

        return rowView;
    }

    @Override
    protected void setViewItemModel(int position, View rowView) {
        switch (getItemViewType(position)) {
            case TYPE_CAMPAIGN:
                CampaignListItemViewHolder campaignListItemViewHolder = (CampaignListItemViewHolder) rowView.getTag();
                CampaignListItemModel campaignListItemModel = (CampaignListItemModel) getItem(position);
                campaignListItemViewHolder.bind(campaignListItemModel);
                break;
            case TYPE_ELEMENT:
                ElementListItemViewHolder elementListItemViewHolder = (ElementListItemViewHolder) rowView.getTag();
                ElementListItemModel elementListItemModel = (ElementListItemModel) getItem(position);
                elementListItemViewHolder.bind(elementListItemModel);
                break;
            default:
                break;
        }
    }

    /**
     * CampaignListItemModel is tested first, so a model that is an instance of both classes gets
     * TYPE_CAMPAIGN. Anything else gets 0.
     */
    @Override
    public int getItemViewType(CollapsibleListItemModel model) {
        if (model instanceof CampaignListItemModel) {
            return TYPE_CAMPAIGN;
        } else if (model instanceof ElementListItemModel) {
            return TYPE_ELEMENT;
        }
        return 0;
    }

    /**
     * There are three codes, 0 to 2. TYPE_ELEMENT is 2, the highest, and must stay below this
     * count.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
