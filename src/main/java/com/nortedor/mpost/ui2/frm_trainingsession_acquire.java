/*
 * Runs one background request that asks the sync service whether the training session named by the
 * TrainingSessionID extra has been acquired, and saves the returned status and state date on the
 * stored session when it has. The screen then closes with RESULT_OK, putting the acquired flag and
 * the TrainingSessionContentID extra it was started with into the result intent. If the request
 * fails, it shows an error with a retry button instead. The task lives in a TaskHolder that
 * survives a configuration change. Its activity field is cleared while no screen exists and set
 * again in onCreate, and a result that arrived in between is replayed there.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model4.TrainingSession;

import app.ids.StringIds;
import app.db.DatabaseManager;
import app.listeners.StatusBarActivity;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.ServiceLocator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

public class frm_trainingsession_acquire extends StatusBarActivity {

    public static final int noResult = Activity.RESULT_CANCELED;
    public View statusLayout;
    public View progressBar;
    public TextSwitcher messageSwitcher;
    public View retryLayout;
    public TextView errorText;
    /**
     * The same holder object is passed to the recreated screen, so a running task outlives a
     * rotation; a non-null task also blocks back and close.
     */
    public TaskHolder taskHolder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(2131427595);
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_trainingsessions);

        featureFlags.reset();

        // find views
        this.statusLayout = findViewById(2131232338);
        this.progressBar = findViewById(2131232330);
        this.messageSwitcher = findViewById(2131232331);
        this.retryLayout = findViewById(2131232336);
        this.errorText = findViewById(2131232337);

        findViewById(2131232348).setOnClickListener(v -> startAcquire());
        messageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, 2130772012));
        messageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, 2130772013));
        messageSwitcher.setFactory(() -> {
            TextView text = new TextView(frm_trainingsession_acquire.this);
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            text.setTextAppearance(frm_trainingsession_acquire.this, android.R.style.TextAppearance_Medium);
            text.setTextColor(0xFF495060);
            return text;
        });

        // Non-null only when the previous instance returned its holder from
        // onRetainCustomNonConfigurationInstance.
        Object restored = getLastCustomNonConfigurationInstance();
        taskHolder = restored != null ?
                (TaskHolder) restored :
                new TaskHolder();
        AcquireTask task = taskHolder.task;
        if (task != null)
            task.activity = this; // reconnect the running task
        // finished is set by onPostExecute even while activity was null, so calling it again now
        // shows the outcome that was missed.
        if (task != null && task.finished)
            task.onPostExecute(null); // deliver a result that arrived while no screen was attached
        if (task == null)
            startAcquire(); // start the process

    }



    /**
     * Also the retry button's handler. The old task is detached before anything else, so a late
     * onPostExecute from it sees a null activity and cannot close or repaint this screen.
     */
    public void startAcquire() {
        // drop any running task
        AcquireTask task = taskHolder.task;
        if (task != null) {
            task.activity = null;
            if (!task.finished)
                task.cancel(true);
            taskHolder.task = null;
        }
        messageSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));
        // With no network no task is created, so taskHolder.task stays null and back or close can
        // leave; retry calls this method again.
        if (!DeviceUtils.isNetworkConnected(this)) {
            int errorId = StringIds.mpost_no_internet;
            statusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            errorText.setText(TranslationManager.getTranslation(errorId));
        }
        else {
            statusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            // create a new background task
            String TrainingSessionID = savedExtras.getString("TrainingSessionID");
            AcquireTask newTask = new AcquireTask();
            newTask.activity = this;
            newTask.sessionId = TrainingSessionID;
            newTask.finished = false;
            taskHolder.task = newTask;
            taskHolder.task.execute();
        }
    }


    /**
     * Clearing activity keeps onProgressUpdate and onPostExecute away from the destroyed views
     * until the next onCreate sets it again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // disconnect the task from the user interface
        TaskHolder holder = taskHolder;
        AcquireTask task = holder.task;
        if (task != null)
            task.activity = null;
        return holder;
    }


    @Override
    public void onPopupClick(View view) {
        // Back and close are ignored while a task is held.
        if (taskHolder.task == null) {
            // The caller's onActivityResult returns early on any result other than RESULT_OK.
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        onPopupClick(null);
    }


    /**
     * Fields are written on the worker thread in doInBackground and read on the main thread in
     * onPostExecute; activity may be null at any point between the two.
     */
    public static final class AcquireTask extends AsyncTask<Void, Void, Void> {

        public int errorMessageId;
        public DataStore.Release result;
        public boolean finished;
        public int state;
        public boolean success;
        public frm_trainingsession_acquire activity;
        public String sessionId;


        @Override
        public Void doInBackground(Void... params) {
            this.success = false;

            // state selects the text shown by onProgressUpdate, which publishProgress runs on the
            // main thread; errorMessageId is set up front so a null reply shows it.
            state = 1;
            errorMessageId = StringIds.mpost_trainingsessions_acquire_error;
            this.publishProgress();
            String userId = SessionManager.getUserId();
            // A null reply leaves success false, which makes onPostExecute show the error and the
            // retry layout.
            result = ServiceLocator.syncInfo.getStats(userId, sessionId);
            if (result == null)
                return null;

            this.success = true;

            // A reply that is not acquired still counts as success: the screen closes with
            // RESULT_OK and IsTrainingSessionAcquired false.
            if (!result.acquired)
                return null;

            // save the updated session
            String sessionId = this.sessionId;
            Context context = AppBootstrap.appContext;
            TrainingSession session = DatabaseManager.findById(context, TrainingSession.class, sessionId);
            // If the session is not stored locally, acquired is cleared so the caller reads false,
            // while success stays true.
            if (session == null) {
               result.acquired = false;
               return null;
           }
            session.status = result.status;
            session.stateDate = result.stateDate;
            DatabaseManager.save(context, session, false);
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            // Only state 1 maps to a message; any other state leaves messageId at 0 and nothing
            // changes. Updates that arrive while detached are dropped.
            int messageId = 0;
            switch(state) {
                case 1: {
                    messageId = StringIds.mpost_trainingsessions_acquire_task;
                    break;
                }
            }
           if (messageId != 0) {
               frm_trainingsession_acquire activity = this.activity;
               if (activity != null) {
                   activity.messageSwitcher.setText(TranslationManager.getTranslation(messageId));
               }
           }
        }

        @Override
        public void onPostExecute(Void result) {
            // Set before the activity check, so a detached task is still marked done for onCreate
            // to replay.
            this.finished = true;
            frm_trainingsession_acquire activity = this.activity;
            if (activity != null) {
                boolean isAcquired = this.result != null && this.result.acquired;
                boolean success = this.success;
                int errorId = this.errorMessageId;
                int noResult = frm_trainingsession_acquire.noResult;
                // The holder normally still points at this task, whose finished flag is already
                // true, so cancel is skipped; clearing the holder re-enables back and close.
                AcquireTask task = activity.taskHolder.task;
                if (task != null) {
                    task.activity = null;
                    if (!task.finished)
                        task.cancel(true);
                    activity.taskHolder.task = null;
                }
                if (success) {
                    Intent intent = new Intent();
                    intent.putExtra("IsTrainingSessionAcquired", isAcquired);
                    intent.putExtra("TrainingSessionContentID", activity.savedExtras.getString("TrainingSessionContentID"));
                    // The main screen reads both extras in onActivityResult for request code 1.
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
                else {
                    activity.statusLayout.setVisibility(View.VISIBLE);
                    activity.progressBar.setVisibility(View.GONE);
                    activity.retryLayout.setVisibility(View.VISIBLE);
                    activity.errorText.setText(TranslationManager.getTranslation(errorId));
                }
            }
        }

    }


    /**
     * A mutable box, so a new task can replace the old one inside the object that
     * onRetainCustomNonConfigurationInstance hands over.
     */
    public static final class TaskHolder {
        public AcquireTask task;
    }


}
