/*
 * Handles the three buttons of the incomplete-course screen, chosen by the action code given at
 * construction: 0 finalizes the round, 1 cancels, and any other value opens a reason picker.
 * Finalizing sends whatever reason CourseIncompleteReasonListener last stored on the screen,
 * together with the comment text and the task occurrence id. On success the screen returns
 * RESULT_OK to the activity that launched it and closes.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import app.ids.StringIds;
import app.util.DeviceUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.ui2.frm_course_incomplete;

public final class CourseIncompleteClickListener implements View.OnClickListener {

    /**
     * Action code: 0 means finalize, 1 means cancel, and any other value means reason select.
     */
    private final int action;
    private final frm_course_incomplete screen;

    public CourseIncompleteClickListener(frm_course_incomplete screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // finalize button
                if (!screen.isValid()) return;

                // This runs only after isValid passed. It ends the round with the chosen
                // reason, the comment text and the task occurrence id.
                String comment = ViewInflater.readText(screen.commentEdit);
                app.sync.TourManager.endRound(screen.selectedReason, comment, screen.missionTaskOccurrenceId);
                // RESULT_OK tells the launching activity that the round was ended; the cancel
                // branch finishes without setting a result.
                screen.setResult(Activity.RESULT_OK);
                screen.finish();
                break;

            case 1:
                // cancel button
                screen.finish();
                break;

            // Focus is cleared and the keyboard hidden before the dialog is built, so the keyboard
            // does not stay open behind the reason list.
            default:
                // reason select button
                if (screen.commentEdit.hasFocus()) {
                    screen.commentEdit.clearFocus();
                    DeviceUtils.hideKeyboard(screen, screen.commentEdit);
                }

                // prepare reason selection dialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(screen);
                builder.setCancelable(true);
                builder.setTitle(app.sync.TranslationManager.getTranslation(StringIds.mpost_course_incomplete_reason_select));
                // The item order matters, because the picker stores the tapped index as the
                // reason: the first entry gives 0 and the last, other justified, gives 6.
                builder.setItems(new CharSequence[] {
                        app.sync.TranslationManager.getTranslation(StringIds.mpost_course_incomplete_reason_missing_defective),
                        app.sync.TranslationManager.getTranslation(StringIds.mpost_course_incomplete_reason_area_inaccessible),
                        app.sync.TranslationManager.getTranslation(StringIds.mpost_course_incomplete_reason_started_tour_error),
                        app.sync.TranslationManager.getTranslation(StringIds.mpost_course_incomplete_reason_test_training),
                        app.sync.TranslationManager.getTranslation(StringIds.mpost_course_incomplete_reason_call_out_emergency),
                        app.sync.TranslationManager.getTranslation(StringIds.mpost_course_incomplete_reason_other),
                        app.sync.TranslationManager.getTranslation(StringIds.mpost_course_incomplete_reason_other_justified)},
                        new CourseIncompleteReasonListener(screen));

                // show reason selection dialog
                builder.create().show();
                break;
        }
    }

}
