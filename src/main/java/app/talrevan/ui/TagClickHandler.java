/*
 * Click listener shared by the tag-identify screen's controls, with behaviour chosen by the action
 * code given at construction. Code 0 opens the barcode screen for a result, 1 closes the screen,
 * and any other value hides the results, the empty text and the tag ID text.
 */
package app.talrevan.ui;

import android.content.Intent;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.identifytag.frm_tag_identify;

/**
 * Tag identify click handler
 */
@SuppressWarnings("Convert2MethodRef")
public final class TagClickHandler
        implements android.view.View.OnClickListener {

    /**
     * Screen instance
     */
    public final frm_tag_identify screen;

    /**
     * Click handler code
     */
    public final int action;

    /**
     * Tag click handler constructor
     *
     * @param p_screen Screen instance
     * @param p_action Click handler code
     */
    public TagClickHandler(frm_tag_identify p_screen, int p_action) {
        this.action = p_action;
        this.screen = p_screen;
    }

    @Override
    public final void onClick(android.view.View v) {

        frm_tag_identify screen = this.screen; switch (action) {
            case 0: {
                Intent intent = new Intent(screen, frm_barcode.class);
                // Both scan options are switched on, so the barcode screen is asked for QR and
                // one-dimensional codes alike.
                intent.putExtra("ScanQrCodeTfID", true);
                intent.putExtra("Scan1DBarcodes", true);
                // The result comes back to the screen with request code 2, which its result
                // handling must match.
                screen.startActivityForResult(intent, 2);
                break;
            }
            case 1: { screen.finish();; break; }
            case 2: default: { screen.showResults(false); screen.emptyText.setVisibility(android.view.View.GONE); screen.tagIdText.setVisibility(android.view.View.GONE); }
        }
    }
}
