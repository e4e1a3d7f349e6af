/*
 * Dialog button handler for the course main screen, with three roles set by the action code. Code
 * 0 ends the round with no reason or comment and closes the screen. Code 1 acts on the list item
 * that was picked. Any other value asks the system to turn on Bluetooth.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.nortedor.mpost.ui2.frm_course_main;

public final class CourseMainDialogListener implements DialogInterface.OnClickListener {

    private final int action;
    private final frm_course_main screen;

    public CourseMainDialogListener(frm_course_main screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // end the round without a reason
                app.sync.TourManager.endRound(null, null, screen.missionTaskOccurrenceId);
                screen.finish();
                break;

            case 1:
                // end the tour, or put it on hold and leave
                switch (which) {
                    // Item 0 goes on to confirm ending the tour, and item 1 puts the current tour
                    // on hold and leaves; other indexes only dismiss the dialog.
                    case 0:
                        screen.confirmEndTour();
                        break;
                    case 1:
                        app.sync.TourManager.putOnHold(app.sync.TourManager.loadCurrentTour());
                        screen.finish();
                        break;
                }

                dialog.dismiss();
                break;

            default:
                // ask the system to enable bluetooth
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                // If no activity can handle the enable request, the exception is swallowed and the
                // dialog is still dismissed.
                try {
                    screen.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
                break;
        }
    }

}
