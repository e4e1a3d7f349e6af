/*
 * Runs a protection check when a tracking timer token is created and reports the resulting
 * protection state. onCreate creates a notifier with the "CustomDurationSeconds" extra when it is
 * positive, or a collector otherwise, and closes at once if tracking permission is missing,
 * tracking is already running or no token exists. Offline, it marks protection active and queues a
 * SetTimerProtectionStateQAE upload. Online, ProtectionCheckTask asks updateQuota about "RiskZone"
 * in the background and then either finishes or queues the same upload. All progress lives in a
 * retained TimerState, so a configuration change reattaches the running task instead of starting
 * another.
 */
package com.nortedor.mpost.ui2;

import app.alarm.ValviRoTimer;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.listeners.TextViewFactory;
import app.missions.ClickDispatcher;
import app.sync.AppBootstrap;
import app.sync.TranslationManager;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.TrackingService;
import app.util.TrackingService.SyncSink;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.SetTimerProtectionStateQAE;

public class frm_lwp_start_timer extends StatusBarActivity
{
    public static final int NO_DURATION = 0;
    /**
     * Kept across recreation through onRetainCustomNonConfigurationInstance and getLastCustomNonConfigurationInstance, so a running check
     * survives.
     */
    public final class TimerState
    {
        /**
         * The running check; null before one starts and after onPostExecute cleans it up. While
         * set, and protection is not active, onPopupClick refuses to close the screen.
         */
        public ProtectionCheckTask checkTask;
        public SyncSink timerToken;
        /**
         * Set only for a positive custom duration; stays null when a collector is created, and is
         * passed on as is.
         */
        public Integer durationSeconds;
        /**
         * Once true, a recreated screen shows the offline view directly and may be closed.
         */
        public boolean protectionActive;
    }

    public final class ProtectionCheckTask extends AsyncTask<Void, Void, Void>
    {
        public final SyncSink timerToken;
        /**
         * Set to null while the activity is being recreated, so progress and results are dropped
         * instead of reaching a destroyed screen; the next onCreate sets it again.
         */
        public frm_lwp_start_timer owner;
        public boolean riskZoneFound;
        public boolean finished;
        public int progressStep;

        public ProtectionCheckTask(final frm_lwp_start_timer frm, final SyncSink timer)
        {
            owner = frm;
            timerToken = timer;
            riskZoneFound = false;
            finished = false;
        }

        @Override
        public final Void doInBackground(Void... params)
        {
            try
            {
                progressStep = 1;
                publishProgress(new Void[0]);
                if (owner != null && timerToken != null)
                {
                    // Reads the TimerState of the activity that created the task, the same object
                    // that is retained and handed to any recreated activity.
                    Integer duration = state.durationSeconds;
                    // A true result from updateQuota is what marks a risk zone as found.
                    if (ServiceLocator.syncInfo.updateQuota("RiskZone", 1, duration, ((ValviRoTimer)timerToken).getTimerValue()))
                        riskZoneFound = true;
                }
            }
            catch (Exception e)
            {
                // Any failure is logged and counts as no risk zone found, including a timer token
                // that is not a ValviRoTimer.
                AppBootstrap.getLogger().severe(e.toString());
            }
            return null;
        }

        @Override
        public final void onProgressUpdate(Void... values)
        {
            // Only step 1 has a message; any other step leaves the status text unchanged.
            int statusMessage = 0;
            switch (progressStep)
            {
                case 1: statusMessage = StringIds.mpost_lwp_test_initialize;break;
                default: break;
            }
            if (statusMessage != 0 && owner != null)
                owner.statusSwitcher.setText(TranslationManager.getTranslation(statusMessage));
        }

        @Override
        public final void onPostExecute(Void result)
        {
            // Set before the cleanup below, so this task, normally the one stored in state, is
            // detached without being cancelled.
            finished = true;
            frm_lwp_start_timer frm = owner;
            if (frm != null)
            {
                boolean riskFound = riskZoneFound;
                ProtectionCheckTask checkTask = frm.state.checkTask;
                if (checkTask != null)
                {
                    checkTask.owner = null;
                    if (!checkTask.finished)
                        checkTask.cancel(true);
                    frm.state.checkTask = null;
                }

                // Both outcomes mark protection active; with a risk zone the screen simply closes,
                // and without one the offline view is shown and the protection state is queued for
                // upload.
                if (riskFound)
                {
                    frm.state.protectionActive = true;
                    frm.finish();
                }
                else
                {
                    frm.state.protectionActive = true;
                    frm.offlineView.setVisibility(View.VISIBLE);
                    frm.contentView.setVisibility(View.GONE);
                    SyncSink timer = frm.state.timerToken;
                    if (timer != null)
                    {
                        // The arguments match those of the offline path in onCreate: the timer
                        // tag, 1, the duration and the timer value.
                        SetTimerProtectionStateQAE protectionEvent = new SetTimerProtectionStateQAE(((ValviRoTimer)timer).getTag(), 1,
                                frm.state.durationSeconds, ((ValviRoTimer)frm.state.timerToken).getTimerValue());
                        MPostHelper.requestUpload(protectionEvent);
                    }
                }
            }
        }
    }

    public View contentView;
    public View progressView;
    public View offlineView;
    public View checkingView;
    public TextSwitcher statusSwitcher;
    public TimerState state;

    @Override
    public final void onPopupClick(View view)
    {
        // While a check is running and protection is not yet active, close and back requests are
        // ignored.
        if (state.protectionActive || state.checkTask == null)
            finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_lwp_start_timer_view);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_lwp_start_timer);
        featureFlags.reset();
        
        contentView = findViewById(R.id.v_lwp_start_timer);
        progressView = findViewById(R.id.v_lwp_progress);
        statusSwitcher = (TextSwitcher)findViewById(R.id.ts_lwp_progress_status);
        checkingView = findViewById(R.id.v_lwp_checkin);
        offlineView = findViewById(R.id.v_warning_offline);
        TextView closeLabel = (TextView)findViewById(R.id.tv_action_go_back);
        
        statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        statusSwitcher.setFactory(new TextViewFactory(this, 1));
        closeLabel.setOnClickListener(new ClickDispatcher(11, this));

        // A state retained from before a configuration change is reused, and its running task gets
        // this activity as owner again.
        TimerState existingState = (TimerState)getLastCustomNonConfigurationInstance();
        state = existingState != null ? existingState : new TimerState();

        if (state.checkTask != null)
            state.checkTask.owner = this;

        TrackingService trackingService = ServiceLocator.trackingService;
        // Tokens are created only on a fresh start. After recreation they come from the retained
        // state; if no state was retained, the token is null and the screen finishes below.
        if (savedInstanceState == null)
        {
            int customDuration = savedExtras.getInt("CustomDurationSeconds");
            if (customDuration > 0)
            {
                state.timerToken = trackingService.createNotifier(this, customDuration);
                state.durationSeconds = customDuration;
            }
            else
            {
                state.timerToken = trackingService.createCollector(this);
            }
        }

        // Closes when tracking permission is missing, tracking is already running, or there is no
        // token.
        if (!trackingService.hasPermission(this) || trackingService.isRunning() || state.timerToken == null)
        {
            finish();
        }
        else if (state.protectionActive)
        {
            offlineView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
        else if (state.checkTask == null)
        {
            if (state.checkTask != null)
            {
                state.checkTask.owner = null;
                if (!state.checkTask.finished)
                    state.checkTask.cancel(true);
                state.checkTask = null;
            }

            // setCurrentText shows the message without running the fade animations.
            statusSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));
            // Without a network no check runs: protection is marked active and its state is queued
            // for upload right away.
            if (!DeviceUtils.isNetworkConnected(this))
            {
                state.protectionActive = true;
                offlineView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                if (state.timerToken != null)
                    MPostHelper.requestUpload(new SetTimerProtectionStateQAE(((ValviRoTimer)state.timerToken).getTag(), 1, state.durationSeconds, ((ValviRoTimer)state.timerToken).getTimerValue()));
            }
            else
            {
                offlineView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                checkingView.setVisibility(View.GONE);

                // Stored in state before execution, so onPopupClick and a recreated activity both
                // see the running task.
                state.checkTask = new ProtectionCheckTask(this, state.timerToken);
                state.checkTask.execute(new Void[0]);
            }
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance()
    {
        // Detaching the owner keeps the task from reaching this activity after it is destroyed;
        // the next onCreate sets it again.
        TimerState retained = state;
        if (retained.checkTask != null)
            retained.checkTask.owner = null;
        return retained;
    }

    @Override
    public final void onBackPressed()
    {
        onPopupClick(null);
    }
}
