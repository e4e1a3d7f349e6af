/*
 * Dispatches the bunch list's buttons by action code. Actions 0 and 1 act only when groupMode is
 * false or true respectively. Each stores its own code in MPostHelper.cachedFlag, clears the
 * search text, drops focus and the keyboard if the field had focus, and refreshes the list. Action
 * 2 opens the barcode scanner for a result. Action 3 opens checkout and any other action opens
 * return, each passing the selected bunch ids.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.frm_bunch_checkout;
import com.nortedor.mpost.ui2.frm_bunch_main;
import com.nortedor.mpost.ui2.frm_bunch_return;

import java.util.HashSet;

import app.bus.MPostHelper;
import app.util.DeviceUtils;

public final class BunchMainClickListener implements android.view.View.OnClickListener {
  public final int action;
  public final frm_bunch_main bunchMain;

  public BunchMainClickListener(frm_bunch_main bunchMain, int action) {
    this.action = action;
    this.bunchMain = bunchMain;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0:
        // When groupMode is true this tap does nothing at all.
        if (!bunchMain.groupMode) {
            MPostHelper.cachedFlag = 0;
            bunchMain.searchField.setText(null);
            // Focus and the keyboard are only touched when the field had focus, so a tap with the
            // keyboard closed just resets and refreshes.
            if (bunchMain.searchField.hasFocus()) {
                DeviceUtils.hideKeyboard(bunchMain, bunchMain.searchField);
                bunchMain.searchField.clearFocus();
            }

            bunchMain.refreshBunches();
        }

      return;
      case 1:
        if (bunchMain.groupMode) {
            MPostHelper.cachedFlag = 1;
            bunchMain.searchField.setText(null);
            if (bunchMain.searchField.hasFocus()) {
                DeviceUtils.hideKeyboard(bunchMain, bunchMain.searchField);
                bunchMain.searchField.clearFocus();
            }

            bunchMain.refreshBunches();
        }
      return;
      case 2:
      {
          Intent intent = new Intent(bunchMain, frm_barcode.class);
          intent.putExtra("ScanQrCodeTfID", true);
          // Result code 1 with "ScanQrCodeTfID" set to true; the screen's result handling must
          // expect this code.
          bunchMain.startActivityForResult(intent, 1);
          return;
      }
      case 3:
      {
          HashSet<String> selectedIds = bunchMain.adapter.selectedIds;
          // With no selection nothing opens. The ids go as a String array under "BunchIDs", in
          // HashSet iteration order, which is not guaranteed.
          if (selectedIds != null && !selectedIds.isEmpty()) {
              Intent i = new Intent(bunchMain, frm_bunch_checkout.class);
              i.putExtra("BunchIDs", selectedIds.toArray(new String[selectedIds.size()]));
              bunchMain.startActivity(i);
          }
          return;
      }
      default:
      {
          // Same as action 3 but opens the return screen.
          HashSet<String> selectedIds = bunchMain.adapter.selectedIds;
          if (selectedIds != null && !selectedIds.isEmpty()) {
              Intent i = new Intent(bunchMain, frm_bunch_return.class);
              i.putExtra("BunchIDs", selectedIds.toArray(new String[selectedIds.size()]));
              bunchMain.startActivity(i);
          }
          return;
      }
    }
  }
}
