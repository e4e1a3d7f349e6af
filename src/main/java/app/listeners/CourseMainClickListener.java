/*
 * Routes clicks on the course main screen's buttons by the action code fixed at construction.
 * Codes 0 to 2 call screen methods that confirm the end of the tour, start a barcode scan or
 * toggle the panel. Code 3 opens the tour map, and code 4 starts a scan with the flag set to true.
 * Codes 5 to 7 and any other value first hide the panel and then open the report, order, event or
 * pending-events screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_course_main;
import com.nortedor.mpost.ui2.frm_darentry_select;
import com.nortedor.mpost.ui2.frm_event_select;
import com.nortedor.mpost.ui2.frm_orders_select;
import com.nortedor.mpost.ui2.frm_pending_events;
import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;

public final class CourseMainClickListener implements View.OnClickListener {

    private final int action;
    private final frm_course_main screen;

    public CourseMainClickListener(frm_course_main screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // get target screen

        // determine action to perform based on its ID
        switch (action) {
            case 0:
                // tour end button
                screen.confirmEndTour();
                break;

            // startBarcodeScan gets false here and true in case 4; the two buttons share the
            // method and differ only in this flag.
            case 1:
                // barcode scan button
                screen.startBarcodeScan(false);
                break;

            case 2:
                // panel toggle button
                screen.togglePanel();
                break;

            case 3:
                // map button
                screen.startActivity(new Intent(screen, frm_tour_map.class));
                break;

            case 4:
                screen.startBarcodeScan(true);
                break;

            // Case 5, the cases after it and the default all call hidePanel(false) before starting
            // the next screen; the map in case 3 opens without hiding the panel.
            case 5:
                // dar button
                screen.hidePanel(false);
                Intent i = new Intent(screen, frm_darentry_select.class);
                // The current tour's id is passed to the next screen as the RoundId extra.
                i.putExtra("RoundId", screen.tourData.getId());
                screen.startActivity(i);
                break;

            case 6:
                // order button
                screen.hidePanel(false);
                screen.startActivity(new Intent(screen, frm_orders_select.class));
                break;

            case 7:
                // event button
                screen.hidePanel(false);
                screen.startActivity(new Intent(screen, frm_event_select.class));
                break;

            default:
                // pending button
                screen.hidePanel(false);
                screen.startActivity(new Intent(screen, frm_pending_events.class));
                break;
        }
    }

}
