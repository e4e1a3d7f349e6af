/*
 * Carries out frm_menu's menu entries by actionId, mostly by opening another screen through
 * ViewInflater.openActivity or startActivityForResult. Some entries close the drawer first, some
 * are gated by AppBootstrap.isActionAllowed, and shift, guardroom, synchronize and quit are
 * refused with showCannotDoPendingTour while TourManager returns a current tour. Entry 2 toggles
 * GPS tracking, and entry 26 creates a report entry before opening it. Any id above 28 opens the
 * badge check screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.bus.MPostHelper;
import app.sync.AppBootstrap;
import app.ids.StringIds;
import app.model2.ReportEntry;
import app.model4.NonCompliance;
import app.model4.Session;
import app.sync.SessionManager;
import app.sync.SyncedEntity;
import app.sync.TourManager;
import app.sync.TranslationManager;
import app.view.ViewInflater;
import app.util.StringUtils;
import location.gps.GpsManager;

import com.nortedor.mpost.queued.action.NotifyGpsTrackingChangeQAE;
import com.nortedor.mpost.ui2.badgecheck.frm_badge_check;
import com.nortedor.mpost.ui2.frm_add_tag;
import com.nortedor.mpost.ui2.frm_add_tour;
import com.nortedor.mpost.ui2.frm_audit_select;
import com.nortedor.mpost.ui2.frm_break_menu;
import com.nortedor.mpost.ui2.frm_bunch_main;
import com.nortedor.mpost.ui2.frm_change_guardroom;
import com.nortedor.mpost.ui2.frm_change_password;
import com.nortedor.mpost.ui2.frm_lock_main;
import com.nortedor.mpost.ui2.frm_lwp_test;
import com.nortedor.mpost.ui2.frm_material_select;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_noncompliance_main;
import com.nortedor.mpost.ui2.frm_officerdetails_select;
import com.nortedor.mpost.ui2.frm_orders_select;
import com.nortedor.mpost.ui2.frm_parkingvehicle_select;
import com.nortedor.mpost.ui2.frm_pending_events;
import com.nortedor.mpost.ui2.frm_planned_events;
import com.nortedor.mpost.ui2.frm_preferences;
import com.nortedor.mpost.ui2.frm_shift_menu;
import com.nortedor.mpost.ui2.frm_synchronize;
import com.nortedor.mpost.ui2.frm_visitor_main;
import com.nortedor.mpost.ui2.identifytag.frm_tag_identify;
import com.nortedor.mpost.ui2.logbook.frm_logbook;
import com.nortedor.mpost.ui2.schedule.frm_schedule;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_main;

import java.util.Date;

public final class MenuClickListener implements View.OnClickListener {
    public final frm_menu menuScreen;
    
    /**
     * Fixed at construction, so each listener instance always performs the same entry's action.
     */
    public final int actionId;

    public MenuClickListener(frm_menu menuScreen, int actionId) {
        this.actionId = actionId;
        this.menuScreen = menuScreen;
    }

    @Override
    public void onClick(View view) {
        frm_menu menu = menuScreen;
        switch (actionId) {
            case 0: {
                // The drawer is closed before the new screen starts, so it is not still open when
                // the menu comes back.
                menu.closeDrawer();
                Intent intent = new Intent(menu, frm_officerdetails_select.class);
                // This screen is opened without a result request, unlike the password, orders,
                // guardroom and synchronize entries.
                intent.putExtra("Purpose", 1);
                menu.startActivity(intent);
                break;
            }
            case 1:
                // Parking, bunch, lock and visitor screens open only when actions are allowed (not on an
                // enforced break).
                if (AppBootstrap.isActionAllowed(menu)) {
                    ViewInflater.openActivity(menu, menu, frm_parkingvehicle_select.class);
                }
                break;
            case 2: {
                menu.closeDrawer();
                // Without a session, the toggle does nothing at all.
                Session session = SessionManager.getSession();
                if (session != null) {
                    boolean wasRemote = session.isRemote;
                    // isRemote marks tracking as off: setting it true disables GPS tracking and
                    // clearing it enables tracking, as the toast text shows.
                    boolean isNowRemote = !wasRemote;
                    session.isRemote = isNowRemote;
                    // The flipped flag is applied through updateFromContext before the toast,
                    // GpsManager.startTracking and the upload use the new state.
                    session.updateFromContext(menu);

                    Toast.makeText(menu,
                            TranslationManager.getTranslation(isNowRemote
                                    ? StringIds.mpost_menu_gpstracking_is_disabled
                                    : StringIds.mpost_menu_gpstracking_is_enabled),
                            Toast.LENGTH_LONG).show();

                    GpsManager.startTracking(menu, true);
                    Date now = StringUtils.getCurrentDate(menu);
                    // The change is queued as a NotifyGpsTrackingChangeQAE stamped with the date
                    // from StringUtils.getCurrentDate and handed to MPostHelper.requestUpload.
                    NotifyGpsTrackingChangeQAE qae = new NotifyGpsTrackingChangeQAE(0);
                    qae.changedAt = now;
                    // trackingEnabled is the old isRemote value, the inverse of the new one: going
                    // remote (true) reports tracking as false.
                    qae.trackingEnabled = wasRemote;
                    MPostHelper.requestUpload(qae);
                    // The drawer items and dashboard cards are rebuilt after the toggle.
                    menu.drawerAdapter.rebuild();
                    frm_menu.DashboardAdapter.refreshCards(menu.dashboardAdapter);
                }
                break;
            }
            case 3:
                if (AppBootstrap.isActionAllowed(menu)) {
                    ViewInflater.openActivity(menu, menu, frm_bunch_main.class);
                }
                break;
            case 4:
                if (AppBootstrap.isActionAllowed(menu)) {
                    ViewInflater.openActivity(menu, menu, frm_lock_main.class);
                }
                break;
            case 5:
                if (AppBootstrap.isActionAllowed(menu)) {
                    ViewInflater.openActivity(menu, menu, frm_visitor_main.class);
                }
                break;
            case 6:
                // Course, DAR entry and event selection are handled by frm_menu itself.
                menu.openCourseSelect();
                break;
            case 7:
                menu.openDarEntrySelect();
                break;
            case 8:
                menu.openEventSelect();
                break;
            case 9:
                // Logbook, pending and planned events, test, add tag, add tour, preferences,
                // identify, break, audit, material, timekeeping and schedule open with no
                // precondition.
                ViewInflater.openActivity(menu, menu, frm_logbook.class);
                break;
            case 10: {
                menu.closeDrawer();
                // Request codes 6, 4, 1 and 5 let frm_menu tell apart the results of password
                // change, orders, guardroom change and synchronize.
                menu.startActivityForResult(new Intent(menu, frm_change_password.class), 6);
                break;
            }
            case 11: {
                menu.closeDrawer();
                menu.startActivityForResult(new Intent(menu, frm_orders_select.class), 4);
                break;
            }
            case 12:
                ViewInflater.openActivity(menu, menu, frm_pending_events.class);
                break;
            case 13:
                ViewInflater.openActivity(menu, menu, frm_planned_events.class);
                break;
            case 14:
                // loadCurrentTour is called on each click, so the check uses the tour state at the
                // moment of the tap.
                if (TourManager.loadCurrentTour() != null) {
                    menu.showCannotDoPendingTour();
                } else {
                    ViewInflater.openActivity(menu, menu, frm_shift_menu.class);
                }
                break;
            case 15:
                ViewInflater.openActivity(menu, menu, frm_lwp_test.class);
                break;
            case 16:
                ViewInflater.openActivity(menu, menu, frm_add_tag.class);
                break;
            case 17:
                ViewInflater.openActivity(menu, menu, frm_add_tour.class);
                break;
            case 18:
                if (TourManager.loadCurrentTour() != null) {
                    menu.showCannotDoPendingTour();
                } else {
                    menu.closeDrawer();
                    menu.startActivityForResult(new Intent(menu, frm_change_guardroom.class), 1);
                }
                break;
            case 19:
                ViewInflater.openActivity(menu, menu, frm_preferences.class);
                break;
            case 20:
                ViewInflater.openActivity(menu, menu, frm_tag_identify.class);
                break;
            case 21:
                if (TourManager.loadCurrentTour() != null) {
                    menu.showCannotDoPendingTour();
                } else {
                    // The drawer is closed only on the allowed path; a refused entry leaves it as
                    // it was.
                    menu.closeDrawer();
                    menu.startActivityForResult(new Intent(menu, frm_synchronize.class), 5);
                }
                break;
            case 22:
                if (TourManager.loadCurrentTour() != null) {
                    menu.showCannotDoPendingTour();
                } else {
                    menu.closeDrawer();
                    menu.confirmQuit();
                }
                break;
            case 23:
                ViewInflater.openActivity(menu, menu, frm_break_menu.class);
                break;
            case 24:
                ViewInflater.openActivity(menu, menu, frm_audit_select.class);
                break;
            case 25:
                ViewInflater.openActivity(menu, menu, frm_material_select.class);
                break;
            case 26: {
                menu.closeDrawer();
                // A ReportEntry stamped with the current date is created and synced first, so the
                // non-compliance screen gets an existing record key through NonComplianceID.
                Date now = StringUtils.getCurrentDate(menu);
                SyncedEntity<NonCompliance> entry = new ReportEntry(now);
                entry.sync();
                Intent intent = new Intent(menu, frm_noncompliance_main.class);
                intent.putExtra("NonComplianceID", entry.getRecordKey());
                menu.startActivity(intent);
                break;
            }
            case 27:
                ViewInflater.openActivity(menu, menu, frm_timekeeping_main.class);
                break;
            case 28:
                ViewInflater.openActivity(menu, menu, frm_schedule.class);
                break;
            default:
                // The default branch covers every id from 29 upward, as well as negative ids.
                ViewInflater.openActivity(menu, menu, frm_badge_check.class);
                break;
        }
    }
}
