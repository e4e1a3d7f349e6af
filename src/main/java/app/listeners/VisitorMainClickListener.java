/*
 * Handles the visitor main screen. Two actions switch between list modes, one starts a fresh
 * check-in, and any other action opens the barcode scanner for visitor ids. The mode actions write
 * the static FormSyncHelper.retryCount, clear the search and reload the activity's data.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.frm_visitor_checkin;
import com.nortedor.mpost.ui2.frm_visitor_main;

import app.sync.FormSyncHelper;
import app.util.DeviceUtils;

public final class VisitorMainClickListener implements View.OnClickListener {
  public final frm_visitor_main activity;
  public final int action;

  public VisitorMainClickListener(frm_visitor_main activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0:
        // Runs only while showPlanned is false. It writes 0 into the shared counter, empties the
        // search field and closes the keyboard if the field had focus before reloading.
        if (!activity.showPlanned) {
          FormSyncHelper.retryCount = 0;
          activity.searchField.setText(null);
          if (activity.searchField.hasFocus()) {
            DeviceUtils.hideKeyboard(activity, activity.searchField);
            activity.searchField.clearFocus();
          }
          activity.reloadData();
        }
        break;
      case 1:
        // Mirrors action 0 but runs only while showPlanned is true and writes 1.
        if (activity.showPlanned) {
          FormSyncHelper.retryCount = 1;
          activity.searchField.setText(null);
          if (activity.searchField.hasFocus()) {
            DeviceUtils.hideKeyboard(activity, activity.searchField);
            activity.searchField.clearFocus();
          }
          activity.reloadData();
        }
        break;
      case 2:
        activity.startActivity(new Intent(activity, frm_visitor_checkin.class));
        break;
      default:
        Intent intent = new Intent(activity, frm_barcode.class);
        // Both QR and PDF417 scanning are requested, and the result returns under request code 1.
        intent.putExtra("ScanQrCodeTfID", true);
        intent.putExtra("ScanPdf417IDs", true);
        activity.startActivityForResult(intent, 1);
        break;
    }
  }
}
