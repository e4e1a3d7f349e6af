/*
 * Handles the person selection screen's buttons. Three actions switch the result filter, one
 * confirms the selection, one opens add-person, and any other action opens the barcode scanner.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.frm_person_select;

public final class PersonSelectClickListener implements View.OnClickListener {
  public final frm_person_select activity;
  public final int action;

  public PersonSelectClickListener(frm_person_select activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0:
        // The filter is set and the results reloaded only when the filter actually changes.
        // Tapping the active filter again costs no refresh.
        if (activity.filterType != 0) {
          activity.filterType = 0;
          activity.refreshResults();
        }
        break;
      case 1:
        if (activity.filterType != 1) {
          activity.filterType = 1;
          activity.refreshResults();
        }
        break;
      case 2:
        if (activity.filterType != 2) {
          activity.filterType = 2;
          activity.refreshResults();
        }
        break;
      case 3:
        activity.confirmSelection();
        break;
      case 4:
        activity.openAddPerson();
        break;
      default:
        Intent intent = new Intent(activity, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        // QR scanning is always requested, and PDF417 only when barcodeScanEnabled is set. The
        // scan result returns under request code 2.
        if (activity.barcodeScanEnabled) intent.putExtra("ScanPdf417IDs", true);
        activity.startActivityForResult(intent, 2);
        break;
    }
  }
}
