/*
 * Serves the campaign details screen as both a filter-selection callback and a LiveData observer.
 * The type code given at construction chooses which stream an instance handles. Observed values
 * arrive as a plain Object and are cast by type: element lists, a campaign summary, ids of
 * elements or maps to open, a message shown before closing, a chosen field, or a filter item.
 * Every branch reads and writes the frm_campaign_details screen and its view model directly, so
 * the handler keeps no state beyond the type and screen.
 */
package app.events;

import app.sync.TranslationManager;
import app.ids.StringIds;
import app.util.DeviceUtils;
import app.util.StringUtils;
import androidx.core.content.ContextCompat;
import app.campaign.ui.ChoiceItem;
import android.text.TextUtils;
import app.campaign.ui.CampaignRepository;
import app.campaign.ui.FilterItem;
import executor.MainThreadExecutor;
import app.campaign.ui.LoadDataTask;
import app.campaign2.CampaignDetailsViewModel;
import app.items.MultiTextRow;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.campaign.frm_campaign_details;
import com.nortedor.mpost.ui2.campaign.frm_campaign_map;
import com.nortedor.mpost.ui2.campaign.frm_element_details;

import java.util.List;
import java.util.concurrent.Executors;

public final class CampaignDetailsHandler implements FilterItem.FilterViewHolder.FilterSelectListener, Observer
{
    /**
     * Selects the branch in both callbacks, and the same value means different things in each. In
     * onFilterSelected only 0 is special, while onChanged uses 1 to 9.
     */
    public final int type;
    public final frm_campaign_details details;

    public CampaignDetailsHandler(frm_campaign_details endpoints, int type)
    {
        this.type = type;
        details = endpoints;
    }

    @Override
    public void onFilterSelected(FilterItem.FilterState state)
    {
        frm_campaign_details screen;

        switch ( type )
        {
            case 0:

                CampaignDetailsViewModel viewModel = details.viewModel;

                // Filters the view model's full element list by the chosen state and publishes the
                // result. The unfiltered list stays intact for the next filter.
                viewModel.filteredData.setValue(CampaignDetailsViewModel.filterElements(state, viewModel.elements));

                break;

            default:

                screen = details;

                // Any other type skips filtering: it reloads the elements and redraws the adapter.
                screen.viewModel.loadElements();
                screen.elementAdapter.notifyDataSetChanged();

                break;
        }
    }

    @Override
    public void onChanged(Object data)
    {
        frm_campaign_details details = this.details;

        switch ( type )
        {
            case 1:

                // Type 1 receives the complete list. It re-enables the tabs, stores the list in
                // allItems, and lets refreshList rebuild the visible rows from it.
                List<ListItem> elements = (List<ListItem>) data;

                details.openTab.setEnabled(true);
                details.closedTab.setEnabled(true);

                details.searchInput.clearFocus();
                DeviceUtils.hideKeyboard(details, details.searchInput);

                details.allItems = elements;
                details.refreshList();

                break;

            case 2:

                elements = (List<ListItem>) data;

                // Type 2 receives a list that is already prepared, so it goes straight to the
                // adapter.
                details.elementAdapter.setItems(elements);

                details.openTab.setEnabled(true);
                details.closedTab.setEnabled(true);

                break;

            case 3:

                CampaignDetailsViewModel.CampaignSummary summary = (CampaignDetailsViewModel.CampaignSummary) data;
                CampaignRepository helper;

                details.getClass();

                // A new repository is built from the summary's maps and a translated prompt. It is
                // kept on the screen as statusHelper and bound to the dropdown panel.
                helper = new CampaignRepository(summary.maps, TranslationManager.getTranslation(StringIds.mpost_campaign_details_choose_map));

                details.statusHelper = helper;

                details.dropdownPanel.setup(details, helper);

                details.nameText.setText(summary.description);
                // The start and end dates share one translated range format, each formatted with
                // the screen's dateFormat.
                details.countText.setText(TranslationManager.getFormattedTranslation(StringIds.mpost_schedule_start_end_time_format, details.dateFormat.format(summary.startDate), details.dateFormat.format(summary.endDate)));

                String decription;

                // The close/review range is shown only when both dates exist. If either is null,
                // the translated "none" text is used.
                if ( summary.closeDate == null || summary.reviewDate == null )
                    decription = TranslationManager.getTranslation(StringIds.mpost_upper_none);
                else
                    decription = TranslationManager.getFormattedTranslation(StringIds.mpost_schedule_start_end_time_format, details.dateFormat.format(summary.closeDate), details.dateFormat.format(summary.reviewDate));

                details.summaryText.setText(decription);

                // Tags are joined with ", ", so ["roof", "door"] shows "roof, door". A null or
                // empty tag list shows "none".
                if ( summary.tags == null || summary.tags.isEmpty() )
                    details.emptyText.setText(TranslationManager.getTranslation(StringIds.mpost_upper_none));
                else
                    details.emptyText.setText(TextUtils.join(", ", summary.tags));

                int color;

                // A status other than the three listed leaves the header colour and status text as
                // they were. Closed gives a transparent header but still colours the text.
                switch ( summary.status )
                {
                    case "Ready":

                        color = ContextCompat.getColor(details, 2131034199);

                        details.headerView3.setBackgroundColor(color);
                        details.locationText.setTextColor(color);
                        details.locationText.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_status_ready));

                        break;

                    case "InProgress":

                        color = ContextCompat.getColor(details, 2131034198);

                        details.headerView3.setBackgroundColor(color);
                        details.locationText.setTextColor(color);
                        details.locationText.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_status_in_progress));

                        break;

                    case "Closed":

                        color = ContextCompat.getColor(details, 2131034197);

                        details.headerView3.setBackgroundColor(Color.TRANSPARENT);
                        details.locationText.setTextColor(color);
                        details.locationText.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_status_closed));
                }

                // A positive count overrides the header colour with a fourth colour, whatever the
                // status.
                if ( summary.count > 0 )
                    details.headerView3.setBackgroundColor(ContextCompat.getColor(details, 2131034195));

                // The dropdown is bound again with the same statusHelper after the summary fields
                // are filled.
                details.dropdownPanel.setup(details, details.statusHelper);

                break;

            case 4:

                String data3 = (String) data;

                // A non-empty element id opens element details for this campaign under request
                // code 1. An empty id opens nothing.
                if ( StringUtils.isEmpty(data3) )
                {
                    details.getClass();
                }
                else
                {
                    decription = details.viewModel.campaignId;

                    Intent intent = new Intent(details, frm_element_details.class);

                    intent.putExtra("key_campaign_id", decription);
                    intent.putExtra("key_element_id", data3);

                    details.startActivityForResult(intent, 1);
                }

                break;

            case 5:

                // The message is toasted only when it is non-empty, but the screen finishes either
                // way.
                data3 = (String) data;

                if ( !StringUtils.isEmpty(data3) )
                    Toast.makeText(details, data3, Toast.LENGTH_LONG).show();

                details.finish();

                break;

            case 6:

                data3 = (String) data;

                CampaignRepository repository = details.statusHelper;

                // The hierarchy loader gets its own single-thread executor, and LoadDataTask
                // receives the result on the main thread. Shutdown in finally stops the executor
                // from taking new tasks, while a task already submitted still runs.
                repository.executor = Executors.newSingleThreadExecutor();

                try
                {
                    new MainThreadExecutor().runCallableOnMain(repository.executor, new CampaignRepository.CampaignHierarchyLoader(repository.code, repository.selectedLive), new LoadDataTask(repository, 1));
                }
                finally
                {
                    repository.executor.shutdown();
                }

                break;

            case 8:

                data3 = (String) data;

                decription = details.viewModel.campaignId;

                // The map id from the data and the campaign id from the view model are sent to the
                // map screen under request code 4.
                Intent intent = new Intent(details, frm_campaign_map.class);

                intent.putExtra("key_campaign_map_id", data3);
                intent.putExtra("key_campaign_occurrence_id", decription);

                details.startActivityForResult(intent, 4);

                break;

            case 9:

                ChoiceItem field = (ChoiceItem) data;

                CampaignDetailsViewModel viewModel = details.viewModel;

                // The selected filter index picks a row in elementsData. That row is cast to
                // MultiTextRow and given the chosen key and value as its single entry, and then
                // the elements are reloaded.
                MultiTextRow item = (MultiTextRow) viewModel.elementsData.getValue().get( viewModel.selectedFilterData.getValue().intValue() );

                item.setSingleEntry(field.key, field.value);

                viewModel.loadElements();

                break;

            default:

                FilterItem filterItem = (FilterItem) data;

                // Any other type binds the received filter item to the list holder.
                details.listHolder.bind(filterItem);
        }
    }
}
