/*
 * Shows a screen with two tabs, one listing campaigns and one listing campaign elements, backed by
 * a CampaignListViewModel whose LiveData values are observed by numbered CampaignEventHandler
 * instances. applyFilter fills the list adapter, and on the elements tab it first narrows the rows
 * to those matching every search word. Scanned codes and discovered tags are looked up as user
 * tags; a CampaignElement tag opens an inspection screen, and an OK result reloads the items while
 * keeping each one's state by label. Whether the config key USE_CASHI_AS_MAIN_MENU is present
 * decides whether the side drawer menu, the service startup and an exit confirmation are used. The
 * campaign-change receiver lives from onCreate to onDestroy, while the rights receiver lives from
 * onStart to onStop and rebuilds the drawer items.
 */
package com.nortedor.mpost.ui2.campaign;

import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;
import app.sync.SoundPlayer;
import app.sync.TourManager;
import app.sync.TranslationManager;

import app.model2.TitledItem;

import app.model4.StripRecord;

import app.bus.MPostHelper;

import app.util.ServiceLocator;
import app.util.StringUtils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import app.ids.StringIds;

import app.ui.callbacks.DialogDismissListener;
import app.ui.callbacks.SearchTextWatcher;

import app.dialog.ActionClickListener;

import app.listeners.EditorActionDispatcher;
import app.listeners.StatusBarActivity;
import app.listeners.SyncServiceActivity;

import app.events.CampaignClickListener;
import app.events.CampaignEventHandler;

import app.items.CampaignItem;
import app.items.InspectionRow;

import app.campaign2.CampaignListViewModel;

import app.campaign.ui.FilterItem;

import app.view.ViewInflater;

import com.nortedor.mpost.ui2.listitem.listitemadapter.MultiTypeListItemAdapter;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import com.nortedor.mpost.R;
import com.nortedor.mpost.service.SynchronizationService;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class frm_campaign extends SyncServiceActivity
{

    /**
     * Used both as a plain index constant and as the menu style value that marks the drawer header
     * row; in getView, style 0 gets green text on a dark background.
     */
    public static final int DEFAULT_INDEX = 0;

    public DrawerLayout drawerLayout;
    public ListView menuList;
    public CampaignMenuAdapter menuAdapter;
    /**
     * Non-null only between onStart and onStop, or until onDestroy if onStop did not release it;
     * the null checks around it rely on that.
     */
    public RightsChangeReceiver rightsChangeReceiver;

    public View headerView2, campaignsTab, elementsTab, searchPanel, editButton, emptyView, elementsPanel;
    public EditText searchField;

    /**
     * Unfiltered rows for the list; applyFilter treats null as an empty list and, on the elements
     * tab, filters a copy so this list is never shortened.
     */
    public List<ListItem> campaigns;
    public ListView campaignList;
    public MultiTypeListItemAdapter campaignAdapter;
    public ChangeReceiver campaignChangeReceiver;

    public CampaignListViewModel viewModel;
    public FilterItem.FilterViewHolder scanButtonHolder;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_campaign);
        super.onCreate(savedInstanceState);

        campaignsTab = findViewById(R.id.tab_campaigns);
        elementsTab = findViewById(R.id.tab_elements);
        searchPanel = findViewById(R.id.search_panel);
        editButton = findViewById(R.id.edit_button);
        // The scan button's handler gets code 0, while the LiveData observers below use codes 1 to
        // 5 of the same class.
        scanButtonHolder = new FilterItem.FilterViewHolder(findViewById(R.id.scan), new CampaignEventHandler(this, 0));

        headerView2 = findViewById(R.id.list_item_header_2);
        campaignList = findViewById(R.id.list_content);
        emptyView = findViewById(R.id.empty_view);

        elementsPanel = findViewById(R.id.elements_panel);
        searchField = findViewById(R.id.search_field);

        // ViewModelProvider scopes the model to this activity, so the same instance and its loaded
        // items are returned when the activity is recreated after a configuration change.
        viewModel = new ViewModelProvider(this).get(CampaignListViewModel.class);
        campaignChangeReceiver = new ChangeReceiver(this, 1);
        // Registered for the whole life of the activity and unregistered only in onDestroy, unlike
        // the rights receiver, which follows onStart and onStop.
        StringUtils.registerBroadcastReceiver(this, "Broadcast.CAMPAIGN_CHANGE", campaignChangeReceiver);

        campaignAdapter = new MultiTypeListItemAdapter(3);
        campaignList.setAdapter(campaignAdapter);

        // Passing the activity as lifecycle owner means each observer only receives values while
        // the activity is started and is removed automatically on destroy.
        viewModel.campaignItems.observe(this, new CampaignEventHandler(this, 1));
        viewModel.errorMessage.observe(this, new CampaignEventHandler(this, 2));
        viewModel.filterState.observe(this, new CampaignEventHandler(this, 3));
        viewModel.stringData.observe(this, new CampaignEventHandler(this, 4));
        viewModel.booleanData.observe(this, new CampaignEventHandler(this, 5));

        searchPanel.setOnClickListener(new CampaignClickListener(this, 2));
        editButton.setOnClickListener(new CampaignClickListener(this, 0));
        campaignsTab.setOnClickListener(new CampaignClickListener(this, 1));
        // Both tabs get the same listener code, so any per-tab behaviour has to come from the
        // clicked view, not from the code.
        elementsTab.setOnClickListener(new CampaignClickListener(this, 1));

        searchField.setOnEditorActionListener(new EditorActionDispatcher(12, this));
        searchField.addTextChangedListener(new SearchTextWatcher(this, 2));

        // Must run after the view model, the search field and the elements panel are set, because
        // selectTab uses all three.
        selectTab(campaignsTab.getId());

        // The drawer views are looked up after selectTab because only onStart, onPopupClick and
        // later calls use them.
        drawerLayout = findViewById(R.id.drawer_layout);
        menuList = findViewById(R.id.category_list);

        menuAdapter = new CampaignMenuAdapter(this);
        menuList.setAdapter(menuAdapter);
    }

    @Override
    public final void onDestroy()
    {
        // Setting each field to null after unregistering keeps onStop and onDestroy from releasing
        // the same receiver twice.
        if(rightsChangeReceiver != null)
        {
            StringUtils.unregisterBroadcastReceiver(this, rightsChangeReceiver);
            rightsChangeReceiver = null;
        }

        if(campaignChangeReceiver != null)
        {
            StringUtils.unregisterBroadcastReceiver(this, campaignChangeReceiver);
            campaignChangeReceiver = null;
        }

       super.onDestroy();
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Only the presence of the key is checked, not its value, to choose drawer mode.
        if(ServiceLocator.persistentConfig.hasKey(this, "USE_CASHI_AS_MAIN_MENU"))
        {
            if(closeButton != null)
            {
                closeButton.setImageResource(R.drawable.ui_menu_toggle_guardroom_dark);
            }

            //Uses the menu list with the user identifier
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            menuAdapter.buildItems();
            // The status text is the title of the current guardroom session, or null when there is
            // none.
            TitledItem gw = AppBootstrap.guardroomSession;
            setStatusText(gw != null ? gw.getTitle() : null);
        }
        else
        {
            if(closeButton != null)
            {
                closeButton.setImageResource(R.drawable.ui_menu_toggle_disabled);
            }

            //Do not use the menu list
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            setStatusResource(StringIds.mpost_menu_leftdrawer_campaign);
        }

        // Created only when absent, so each onStart after an onStop registers exactly one
        // receiver.
        if(rightsChangeReceiver == null)
        {
            rightsChangeReceiver = new RightsChangeReceiver();
            StringUtils.registerBroadcastReceiver(this, "Broadcast.RIGHTS_CHANGE", rightsChangeReceiver);
        }
    }

    @Override
    public final void onStop()
    {
        if(rightsChangeReceiver != null)
        {
            StringUtils.unregisterBroadcastReceiver(this, rightsChangeReceiver);
            rightsChangeReceiver = null;
        }

        super.onStop();
    }

    @Override
    public final void onBarcodeScanned()
    {
        // The three flags turn on three scan kinds; the result comes back to onActivityResult with
        // request code 1.
        Intent intent = new Intent(this, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        intent.putExtra("ScanQrCodeSha1B32", true);
        intent.putExtra("Scan1DBarcodes", true);

        startActivityForResult(intent, 1);
    }

    /**
     * Every call clears both tab selections and hides the search panel and edit button before
     * choosing the tab. For example, the elements tab id selects that tab, shows the edit button
     * only with the edit right, sets Elements mode and returns early. The campaigns id sets
     * Campaigns mode, hides the elements panel and clears the search text. Any other id marks both
     * tabs selected and leaves the mode unchanged.
     */
    public final void selectTab(int tabId)
    {
        campaignsTab.setSelected(false);
        elementsTab.setSelected(false);
        searchPanel.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);

        if(campaignsTab.getId() == tabId)
        {
            campaignsTab.setSelected(true);
            viewModel.setMode(CampaignListViewModel.ListMode.Campaigns);

        }
        else if(elementsTab.getId() == tabId)
        {
            elementsTab.setSelected(true);
            editButton.setVisibility(FormSyncHelper.hasRight("CAMPAIGN_MANAGEMENT_EDIT") ? View.VISIBLE : View.GONE);
            viewModel.setMode(CampaignListViewModel.ListMode.Elements);
            elementsPanel.setVisibility(View.VISIBLE);
            // Returning here keeps the elements panel visible and keeps the current search text.
            return;
        }
        else
        {
            campaignsTab.setSelected(true);
            elementsTab.setSelected(true);
        }

        elementsPanel.setVisibility(View.GONE);
        searchField.setText(null);
    }

    public final void applyFilter()
    {
        // On the campaigns tab this list goes to the adapter unchanged; only the elements tab is
        // filtered.
        List<ListItem> result = campaigns != null ? campaigns : new ArrayList<>();

        if(elementsTab.isSelected())
        {
            // Copying first lets rows be removed without touching campaigns.
            result = new ArrayList<>(result);
            // Example: "Pump  North" trims, lowercases and normalizes to words split on single
            // spaces: "pump", "", "north". The empty word is skipped, and a row survives only if
            // its sortKey contains both "pump" and "north".
            String filter = StringUtils.normalize(searchField.getText().toString().trim().toLowerCase());

            if(!StringUtils.isEmpty(filter) && !result.isEmpty())
            {
                String[] args = filter.split(" ");

                // Keep only the elements whose sort key contains every search word
                for(String filterItem : args)
                {
                    if(!StringUtils.isEmpty(filterItem))
                    {
                        // Walking backwards means a removal only shifts indices that have already
                        // been checked.
                        for(int i = result.size() - 1; i >= 0; i--)
                        {
                            ListItem element = result.get(i);
                            InspectionRow item = element instanceof InspectionRow ? (InspectionRow) element : null;

                            if(!item.sortKey.contains(filterItem))
                            {
                                result.remove(i);
                            }
                        }
                    }

                    // Once nothing is left, later words cannot change the result, so the loop
                    // stops.
                    if(result.isEmpty())
                    {
                        break;
                    }
                }
            }
        }

        // The empty view is shown whenever filtering or a missing source list leaves no rows.
        emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
        campaignAdapter.setItems(result);
    }

    @Override
    public final void onTagDiscovered(String tagId, String tagType)
    {
        // An empty id stops here without the unknown-barcode toast.
        if (StringUtils.isEmpty(tagId))
        {
            return;
        }

        StripRecord strip = MPostHelper.findUserTag(tagId);
        // Defaulting to "" sends both unknown tags and records without a type to the toast branch.
        String tagFunc = strip != null ? strip.stripType : null;

        if(tagFunc == null)
            tagFunc = "";

        if(tagFunc.equals("CampaignElement"))
        {
            SoundPlayer.playAlert(this);

            String elementId = strip.objectId;

            // Only a CampaignElement tag opens an inspection. It carries the record's object id
            // and a false manual-entry flag, and its result comes back as request code 2.
            Intent inspection = new Intent(this, frm_inspection.class);
            inspection.putExtra("manual_entry_key", false);
            inspection.putExtra("element_id_key", elementId);

            startActivityForResult(inspection, 2);
        }
        else
        {
            Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_campaign_unknown_barcode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBackPressed()
    {
        if(drawerLayout.isDrawerOpen(menuList))
        {
            closeDrawer();
        }
        else
        {
            confirmExit();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case 1:
                // Each of the three scan extras goes through onTagDiscovered separately, so one
                // scanner result can cause several lookups.
                if(resultCode == RESULT_OK && data != null)
                {
                    onTagDiscovered(data.getStringExtra("GenuineTFCodeID"), "QRCODE");
                    onTagDiscovered(data.getStringExtra("ScannedQrCodeSha1B32"), "QRCODE_SHA1B32");
                    onTagDiscovered(data.getStringExtra("ScannedBarcode1D"), "BARCODE_1D");
                }
                break;
            case 2:
            // Codes 2 and 4 share handling: only an OK result reloads the list.
            case 4:
                if(resultCode == RESULT_OK)
                {
                    persistCampaignStates();
                }
                break;
        }
    }

    /**
     * Builds a label-to-state map from the items currently held by the view model and reloads the
     * same mode with it, so item states carry over into the new list. If two items share a label,
     * the later one's state wins. Every item is cast to CampaignItem.
     */
    public final void persistCampaignStates()
    {
        HashMap<String, CampaignItem.ItemState> states = new HashMap<>();

        for(ListItem item : viewModel.campaignItems.getValue())
        {
            CampaignItem campaign = (CampaignItem) item;
            states.put(campaign.label, campaign.state);
        }

        viewModel.loadItems(viewModel.mode, states);
    }

    @Override
    public final void onServiceBound()
    {
        // Worker startup happens only in drawer mode and in this order: PTT, timer settings,
        // waiting for readiness, then the workers.
        if(ServiceLocator.persistentConfig.hasKey(this, "USE_CASHI_AS_MAIN_MENU"))
        {
            syncService.enablePtt();
            syncService.applyTimerSettings();
            syncService.awaitReady(false);
            syncService.startWorkers();
        }
    }

    @Override
    public final void onPopupClick(View view)
    {
        // In drawer mode the menu button toggles the drawer; otherwise it behaves like back and
        // goes to confirmExit.
        if(ServiceLocator.persistentConfig.hasKey(this, "USE_CASHI_AS_MAIN_MENU"))
        {
            if(drawerLayout.isDrawerOpen(menuList))
                drawerLayout.closeDrawer(menuList);
            else
                drawerLayout.openDrawer(menuList);
        }
        else
        {
            confirmExit();
        }
    }

    public final void closeDrawer()
    {
        if(drawerLayout.isDrawerOpen(menuList))
            drawerLayout.closeDrawer(menuList);
    }

    /**
     * Without drawer mode the activity finishes at once. In drawer mode, a pending tour shows a
     * dialog with only an OK button, so the user cannot quit. With no tour, a yes/no dialog
     * appears and the yes button carries action code 12.
     */
    public final void confirmExit()
    {
        if(ServiceLocator.persistentConfig.hasKey(this, "USE_CASHI_AS_MAIN_MENU"))
        {
            if (TourManager.loadCurrentTour() != null)
            {
                AlertDialog.Builder adb = new AlertDialog.Builder(frm_campaign.this);
                adb.setCancelable(true);
                adb.setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_quit_title));
                adb.setMessage(TranslationManager.getTranslation(StringIds.mpost_menu_cannot_quit_pending_tour));
                adb.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogDismissListener(25));
                adb.create().show();
            } else {
                AlertDialog.Builder adb = new AlertDialog.Builder(frm_campaign.this);
                adb.setCancelable(true);
                adb.setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_quit_title));
                adb.setMessage(TranslationManager.getTranslation(StringIds.mpost_menu_quit_message));
                adb.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new ActionClickListener(12, this));
                adb.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(26));
                adb.create().show();
            }
        }
        else
        {
            finish();
        }
    }


    public final class RightsChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // A null intent or a null action both compare as "", so only an explicit RIGHTS_CHANGE
            // action rebuilds the menu.
            String action = intent != null ? intent.getAction() : "";
            if((action != null ? action : "").equals("Broadcast.RIGHTS_CHANGE"))
            {
                frm_campaign.this.updateUserInfo();
            }
        }
    }


    /**
     * Rights changes matter only in drawer mode, since the drawer items are the only thing rebuilt
     * here.
     */
    void updateUserInfo()
    {
        if(ServiceLocator.persistentConfig.hasKey(this, "USE_CASHI_AS_MAIN_MENU"))
        {
            if (menuAdapter != null) {
                menuAdapter.buildItems();
            }
        }
    }


    /**
     * Supplies the rows of the side drawer from its items list, using a single view type.
     */
    public final class CampaignMenuAdapter extends BaseAdapter
    {
        public final frm_campaign campaign;
        public final ArrayList<MenuItem2> items = new ArrayList<>();

        public CampaignMenuAdapter(frm_campaign campaign)
        {
            this.campaign = campaign;
        }

        public final void buildItems()
        {
            items.clear();

            {
                // The header row shows the current user label and has a null listener. The rows
                // that follow are an optional tag-identifier row, then settings, synchronization
                // and exit, for four or five rows in all.
                items.add(new MenuItem2(DEFAULT_INDEX, StatusBarActivity.currentUserLabel(), R.drawable.user_icon_large, null));

                // The tag-identifier row is added when the user holds either of the two lost-tag
                // scan rights.
                if(FormSyncHelper.hasRight("ALLOW_LOST_NFC_TAG_SCAN_FOR_COMPANY") || FormSyncHelper.hasRight("ALLOW_LOST_NFC_TAG_SCAN_FOR_GUARDROOM"))
                    items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_tag_identifier), R.drawable.tag_icon_large, new CampaignClickListener(campaign, 3)));

                items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_settings), R.drawable.cog_icon_large, new CampaignClickListener(campaign, 4)));

                items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_synchronization), R.drawable.transfer_icon_large, new CampaignClickListener(campaign, 5)));

                items.add(new MenuItem2(1, TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_exit), R.drawable.checkmark_icon_large, new CampaignClickListener(campaign, 6)));
            }

            // Notifying is what makes the ListView redraw after the list is rebuilt.
            notifyDataSetChanged();
        }

        @Override
        public final int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public final int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public final int getCount()
        {
            return items.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            MenuItem2 item = (MenuItem2) getItem(position);

            if(convertView == null)
            {
                // A new view is inflated only when no recycled one is given; everything below is
                // set again because recycled rows may come from a row of the other style.
                convertView = ViewInflater.inflate(parent, R.layout.list_item_menu, parent, false);
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView label = (TextView) convertView.findViewById(R.id.label);

            // The listener is set on every bind, including null for the header, so a recycled row
            // never keeps another row's action.
            convertView.setOnClickListener(item.clickListener);

            icon.setImageResource(item.iconRes);
            label.setText(item.label);

            // Style 0 is the header row with the user label
            label.setTextColor(item.style == DEFAULT_INDEX ? 0xFF75BC26 : 0xFFDBDEE6);

            // The background is set in both branches so a recycled view never keeps the previous
            // row's background.
            if(item.style == DEFAULT_INDEX)
                convertView.setBackgroundColor(0xFF272933);
            else
                convertView.setBackgroundResource(R.drawable.ui_popupmenu_arrowitem_light);

            return convertView;
        }

        /**
         * Immutable data for one drawer row: style, text, icon resource and click action.
         */
        public final class MenuItem2
        {
            public final int style;
            public final String label;
            public final int iconRes;
            public final View.OnClickListener clickListener;

            public MenuItem2(int style, String label, int iconRes, View.OnClickListener clickListener)
            {
                this.style = style;
                this.label = label;
                this.iconRes = iconRes;
                this.clickListener = clickListener;
            }
        }
    }
}
