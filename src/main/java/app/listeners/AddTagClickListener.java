/*
 * Handles clicks on the add-tag screen, choosing by actionId between popup handling, starting the
 * background add task for a captured strip, requesting BLE permissions, or opening the barcode
 * scanner. The screen's addTask field works as a busy flag, so the task and scanner paths are
 * skipped while a task is set.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.util.StringUtils;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.frm_add_tag;

public final class AddTagClickListener implements View.OnClickListener {
    public final frm_add_tag addTagScreen;
    public final int actionId;

    public AddTagClickListener(frm_add_tag addTagScreen, int actionId) {
        this.actionId = actionId;
        this.addTagScreen = addTagScreen;
    }

    @Override
    public void onClick(View view) {
        frm_add_tag screen = addTagScreen;
        switch (actionId) {
            case 0:
                screen.onPopupClick(view);
                return;
            case 1:
                // Nothing happens until a strip reference has been captured; the technology value
                // is passed along as read, even when it is empty.
                if (screen.addTask == null && !StringUtils.isEmpty(screen.stripReference)) {
                    String reference = screen.stripReference;
                    String technology = screen.stripTechnology;
                    if (screen.addTask == null) {
                        screen.addTask = new com.nortedor.mpost.ui2.frm_add_tag.AddTagTask(screen, reference, technology);
                        screen.addTask.execute(new Void[0]);
                        screen.refreshView();
                        return;
                    }
                    return;
                }
                return;
            case 2: {
                screen.requestBlePermissions();
                return;
            }
            default: {
                if (screen.addTask == null) {
                    // Request code 2 lets the screen pick out the scan result in onActivityResult,
                    // and both QR and 1D barcodes are accepted.
                    Intent intent = new Intent(screen, frm_barcode.class);
                    intent.putExtra("ScanQrCodeTfID", true);
                    intent.putExtra("Scan1DBarcodes", true);
                    screen.startActivityForResult(intent, 2);
                }
            }
        }
    }
}
