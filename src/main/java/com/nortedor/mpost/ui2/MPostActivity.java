package com.nortedor.mpost.ui2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ActionQueue;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BreakManager;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.MissionManager;
import com.nortedor.mpost.business.NearbyLwpAlertManager;
import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.business.SettingsManager;
import com.nortedor.mpost.business.ShiftManager;
import com.nortedor.mpost.business.SignalStrengthBackup;
import com.nortedor.mpost.business.dom.ApplicationUserBSE;
import com.nortedor.mpost.dataaccess.dom.BreakBucketOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.CertifiedMessageDAE;
import com.nortedor.mpost.dataaccess.dom.MissionOccurrenceDAE;
import com.nortedor.mpost.nfc.NFCManager;
import com.nortedor.mpost.nfc.rcv_tag_discovered;
import com.nortedor.mpost.queued.action.CancelLwpAlarmQAE;
import com.nortedor.mpost.queued.action.SetTimerProtectionStateQAE;
import com.nortedor.mpost.ui2.mission.frm_mission_tasks;
import com.nortedor.pushtotalk.PushToTalkManager;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.TranslationManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base activity; the CanDisplay and CanReceive flags in m_activitySettings are read in
 * onStart, onResume and the receivers, so a subclass must set them before those run.
 */
public abstract class MPostActivity extends AppCompatActivity
{
    // members
    private static final int[] SIGNAL_STATUS_IMAGE =
            { // levels
                    R.drawable.ic_signal_0,
                    R.drawable.ic_signal_1,
                    R.drawable.ic_signal_2,
                    R.drawable.ic_signal_3,
                    R.drawable.ic_signal_4,
            };
    /**
     * Battery icons: the first index is 1 while charging and 0 otherwise, the second is the level
     * rounded to tens and divided by ten, 0 to 10, so each row needs exactly 11 entries.
     */
    private static final int[][] BATTERY_STATUS_IMAGE =
            { // is charging / levels
                    {
                            R.drawable.ic_battery_alert,
                            R.drawable.ic_battery_10,
                            R.drawable.ic_battery_20,
                            R.drawable.ic_battery_30,
                            R.drawable.ic_battery_40,
                            R.drawable.ic_battery_50,
                            R.drawable.ic_battery_60,
                            R.drawable.ic_battery_70,
                            R.drawable.ic_battery_80,
                            R.drawable.ic_battery_90,
                            R.drawable.ic_battery_100,
                    },
                    {
                            R.drawable.ic_battery_charging_0,
                            R.drawable.ic_battery_charging_10,
                            R.drawable.ic_battery_charging_20,
                            R.drawable.ic_battery_charging_30,
                            R.drawable.ic_battery_charging_40,
                            R.drawable.ic_battery_charging_50,
                            R.drawable.ic_battery_charging_60,
                            R.drawable.ic_battery_charging_70,
                            R.drawable.ic_battery_charging_80,
                            R.drawable.ic_battery_charging_90,
                            R.drawable.ic_battery_charging_100,
                    },
            };
    /**
     * Telephony service and listener kept only while signal updates are active; both are set in
     * registerStartReceiver and cleared in unregisterStartReceiver, which uses them to stop
     * listening.
     */
    private TelephonyManager m_telephonyManager;
    private PhoneStateListener m_phoneStateListener;
    /**
     * Adapter held from enableNfcDispatch to disableNfcDispatch; null outside that window, which
     * turns a second disable into a no-op.
     */
    private NfcAdapter m_nfcAdapter;
    /**
     * Reader callback created lazily once and reused on every resume.
     */
    private NfcAdapter.ReaderCallback m_nfcReaderCallback;
    /**
     * Records which NFC mode enableNfcDispatch chose, so disableNfcDispatch turns off the same
     * one.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean m_nfcUseReaderMode;
    private View m_headerBar;
    /**
     * Receiver for certified message and urgent timer broadcasts, alive between onResume and
     * onPause; null while unregistered.
     */
    private ResumeBroadcastReceiver m_resumeReceiver;
    /**
     * Receiver for header, NFC, assignment and notification broadcasts, alive between onStart and
     * onStop; null while unregistered.
     */
    private StartBroadcastReceiver m_startReceiver;
    /**
     * True once any system broadcast was registered through the wide registration, telling
     * unregisterStartReceiver to undo that registration as well.
     */
    private boolean m_wideStartReceiverRegistered;
    private View m_fakeAndroidBar_container;
    private TextView m_time_textview;
    private ImageView m_battery_image;
    private ImageView m_signal_image;
    private ImageView m_connection_image;
    private View m_lwp_container;
    /**
     * When true the LWP area stays hidden and its status broadcast is not subscribed; it is read
     * when the start receiver registers and in setLwpContent, so a change takes effect only at the
     * next of those calls.
     */
    private boolean m_lwp_container_disabled;
    private View m_lwp_icon_container;
    private ImageView m_lwp_icon_image;
    private TextView m_lwp_timer_text;
    /**
     * Activity arguments, taken from the saved state when recreating and from the launching intent
     * otherwise; never null after onCreate.
     */
    private Bundle m_extras;
    /**
     * Mission notification dialog currently shown, or null; removeMissionNotification dismisses
     * and clears it.
     */
    private MissionNotificationAE m_missionNotification;
    /**
     * PTT channel switch dialog currently shown together with its text view, or null when none is
     * displayed.
     */
    private PttChannelSwitchAE m_pttChannelSwitch = null;
    /**
     * Break popup state; its Dialog field is swapped between the popup and the waive dialog so
     * removal always dismisses the one on screen.
     */
    private BreakPopupAE m_breakPopup;
    private BreakCardAE m_breakCard;
    private NearbyLwpAlertCardAE m_nearbyLwpAlertCard;
    private ImageView m_ptt_toggle;
    /**
     * Deadline in System.nanoTime units after which the idle timer closes the activity; volatile
     * because IdleCloseTimerTask reads it on the Timer thread while UI interactions move it
     * forward.
     */
    private volatile long m_idleCloseTimeNanos;
    /**
     * Running idle timer, or null when idle closing is off or suspended; volatile for the same
     * cross-thread reads and writes.
     */
    private volatile Timer m_idleCloseTimer;
    /**
     * Idle timeout length in nanoseconds, kept after removeIdleCloseTimer so restoreIdleCloseTimer
     * can recreate the timer with the same delay; zero means no idle close.
     */
    private long m_idleCloseTimerDelayNanos;
    // task displaying the LWP timer value
    private LwpDisplayTask m_lwpDisplayTask;

    // views
    private TextView m_title_text;
    private ImageView m_left_button;
    private ImageView m_right_button;
    /**
     * Container for the break card; when the layout lacks it, break cards are skipped.
     */
    private ViewGroup m_breakcard_container;
    /**
     * Container for the nearby LWP alert card; when the layout lacks it, those cards are skipped.
     */
    private ViewGroup m_nearbylwpalertcard_container;

    // properties
    @SuppressWarnings("WeakerAccess")
    protected final MPostActivitySettings m_activitySettings = new MPostActivitySettings();

    // overrides
    @SuppressLint("InflateParams")
    @SuppressWarnings({"UnnecessaryReturnStatement", "RedundantSuppression"})
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Looks up header views, prepares application server statics and restores extras. Any view
        // may be null when the layout lacks it, which is why every later use is null-checked; the
        // lookups only find views if the layout is already set when this runs.
        super.onCreate(savedInstanceState);

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // init members with views
        m_headerBar = findViewById(R.id.headerbar);
        m_fakeAndroidBar_container = findViewById(R.id.headerbar_time);
        m_time_textview = findViewById(R.id.headerbar_time_textview);
        m_battery_image = findViewById(R.id.headerbar_battery_imageview);
        m_signal_image = findViewById(R.id.headerbar_signal_imageview);
        m_connection_image = findViewById(R.id.headerbar_connection_imageview);
        m_left_button = findViewById(R.id.headerbar_action_imageview);
        if (m_left_button != null) { m_left_button.setOnClickListener(this::headerLeftButton_onClick); }
        m_right_button = findViewById(R.id.headerbar_contextual_imageview);
        if (m_right_button != null)
        {
            m_right_button.setOnClickListener(MPostActivity.this::headerRightButton_onClick);
            m_right_button.setVisibility(View.GONE);
        }
        m_ptt_toggle = findViewById(R.id.headerbar_ptt_toggle_imageview);
        if (m_ptt_toggle != null) { m_ptt_toggle.setOnClickListener(MPostActivity.this::pttToggle_onClick); }
        m_title_text = findViewById(R.id.headerbar_title_textview);
        m_lwp_container = findViewById(R.id.headerbar_lwp_linearlayout);
        m_lwp_timer_text = findViewById(R.id.headerbar_lwp_textview);
        if (m_lwp_timer_text != null) { m_lwp_timer_text.setOnClickListener(MPostActivity.this::lwpTimer_onClick); }
        m_lwp_icon_container = findViewById(R.id.headerbar_lwp_framelayout);
        m_lwp_icon_image = findViewById(R.id.headerbar_lwp_imageview);
        m_breakcard_container = findViewById(R.id.breakcard_framelayout);
        m_nearbylwpalertcard_container = findViewById(R.id.nearbylwpalert_framelayout);

        // init application server static resources
        if (ApplicationServer.getApplicationContext() == null) { ApplicationServer.initApplicationContext(this); }

        // restore saved application server state
        ApplicationServer.restoreSavedInstanceState(savedInstanceState);

        // init extras
        m_extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // An empty bundle keeps getExtras and onSaveInstanceState's putAll from ever receiving
        // null when the intent carries no extras.
        if (m_extras == null) { m_extras = new Bundle(); }
    }

    // - activity layout
    @SuppressLint("InflateParams")
    @Override public void setContentView(int layoutId)
    {
        // sets factory for layout inflater to translate views.
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The translating factory must be installed before super.setContentView inflates the
        // layout, otherwise the inflated views would not pass through it.
        layoutInflater.setFactory(new TranslationManager.LayoutInflaterFactory(this));

        super.setContentView(layoutId);
    }

    // - activity state
    @Override protected void onSaveInstanceState(Bundle outState)
    {
        // Extras are written back into the saved state so a recreated activity reads the same
        // values in onCreate.
        // store extras in state
        outState.putAll(m_extras);
        super.onSaveInstanceState(outState);

        // save application server state on activity save
        ApplicationServer.saveInstanceState(outState);
    }
    /**
     * Runs the session check first so a screen whose session is gone finishes before registering
     * receivers or touching the header; the unregister calls in onStop tolerate receivers that
     * were never registered.
     */
    @Override protected void onStart()
    {
        super.onStart();

        if(shouldFinishIfSessionLost())
        {
            if(checkSessionAndFinishIfLost()){
                return;
            }
        }

        // determine whether to use fake android bar
        @SuppressWarnings("ConstantConditions")
        final boolean fakeAndroidBar = Repository.getConfigurationManager().getBoolean(this, "FAKE_ANDROID_BAR");

        // register start receiver
        registerStartReceiver(fakeAndroidBar);

        // set header bar background based on smb
        if (m_headerBar != null)
        {
            // The header background depends on SettingsManager.isSmb, choosing between two action
            // bar drawables.
            boolean isSmb = SettingsManager.isSmb(this);

            m_headerBar.setBackgroundResource((isSmb) ? R.drawable.actionbar_smb_background : R.drawable.actionbar_background);
        }

        // set views visibility
        if (m_fakeAndroidBar_container != null) { m_fakeAndroidBar_container.setVisibility((fakeAndroidBar) ? View.VISIBLE : View.GONE); }

        // break card
        if (m_activitySettings.CanDisplayBreakCard) { displayBreakCard(); }

        // nearby LWP alert card
        if (m_activitySettings.CanDisplayNearbyLwpAlertCard) { displayNearbyLwpAlertCard(); }

        // set all contents
        setBatteryLevel();
        setHeaderTime();
        // Passing null shows the lowest signal icon until the phone state listener registered
        // above reports a real strength.
        setSignalLevel(null);
        setConnectionImage();
        setLwpContent();
        setPTTContent();

        //PTT Switch channel box
        displayPttChannelSwitch();

        // restore idle close timer if it was removed
        restoreIdleCloseTimer();
    }
    /**
     * Checks for certified messages and urgent timers each time the screen returns to the
     * foreground; either check starts another activity when something is found, which pauses this
     * one. NFC is enabled last and only while resumed, as foreground dispatch and reader mode
     * require.
     */
    @Override protected void onResume()
    {
        super.onResume();

        // register resume receiver
        registerResumeReceiver();

        // check for certified message
        if (m_activitySettings.CanReceiveCertifiedMessage) { hasCertifiedMessage(); }
        // check for urgent proof of life timer
        if (m_activitySettings.CanReceiveUrgentProofOfLifeTimer) { hasUrgentProofOfLifeTimer(); }

        // mission notification
        if (m_activitySettings.CanDisplayMissionNotifications) { displayMissionNotification(); }

        // break popup
        if (m_activitySettings.CanDisplayBreakPopup) { displayBreakPopup(); }

        // enable NFC dispatch
        enableNfcDispatch();
    }
    /**
     * NFC is disabled before super.onPause, as foreground dispatch requires; dropping the resume
     * receiver means certified message and urgent timer broadcasts are ignored while paused.
     */
    @Override protected void onPause()
    {
        disableNfcDispatch();

        unregisterResumeReceiver();

        super.onPause();
    }
    /**
     * Calling unregisterResumeReceiver again is harmless since it checks for null. Dialogs and
     * cards are removed here and rebuilt by onStart and onResume, so nothing shown while stopped
     * survives, and the LWP display loop stops polling in the background.
     */
    @Override protected void onStop()
    {
        unregisterResumeReceiver();

        unregisterStartReceiver();

        removeMissionNotification();

        removePttChannelSwitch();

        removeBreakPopup();
        removeBreakCard();

        // make sure LWP Display Task is stopped
        stopLwpDisplayTask();

        super.onStop();
    }
    /**
     * Cancels the idle timer first so it cannot call finish again, then suppresses the close
     * animation; finishWithTransition is the variant that keeps the default animation.
     */
    @Override public void finish()
    {
        removeIdleCloseTimer();

        super.finish();
        overridePendingTransition(0, 0);
    }
    public void finishWithTransition()
    {
        removeIdleCloseTimer();

        super.finish();
    }
    /**
     * Each cleanup call checks for null, so repeating onStop's work here has no effect when onStop
     * already ran; the idle timer is cancelled only here, in the finish variants and when starting
     * another activity.
     */
    @Override protected void onDestroy()
    {
        removeIdleCloseTimer();

        unregisterResumeReceiver();

        unregisterStartReceiver();

        stopLwpDisplayTask();

        super.onDestroy();
    }
    /**
     * Launching another screen cancels the idle timer so it cannot close this activity while
     * hidden; onStart restores it with the stored delay when this activity returns. The transition
     * animation is suppressed.
     */
    @Override public void startActivity(Intent intent)
    {
        removeIdleCloseTimer();

        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }
    /**
     * Same idle timer handling and suppressed animation as startActivity, for launches that expect
     * a result.
     */
    @Override public void startActivityForResult(Intent intent,
                                                 int requestCode)
    {
        removeIdleCloseTimer();

        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }
    /**
     * Only the first event of a press (repeat count zero) is intercepted, and only when
     * HW_BARCODE_SCANNER is set and AVOID_HW_BARCODE_SCANNER is not; returning true consumes the
     * key, every other key falls through to the default handling.
     */
    @Override public boolean onKeyDown(int keyCode,
                                       KeyEvent event)
    {
        // hardware barcode scanner key
        if (keyCode == 139 && event.getRepeatCount() == 0)
        {
            @SuppressWarnings("ConstantConditions") final ConfigurationManager configurationManager = Repository.getConfigurationManager();

            if (configurationManager.getBoolean(this, "HW_BARCODE_SCANNER") && !configurationManager.getBoolean(this, "AVOID_HW_BARCODE_SCANNER"))
            {
                onHwBarcodeScannerKeyDown();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Hook for subclasses; empty here, yet the key is still consumed by onKeyDown when the scanner
     * flags allow it.
     */
    protected void onHwBarcodeScannerKeyDown() { }
    /**
     * Mirrors onKeyDown with the same two configuration flags, so a subclass receives matching
     * down and up calls for one scanner press.
     */
    @Override public boolean onKeyUp(int keyCode,
                                     KeyEvent event)
    {
        // hardware barcode scanner key
        if (keyCode == 139 && event.getRepeatCount() == 0)
        {
            @SuppressWarnings("ConstantConditions") final ConfigurationManager configurationManager = Repository.getConfigurationManager();

            if (configurationManager.getBoolean(this, "HW_BARCODE_SCANNER") && !configurationManager.getBoolean(this, "AVOID_HW_BARCODE_SCANNER"))
            {
                onHwBarcodeScannerKeyUp();

                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }
    /**
     * Hook for the scanner key release; empty by default.
     */
    protected void onHwBarcodeScannerKeyUp() { }

    // receivers handlers
    @SuppressWarnings("FieldCanBeLocal")
    private class ResumeBroadcastReceiver extends BroadcastReceiver
    {
        ResumeBroadcastReceiver() { }

        /**
         * A null intent or action becomes an empty string, which matches no case and is ignored.
         * Each branch rechecks the settings flag because the receiver is registered whatever the
         * flags say.
         */
        @Override public void onReceive(Context context,
                                        Intent intent)
        {
            // get action
            final String action = Tools.Strings.emptyIfNull((intent != null) ? intent.getAction() : null);

            // switch on action
            switch (action)
            {
                case "Broadcast.CERTIFIEDMESSAGE_CHANGE":
                {
                    if (m_activitySettings.CanReceiveCertifiedMessage) { hasCertifiedMessage(); }

                    break;
                }
                case "Broadcast.URGENT_TIMER_CHANGE":
                {
                    if (m_activitySettings.CanReceiveUrgentProofOfLifeTimer) { hasUrgentProofOfLifeTimer(); }

                    break;
                }
            }
        }
    }
    @SuppressWarnings("FieldCanBeLocal")
    private class StartBroadcastReceiver extends BroadcastReceiver
    {
        StartBroadcastReceiver() { }

        /**
         * Dispatches each broadcast registered in registerStartReceiver by its action; unknown
         * actions and null intents fall through without effect.
         */
        @Override public void onReceive(Context context,
                                        Intent intent)
        {
            // get action
            final String action = Tools.Strings.emptyIfNull((intent != null) ? intent.getAction() : null);

            // switch on action
            switch (action)
            {
                // Tag and badge broadcasts carrying an empty or missing id return early without
                // calling the subclass hooks.
                case "Broadcast.TAG_DISCOVERED":
                {
                    // get tag id
                    final String tagId = Tools.Strings.emptyIfNull(intent.getStringExtra("NFCManager.ExtraTagId"));

                    // if tagId is not valid, exit
                    if (Tools.Strings.isEmpty(tagId)) { return; }

                    // The source argument is always "NFC" on this path.
                    handle_tagDiscovered(tagId, "NFC");

                    break;
                }
                case "Broadcast.BADGE_DISCOVERED":
                {
                    // get badge number
                    final String badgeNumber = Tools.Strings.emptyIfNull(intent.getStringExtra("NFCManager.ExtraBadgeNumber"));

                    // if badge number is not valid, exit
                    if (Tools.Strings.isEmpty(badgeNumber)) { return; }

                    handle_badgeDiscovered(badgeNumber);

                    break;
                }
                // Only delivered when the simulated status bar is enabled and has a battery icon.
                case "android.intent.action.BATTERY_CHANGED":
                {
                    // set battery level
                    setBatteryLevel();

                    break;
                }
                // All three time broadcasts just redraw the clock; TIME_TICK arrives each minute,
                // the other two when the clock or time zone is changed.
                case "android.intent.action.TIME_SET":
                case "android.intent.action.TIME_TICK":
                case "android.intent.action.TIMEZONE_CHANGED":
                {
                    // set header time
                    setHeaderTime();

                    break;
                }
                case "PushToTalkManager.PTT_CHANNEL_SWITCH_CHANGE":
                {
                    // display ptt channel switch
                    displayPttChannelSwitch();

                    break;
                }
                // Screens that finish on session loss only check the session; the others get the
                // onAssignmentChanged hook instead, never both.
                case "Broadcast.ASSIGNMENT_CHANGED":
                {
                    // check if should finish activity
                    if (shouldFinishIfSessionLost()) { checkSessionAndFinishIfLost(); }
                    else { onAssignmentChanged(); }

                    break;
                }
                // Rebuilds the whole LWP area, which also restarts the display task from scratch.
                case "IValviRoManager.STATUS_CHANGE":
                {
                    setLwpContent();

                    break;
                }
                case "Broadcast.MISSION_CHANGE":
                {
                    if (m_activitySettings.CanDisplayMissionNotifications) { displayMissionNotification(); }
                    break;
                }
                // One broadcast refreshes both break views; each display call first removes what
                // it showed before, so repeated broadcasts never stack dialogs or cards.
                case "Broadcast.BREAK_NOTIFICATION_CHANGE":
                {
                    // break popup
                    if (m_activitySettings.CanDisplayBreakPopup) { displayBreakPopup(); }

                    // break card
                    if (m_activitySettings.CanDisplayBreakCard) { displayBreakCard(); }

                    break;
                }
                case "IMobileGuardManager.CONNECTION_CHANGED":
                {
                    setConnectionImage();

                    break;
                }
                case "Broadcast.PTTCHANNEL_CHANGE":
                {
                    setPTTContent();
                    break;
                }
                case "Broadcast.NEARBYLWPALERT_CHANGE":
                {
                    if (m_activitySettings.CanDisplayNearbyLwpAlertCard) { displayNearbyLwpAlertCard(); }

                    break;
                }
            }
        }
    }

    /**
     * Every touch or key on this screen pushes the idle deadline forward and gives the LWP risk
     * zone and safety timers a chance to renew automatically.
     */
    @Override public void onUserInteraction()
    {
        // renew configure idle close timer
        renewIdleCloseTimer();

        //check timers
        renewLwpTimers();

        // super
        super.onUserInteraction();
    }

    // getters / setters
    @SuppressWarnings("WeakerAccess")
    protected Bundle getExtras() { return m_extras; }

    // methods
    protected void renewIdleCloseTimer()
    {
        // Moves the deadline to now plus the configured delay; with no timer running nothing
        // changes, so interactions never start a timer. Example: with a 60-second delay, a touch
        // at time T makes the timer close the screen at the first 500 ms check after T plus 60 s.
        if (m_idleCloseTimer != null) { m_idleCloseTimeNanos = (System.nanoTime() + m_idleCloseTimerDelayNanos); }
    }

    /**
     * Renews each running risk zone or safety timer whose next auto-renew time has passed,
     * updating the local manager first and then queuing a SetTimerProtectionStateQAE so the change
     * is sent on. Both renewals in one call share one server timestamp: the first passes null to
     * getServerTimePosix and computes it, the second passes that value back and reuses it.
     */
    protected void renewLwpTimers()
    {
        final IValviRoManager valviRoManager = Repository.getValviRoManager();

        // no auto renewal while a timer alarm is pending
        final IValviRoManager.ILWPAlarm pendingAlarm = valviRoManager.getPendingAlarm();
        // Any other pending alarm type still lets renewal proceed.
        if( pendingAlarm!= null && pendingAlarm.getFeatureType() == 18) return;


        final IValviRoManager.ILWPTimer riskZoneTimer = valviRoManager.getCurrentRiskZoneTimer();
        final IValviRoManager.ILWPTimer safetyTimer = valviRoManager.getCurrentSafetyTimer();

        if (riskZoneTimer != null || safetyTimer != null) {
            // Due times are compared against the device wall clock in milliseconds, while the
            // value sent on is server time as POSIX time.
            long nowMillis = System.currentTimeMillis();
            //LWP timer features
            Integer renewTimePosix = null;
            if( riskZoneTimer != null && riskZoneTimer.getNextAutoRenewMillis() < nowMillis) {
                renewTimePosix = getServerTimePosix(renewTimePosix);
                valviRoManager.renewRiskZoneTimer(renewTimePosix);
                ActionQueue.enqueueAction(new SetTimerProtectionStateQAE(riskZoneTimer.getType(), 2, null, renewTimePosix));
            }
            if( safetyTimer != null && safetyTimer.getNextAutoRenewMillis() < nowMillis) {
                renewTimePosix = getServerTimePosix(renewTimePosix);
                valviRoManager.renewSafetyTimer(renewTimePosix);
                ActionQueue.enqueueAction(new SetTimerProtectionStateQAE(safetyTimer.getType(), 2, null,  renewTimePosix));
            }
        }
    }

    /**
     * Returns the value already computed in this call if there is one, otherwise the server's
     * current time as POSIX time.
     */
    private Integer getServerTimePosix(Integer serverTimePosix) {
        if (serverTimePosix != null) return serverTimePosix;
        return Tools.Dates.getPosix(Tools.Dates.getServerNow(this));
    }

    /**
     * Reads the volatile field once into a local, clears the field and then cancels that timer;
     * the delay is kept so restoreIdleCloseTimer can rebuild it. With no timer it does nothing.
     */
    protected void removeIdleCloseTimer()
    {
        final Timer timer = m_idleCloseTimer;
        if (timer != null)
        {
            m_idleCloseTimer = null;
            timer.cancel();
        }
    }
    /**
     * Recreates the timer from the stored delay converted back to whole seconds, e.g. 45000000000
     * ns becomes 45; with a stored delay of zero, setIdleCloseTimer only clears state, so no timer
     * appears.
     */
    private void restoreIdleCloseTimer()
    {
        if (m_idleCloseTimer == null) { setIdleCloseTimer((int)(m_idleCloseTimerDelayNanos / 1000000000)); }
    }
    /**
     * Replaces any running timer. A positive delay sets the deadline to now plus the delay and
     * schedules IdleCloseTimerTask to run first after the delay and then every 500 ms, so the
     * screen closes up to about 500 ms after the deadline. Zero or negative turns idle closing off
     * and clears the stored delay, so onStart will not restore it. Example: secDelay 30 stores
     * 30000000000 ns and first checks after 30000 ms.
     */
    protected void setIdleCloseTimer(int secDelay)
    {
        removeIdleCloseTimer();

        if (secDelay <= 0) { m_idleCloseTimer = null; m_idleCloseTimerDelayNanos = m_idleCloseTimeNanos = 0; return; }

        m_idleCloseTimerDelayNanos = (((long) secDelay) * 1000000000);
        m_idleCloseTimeNanos = System.nanoTime() + m_idleCloseTimerDelayNanos;
        m_idleCloseTimer = new Timer();
        m_idleCloseTimer.schedule(new IdleCloseTimerTask(), ((long) secDelay) * 1000, 500);
    }
    /**
     * Called from IdleCloseTimerTask on the timer's own thread, not the main thread; the default
     * finish also cancels the timer. An override that leaves the timer running is called again on
     * every 500 ms tick while the deadline stays in the past.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onIdleTimeout() { finish(); }

    // - header bar
    protected void setHeaderTitle(int resId) { if (m_title_text != null) { m_title_text.setText(com.nortedor.mpost.business.TranslationManager.getString(resId)); } }
    /**
     * Header setters do nothing when the layout lacks the view; the resource variant translates
     * through the business TranslationManager, this one shows the text as given.
     */
    protected void setHeaderTitle(String title) { if (m_title_text != null) { m_title_text.setText(title); } }
    protected void setHeaderLeftButtonImageResource(int resId) { if (m_left_button != null) { m_left_button.setImageResource(resId); } }
    protected void setHeaderLeftButtonVisibility(int visibility) { if (m_left_button != null) { m_left_button.setVisibility(visibility); } }
    /**
     * May return null when the layout has no right button; onCreate hides it, so a subclass must
     * make it visible to use it.
     */
    protected ImageView getHeaderRightButton() { return m_right_button; }
    protected void setHeaderRightButtonImageResource(int resId) { if (m_right_button != null) { m_right_button.setImageResource(resId); } }
    protected void setHeaderRightButtonVisibility(int visibility) { if (m_right_button != null) { m_right_button.setVisibility(visibility); } }
    /**
     * Stored inverted; takes effect at the next setLwpContent and, for the status broadcast
     * subscription, at the next onStart registration.
     */
    protected void setHeaderLwpContainerEnabled(boolean enabled) { m_lwp_container_disabled = !enabled; }

    // called when the assignment changes
    protected void onAssignmentChanged() {
        return;
    }

    // whether the activity finishes when the session is lost
    protected boolean shouldFinishIfSessionLost(){ return false; }

    //check session and finish activity if necessary. true if session lost.
    private boolean checkSessionAndFinishIfLost(){

        // A null session finishes the screen; the onStart caller uses the true result to skip the
        // rest of startup.
        if(SessionManager.getSession() == null) {
            finish();
            return true;

        }

        return false;
    }

    @SuppressWarnings("SameReturnValue")
    protected String getUsername()
    {
        // Joins first and last name with a space and appends the affiliation in parentheses when
        // its name is non-empty, e.g. First Last (Aff); returns null when ApplicationServer has no
        // user.
        String username;

        // get application user

        final ApplicationUserBSE applicationUser = ApplicationServer.getUser();

        // build user name string

        if (applicationUser != null)
        {
            // set username to first name / last name combination

            username = Tools.Strings.combine(applicationUser.getFirstname(), applicationUser.getLastname(), " ");

            // append affiliation if any

            final String affiliation = DOMServices.Affiliation.getName(applicationUser.getAffiliationID());
            if (!Tools.Strings.isEmpty(affiliation)) { username += " (" + affiliation + ")"; }
        }
        else { username = null; }

        // return string

        return username;
    }
    /**
     * Prefixes a non-empty version name with v, so a name N yields vN; an empty name yields an
     * empty string.
     */
    @SuppressWarnings("SameReturnValue")
    protected String getVersion()
    {
        // get package version string

        final String versionName = ApplicationServer.getVersionName();

        // return with version string prefixed with 'v'

        return (versionName.length() > 0 ? ("v" + versionName) : "");
    }

    // - messages / prompts
    private boolean hasCertifiedMessage()
    {
        // Only the first stored certified message is opened, identified by its id in the
        // CertifiedMessageID extra; later ones are picked up on the next resume or change
        // broadcast. The result tells whether an activity was started.
        final boolean result;

        // get first certified message

        final CertifiedMessageDAE certifiedMessage = DOMServices.CertifiedMessage.getFirst();

        // if a message was found

        if (certifiedMessage != null)
        {
            // start certified message activity

            final Intent intent = new Intent(this, frm_certifiedmessage.class);
            intent.putExtra("CertifiedMessageID", certifiedMessage.getId());
            startActivity(intent);

            // set result

            result = true;
        }
        else { result = false; }

        // return result

        return result;
    }
    /**
     * Starts the urgent timer screen whenever the LWP manager reports a current urgent timer, on
     * every resume or change broadcast that finds one; the result tells whether it was started.
     */
    private boolean hasUrgentProofOfLifeTimer()
    {
        final boolean result;

        //check for timer
        final IValviRoManager.ILWPTimer timer = Repository.getValviRoManager().getCurrentUrgentTimer();

        // if an urgent timer was found
        if (timer != null) {
            // start urgent timer activity
            startActivity(new Intent(MPostActivity.this, frm_lwp_urgent_timer.class));

            // set result
            result = true;
        }
        else { result = false; }

        // return result
        return result;
    }
    /**
     * Shows at most one mission dialog: the current one is dismissed, then the next notification
     * from MissionManager, if any, is shown.
     */
    private void displayMissionNotification()
    {
        // remove current mission notification
        removeMissionNotification();

        // get next notification
        final MissionManager.Notifications.MissionNotification notification = MissionManager.Notifications.getNext();

        // if there are no more notifications
        if (notification == null) { return; }

        // add mission notification
        addMissionNotification(notification);
    }
    /**
     * Stores the notification with its dialog before showing it, so removeMissionNotification can
     * dismiss it later.
     */
    private void addMissionNotification(MissionManager.Notifications.MissionNotification notification)
    {
        // build mission notification dialog
        final Dialog dialog = buildMissionNotificationDialog(notification);

        // init mission notification
        m_missionNotification = new MissionNotificationAE();
        m_missionNotification.Notification = notification;
        m_missionNotification.Dialog = dialog;

        // display mission notification
        dialog.show();
    }
    /**
     * Show opens the mission's task list by occurrence id; Dismiss only closes the dialog. Back
     * can close it, an outside touch cannot. Neither button moves on to the next notification
     * here; that happens on the next MISSION_CHANGE broadcast or resume.
     */
    private Dialog buildMissionNotificationDialog(MissionManager.Notifications.MissionNotification notification)
    {
        // get mission occurrence
        final MissionOccurrenceDAE mission = notification.getMission();

        // build dialog
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(buildMissionNotificationDialogTitle(notification))
                .setView(buildMissionNotificationView(notification))
                .setCancelable(true)
                .setPositiveButton(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_missions_notification_show),
                        (di, i) ->
                        {
                            // launch mission tasks
                            Intent intent = new Intent(this, frm_mission_tasks.class);
                            intent.putExtra("mission_occurrence_id", mission.getId());
                            startActivity(intent);
                        })
                .setNegativeButton(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_missions_notification_dismiss),
                        (di, i) ->
                        {
                            // dismiss dialog
                            di.dismiss();
                        })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }
    /**
     * TO_START and TO_ACK map to their own strings; resId stays -1 for any other type and is
     * passed on as is.
     */
    private String buildMissionNotificationDialogTitle(MissionManager.Notifications.MissionNotification notification)
    {
        int resId = -1;

        // switch on mission notification type
        switch (notification.getType())
        {
            case TO_START: { resId = R.string.mpost_missions_notification_to_start; break; }
            case TO_ACK: { resId = R.string.mpost_missions_notification_to_ack; break; }
        }

        // build and return string for resource id
        return com.nortedor.mpost.business.TranslationManager.getString(resId);
    }
    /**
     * Fills in the mission template name and the planned start as a short time; the layout must
     * contain both text views and the template lookup must return a template.
     */
    @SuppressLint("InflateParams")
    private View buildMissionNotificationView(MissionManager.Notifications.MissionNotification notification)
    {
        // inflate view
        final View view = getLayoutInflater().inflate(R.layout.dlg_missions_notification, null);

        // get views
        final TextView name_textview = view.findViewById(R.id.name_textview);
        final TextView time_textview = view.findViewById(R.id.time_textview);

        // get mission occurrence
        final MissionOccurrenceDAE mission = notification.getMission();

        // fill views
        name_textview.setText(MissionManager.getMissionTemplate(mission.getMissionTemplateID()).getName());
        time_textview.setText(LegacyTools.Strings.Format.getShortTime(mission.getPlannedStartDate()));

        return view;
    }
    /**
     * Dismiss failures are swallowed so cleanup in onStop continues; the field is cleared either
     * way.
     */
    private void removeMissionNotification()
    {
        if (m_missionNotification != null)
        {
            try { m_missionNotification.Dialog.dismiss(); }
            catch (Exception ignore) { }

            m_missionNotification = null;
        }
    }
    /**
     * A non-null channel switch name shows or updates the dialog; null removes it.
     */
    private void displayPttChannelSwitch()
    {
        // get channel switch name
        final String channelSwitchName = PushToTalkManager.getServiceChannelSwitch();

        // if a ptt channel switch is found
        if (channelSwitchName != null)
        {
            // set ptt channel switch name
            setPttChannelSwitchName(channelSwitchName);
        }
        else
        {
            // remove ptt channel switch
            removePttChannelSwitch();
        }
    }
    /**
     * Builds the dialog only when none is shown; later calls just update the text, so repeated
     * broadcasts keep a single dialog on screen.
     */
    @SuppressLint("InflateParams")
    private void setPttChannelSwitchName(String channelName)
    {
        // if no ptt channel switch is displayed
        if (m_pttChannelSwitch == null)
        {
            // inflate view
            final View view = getLayoutInflater().inflate(R.layout.dlg_ptt_channel_switch, null);

            // build dialog
            final Dialog dialog = buildPttChannelSwitchDialog(view);

            // init ptt channel switch
            m_pttChannelSwitch = new PttChannelSwitchAE();
            m_pttChannelSwitch.Dialog = dialog;
            m_pttChannelSwitch.PttChannelName_textView = view.findViewById(R.id.ptt_channel_textview);
            if (m_pttChannelSwitch.PttChannelName_textView != null)
            {
                // set channel name
                m_pttChannelSwitch.PttChannelName_textView.setText(channelName);
            }

            // display ptt channel switch
            dialog.show();
        }
        else
        {
            // if the channel name view exists
            if (m_pttChannelSwitch.PttChannelName_textView != null)
            {
                // set ptt channel switch name
                m_pttChannelSwitch.PttChannelName_textView.setText(channelName);
            }
        }
    }
    /**
     * Neither back nor an outside touch closes this dialog and it has no buttons, so only
     * removePttChannelSwitch dismisses it.
     */
    private Dialog buildPttChannelSwitchDialog(View view)
    {
        // build dialog
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
    /**
     * Swallows dismiss failures and clears the field so the next channel switch builds a fresh
     * dialog.
     */
    private void removePttChannelSwitch()
    {
        if (m_pttChannelSwitch != null)
        {
            try { m_pttChannelSwitch.Dialog.dismiss(); }
            catch (Exception ignore) {}

            m_pttChannelSwitch = null;
        }
    }
    /**
     * Replaces any shown popup with one for the next break that is ready to start, or shows
     * nothing.
     */
    private void displayBreakPopup()
    {
        // remove current break popup
        removeBreakPopup();

        // get next to start break notification
        final BreakManager.Notifications.BreakNotification notification = BreakManager.Notifications.getNextToStart();

        // if there are no more notifications
        if (notification == null) { return; }

        // add break popup
        addBreakPopup(notification);
    }
    /**
     * Records the notification and dialog before showing so removal can find the dialog.
     */
    private void addBreakPopup(BreakManager.Notifications.BreakNotification notification)
    {
        // build break popup dialog
        final Dialog dialog = buildBreakPopupDialog(notification);

        // init break popup data
        m_breakPopup = new BreakPopupAE();
        m_breakPopup.Notification = notification;
        m_breakPopup.Dialog = dialog;

        // display popup
        dialog.show();
    }
    /**
     * Start opens the break screen with the bucket template id; Waive swaps this dialog for the
     * comment dialog and records the swap in m_breakPopup so removeBreakPopup still dismisses what
     * is on screen. The popup cannot be cancelled, so one of the two buttons must be chosen.
     */
    private Dialog buildBreakPopupDialog(BreakManager.Notifications.BreakNotification notification)
    {
        // get break bucket occurrence
        final BreakBucketOccurrenceDAE breakBucketOccurrence = notification.getBreakBucketOccurrence();

        // build dialog
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_break_popup_title))
                .setView(buildBreakPopupView(notification))
                .setCancelable(false)
                .setPositiveButton(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_break_popup_start),
                        (di, i) ->
                        {
                            // launch break
                            Intent intent = new Intent(this, frm_break.class);
                            intent.putExtra("BreakBucketTemplateID", breakBucketOccurrence.getBreakBucketTemplateID());
                            startActivity(intent);
                        })
                .setNegativeButton(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_break_popup_waive),
                        (di, i) ->
                        {
                            // dismiss dialog
                            di.dismiss();

                            // build waive comment dialog
                            final Dialog waiveBreakPopupDialog = buildWaiveBreakPopupDialog(notification);

                            // save new dialog
                            if (m_breakPopup != null) { m_breakPopup.Dialog = waiveBreakPopupDialog; }

                            // show waive dialog
                            waiveBreakPopupDialog.show();
                        })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }
    /**
     * Shows the break bucket occurrence name and the start of its window as a short time.
     */
    @SuppressLint("InflateParams")
    private View buildBreakPopupView(BreakManager.Notifications.BreakNotification notification)
    {
        // inflate view
        final View view = getLayoutInflater().inflate(R.layout.dlg_break_to_start, null);

        // get views
        final TextView name_textview = view.findViewById(R.id.name_textview);
        final TextView time_textview = view.findViewById(R.id.time_textview);

        // get break bucket occurrence
        final BreakBucketOccurrenceDAE breakBucketOccurrence = notification.getBreakBucketOccurrence();

        // fill views
        name_textview.setText(breakBucketOccurrence.getName());
        time_textview.setText(LegacyTools.Strings.Format.getShortTime(breakBucketOccurrence.getStartWindowTime()));

        return view;
    }
    /**
     * Dismisses whichever dialog the popup state currently points at and clears it; failures are
     * ignored.
     */
    private void removeBreakPopup()
    {
        if (m_breakPopup != null)
        {
            try { m_breakPopup.Dialog.dismiss(); }
            catch (Exception ignore) {}

            m_breakPopup = null;
        }
    }
    /**
     * Collects a mandatory comment before waiving. Waive calls BreakManager.waiveBreak with the
     * template id and the comment text as typed; Cancel, back or any other cancel rebuilds and
     * shows a fresh break popup, stored in m_breakPopup, so the user returns to the start or waive
     * choice.
     */
    @SuppressLint("InflateParams")
    private Dialog buildWaiveBreakPopupDialog(BreakManager.Notifications.BreakNotification notification)
    {
        // inflate view
        final View view = getLayoutInflater().inflate(R.layout.dlg_break_waive_comment, null);

        // get views
        final EditText comment_edittext = view.findViewById(R.id.comment_edittext);

        // build dialog
        final AlertDialog alertDialog =
            new AlertDialog.Builder(this)
                .setTitle(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_break_waive_title))
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_break_popup_waive),
                    (di, i) ->
                    {
                        // waived break
                        BreakManager.waiveBreak(notification.getBreakBucketOccurrence().getBreakBucketTemplateID(), comment_edittext.getText().toString());

                        // dismiss dialog
                        di.dismiss();
                    })
                .setNegativeButton(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_cancel),
                    (di, i) ->
                    {
                        // cancel dialog
                        di.cancel();
                    })
                .setOnCancelListener(
                    (di) ->
                    {
                        // dismiss dialog
                        di.dismiss();

                        // build dialog
                        final Dialog breakPopupDialog = buildBreakPopupDialog(notification);

                        // save new dialog
                        if (m_breakPopup != null) { m_breakPopup.Dialog = breakPopupDialog; }

                        // show new dialog
                        breakPopupDialog.show();
                    })
                .create();
        // Outside touches are ignored, leaving the two buttons and back as the ways out.
        alertDialog.setCanceledOnTouchOutside(false);

        // waive button is disabled until a comment is entered
        alertDialog.setOnShowListener(dlg -> {
            // Done on show because an AlertDialog's buttons only exist once it has been shown.
            Button btnPositive = ((AlertDialog) dlg).getButton(Dialog.BUTTON_POSITIVE);
            btnPositive.setEnabled(false);
        });

        // enable waive button only when the comment is not empty
        comment_edittext.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Whitespace is trimmed first, so a comment of only spaces keeps Waive disabled
                // while a single visible character enables it.
                boolean valid = !Tools.Strings.isEmpty(editable.toString().trim());
                final Button btnPositive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                btnPositive.setEnabled(valid);
            }
        });

        return alertDialog;
    }
    /**
     * Clears any card, then shows one for the next break waiting for manual acknowledgement.
     */
    private void displayBreakCard()
    {
        // remove current break card
        removeBreakCard();

        // get next break for manual ack
        final BreakManager.Notifications.BreakNotification notification = BreakManager.Notifications.getNextToAcknowledge();

        // if there is a break for manual ack
        if (notification == null) { return; }

        // display break card
        addBreakCard(notification);
    }
    /**
     * Screens without the container skip cards; m_breakCard is only assigned when the card is
     * actually added.
     */
    private void addBreakCard(BreakManager.Notifications.BreakNotification notification)
    {
        // null-check container
        if (m_breakcard_container == null) { return; }

        // build card view
        final View cardView = buildBreakCardView(notification);

        // save card view
        m_breakCard = new BreakCardAE();
        m_breakCard.CardView = cardView;
        m_breakCard.Notification = notification;

        // add card view
        m_breakcard_container.addView(cardView);
        m_breakcard_container.setVisibility(View.VISIBLE);
    }
    /**
     * The notification is stored as the acknowledge button's tag so the shared click handler knows
     * which break to acknowledge.
     */
    @SuppressLint("InflateParams")
    private View buildBreakCardView(BreakManager.Notifications.BreakNotification notification)
    {
        // inflate card view
        final View view = getLayoutInflater().inflate(R.layout.card_break_startable, null);

        // get views
        final View acknowledge_button = view.findViewById(R.id.acknowledge_button);
        final TextView name_textview = view.findViewById(R.id.name_textview);

        // fill views / add events
        name_textview.setText(notification.getBreakBucketOccurrence().getName());
        acknowledge_button.setTag(notification);
        acknowledge_button.setOnClickListener(MPostActivity.this::breakCardAck_onClick);

        return view;
    }
    /**
     * Acknowledges through BreakManager by template id; the card is not removed here but on the
     * next displayBreakCard, such as one run by a BREAK_NOTIFICATION_CHANGE broadcast.
     */
    private void breakCardAck_onClick(View view)
    {
        // get notification
        final Object tag = (view != null) ? view.getTag() : null;

        // if it is a break notification
        if (tag instanceof BreakManager.Notifications.BreakNotification)
        {
            // acknowledge break
            BreakManager.acknowledgeStartable(((BreakManager.Notifications.BreakNotification)tag).getBreakBucketOccurrence().getBreakBucketTemplateID());
        }
    }
    /**
     * Empties and hides the container even when no card was recorded, so it also hides a container
     * left visible by the layout.
     */
    private void removeBreakCard()
    {
        if (m_breakCard != null) { m_breakCard = null; }
        if (m_breakcard_container != null) { m_breakcard_container.removeAllViews(); m_breakcard_container.setVisibility(View.GONE); }
    }

    /**
     * Shows a card only for the first queued nearby LWP alert, after clearing any card already
     * shown.
     */
    private void displayNearbyLwpAlertCard()
    {
        // remove current nearby lwp alert card
        removeNearbyLwpAlertCard();

        // get next nearby lwp alert
        final NearbyLwpAlertManager.Notifications.NearbyLwpAlertNotification notification = NearbyLwpAlertManager.Notifications.getFirst();

        // if there is a nearby lwp alert
        if (notification == null) { return; }

        // display nearby lwp alert card
        addNearbyLwpAlertCard(notification);
    }
    private void addNearbyLwpAlertCard(NearbyLwpAlertManager.Notifications.NearbyLwpAlertNotification notification)
    {
        // null-check container
        if (m_nearbylwpalertcard_container == null) { return; }

        // build card view
        final View cardView = buildNearbyLwpAlertCardView(notification);

        // save card view
        m_nearbyLwpAlertCard = new NearbyLwpAlertCardAE();
        m_nearbyLwpAlertCard.CardView = cardView;
        m_nearbyLwpAlertCard.Notification = notification;

        // add card view
        m_nearbylwpalertcard_container.addView(cardView);
        m_nearbylwpalertcard_container.setVisibility(View.VISIBLE);
    }
    /**
     * Both buttons carry the notification as tag; Disregard removes the alert from the manager's
     * queue, OK accepts it with this activity as context.
     */
    private View buildNearbyLwpAlertCardView(NearbyLwpAlertManager.Notifications.NearbyLwpAlertNotification notification)
    {
        // inflate card view
        final View view = getLayoutInflater().inflate(R.layout.card_nearby_lwp_alert, null);

        // get views
        final View disregard_button = view.findViewById(R.id.disregard_button);
        final View ok_button = view.findViewById(R.id.ok_button);
        final TextView name_textview = view.findViewById(R.id.name_textview);

        // fill views / add events
        name_textview.setText(NearbyLwpAlertManager.Notifications.getContentText(notification.getAlert()));
        disregard_button.setTag(notification);
        disregard_button.setOnClickListener(MPostActivity.this::nearbyLwpAlertCardDisregard_onClick);
        ok_button.setTag(notification);
        ok_button.setOnClickListener(MPostActivity.this::nearbyLwpAlertCardOk_onClick);

        return view;
    }
    /**
     * Ignores clicks whose tag is not a nearby alert notification, including a null view.
     */
    private void nearbyLwpAlertCardDisregard_onClick(View view)
    {
        // get notification
        final Object model = (view != null) ? view.getTag() : null;

        // if it is a nearby lwp alert notification
        if (model instanceof NearbyLwpAlertManager.Notifications.NearbyLwpAlertNotification)
        {
            // remove nearby lwp alert from queue
            NearbyLwpAlertManager.remove(((NearbyLwpAlertManager.Notifications.NearbyLwpAlertNotification)model).getAlert());
        }
    }
    private void nearbyLwpAlertCardOk_onClick(View view)
    {
        // get notification
        final Object model = (view != null) ? view.getTag() : null;

        // if it is a nearby lwp alert notification
        if (model instanceof NearbyLwpAlertManager.Notifications.NearbyLwpAlertNotification)
        {
            // accept nearby lwp alert
            NearbyLwpAlertManager.accept(this, ((NearbyLwpAlertManager.Notifications.NearbyLwpAlertNotification)model).getAlert());
        }
    }
    /**
     * Like removeBreakCard, always empties and hides the container when it exists.
     */
    private void removeNearbyLwpAlertCard()
    {
        if (m_nearbyLwpAlertCard != null) { m_nearbyLwpAlertCard = null; }
        if (m_nearbylwpalertcard_container != null) { m_nearbylwpalertcard_container.removeAllViews(); m_nearbylwpalertcard_container.setVisibility(View.GONE); }
    }

    /**
     * Only drawn while the simulated status bar is visible. Example: level 45 not charging gives
     * index (45 + 4) / 10 = 4, the 40 icon; level 46 gives 5, the 50 icon; level 5 gives 0, the
     * alert icon, or charging 0 while charging. Levels 0 to 100 stay within the 11 icons.
     */
    private void setBatteryLevel()
    {
        if (m_battery_image != null && m_fakeAndroidBar_container.getVisibility() == View.VISIBLE)
        {
            // get battery level percentage
            final Tools.Android.BatteryLevelPercentage levelPercentage = Tools.Android.getBatteryLevelPercentage(this);

            // set battery resource
            m_battery_image.setImageResource(BATTERY_STATUS_IMAGE[(levelPercentage.IsCharging) ? 1 : 0][(levelPercentage.Level + 4) / 10]);
        }
    }
    /**
     * Draws the current device time as a short time string, only while the simulated bar is
     * visible.
     */
    private void setHeaderTime() { if (m_time_textview != null && m_fakeAndroidBar_container.getVisibility() == View.VISIBLE) { m_time_textview.setText(LegacyTools.Strings.Format.getShortTime(new Date())); } }
    /**
     * Called with null from onStart and with real values from the phone state listener. API 23 and
     * above use the platform level, older versions SignalStrengthBackup; levels outside 0 to 4,
     * and null, show the lowest icon.
     */
    private void setSignalLevel(SignalStrength signalStrength)
    {
        if (m_signal_image != null && m_fakeAndroidBar_container.getVisibility() == View.VISIBLE)
        {
            final int signalLevel;
            if (signalStrength != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { signalLevel = signalStrength.getLevel(); }
                else { signalLevel = SignalStrengthBackup.getLevel(signalStrength); }
            }
            else { signalLevel = 0; }

            // set signal image
            m_signal_image.setImageResource(SIGNAL_STATUS_IMAGE[(signalLevel >= 0 && signalLevel <= 4) ? signalLevel : 0]);
        }
    }
    /**
     * Shows the on icon while the mobile guard manager reports the device as identified, the off
     * icon otherwise.
     */
    private void setConnectionImage()
    {
        if (m_connection_image != null)
        {
            // get mobile guard manager
            @SuppressWarnings("ConstantConditions") final IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();

            // check connection status
            final boolean identified = mobileGuard.isIdentified();

            // set resource id according to connection status
            final int resId = identified ? R.drawable.connection_on : R.drawable.connection_off;

            // set view resource id
            m_connection_image.setImageResource(resId);
        }
    }
    /**
     * Rebuilds the LWP area from the manager's current state. The display task is always stopped
     * first and only restarted when LWP is active, so a disabled or hidden area never keeps a
     * polling loop. The timer text is hidden here and shown again by the display task when a timer
     * exists.
     */
    private void setLwpContent()
    {
        // make sure LWP Display Task is stopped
        stopLwpDisplayTask();

        // make sure its not null
        if (m_lwp_container != null)
        {
            if (!m_lwp_container_disabled)
            {
                // get lwp manager
                final IValviRoManager valviRoManager = Repository.getValviRoManager();

                // set view visibility
                final boolean isActive = valviRoManager.isActive();
                m_lwp_container.setVisibility((isActive) ? View.VISIBLE : View.GONE);

                // if lwp is active
                if (isActive)
                {
                    // get lwp status
                    final boolean isAlarmPending = valviRoManager.isAlarmPending();
                    // A tap is only useful with a pending alarm or at least one timer feature
                    // enabled; without either the icon container is made non-clickable.
                    final boolean hasTimerAvailable = valviRoManager.isRiskZoneTimerFeatureEnabled(this) || valviRoManager.isSafetyTimerFeatureEnabled(this) || valviRoManager.isCustomTimerFeatureEnabled(this);
                    final boolean panicEnabled = valviRoManager.isPanicFeatureEnabled(this);

                    // lwp icon
                    if (m_lwp_icon_image != null)
                    {
                        // set view visibility / resource id
                        m_lwp_icon_image.setVisibility(View.VISIBLE);
                        m_lwp_icon_image.setImageResource((isAlarmPending) ? R.drawable.ic_lwp_alarm : R.drawable.ic_leftdrawer_lwp_test);
                    }
                    // Panic touch handling is attached only when no alarm is pending and panic is
                    // enabled. The listener is kept while the icon is pressed so the matching
                    // release still reaches lwpIcon_onTouch and calls onPanicKeyUp.
                    if (m_lwp_icon_container != null)
                    {
                        // set onclick
                        if ((!isAlarmPending) && (!hasTimerAvailable)) { m_lwp_icon_container.setClickable(false); }
                        else { m_lwp_icon_container.setOnClickListener(MPostActivity.this::lwpIcon_onClick); }
                        // set ontouch (click/panic_dial)
                        if ((!isAlarmPending) && (panicEnabled)) { m_lwp_icon_container.setOnTouchListener(MPostActivity.this::lwpIcon_onTouch); }
                        else if (!m_lwp_icon_container.isPressed()) { m_lwp_icon_container.setOnTouchListener(null); }
                    }

                    // lwp timer
                    if (m_lwp_timer_text != null)
                    {
                        // set view visibility
                        m_lwp_timer_text.setVisibility(View.GONE);
                    }

                    // launch LWP Display Task
                    startLwpDisplayTask();
                }
            }
            else
            {
                // make sure its not visible
                m_lwp_container.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Returns true unless ENABLE_VALVIRO_TIMER_ON_SHIFT is set and a shift is running.
     */
    protected boolean canStartEndRiskZoneTimer()
    {
        @SuppressWarnings("ConstantConditions") final ConfigurationManager configurationManager =  Repository.getConfigurationManager();

        return configurationManager.getBoolean(this, "ENABLE_VALVIRO_TIMER_ON_SHIFT") ? !ShiftManager.hasRunningShift() : true ;
    }
    /**
     * Decides which actions the timer dialog offers when the timer text is tapped. Start needs no
     * running risk zone timer: with the risk zone feature it also needs the shift rule and no
     * pending test. End is offered with a running timer when custom is enabled or the shift rule
     * allows it. With nothing to offer, no dialog opens.
     */
    private void lwpTimer_onClick(View view)
    {
        // get lwp manager
        IValviRoManager valviRoManager = Repository.getValviRoManager();

        // make sure lwp is active
        if (!valviRoManager.isActive()) { return; }

        boolean testPending = valviRoManager.isTestPending();
        boolean riskZoneEnabled = valviRoManager.isRiskZoneTimerFeatureEnabled(this);
        boolean customEnabled = valviRoManager.isCustomTimerFeatureEnabled(this);

        // see riskzone timer
        boolean seeStartRiskZoneTimer = false;
        boolean seeEndRiskZoneTimer = false;
        boolean seeSafetyTimer = false;
        IValviRoManager.ILWPTimer currentRiskZoneTimer = valviRoManager.getCurrentRiskZoneTimer();
        if (currentRiskZoneTimer == null)
        {
            // see start riskzone
            seeStartRiskZoneTimer = false;
            if (riskZoneEnabled) { seeStartRiskZoneTimer = canStartEndRiskZoneTimer() && !testPending; }
            // Checked after the risk zone rule, so with both features enabled a pending test alone
            // hides Start and the shift rule no longer applies.
            if (customEnabled) { seeStartRiskZoneTimer = !testPending; }

            // see end riskzone
            seeEndRiskZoneTimer = false;
        }
        else
        {
            // see start riskzone
            seeStartRiskZoneTimer = false;

            // see end riskzone
            seeEndRiskZoneTimer = customEnabled || canStartEndRiskZoneTimer();

            // see safety timer
            seeSafetyTimer = riskZoneEnabled || customEnabled;
        }

        // see safety timer
        if (!seeSafetyTimer) { seeSafetyTimer = valviRoManager.getCurrentSafetyTimer() != null; }

        // see urgent timer
        boolean seeUrgentTimer = valviRoManager.getCurrentUrgentTimer() != null;
        // The dialog gets no separate safety flag; a visible safety timer is offered through the
        // urgent option, which is also on with a current urgent timer.
        if (!seeUrgentTimer) { seeUrgentTimer = seeSafetyTimer; }

        // if there is nothing to see
        if (!seeStartRiskZoneTimer && !seeEndRiskZoneTimer && !seeUrgentTimer) { return; }

        // open timer dialog
        @SuppressLint("DiscouragedPrivateApi") final Dialog dialog = dlg_lwp_timer.build(this, seeStartRiskZoneTimer, seeUrgentTimer, seeEndRiskZoneTimer);
        dialog.show();
    }
    /**
     * Tapping the LWP icon either offers to cancel a pending alarm or opens the timer dialog, with
     * cancelling taking precedence. Unlike lwpTimer_onClick, End with a running risk zone timer
     * follows the enabled feature: the risk zone feature applies the shift rule, the custom
     * feature always allows it.
     */
    private void lwpIcon_onClick(View view)
    {
        // get lwp manager
        IValviRoManager valviRoManager = Repository.getValviRoManager();

        // make sure lwp is active
        if (!valviRoManager.isActive()) { return; }

        IValviRoManager.ILWPAlarm alarm = valviRoManager.getPendingAlarm();

        // check timers
        boolean riskZoneEnabled = valviRoManager.isRiskZoneTimerFeatureEnabled(this);
        boolean customEnabled = valviRoManager.isCustomTimerFeatureEnabled(this);
        boolean safetyEnabled = valviRoManager.isSafetyTimerFeatureEnabled(this);

        // check test (startable)
        boolean testPending = valviRoManager.isTestPending();

        // When ENABLE_VALVIRO_TIMER_ON_SHIFT is set, this is false during a running shift. It
        // gates both starting and ending the risk zone timer below.
        boolean LWPquicktimer = canStartEndRiskZoneTimer(); // whether the risk zone timer can be started / ended

        boolean startRiskZone = riskZoneEnabled && LWPquicktimer;
        // An alarm can be cancelled only with no pending test; one of feature type 18 whose timer
        // type is RiskZone also needs startRiskZone, any other alarm needs nothing more.
        boolean cancelAlarm = (alarm != null) && (!testPending) && ((alarm.getFeatureType() != 18) || !alarm.getTimerType().equals("RiskZone") || startRiskZone);

        boolean seeStartRiskZoneTimer = false;
        boolean seeEndRiskZoneTimer = false;
        boolean seeSafetyTimer = true;
        boolean hasRiskZoneTimer = false;

        // see riskzone timer
        IValviRoManager.ILWPTimer riskZoneTimer = valviRoManager.getCurrentRiskZoneTimer();
        if (riskZoneTimer == null)
        {
            // see start riskzone
            seeStartRiskZoneTimer = false;
            if (riskZoneEnabled) { seeStartRiskZoneTimer = LWPquicktimer && !testPending; }
            if (customEnabled) { seeStartRiskZoneTimer = !testPending; }

            // see end riskzone
            seeEndRiskZoneTimer = false;
        }
        else
        {
            seeStartRiskZoneTimer = false;
            seeEndRiskZoneTimer = false;

            // see end riskzone
            if (riskZoneEnabled) { seeEndRiskZoneTimer = LWPquicktimer; hasRiskZoneTimer = true; }
            if (customEnabled) { seeEndRiskZoneTimer = true; hasRiskZoneTimer = true; }
        }

        // see safety timer
        seeSafetyTimer = hasRiskZoneTimer;
        // Safety shows with a running risk zone timer from an enabled feature, or with the safety
        // feature enabled and a current safety timer; this replaces the initial true.
        if (safetyEnabled && valviRoManager.getCurrentSafetyTimer() != null) {
            seeSafetyTimer = true;
        }

        // if there is a pending alert
        if (cancelAlarm)
        {
            displayCancelAlarmPopup();

            return;
        }

        if (seeStartRiskZoneTimer || seeEndRiskZoneTimer || seeSafetyTimer)
        {
            // open timer dialog
            @SuppressLint("DiscouragedPrivateApi") Dialog dialog = dlg_lwp_timer.build(this, seeStartRiskZoneTimer, seeSafetyTimer, seeEndRiskZoneTimer);
            dialog.show();
        }
    }
    /**
     * Turns the icon into a panic button: press calls onPanicKeyDown, release or cancel calls
     * onPanicKeyUp. Those events return true and are consumed, so a normal release calls
     * performClick to keep the click listener working. If an alarm is pending after release, the
     * listener is removed instead so later touches act as plain clicks. With LWP or panic
     * disabled, events are left unconsumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean lwpIcon_onTouch(View view, MotionEvent motionEvent)
    {
        // set default result
        boolean result = false;

        // get lwp manager
        @SuppressWarnings("ConstantConditions") final IValviRoManager valviRoManager = Repository.getValviRoManager();

        // make sure lwp is enabled
        if (!valviRoManager.isEnabled(this)) { return result; }

        // make sure panic feature is enabled
        if (!valviRoManager.isPanicFeatureEnabled(this)) { return result; }

        // set result to true
        result = true;

        switch (motionEvent.getAction())
        {
            // - key down
            case MotionEvent.ACTION_DOWN:
            {
                // panic key down (to start timer)
                valviRoManager.onPanicKeyDown();

                // set view to pressed
                view.setPressed(true);

                break;
            }
            // - key up
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // panic key up (to stop timer)
                valviRoManager.onPanicKeyUp();

                // set view to not pressed
                view.setPressed(false);

                // enable view if not pending alarm
                if (valviRoManager.isAlarmPending()) { view.setOnTouchListener(null); }
                // if it was key up, performClick
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) { view.performClick(); }

                break;
            }
            // - other actions are not handled
            default:
            {
                // Move and other events return false so the view handles them normally.
                result = false;

                break;
            }
        }

        return result;
    }
    /**
     * Asks for confirmation, then reads the pending alarm again on Yes, doing nothing if it is
     * gone by then. Its feature type and time are captured before cancelLWPPendingAlarm, then a
     * CancelLwpAlarmQAE with the current server time is queued. No only closes the dialog.
     */
    private void displayCancelAlarmPopup()
    {
        // build dialog builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // set dialog settings
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ic_leftdrawer_lwp_cancel_alarm);
        builder.setTitle(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_lwp_cancel_alarm_confirm));
        builder.setPositiveButton(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_yes), (dialog, which) ->
        {
            // get lwp manager
            final IValviRoManager valviRoManager = Repository.getValviRoManager();

            // get lwp alarm
            final IValviRoManager.ILWPAlarm pendingAlarm = valviRoManager.getPendingAlarm();

            // if there is a pending alert
            if (pendingAlarm != null)
            {
                // init alarm parameter for cancel alarm action
                final IMobileGuardManager.AlarmInfoMGE alarmInfo = new IMobileGuardManager.AlarmInfoMGE();
                alarmInfo.FeatureType = pendingAlarm.getFeatureType();
                alarmInfo.AlertTimePosix = Tools.Dates.getPosix(pendingAlarm.getTime());

                valviRoManager.cancelLWPPendingAlarm();

                // enqueue cancel alarm
                final CancelLwpAlarmQAE cancelLwpAlarmQAE = new CancelLwpAlarmQAE();
                cancelLwpAlarmQAE.setServerTimePosix(Tools.Dates.getPosix(Tools.Dates.getServerNow(this)));
                cancelLwpAlarmQAE.setAlarm(alarmInfo);

                ActionQueue.enqueueAction(cancelLwpAlarmQAE);
            }

            // dismiss dialog
            dialog.dismiss();
        });
        builder.setNegativeButton(com.nortedor.mpost.business.TranslationManager.getString(R.string.mpost_no), (dialog, which) ->
        {
            // cancel dialog
            dialog.cancel();
        });

        builder.create().show();
    }
    /**
     * Keeps at most one display task, started only when LWP is active and there is something to
     * show, a pending alarm or an earliest timer. The thread pool executor is used because the
     * task loops until cancelled and would otherwise hold up other AsyncTasks on the default
     * serial executor.
     */
    private void startLwpDisplayTask()
    {
        // stop LWP Display Task if any
        stopLwpDisplayTask();

        // get LWP manager
        final IValviRoManager valviRoManager = Repository.getValviRoManager();

        // get earliest lwp timer
        final IValviRoManager.ILWPTimer earliestTimer = valviRoManager.getEarliestTimer();

        // make sure there is a timer to display
        if (!valviRoManager.isActive() || (!valviRoManager.isAlarmPending() && (earliestTimer == null))) { return; }

        // start LWP Display Task
        m_lwpDisplayTask = new LwpDisplayTask(this);
        m_lwpDisplayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * cancel(true) interrupts the worker, whose sleep then throws and ends the loop; the field is
     * cleared so a new task can start.
     */
    private void stopLwpDisplayTask()
    {
        // make sure there is a LWP Display Task to stop
        if (m_lwpDisplayTask != null)
        {
            /// cancel LWP Display Task
            m_lwpDisplayTask.cancel(true);
            m_lwpDisplayTask = null;
        }
    }

    /**
     * With HIDE_PTT_BUTTON set, the button appears only while PTT is active and is always enabled;
     * otherwise it is always visible, showing the normal icon and enabled when active, or the
     * ghost icon and disabled when not.
     */
    private void setPTTContent()
    {
        // get value from activity var
        boolean _type = ApplicationServer.isPttActive(this);

        // if exists a ptt button on the header bar
        if (m_ptt_toggle != null)
        {
            // if ptt button should be hidden if pressed
            final ConfigurationManager configurationManager = Repository.getConfigurationManager();
            if (configurationManager.getBoolean(this, "HIDE_PTT_BUTTON"))
            {
                // set ptt button visibility based on ptt service availability
                m_ptt_toggle.setVisibility(_type ? View.VISIBLE : View.GONE);

                // set default ptt button image resource
                m_ptt_toggle.setImageResource(R.drawable.ic_ptt_header);
                m_ptt_toggle.setEnabled(true);
            }
            // ptt button needs to be always present
            else
            {
                // set visibility to visible
                m_ptt_toggle.setVisibility(View.VISIBLE);

                // set image resource based on ptt service availability
                m_ptt_toggle.setImageResource(_type ? R.drawable.ic_ptt_header : R.drawable.ic_ptt_ghost);
                m_ptt_toggle.setEnabled(_type);
            }
        }
    }
    /**
     * Records PTT_BUTTON_SHOWN as true in persistent storage before opening the PTT screen;
     * subclasses may override it.
     */
    protected void pttToggle_onClick(View view)
    {
        // save ptt button shown
        Repository.getPersistentManager().setBoolean(this, "PTT_BUTTON_SHOWN", true);

        // show ptt activity
        startActivity(new Intent(this, frm_ptt_main.class));
    }

    public void hideSoftKeyboard()
    {
        // Hides the keyboard for whichever view currently has focus, which may be null.
        Tools.Android.hideSoftKeyboard(this, getCurrentFocus(), false);
    }

    // events / delegates
    private void enableNfcDispatch()
    {
        // get NFC adapter
        m_nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // make sure there is a NFC adapter
        if (m_nfcAdapter == null) { return; }

        // init use reader mode to false
        m_nfcUseReaderMode = false;

        // try first if we should use the legacy nfc
        @SuppressWarnings("ConstantConditions") final ConfigurationManager configurationManager =  Repository.getConfigurationManager();
        // Unless USE_LEGACY_NFC is set, reader mode routes NFC-A, B, F and V tags straight to
        // NFCManager.onTagDiscovered without platform sounds or NDEF checking; otherwise
        // foreground dispatch sends tag intents to rcv_tag_discovered. The adapter is fetched
        // again on each resume, and devices without NFC skip both.
        if (!configurationManager.getBoolean(this, "USE_LEGACY_NFC"))
        {
            // enable reader mode
            m_nfcAdapter.enableReaderMode(this, getNfcReaderCallback(), NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F |
                    NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
            m_nfcUseReaderMode = true;
        }

        // if reader mode is not being used
        if (!m_nfcUseReaderMode)
        {
            // set NFC dispatching to this activity
            int pendingIntentFlag = 0;
            // API 31 and later require every PendingIntent to state its mutability; a mutable one
            // lets the system add the tag data to the intent.
            if (Build.VERSION.SDK_INT >= 31)
            {
                pendingIntentFlag = pendingIntentFlag | PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, rcv_tag_discovered.class), pendingIntentFlag);
            m_nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }
    private NfcAdapter.ReaderCallback getNfcReaderCallback()
    {
        // The lambda captures this activity as the context passed with each discovered tag.
        if (m_nfcReaderCallback == null) { m_nfcReaderCallback = (tag) -> NFCManager.onTagDiscovered(this, tag); }

        return m_nfcReaderCallback;
    }
    /**
     * Turns off whichever mode was enabled; failures are ignored so onPause still completes, and
     * the adapter is dropped so a second call does nothing.
     */
    private void disableNfcDispatch()
    {
        // null-check NFC adapter
        if (m_nfcAdapter == null) { return; }

        // disable NFC dispatching
        try
        {
            // reader or foreground dispatch mode
            if (m_nfcUseReaderMode)
            {
                m_nfcAdapter.disableReaderMode(this);
                m_nfcUseReaderMode = false;
            }
            else { m_nfcAdapter.disableForegroundDispatch(this); }
        }
        catch (Exception ignore) { }
        m_nfcAdapter = null;
    }
    /**
     * Hook called with non-empty tag ids from TAG_DISCOVERED broadcasts while started; empty by
     * default.
     */
    protected void handle_tagDiscovered(@SuppressWarnings("unused") String tagId,
                                        @SuppressWarnings("unused") String source) { }
    /**
     * Hook called with non-empty badge numbers from BADGE_DISCOVERED broadcasts while started;
     * empty by default.
     */
    protected void handle_badgeDiscovered(@SuppressWarnings("unused") String badgeNumber) { }

    /**
     * Registers once; the null check prevents a second registration if called again before
     * unregistering.
     */
    private void registerResumeReceiver()
    {
        // init resume receiver
        if (m_resumeReceiver == null)
        {
            // create resume receiver
            m_resumeReceiver = new ResumeBroadcastReceiver();

            // register receiver for specific actions
            BroadcastManager.registerReceiver(this, "Broadcast.CERTIFIEDMESSAGE_CHANGE", m_resumeReceiver);
            BroadcastManager.registerReceiver(this, "Broadcast.URGENT_TIMER_CHANGE", m_resumeReceiver);
        }
    }
    /**
     * Unregisters all actions of this receiver at once and clears the field so the next onResume
     * registers fresh.
     */
    private void unregisterResumeReceiver()
    {
        if (m_resumeReceiver != null)
        {
            // unregister resume receiver
            BroadcastManager.unregisterReceiver(this, m_resumeReceiver);
            m_resumeReceiver = null;
        }
    }
    /**
     * Registers the actions every screen needs, then connection, LWP status and PTT channel
     * actions only when the matching header view exists and, for LWP, the area is enabled. System
     * battery and time broadcasts and signal listening are added only with the simulated status
     * bar, setting m_wideStartReceiverRegistered so they are undone later.
     */
    private void registerStartReceiver(boolean fakeBar)
    {
        // initialize receiver
        if (m_startReceiver == null)
        {
            // create, register and init receiver
            m_startReceiver = new StartBroadcastReceiver();
            BroadcastManager.registerReceiver(this, "Broadcast.TAG_DISCOVERED", m_startReceiver);
            BroadcastManager.registerReceiver(this, "Broadcast.ASSIGNMENT_CHANGED", m_startReceiver);
            BroadcastManager.registerReceiver(this, "Broadcast.BADGE_DISCOVERED", m_startReceiver);
            BroadcastManager.registerReceiver(this, "Broadcast.MISSION_CHANGE", m_startReceiver);
            BroadcastManager.registerReceiver(this, "Broadcast.BREAK_NOTIFICATION_CHANGE", m_startReceiver);
            BroadcastManager.registerReceiver(this, "Broadcast.NEARBYLWPALERT_CHANGE", m_startReceiver);
            BroadcastManager.registerReceiver(this, "PushToTalkManager.PTT_CHANNEL_SWITCH_CHANGE", m_startReceiver);

            // if there is a connection icon
            if (m_connection_image != null) { BroadcastManager.registerReceiver(this, "IMobileGuardManager.CONNECTION_CHANGED", m_startReceiver); }

            // if there is a lwp container and container is enabled
            if (m_lwp_container != null && !m_lwp_container_disabled) { BroadcastManager.registerReceiver(this, "IValviRoManager.STATUS_CHANGE", m_startReceiver); }

            // ptt button for refresh
            if (m_ptt_toggle != null) { BroadcastManager.registerReceiver(this, "Broadcast.PTTCHANNEL_CHANGE", m_startReceiver); }

            // register receivers based on fake android bar
            if (fakeBar)
            {
                // battery changed and fake android bar
                if (m_battery_image != null)
                {
                    BroadcastManager.registerReceiverWide(this, "android.intent.action.BATTERY_CHANGED", m_startReceiver);
                    m_wideStartReceiverRegistered = true;
                }

                // time changes and fake android bar
                if (m_time_textview != null)
                {
                    BroadcastManager.registerReceiverWide(this, "android.intent.action.TIME_SET", m_startReceiver);
                    BroadcastManager.registerReceiverWide(this, "android.intent.action.TIME_TICK", m_startReceiver);
                    BroadcastManager.registerReceiverWide(this, "android.intent.action.TIMEZONE_CHANGED", m_startReceiver);
                    m_wideStartReceiverRegistered = true;
                }

                // tower state and fake android bar
                if (m_signal_image != null)
                {
                    // get telephony service for signal strength
                    m_telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    // Without a telephony service the signal icon is hidden instead of listening.
                    if (m_telephonyManager != null)
                    {
                        // init phone state listener
                        m_phoneStateListener = new PhoneStateListener() { @Override public void onSignalStrengthsChanged(SignalStrength signalStrength) { setSignalLevel(signalStrength); } };

                        // start listening for signal strength events
                        m_telephonyManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                        m_signal_image.setVisibility(View.VISIBLE);
                    }
                    else { m_signal_image.setVisibility(View.GONE); }
                }
            }
        }
    }
    /**
     * Undoes everything registerStartReceiver did, including the wide registrations and the signal
     * listener, and clears the references so the next onStart registers fresh.
     */
    private void unregisterStartReceiver()
    {
        if (m_startReceiver != null)
        {
            // unregister
            BroadcastManager.unregisterReceiver(this, m_startReceiver);
            if (m_wideStartReceiverRegistered)
            {
                BroadcastManager.unregisterReceiverWide(this, m_startReceiver);

                m_wideStartReceiverRegistered = false;
            }

            // stop listening for phone state changes
            if (m_telephonyManager != null) { m_telephonyManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE); m_phoneStateListener = null; m_telephonyManager = null; }

            // remove reference
            m_startReceiver = null;
        }
    }
    /**
     * Hooks for the header buttons wired in onCreate; empty by default.
     */
    protected void headerLeftButton_onClick(View view) { }
    protected void headerRightButton_onClick(View view) { }

    // tasks
    @SuppressWarnings("ClassCanBeStatic")
    private class IdleCloseTimerTask extends TimerTask
    {
        @SuppressWarnings("RedundantNoArgConstructor")
        IdleCloseTimerTask() { }

        /**
         * Runs every 500 ms on the Timer's thread and fires only once the deadline has passed, so
         * a renewal just pushes the firing back without rescheduling. Example: a deadline at T
         * plus 30 s and a touch at T plus 20 s move it to T plus 50 s; checks until then do
         * nothing.
         */
        @Override public void run()
        {
            if (System.nanoTime() > m_idleCloseTimeNanos) { onIdleTimeout(); }
        }
    }
    /**
     * Polls the LWP manager every 100 ms on a background thread, keeps the last values it computed
     * in its own fields, and calls publishProgress only when one changed, so onProgressUpdate on
     * the main thread applies them all together.
     */
    private class LwpDisplayTask extends AsyncTask<Void, Void, Void>
    {
        // members
        private int m_lwp_status_visibility;
        /**
         * Null until the first timer is seen, so the first comparison with a formatted value
         * always differs.
         */
        private String m_lwp_timer_value;
        private int m_lwp_timer_visibility;
        private int m_lwp_timer_color;
        /**
         * Context passed to getRemainingSeconds on each cycle.
         */
        private Activity m_activity;

        LwpDisplayTask(Activity activity) { m_activity = activity; }

        /**
         * Seeds the cached visibilities from the views as they stand, so the first cycle publishes
         * only when the real state differs; the color starts at 0, which no computed color equals,
         * so the first cycle with a timer always publishes.
         */
        @Override protected void onPreExecute()
        {
            // get lwp status visibility
            m_lwp_status_visibility = (m_lwp_icon_image != null) ? m_lwp_icon_image.getVisibility() : View.VISIBLE;

            // get lwp timer visibility
            m_lwp_timer_visibility = (m_lwp_timer_text != null) ? m_lwp_timer_text.getVisibility() : View.GONE;
            m_lwp_timer_color = 0;
        }

        @Override protected Void doInBackground(Void... ignore)
        {
            // get lwp status/timer
            @SuppressWarnings("ConstantConditions") final IValviRoManager valviRoManager = Repository.getValviRoManager();

            // change flags
            final boolean invalidateUI = false;
            // Starts each cycle as false, the value of invalidateUI, and turns true when any
            // cached value changes.
            boolean propertyValueChanged;

            // while not interrupted
            while (!isCancelled())
            {
                // reset for flags
                propertyValueChanged = invalidateUI;

                // if there is an alarm pending, the lwp icon blinks
                if (valviRoManager.isAlarmPending())
                {
                    // hidden during the first half of each second
                    final long nanoTime = (System.nanoTime() % 1000000000);
                    // Example: a remainder of 300000000 ns hides the icon, one of 700000000 ns
                    // shows it, giving one blink per second.
                    final int lwpStatusVisibility = (nanoTime < 500000000) ? View.INVISIBLE : View.VISIBLE;

                    // set lwp status visibility on UI
                    if (m_lwp_status_visibility != lwpStatusVisibility) { m_lwp_status_visibility = lwpStatusVisibility; propertyValueChanged = true; }
                }

                // if there is an earliest timer
                IValviRoManager.ILWPTimer earliestTimer = valviRoManager.getEarliestTimer();
                final int lwpTimerVisibility;

                if (earliestTimer != null)
                {
                    // get timer time string
                    final int secsLeft;
                    // secsLeft is assigned inline so the text and the color below use the same
                    // reading.
                    final String lwpTimerValue = getTimerTimeString(earliestTimer, (secsLeft = earliestTimer.getRemainingSeconds(m_activity)));

                    // set lwp timer value on UI
                    if (!lwpTimerValue.equals(m_lwp_timer_value)) { m_lwp_timer_value = lwpTimerValue; propertyValueChanged = true; }

                    // set lwp timer color (round) based on seconds left
                    final int lwpTimerColor;
                    // A timer whose start was not notified is gray whatever its time; otherwise 60
                    // s or less is red, up to 300 s orange, above that green, e.g. 61 s is orange
                    // and 301 s green.
                    if (!earliestTimer.getStartNotified()) { lwpTimerColor = 0xffdbdee6; } // gray
                    else if (secsLeft <= 60) { lwpTimerColor = 0xffff3f3f; } // red
                    else if (secsLeft <= 300) { lwpTimerColor = 0xffff9f1f; } // orange
                    else { lwpTimerColor = 0xff3fff3f; } // green

                    // set lwp timer color on UI
                    if (m_lwp_timer_color != lwpTimerColor) { m_lwp_timer_color = lwpTimerColor; propertyValueChanged = true; }

                    // set lwp timer visibility on UI
                    lwpTimerVisibility = View.VISIBLE;
                }
                else { lwpTimerVisibility = View.GONE; }

                // either way (earlistTimer is null or not) set the visibility
                if (m_lwp_timer_visibility != lwpTimerVisibility) { m_lwp_timer_visibility = lwpTimerVisibility; propertyValueChanged = true; }

                // trigger update if value changed
                if (propertyValueChanged) { publishProgress((Void)null); }

                // - sleep for one cycle
                try { Thread.sleep(100); }
                catch (InterruptedException ignored) { break; }
            }

            return null;
        }
        /**
         * Formats remaining time as two two-digit fields: hours and minutes while at least an hour
         * remains, otherwise minutes and seconds. Examples: 125 gives 02:05; 3725 gives 01 02, the
         * separator being a space on odd seconds; 400000 gives hours 111 capped to 99 and minutes
         * 6, so 99:06. At zero it shows 00:00 on even wall-clock seconds and an empty string on
         * odd ones, which makes it blink.
         */
        private String getTimerTimeString(IValviRoManager.ILWPTimer earliestTimer, int secsLeft)
        {
            String timeText = "";

            if (earliestTimer != null)
            {
                // if there is no time left, blink "00:00"
                if (secsLeft == 0) { Calendar calendar = Calendar.getInstance(); if (calendar.get(Calendar.SECOND) % 2 == 0) { timeText = "00:00"; } }

                else // there are seconds left
                {
                    // convert to hours, minutes, and seconds
                    int hours = secsLeft / 3600;
                    int mins = (secsLeft % 3600) / 60;
                    int secs = secsLeft % 60;

                    // cap displayed hours at 99
                    if (hours > 99) { hours = 99; }

                    // display hours:minutes when there are hours left, otherwise minutes:seconds
                    int firstValue = mins;
                    int secondValue = secs;
                    if (hours > 0) { firstValue = hours; secondValue = mins; }

                    // add first time value (always at least 00:00)
                    if (firstValue < 10) { timeText += "0"; }
                    timeText += String.valueOf(firstValue);
                    // separator blinks each second while hours are displayed
                    timeText += ((hours != 0) && (secs % 2 != 0)) ? " " : ":";
                    if (secondValue < 10) { timeText += "0"; }
                    timeText += String.valueOf(secondValue);
                }
            }

            return timeText;
        }

        /**
         * Applies the cached values on the main thread; text, visibility and color of the timer
         * are set together even when only one changed.
         */
        @Override protected void onProgressUpdate(Void... ignore)
        {
            // lwp status image
            if (m_lwp_icon_image != null) { m_lwp_icon_image.setVisibility(m_lwp_status_visibility); }

            // lwp timer text
            if (m_lwp_timer_text != null)
            {
                // set data on UI controls
                m_lwp_timer_text.setVisibility(m_lwp_timer_visibility);
                m_lwp_timer_text.setText(m_lwp_timer_value);
                m_lwp_timer_text.setTextColor(m_lwp_timer_color);
            }
        }
    }

    // ..::models
    private static class MissionNotificationAE
    {
        /**
         * Pairs a mission notification with the dialog showing it, so removal can dismiss that
         * dialog.
         */
        MissionManager.Notifications.MissionNotification Notification;
        DialogInterface Dialog;

        MissionNotificationAE() { }
    }
    private static class PttChannelSwitchAE
    {
        /**
         * Null when the inflated layout lacks the channel text view; updates then change nothing.
         */
        TextView PttChannelName_textView;
        DialogInterface Dialog;

        PttChannelSwitchAE() { }
    }
    private static class BreakPopupAE
    {
        /**
         * Points at whichever of the popup or the waive dialog is currently on screen.
         */
        BreakManager.Notifications.BreakNotification Notification;
        DialogInterface Dialog;

        BreakPopupAE() { }
    }
    private static class BreakCardAE
    {
        /**
         * Pairs the break waiting for acknowledgement with the card view built for it.
         */
        BreakManager.Notifications.BreakNotification Notification;
        View CardView;

        BreakCardAE() { }
    }
    private static class NearbyLwpAlertCardAE
    {
        /**
         * Pairs the nearby LWP alert notification with the card view built for it.
         */
        NearbyLwpAlertManager.Notifications.NearbyLwpAlertNotification Notification;
        View CardView;

        NearbyLwpAlertCardAE() { }
    }
}
