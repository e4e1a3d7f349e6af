/*
 * Start and popup handler for the course-start screen. The start path refuses while a current tour
 * is loaded, showing a toast, and otherwise starts or resumes the round for the screen's course
 * and any scheduled event id in the screen's extras. Only a non-null result updates the
 * scheduled-event notifications and opens the course main screen with the task occurrence id. If
 * the bootstrap check disallows the action, launchError stays null, so no toast shows and the
 * screen stays open.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.ids.StringIds;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.frm_course_main;
import com.nortedor.mpost.ui2.frm_course_start;

public final class CourseStartClickListener implements View.OnClickListener {

    private final int action;
    private final frm_course_start screen;

    public CourseStartClickListener(frm_course_start screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // start button

                // set launch notice
                String launchError = null;

                // verify tour exclusion
                if (app.sync.TourManager.loadCurrentTour() != null) {
                    launchError = app.sync.TranslationManager.getTranslation(StringIds.mpost_course_start_tour_pending);
                }
                else if (!app.sync.AppBootstrap.isActionAllowed(screen)) {
                    // do nothing
                }
                else {
                    // check for scheduled event data
                    String eventId = screen.extras.getString("ScheduledEventId");

                    // start or resume status
                    if (app.sync.TourManager.startRound(screen.course, eventId) != null) {
                        // An empty event id is treated like null, so only the notifications are
                        // refreshed.
                        if (!StringUtils.isNullOrEmpty(eventId)) {
                            app.sync.ScheduledEventNotifier.setEventStarted(screen, eventId, true);
                        } else {
                            app.sync.ScheduledEventNotifier.refreshNotifications(screen);
                        }

                        // pass on task reference for the completion check
                        Intent j;
                        j = new Intent(screen, frm_course_main.class);
                        j.putExtra("MissionTaskOccurrenceID", screen.taskOccurrenceId);
                        screen.startActivity(j);
                    }

                    // Runs whether or not startRound returned a round, so a start that returns
                    // null closes the screen with no message.
                    screen.finish();
                }

                // inform of a launch error
                if (launchError != null) {
                    Toast.makeText(screen, launchError, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // popup info menu
                this.screen.onPopupClick(view);
                break;
        }
    }

}
