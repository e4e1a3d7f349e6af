package app.listeners;

import android.view.View;

import app.util.DeviceUtils;

import com.nortedor.mpost.ui2.frm_lock_main;

public final class LockMainClearListener implements View.OnClickListener {
    public final int mode;
    public final frm_lock_main owner;

    public LockMainClearListener(frm_lock_main frm_lock_main, int i) {
        this.mode = i;
        this.owner = frm_lock_main;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 switches to the locks tab and any other mode switches away from it. A click on
        // the tab already shown does nothing.
        switch (this.mode) {
            case 0:
                frm_lock_main frm_lock_main = this.owner;
                if (!frm_lock_main.isLocksTab) {
                    frm_lock_main.isLocksTab = true;
                    // The search text is cleared and focus is dropped before switchMode runs.
                    frm_lock_main.searchBox.setText(null);
                    if (frm_lock_main.searchBox.hasFocus()) {
                        // The keyboard is hidden only when the search box holds focus.
                        DeviceUtils.hideKeyboard(frm_lock_main, frm_lock_main.searchBox);
                        frm_lock_main.searchBox.clearFocus();
                    }
                    frm_lock_main.switchMode();
                    return;
                }
                return;
            default:
                frm_lock_main frm_lock_main2 = this.owner;
                if (frm_lock_main2.isLocksTab) {
                    frm_lock_main2.isLocksTab = false;
                    frm_lock_main2.searchBox.setText(null);
                    if (frm_lock_main2.searchBox.hasFocus()) {
                        DeviceUtils.hideKeyboard(frm_lock_main2, frm_lock_main2.searchBox);
                        frm_lock_main2.searchBox.clearFocus();
                    }
                    frm_lock_main2.switchMode();
                    return;
                }
                return;
        }
    }
}
