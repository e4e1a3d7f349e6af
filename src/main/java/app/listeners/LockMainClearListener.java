package app.listeners;

import android.view.View;

import app.util.DeviceUtils;

import com.nortedor.mpost.ui2.frm_lock_main;

/**
 * Tab button handler on the lock main screen; mode 0 selects the locks tab and any other mode
 * selects the other tab.
 */
public final class LockMainClearListener implements View.OnClickListener {
    public final int mode;
    public final frm_lock_main owner;

    public LockMainClearListener(frm_lock_main owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Clicking the tab that is already active does nothing, so the search text and
                // focus stay as they are.
                if (!owner.isLocksTab) {
                    owner.isLocksTab = true;
                    // The search text is cleared before the switch so the new tab starts
                    // unfiltered.
                    owner.searchBox.setText(null);
                    // The keyboard is hidden and focus dropped only if the box held focus, so a
                    // switch does not leave the keyboard open over the new list.
                    if (owner.searchBox.hasFocus()) {
                        DeviceUtils.hideKeyboard(owner, owner.searchBox);
                        owner.searchBox.clearFocus();
                    }
                    // switchMode runs last, after isLocksTab and the search box are updated, so it
                    // sees the new tab and an empty query.
                    owner.switchMode();
                    return;
                }
                return;
            default:
                if (owner.isLocksTab) {
                    owner.isLocksTab = false;
                    owner.searchBox.setText(null);
                    if (owner.searchBox.hasFocus()) {
                        DeviceUtils.hideKeyboard(owner, owner.searchBox);
                        owner.searchBox.clearFocus();
                    }
                    owner.switchMode();
                    return;
                }
                return;
        }
    }
}
