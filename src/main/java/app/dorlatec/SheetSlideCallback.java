/*
 * Fades the close button as a bottom sheet slides and removes it once the sheet is hidden.
 */
package app.dorlatec;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;

public final class SheetSlideCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final frm_tour_map owner;

    public SheetSlideCallback(frm_tour_map activity) {
        this.owner = activity;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // Between hidden and collapsed the offset runs from -1 to 0, so alpha runs from 0 to 1;
        // for example, -0.25 gives 0.75.
        if (slideOffset < 0) {
            owner.closeButton.setAlpha(slideOffset + 1);
        } else {
            owner.closeButton.setAlpha(1);
        }
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // The close button is hidden only for STATE_HIDDEN.
        owner.closeButton.setVisibility(newState != BottomSheetBehavior.STATE_HIDDEN ? View.VISIBLE : View.GONE);
    }

}
