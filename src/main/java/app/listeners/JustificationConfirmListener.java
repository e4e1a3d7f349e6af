/*
 * Confirms the GPS justification dialog. It reads the text field inside the dialog's view, stores
 * the text on the shift screen as the discrepancy justification, refreshes the screen's state and
 * then closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.view.ViewInflater;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_shift;

public final class JustificationConfirmListener implements DialogInterface.OnClickListener {

    private final frm_shift screen;
    /**
     * Inflated dialog content; it must contain the txtField EditText that is read on confirm.
     */
    private final View view;

    public JustificationConfirmListener(frm_shift screen, View view) {
        this.screen = screen;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String justification = ViewInflater.readText((EditText) view.findViewById(R.id.txtField));
        screen.gpsDiscrepancyJustification = justification;
        screen.refreshState();
        dialog.dismiss();
    }

}
