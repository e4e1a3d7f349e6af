/*
 * Lets the user type a license plate and open either the violation-entry screen or the vehicle
 * status screen, or find a violation from a scanned tag or QR code. Every edit of plateInput runs
 * updateButtonState, so both action buttons are enabled only while the trimmed text is non-empty.
 * Child screens are started with request codes 1 (violation entry) and 2 (code scanner), and
 * onActivityResult dispatches on those codes: an OK from 1 closes this screen, and a code returned
 * from 2 is passed to onTagDiscovered. Tag lookups happen only when the
 * ALLOW_TAG_IN_PARKING_VIOLATION config key exists, and they open the status screen for the newest
 * violation linked to that tag.
 */
package com.nortedor.mpost.ui2;

import app.sync.SoundPlayer;
import app.sync.TranslationManager;

import app.model4.ParkingVehicle;
import app.model4.ParkingViolation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import app.listeners.ParkingVehicleAddListener;
import app.listeners.StatusBarActivity;
import app.ids.StringIds;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.DeviceUtils;
import app.db.DatabaseManager;
import app.bus.MPostHelper;

public class frm_parkingvehicle_select extends StatusBarActivity {

    public static final int
            DEFAULT_ACTION                  = 0;

    /**
     * Assigned in onCreate and read later by the click listeners, updateButtonState and
     * clearInputFocus, so none of those may run before onCreate.
     */
    public EditText plateInput;
    public View violationButton;
    public View vehicleButton;

    /**
     * Builds a cancelable dialog from the popup layout and attaches a ParkingVehicleAddListener to
     * the audio row's icon; the listener is created after builder.create() because it is handed
     * the AlertDialog instance along with this activity.
     */
    @Override
    public final void onPttStateChanged() {
        clearInputFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_parking_main));

        // Inflate the layout with all popup info
        View popup = LayoutInflater.from(this).inflate(R.layout.n_main_popup_ptt_barrier, null);
        builder.setView(popup);

        // Add audio action
        View audioButtonSection = popup.findViewById(R.id.frm_main_popup_audiorow);
        View audioButton = audioButtonSection.findViewById(R.id.button_icon);

        // Create show dialog
        AlertDialog alert = builder.create();

        // Assign listeners
        audioButton.setOnClickListener(new ParkingVehicleAddListener(frm_parkingvehicle_select.this, alert));

        // Show view
        alert.show();
    }

    /**
     * A scanned-barcode event opens the same camera scanner as the QR button, so its result also
     * arrives as request code 2.
     */
    @Override
    public final void onBarcodeScanned() {
        startQrScan();
    }

    /**
     * Null or empty tags are ignored, and nothing happens, not even a message, when the config key
     * is absent; a known tag plays an alert and opens the status screen, and an unknown tag shows
     * a toast.
     */
    @Override
    public final void onTagDiscovered(String tag, String source) {
        if (!StringUtils.isNullOrEmpty(tag)) {

            if (ServiceLocator.persistentConfig.hasKey(this, "ALLOW_TAG_IN_PARKING_VIOLATION")) {

                ParkingViolation parkingViolation = null;

                // Look for tag when not empty
                if (!StringUtils.isNullOrEmpty(tag)) {
                    // Ordering by "Date DESC" makes queryOneWith return the most recent violation
                    // linked to the tag; with two linked violations, the later-dated one is
                    // chosen.
                    parkingViolation = DatabaseManager.queryOneWith(
                            this,
                            ParkingViolation.class,
                            "LinkedTagReference=?",
                            new String[]{tag},
                            "Date DESC");
                }

                // Validate we found a tag
                if (parkingViolation != null) {
                    SoundPlayer.playAlert(this);

                    // Get the vehicle
                    ParkingVehicle parkingVehicle = new ParkingVehicle();
                    // The plate field is filled only if the vehicle record loads; the status
                    // screen is opened either way, because it resolves the vehicle from the
                    // violation id itself.
                    if (parkingVehicle.loadById(this, parkingViolation.vehicleId)) {
                        plateInput.setText(parkingVehicle.displayLicensePlate);
                    }

                    // Open straight to status screen
                    Intent status = new Intent(this, frm_parkingvehicle_status.class);
                    // The status screen reads this extra back with getLong.
                    status.putExtra("ViolationID", parkingViolation.recordId);
                    startActivity(status);
                }
                // Unknown tag
                else {
                    // Show message to user
                    Toast.makeText(
                            this,
                            TranslationManager.getTranslation(StringIds.mpost_parkingvehicle_select_unknown_tag),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * A tap on the status popup simply closes this screen.
     */
    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.n_parkingvehicle_select);

        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_parking_main);

        setTimerIconVisibility(View.VISIBLE);

        plateInput =        (EditText) findViewById(R.id.frm_parkingvehicle_select_plateinput);
        violationButton =   findViewById(R.id.frm_parkingvehicle_select_violationbtn);
        vehicleButton =     findViewById(R.id.frm_parkingvehicle_select_vehiclebtn);
        View qrButton =     findViewById(R.id.frm_parkingvehicle_select_qrbtn);

        // Next, Done and the Enter key all just hide the keyboard; returning true marks the action
        // as consumed so the IME does not apply its own handling.
        plateInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if(
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                ) {
                    clearInputFocus();
                    handled = true;
                }
                return handled;
            }
        });

        plateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluated after every edit, including the setText calls made by
                // onTagDiscovered and onActivityResult.
                updateButtonState();
            }
        });

        violationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hide keyboard
                clearInputFocus();

                // Fetch input
                String licensePlate = plateInput.getText().toString().trim().toUpperCase();
                // Validate input
                if (!StringUtils.isNullOrEmpty(licensePlate)) {
                    // Open the violation screen given the plate as input
                    Intent parkingViolation = new Intent(frm_parkingvehicle_select.this, frm_parkingvehicle_violation.class);
                    parkingViolation.putExtra("VehicleLicensePlate", licensePlate);
                    // Request code 1 means an OK result from the violation screen also closes this
                    // screen.
                    startActivityForResult(parkingViolation, 1);
                }
            }
        });

        // The typed plate is trimmed, upper-cased and passed through
        // MPostHelper.stripToAlphanumeric before it is matched against the LicensePlate column. If
        // the result is empty, nothing happens; a plate with no match shows a toast.
        vehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide keyboard
                clearInputFocus();

                // Fetch input
                String licensePlate = MPostHelper.stripToAlphanumeric(plateInput.getText().toString().trim().toUpperCase());

                // Validate input
                if (!StringUtils.isNullOrEmpty(licensePlate)) {
                    // Check if plate exists is db
                    ParkingVehicle vehicle = DatabaseManager.queryOne(
                            frm_parkingvehicle_select.this,
                            ParkingVehicle.class,
                            "LicensePlate=?",
                            licensePlate,
                            null);

                    // Found the plate
                    if (vehicle != null) {
                        // Open the status screen given the vehicle as input
                        Intent parkingStatus = new Intent(frm_parkingvehicle_select.this, frm_parkingvehicle_status.class);
                        // The status screen reads this extra when no loadable ViolationID is
                        // given.
                        parkingStatus.putExtra("VehicleID", vehicle.vehicleId);
                        startActivity(parkingStatus);
                    }
                    /*
                     * Not found in db!
                     */
                    else {
                        // Show message to user
                        Toast.makeText(frm_parkingvehicle_select.this,
                                TranslationManager.getTranslation(StringIds.mpost_parkingvehicle_select_unknown_vehicle),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // In onCreate the button is shown only when both QRCODE_ENABLED and
        // ALLOW_TAG_IN_PARKING_VIOLATION exist, because a scanned code reaches onTagDiscovered,
        // which ignores it without the tag key.
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQrScan();
            }
        });

        // Hide the QR button
        qrButton.setVisibility(
            !ServiceLocator.persistentConfig.hasKey(this, "QRCODE_ENABLED") ||
            !ServiceLocator.persistentConfig.hasKey(this, "ALLOW_TAG_IN_PARKING_VIOLATION") ?
                    View.GONE :
                    View.VISIBLE
        );

        // Enable or disable button
        updateButtonState();

        // Set focus only first time
        if (savedInstanceState == null) {
            // Set the initial focus
            plateInput.requestFocus();
        }
    }

    /**
     * Only RESULT_OK results are handled; cancelled or failed child screens leave this screen
     * unchanged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0 : {
                    // Fill in the returned plate
                    String vehicleId = data != null ? data.getStringExtra("LicensePlate") : null;
                    plateInput.setText(vehicleId);
                    updateButtonState();
                    break;
                }
                // Request code 1 comes from the violation screen, so a completed violation closes
                // the selection screen as well.
                case 1 : {
                    // Close self
                    finish();
                    break;
                }
                case 2 : {
                    // Handle the scanned code
                    if (data != null) {
                        // The scanned code id is treated like a discovered tag, with "QRCODE" as
                        // its source.
                        String tagId = data.getStringExtra("GenuineTFCodeID");
                        onTagDiscovered(tagId, "QRCODE");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Whitespace-only text counts as empty, so "   " disables both buttons.
     */
    public final void updateButtonState() {

        // Enable or disable button
        boolean isEmpty = StringUtils.isNullOrEmpty(plateInput.getText().toString().trim());
        violationButton.setEnabled(!isEmpty);
        vehicleButton.setEnabled(!isEmpty);
    }

    /**
     * Acts only while the field has focus, so the many handlers that call it do nothing extra once
     * the keyboard is already hidden.
     */
    public final void clearInputFocus() {
        if (plateInput.hasFocus()) {
            // Hide keyboard
            plateInput.clearFocus();
            DeviceUtils.hideKeyboard(this, plateInput);
        }
    }

    /**
     * The ScanQrCodeTfID flag is sent to frm_barcode, and request code 2 routes the returned
     * GenuineTFCodeID into onTagDiscovered.
     */
    public final void startQrScan() {
        // Open code scanner
        Intent cameraIntent = new Intent(frm_parkingvehicle_select.this, frm_barcode.class);
        cameraIntent.putExtra("ScanQrCodeTfID", true);
        startActivityForResult(cameraIntent, 2);
    }
}
