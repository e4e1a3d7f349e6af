/*
 * Lists the trip contract keys stored in the database and lets the user confirm them for a trip.
 * onCreate loads every TripContractKey row into the adapter once. The save control loads the trip
 * named by the TripID extra, sets its checkKeysStart flag if it is not yet set, and closes the
 * screen.
 */
package com.nortedor.mpost.ui2;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model4.Trip;
import app.model4.TripContractKey;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class frm_trip_keys extends StatusBarActivity
{
    public TextView saveView;
    public ListView keysList;

    public KeysAdapter keysAdapter;

    @Override
    public void onPopupClick(View v)
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(2131427602);
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_tripkeys_title);
        saveView = findViewById(2131231876);
        keysList = findViewById(2131231517);

        saveView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StatusBarActivity activity = frm_trip_keys.this;

                // TripID defaults to -1 when absent. If loadById finds no trip, nothing is saved
                // but the screen still closes. The flag is written only when it changes, so
                // confirming a second time causes no extra save.
                long tripId = activity.savedExtras.getLong("TripID", -1L);
                Trip trip = new Trip();
                if(trip.loadById(activity, tripId))
                {
                    if(!trip.checkKeysStart)
                    {
                        trip.checkKeysStart = true;
                        trip.updateFromContext(activity);
                    }
                }
                activity.finish();
            }
        });

        KeysAdapter adapter = new KeysAdapter();
        adapter.items = new ArrayList<TripContractKey>();
        keysAdapter = adapter;

        keysList.setAdapter(adapter);

        // All keys are listed whatever trip id was passed, with no filter or sort given, and they
        // are loaded only here, so the list is not refreshed on resume.
        ArrayList<TripContractKey> listItems = DatabaseManager.queryAllWith(this, TripContractKey.class, null, null, null);
        ArrayList<TripContractKey> items = keysAdapter.items;
        items.clear();
        items.addAll(listItems);
        keysAdapter.notifyDataSetChanged();
    }

    public static final class KeysAdapter extends BaseAdapter
    {
        public ArrayList<TripContractKey> items;
        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        /**
         * The key's keyId serves as the row id instead of its position.
         */
        @Override
        public long getItemId(int position)
        {
            return items.get(position).keyId;
        }

        /**
         * Builds one text block per key. It holds the key name, then a blank line, then the
         * location name, street line and zip and city line. After another blank line come the
         * vault name and a line of vault number, cabinet, key position and key number, separated
         * by commas.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            TripContractKey item = (TripContractKey)getItem(position);
            if(view == null)
                view = ViewInflater.inflate(parent, 2131427874, parent, false);
            if(view != null)
            {
                TextView label = view.findViewById(2131231080);
                String locationName = item.locationName;
                String locationAddress1 = StringUtils.joinWith(item.locationStreetNr, item.locationStreet, " ");
                String locationAddress2 = StringUtils.joinWith(item.locationZipCode, item.locationCity, " ");
                String address = StringUtils.joinWith(StringUtils.joinWith(locationName, locationAddress1, "\n"), locationAddress2, "\n");
                String vaultName = StringUtils.joinWith(item.vaultName, StringUtils.joinWith(StringUtils.joinWith(StringUtils.joinWith(item.vaultNumber, String.valueOf(item.vaultCabinetNr), ", "), String.valueOf(item.vaultKeyPosition), ", "), item.number, ", "), "\n");
                label.setText(StringUtils.joinWith(StringUtils.joinWith(item.name, address, "\n\n"), vaultName, "\n\n"));
            }


            return view;
        }
    }
}
