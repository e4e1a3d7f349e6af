/*
 * Handles clicks on the tour map screen, where the action code fixed at construction decides what
 * a click does. Code 0 clears the selected tag, 1 hides the list sheet, 2 collapses the list
 * sheet, and any other code opens a help dialog for the strip.
 */
package app.dorlatec;

import app.ids.StringIds;
import app.sync.TranslationManager;
import app.ui.callbacks.DialogDismissListener;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;
import androidx.appcompat.app.AlertDialog;

public final class DorlaTecClickListener implements View.OnClickListener {
    public final int act;
    public final frm_tour_map owner;

    public DorlaTecClickListener(frm_tour_map activity, int action) {
        this.owner = activity;
        this.act = action;
    }

    @Override
    public void onClick(View v) {
        switch (act) {
            case 0:
                // setValue dispatches at once on the main thread, so observers of the selected tag
                // see null before onClick returns.
                owner.viewModel.selectedTagLiveData.setValue(null);
                return;
            case 1:
                owner.hideListSheet();
                return;
            case 2:
                BottomSheetBehavior behavior = owner.listSheetBehavior;
                // Acts only when the sheet is neither collapsed nor expanded.
                if (behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED && behavior.getState() != BottomSheetBehavior.STATE_EXPANDED)
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return;
            default:
                // The help layout is inflated with a null parent and becomes the whole dialog
                // body. The OK button gets a DialogDismissListener built with code 2.
                AlertDialog.Builder bld = new AlertDialog.Builder(owner);
                bld.setTitle(TranslationManager.getTranslation(StringIds.mpost_dorlatec_strip_help));
                bld.setView(owner.getLayoutInflater().inflate(2131427478, null));
                bld.setPositiveButton("OK", new DialogDismissListener(2));
                bld.create().show();
        }
    }

}
