/*
 * Handles the device registration screen's buttons. The assign action checks that a guardroom is
 * selected and that the device name is not empty, and it shows a translated toast for whichever
 * check fails first; only when both pass does registration start. Any other action registers at
 * once, with no checks.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.ids.StringIds;
import app.model2.TitledItem;
import app.view.ViewInflater;

import com.nortedor.mpost.ui2.frm_register_device;

public final class RegisterDeviceClickListener implements View.OnClickListener {

    private final int action;
    private final frm_register_device screen;

    public RegisterDeviceClickListener(frm_register_device screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        TitledItem guardroom = null;
        switch (action) {
            case 0:
                // assign button
                guardroom = screen.guardroomAdapter.selected;
                if (guardroom == null) {
                    int id = StringIds.mpost_assign_device_must_select;
                    String message = app.sync.TranslationManager.getTranslation(id);
                    Toast.makeText(screen, message, Toast.LENGTH_SHORT).show();
                }
                else {
                    String name = ViewInflater.readText(screen.deviceNameField);
                    // A null name counts as empty; any text with a non-zero length passes.
                    if ((name == null) ? false : name.length() != 0) {
                        screen.startRegistration(name, guardroom);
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
                guardroom = screen.guardroomAdapter.selected;
                String text = ViewInflater.readText(screen.deviceNameField);
                // A null name becomes the empty string, and the guardroom passed may be null on
                // this path.
                screen.startRegistration((text == null) ? "" : text, guardroom);
                break;
        }
    }

}
