package app.dorlatec;

import app.ids.StringIds;
import app.sync.TranslationManager;
import app.ui.callbacks.DialogDismissListener;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;

/**
 * One listener per control, chosen by act: 0 clears the selected tag, 1 hides the list sheet, 2
 * adjusts the list sheet, and any other value shows the strip help dialog.
 */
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
                owner.viewModel.selectedTagLiveData.j(null);
                return;
            case 1:
                owner.hideListSheet();
                return;
            case 2:
                BottomSheetBehavior behavior = owner.listSheetBehavior;
                // Acts only when the sheet is in neither state 3 nor state 4.
                if (behavior.L_3 != 4 && behavior.L_3 != 3)
                    behavior.D(4);
                return;
            default:
                frm_tour_map context = owner;
                androidx.appcompat.app.b_2.a_2 bld = new androidx.appcompat.app.b_2.a_2(context);
                bld.a.e = TranslationManager.getTranslation(StringIds.mpost_dorlatec_strip_help);
                bld.a.o = owner.getLayoutInflater().inflate(2131427478, null);
                bld.a.h = "OK";
                bld.a.i = new DialogDismissListener(2);
                bld.a().show();
        }
    }

}
