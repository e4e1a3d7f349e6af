/*
 * Provides an abstract base screen that adds a shared status bar, alert dialogs and popups, an
 * inactivity auto-close timer, a lone-worker countdown label, NFC tag reading and a hardware scan
 * key to any activity built on it. The lifecycle drives it: onCreate binds optional views by id,
 * onStart registers EventReceiver and refreshes every indicator, onResume registers
 * UrgentReceiver, opens urgent screens and enables NFC, and onPause and onStop undo those steps.
 * Broadcasts and user input reach subclasses through overridable hooks such as onTagDiscovered,
 * onBadgeDiscovered, onAssignmentChanged and onBarcodeScanned. The Timer thread and the
 * CountdownTask thread share timing state with the main thread through volatile fields and
 * published progress.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.alarm.ValviRoTimer;
import app.alarm.LoneWorkerAlarm;
import app.audio.PushToTalkManager;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.dialog.ActionTouchListener;
import app.dialog.DialogClickListener;
import app.ids.StringIds;
import app.model2.ContactModel;
import app.model4.ApplicationUser;
import app.model4.BreakBucketOccurrence;
import app.model4.CertifiedMessage;
import app.model4.MissionOccurrence;
import app.model4.Session;
import app.sync.AppBootstrap;
import app.sync.BreakManager;
import app.sync.FormSyncHelper;
import app.sync.MissionAlerts;
import app.sync.NearbyLwpAlerts;
import app.sync.SessionManager;
import app.sync.ShiftManager;
import app.sync.SubscriptionFeatures;
import app.sync.SyncedEntity;
import app.sync.TranslationManager;
import app.ui.callbacks.DialogDismissListener;
import app.util.DeviceUtils;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackingService;
import app.util.ContextStringResolver;

import com.nortedor.mpost.R;
import com.nortedor.mpost.nfc.rcv_tag_discovered;
import com.nortedor.mpost.queued.action.SetTimerProtectionStateQAE;
import com.nortedor.mpost.ui2.frm_certifiedmessage;
import com.nortedor.mpost.ui2.frm_lwp_urgent_timer;
import com.nortedor.mpost.ui2.frm_ptt_main;
import com.nortedor.mpost.ui2.frm_visitor_checkin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Views are looked up in onCreate right after super.onCreate, so the subclass layout must already
 * be set at that point. Any id missing from the layout leaves its field null, and the feature tied
 * to that view is skipped.
 */
public abstract class StatusBarActivity extends AppCompatActivity {

    // indexed by [charging ? 1 : 0][(level + 4) / 10]
    public static final int[][] batteryIcons = {{
            R.drawable.status_bat4,
            R.drawable.status_bat10,
            R.drawable.status_bat20,
            R.drawable.status_bat30,
            R.drawable.status_bat40,
            R.drawable.status_bat50,
            R.drawable.status_bat60,
            R.drawable.status_bat70,
            R.drawable.status_bat80,
            R.drawable.status_bat90,
            R.drawable.status_bat100
    }, {
            R.drawable.status_bat4_oplaad,
            R.drawable.status_bat10_oplaad,
            R.drawable.status_bat20_oplaad,
            R.drawable.status_bat30_oplaad,
            R.drawable.status_bat40_oplaad,
            R.drawable.status_bat50_oplaad,
            R.drawable.status_bat60_oplaad,
            R.drawable.status_bat70_oplaad,
            R.drawable.status_bat80_oplaad,
            R.drawable.status_bat90_oplaad,
            R.drawable.status_bat100_oplaad
    }};

    /**
     * Indexed by signal level 0 to 4. updateSignalIcon maps any level outside that range to index
     * 0 before the lookup.
     */
    public static final int[] signalIcons = {R.drawable.status_network_signal0, R.drawable.status_network_signal1, R.drawable.status_network_signal2, R.drawable.status_network_signal3, R.drawable.status_network_signal4};

    /**
     * Receives the app broadcasts and, when FAKE_ANDROID_BAR is set, the system broadcasts that
     * onStart registers. It sends each action to a method on the outer activity and ignores
     * actions it does not know.
     */
    public final class EventReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action;
            if (null != intent) {
                action = intent.getAction();
            } else {
                action = null;
            }
            final StatusBarActivity that = StatusBarActivity.this;
            // Switching on a null String throws, so a null intent or null action is mapped to ""
            // and falls into the default branch.
            switch (action != null ? action : "") {
                case "Broadcast.TAG_DISCOVERED":
                    // A missing extra becomes "", which the blank check then filters out, so
                    // onTagDiscovered only ever receives a non-blank id with reader id "NFC".
                    String tagid = intent.getStringExtra("NFCManager.ExtraTagId");
                    if (null == tagid) {
                        tagid = "";
                    }
                    if (!StringUtils.isBlank(tagid)) {
                        that.onTagDiscovered(tagid, "NFC");
                    }
                    break;
                case "Broadcast.BADGE_DISCOVERED":
                    String badgenumber = intent.getStringExtra("NFCManager.ExtraBadgeNumber");
                    if (null == badgenumber) {
                        badgenumber = "";
                    }
                    if (!StringUtils.isBlank(badgenumber)) {
                        that.onBadgeDiscovered(badgenumber);
                    }
                    break;
                case "Broadcast.ASSIGNMENT_CHANGED":
                    // A visitor check-in screen does not get the hook; it closes once no session
                    // remains, the same check onStart makes. Every other screen gets
                    // onAssignmentChanged.
                    if (that.isVisitorCheckinScreen()) {
                        if (null == SessionManager.getSession()) {
                            that.finish();
                        }
                    } else {
                        that.onAssignmentChanged();
                    }
                    break;
                case "Broadcast.MISSION_CHANGE":
                    // Each dialog and popup case is gated by its feature flag, so a subclass that
                    // clears a flag stops that broadcast from opening anything.
                    if (that.featureFlags.mission) {
                        that.showMissionDialog();
                    }
                    break;
                case "Broadcast.BREAK_NOTIFICATION_CHANGE":
                    if (that.featureFlags.breakDialog) {
                        that.showBreakDialog();
                    }
                    if (that.featureFlags.breakPopup) {
                        that.showBreakPopup();
                    }
                    break;
                case "Broadcast.NEARBYLWPALERT_CHANGE":
                    if (that.featureFlags.nearbyAlert) {
                        that.showNearbyAlert();
                    }
                    break;
                case "IMobileGuardManager.CONNECTION_CHANGED":
                    if (null != that.guardIcon) {
                        // The icon shows the active state when ServiceLocator.syncInfo is empty,
                        // the same test onStart uses for its first render.
                        final boolean connected = ServiceLocator.syncInfo.isEmpty();
                        that.guardIcon.setImageResource(connected ? R.drawable.status_mguard_active : R.drawable.status_mguard_inactive);
                    }
                    break;
                case "PushToTalkManager.PTT_CHANNEL_SWITCH_CHANGE":
                    that.updateCountdownDialog();
                    break;
                case "IValviRoManager.STATUS_CHANGE":
                    that.updateValviRoPanel();
                    break;
                case "Broadcast.PTTCHANNEL_CHANGE":
                    that.updatePttButton();
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    that.updateBatteryIcon();
                    break;
                case Intent.ACTION_TIME_TICK:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    // The time is written only while the status bar is shown, and this check reads
                    // statusBar whenever timeText exists. ACTION_TIME_TICK arrives once a minute,
                    // and the time-changed and timezone broadcasts catch manual clock changes.
                    if ((null != that.timeText) && (that.statusBar.getVisibility() == View.VISIBLE)) {
                        that.timeText.setText(MPostHelper.formatTime(new Date()));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the two broadcasts that can interrupt the user. It is registered in onResume and
     * removed in onPause, so it acts only while the screen is in the foreground.
     */
    public final class UrgentReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action;
            if (null != intent) {
                action = intent.getAction();
            } else {
                action = null;
            }
            final StatusBarActivity that = StatusBarActivity.this;
            // There is no default branch, so any other action falls through and nothing happens.
            switch (action != null ? action : "") {
                case "Broadcast.CERTIFIEDMESSAGE_CHANGE":
                    if (that.featureFlags.certifiedMessage) {
                        that.showCertifiedMessage();
                    }
                    break;
                case "Broadcast.URGENT_TIMER_CHANGE":
                    if (that.featureFlags.urgentTimer) {
                        // The urgent timer screen opens only when the tracking service has an
                        // urgent timer running.
                        if (null != ServiceLocator.trackingService.getTertiaryTimer()) {
                            that.startActivity(new Intent(that, frm_lwp_urgent_timer.class));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the Timer's own thread, not the main thread, every 500 ms once the first delay has
     * passed. It compares the clock with the volatile deadline that onUserInteraction keeps moving
     * forward through resetTimerDeadline.
     */
    public final class ProtectionTimerTask extends TimerTask {

        @Override
        public final void run() {
            // System.nanoTime is monotonic, so wall-clock or timezone changes neither trigger nor
            // postpone the auto-close.
            final long current = System.nanoTime();
            final StatusBarActivity that = StatusBarActivity.this;
            // Past the deadline the screen closes; finish cancels this timer.
            if (current > that.timerDeadlineNanos) { // inactivity deadline passed
                that.onAutoClose();
            }
        }
    }

    /**
     * Runs an endless polling loop on a pool thread. The loop computes the blink state of the
     * icon, the countdown label, its colour and its visibility, and publishes progress only when
     * one of them changed. onProgressUpdate then applies the values on the main thread.
     */
    public final class CountdownTask extends AsyncTask<Void, Void, Void> {

        /**
         * These four fields hold the last published values. The background loop writes them and
         * compares against them; onProgressUpdate reads them.
         */
        public int iconVisibility;
        public int lwpVisibility;
        public String newCountdownLabel;
        public int newCountdownColor;

        public final Activity activity;

        public CountdownTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPreExecute() {
            final StatusBarActivity that = StatusBarActivity.this;
            // The loop starts from the current view states, taking VISIBLE for a missing icon and
            // GONE for a missing label, so the first pass publishes only real changes.
            this.iconVisibility = (null == that.pttIcon) ? View.VISIBLE : that.pttIcon.getVisibility();
            this.lwpVisibility = (null == that.lwpStatusText) ? View.GONE : that.lwpStatusText.getVisibility();
            // The colour starts at 0 and the label at null, so the first computed label and colour
            // always differ and are published.
            this.newCountdownColor = 0;
        }

        @Override
        public final Void doInBackground(Void... params) {
            final TrackingService trackingService = ServiceLocator.trackingService;
            boolean dirty = false;

            // cancel(true) both sets the cancelled flag and interrupts the sleep below, so the
            // loop exits either at this check or through the catch.
            while (!this.isCancelled()) {

                if (trackingService.isRunning()) {
                    // blink the icon: hidden during the first half of every second
                    final int newIconVisibility = ((System.nanoTime() % 1000000000L) < 500000000L) ? View.INVISIBLE : View.VISIBLE;
                    if (this.iconVisibility != newIconVisibility) {
                        this.iconVisibility = newIconVisibility;
                        dirty = true;
                    }
                }

                // The next timer is cast to ValviRoTimer. A null result means no timer is pending,
                // and the label is then hidden.
                final ValviRoTimer valviRo = (ValviRoTimer) trackingService.getNextTimer();
                final int newLwpVisibility;
                if (null != valviRo) {
                    final int remaining = valviRo.remainingSeconds(this.activity);
                    final String newCountdownLabel;
                    final int newCountdownColor;

                    // Once no time remains, the label flashes: it reads "00:00" on even wall-clock
                    // seconds and is empty on odd ones.
                    if (remaining == 0) {
                        final Calendar now = Calendar.getInstance();
                        final boolean visible = (now.get(Calendar.SECOND) % 2 == 0);
                        newCountdownLabel = visible ? "00:00" : "";
                    } else {
                        // Example: 3725 seconds gives hrs 1, mns 2, scs 5, so the label is "01
                        // 02", while 3724 gives "01:02". 125 seconds gives hrs 0, so the label is
                        // "02:05". More than 99 hours shows 99 in the hour digits.
                        int hrs = (remaining / 3600);
                        final int mns = ((remaining % 3600) / 60);
                        final int scs = (remaining % 60);
                        if (hrs > 99) {
                            hrs = 99;
                        }
                        // hh:mm when hours are left, else mm:ss
                        final int prefix = (hrs > 0) ? hrs : mns;
                        final int suffix = (hrs > 0) ? mns : scs;
                        // The colon blinks only in hh:mm mode: it becomes a space on odd seconds.
                        // In mm:ss mode it stays a colon.
                        final char separator = (((hrs != 0) && ((scs % 2) != 0)) ? ' ' : ':');
                        final StringBuilder countdownBuilder = new StringBuilder();
                        countdownBuilder.append((prefix < 10) ? "0" : "").append(String.valueOf(prefix));
                        countdownBuilder.append(separator);
                        countdownBuilder.append((suffix < 10) ? "0" : "").append(String.valueOf(suffix));
                        newCountdownLabel = countdownBuilder.toString();
                    }

                    // The first comparison is against null, so a label is always published on the
                    // first pass.
                    if (!newCountdownLabel.equals(this.newCountdownLabel)) {
                        this.newCountdownLabel = newCountdownLabel;
                        dirty = true;
                    }

                    // A timer that is off always gets its own colour, whatever time remains. A
                    // running timer gets one of three colours, with 60 and 300 seconds as the
                    // thresholds. Example: 200 seconds remaining on a running timer selects the
                    // middle tier.
                    if (!valviRo.isOn) {
                        newCountdownColor = -2367770;
                    } else if (remaining <= 60) {
                        newCountdownColor = -49345;
                    } else if (remaining <= 300) {
                        newCountdownColor = -24801;
                    } else {
                        newCountdownColor = -12583105;
                    }

                    if (this.newCountdownColor != newCountdownColor) {
                        this.newCountdownColor = newCountdownColor;
                        dirty = true;
                    }

                    newLwpVisibility = View.VISIBLE;
                } else {
                    newLwpVisibility = View.GONE;
                }

                if (this.lwpVisibility != newLwpVisibility) {
                    this.lwpVisibility = newLwpVisibility;
                    dirty = true;
                }

                // Changes from one pass are batched into a single publish, and the flag is reset
                // so the next pass starts clean.
                if (dirty) {
                    dirty = false;
                    this.publishProgress((Void) null);
                }

                // Polls every 100 ms, which is fine enough for the half-second icon blink and the
                // one-second label changes.
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                    break;
                }
            }

            return null;
        }

        @Override
        public final void onProgressUpdate(Void... values) {
            final StatusBarActivity that = StatusBarActivity.this;
            if (null != that.pttIcon) that.pttIcon.setVisibility(this.iconVisibility);
            if (null != that.lwpStatusText) {
                that.lwpStatusText.setVisibility(this.lwpVisibility);
                that.lwpStatusText.setText(this.newCountdownLabel);
                that.lwpStatusText.setTextColor(this.newCountdownColor);
            }
        }
    }

    /**
     * Keeps the break dialog currently shown, so showBreakDialog and onStop can dismiss it before
     * it is replaced or the screen stops.
     */
    public static final class BreakDialogHolder {
        public AlertDialog dialog;
    }

    public static final class MissionDialogHolder {
        public AlertDialog dialog;
    }

    /**
     * Besides the dialog, keeps the text view, so later channel switches can update the password
     * text without building a new dialog.
     */
    public static final class CountdownHolder {
        public AlertDialog dialog;
        public TextView countdownText;
    }

    /**
     * Carries no data. A non-null instance only records that a nearby alert popup was added to
     * popupContainer.
     */
    public static final class NearbyAlertMarker {
    }

    public static final class BreakPopupMarker {
    }

    /**
     * Non-null while the broadcasts from onStart are registered. onStart checks it to avoid
     * registering twice, and unregisterEventReceivers sets it back to null.
     */
    public EventReceiver eventReceiver;
    /**
     * True only after registerSystemAction ran for battery or time, so unregisterEventReceivers
     * calls unregisterReceiver only when there is something to remove.
     */
    public boolean receiverRegistered;
    public TelephonyManager telephonyManager;
    public SignalStrengthListener signalListener;
    public BreakDialogHolder breakDialog;
    public MissionDialogHolder missionDialog;
    public CountdownHolder countdownDialog = null;
    public NearbyAlertMarker nearbyAlertView;
    public BreakPopupMarker breakPopupView;
    /**
     * The initializer block below runs before any subclass constructor body, so a subclass can
     * clear individual flags in its own constructor or initializer.
     */
    public final ScreenFlags featureFlags;
    public UrgentReceiver urgentReceiver;
    /**
     * Never null once onCreate has finished, and copied back into the outgoing state in
     * onSaveInstanceState so it survives recreation.
     */
    public Bundle savedExtras;

    {
        featureFlags = new ScreenFlags();
        featureFlags.certifiedMessage = true;
        featureFlags.mission = true;
        featureFlags.breakDialog = true;
        featureFlags.breakPopup = true;
        featureFlags.nearbyAlert = true;
        featureFlags.urgentTimer = true;
    }

    /**
     * Both fields are volatile because the main thread writes them and ProtectionTimerTask reads
     * them on the Timer thread. A duration of 0 means the screen has no auto-close.
     */
    public volatile long timerDurationNanos, timerDeadlineNanos;
    /**
     * Non-null only while the inactivity timer is scheduled. cancelTimer nulls it first, and
     * resetTimerDeadline and onStart test it.
     */
    public volatile Timer countdownTimer;
    public CountdownTask countdownTask;

    /**
     * Returns null when no user session exists. Otherwise it joins email and phone with a space
     * through StringUtils.join and appends " (code)" when the user code found for the affiliation
     * is not blank.
     */
    public static String currentUserLabel() {
        final ContactModel usersession = AppBootstrap.userSession;
        String result = null;
        if (null != usersession) {
            final String email = usersession.getEmail();
            final String phone = usersession.getPhone();
            result = StringUtils.join(email, phone, " ");
            final String usercode = MPostHelper.findUserCode(usersession.entity.affiliationId);
            if (!StringUtils.isBlank(usercode)) {
                result += (" (" + usercode + ")");
            }
        }
        return result;
    }

    /**
     * Example: a version of "2.3" gives "v2.3", and an empty version gives an empty label.
     */
    public static String appVersionLabel() {
        final String appVersion = AppBootstrap.getAppVersion();
        return (appVersion.length() > 0) ? "v" + appVersion : "";
    }

    public final boolean isValviRoAllowed() {
        if (ServiceLocator.persistentConfig.hasKey(this, "ENABLE_VALVIRO_TIMER_ON_SHIFT")) {
            // With ENABLE_VALVIRO_TIMER_ON_SHIFT set, the lone worker timer is allowed only
            // while no shift has started. Without that key it is always allowed.
            return !ShiftManager.isShiftStarted();
        }
        return true;
    }

    /**
     * These hooks do nothing by default. EventReceiver calls the first three for assignment
     * changes, non-blank NFC tags and non-blank badges; onKeyDown calls onBarcodeScanned.
     */
    public void onAssignmentChanged() {
    }

    public void onTagDiscovered(String tagnumber, String readerid) {
    }

    public void onBadgeDiscovered(String badgenumber) {
    }

    public void onBarcodeScanned() {
    }

    /**
     * Called by the inactivity timer once its deadline passes. By default the screen closes.
     */
    public void onAutoClose() {
        // This is the overridden finish in this class, so the inactivity timer is cancelled and
        // the transition animation is suppressed as the screen closes.
        finish();
    }

    /**
     * Decided by runtime type. EventReceiver and onStart use it to close that screen as soon as no
     * session exists.
     */
    public boolean isVisitorCheckinScreen() {
        return this instanceof frm_visitor_checkin;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // F9 acts as the scan trigger only when HW_BARCODE_SCANNER is set and
        // AVOID_HW_BARCODE_SCANNER is not. Only the first down event counts; auto-repeats and
        // every other key go to the superclass.
        if (KeyEvent.KEYCODE_F9 == keyCode) {
            if ((event.getRepeatCount() == 0)) {
                final PrefStore prefStore = ServiceLocator.persistentConfig;
                if (prefStore.hasKey(this, "HW_BARCODE_SCANNER")) {
                    if (!prefStore.hasKey(this, "AVOID_HW_BARCODE_SCANNER")) {
                        this.onBarcodeScanned();
                        return true;
                    }
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Uses the same conditions as onKeyDown, so the up event of a press consumed there is
        // consumed too and never reaches the superclass.
        if (KeyEvent.KEYCODE_F9 == keyCode) {
            if ((event.getRepeatCount() == 0)) {
                final PrefStore prefStore = ServiceLocator.persistentConfig;
                if (prefStore.hasKey(this, "HW_BARCODE_SCANNER")) {
                    if (!prefStore.hasKey(this, "AVOID_HW_BARCODE_SCANNER")) {
                        return true; // eat it!
                    }
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Queries for the certified message with the lowest Id whose ExpirationTimeUTC is greater than
     * the value from StringUtils.getTimeoutKey, then opens frm_certifiedmessage with its key.
     * Returns true only when a screen was started, and returns false without querying when
     * AppBootstrap.appContext is null.
     */
    public final boolean showCertifiedMessage() {
        boolean result = false;
        CertifiedMessage certifiedMessage = null;
        final Context appContext = AppBootstrap.appContext;
        if (null != appContext) {
            certifiedMessage = (CertifiedMessage) DatabaseManager.findFirst(appContext, CertifiedMessage.class, "SELECT * FROM CertifiedMessage WHERE ExpirationTimeUTC > ? ORDER BY Id ASC", StringUtils.getTimeoutKey(appContext));
        }
        if (null != certifiedMessage) {
            final Intent intent = new Intent(this, frm_certifiedmessage.class);
            intent.putExtra("CertifiedMessageID", certifiedMessage.key);
            this.startActivity(intent);
            result = true;
        }
        return result;
    }

    /**
     * Neither back nor an outside touch closes the dialog, so it ends only through its two
     * buttons. The positive button gets the break occurrence and the negative button gets the
     * whole notification entry.
     */
    public final AlertDialog buildBreakDialog(final BreakManager.BreakNotifier.NotificationEntry entry) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(TranslationManager.getTranslation(StringIds.mpost_break_popup_title));
        final View dialogView = getLayoutInflater().inflate(R.layout.listitem_breaknotification, null);
        final TextView breakH1 = (TextView) dialogView.findViewById(R.id.breaknotification_h1);
        final TextView breakStart = (TextView) dialogView.findViewById(R.id.breaknotification_start);
        final BreakBucketOccurrence breakOccurrence = entry.breakOccurrence;
        breakH1.setText(breakOccurrence.name);
        breakStart.setText(MPostHelper.formatTime(breakOccurrence.startWindowTime));
        final AlertDialog dialog = builder.setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_break_popup_start), new DialogClickListener(this, 7, breakOccurrence))
                .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_break_popup_waive), new DialogClickListener(this, 4, entry)).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Any earlier dialog is dismissed first, so at most one break dialog is shown. Errors from
     * dismiss are ignored, and the holder is cleared either way.
     */
    public final void showBreakDialog() {
        if (null != this.breakDialog) {
            try {
                this.breakDialog.dialog.dismiss();
            } catch (Exception ignored) {
            }
            this.breakDialog = null;
        }
        BreakManager.BreakNotifier.NotificationEntry entry = null;
        // The pending start notifications are read under BreakNotifier.lock because another thread
        // shares the map. The dialog is built after the lock is released.
        synchronized (BreakManager.BreakNotifier.lock) {
            final HashMap startNotifications = BreakManager.BreakNotifier.startNotifications; // are pending!
            if (!startNotifications.isEmpty()) {
                // HashMap iteration order is unspecified, so when several breaks are pending,
                // which one is shown does not follow insertion order.
                entry = (BreakManager.BreakNotifier.NotificationEntry) startNotifications.values().iterator().next();
            }
        }
        if (null != entry) {
            final AlertDialog dialog = this.buildBreakDialog(entry);
            this.breakDialog = new BreakDialogHolder();
            this.breakDialog.dialog = dialog;
            dialog.show();
        }
    }

    /**
     * Replaces any shown mission dialog with one for the first to-start alert not yet dismissed.
     * If there is none, it falls back to the first to-acknowledge alert, whose dismissed flag is
     * not checked. Back can close this dialog, but a touch outside cannot.
     */
    public final void showMissionDialog() {
        if (null != this.missionDialog) {
            try {
                this.missionDialog.dialog.dismiss();
            } catch (Exception ignored) {
            }
            this.missionDialog = null;
        }
        MissionAlerts.MissionNotifications.ActiveMissionAlert alert = null;
        // Both mission maps are read inside one synchronized block on stateLock, so the choice
        // between a to-start and a to-acknowledge alert sees a consistent state.
        synchronized (MissionAlerts.MissionNotifications.stateLock) {
            {
                final HashMap startNotifications = MissionAlerts.MissionNotifications.toStartMissions; // are pending!
                if (!startNotifications.isEmpty()) {
                    final Iterator iterator = startNotifications.values().iterator();
                    while (iterator.hasNext()) {
                        final MissionAlerts.MissionNotifications.ActiveMissionAlert nextAlert = (MissionAlerts.MissionNotifications.ActiveMissionAlert) iterator.next();
                        if (!nextAlert.dismissed) {
                            alert = nextAlert;
                            break;
                        }
                    }
                }
            }
            if (null == alert) {
                final HashMap ackNotifications = MissionAlerts.MissionNotifications.toAckMissions; // are pending!
                if (!ackNotifications.isEmpty()) {
                    alert = (MissionAlerts.MissionNotifications.ActiveMissionAlert) ackNotifications.values().iterator().next();
                }
            }
        }
        if (null != alert) {
            AlertDialog dialog;
            final MissionOccurrence missionOccurrence = alert.mission;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            int titleResourceId;
            switch (alert.kind) {
                case TO_START:
                    titleResourceId = StringIds.mpost_missions_notification_to_start;
                    break;
                case TO_ACK:
                    titleResourceId = StringIds.mpost_missions_notification_to_ack;
                    break;
                default:
                    titleResourceId = -1;
                    break;
            }
            builder.setTitle(TranslationManager.getTranslation(titleResourceId));
            final View dialogView = getLayoutInflater().inflate(R.layout.listitem_missionnotification, null);
            // The mission layout reuses the breaknotification ids for its heading and its time
            // field.
            final TextView missionH1 = (TextView) dialogView.findViewById(R.id.breaknotification_h1);
            final TextView missionDescription = (TextView) dialogView.findViewById(R.id.breaknotification_start);
            // The heading comes from the mission template loaded by id, and the second line shows
            // the planned start time.
            missionH1.setText(MissionAlerts.loadMission(alert.mission.missionTemplateId).name);
            missionDescription.setText(MPostHelper.formatTime(alert.mission.plannedStartDate));
            dialog = builder.setView(dialogView)
                    .setCancelable(true)
                    .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_missions_notification_show), new DialogClickListener(this, 6, missionOccurrence))
                    .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_missions_notification_dismiss), new DialogDismissListener(5)).create();
            dialog.setCanceledOnTouchOutside(false);
            this.missionDialog = new MissionDialogHolder();
            this.missionDialog.dialog = dialog;
            this.missionDialog.dialog.show();
        }
    }

    /**
     * Shows a non-cancelable dialog while the PushToTalkManager channel switch task holds a
     * non-null password and displays that password. It is created once, then only its text
     * changes. It is dismissed once the task or the password is gone. EventReceiver and onStart
     * call this method, and onStop dismisses the dialog.
     */
    public final void updateCountdownDialog() {
        final PushToTalkManager pttManager = PushToTalkManager.getInstance();
        final PushToTalkManager.ChannelSwitchTask channelSwitchTask = pttManager.channelSwitchTask;
        final String channelPassword;

        if (null != channelSwitchTask) {
            channelPassword = channelSwitchTask.channelPassword;

        } else {
            channelPassword = null;
        }
        if (null == channelPassword) {
            if (null != this.countdownDialog) {
                try {
                    this.countdownDialog.dialog.dismiss();
                } catch (Exception ignored) {
                }
                this.countdownDialog = null;
            }
        } else {
            if (null == this.countdownDialog) {
                final View dialogView = getLayoutInflater().inflate(R.layout.dlg_pttcountdown_textview, null);
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
                dialog.setCanceledOnTouchOutside(false);
                this.countdownDialog = new CountdownHolder();
                this.countdownDialog.dialog = dialog;
                this.countdownDialog.countdownText = (TextView) dialogView.findViewById(R.id.pttcountdown_code);
                if (null != this.countdownDialog.countdownText) {
                    this.countdownDialog.countdownText.setText(channelPassword);
                }
                dialog.show();
            } else {
                if (null != this.countdownDialog.countdownText) {
                    this.countdownDialog.countdownText.setText(channelPassword);
                }
            }
        }
    }

    /**
     * popupContainer is always emptied and hidden before anything is added, which removes every
     * child view, not only an earlier alert. A new popup is added only when an active entry
     * exists.
     */
    public final void showNearbyAlert() {
        if (null != this.nearbyAlertView) {
            this.nearbyAlertView = null;
        }
        if (null != this.popupContainer) {
            this.popupContainer.removeAllViews();
            this.popupContainer.setVisibility(View.GONE);
        }
        NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry entry = null;
        final NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry entryfinal;
        synchronized (NearbyLwpAlerts.NearbyLwpCache.stateLock) {
            final HashMap entries = NearbyLwpAlerts.NearbyLwpCache.activeAlerts;
            if (!entries.isEmpty()) {
                entry = (NearbyLwpAlerts.NearbyLwpCache.NearbyLwpEntry) entries.values().iterator().next();
            }
            entryfinal = entry;
        }
        if ((null != entryfinal) && (null != this.popupContainer)) {
            final View popup = this.getLayoutInflater().inflate(R.layout.popup_nearbylwpalert, null);
            final View recallButton = popup.findViewById(R.id.nearbylwpalert_recall);
            final View moreButton = popup.findViewById(R.id.nearbylwpalert_more);

            final TextView exteriorName = (TextView) popup.findViewById(R.id.breaknotification_h1);
            exteriorName.setText(NearbyLwpAlerts.NearbyLwpCache.describeAlert(entryfinal.alert));

            // Both buttons carry the entry as their tag, so ItemActionListener can find which
            // alert was clicked.
            recallButton.setTag(entryfinal);
            recallButton.setOnClickListener(new ItemActionListener(this, 0));
            moreButton.setTag(entryfinal);
            moreButton.setOnClickListener(new ItemActionListener(this, 1));

            this.nearbyAlertView = new NearbyAlertMarker();
            this.popupContainer.addView(popup);
            this.popupContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like showNearbyAlert but reads the break window notifications, not the start
     * notifications used by showBreakDialog, and places its popup in alertContainer.
     */
    public final void showBreakPopup() {
        if (null != this.breakPopupView) {
            this.breakPopupView = null;
        }
        if (null != this.alertContainer) {
            this.alertContainer.removeAllViews();
            this.alertContainer.setVisibility(View.GONE);
        }
        BreakManager.BreakNotifier.NotificationEntry entry = null;
        final BreakManager.BreakNotifier.NotificationEntry entryfinal;
        synchronized (BreakManager.BreakNotifier.lock) {
            final HashMap entries = BreakManager.BreakNotifier.windowNotifications;
            if (!entries.isEmpty()) {
                entry = (BreakManager.BreakNotifier.NotificationEntry) entries.values().iterator().next();
            }
            entryfinal = entry;
        }
        if ((null != entryfinal) && (null != this.alertContainer)) {
            final View popup = this.getLayoutInflater().inflate(R.layout.popup_breakalert, null);

            final View goButton = popup.findViewById(R.id.breakalert_go);
            final TextView breakH1 = (TextView) popup.findViewById(R.id.breaknotification_h1);
            breakH1.setText(entryfinal.breakOccurrence.name);

            goButton.setTag(entryfinal);
            goButton.setOnClickListener(new ItemActionListener(this, 3));

            this.breakPopupView = new BreakPopupMarker();
            this.alertContainer.addView(popup);
            this.alertContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onPttStateChanged() {
        // subclasses can be notified
    }

    /**
     * PTT_BUTTON_SHOWN is stored before the PTT screen opens. Opening it goes through the
     * startActivity override, which cancels the inactivity timer.
     */
    public void openPttMain() {
        ServiceLocator.preferences.putBooleanValue(this, "PTT_BUTTON_SHOWN", true);
        final Intent intent = new Intent(this, frm_ptt_main.class);
        this.startActivity(intent);
    }

    public void onPopupClick(View view) {
    }

    /**
     * The field is cleared before Timer.cancel, so the volatile field already reads null while the
     * cancel happens. A second call finds null and does nothing.
     */
    public final void cancelTimer() {
        final Timer timer = this.countdownTimer;
        if (null != timer) {
            this.countdownTimer = null;
            timer.cancel();
        }
    }

    /**
     * Calls super.finish directly, skipping the transition override in this class's finish.
     */
    public final void finishWithTimerStop() { // internal use only
        this.cancelTimer();
        super.finish();
    }

    /**
     * Has an effect only while the timer is scheduled. Example: with a 30-second duration, any
     * touch or key moves the deadline to 30 seconds from that moment.
     */
    public final void resetTimerDeadline() {
        if (null != this.countdownTimer) {
            this.timerDeadlineNanos = System.nanoTime() + this.timerDurationNanos;
        }
    }

    /**
     * Updates only while the status bar is shown, and reads statusBar whenever the battery icon
     * exists. Example: level 9 and not charging gives (9 + 4) / 10 = 1, which selects
     * status_bat10.
     */
    public final void updateBatteryIcon() {
        final ImageView batteryIcon = StatusBarActivity.this.batteryIcon;
        if (null != batteryIcon) {
            final boolean visible = (StatusBarActivity.this.statusBar.getVisibility() == View.VISIBLE);
            if (visible) {
                final DeviceUtils.BatteryState state = DeviceUtils.getBatteryState(this);
                final int level = (state.level + 4) / 10;
                batteryIcon.setImageResource(batteryIcons[state.charging ? 1 : 0][level]);
            }
        }
    }

    /**
     * A null strength, which onStart passes for the first render, gives level 0 and the empty
     * signal icon. Real values come from the telephony listener that onStart registers.
     */
    public final void updateSignalIcon(SignalStrength currentStrength) {
        final ImageView signalIcon = StatusBarActivity.this.signalIcon;
        if (null != signalIcon) {
            final boolean visible = (StatusBarActivity.this.statusBar.getVisibility() == View.VISIBLE);
            if (visible) {
                int signalLevel = 0;
                if (null != currentStrength) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        signalLevel = currentStrength.getLevel();
                    } else {
                        // SignalStrength.getLevel() is hidden before API 23, look it up once via reflection
                        try {
                            // The lookup runs once per process. rightsLoaded becomes true even
                            // when getLevel is missing, so it is not retried, and a null method
                            // leaves the level at 0.
                            if (!FormSyncHelper.rightsLoaded) {
                                try {
                                    FormSyncHelper.reflectedMethod = SignalStrength.class.getMethod("getLevel");
                                } catch (NoSuchMethodException e) {
                                    // ignore this exception
                                }
                                FormSyncHelper.rightsLoaded = true;
                            }
                            final Method reflectedMethod = FormSyncHelper.reflectedMethod;
                            if (null != reflectedMethod) {
                                final Object result = reflectedMethod.invoke(currentStrength);
                                if (result instanceof Integer) {
                                    signalLevel = ((Integer) result);
                                }
                            }
                        } catch (InvocationTargetException | IllegalAccessException e) {
                            signalLevel = 0;
                        }
                    }
                }
                // Example: 3 shows status_network_signal3, while -1 or 7 fall back to index 0.
                signalLevel = ((signalLevel < 0) || (signalLevel > 4)) ? 0 : signalLevel;
                signalIcon.setImageResource(signalIcons[signalLevel]);
            }
        }
    }

    public final void hideActionButton() {
        if (null != this.closeButton) {
            // INVISIBLE hides the button but keeps its space, so the rest of the status bar does
            // not move.
            this.closeButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void setTimerIcon(int iconResourceId) {
        if (null != this.timerIcon) {
            this.timerIcon.setImageResource(iconResourceId);
        }
    }

    public final void setTimerIconVisibility(int viewVisibility) {
        if (null != this.timerIcon) {
            this.timerIcon.setVisibility(viewVisibility);
        }
    }

    /**
     * The button is usable only when PTT_ENABLED is set and the session has a non-blank pin code.
     * With HIDE_PTT_BUTTON the button is removed unless usable and stays enabled. Without it, the
     * button is always visible and shows a disabled image and state when not usable.
     */
    public final void updatePttButton() {
        boolean showvoiceButton = ServiceLocator.persistentConfig.hasKey(this, "PTT_ENABLED");
        if (showvoiceButton) {
            final Session session = SessionManager.getSession();
            showvoiceButton = ((null != session) && !StringUtils.isBlank(session.pinCode));
        }
        if (null != this.pttButton) {
            final boolean invisible = ServiceLocator.persistentConfig.hasKey(this, "HIDE_PTT_BUTTON");
            if (invisible) {
                this.pttButton.setVisibility(showvoiceButton ? View.VISIBLE : View.GONE);
                this.pttButton.setImageResource(R.drawable.status_activebuttons);
                this.pttButton.setEnabled(true);
            } else {
                this.pttButton.setVisibility(View.VISIBLE);
                this.pttButton.setImageResource(showvoiceButton ? R.drawable.status_activebuttons : R.drawable.status_disabledbuttons);
                this.pttButton.setEnabled(showvoiceButton);
            }
        }
    }

    /**
     * Any running countdown loop is cancelled first. The panel is shown only while
     * trackingService.isIdle() is true. The icon, the click and touch handlers, and the label are
     * then reset, and a new CountdownTask starts when the service is running or a next timer
     * exists. With hideValviRo set, the panel is simply hidden.
     */
    public final void updateValviRoPanel() {
        if (null != this.countdownTask) {
            this.countdownTask.cancel(true);
            this.countdownTask = null;
        }
        if (null != this.valviRoPanel) {
            if (!this.hideValviRo) {

                final TrackingService trackingService = ServiceLocator.trackingService;
                final boolean isTeamTaskOn = trackingService.isIdle();
                this.valviRoPanel.setVisibility(isTeamTaskOn ? View.VISIBLE : View.GONE);
                if (isTeamTaskOn) {

                    final boolean isTeamTaskRunning = trackingService.isRunning();
                    // The touch area takes clicks if any one of enabled, can-start or connected is
                    // true.
                    final boolean isTeamTaskAllowed = trackingService.isEnabled(this) || trackingService.canStart(this) || trackingService.isConnected(this);
                    final boolean isTeamTaskRunnable = trackingService.isAvailable(this);

                    if (null != this.pttIcon) {
                        this.pttIcon.setVisibility(View.VISIBLE);
                        this.pttIcon.setImageResource(isTeamTaskRunning ? R.drawable.status_teamtask_on : R.drawable.status_teamtask_not_allowed);
                    }

                    if (null != this.pttTouchArea) {
                        // Clicks are enabled when the service is running or allowed. Otherwise the
                        // area is only marked not clickable, and any listener from an earlier call
                        // stays attached.
                        if (isTeamTaskRunning || isTeamTaskAllowed) {
                            this.pttTouchArea.setOnClickListener(new ItemActionListener(this, 2));
                        } else {
                            this.pttTouchArea.setClickable(false);
                        }
                        // The touch listener is attached only when the service is not running but
                        // is available. Otherwise it is removed, except during a press, so an
                        // ongoing gesture keeps its listener.
                        if (!isTeamTaskRunning && isTeamTaskRunnable) {
                            this.pttTouchArea.setOnTouchListener(new ActionTouchListener(1, this));
                        } else if (!this.pttTouchArea.isPressed()) {
                            this.pttTouchArea.setOnTouchListener(null);
                        }
                    }

                    if (null != this.lwpStatusText) {
                        // The label starts hidden, and CountdownTask shows it again once a timer
                        // is found.
                        this.lwpStatusText.setVisibility(View.GONE);
                    }

                    if (null != this.countdownTask) {
                        this.countdownTask.cancel(true);
                        this.countdownTask = null;
                    }
                    final TrackingService.SyncSink filter = trackingService.getNextTimer();
                    if (trackingService.isIdle()) {
                        if (trackingService.isRunning() || (null != filter)) {
                            this.countdownTask = new CountdownTask(this);
                            // The loop never ends on its own, so it runs on THREAD_POOL_EXECUTOR.
                            // The default serial executor would let it block every other
                            // AsyncTask.
                            this.countdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            } else {
                this.valviRoPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any earlier timer is cancelled first. Example: 60 seconds sets the deadline 60e9 ns ahead,
     * and the first check runs after 60000 ms, then every 500 ms. A duration of zero or less
     * clears both fields, so the onStart restart schedules nothing. The int is widened to long
     * before multiplying, so large durations do not overflow.
     */
    public final void startCountdown(int durationSeconds) {
        this.cancelTimer();
        if (durationSeconds > 0) {
            this.timerDurationNanos = durationSeconds * 1000000000L;
            this.timerDeadlineNanos = System.nanoTime() + this.timerDurationNanos;
            this.countdownTimer = new Timer();
            long startMsecs = durationSeconds * 1000L;
            long periodMsecs = 500L; // every half second
            this.countdownTimer.schedule(new ProtectionTimerTask(), startMsecs, periodMsecs);
        } else {
            this.timerDurationNanos = this.timerDeadlineNanos = 0L;
        }
    }

    public final void setStatusResource(int stringResourceId) {
        if (null != this.statusText) {
            this.statusText.setText(TranslationManager.getTranslation(stringResourceId));
        }
    }

    public final void setStatusText(String stringValue) {
        if (null != this.statusText) {
            this.statusText.setText(stringValue);
        }
    }

    /**
     * Nothing happens unless eventReceiver is set. App actions are removed through StringUtils and
     * system broadcasts through unregisterReceiver when they were registered. The signal listener
     * is stopped with LISTEN_NONE. eventReceiver is nulled last, so onStart registers everything
     * again next time.
     */
    public final void unregisterEventReceivers() {
        if (null != this.eventReceiver) {
            StringUtils.unregisterAction(this, this.eventReceiver);
            if (this.receiverRegistered) {
                this.unregisterReceiver(this.eventReceiver);
                this.receiverRegistered = false;
            }
            if (null != this.telephonyManager) {
                this.telephonyManager.listen(this.signalListener, PhoneStateListener.LISTEN_NONE);
                this.signalListener = null;
                this.telephonyManager = null;
            }
            this.eventReceiver = null;
        }
    }

    /**
     * These view fields are filled in onCreate and stay null when the layout lacks the id. The
     * update methods test them before use.
     */
    public ImageView pttButton;
    public ImageView signalIcon;
    public ImageView batteryIcon;
    public ImageView closeButton;
    public ImageView timerIcon;
    public ImageView guardIcon;
    public View headerView;
    public View statusBar;
    public TextView timeText;
    public TextView statusText;
    public TextView lwpStatusText;
    public View valviRoPanel;
    public ViewGroup popupContainer;
    public ViewGroup alertContainer;
    public View pttTouchArea;
    public ImageView pttIcon;
    /**
     * When true, the lone worker panel stays hidden and its status broadcast is not registered, so
     * a subclass must set it before onStart runs.
     */
    public boolean hideValviRo;

    /**
     * Installs ContextStringResolver.ViewFactoryWrapper as the inflater factory before inflating,
     * so the layout's views are created through it. The method is final, so subclasses using this
     * overload cannot skip it.
     */
    @Override
    public final void setContentView(int layoutResId) {
        LayoutInflater.from(this).setFactory(new ContextStringResolver.ViewFactoryWrapper(this));
        super.setContentView(layoutResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume buttons always in use by this application...
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.headerView = this.findViewById(R.id.statusbar_header);
        this.statusBar = this.findViewById(R.id.statusbar);
        this.timeText = (TextView) this.findViewById(R.id.statusbar_time);
        this.batteryIcon = (ImageView) this.findViewById(R.id.statusbar_battery_level);
        this.signalIcon = (ImageView) this.findViewById(R.id.statusbar_signal_level);
        this.guardIcon = (ImageView) this.findViewById(R.id.statusbar_mobileguard_active);
        this.closeButton = (ImageView) this.findViewById(R.id.statusbar_exitbutton);
        if (null != this.closeButton) {
            // Each view gets an ItemActionListener with its own index, so one listener class
            // handles every status bar button.
            this.closeButton.setOnClickListener(new ItemActionListener(this, 4));
        }
        this.timerIcon = (ImageView) this.findViewById(R.id.statusbar_apointments_timer);
        if (null != this.timerIcon) {
            this.timerIcon.setOnClickListener(new ItemActionListener(this, 5));
            // The timer icon starts hidden; setTimerIconVisibility and setTimerIcon show and
            // change it later.
            this.timerIcon.setVisibility(View.GONE);
        }
        this.pttButton = (ImageView) this.findViewById(R.id.statusbar_pttbuttoncall);
        if (null != this.pttButton) {
            this.pttButton.setOnClickListener(new ItemActionListener(this, 6));
        }
        this.statusText = (TextView) this.findViewById(R.id.statusbar_pttbuttonlabel);
        this.valviRoPanel = findViewById(R.id.teamtask_panel);
        this.lwpStatusText = (TextView) this.findViewById(R.id.teamtask_countdown);
        if (null != this.lwpStatusText) {
            this.lwpStatusText.setOnClickListener(new ItemActionListener(this, 7));
        }
        this.pttTouchArea = this.findViewById(R.id.teamtask_touch_area);
        this.pttIcon = (ImageView) this.findViewById(R.id.teamtask_icon);
        this.alertContainer = (ViewGroup) this.findViewById(R.id.alert_container);
        this.popupContainer = (ViewGroup) findViewById(R.id.frame);

        // AppBootstrap is set up only when no application context exists yet. The saved state is
        // then passed on to restore the session.
        if (null == AppBootstrap.appContext) {
            AppBootstrap.init(this);
        }
        AppBootstrap.restoreSession(savedInstanceState);
        // Saved instance state takes precedence, then the launching intent's extras, then an empty
        // bundle, so savedExtras is never null after this step.
        this.savedExtras = savedInstanceState;
        if (null == this.savedExtras) {
            this.savedExtras = this.getIntent().getExtras();
        }
        if (null == this.savedExtras) {
            this.savedExtras = new Bundle();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A visitor check-in screen without a session closes right away, before anything is
        // registered or shown.
        if (this.isVisitorCheckinScreen()) {
            if (null == SessionManager.getSession()) {
                this.finish();
                return;
            }
        }
        final PrefStore prefStore = ServiceLocator.persistentConfig;
        // FAKE_ANDROID_BAR decides whether the status bar is shown and whether battery, time and
        // signal sources are registered at all.
        final boolean faking = prefStore.hasKey(this, "FAKE_ANDROID_BAR");
        // Registration runs once per start cycle, because onStop nulls eventReceiver through
        // unregisterEventReceivers.
        if (null == this.eventReceiver) {
            this.eventReceiver = new EventReceiver();
            StringUtils.registerAction(this, "Broadcast.TAG_DISCOVERED", this.eventReceiver);
            StringUtils.registerAction(this, "Broadcast.ASSIGNMENT_CHANGED", this.eventReceiver);
            StringUtils.registerAction(this, "Broadcast.BADGE_DISCOVERED", this.eventReceiver);
            StringUtils.registerAction(this, "Broadcast.MISSION_CHANGE", this.eventReceiver);
            StringUtils.registerAction(this, "Broadcast.BREAK_NOTIFICATION_CHANGE", this.eventReceiver);
            StringUtils.registerAction(this, "Broadcast.NEARBYLWPALERT_CHANGE", this.eventReceiver);
            StringUtils.registerAction(this, "PushToTalkManager.PTT_CHANNEL_SWITCH_CHANGE", this.eventReceiver);

            if (null != this.guardIcon) {
                StringUtils.registerAction(this, "IMobileGuardManager.CONNECTION_CHANGED", this.eventReceiver);
            }
            // The status broadcast is registered only when the panel exists and is not hidden, so
            // EventReceiver never refreshes a panel that cannot be seen.
            if ((null != this.valviRoPanel) && !this.hideValviRo) {
                StringUtils.registerAction(this, "IValviRoManager.STATUS_CHANGE", this.eventReceiver);
            }
            if (null != this.pttButton) {
                StringUtils.registerAction(this, "Broadcast.PTTCHANNEL_CHANGE", this.eventReceiver);
            }
            if (faking) {
                if (null != this.batteryIcon) {
                    StringUtils.registerSystemAction(this, Intent.ACTION_BATTERY_CHANGED, this.eventReceiver);
                    this.receiverRegistered = true;
                }
                if (null != this.timeText) {
                    StringUtils.registerSystemAction(this, Intent.ACTION_TIME_CHANGED, this.eventReceiver);
                    StringUtils.registerSystemAction(this, Intent.ACTION_TIME_TICK, this.eventReceiver);
                    StringUtils.registerSystemAction(this, Intent.ACTION_TIMEZONE_CHANGED, this.eventReceiver);
                    this.receiverRegistered = true;
                }

                if (null != this.signalIcon) {
                    this.telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != this.telephonyManager) {
                        this.signalListener = new SignalStrengthListener(this);
                        this.telephonyManager.listen(this.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                        // With no telephony service, the signal icon is removed.
                        this.signalIcon.setVisibility(View.VISIBLE);
                    } else {
                        this.signalIcon.setVisibility(View.GONE);
                    }

                }
            }
        }
        if (null != this.headerView) {
            final boolean isAirtime = SubscriptionFeatures.isLimitedSubscription(this);
            // The header background depends on whether the subscription is limited.
            this.headerView.setBackgroundResource(isAirtime ? R.drawable.pw_titlebar_airtime : R.drawable.pw_titlebar_full);
        }
        if (null != this.statusBar) {
            // Visibility is set here, before the updates below, because the battery, time and
            // signal updates only draw while the bar is VISIBLE.
            this.statusBar.setVisibility(faking ? View.VISIBLE : View.GONE);
        }

        if (this.featureFlags.breakPopup) {
            this.showBreakPopup();
        }
        if (this.featureFlags.nearbyAlert) {
            this.showNearbyAlert();
        }

        // Broadcasts report only changes, so each indicator is drawn here once with its current
        // value.
        this.updateBatteryIcon();

        if ((null != this.timeText) && (this.statusBar.getVisibility() == View.VISIBLE)) {
            this.timeText.setText(MPostHelper.formatTime(new Date()));
        }
        this.updateSignalIcon(null);

        if (null != this.guardIcon) {
            final boolean isSyncActive = ServiceLocator.syncInfo.isEmpty();
            this.guardIcon.setImageResource(isSyncActive ? R.drawable.status_mguard_active : R.drawable.status_mguard_inactive);
        }

        this.updateValviRoPanel();

        this.updatePttButton();

        this.updateCountdownDialog();

        // Restarts auto-close with the previous duration, because startActivity and finish cancel
        // the timer. Example: a 45-second screen reopens with a fresh 45 seconds, and a screen
        // that never set a duration gets 0 and no timer.
        if (null == this.countdownTimer) {
            this.startCountdown((int) (this.timerDurationNanos / 1000000000L));
        }
    }

    @Override
    public void onStop() {
        // Tears down in reverse: receivers first, then the dialogs and the break popup. onStart
        // and onResume build them all again.
        if (null != this.urgentReceiver) {
            StringUtils.unregisterAction(this, this.urgentReceiver);
            this.urgentReceiver = null;
        }
        this.unregisterEventReceivers();
        if (null != this.missionDialog) {
            try {
                this.missionDialog.dialog.dismiss();
            } catch (Exception ignored) {
            }
            this.missionDialog = null;
        }
        if (null != this.countdownDialog) {
            try {
                this.countdownDialog.dialog.dismiss();
            } catch (Exception ignored) {
            }
            this.countdownDialog = null;
        }
        if (null != this.breakDialog) {
            try {
                this.breakDialog.dialog.dismiss();
            } catch (Exception ignored) {
            }
            this.breakDialog = null;
        }
        if (null != this.breakPopupView) {
            this.breakPopupView = null;
        }
        if (null != this.alertContainer) {
            this.alertContainer.removeAllViews();
            this.alertContainer.setVisibility(View.GONE);
        }
        // The countdown loop is stopped with the screen. onStart restarts it through
        // updateValviRoPanel.
        if (null != this.countdownTask) {
            this.countdownTask.cancel(true);
            this.countdownTask = null;
        }
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
        // UrgentReceiver is created once per resume, because onPause nulls it.
        if (null == this.urgentReceiver) {
            this.urgentReceiver = new UrgentReceiver();
            StringUtils.registerAction(this, "Broadcast.CERTIFIEDMESSAGE_CHANGE", this.urgentReceiver);
            StringUtils.registerAction(this, "Broadcast.URGENT_TIMER_CHANGE", this.urgentReceiver);
        }
        // The checks for urgent content run on every resume, so anything that arrived while the
        // screen was in the background still appears. Opening another screen here also cancels the
        // inactivity timer.
        if (this.featureFlags.certifiedMessage) {
            this.showCertifiedMessage();
        }
        if (this.featureFlags.urgentTimer) {
            if (null != ServiceLocator.trackingService.getTertiaryTimer()) {
                this.startActivity(new Intent(this, frm_lwp_urgent_timer.class));
            }
        }
        if (featureFlags.mission) {
            showMissionDialog();
        }
        if (featureFlags.breakDialog) {
            showBreakDialog();
        }
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // readerModeActive records which NFC mode was enabled, so onPause disables the same
            // one.
            readerModeActive = false;
            final PrefStore prefStore = ServiceLocator.persistentConfig;
            if (!prefStore.hasKey(this, "USE_LEGACY_NFC")) {
                // Reader mode polls the NFC-A, B, F and V technologies, skips the NDEF check and
                // mutes platform sounds. USE_LEGACY_NFC switches to foreground dispatch.
                final int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;
                if (null == this.readerCallback) {
                    // The callback is created once and reused on later resumes.
                    this.readerCallback = new NfcTagCallback(this);
                }
                nfcAdapter.enableReaderMode(this, readerCallback, flags, null);
                readerModeActive = true;
            }
            if (!readerModeActive) { // see onPause !
                final int pendingIntentFlags;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From API 31 a PendingIntent must state its mutability, and foreground
                    // dispatch needs a mutable one so the system can add the tag extras.
                    pendingIntentFlags = PendingIntent.FLAG_MUTABLE; // Android 12 Api 31
                } else {
                    pendingIntentFlags = 0;
                }
                final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, rcv_tag_discovered.class), pendingIntentFlags);
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
            }
        }
    }

    /**
     * nfcAdapter is non-null only between onResume and onPause, and onPause uses it to know NFC
     * must be disabled.
     */
    public NfcAdapter nfcAdapter;
    public NfcTagCallback readerCallback;
    public boolean readerModeActive;

    @Override
    public void onPause() {
        if (null != nfcAdapter) {
            try {
                // Errors while disabling are ignored, and the adapter is cleared either way, so
                // the next onResume starts fresh.
                if (readerModeActive) {
                    nfcAdapter.disableReaderMode(this);
                    readerModeActive = false;
                } else {
                    nfcAdapter.disableForegroundDispatch(this);
                }
            } catch (Exception ignored) {
            }
            nfcAdapter = null;
        }
        // Removing UrgentReceiver here keeps urgent screens from opening while this screen is not
        // in the foreground.
        if (null != this.urgentReceiver) {
            StringUtils.unregisterAction(this, this.urgentReceiver);
            this.urgentReceiver = null;
        }
        super.onPause();
    }

    @Override
    public final void onUserInteraction() {
        // Called from super.dispatchTouchEvent() or super.dispatchKeyEvent()...
        this.resetTimerDeadline();
        // After the deadline reset, primary and secondary timers whose deadline has passed are
        // renewed. The new timeout is parsed at most once and shared by both. Each renewal queues
        // a SetTimerProtectionStateQAE upload with the timer's tag. Example: if both deadlines
        // passed, one parsed value goes to setTimeout and setPriority, and two uploads are queued.
        final TrackingService trackingService = ServiceLocator.trackingService;
        final TrackingService.SyncState store = trackingService.getAlarm();
        // Expired timers are renewed unless the store exists with type 18. Only timers whose
        // deadline lies in the past are touched.
        if ((null == store) || (((LoneWorkerAlarm) store).type != 18)) {
            final TrackingService.SyncSink retrier = trackingService.getPrimaryTimer();
            final TrackingService.SyncSink handler = trackingService.getSecondaryTimer();
            if ((null != retrier) || (null != handler)) {
                final long currentTimeMillis = System.currentTimeMillis();
                Integer newValue = null;
                if (null != retrier) {
                    final ValviRoTimer lwpTimer = (ValviRoTimer) retrier;
                    if (lwpTimer.deadlineMillis < currentTimeMillis) {
                        newValue = StringUtils.parseTimeout(StringUtils.getTimeoutKey(this));
                        trackingService.setTimeout(newValue);
                        final SetTimerProtectionStateQAE qae = new SetTimerProtectionStateQAE(lwpTimer.getTag(), 2, null, newValue.intValue());
                        MPostHelper.requestUpload(qae);
                    }
                }
                if (null != handler) {
                    final ValviRoTimer pTimer = (ValviRoTimer) handler;
                    if (pTimer.deadlineMillis < currentTimeMillis) {
                        if (null == newValue) {
                            newValue = StringUtils.parseTimeout(StringUtils.getTimeoutKey(this));
                        }
                        trackingService.setPriority(newValue);
                        final SetTimerProtectionStateQAE qae = new SetTimerProtectionStateQAE(pTimer.getTag(), 2, null, newValue.intValue());
                        MPostHelper.requestUpload(qae);
                    }
                }
            }
        }
        super.onUserInteraction();
    }

    @Override
    public final void startActivity(Intent intent) {
        // Cancelling the timer keeps a screen with another activity on top from closing itself.
        // onStart restarts the timer when the user comes back.
        this.cancelTimer();
        super.startActivity(intent);
        // Passing 0 and 0 turns off the transition animation, and finish does the same.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        this.cancelTimer();
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    @Override
    public final void finish() {
        this.cancelTimer();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The preserved extras are copied in first, so the next onCreate gets them back through
        // savedInstanceState. The user and guardroom record keys are then added for
        // AppBootstrap.restoreSession.
        outState.putAll(this.savedExtras);
        super.onSaveInstanceState(outState);
        final SyncedEntity userSession = AppBootstrap.userSession;
        if (null != userSession) {
            outState.putString("ApplicationServer.KEY_USERID", userSession.getRecordKey());
        }
        final SyncedEntity guardroomSession = AppBootstrap.guardroomSession;
        if (null != guardroomSession) {
            outState.putString("ApplicationServer.KEY_GUARDROOMID", guardroomSession.getRecordKey());
        }
    }

    @Override
    public void onDestroy() {
        // Repeats the teardown from onStop and onPause. Every step checks for null, so after a
        // normal stop it changes nothing more.
        this.cancelTimer();
        if (null != this.urgentReceiver) {
            StringUtils.unregisterAction(this, this.urgentReceiver);
            this.urgentReceiver = null;
        }
        unregisterEventReceivers();
        if (null != countdownTask) {
            countdownTask.cancel(true);
            countdownTask = null;
        }
        super.onDestroy();
    }
}
