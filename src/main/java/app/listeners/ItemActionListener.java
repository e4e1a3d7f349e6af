/*
 * Handles status bar clicks on StatusBarActivity according to the mode set at construction. Alert
 * and break modes read an entry from the clicked view's tag, update the matching database record
 * through the app context, then rebuild the alert or break notification cache. Tracking modes read
 * flags and timers from ServiceLocator.trackingService and work out which of start, extend and
 * stop apply. They then either ask to confirm cancelling an active alarm or open the menu from
 * MenuDialogFactory. In the tracking modes nothing happens unless tracking is idle.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import app.alarm.LoneWorkerAlarm;
import app.db.DbRecord;
import app.dialog.ActionClickListener;
import app.ids.StringIds;
import app.model4.BreakBucketOccurrence;
import app.db.DatabaseManager;
import app.ui.callbacks.DialogDismissListener;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackingService;
import app.sync.AppBootstrap;
import app.sync.BreakManager;
import app.sync.NearbyLwpAlerts;
import app.sync.TranslationManager;

/**
 * Click handler for status bar controls. Mode 0 dismisses a nearby alert, 1 navigates to it, 3
 * acknowledges a break notification, 4 opens the popup, 5 notifies the screen (timer icon) and 6
 * opens push-to-talk. Mode 2 and the default offer tracking options.
 */
public final class ItemActionListener implements View.OnClickListener {

    private final StatusBarActivity owner;

    private final int mode;

    public ItemActionListener(StatusBarActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // A null view or another tag type is ignored. Dismissing needs both a record
                // and the app context.
                Object tag = (view != null) ? view.getTag() : null;
                if (tag instanceof NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry) {
                    DbRecord record = ((NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry) tag).alert;
                    Context context = AppBootstrap.appContext;
                    if (record != null && context != null) {
                        // The record is deleted before the refresh, so the rebuilt cache no longer
                        // holds it.
                        record.deleteFromContext(context);
                        NearbyLwpAlerts.NearbyLwpCache.refreshAlerts(context);
                    }
                }
                break;
            }
            case 1: {
                Object tag = (view != null) ? view.getTag() : null;
                if (tag instanceof NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry) {
                    // Unlike mode 0, no app context is needed; the owner activity starts the
                    // navigation.
                    NearbyLwpAlerts.startNavigation(owner, ((NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry) tag).alert);
                }
                break;
            }
            case 3: {
                Object tag = (view != null) ? view.getTag() : null;
                if (tag instanceof BreakManager.BreakNotifier.NotificationEntry) {
                    // The break is matched by its template id, not by the occurrence held in the
                    // tag. The unacknowledged occurrence that queryOne returns for that template
                    // is the one acknowledged.
                    String templateId = ((BreakManager.BreakNotifier.NotificationEntry) tag).breakOccurrence.breakBucketTemplateId;
                    Context context = AppBootstrap.appContext;
                    if (context != null && !StringUtils.isBlank(templateId)) {
                        BreakBucketOccurrence occurrence = DatabaseManager.queryOne(context, BreakBucketOccurrence.class,
                                "FK_BreakBucketTemplate= ? AND Acknowledged=0", templateId, null);
                        // With no unacknowledged occurrence nothing is updated and the
                        // notifications are not refreshed.
                        if (occurrence != null) {
                            occurrence.acknowledged = true;
                            occurrence.updateFromContext(context);
                            // The refresh runs after the update, so the notifications are rebuilt
                            // from the acknowledged data.
                            BreakManager.BreakNotifier.refreshBreakNotifications(context);
                        }
                    }
                }
                break;
            }
            case 5: {
                owner.onPttStateChanged();
                break;
            }
            case 6: {
                owner.openPttMain();
                break;
            }
            case 4: {
                owner.onPopupClick(view);
                break;
            }
            case 2: {
                TrackingService tracking = ServiceLocator.trackingService;
                if (tracking.isIdle()) {
                    TrackingService.SyncState alarm = tracking.getAlarm();
                    boolean valviRo = tracking.isEnabled(owner);
                    boolean manDown = tracking.isConnected(owner);
                    boolean breaks = tracking.canStart(owner);
                    boolean muted = tracking.isPaused();
                    boolean showExtend = owner.isValviRoAllowed();
                    boolean showStart = false;
                    // valviRoActive needs both the valviRo flag and the owner's permission. It is
                    // captured here because showExtend is reused below as a menu flag.
                    boolean valviRoActive = valviRo && showExtend;
                    // An active alarm asks for confirmation, except a risk zone alarm without lone worker tracking
                    boolean confirmCancel;
                    if (alarm != null && !muted) {
                        LoneWorkerAlarm event = (LoneWorkerAlarm) alarm;
                        // Example: a type 18 alarm with zoneType RiskZone while valviRoActive is
                        // false skips confirmation and falls through to the menu. With a null
                        // zoneType, the comparison uses an empty string, so confirmation is still
                        // asked.
                        if (event.type == 18) {
                            String zoneType = event.zoneType;
                            if ((zoneType == null ? "" : zoneType).equals("RiskZone") && !valviRoActive) {
                                confirmCancel = false;
                            } else {
                                confirmCancel = true;
                            }
                        } else {
                            confirmCancel = true;
                        }
                    } else {
                        confirmCancel = false;
                    }
                    boolean showStop;
                    // With valviRo on, a running primary timer offers stop and leaves showExtend
                    // at the permission value. Without a primary timer, start is offered only if
                    // not muted and permitted, and extend is withdrawn.
                    if (valviRo) {
                        if (tracking.getPrimaryTimer() != null) {
                            showStop = true;
                        } else {
                            showStart = !muted && showExtend;
                            showStop = false;
                            showExtend = false;
                        }
                    } else {
                        showStop = false;
                        showExtend = false;
                    }
                    // manDown overrides the valviRo result. With no primary timer, start depends
                    // only on muted; otherwise stop and extend are both offered, even if valviRo
                    // gave no extend.
                    if (manDown) {
                        if (tracking.getPrimaryTimer() == null) {
                            showStart = !muted;
                        } else {
                            showStop = true;
                            showExtend = true;
                        }
                    }
                    // A running secondary timer adds stop only when breaks is true.
                    if (breaks && tracking.getSecondaryTimer() != null) {
                        showStop = true;
                    }
                    // When confirmation is needed the menu is not shown at all. Example: valviRo
                    // on and permitted, not muted, no timers, manDown off and no alarm gives start
                    // only, so the menu offers just start; with all three flags false nothing
                    // opens.
                    if (confirmCancel) {
                        new AlertDialog.Builder(owner)
                                .setCancelable(true)
                                .setIcon(2131165559)
                                .setTitle(TranslationManager.getTranslation(StringIds.mpost_lwp_cancel_alarm_confirm))
                                .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new ActionClickListener(1, owner))
                                .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(4))
                                .create()
                                .show();
                    } else if (showStart || showExtend || showStop) {
                        MenuDialogFactory.createMenuDialog(owner, showStart, showExtend, showStop).show();
                    }
                }
                break;
            }
            default: {
                TrackingService tracking = ServiceLocator.trackingService;
                if (tracking.isIdle()) {
                    boolean muted = tracking.isPaused();
                    boolean valviRo = tracking.isEnabled(owner);
                    boolean manDown = tracking.isConnected(owner);
                    TrackingService.SyncSink session = tracking.getPrimaryTimer();
                    // showStop starts true and changes only when something runs or no tertiary
                    // timer exists. So a tertiary timer alone keeps stop on offer.
                    boolean showStop = true;
                    boolean hasRunning = false;
                    boolean showExtend;
                    boolean showStart;
                    // With a primary timer, start is never offered and extend follows manDown or
                    // the owner's permission. The timer counts as running only if valviRo or
                    // manDown is on.
                    if (session != null) {
                        showExtend = manDown || owner.isValviRoAllowed();
                        hasRunning = valviRo || manDown;
                        showStart = false;
                    } else {
                        if (valviRo) {
                            boolean allowed = owner.isValviRoAllowed();
                            if (!muted && allowed) {
                                showStart = true;
                            } else {
                                showStart = false;
                            }
                        } else {
                            showStart = false;
                        }
                        // manDown overrides the valviRo result, so start then depends only on
                        // muted.
                        if (manDown) {
                            showStart = !muted;
                        }
                        showExtend = false;
                    }
                    // Unlike mode 2, there is no breaks check here; any secondary timer counts as
                    // running.
                    if (!hasRunning && tracking.getSecondaryTimer() != null) {
                        hasRunning = true;
                    }
                    // Example: with no timers at all, hasRunning is false and the tertiary timer
                    // is null, so showStop becomes false and the menu opens only if start or
                    // extend is offered.
                    if (hasRunning || tracking.getTertiaryTimer() == null) {
                        showStop = hasRunning;
                    }
                    if (showStart || showExtend || showStop) {
                        MenuDialogFactory.createMenuDialog(owner, showStart, showExtend, showStop).show();
                    }
                }
                break;
            }
        }
    }
}
