/*
 * Runs a full data synchronization on a background task. On success it closes with RESULT_OK; on
 * failure it shows a translated error with a retry button. Work starts only when two flags are
 * both set: syncRequested, set on first creation or by the retry button, and resumed, set when the
 * sync service is bound. That is why startSync is called from both places and acts on whichever
 * comes last. The running SyncTask shows its phase in the text switcher and reports the outcome to
 * its owner activity. Across a configuration change, the task and the panel visibilities travel in
 * a SavedState, and the task is moved from the old activity to the new one.
 */
package com.nortedor.mpost.ui2;

import app.ids.StringIds;
import app.listeners.SyncServiceActivity;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.sync.TranslationManager;
import app.util.DeviceUtils;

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

public class frm_synchronize extends SyncServiceActivity {

    public static final int INITIAL_CODE = 0;

    /**
     * Set when a sync should run and cleared by startSync as it starts one, so each request is
     * consumed at most once.
     */
    public boolean syncRequested;
    /**
     * Becomes true in onServiceBound; until then startSync does nothing, because the task needs
     * syncService.
     */
    public boolean resumed;

    public TextSwitcher statusSwitcher;
    public View messageLayout;
    public View errorLayout;
    public View progressLayout;
    public TextView errorText;
    public View retryButton;

    /**
     * The task currently running, or null; while it is non-null, the popup and back button do not
     * close the screen.
     */
    public SyncTask syncTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_synchronize);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_synchronization);

        featureFlags.reset();

        messageLayout = findViewById(R.id.frm_synchronize_layout_message);
        progressLayout = findViewById(R.id.frm_synchronize_layout_progress);
        statusSwitcher = (TextSwitcher) findViewById(R.id.frm_synchronize_textSwitcher);
        errorLayout = findViewById(R.id.frm_synchronize_layout_error);
        errorText = (TextView) findViewById(R.id.frm_synchronize_errorText);

        retryButton = findViewById(R.id.frm_synchronize_button_retry);

        statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_txt_switcher_in));
        statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_txt_switcher_out));
        statusSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public final View makeView() {
                TextView t = new TextView(frm_synchronize.this);
                t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                t.setTextAppearance(frm_synchronize.this, android.R.style.TextAppearance_Medium);
                t.setTextColor(0xFF495060);
                return t;
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Re-arms the request; passing true makes the new task stop the engine before
                // syncing.
                syncRequested = true;
                startSync(true);
            }
        });

        // A retained SavedState means this is a recreation after a configuration change. The panel
        // visibilities are restored and the still-running task is pointed at this instance, so no
        // new sync starts.
        SavedState savedState = (SavedState) getLastCustomNonConfigurationInstance();

        if (savedState != null) {
            syncTask = savedState.syncTask;
            messageLayout.setVisibility(savedState.messageVisibility);
            errorLayout.setVisibility(savedState.errorVisibility);
            progressLayout.setVisibility(savedState.progressVisibility);
            if (syncTask != null) {
                syncTask.owner = this;
            }
        } else if (savedInstanceState == null) {
            // Fresh start with no retained state: request a sync, which actually begins once the
            // service is bound.
            syncRequested = true;
            startSync(false);
        }
    }

    @Override
    public final void onBackPressed() {
        onPopupClick(null);
    }

    @Override
    public final void onPopupClick(View v) {
        // Closing is allowed only when no sync is running; otherwise the click is ignored.
        if (syncTask == null) {
            finish();
        }
    }

    @Override
    public final void onServiceBound() {
        resumed = true;
        startSync(false);
    }

    /**
     * Starts a new SyncTask only when both flags are set. Any previous task is detached and
     * cancelled first, so its onPostExecute cannot touch this screen. Without a network
     * connection, the error panel shows the no-internet message and no task starts; the retry
     * button can then request again.
     */
    public final void startSync(boolean flushLogs) {

        if (resumed && syncRequested) {

            syncRequested = false;

            if (syncTask != null) {
                syncTask.owner = null;
                syncTask.cancel(true);
                syncTask = null;
            }

            statusSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));

            if (!DeviceUtils.isNetworkConnected(frm_synchronize.this)) {
                int error = StringIds.mpost_no_internet;
                messageLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(TranslationManager.getTranslation(error));
            } else {
                messageLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                syncTask = new SyncTask();
                // Default error text. The task replaces it with a phase-specific message before
                // each phase, so a failure shows the message for the phase it reached.
                syncTask.messageId = StringIds.mpost_error;
                syncTask.owner = this;
                syncTask.service = syncService;
                syncTask.forceFlush = flushLogs;
                syncTask.succeeded = false;
                syncTask.execute();
            }
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Detaches the task so it does not update this activity, which is about to be destroyed;
        // onCreate of the new instance reattaches it.
        if (syncTask != null) {
            syncTask.owner = null;
        }
        SavedState savedState = new SavedState();
        savedState.syncTask = syncTask;
        savedState.messageVisibility = messageLayout.getVisibility();
        savedState.errorVisibility = errorLayout.getVisibility();
        savedState.progressVisibility = progressLayout.getVisibility();
        return savedState;
    }

    /**
     * Static, so it holds no implicit reference to an activity. The owner field is its only link
     * and is null while no activity is attached.
     */
    public static final class SyncTask extends AsyncTask<Void, Void, Void> {

        public frm_synchronize owner;
        public SynchronizationService service;
        public boolean forceFlush;
        public boolean succeeded;

        public int messageId;
        /**
         * 1 while the database sync runs and 2 during the full sync; onProgressUpdate reads it to
         * choose the status text.
         */
        public int phase;

        @Override
        public final void onProgressUpdate(Void... result) {

            int messageId = 0;

            // Any other phase value leaves messageId at 0, and the status text is not changed.
            switch (phase) {
            case 1:
                messageId = StringIds.mpost_affect_guardroom_flush_sync_objects;
                break;
            case 2:
                messageId = StringIds.mpost_signon_database;
                break;
            }

            frm_synchronize caller = owner;

            if (messageId != 0 && caller != null) {
                caller.statusSwitcher.setText(TranslationManager.getTranslation(messageId));
            }
        }

        @Override
        public final Void doInBackground(Void... params) {

            SynchronizationService service = this.service;

            // The loop runs a single pass. A break exits early when a step fails or the task is
            // cancelled, leaving succeeded false.
            while (true) {
                try {

                    phase = 1;
                    messageId = StringIds.mpost_initialize_error_flush;
                    publishProgress();

                    service.releaseTimers();

                    // Only the retry path sets forceFlush.
                    if (forceFlush) {
                        SynchronizationService.stopEngine();
                    }

                    service.awaitReady(true);

                    service.stopWorkers();

                    AppBootstrap.cancelPatrolNotifications();

                    // A false result or a cancel stops here with the phase-1 error message in
                    // messageId.
                    if (!AppBootstrap.syncDatabase(false) || isCancelled()) {
                        break;
                    }

                    phase = 2;
                    messageId = StringIds.mpost_signon_error_database;
                    publishProgress();

                    if (!AppBootstrap.runFullSync() || isCancelled()) {
                        break;
                    }

                    // Reached only when both the database sync and the full sync returned true.
                    SessionManager.reloadSession(AppBootstrap.appContext);

                    succeeded = true;
                } catch (Exception e) {
                    // An exception is logged and ends the pass with succeeded still false, so the
                    // owner shows the current phase's error.
                    AppBootstrap.getLogger().severe(e.toString());
                }
                break;
            }

            return null;
        }

        @Override
        public final void onPostExecute(Void result) {

            boolean succeeded = this.succeeded;
            int messageId = this.messageId;

            frm_synchronize caller = owner;

            if (caller != null) {

                // Clears the owner's reference so the popup and back button can close the screen
                // again.
                if (caller.syncTask != null) {
                    caller.syncTask.owner = null;
                    caller.syncTask.cancel(true);
                    caller.syncTask = null;
                }

                if (succeeded) {
                    caller.setResult(RESULT_OK);
                    caller.finish();
                } else {
                    // Failure: hides the progress and shows the error panel with the message of
                    // the phase that stopped.
                    caller.messageLayout.setVisibility(View.VISIBLE);
                    caller.progressLayout.setVisibility(View.GONE);
                    caller.errorLayout.setVisibility(View.VISIBLE);
                    caller.errorText.setText(TranslationManager.getTranslation(messageId));
                }
            }
        }
    }

    /**
     * Carries the running task and the three panel visibilities from
     * onRetainCustomNonConfigurationInstance to the next onCreate.
     */
    public final class SavedState {

        public int messageVisibility;
        public int progressVisibility;
        public int errorVisibility;

        public SyncTask syncTask;
    }
}
