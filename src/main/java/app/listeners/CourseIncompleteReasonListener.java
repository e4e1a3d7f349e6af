/*
 * Stores the index tapped in the reason dialog as the screen's selected reason, closes the dialog
 * and refreshes the screen's views so the choice appears.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_course_incomplete;

public final class CourseIncompleteReasonListener implements DialogInterface.OnClickListener {

    private final frm_course_incomplete screen;

    public CourseIncompleteReasonListener(frm_course_incomplete screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.selectedReason = which;
        dialog.dismiss();
        screen.updateViews();
    }

}
