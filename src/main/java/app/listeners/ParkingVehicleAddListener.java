/*
 * Closes the dialog, then opens the add-vehicle screen for request code 0. It passes the plate
 * typed on the select screen under "LicensePlate", trimmed and upper-cased. The select screen
 * receives the result.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_parkingvehicle_add;
import com.nortedor.mpost.ui2.frm_parkingvehicle_select;

public final class ParkingVehicleAddListener implements android.view.View.OnClickListener {
  public final frm_parkingvehicle_select parkingVehicleSelect;
  public final Dialog dialog;

  public ParkingVehicleAddListener(frm_parkingvehicle_select parkingVehicleSelect, AlertDialog dialog) {
    this.parkingVehicleSelect = parkingVehicleSelect;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    frm_parkingvehicle_select parentActivity = parkingVehicleSelect;
    Intent i = new Intent(parentActivity, frm_parkingvehicle_add.class);

    // For example " ab12c " becomes "AB12C"; upper-casing follows the device's default locale.
    String plate = parentActivity.plateInput.getText().toString().trim().toUpperCase();

    i.putExtra("LicensePlate", plate);
    parentActivity.startActivityForResult(i, 0);
  }
}
