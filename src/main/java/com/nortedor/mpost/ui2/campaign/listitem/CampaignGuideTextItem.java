/*
 * A list row that shows one block of guide text. The holder finds the section TextView when it is
 * built, and bind sets the item's string on it as given.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class CampaignGuideTextItem extends ListItem {

    private final String text;

    public CampaignGuideTextItem(String text) {
        this.text = text;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_guide_text;
    }

    @Override
    public CampaignGuideTextViewHolder getViewHolder(View view) {
        return new CampaignGuideTextViewHolder(view);
    }

    public static class CampaignGuideTextViewHolder extends ListItemAdapter3.ViewHolder<CampaignGuideTextItem> {

        private final TextView guideText;

        /**
         * This constructor is package-private, unlike the other holders in this package. It is
         * still reachable here because getViewHolder is in the same outer class.
         */
        CampaignGuideTextViewHolder(View view) {
            super(view);

            this.guideText = view.findViewById(R.id.section_textview);
        }

        @Override
        public void bind(CampaignGuideTextItem item) {
            guideText.setText(item.text);
        }
    }
}
