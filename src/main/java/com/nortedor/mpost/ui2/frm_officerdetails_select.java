/*
 * Runs a two-step officer lookup: on a fresh start it opens frm_officer_select for a result, and
 * with the returned user id it starts an OfficerLoadTask that fetches data off the main thread
 * according to the "Purpose" extra. The task writes its outcome into its own fields, and
 * onPostExecute then does one of three things: it opens frm_officerdetails_main (purpose 1),
 * returns UserID and GuardroomID to the caller (purposes 2 and 3), or shows the error pane.
 * SelectState holds the purpose, the chosen user id and the running task, and is handed across
 * configuration changes. The task's activity field is cleared whenever an instance lets go of it
 * and is set again in onCreate, so callbacks reach only the current instance.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;
import app.sync.AppBootstrap;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.bus.MPostHelper;
import app.dispatch.TaggedPair;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;

import com.nortedor.mpost.R;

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
import android.widget.ViewSwitcher;

public class frm_officerdetails_select
        extends StatusBarActivity
{
    /**
     * Sentinel resource id meaning "no message"; onProgressUpdate and onPostExecute compare
     * against it to skip setting text.
     */
    public static final int NO_RESULT = 0;




    /**
     * Assigned in onCreate; loadOfficer and cancelLoad dereference it without a check, so they
     * must not run before onCreate has set it.
     */
    public SelectState state;

    public View progressView;

    public TextSwitcher statusSwitcher;

    public android.view.View noInternetView;

    public android.widget.TextView noInternetText;

    public android.view.View retryButton;

    public android.widget.TextView cancelButton;




    /**
     * Carried across recreation by onRetainCustomNonConfigurationInstance and getLastCustomNonConfigurationInstance, so a running load and the picked
     * user survive a configuration change.
     */
    public static final class SelectState
    {
        /**
         * Taken from the "Purpose" extra: 1 opens the detail screen, 2 and 3 return ids to the
         * caller, and a value of 0 or below finishes the activity on a fresh start.
         */
        public int purpose;

        /**
         * Set from the picker's result in onActivityResult and reused by the retry button.
         */
        public String userId;

        /**
         * Non-null only while a load is in flight; loadOfficer sets it and cancelLoad clears it.
         */
        public OfficerLoadTask task;
    }

    /**
     * Hands its outcome to the UI thread through plain fields (succeeded, errorCode, loadResult)
     * that onPostExecute reads after doInBackground returns.
     */
    public static final class OfficerLoadTask
            extends AsyncTask<Void, Void, Void>
    {
        /**
         * Target for UI callbacks; while it is null, both onProgressUpdate and onPostExecute
         * return without touching anything.
         */
        public frm_officerdetails_select activity;


        /**
         * Copied from the activity when the task is built, so the background thread reads no
         * activity state.
         */
        public String requestUserId;

        public int requestPurpose;


        /**
         * Filled only for purposes 2 and 3; onPostExecute reads its first element as the
         * GuardroomID string.
         */
        public TaggedPair loadResult;

        public boolean succeeded;

        /**
         * Stays 0 unless a branch below fails; only 1 is mapped to an error message.
         */
        public int errorCode;


        public int progressMode;
        // 0=none, 1=loading


        @Override
        public final Void doInBackground(final Void... params)
        {
            // Uses the application context rather than the activity, so the background work holds
            // no activity reference; if it is null the task ends with succeeded false and
            // errorCode 0, and onPostExecute then changes no views.
            Context context = AppBootstrap.appContext;
            if (context == null) { return null; }

            String userId = requestUserId;



            // For purpose 1, success only means the profile fetch returned non-null; the profile
            // itself is not kept in loadResult.
            if (requestPurpose == 1)
            {
                progressMode = 1;
                // progressMode is set before publishProgress, so the UI-thread callback sees mode
                // 1 and shows the loading text.
                publishProgress();
                try
                {
                    if (MPostHelper.fetchOfficerProfile(context, userId) == null)
                    {
                        errorCode = 1;
                        return null;
                    }
                    succeeded = true;
                }
                catch (Exception e)
                {
                    errorCode = 1;
                }
            }

            else if (requestPurpose == 3)
            {
                progressMode = 1;
                publishProgress();
                try
                {
                    loadResult = MPostHelper.fetchAirportPost(context, userId);
                    succeeded = true;
                }
                catch (Exception e)
                {
                    errorCode = 1;
                }
            }

            else if (requestPurpose == 2)
            {
                progressMode = 1;
                publishProgress();
                try
                {
                    loadResult = MPostHelper.fetchAirportPost(context, userId);
                    succeeded = true;
                }
                catch (Exception e)
                {
                    errorCode = 1;
                }
            }

            // an unknown purpose is reported as a loading error
            else
            {
                errorCode = 1;
            }

            return null;
        }

        @Override
        public final void onProgressUpdate(final Void... params)
        {
            // The activity is null after cancelLoad or onRetainCustomNonConfigurationInstance, so a detached task never
            // touches views.
            frm_officerdetails_select a = activity;
            if (a == null) { return; }
            int progressMode = this.progressMode;
            // Mode 1 maps to the loading string; mode 0 yields NO_RESULT and leaves the status
            // text unchanged.
            int resId = progressMode == 1 ?
                    StringIds.mpost_officerdetails_select_loading : NO_RESULT;
            if (resId != NO_RESULT)
            {
                a.statusSwitcher.setText(TranslationManager.getTranslation(resId));
            }
        }

        @Override
        public final void onPostExecute(final Void result)
        {
            frm_officerdetails_select a = activity;
            if (a == null) { return; }

            boolean succeeded = this.succeeded;
            int errorCode = this.errorCode;


            TaggedPair loadResult = this.loadResult;

            // The activity is captured in a local first because cancelLoad nulls the task's
            // activity field; clearing state.task here lets a later retry start a new task.
            a.cancelLoad();

            if (succeeded)
            {
                Intent data = null;

                int purpose = a.state.purpose;

                if (purpose == 1)
                {
                    // Purpose 1 opens the detail screen for the chosen user and finishes without
                    // calling setResult.
                    data = new Intent(a, frm_officerdetails_main.class);
                    data.putExtra("UserID", a.state.userId);
                    a.startActivity(data);
                }

                else if (purpose == 3)
                {
                    data = new Intent();
                    data.putExtra("UserID", a.state.userId);
                    // GuardroomID is null when the fetch produced no pair.
                    data.putExtra("GuardroomID", loadResult != null ?
                            (String) loadResult.first : null);
                    a.setResult(Activity.RESULT_OK, data);
                }

                else if (purpose == 2)
                {
                    data = new Intent();
                    data.putExtra("UserID", a.state.userId);
                    data.putExtra("GuardroomID", loadResult != null ?
                            (String) loadResult.first : null);
                    a.setResult(Activity.RESULT_OK, data);
                }
                else { return; }

                // Reached only for purposes 1, 2 and 3; any other purpose returned above and
                // leaves the activity open.
                a.finish();
            }
            else
            {
                int resId;
                // Error code 1 selects the loading-error text, which replaces the progress pane in
                // the same pane used for the offline message.
                if (errorCode == 1)
                {
                    resId =
                            StringIds.mpost_officerdetails_select_error_loading;
                }
                else { resId = NO_RESULT; }

                if (resId != NO_RESULT)
                {
                    a.noInternetView.setVisibility(View.VISIBLE);
                    a.noInternetText.setText(TranslationManager.getTranslation(resId));
                    a.progressView.setVisibility(View.GONE);
                }
            }
        }

    } // OfficerLoadTask

    /*
     * Internal
     ****************************************************************************
     */


    public final void loadOfficer(final String userId)
    {
        // Any earlier task is detached and cancelled first, so at most one load runs and a stale
        // one cannot deliver its result.
        cancelLoad();

        // setCurrentText changes the text without running the switcher's animation.
        statusSwitcher.setCurrentText(TranslationManager.getTranslation(
                StringIds.mpost_initialize_check_internet));

        // When offline, no task is created; the no-internet text is shown in the error pane in
        // place of the progress pane.
        if (!DeviceUtils.isNetworkConnected(this))
        {
            String errorStatus = TranslationManager.getTranslation(
                    StringIds.mpost_no_internet);
            noInternetView.setVisibility(View.VISIBLE);
            noInternetText.setText(errorStatus);
            progressView.setVisibility(View.GONE);
            return;
        }

        noInternetView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);


        SelectState state = this.state;

        int purpose = state.purpose;
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        OfficerLoadTask task = new OfficerLoadTask();
        task.activity = this;
        task.requestUserId = userId;
        task.requestPurpose = purpose;
        state.task = task;
        state.task.execute();
    }

    public final void cancelLoad()
    {
        // Does nothing when no task is set, so a second call has no further effect.
        OfficerLoadTask task = state.task;
        if (task != null)
        {
            task.activity = null; // detach so the task no longer touches this activity
            // cancel(true) may interrupt the fetch thread; a cancelled AsyncTask does not get
            // onPostExecute.
            task.cancel(true);
            state.task = null;
        }
    }
    /*
 * UI
 ********************************************************************************
 */

    @Override
    public final void onBackPressed()
    {
        cancelLoad();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onPopupClick(final View item)
    {
        cancelLoad();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    /*
     * Activity
     ****************************************************************************
     */

    @Override
    public final void onCreate(final Bundle savedState)
    {
        setContentView(R.layout.frm_officerdetails_select);
        super.onCreate(savedState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_officerdetails);




        cancelButton = (android.widget.TextView)
                findViewById(R.id.frm_officerdetails_select_cancel_button);

        noInternetView = findViewById(
                R.id.frm_officerdetails_select_no_internet_pane);

        noInternetText = (android.widget.TextView)
                findViewById(R.id.frm_officerdetails_select_no_internet_text);

        retryButton = findViewById(
                R.id.frm_officerdetails_select_retry_button);

        progressView = findViewById(
                R.id.frm_officerdetails_select_progress_pane);

        statusSwitcher = (TextSwitcher) findViewById(
                R.id.frm_officerdetails_select_progress_text);


        statusSwitcher.setInAnimation(
                AnimationUtils.loadAnimation(this, 2130772012));
        statusSwitcher.setOutAnimation(
                AnimationUtils.loadAnimation(this, 2130772013));


        // The factory makes the two TextViews the switcher alternates between; it must be in place
        // before any setText or setCurrentText call.
        statusSwitcher.setFactory(new ViewSwitcher.ViewFactory()
        {

            @Override
            public View makeView()
            {
                frm_officerdetails_select a =
                        frm_officerdetails_select.this;

                TextView text = new TextView(a);
                text.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                text.setTextAppearance(a, android.R.style.TextAppearance_Medium);
                text.setTextColor(0xFF495060);

                return text;
            }

        });

        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                frm_officerdetails_select a =
                        frm_officerdetails_select.this;

                // Retries with the user id picked earlier, which state still holds.
                a.loadOfficer(a.state.userId);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                frm_officerdetails_select a =
                        frm_officerdetails_select.this;

                a.cancelLoad();
                a.setResult(Activity.RESULT_CANCELED);
                a.finish();
            }
        });



        Bundle extras = savedExtras;

        // restore state
        SelectState state = (SelectState) getLastCustomNonConfigurationInstance();

        // new state
        if (state == null)
        {
            // Bundle.getInt returns 0 when "Purpose" is missing, and a purpose of 0 later finishes
            // the activity.
            int purpose = extras.getInt("Purpose");
            state = new SelectState();
            state.purpose = purpose;
        }
        this.state = state;

        // A task that is still running was detached in onRetainCustomNonConfigurationInstance; rebinding lets its progress
        // and result reach this new instance.
        if (state.task != null)
        {
            state.task.activity = this; // rebinds activity reference
        }

        // only a fresh start asks for the officer
        if (savedState != null) { return; }

        int purpose = state.purpose;
        // Only positive purposes continue to the picker.
        if (purpose <= 0) { finish(); return; }

        Intent data = new Intent(this, frm_officer_select.class);
        data.putExtra("TagID", extras.getString("TagID"));
        // Request code 1 is the only case onActivityResult handles.
        startActivityForResult(data, 1);
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance()
    {
        SelectState state = this.state;


        OfficerLoadTask task = state.task;

        if (task != null)
        {
            task.activity = null; // to prevent leak
        }


        // The returned state still holds the running task, which keeps going; the next instance's
        // onCreate rebinds it.
        return state;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode,
            final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1: // officer picked by tag
            {
                if (resultCode == RESULT_CANCELED)
                {

                    setResult(Activity.RESULT_CANCELED);
                    finish();

                }
                // Only RESULT_OK with an Intent continues to the load.
                if (resultCode != RESULT_OK || data == null) { return; }

                String userId = data.getStringExtra("UserID");
                // An empty or missing UserID is ignored and the screen stays as it is.
                if (StringUtils.isEmpty(userId)) { return; }

                // Stored before loading so the retry button reloads the same user.
                state.userId = userId;
                loadOfficer(userId);
            }
            break;
        }
    }
}
