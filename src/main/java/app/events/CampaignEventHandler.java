/*
 * Serves the campaign list screen as both a LiveData observer and a filter-selection callback. The
 * type fixed at construction decides how an observed value is cast and used. Observed values bring
 * the loaded list, an id to open, a filter item, a message, or whether the second header should
 * show. The view model's mode, Campaigns or Elements, decides both which screen an id opens and
 * which source list a filter reads from.
 */
package app.events;

import app.util.DeviceUtils;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.campaign.ui.FilterItem;
import app.campaign2.CampaignListViewModel;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.campaign.frm_campaign_details;
import com.nortedor.mpost.ui2.campaign.frm_element_details;

import java.util.List;

public final class CampaignEventHandler implements FilterItem.FilterViewHolder.FilterSelectListener, Observer
{
    public final int type;
    public final frm_campaign campaign;

    public CampaignEventHandler(frm_campaign campaign, int type)
    {
        this.type = type;
        this.campaign = campaign;
    }

    @Override
    public void onChanged(Object data)
    {
        frm_campaign campaign = this.campaign;

        switch ( type )
        {
            case 1:

                List<ListItem> items = (List<ListItem>) data;

                // Re-enables the tabs that the tab click disabled during loading. It then stores
                // the full list in campaigns and lets applyFilter narrow it for display.
                campaign.campaignsTab.setEnabled(true);
                campaign.elementsTab.setEnabled(true);

                campaign.searchField.clearFocus();
                DeviceUtils.hideKeyboard(campaign, campaign.searchField);

                campaign.campaigns = items;
                campaign.applyFilter();

                break;

            case 2:

                String id = (String) data;
                Intent intent;

                // In Campaigns mode the id opens campaign details, and in Elements mode it opens
                // element details, each under its own extra key.
                switch ( campaign.viewModel.mode )
                {
                    case Campaigns:

                        intent = new Intent(campaign, frm_campaign_details.class);

                        intent.putExtra("key_campaign_id", id);

                        break;

                    case Elements:

                        intent = new Intent(campaign, frm_element_details.class);

                        intent.putExtra("key_element_id", id);

                        break;

                    default:

                        intent = null;
                }

                campaign.startActivity(intent);

                break;

            case 3:

                FilterItem filterItem = (FilterItem) data;

                campaign.scanButtonHolder.bind(filterItem);

                break;

            case 4:

                id = (String) data;

                // Type 4 shows the message and re-enables the tabs, just as a finished load does.
                Toast.makeText(campaign, id, Toast.LENGTH_LONG).show();

                campaign.campaignsTab.setEnabled(true);
                campaign.elementsTab.setEnabled(true);

                break;

            default:

                // Any other type receives a Boolean that shows or hides the second header.
                Boolean hasTabs = (Boolean) data;

                campaign.headerView2.setVisibility(hasTabs ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFilterSelected(FilterItem.FilterState state)
    {
        frm_campaign campaign = this.campaign;
        CampaignListViewModel viewModel = campaign.viewModel;

        viewModel.getClass();

        switch ( viewModel.mode )
        {
            case Campaigns:

                // Both modes publish their filtered result into the same campaignItems LiveData. A
                // mode other than these two leaves it unchanged.
                List<ListItem> filterItems = CampaignListViewModel.filterCampaigns(state, viewModel.campaigns);
                viewModel.campaignItems.setValue(filterItems);

                break;

            case Elements:

                filterItems = CampaignListViewModel.filterElements(state, viewModel.elements);
                viewModel.campaignItems.setValue(filterItems);

                break;
        }
    }
}
