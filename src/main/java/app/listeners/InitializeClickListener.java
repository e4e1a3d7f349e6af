package app.listeners;

import android.view.View;

import com.nortedor.mpost.ui2.frm_initialize;

/**
 * Mode 0 (the menu button) opens the drawer. Other modes (retry) start a sync only when phone
 * permission is granted, setting checkPending first.
 */
public final class InitializeClickListener implements View.OnClickListener {
    public final int mode;

    public final frm_initialize activity;

    public InitializeClickListener(frm_initialize activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.drawerLayout.openDrawer(activity.drawerListView);
            break;
            default:
                if (activity.requestPhonePermission(true)) {
                    activity.checkPending = true;
                    activity.startSync(true);
                }
        }
    }
}
