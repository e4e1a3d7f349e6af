/*
 * Dialog click listener that, for any button, asks the field check activity to save and finish;
 * the dialog itself is not dismissed here.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_fieldcheck_main;

public final class FieldCheckRetryListener implements DialogInterface.OnClickListener {
    public final frm_fieldcheck_main activity;

    /**
     *
     * @param activity frm_fieldcheck_main
     */
    public FieldCheckRetryListener(frm_fieldcheck_main activity) {
        this.activity = activity;
    }

    /**
     *
     * @param dialog DialogInterface
     * @param which int
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveAndFinish();
    }
}
