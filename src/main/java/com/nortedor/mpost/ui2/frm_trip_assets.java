/*
 * Lists the summaries of the trip jobs returned by MPostHelper.getVisibleTripJobs and offers one
 * action that marks a trip and closes the screen. The list is filled once in onCreate and is not
 * refreshed later. Tapping the action text loads the trip named by the TripID saved extra, sets
 * hasExtraFlagTwo and saves it if it was not already set, and then finishes.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.view.ViewInflater;
import app.model4.Trip;
import app.model4.TripJob;

import com.nortedor.mpost.R;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class frm_trip_assets extends StatusBarActivity {

    public static final class TripAssetAdapter extends BaseAdapter {
        public ArrayList items;

        @Override
        public final long getItemId(int i) {
            // Unlike a position-based id, this returns the TripJob's own id.
            return ((TripJob) this.items.get(i)).id;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            TripJob item = (TripJob) getItem(i);
            if (view == null) {
                view = ViewInflater.inflate(viewGroup, R.layout.row_assets, viewGroup, false);
            }
            // Guards the case where the inflater returns null, so the row is returned as is
            // without setting its text.
            if (view != null) {
                ((TextView) view.findViewById(R.id.txtSummary)).setText(item.summary);
            }
            return view;
        }
    }

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(R.layout.frm_trip_assets);
        super.onCreate(bundle);
        setStatusResource(StringIds.mpost_tripassets_title);
        TextView textView = (TextView) findViewById(R.id.txtAction);
        ListView listView = (ListView) findViewById(R.id.listView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StatusBarActivity activity = frm_trip_assets.this;
                // When the extra is absent, -1 is used and the trip is updated only if loadById
                // succeeds for that value.
                long j = activity.savedExtras.getLong("TripID", -1L);
                Trip trip = new Trip();
                // The save runs only for a loaded trip whose flag is still false, so repeated taps
                // do not rewrite it; the screen closes either way.
                if (trip.loadById(activity, j) && !trip.hasExtraFlagTwo) {
                    trip.hasExtraFlagTwo = true;
                    trip.updateFromContext(activity);
                }
                activity.finish();
            }
        });
        TripAssetAdapter tripAssetAdapter = new TripAssetAdapter();
        // The list is attached to the adapter before it is filled, and notifyDataSetChanged
        // afterward makes the view show the new rows.
        ArrayList arrayList = new ArrayList();
        tripAssetAdapter.items = arrayList;
        listView.setAdapter(tripAssetAdapter);
        ArrayList visibleTripJobs = MPostHelper.getVisibleTripJobs();
        arrayList.clear();
        // A null result leaves the list empty instead of failing in addAll.
        if (visibleTripJobs != null) {
            arrayList.addAll(visibleTripJobs);
        }
        tripAssetAdapter.notifyDataSetChanged();
    }
}
