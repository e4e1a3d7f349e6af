/*
 * Shows Bluetooth beacons from ServiceLocator.config.getScannedDevices() in a single-choice list.
 * A BeaconReceiver is registered while the activity is started, and each broadcast it receives
 * calls refreshBeacons. refreshBeacons appends newly seen beacons, toggles between the list and
 * the empty label, and shows the selected container only while a row is checked. The OK button and
 * row clicks are handed to dispatchers with code 7. An idle close countdown starts on creation.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import ble.scan.BeaconRecord;
import app.sync.TranslationManager;
import app.ids.StringIds;
import app.missions.ClickDispatcher;
import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Activity to show a list of the found beacons.
 */
public class frm_ibeacon_select extends StatusBarActivity {

    /**
     * getCheckedItemPosition returns -1 when nothing is checked, so a position of at least this
     * value means a row is selected.
     */
    public static final int DEFAULT_INDEX = 0;
    public View selectedContainer;
    public ListView beaconList;
    public View emptyView;
    public BeaconAdapter adapter;
    public BeaconReceiver receiver;

    @Override
    public final void onPopupClick(View view) {
        onBackPressed();
    }

    public final void refreshBeacons() {
        // Entries are compared with contains and never removed, so a beacon that stops being
        // reported stays listed for the life of this adapter.
        for (BeaconRecord beacon : (ArrayList<BeaconRecord>) ServiceLocator.config.getScannedDevices()) {
            if (!adapter.beacons.contains(beacon))
                adapter.beacons.add(beacon);
        }
        // The adapter is notified before the visibility checks so the list reflects the appended
        // beacons.
        adapter.notifyDataSetChanged();
        beaconList.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        boolean hasItem = beaconList.getCheckedItemPosition() >= DEFAULT_INDEX;
        selectedContainer.setVisibility(hasItem ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedState) {
        setContentView(R.layout.ibeacon_select);
        super.onCreate(savedState);
        // Grab views
        setStatusResource(StringIds.mpost_ibeacon_select_title);
        selectedContainer = findViewById(R.id.SelectedContainer);
        View okButton = findViewById(R.id.BeaconOkButton);
        beaconList = (ListView)findViewById(R.id.BeaconList);
        emptyView = findViewById(R.id.EmptyListLabel);
        // Bind actions
        okButton.setOnClickListener(new ClickDispatcher(7, frm_ibeacon_select.this));
        // Setup the list
        adapter = new BeaconAdapter();
        beaconList.setAdapter(adapter);
        // Single choice mode is what lets getCheckedItemPosition report the selection used by
        // refreshBeacons.
        beaconList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        beaconList.setOnItemClickListener(new ItemClickDispatcher(7, frm_ibeacon_select.this));
        // Start close timer
        int idleCloseDelay = ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY");
        startCountdown(idleCloseDelay);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disconnect from the scan results
        if (receiver != null) {
            ServiceLocator.config.removeReceiver(this, receiver);
            receiver = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Connect to the scan results
        if (receiver == null) {
            receiver = new BeaconReceiver();
            ServiceLocator.config.addReceiver(this, receiver);
        }
        // Populate initial list
        refreshBeacons();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Disconnect from the scan results
        if (receiver != null) {
            ServiceLocator.config.removeReceiver(this, receiver);
            receiver = null;
        }
    }

    public static final class BeaconAdapter extends BaseAdapter {

        /**
         * Entries are only ever appended, by refreshBeacons.
         */
        public final ArrayList<BeaconRecord> beacons = new ArrayList<BeaconRecord>();
        public final String notAvailableText;

        public BeaconAdapter() {
            // The fallback name is translated once, when the adapter is constructed.
            this.notAvailableText = TranslationManager.getTranslation(StringIds.mpost_ibeacon_name_not_available);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Get the beacon record
            BeaconRecord beacon = (BeaconRecord)getItem(position);
            if (view == null)
                view = ViewInflater.inflate(parent, R.layout.ibeacon_row, parent, false);
            TextView name = (TextView)view.findViewById(R.id.BeaconName);
            TextView address = (TextView)view.findViewById(R.id.MacAddress);
            // Update view
            String beaconName = beacon.name;
            // A beacon with a blank name shows the translated fallback text, while its address is
            // shown as is.
            if (StringUtils.isBlank(beaconName))
                beaconName = notAvailableText;
            name.setText(beaconName);
            address.setText(beacon.address);
            // Return the view
            return view;
        }

        @Override
        public int getCount() {
            return beacons.size();
        }

        @Override
        public Object getItem(int position) {
            return beacons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    public final class BeaconReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent data) {
            int defaultIndex = frm_ibeacon_select.DEFAULT_INDEX;
            // Every broadcast triggers a full refresh, whatever the intent contains.
            refreshBeacons();
        }
    }

}
