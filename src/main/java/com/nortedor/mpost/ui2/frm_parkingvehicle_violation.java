package com.nortedor.mpost.ui2;

import app.sync.SoundPlayer;
import app.sync.TranslationManager;

import app.ids.StringIds;

import app.model2.CombinedParkingVehicle;
import app.model2.NamePair;

import app.model4.ParkingVehicle;
import app.model4.ParkingVehicleAdded;
import app.model4.ParkingViolation;
import app.model4.ParkingViolationRule;
import app.model4.ParkingViolationSanction;
import app.model4.ParkingViolationType;
import app.model4.ParkingViolationTypeGroup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import app.listeners.ParkingViolationClickListener;
import app.listeners.StatusBarActivity;

import app.view.ViewInflater;

import app.util.ServiceLocator;
import app.util.StringUtils;

import app.bus.MPostHelper;

import app.db.DatabaseManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Screen for recording a parking violation against one vehicle. It picks a violation type, counts
 * earlier violations of the same group within the group's check period, and shows the sanction
 * from the first rule matching that count.
 */
public class frm_parkingvehicle_violation extends StatusBarActivity {
    public static final int DEFAULT_INDEX = 0;

    // Layout components
    public View violationDetailsPanel;
    public View violationPanel;
    public TextView sanctionText;
    public View previousViolationsRow;
    public TextView previousViolationsText;
    public TextView violationNameText;
    public ImageView statusIcon;
    public View tagButton;
    public View clearTagButton;
    public TextView tagInfoText;

    // Vehicle data
    public CombinedParkingVehicle vehicle;

    // Parking violations of the current vehicle
    public final ArrayList parkingViolations = new ArrayList();
    // Active violation type groups
    public final HashMap violationGroups = new HashMap();
    // Violation types of active groups
    public final HashMap violationTypes = new HashMap();
    // Active violation sanctions
    public final HashMap violationSanctions = new HashMap();
    // Active violation rules
    public final HashMap violationRules = new HashMap();
    // Receiver for detecting changes in parking vehicle data
    public ChangeReceiver receiver;

    /**
     * Id of the shown violation type, or null. showViolation sets it, and it is saved across
     * recreation and reused by ChangeReceiver.
     */
    public Long selectedViolationType;

    // Selected violation type (if any)
    public ParkingViolationType selectedViolation;

    // Violation count for selected type (considers previous violations)
    public int violationCount;
    // Applicable rule for selected type and violation count
    public ParkingViolationRule selectedRule;
    // Applicable sanction from selected rule
    public ParkingViolationSanction selectedSanction;

    // ID of scanned tag (if any)
    public NamePair tag;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Sets the content view
        setContentView(R.layout.frm_parkingvehicle_violation);

        // Call the superclass
        super.onCreate(savedInstanceState);

        // Sets status message
        setStatusResource(StringIds.mpost_parkingvehicle_fill_violation);

        // Gets the components
        violationDetailsPanel = findViewById(R.id.btn_add);
        View btnSearch = findViewById(R.id.btn_search);
        View btnViolationType = findViewById(R.id.viol_opt);
        statusIcon = (ImageView)findViewById(R.id.viol_opt_icon);
        violationNameText = (TextView)findViewById(R.id.viol_opt_txt);
        previousViolationsRow = findViewById(R.id.violationPrevious_details);
        previousViolationsText = (TextView)findViewById(R.id.violationPrevious_list_txt);
        violationPanel = findViewById(R.id.viol_details1);
        sanctionText = (TextView)findViewById(R.id.viol_declaration_txt);
        View btnBarcode = findViewById(R.id.btn_barcode);
        tagButton = findViewById(R.id.btn_tag);
        View btnSendEmail = findViewById(R.id.btn_sendmail);
        clearTagButton = findViewById(R.id.btn_cleartag);
        tagInfoText = (TextView)findViewById(R.id.tag_info_txt);
        View btnVehicle = findViewById(R.id.btn_parkingvehicle);

        // Sets the button listeners
        btnSearch.setOnClickListener(new ParkingViolationClickListener(this, 0));
        btnViolationType.setOnClickListener(new ParkingViolationClickListener(this, 1));
        btnBarcode.setOnClickListener(new ParkingViolationClickListener(this, 2));
        btnSendEmail.setOnClickListener(new ParkingViolationClickListener(this, 3));
        btnVehicle.setOnClickListener(new ParkingViolationClickListener(this, 4));

        // Hides the barcode button
        btnBarcode.setVisibility(View.GONE);

        // Loads active violation groups
        violationGroups.clear();
        ArrayList groups = (ArrayList)DatabaseManager.queryAllWith(this, ParkingViolationTypeGroup.class, "Active=1", null, null);
        for (int i = 0, j = groups.size(); i < j; i++) {
            ParkingViolationTypeGroup group = (ParkingViolationTypeGroup)groups.get(i);

            violationGroups.put(group.recordId, group);
        }

        // Loads violation types of active groups
        violationTypes.clear();
        // All types are loaded, inactive ones too, as long as their group is active. Earlier
        // violations of an inactive type can then still be matched to a group when counting; the
        // picker and the rules filter on isActive separately.
        ArrayList types = (ArrayList)DatabaseManager.queryAllWith(this, ParkingViolationType.class, null, null, null);
        for (int i = 0, j = types.size(); i < j; i++) {
            ParkingViolationType type = (ParkingViolationType)types.get(i);

            // The relating violation group must be active
            if (violationGroups.containsKey(type.groupId)) {
                violationTypes.put(type.recordId, type);
            }
        }

        // Loads active sanctions
        violationSanctions.clear();
        ArrayList sanctions = (ArrayList)DatabaseManager.queryAllWith(this, ParkingViolationSanction.class, "Active=1", null, null);
        for (int i = 0, j = sanctions.size(); i < j; i++) {
            ParkingViolationSanction sanction = (ParkingViolationSanction)sanctions.get(i);

            violationSanctions.put(sanction.recordId, sanction);
        }

        // Loads active violation rules
        violationRules.clear();
        ArrayList rules = (ArrayList)DatabaseManager.queryAllWith(this, ParkingViolationRule.class, "Active=1", null, null);
        for (int i = 0, j = rules.size(); i < j; i++) {
            ParkingViolationRule rule = (ParkingViolationRule)rules.get(i);
            ParkingViolationType ruleType = (ParkingViolationType)violationTypes.get(rule.violationTypeId);

            // The relating sanction (if any) must be active and the related violation type must be known and active
            if ((rule.sanctionId == null || violationSanctions.containsKey(rule.sanctionId))
                    && ruleType != null && ruleType.isActive) {
                violationRules.put(rule.recordId, rule);
            }
        }

        // Loads vehicle
        loadVehicle();

        // Shows the selected violation (if any) and the violation picker
        Long type = null;
        if (savedInstanceState != null) {
            long savedType = savedInstanceState.getLong("SelectedViolationType", -1);

            // -1 marks "nothing saved", so any negative id is read as no selection.
            if (savedType >= 0) {
                type = Long.valueOf(savedType);
            }
        }
        showViolation(type);
        // The picker opens only on first creation, not when the screen is recreated with a saved
        // state.
        if (savedInstanceState == null) {
            showViolationPicker();
        }

        // Sets tag info
        tag = NamePair.fromBytes(savedExtras.getByteArray("TagSaveInstance"));
        refreshTagViews();
    }

    @Override
    public final void onDestroy() {
        // Call the superclass
        super.onDestroy();

        // Unregisters the receiver
        if (receiver != null) {
            StringUtils.unregisterReceiver(this, receiver);
            receiver = null;
        }
    }

    @Override
    public final void onStart() {
        // Call the superclass
        super.onStart();

        // Registers the receiver
        if (receiver == null) {
            receiver = new ChangeReceiver();
            // One receiver instance is registered for both actions, so one unregister call removes
            // both.
            StringUtils.registerReceiver(this, "Broadcast.PARKINGVEHICLE_CHANGE", receiver);
            StringUtils.registerReceiver(this, "Broadcast.PARKINGVIOLATION_CHANGE", receiver);
        }
    }
    @Override
    public final void onStop() {
        // Call the superclass
        super.onStop();

        // Unregisters the receiver
        if (receiver != null) {
            // The receiver exists only between onStart and onStop. The null checks keep it from
            // being registered twice, and onDestroy only unregisters if onStop has not already
            // done so.
            StringUtils.unregisterReceiver(this, receiver);
            receiver = null;
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handles the activity for each request code
        switch (requestCode) {
            // Request code 1 is the QR scan started by onBarcodeScanned. Its result has no
            // technology extra, so "QRCODE" is passed instead.
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // Retrieves the scanned code and handles it as a QR code tag
                    String barcode = data.getStringExtra("GenuineTFCodeID");

                    onTagDiscovered(barcode, "QRCODE");
                }
                break;

            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    // Retrieves tag ID and technology and handles the tag
                    String tagID = data.getStringExtra("TagID");
                    String technology = data.getStringExtra("TagTechnology");

                    onTagDiscovered(tagID, technology);
                }
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Call the superclass
        super.onSaveInstanceState(outState);

        // Stores selection
        if (selectedViolationType != null) {
            outState.putLong("SelectedViolationType", selectedViolationType.longValue());
        }

        // Stores tag
        if (tag != null) {
            outState.putByteArray("TagSaveInstance", tag.toBytes());
        }
    }

    @Override
    public final void onTagDiscovered(final String tagID, final String technology) {
        // Checks if there is a tag and the reading of the tag is allowed
        if (!StringUtils.isEmpty(tagID)
                && ServiceLocator.persistentConfig.hasKey(this, "ALLOW_TAG_IN_PARKING_VIOLATION")) {
            // Play a sound alert to warn the user
            SoundPlayer.playAlert(this);

            // Sets the pair
            tag = new NamePair(tagID, technology);

            // Updates views
            refreshTagViews();
        }
    }

    @Override
    public final void onPopupClick(final View v) {
        // Finish current screen
        onBackPressed();
    }

    @Override
    public final void onBarcodeScanned() {
        // Launches Tag ID scanner
        Intent intent = new Intent(this, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        startActivityForResult(intent, 1);
    }

    public final void loadVehicle() {
        // Retrieves the vehicle license plate
        String licensePlate = savedExtras.getString("VehicleLicensePlate");
        // The plate is reduced to alphanumerics before lookup, so it matches only if stored in the
        // same form. A plate with no alphanumerics becomes empty and leaves vehicle null.
        licensePlate = MPostHelper.stripToAlphanumeric(licensePlate);

        // Looks up the vehicle only if there is a license plate
        if (!StringUtils.isEmpty(licensePlate)) {
            // Queries the main table
            ParkingVehicle vehicleEntry = DatabaseManager.queryOne(this, ParkingVehicle.class,
                    "LicensePlate=?", licensePlate, null);

            // Assigns the current vehicle (if the vehicle exists)
            if (vehicleEntry != null) {
                this.vehicle = new CombinedParkingVehicle();
                this.vehicle.entry = vehicleEntry;
                this.vehicle.normalizeNames();
            }
            else {
                // Queries the "added" table
                ParkingVehicleAdded vehicleAdded = DatabaseManager.queryOne(this, ParkingVehicleAdded.class,
                        "LicensePlate=?", licensePlate, null);

                if (vehicleAdded != null) {
                    this.vehicle = new CombinedParkingVehicle();
                    this.vehicle.fallback = vehicleAdded;
                    this.vehicle.normalizeNames();
                }
                else {
                    // The vehicle is in neither table. The raw plate is kept in added and the
                    // stripped plate in active.
                    this.vehicle = new CombinedParkingVehicle();
                    this.vehicle.added = savedExtras.getString("VehicleLicensePlate");
                    this.vehicle.active = MPostHelper.stripToAlphanumeric(this.vehicle.added);
                }
            }
        }
        else {
            vehicle = null;
        }

        // Loads the parking violations of the current vehicle
        parkingViolations.clear();

        // Earlier violations are loaded only for vehicles in the main table. Vehicles from the
        // "added" table or unknown plates start with none, so their count is always 1.
        if (vehicle != null && vehicle.entry != null) {
            parkingViolations.addAll(DatabaseManager.queryAll(this, ParkingViolation.class,
                    "FK_ParkingVehicle=?", String.valueOf(((ParkingVehicle)vehicle.entry).vehicleId), null));
        }
    }

    public final void showViolationPicker() {
        // Create the builder with required parameters - context and message
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_parkingviolation_select));

        // Gets violation groups/items
        Collection values = violationTypes.values();
        ViolationAdapter adapter = new ViolationAdapter();
        adapter.rows = new ArrayList();

        ArrayList violations = new ArrayList();
        if (values != null) {
            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                ParkingViolationType violation = (ParkingViolationType)iterator.next();

                if (violation.isActive) {
                    // Picker headers group by the category text, not by groupId. A null category
                    // or name becomes "", which sorts first.
                    String groupName = violation.category;
                    if (groupName == null) {
                        groupName = "";
                    }

                    // Retrieves the group in which to add the current violation
                    ViolationAdapter.ViolationGroup group = null;
                    for (int i = 0, j = violations.size(); i < j && group == null; i++) {
                        ViolationAdapter.ViolationGroup vios = (ViolationAdapter.ViolationGroup)violations.get(i);
                        if (vios.title.equals(groupName)) {
                            group = vios;
                        }
                    }
                    if (group == null) {
                        group = new ViolationAdapter.ViolationGroup();
                        group.violations = new ArrayList();
                        group.title = groupName;

                        int index;
                        // Insertion sort by String.compareTo, which compares case-sensitively, so
                        // uppercase sorts before lowercase. Scanning from the end and stopping at
                        // the first title that is not greater places new entries after equal ones.
                        // Example: "B" then "A" gives ["A", "B"].
                        for (index = violations.size(); index > 0; index--) {
                            if (groupName.compareTo(((ViolationAdapter.ViolationGroup)violations.get(index - 1)).title) >= 0) {
                                break;
                            }
                        }
                        violations.add(index, group);
                    }

                    // Gets the name for the violation and add it to the proper position
                    String violationName = violation.name;
                    if (violationName == null) {
                        violationName = "";
                    }
                    ArrayList groupItems = group.violations;
                    int index;
                    for (index = groupItems.size(); index > 0; index--) {
                        String nameCandidate = ((ParkingViolationType)groupItems.get(index - 1)).name;
                        if (nameCandidate == null) {
                            nameCandidate = "";
                        }

                        if (violationName.compareTo(nameCandidate) >= 0) {
                            break;
                        }
                    }
                    groupItems.add(index, violation);
                }
            }
        }

        // Adds the groups in order, and their items in the proper order
        adapter.rows.clear();

        // The flattened rows give each header followed by its sorted items.
        // ViolationItemClickListener relies on these positions.
        for (int i = 0, j = violations.size(); i < j; i++) {
            ViolationAdapter.ViolationGroup group = (ViolationAdapter.ViolationGroup)violations.get(i);
            adapter.rows.add(new ViolationAdapter.ListItem(group));

            ArrayList items = group.violations;
            for (int k = 0, l = items.size(); k < l; k++) {
                adapter.rows.add(new ViolationAdapter.ListItem((ParkingViolationType)items.get(k)));
            }
        }

        // Sets the list view and click listener on the adapter
        builder.setAdapter(adapter, new ViolationItemClickListener(this, adapter));

        // Show the alert
        builder.create().show();
    }
    /**
     * A null or unknown id clears the details. Any loaded type is accepted, including one the
     * picker hides because it is inactive.
     */
    public final void showViolation(final Long id) {
        // Updates the current status
        ParkingViolationType violation = (id != null ? (ParkingViolationType)violationTypes.get(id) : null);
        statusIcon.setImageResource(violation != null ? R.drawable.blue_ffs_22 : R.drawable.blue_delete_ffs_22);
        violationNameText.setText(violation != null ? violation.name : null);

        // Determines the selected violation type
        selectedViolationType = (violation != null ? Long.valueOf(violation.recordId) : null);

        // Should we show violation details?
        if (violation != null) {
            violationDetailsPanel.setVisibility(View.VISIBLE);
            violationPanel.setVisibility(View.VISIBLE);

            // Determines if we should show previous violations panel or not
            ParkingViolationTypeGroup group = (ParkingViolationTypeGroup)violationGroups.get(violation.groupId);
            // A missing group or a period of 0 or less hides the previous-violations row and
            // leaves the count at 1.
            int checkPeriod = (group != null ? group.combinableDays : 0);

            boolean showPreviousViolations = (checkPeriod > 0);
            previousViolationsRow.setVisibility(showPreviousViolations ? View.VISIBLE : View.GONE);

            // Initializes violation count
            violationCount = 1;

            // Updates the previous violation count (if applicable)
            if (showPreviousViolations) {
                long categoryId = violation.groupId;

                // Gets the previous violations for default period (all the days of the period are considered)
                ArrayList previous = new ArrayList();

                // Gets the current time
                int epochTime = StringUtils.toEpochSeconds(StringUtils.currentTime(this));

                // Gets the oldest date that should be considered
                int baseTime = epochTime - epochTime % (24 * 60 * 60); // Gets the current day, at exactly 00:00am
                baseTime -= (checkPeriod * 24 * 60 * 60); // Subtracts the relevant check period to obtain the oldest date

                Date checkDate = StringUtils.toDate(baseTime);

                // Gets the previous violations for the vehicle in the same violation category and after the selected check date
                for (int i = 0, j = parkingViolations.size(); i < j; i++) {
                    ParkingViolation vio = (ParkingViolation)parkingViolations.get(i);

                    // Checks if category matches
                    ParkingViolationType type = (ParkingViolationType)violationTypes.get(vio.violationTypeId);

                    // Matches on the violation group, so any type in the same group counts.
                    // Violations whose type is not loaded are skipped.
                    if (type != null && type.groupId == categoryId) {
                        // Checks if date is after check date
                        Date violationDate = vio.date;

                        // after() is strict, so a violation exactly at the check instant is
                        // excluded. Violations without a date never count.
                        if (violationDate != null && violationDate.after(checkDate)) {
                            previous.add(vio);
                        }
                    }
                }

                // Determines the number of relevant previous violations
                int count = previous.size();

                // The count is the larger of the number of matches and the highest violationNumber
                // among them. Example: two matches numbered 3 and 1 give 3, so violationCount
                // becomes 4.
                for (int i = 0, j = previous.size(); i < j; i++) {
                    ParkingViolation vio = (ParkingViolation)previous.get(i);
                    if (vio.consideredCount > count) { count = vio.consideredCount; }
                }

                String template = TranslationManager.getTranslation(count == 0 ? StringIds.mpost_parkingviolation_no_previous_violation : StringIds.mpost_parkingviolation_previous_violation_count);
                previousViolationsText.setText(String.format(template, Integer.valueOf(count)));

                // violationCount is 1 plus the earlier count, meaning the violation being recorded
                // is included.
                violationCount += count;
            }

            selectedViolation = violation;

            // Selects the rule for the selected violation type
            long seltype = violation.recordId;
            int seltypecount = violationCount;

            ParkingViolationRule rule = null;

            // Tries to retrieve the first rule that is relevant (matches type and count)
            Collection rulevalues = violationRules.values();
            // HashMap iteration order is unspecified. If two rules for one type have overlapping
            // ranges, which one wins is not defined. Both bounds are inclusive.
            Iterator ruleiterator = rulevalues.iterator();
            while (ruleiterator.hasNext()) {
                ParkingViolationRule r = (ParkingViolationRule)ruleiterator.next();
                if (r.violationTypeId == seltype && r.minOccurrences <= seltypecount && seltypecount <= r.maxOccurrences) {
                    rule = r;
                    break;
                }
            }

            selectedRule = rule;

            // Determines the sanction, based on the selected rule and the current availability of sanctions
            ParkingViolationSanction sanction = null;

            // No matching rule, or a rule without a sanction, leaves selectedSanction null and
            // shows the "no sanction" text.
            if (rule != null && rule.sanctionId != null) {
                sanction = (ParkingViolationSanction)violationSanctions.get(rule.sanctionId);
            }

            selectedSanction = sanction;

            // Sets the sanction text (or the known text if no sanction applies)
            sanctionText.setText(sanction != null ? sanction.description : TranslationManager.getTranslation(StringIds.mpost_parkingviolation_no_sanction));

            // Sets the violation panel color based on if sanction applies or not
            violationPanel.setBackgroundColor(sanction != null ? 0xFFFFE0E0 : 0xFFE0FFE0);
        }
        else {
            // Updates the visibility of panels that are visible only if the violation is selected
            violationDetailsPanel.setVisibility(View.GONE);
            previousViolationsRow.setVisibility(View.GONE);
            violationPanel.setVisibility(View.GONE);

            // Resets the current values to the null/initial state
            selectedViolation = null;
            // selectedViolationType was already cleared above. These reset the values derived from
            // it.
            violationCount = 0;
            selectedRule = null;
            selectedSanction = null;
        }
    }
    public final void refreshTagViews() {
        // Updates tag button visibility and text
        tagButton.setVisibility(ServiceLocator.persistentConfig.hasKey(this, "ALLOW_TAG_IN_PARKING_VIOLATION") ? View.VISIBLE : View.GONE);
        clearTagButton.setVisibility(tag != null ? View.VISIBLE : View.GONE);

        tagInfoText.setText(tag != null ? tag.name : null);
    }

    // Broadcast receiver for handling changes in parking vehicle data
    public final class ChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Reloads vehicle (in case the vehicle or violation changed)
            loadVehicle();

            // Refreshes violation details
            showViolation(selectedViolationType);
        }
    }

    /**
     * Dialog list adapter that mixes group headers and violation rows.
     */
    public static final class ViolationAdapter extends BaseAdapter {
        public ArrayList rows;

        private static final int VIEWTYPE_NAMEPAIR = 0;
        private static final int VIEWTYPE_VIOLATION = 1;

        @Override
        public final int getViewTypeCount() {
            // Must match the number of distinct kind values (0 and 1), because ListView sizes its
            // view recycler from this.
            return 2;
        }
        @Override
        public final int getItemViewType(final int position) {
            return ((ListItem)rows.get(position)).kind;
        }

        @Override
        public final boolean isEnabled(final int position) {
            // Only violations are selectable
            return (getItemViewType(position) == VIEWTYPE_VIOLATION);
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            // Gets the data item for this position
            ListItem item = (ListItem)rows.get(position);
            int viewType = item.kind;

            // Creates a new view, if necessary
            View view = convertView;
            // ListView passes back only views of the same view type, so a reused view already has
            // the right layout.
            if (view == null) {
                int resIndex = 0;
                switch (viewType) {
                    case VIEWTYPE_NAMEPAIR:
                        resIndex = R.layout.namepair_row;
                        break;
                    case VIEWTYPE_VIOLATION:
                        resIndex = R.layout.frm_parkingvehicle_violation_item;
                        break;
                }

                if (resIndex != 0) {
                    view = ViewInflater.inflate(parent, resIndex, parent, false);
                }
            }

            // If possible, lookup components to populate
            if (view != null) {
                switch (viewType) {
                    case VIEWTYPE_NAMEPAIR: {
                        TextView nameView = (TextView) view.findViewById(R.id.namepair_name);

                        nameView.setText(item.group.title);
                    } break;
                    case VIEWTYPE_VIOLATION: {
                        TextView nameView = (TextView) view.findViewById(R.id.violation_type_name);
                        nameView.setText(item.violation.name);
                    } break;
                }
            }

            return view;
        }
        @Override
        public final int getCount() {
            return rows.size();
        }
        @Override
        public final Object getItem(final int position) {
            return rows.get(position);
        }
        @Override
        public final long getItemId(final int position) {
            // The id is the row position. It changes whenever rows is rebuilt.
            return position;
        }

        /**
         * One row in the picker. kind decides which of violation or group is set; the other stays
         * null.
         */
        public static final class ListItem {
            public final int kind;
            public ParkingViolationType violation;
            public ViolationGroup group;

            public ListItem(final ParkingViolationType violation) {
                this.kind = VIEWTYPE_VIOLATION;
                this.violation = violation;
            }
            public ListItem(final ViolationGroup group) {
                this.kind = VIEWTYPE_NAMEPAIR;
                this.group = group;
            }
        }
        public static final class ViolationGroup {
            public String title;
            public ArrayList violations;
        }
    }
}
