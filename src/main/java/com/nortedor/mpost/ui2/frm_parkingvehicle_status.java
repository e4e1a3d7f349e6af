/*
 * Shows one vehicle's plate, a make/model/color line and the list of its violations, and marks one
 * violation when the screen is opened for a specific violation. onCreate resolves the vehicle
 * first from a ViolationID extra, through that violation's vehicleId, and otherwise from a
 * VehicleID extra; if no vehicle loads, the screen finishes. The listed rows are
 * app.audit.model.ParkingViolation records queried by a table name obtained from that model, and
 * ViolationListAdapter renders them, showing an indicator on the row whose violationId equals
 * selectedId. The violation button opens the violation-entry screen with request code 1, and an OK
 * result closes this screen.
 */
package com.nortedor.mpost.ui2;

import app.model4.ParkingVehicle;
import app.model4.ParkingViolation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.nortedor.mpost.R;

import app.view.ViewInflater;
import app.util.StringUtils;
import app.db.DatabaseManager;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;

public class frm_parkingvehicle_status extends StatusBarActivity {

    /**
     * Both are set only in onCreate; violation stays null when no ViolationID is given or when
     * that record fails to load.
     */
    public ParkingVehicle vehicle;
    public ParkingViolation violation;

    public View violationButton;

    public TextView plateText;
    public TextView detailsText;

    public ViolationListAdapter violationAdapter;

    /**
     * A tap on the status popup behaves like the back button.
     */
    @Override
    public final void onPopupClick(View view) {
        onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.n_parkingvehicle_status);

        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_parkingvehicle_status_title);
        // The button id carries the select screen's name but is looked up in this screen's layout.
        violationButton = findViewById(R.id.frm_parkingvehicle_select_violationbtn);

        // Get elements
        plateText = (TextView) findViewById(R.id.frm_parkingvehicle_status_plate);
        detailsText = (TextView) findViewById(R.id.frm_parkingvehicle_status_details);
        ListView violationList = (ListView) findViewById(R.id.frm_parkingvehicle_status_list);

        // Get placeholders
        View emptyList = findViewById(R.id.frm_parkingvehicle_status_empty);

        // The plate is sent as displayLicensePlate, unchanged; request code 1 lets an OK result
        // close this screen.
        violationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Fetch input
                String licensePlate = vehicle.displayLicensePlate;
                // Validate input
                if (!StringUtils.isNullOrEmpty(licensePlate)) {
                    // Open the violation screen given the plate as input
                    Intent parkingViolation = new Intent(frm_parkingvehicle_status.this, frm_parkingvehicle_violation.class);
                    parkingViolation.putExtra("VehicleLicensePlate", licensePlate);
                    startActivityForResult(parkingViolation, 1);
                }
            }
        });

        /*
           Build list
         */
        violationAdapter = new ViolationListAdapter();
        // The list is created before any lookup, so getCount works even when no vehicle loads and
        // the empty placeholder is shown.
        violationAdapter.items = new ArrayList<>();
        violationAdapter.activity = this;
        violationList.setAdapter(violationAdapter);

        /*
         * Find vehicle from violation
         */
        Long violationId = savedExtras.containsKey("ViolationID") ? savedExtras.getLong("ViolationID") : null;
        // A violation id that fails to load leaves violation null, so the VehicleID extra is used
        // instead.
        if (violationId != null) {
            ParkingViolation queryVio = new ParkingViolation();
            if (queryVio.loadById(this, violationId)) {
                this.violation = queryVio;
            }
        }
        /*
         * Find vehicle from input
         */
        Long vehicleId =
                 this.violation != null ?
                        this.violation.vehicleId :
                        null;
        // A loaded violation's vehicle takes priority: if both extras are given, VehicleID is read
        // only when the violation supplies no vehicle id.
        if (vehicleId == null) {
            vehicleId = savedExtras.containsKey("VehicleID") ? savedExtras.getLong("VehicleID") : null;
        }

        // Get vehicle
        if (vehicleId != null) {
            ParkingVehicle queryVeh = new ParkingVehicle();
            if (queryVeh.loadById(this, vehicleId)) {
                this.vehicle = queryVeh;
            }
        }

        // Validate call, we need a valid vehicle!
        if (vehicle == null) {
            // finish() does not return, so the visibility code at the end still runs and sees an
            // empty list.
            finish();
        }
        /*
           Populate
         */
        else {
            // Get the ID
            long vId = vehicle.vehicleId;
            // Mark the selected violation
            violationAdapter.selectedId = violation != null ? violation.recordId : -1L;

            // Clear previous items
            violationAdapter.items.clear();

            // Populate with the violations of the vehicle
            String tableName = new app.audit.model.ParkingViolation(vId).getTableName();
            // The table name comes from an audit ParkingViolation built with this vehicle's id,
            // and queryLimited fills the adapter from that table; selectedId, set just above, is
            // -1L when the screen was opened by vehicle only.
            violationAdapter.items.addAll(
                    DatabaseManager.queryLimited(
                            violationAdapter.activity,
                            app.audit.model.ParkingViolation.class,
                            tableName,
                            0));

            // Refresh with new data
            violationAdapter.notifyDataSetChanged();

            plateText.setText(vehicle.displayLicensePlate);

            // Build the vehicle details
            String detailStr = StringUtils.join(vehicle.make, vehicle.model, " - ");
            // Make and model are joined with " - ", and then color is joined in the same way; the
            // details line is hidden when the result is empty.
            detailStr = StringUtils.join(detailStr, vehicle.color, " - ");
            detailsText.setText(detailStr);
            detailsText.setVisibility(!StringUtils.isNullOrEmpty(detailStr) ? View.VISIBLE : View.GONE);
        }

        // The list and the empty placeholder swap visibility, so exactly one of them is shown.
        boolean populated = violationAdapter.getCount() > 0;
        violationList.setVisibility( populated ? View.VISIBLE : View.GONE );
        emptyList.setVisibility( populated ? View.GONE : View.VISIBLE);
    }

    /**
     * Request code 1 is the violation-entry screen; its OK result closes this screen, and other
     * results are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1 : {
                    // Close self
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Adapter for the list of violations of a vehicle
     */
    public static final class ViolationListAdapter extends BaseAdapter {

        // The items to paint
        public ArrayList<app.audit.model.ParkingViolation> items;
        // Activity to get resources in
        public frm_parkingvehicle_status activity;

        /**
         * Holds the record id of the violation this screen was opened for; getView compares it
         * with each row's violationId.
         */
        public long selectedId;

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public final long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        /**
         * Recycled rows are reused and layouts are inflated only when none is given, so every
         * field is reset on each call, including the indicator and sanction visibility, or a
         * recycled row would keep the previous item's state.
         */
        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            app.audit.model.ParkingViolation item = (app.audit.model.ParkingViolation) getItem(i);

            // Reuse view
            if (view == null) {
                // Inflate the row layout
                view = ViewInflater.inflate(viewGroup, R.layout.n_parkingvehicle_status_list_row, viewGroup, false);
            }

            // Get data
            ImageView icon =  (ImageView) view.findViewById(R.id.frm_parkingvehicle_status_row_icon);
            TextView dateText =   (TextView) view.findViewById(R.id.frm_parkingvehicle_status_row_date);
            TextView timeText =   (TextView) view.findViewById(R.id.frm_parkingvehicle_status_row_time);
            TextView typeText =   (TextView) view.findViewById(R.id.frm_parkingvehicle_status_row_type);
            TextView fineText = (TextView) view.findViewById(R.id.frm_parkingvehicle_status_row_sanction);

            // Set indicator only if this ID was selected!
            icon.setVisibility(
                    selectedId == item.violationId ?
                            View.VISIBLE :
                            View.GONE);

            // The same date value supplies both the date column and the time column.
            dateText.setText(MPostHelper.formatDate(item.date));
            timeText.setText(MPostHelper.formatTime(item.date));
            /*
             * Type
             */
            String typeStr = StringUtils.join(item.violationTypeName, item.violationGroupName, " - ");
            // The row shows violationTypeName and violationGroupName joined with " - ".
            typeText.setText(typeStr);

            /*
             * Show sanction
             */
            String fine = item.violationSanctionName;
            fineText.setText(fine);
            // The sanction text is hidden when empty, so rows without a sanction take no space for
            // it.
            fineText.setVisibility(StringUtils.isNullOrEmpty(fine) ? View.GONE : View.VISIBLE);

            return view;
        }
    }
}
