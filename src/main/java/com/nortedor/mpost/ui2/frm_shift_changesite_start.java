/*
 * Shows a wait screen while a shift is started at a new site, then either closes, hands off to
 * guardroom assignment, or shows an error with a retry button. runStartTask reads the updated
 * transfers, picture, GPS point and justification from savedExtras and runs them through
 * StartChangeSiteTask in the background. The task steps through numbered stages: connect to the
 * sync service, sync the database, start the shift. It publishes each stage so onProgressUpdate
 * can swap the status text, and the last stage reached picks the error message. Across
 * configuration changes, SavedState carries the running task and panel visibilities to the new
 * activity, and the task's activity link is cleared in between and reattached in onCreate.
 */
package com.nortedor.mpost.ui2;

import app.ids.StringIds;
import app.listeners.SyncServiceActivity;
import app.model2.CachedBitmap;
import app.model2.RecordList;
import app.model4.ShiftInfo;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.sync.ShiftManager;
import app.sync.TranslationManager;
import app.util.DeviceUtils;
import app.util.DataStore.Transfer;
import app.util.StringUtils;
import app.util.TrackPoint;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nortedor.mpost.R;
import com.nortedor.mpost.service.SynchronizationService;

import java.util.ArrayList;
import java.util.List;

public class frm_shift_changesite_start extends SyncServiceActivity
{
    public final static int DEFAULT_INT = 0;

    public StartChangeSiteTask startTask;
    public View progressContainer;
    public View progressBar;
    public TextSwitcher statusSwitcher;
    public View errorContainer;
    public TextView errorText;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.layout_wait_generic);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_shift_start);
        hideActionButton();

        featureFlags.reset();

        progressContainer = findViewById(R.id.frm_wait_generic_progresscontainer);
        progressBar = findViewById(R.id.frm_wait_generic_progressbar);
        statusSwitcher = (TextSwitcher) findViewById(R.id.frm_wait_generic_statusswitcher);
        errorContainer = findViewById(R.id.frm_wait_generic_errorcontainer);
        errorText = (TextView) findViewById(R.id.frm_wait_generic_errortext);
        View retryButton = findViewById(R.id.frm_wait_generic_retrybutton);

        statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.textslide_in_top));
        statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.textslide_out_bottom));
        statusSwitcher.setFactory(new ViewSwitcher.ViewFactory()
        {
            public View makeView()
            {
                TextView v = new TextView(frm_shift_changesite_start.this);
                v.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                v.setTextAppearance(frm_shift_changesite_start.this, android.R.style.TextAppearance_Medium);
                v.setTextColor(0xFF495060);
                return v;
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                runStartTask();
            }
        });

        // A retained object exists only after a configuration change, so the running task is
        // reused rather than started twice. A fresh launch has neither a retained object nor saved
        // state, so it starts the task. With saved state but nothing retained, nothing starts
        // automatically, and the retry button is the way to call runStartTask.
        SavedState s = (SavedState) getLastCustomNonConfigurationInstance();
        if (s == null) {
            if (savedInstanceState == null) {
                runStartTask();
            }
        } else {
            startTask = s.startTask;
            progressContainer.setVisibility(s.progressContainerVisibility);
            errorContainer.setVisibility(s.errorContainerVisibility);
            progressBar.setVisibility(s.progressBarVisibility);
            if (startTask != null) {
                // Reattaching lets later progress and result callbacks reach the new activity
                // instead of being dropped.
                startTask.activity = this;
            }
        }
    }

    /**
     * Holds what must survive a configuration change: the task itself and the visibility of the
     * three panels, so the new activity shows the same progress or error view.
     */
    public final class SavedState
    {
        public StartChangeSiteTask startTask;
        public int progressContainerVisibility;
        public int progressBarVisibility;
        public int errorContainerVisibility;
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance()
    {
        StartChangeSiteTask task = startTask;

        // Detaching keeps the callbacks off the activity being destroyed. If the task completes
        // while detached, onPostExecute returns without touching any view.
        if (task != null) {
            task.activity = null;
        }

        SavedState s = new SavedState();
        s.startTask = task;
        s.progressContainerVisibility = progressContainer.getVisibility();
        s.errorContainerVisibility = errorContainer.getVisibility();
        s.progressBarVisibility = progressBar.getVisibility();
        return s;
    }

    public final void runStartTask()
    {
        StartChangeSiteTask task = startTask;
        // A task already set is detached and cancelled before a new one starts. Only the newest
        // task can update the screen, and the old one stops at its next isCancelled check.
        if (task != null) {
            task.activity = null;
            task.cancel(false);
            startTask = null;
        }

        int messageId = StringIds.mpost_initialize_check_internet;
        statusSwitcher.setCurrentText(TranslationManager.getTranslation(messageId));

        // When offline, no task is created: the error panel shows without the spinner, and
        // startTask stays null so the back button closes the screen.
        if (!DeviceUtils.isNetworkConnected(this)) {
            messageId = StringIds.mpost_no_internet;
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            errorText.setText(TranslationManager.getTranslation(messageId));
            return;
        }

        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);

        // Without a session a shift cannot be started, so the screen just closes.
        if (SessionManager.getSession() == null) {
            finish();
            return;
        }

        ArrayList<Transfer> updatedMaterials = null;
        CachedBitmap picture = null;
        TrackPoint gpsLocation = null;
        String gpsDiscrepancyJustification = null;
        Bundle x = savedExtras;
        // All four extras are read in one try block. An exception from any read leaves that value
        // and every later one null; for example, a failure decoding the transfers also leaves the
        // picture, GPS point and justification null.
        try {
            updatedMaterials = RecordList.fromBytes(x.getByteArray("UpdatedMaterials"));
            picture = CachedBitmap.fromBytes(x.getByteArray("Picture"));
            gpsLocation = TrackPoint.decode(x.getByteArray("GpsLocation"));
            gpsDiscrepancyJustification = x.getString("GpsDiscrepancyJustification");
        } catch (Exception e) {
            // not provided
        }

        task = new StartChangeSiteTask();
        task.activity = this;
        // Called with false on the UI thread, so it only copies the activity's current service
        // reference and never sleeps here.
        task.awaitService(false);
        task.transfers = updatedMaterials;
        task.picture = picture;
        task.gpsLocation = gpsLocation;
        task.justification = gpsDiscrepancyJustification;
        // Reset so onPostExecute reports failure unless the background run reaches a successful
        // shift start.
        task.success = false;
        startTask = task;

        task.execute();
    }

    /**
     * Static, so the task holds no hidden reference to the activity. The public activity field is
     * the only link, and the activity sets and clears it.
     */
    public static final class StartChangeSiteTask extends AsyncTask<Void, Void, Void>
    {
        public frm_shift_changesite_start activity;

        public SynchronizationService syncService;
        public boolean success;
        // 1 = no internet, 2 = connecting, 3 = flushing sync objects, 4 = starting the shift
        public int failureStage;
        /**
         * Filled only after a successful start, from the current shift. onPostExecute compares it
         * with the device's guardroom.
         */
        public String guardroomId;

        public List<Transfer> transfers;
        public CachedBitmap picture;
        public TrackPoint gpsLocation;
        public String justification;

        public StartChangeSiteTask()
        {
        }

        /**
         * Copies the service from the activity if it is not yet known. With firstTry true, a
         * still-missing service causes one 100 ms sleep and a single retry with false, so the wait
         * is bounded at about 100 ms.
         */
        public final void awaitService(boolean firstTry)
        {
            if (syncService == null) {
                frm_shift_changesite_start activity = this.activity;
                if (activity != null) {
                    syncService = activity.syncService;
                }
            }
            if (syncService == null && firstTry) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                awaitService(false);
            }
        }

        @Override
        public final Void doInBackground(Void... voids)
        {
            final Context ctx = AppBootstrap.appContext;
            try {
                // failureStage is set before each step, so whichever step returns false or throws
                // is the stage that onPostExecute reports. For example, if syncDatabase returns
                // false, the stage stays 3 and the flush error is shown.
                failureStage = 2;
                publishProgress();

                awaitService(true);

                boolean ready = false;
                SynchronizationService syncService = this.syncService;
                if (syncService != null) {
                    // Workers are stopped before waiting for the service to be ready. This method
                    // starts them again only after the shift start succeeds.
                    syncService.stopWorkers();
                    ready = syncService.awaitReady(true);
                }
                // isCancelled is checked between steps so a task replaced by a retry stops before
                // doing the next stage.
                if (!ready || isCancelled()) {
                    return null;
                }

                failureStage = 3;
                publishProgress();

                if (!AppBootstrap.syncDatabase(false) || isCancelled()) {
                    return null;
                }

                failureStage = 4;
                publishProgress();
                // transfers may be null when the extras held none; the raw cast passes the list
                // through unchanged.
                boolean result = ShiftManager.startShift(true, (ArrayList) transfers, picture, gpsLocation, justification);
                if (result) {
                    success = true;
                    // Reads the guardroom of the newly current shift for the guardroom check on
                    // the UI thread; it stays null if there is no current shift.
                    ShiftInfo current = ShiftManager.getCurrentShift(ctx);
                    if (current != null) {
                        guardroomId = current.shiftGuardroomId;
                    }
                    if (syncService != null) {
                        syncService.startWorkers();
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        public final void onProgressUpdate(Void... voids)
        {
            // Stages other than 2, 3 and 4 leave messageId at 0, so the status text is left
            // unchanged.
            int messageId = 0;
            switch (failureStage) {
                case 2:
                    messageId = StringIds.mpost_initialize_connect_device;
                    break;
                case 3:
                    messageId = StringIds.mpost_initialize_flush_sync_objects;
                    break;
                case 4:
                    messageId = StringIds.mpost_shift_synchronous_start;
                    break;
            }
            if (messageId != 0) {
                frm_shift_changesite_start activity = this.activity;
                if (activity != null) {
                    activity.statusSwitcher.setText(TranslationManager.getTranslation(messageId));
                }
            }
        }

        @Override
        public final void onPostExecute(Void o)
        {
            frm_shift_changesite_start activity = this.activity;
            if (activity == null) {
                return;
            }

            boolean success = this.success;
            int failureStage = this.failureStage;
            String guardroomId = this.guardroomId;

            // Clears the activity's task reference once the result arrives. This lets the back
            // button close the screen and lets retry start a new task.
            StartChangeSiteTask selfTask = activity.startTask;
            if (selfTask != null) {
                selfTask.activity = null;
                selfTask.cancel(false);
                activity.startTask = null;
            }

            if (success) {
                // A non-empty guardroom that differs from the device's opens the assignment screen
                // with request code 1. An empty guardroom or the same one just closes this screen.
                if (!StringUtils.isNullOrEmpty(guardroomId) && !guardroomId.equals(AppBootstrap.getGuardroomId())) {
                    Intent chooserIntent = new Intent(activity, frm_assign_to_guardroom.class);
                    chooserIntent.putExtra("GuardroomId", guardroomId);
                    activity.startActivityForResult(chooserIntent, 1);
                } else {
                    activity.finish();
                }
            } else {
                // Starts as the generic error, so a stage value outside 1 to 4 still shows a
                // message.
                int messageId = StringIds.mpost_error;
                switch (failureStage) {
                    case 1:
                        messageId = StringIds.mpost_no_internet;
                        break;
                    case 2:
                        messageId = StringIds.mpost_initialize_error_connect;
                        break;
                    case 3:
                        messageId = StringIds.mpost_initialize_error_flush;
                        break;
                    case 4:
                        messageId = StringIds.mpost_shift_synchronous_start_error;
                        break;
                }
                // The error layout matches the offline path in runStartTask: panel visible,
                // spinner hidden, retry button reachable.
                activity.progressContainer.setVisibility(View.VISIBLE);
                activity.progressBar.setVisibility(View.GONE);
                activity.errorContainer.setVisibility(View.VISIBLE);
                activity.errorText.setText(TranslationManager.getTranslation(messageId));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the guardroom assignment launched in onPostExecute. The start-shift
        // trigger is applied only on RESULT_OK, but the screen closes either way.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    ShiftManager.applyStartShiftTrigger();
                }
                finish();
                break;
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Back is ignored while a task is set, so the shift start cannot be abandoned midway; it
        // works again once startTask is cleared.
        StartChangeSiteTask task = startTask;
        if (task == null) {
            finish();
        }
    }
}
