/*
 * Lists every fleet vehicle from the local database, sorted by plate. Each row shows the plate as
 * its title and make, model and colour on its second line. A tap hands the chosen vehicle's row id
 * back to the caller as an OK result and closes the screen. The popup button closes it with a
 * cancelled result and no id. The rows are queried once in onCreate before the list is attached,
 * and the idle countdown starts last.
 */
package com.nortedor.mpost.ui2;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model4.FleetVehicle;
import app.sync.AppBootstrap;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the fleet vehicles. Picking one returns its row id under "FleetVehicleID" to the vehicle
 * report, which opened this screen for result with request code 1.
 */
public class frm_vehicle_select extends StatusBarActivity {

    public VehicleAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_vehicle_select);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_vehicule_report_section_vehicule);

        ListView listView = (ListView) findViewById(R.id.List);
        View emptyView = findViewById(R.id.EmptyListLabel);

        adapter = new VehicleAdapter();
        adapter.items = DatabaseManager.queryList(AppBootstrap.appContext, FleetVehicle.class,
                "SELECT * FROM FleetVehicle ORDER BY Plate ASC");
        listView.setAdapter(adapter);
        boolean hasItems = adapter.getCount() > 0;
        listView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        // With no vehicles the list is hidden and only the empty-list label shows; otherwise the
        // reverse.
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FleetVehicle vehicle = (FleetVehicle) adapter.getItem(position);
                Intent result = new Intent();
                // The database row id is returned rather than the list position, so the caller
                // does not depend on the plate sort order.
                result.putExtra("FleetVehicleID", vehicle.rowId);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));
    }

    @Override
    public final void onPopupClick(View view) {
        // The explicit cancelled result lets the caller tell a dismissal from a pick, and no
        // FleetVehicleID extra is sent.
        setResult(RESULT_CANCELED);
        finish();
    }

    public final class VehicleAdapter extends BaseAdapter {
        public ArrayList items;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions. The click handler gets vehicles by position through getItem.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The second line joins make and model with a space, then adds colour the same way. So
            // make Ford, model Transit and colour White reads "Ford Transit White".
            FleetVehicle vehicle = (FleetVehicle) items.get(position);
            if (view == null) {
                view = ViewInflater.inflate(parent, R.layout.frm_vehicle_select_row, parent, false);
            }
            ((TextView) view.findViewById(R.id.ListItemName)).setText(vehicle.plate);
            ((TextView) view.findViewById(R.id.ListItemDate)).setText(
                    StringUtils.joinWithSeparator(
                            StringUtils.joinWithSeparator(vehicle.make, vehicle.model, " "), vehicle.color, " "));
            return view;
        }
    }
}
