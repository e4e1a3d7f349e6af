/*
 * Rebinds the device to the guardroom whose id arrives in the "GuardroomId" launch extra, showing
 * staged progress and an error panel on failure. onCreate wires the views and either starts an
 * AssignGuardroomTask or, after a configuration change, reattaches the retained task and restores
 * the view visibilities. In the background the task stops the sync service's work, syncs the
 * database, signs off the bound user, stores the guardroom id, loads the guardroom session, runs a
 * full sync, starts the user session and resumes the service. The task publishes step and
 * messageId from the background thread. The UI thread reads step for status text and messageId for
 * the failure message.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.ids.StringIds;
import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.model2.ContactModel;
import app.model4.ApplicationUser;
import app.audio.PushToTalkManager;
import app.sync2.MissingIdSync;
import app.bus.MPostHelper;
import app.listeners.SyncServiceActivity;
import app.missions.ClickDispatcher;

import com.nortedor.mpost.R;
import com.nortedor.mpost.service.SynchronizationService;

import java.util.HashSet;
import java.util.Set;

public class frm_assign_to_guardroom extends SyncServiceActivity
{
    /**
     * Sentinel for "no status text"; onProgressUpdate maps any step outside 1..5, such as the
     * initial 0, to it.
     */
    public static final int NO_PROGRESS = 0;
    public View progressContainer;
    public View progressBar;
    public TextSwitcher statusSwitcher;
    public View errorContainer;
    public TextView errorText;

    /**
     * The running task, or null when none is running; onBackPressed only finishes the screen while
     * this is null.
     */
    public AssignGuardroomTask assignTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_assign_to_guardroom);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_changesite);
        hideActionButton();
        featureFlags.reset();

        progressContainer = findViewById(R.id.progress_holder);
        progressBar = findViewById(R.id.list_progress);
        statusSwitcher = (TextSwitcher) findViewById(R.id.progress_status);
        errorContainer = findViewById(R.id.errorHolderPrg);
        errorText = (TextView) findViewById(R.id.txtErrorPrg);
        View retryButton = findViewById(R.id.infoBtnPrg);

        statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
        // The switcher alternates between two views built here, each medium text, top and
        // horizontally centred, in the opaque colour 0xFF495060.
        statusSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public final View makeView() {
                Context context = frm_assign_to_guardroom.this;
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                tv.setTextColor(0xFF495060);
                return tv;
            }
        });
        retryButton.setOnClickListener(new ClickDispatcher(6, this));

        // Non-null only when onRetainCustomNonConfigurationInstance returned a snapshot before
        // recreation. With no snapshot and no saved bundle this is a fresh launch and the
        // assignment starts. With a saved bundle but no snapshot nothing is started and the views
        // keep their layout defaults.
        SavedState state = (SavedState) getLastCustomNonConfigurationInstance();
        if (state == null) {
            if (savedInstanceState == null) {
                startAssignment(false);
            }
        } else {
            assignTask = state.assignTask;
            progressContainer.setVisibility(state.progressVisibility);
            errorContainer.setVisibility(state.errorVisibility);
            progressBar.setVisibility(state.contentVisibility);
            // Re-links the surviving task to this instance; waitForService(false) adopts this
            // activity's syncService only if the task had none, without sleeping.
            if (assignTask != null) {
                assignTask.activity = this;
                assignTask.waitForService(false);
            }
        }
    }

    /**
     * Snapshot carried across recreation; contentVisibility holds the progress bar's visibility,
     * not a content view's.
     */
    public final class SavedState {
        public AssignGuardroomTask assignTask;
        public int progressVisibility, errorVisibility, contentVisibility;
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Detaches the task first so callbacks arriving during recreation see a null activity and
        // do not touch the old instance's views.
        if (assignTask != null) {
            assignTask.activity = null;
        }
        SavedState state = new SavedState();
        state.assignTask = assignTask;
        state.progressVisibility = progressContainer.getVisibility();
        state.errorVisibility = errorContainer.getVisibility();
        state.contentVisibility = progressBar.getVisibility();
        return state;
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while a task is running; onPostExecute and the no-network path both
        // leave assignTask null, so back works again afterwards.
        if (assignTask == null) {
            finish();
        }
    }

    /**
     * logoff becomes the task's clearSyncData, which makes stage 1 also stop the sync engine. Any
     * earlier task is detached and cancelled before a new one starts.
     */
    public final void startAssignment(boolean logoff) {
        if (assignTask != null) {
            assignTask.activity = null;
            assignTask.cancel(true);
            assignTask = null;
        }

        int message;
        message = StringIds.mpost_initialize_check_internet;
        statusSwitcher.setCurrentText(TranslationManager.getTranslation(message));
        // Without a network no task is created: the spinner is hidden and the error panel shows
        // the no-internet text, leaving assignTask null.
        if (!DeviceUtils.isNetworkConnected(this)) {
            int errorMessage = StringIds.mpost_no_internet;
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            errorText.setText(TranslationManager.getTranslation(errorMessage));
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);

            String guardroomId = savedExtras.getString("GuardroomId");
            // A missing or empty guardroom id closes the screen without setting a result.
            if (StringUtils.isEmpty(guardroomId)) {
                finish();
                return;
            }
            AssignGuardroomTask task = new AssignGuardroomTask();
            // Fallback error text; each stage overwrites it before doing its work.
            task.messageId = StringIds.mpost_error;
            task.activity = this;
            // Called with activity already set, so the task adopts the activity's service now; the
            // background thread may still wait for it in stage 1.
            task.waitForService(false);
            task.guardroomId = guardroomId;
            task.clearSyncData = logoff;
            task.success = false;

            assignTask = task;
            task.execute();
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; its only link is the activity
     * field, which is nulled whenever the activity is detached or the task replaced.
     */
    public static final class AssignGuardroomTask extends AsyncTask<Void, Void, Void> {
        public frm_assign_to_guardroom activity;
        public SynchronizationService syncService;
        public String guardroomId;
        public boolean clearSyncData;
        public boolean success;
        public int step, messageId;

        /**
         * Never replaces a service it already holds. With waitForService true and no service yet,
         * it sleeps at most once for 100 ms; an interrupt cuts the sleep short and is ignored.
         */
        public final void waitForService(boolean waitForService) {
            if (syncService == null && activity != null) {
                syncService = activity.syncService;
            }

            if (syncService == null && waitForService) {
                // Retry once after a short wait for the service to become available.
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // Do nothing..
                }
                waitForService(false);
            }
        }

        @Override
        public final Void doInBackground(Void... voids) {
            String guardroomId = this.guardroomId;
            try {
                // Each stage sets step and messageId before its work, so a false result or an
                // exception leaves messageId naming the stage reached. For example, if runFullSync
                // returns false, step is 5 and mpost_signon_error_database is shown.
                step = 1;
                messageId = StringIds.mpost_initialize_error_flush;
                publishProgress();
                AppBootstrap.cancelPatrolNotifications();
                // Runs on the background thread, so the possible 100 ms sleep does not block the
                // UI.
                waitForService(true);
                if (syncService != null) {
                    // Disable ptt
                    syncService.pttEnabled = false;
                    PushToTalkManager.getInstance().setContext(null);
                    // Cancel any pending jobs
                    syncService.releaseTimers();
                    syncService.stopWorkers();
                    // Flush sync engine
                    if (clearSyncData) {
                        SynchronizationService.stopEngine();
                    }
                    syncService.awaitReady(true);
                }
                // Sync database device/user
                if (AppBootstrap.syncDatabase(false) && !isCancelled()) {
                    step = 2;
                    messageId = StringIds.mpost_affect_guardroom_error_signoff;
                    publishProgress();
                    // Remove the user currently bound to the device
                    final PreferenceStore pref = ServiceLocator.preferences;
                    final DataStore syncInfo = ServiceLocator.syncInfo;
                    final Context appContext = AppBootstrap.appContext;
                    final String affiliationUser = SessionManager.getUserId();
                    // Compares the hashed device identifier with the current session user id; the
                    // result gates the sign-off and every later stage.
                    boolean signOnSuccessful = syncInfo.checkUserMatch(StringUtils.hashValue(StringUtils.getDeviceIdentifier(appContext)), affiliationUser);
                    // The stored USER_ID and the session are cleared only when checkUserMatch
                    // succeeds. If it fails, the current user stays bound and the later stages are
                    // skipped.
                    if (signOnSuccessful) {
                        SessionManager.clearSession(false);
                        pref.putStringValue(appContext, "USER_ID", "");
                    }
                    if (signOnSuccessful && !isCancelled()) {
                        // Add the device to the guardroom
                        step = 3;
                        messageId = StringIds.mpost_affect_guardroom_error_add;
                        publishProgress();
                        // The result is a Boolean object. Only true continues; null or false ends
                        // the task on the stage 3 error.
                        Boolean signOnFail = syncInfo.isFlagged(guardroomId);
                        if (signOnFail != null && signOnFail && !isCancelled()) {
                            // The guardroom id is stored before the session load, so it stays
                            // stored even if stage 4 or 5 fails.
                            pref.putStringValue(appContext, "GUARDROOM_ID", guardroomId);
                            // Load guardroom session
                            step = 4;
                            messageId = StringIds.mpost_initialize_error_guardroom;
                            publishProgress();
                            if (AppBootstrap.loadGuardroomSession() && !isCancelled()) {
                                // Sync local database; create and resume background services
                                step = 5;
                                messageId = StringIds.mpost_signon_error_database;
                                publishProgress();
                                if (AppBootstrap.runFullSync() && !isCancelled()) {
                                    final ContactModel user = AppBootstrap.userSession;
                                    // A null userSession skips language, affiliation and session
                                    // setup, but the service is still resumed and the task still
                                    // counts as a success.
                                    if (user != null) {
                                        // Set campaign language
                                        final Context context = AppBootstrap.appContext;
                                        // This assumes user.entity is an ApplicationUser. Any other
                                        // type throws, the exception is logged, and the stage 5
                                        // error is shown.
                                        final String languageId = ((ApplicationUser) user.entity).languageId;
                                        SessionManager.ensureCampaignLoaded(context, languageId);
                                        TranslationManager.applyLocaleCode(context, languageId);
                                        // Sync affiliation details
                                        String affiliationId = ((ApplicationUser) user.entity).affiliationId;
                                        // The affiliation record is fetched only for a non-empty
                                        // id, as a one-element set.
                                        if (!StringUtils.isEmpty(affiliationId)) {
                                            final HashSet<String> missingIds = new HashSet<String>();
                                            missingIds.add(affiliationId);
                                            MissingIdSync.syncMissingIds(context, missingIds);
                                        }
                                        String campaign = MPostHelper.findUserCode(((ApplicationUser) user.entity).affiliationId);
                                        String guardroom = AppBootstrap.getGuardroomId();
                                        // Start the user session
                                        final String displayName = user.getRecordKey();
                                        final String userName = user.getEmail();
                                        final String email = user.getPhone();
                                        SessionManager.startSession(displayName, userName, email, campaign, guardroom, false);
                                    }

                                    // The PTT, worker and timer resume is reached only on the
                                    // fully successful path. After an earlier failure the service
                                    // stays as stage 1 left it, with PTT disabled and workers
                                    // stopped.
                                    if (syncService != null) {
                                        // Resume ptt (push to talk)
                                        syncService.enablePtt();
                                        // Resume background services
                                        syncService.startWorkers();
                                        // Start event timers
                                        syncService.applyTimerSettings();
                                    }
                                    // The only place success becomes true, so onPostExecute
                                    // reports failure for every earlier exit.
                                    success = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is only logged; success stays false and the error of the stage in
                // progress is shown.
                AppBootstrap.getLogger().severe(e.toString());
            }
            return null;
        }

        @Override
        public final void onProgressUpdate(Void... values) {
            final int resourceId;
            // Maps each stage number to its status text, in the same order as the stages in
            // doInBackground.
            switch (step) {
                case 1:
                    resourceId = StringIds.mpost_affect_guardroom_flush_sync_objects;
                    break;
                case 2:
                    resourceId = StringIds.mpost_affect_guardroom_signoff;
                    break;
                case 3:
                    resourceId = StringIds.mpost_affect_guardroom_add_device;
                    break;
                case 4:
                    resourceId = StringIds.mpost_affect_guardroom_get_guardroom;
                    break;
                case 5:
                    resourceId = StringIds.mpost_signon_database;
                    break;
                default:
                    resourceId = NO_PROGRESS;
                    break;
            }
            if (resourceId != NO_PROGRESS) {
                frm_assign_to_guardroom activity = this.activity;
                // activity is null while the activity is being recreated, between onRetainCustomNonConfigurationInstance and
                // onCreate. Progress updates that arrive in that window are dropped.
                if (activity != null) {
                    activity.statusSwitcher.setText(TranslationManager.getTranslation(resourceId));
                }
            }
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            // A detached task drops its result; the activity is not told of completion.
            frm_assign_to_guardroom activity = this.activity;
            if (activity != null) {
                final boolean success = this.success;
                final int messageId = this.messageId;
                // Clears the activity's task reference so back presses and a new startAssignment
                // start from a clean state.
                AssignGuardroomTask current = activity.assignTask;
                if (current != null) {
                    current.activity = null;
                    current.cancel(true);
                    activity.assignTask = null;
                }
                // Success returns RESULT_OK to the caller and closes the screen. Failure hides the
                // spinner and shows the error panel with the message of the stage reached.
                if (success) {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    View progress = activity.progressContainer;
                    View error = activity.errorContainer;
                    View content = activity.progressBar;
                    progress.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    activity.errorText.setText(TranslationManager.getTranslation(messageId));
                }
            }
        }
    }
}
