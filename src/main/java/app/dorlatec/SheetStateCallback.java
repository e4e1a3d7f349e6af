/*
 * Keeps the overlay selection, the info panel and the list sheet in step with the info sheet's
 * state changes; slide movement needs no action.
 */
package app.dorlatec;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;

public final class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final frm_tour_map owner;

    public SheetStateCallback(frm_tour_map activity) {
        this.owner = activity;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // STATE_HIDDEN collapses the info panel and clears the overlay selection; STATE_EXPANDED
        // hides the list sheet.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            owner.infoPanel.collapse();
            owner.overlayLayout.updateSelection("");
        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            owner.hideListSheet();
        }
    }
}
