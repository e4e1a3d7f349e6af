/*
 * Reacts to a dialog button on the element edit screen. Kind 0 closes the screen, and any other
 * kind hides the QR code container, which is how a confirmed QR discard takes effect.
 */
package app.events;

import android.content.DialogInterface;
import android.view.View;

import com.nortedor.mpost.ui2.campaign.frm_element_edit;

public final class ElementEditDialogListener implements DialogInterface.OnClickListener {

    public final int              kind;
    public final frm_element_edit      screen;

    public ElementEditDialogListener(frm_element_edit activity, int kind) {
        this.kind = kind;
        this.screen = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        frm_element_edit frm_element_edit = this.screen;
        switch (this.kind) {
            case 0:
                frm_element_edit.finish();
                return;
            default:
                frm_element_edit.qrCodeContainer.setVisibility(View.GONE);
                return;
        }
    }
}
