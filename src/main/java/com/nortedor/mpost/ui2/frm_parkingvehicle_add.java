/*
 * Form for adding a parking vehicle: a required license plate plus three optional text fields,
 * each with an icon showing whether it is filled. submitVehicle checks the stripped plate against
 * both the ParkingVehicle and ParkingVehicleAdded tables. A new plate is inserted locally, queued
 * for upload as AddParkingVehicleQAE and returned to the caller; a known plate shows a toast
 * instead. A text watcher and the Done/Enter key on every field keep the icons current and trigger
 * submission.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model4.ParkingVehicleAdded;
import app.model4.ParkingVehicle;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.db.DatabaseManager;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.mpost.queued.action.AddParkingVehicleQAE;

public class frm_parkingvehicle_add extends StatusBarActivity {

    public static final int NO_VALUE = 0;

    public EditText plateEdit;
    public EditText secondEdit;
    public EditText thirdEdit;
    public EditText fourthEdit;
    public ImageView plateStatusIcon;
    public ImageView secondStatusIcon;
    public ImageView thirdStatusIcon;
    public ImageView fourthStatusIcon;
    public View submitButton;

    /**
     * Blank means empty after trimming, so spaces alone count as missing; a blank required field
     * shows the missing icon, a blank optional one the unreferenced icon, and any text the
     * supplied icon.
     */
    public static void updateIconState(EditText editText, ImageView statusImage, boolean required) {
        String text = editText.getText().toString().trim();
        int iconResId;
        if (StringUtils.isBlank(text)) {
            iconResId = required ? R.drawable.ic_missing : R.drawable.ic_unreferenced;
        } else {
            iconResId = R.drawable.ic_supplied;
        }
        statusImage.setImageResource(iconResId);
    }

    @Override
    public final void onPopupClick(View v) {
        this.onBackPressed();
    }

    /**
     * Only the plate is passed as required.
     */
    public final void refreshIconStates() {
        updateIconState(this.plateEdit, this.plateStatusIcon, true);
        updateIconState(this.secondEdit, this.secondStatusIcon, false);
        updateIconState(this.thirdEdit, this.thirdStatusIcon, false);
        updateIconState(this.fourthEdit, this.fourthStatusIcon, false);
    }

    public final void submitVehicle() {
        String plate = ViewInflater.readText(this.plateEdit);
        // A blank plate returns silently with no message.
        if (!StringUtils.isBlank(plate)) {
            String keyLP = MPostHelper.stripToAlphanumeric(plate);
            // Duplicates are checked in both the synced vehicle table and the locally added table,
            // using the stripped plate as the key.
            ParkingVehicle existing = DatabaseManager.queryOne(this, ParkingVehicle.class, "LicensePlate=?", keyLP, null);
            ParkingVehicleAdded existingAdded = DatabaseManager.queryOne(this, ParkingVehicleAdded.class, "LicensePlate=?", keyLP, null);
            String make;
            String model;
            String color;
            if (existing == null && existingAdded == null) {
                String plateStripped = MPostHelper.stripToAlphanumeric(plate);
                make = ViewInflater.readText(this.secondEdit);
                model = ViewInflater.readText(this.thirdEdit);
                color = ViewInflater.readText(this.fourthEdit);
                ParkingVehicleAdded added = new ParkingVehicleAdded();
                // The typed plate is kept for display, while the stripped form is the stored key
                // that later duplicate checks look up.
                added.displayLicensePlate = plate;
                added.licensePlate = plateStripped;
                added.make = make;
                added.model = model;
                added.color = color;
                added.insertFromContext(this);
                // The upload action receives the typed plate, not the stripped one.
                MPostHelper.requestUpload(new AddParkingVehicleQAE(plate, make, model, color));
                Intent retIntent = new Intent();
                retIntent.putExtra("LicensePlate", plate);
                // The caller receives the typed plate under "LicensePlate".
                this.setResult(RESULT_OK, retIntent);
                this.finish();
            } else {
                // The plate icon stays "missing" until the next edit refreshes the icons.
                Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_parkingvehicle_add_already_exists), Toast.LENGTH_SHORT).show();
                this.plateStatusIcon.setImageResource(R.drawable.ic_missing);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_parkingvehicle_add);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_parkingvehicle_add);

        submitButton = findViewById(R.id.set_button);
        plateStatusIcon = findViewById(R.id.plateStatusIcon);
        plateEdit = findViewById(R.id.animalNumberEdit1);
        secondStatusIcon = findViewById(R.id.animalNumberStatusIcon2);
        secondEdit = findViewById(R.id.animalNumberEdit2);
        thirdStatusIcon = findViewById(R.id.animalNumberStatusIcon3);
        thirdEdit = findViewById(R.id.animalNumberEdit3);
        fourthStatusIcon = findViewById(R.id.animalNumberStatusIcon4);
        fourthEdit = findViewById(R.id.animalNumberEdit4);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frm_parkingvehicle_add.this.submitVehicle();
            }
        });

        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false for other actions so the framework handles them.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                }
                // A key event's ACTION_UP is consumed without submitting, so one Enter press
                // submits only once, on key down or on a Done action with no event.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                v.clearFocus();
                DeviceUtils.hideKeyboard(frm_parkingvehicle_add.this, v);
                frm_parkingvehicle_add.this.submitVehicle();
                return true;
            }
        };
        this.plateEdit.setOnEditorActionListener(editorListener);
        this.secondEdit.setOnEditorActionListener(editorListener);
        this.thirdEdit.setOnEditorActionListener(editorListener);
        this.fourthEdit.setOnEditorActionListener(editorListener);

        Bundle extras = this.savedExtras;
        // The plate is filled before the text watcher is attached, so this does not refresh the
        // icons; the call at the end of onCreate sets them.
        this.plateEdit.setText(extras.getString("LicensePlate"));

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to any of the four fields recalculates all four icons, which also
                // clears the missing mark set after a duplicate plate.
                frm_parkingvehicle_add.this.refreshIconStates();
            }
        };
        this.plateEdit.addTextChangedListener(textWatcher);
        this.secondEdit.addTextChangedListener(textWatcher);
        this.thirdEdit.addTextChangedListener(textWatcher);
        this.fourthEdit.addTextChangedListener(textWatcher);

        this.refreshIconStates();
    }
}
