/*
 * Discards the noncompliance being edited by deleting it, then closes the noncompliance screen;
 * the delete runs before finish.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_noncompliance_main;

public final class NoncomplianceExitListener implements DialogInterface.OnClickListener {

    public final frm_noncompliance_main activity;

    public NoncomplianceExitListener(frm_noncompliance_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.noncompliance.delete();
        activity.finish();
    }
}
