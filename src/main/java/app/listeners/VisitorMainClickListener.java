package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.frm_visitor_checkin;
import com.nortedor.mpost.ui2.frm_visitor_main;

import app.sync.FormSyncHelper;
import app.util.DeviceUtils;

/**
 * Actions 0 and 1 switch between the unplanned and planned lists, action 2 opens check-in, and any
 * other action scans.
 */
public final class VisitorMainClickListener implements View.OnClickListener {
  public final frm_visitor_main activity;
  public final int action;

  public VisitorMainClickListener(frm_visitor_main activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    frm_visitor_main a = this.activity;
    switch (action) {
      case 0:
        // Acts only on a real switch. The search text and keyboard are cleared before reloading,
        // so the new list is not filtered by the old query.
        if (!a.showPlanned) {
          FormSyncHelper.retryCount = 0;
          a.searchField.setText(null);
          if (a.searchField.hasFocus()) {
            DeviceUtils.hideKeyboard(a, a.searchField);
            a.searchField.clearFocus();
          }
          a.reloadData();
        }
        break;
      case 1:
        if (a.showPlanned) {
          FormSyncHelper.retryCount = 1;
          a.searchField.setText(null);
          if (a.searchField.hasFocus()) {
            DeviceUtils.hideKeyboard(a, a.searchField);
            a.searchField.clearFocus();
          }
          a.reloadData();
        }
        break;
      case 2:
        a.startActivity(new Intent(a, frm_visitor_checkin.class));
        break;
      default:
        Intent intent = new Intent(a, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        intent.putExtra("ScanPdf417IDs", true);
        // Both QR and PDF417 scanning are enabled. The result comes back under request code 1.
        a.startActivityForResult(intent, 1);
        break;
    }
  }
}
