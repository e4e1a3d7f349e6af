package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.model4.NearbyLwpAlert;
import app.sync.AppBootstrap;
import app.sync.BreakManager;
import app.sync.NearbyLwpAlerts;
import app.util.ServiceLocator;
import app.util.TrackingService;

import com.nortedor.mpost.ui2.frm_break;

/**
 * Clicks on the status bar and its pop-ups, by action: 0 and 1 dismiss or navigate to a nearby
 * lone-worker alert, 2 and 7 open the lone-worker timer menu from the icon or the countdown, 3
 * opens the break of a break pop-up, 4 is the header's close button, 5 its action icon and 6 the
 * PTT button. The pop-ups carry their entry in the clicked view's tag.
 */
public final class OnItemClickListener implements View.OnClickListener {
    public final StatusBarActivity activity;
    public final int action;

    public OnItemClickListener(StatusBarActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        StatusBarActivity activity = this.activity;
        Object tag = view != null ? view.getTag() : null;
        switch (action) {
            case 0:
                if (tag instanceof NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry) {
                    NearbyLwpAlert alert = ((NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry) tag).alert;
                    Context context = AppBootstrap.appContext;
                    if (alert != null && context != null) {
                        alert.deleteFromContext(context);
                        NearbyLwpAlerts.NearbyLwpCache.refreshAlerts(context);
                    }
                }
                break;
            case 1:
                if (tag instanceof NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry) {
                    NearbyLwpAlerts.startNavigation(activity, ((NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry) tag).alert);
                }
                break;
            case 2:
            case 7:
                openTimerMenu(activity);
                break;
            case 3:
                if (tag instanceof BreakManager.BreakNotifier.NotificationEntry) {
                    Intent intent = new Intent(activity, frm_break.class);
                    intent.putExtra("BreakBucketTemplateID",
                            ((BreakManager.BreakNotifier.NotificationEntry) tag).breakOccurrence.breakBucketTemplateId);
                    activity.startActivity(intent);
                }
                break;
            case 4:
                activity.onPopupClick(view);
                break;
            case 5:
                activity.onPttStateChanged();
                break;
            case 6:
                activity.openPttMain();
                break;
        }
    }

    /**
     * Offers starting the risk-zone timer when none runs (and the shift allows it), ending it when
     * one runs, and the urgent timer when one runs or the safety timer applies. Nothing opens
     * while lone-worker protection is inactive or no entry applies.
     */
    public static void openTimerMenu(StatusBarActivity activity) {
        TrackingService trackingService = ServiceLocator.trackingService;
        if (!trackingService.isIdle()) {
            return;
        }
        boolean riskZoneEnabled = trackingService.isEnabled(activity);
        boolean customEnabled = trackingService.isConnected(activity);
        boolean start = false;
        boolean end = false;
        boolean safety = false;
        if (trackingService.createRetrier() == null) {
            if (riskZoneEnabled) {
                start = activity.isValviRoAllowed();
            }
            if (customEnabled) {
                start = true;
            }
        } else {
            end = customEnabled || activity.isValviRoAllowed();
            safety = riskZoneEnabled || customEnabled;
        }
        if (!safety) {
            safety = trackingService.createHandler() != null;
        }
        boolean urgent = trackingService.createUploader() != null || safety;
        if (start || urgent || end) {
            MenuDialogFactory.createMenuDialog(activity, start, urgent, end).show();
        }
    }
}
