package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_darentry_select;
import com.nortedor.mpost.ui2.frm_event_select;
import com.nortedor.mpost.ui2.frm_material_borrower;
import com.nortedor.mpost.ui2.frm_orders_select;
import com.nortedor.mpost.ui2.frm_pending_events;

/**
 * Click handler for the material borrower screen; the mode chooses the action. Mode 0 starts a
 * scan and any mode above 4 toggles the side panel. Modes 1 to 4 each call hidePanel(false) before
 * opening another screen: entry selection, order selection, event selection or pending events.
 */
public final class MaterialMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final frm_material_borrower owner;

    public MaterialMenuClickListener(frm_material_borrower owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        frm_material_borrower frm_material_borrower = this.owner;
        switch (this.mode) {
            case 0:
                // Scanning leaves the panel as it is, unlike the navigation modes.
                frm_material_borrower.startScan();
                return;
            case 1:
                // hidePanel runs before startActivity, so the panel change is made on this screen
                // before the next one opens.
                frm_material_borrower.hidePanel(false);
                frm_material_borrower.startActivity(new Intent(frm_material_borrower, frm_darentry_select.class));
                return;
            case 2:
                frm_material_borrower.hidePanel(false);
                frm_material_borrower.startActivity(new Intent(frm_material_borrower, frm_orders_select.class));
                return;
            case 3:
                frm_material_borrower.hidePanel(false);
                Intent intent = new Intent(frm_material_borrower, frm_event_select.class);
                // With no borrower loaded, the event screen opens without a material id or name.
                if (frm_material_borrower.borrower != null) {
                    intent.putExtra("MaterialID", frm_material_borrower.borrower.id);
                    intent.putExtra("MaterialName", frm_material_borrower.borrower.name);
                }
                frm_material_borrower.startActivity(intent);
                return;
            case 4:
                frm_material_borrower.hidePanel(false);
                frm_material_borrower.startActivity(new Intent(frm_material_borrower, frm_pending_events.class));
                return;
            default:
                // The default covers every mode outside 0 to 4, so those modes all toggle the
                // panel.
                frm_material_borrower.togglePanel();
                return;
        }
    }
}
