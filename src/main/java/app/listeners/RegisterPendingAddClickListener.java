/*
 * Handles the pending-device screen's buttons. The assign action checks that a device is selected
 * and that the input name is not empty, and it shows a translated toast for whichever check fails
 * first; only when both pass does registration start. Any other action registers at once, with no
 * checks.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.ids.StringIds;
import app.model2.TitledItem;
import app.view.ViewInflater;

import com.nortedor.mpost.ui2.frm_register_pending_add;

public final class RegisterPendingAddClickListener implements View.OnClickListener {

    private final int action;
    private final frm_register_pending_add screen;

    public RegisterPendingAddClickListener(frm_register_pending_add screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        TitledItem entry = null;
        switch (action) {
            case 0:
                // assign button
                entry = screen.deviceAdapter.selectedDevice;
                if (entry == null) {
                    int id = StringIds.mpost_assign_device_must_select;
                    String message = app.sync.TranslationManager.getTranslation(id);
                    Toast.makeText(screen, message, Toast.LENGTH_SHORT).show();
                }
                else {
                    String name = ViewInflater.readText(screen.inputField);
                    // A null name counts as empty; any text with a non-zero length passes.
                    if ((name == null) ? false : (name.length() != 0)) {
                        screen.startRegistration(name, entry);
                    }
                    else {
                        int id = StringIds.mpost_assign_device_must_name;
                        String message = app.sync.TranslationManager.getTranslation(id);
                        Toast.makeText(screen, message, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                // register without checking the selection or name
                entry = screen.deviceAdapter.selectedDevice;
                String text = ViewInflater.readText(screen.inputField);
                // A null name becomes the empty string, and the device entry passed may be null on
                // this path.
                screen.startRegistration((text == null) ? "" : text, entry);
                break;
        }
    }

}
