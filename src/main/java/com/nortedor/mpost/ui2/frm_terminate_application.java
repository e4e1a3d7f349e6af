/*
 * Shuts the application down. Once the sync service is bound, a background ShutdownTask stops the
 * service's engine, push-to-talk, timers and workers, and stops the service. releaseResources then
 * finishes the screen, closes all databases and frees the shared sound pool. The task starts only
 * after shutdownPending (set on a fresh creation) and shutdownRequested (set by onServiceBound)
 * are both true, and starting it consumes the pending flag. The task survives configuration
 * changes as the retained instance and is reattached to the new activity.
 */
package com.nortedor.mpost.ui2;

import app.audio.PushToTalkManager;
import app.db.DatabaseManager;
import app.listeners.SyncServiceActivity;
import app.sync.AppBootstrap;
import app.sync.SoundPlayer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nortedor.mpost.R;
import com.nortedor.mpost.service.SynchronizationService;

public class frm_terminate_application extends SyncServiceActivity {

    public ImageView logoView;
    public TextSwitcher statusSwitcher;
    public ShutdownTask shutdownTask;

    public boolean shutdownRequested;
    public boolean shutdownPending;

    @Override
    public final void onServiceBound() {
        shutdownRequested = true;
        startShutdown();
    }

    public final void startShutdown() {

        // onCreate calls this before the service is bound, so that first call returns here and the
        // real start comes from onServiceBound.
        if (!shutdownRequested) {
            return;
        }

        SynchronizationService service = syncService;

        if (shutdownPending) {

            // Cleared as the task starts, so a later binding does not start a second one.
            shutdownPending = false;
            shutdownTask = new ShutdownTask();
            shutdownTask.completed = false;
            shutdownTask.service = service;
            shutdownTask.owner = this;
            shutdownTask.execute();

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_terminate_application);
        super.onCreate(savedInstanceState);

        featureFlags.reset();

        TextView versionText = (TextView) findViewById(R.id.frm_terminate_application_textVersion);
        logoView = (ImageView) findViewById(R.id.frm_terminate_application_logo);
        findViewById(R.id.frm_terminate_application_progress);
        statusSwitcher = (TextSwitcher) findViewById(R.id.frm_terminate_application_textSwitcher);

        versionText.setText(appVersionLabel());

        AppBootstrap.setLogo(this, logoView);

        statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_txt_switcher_in));
        statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_txt_switcher_out));

        statusSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public final View makeView() {
                TextView t = new TextView(frm_terminate_application.this);
                t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                t.setTextAppearance(frm_terminate_application.this, android.R.style.TextAppearance_Medium);
                t.setTextColor(0xFF495060);
                return t;
            }
        });

        // A retained task means a recreation. If the task already completed while no activity was
        // attached, its onPostExecute had no owner to release through, so the release happens
        // here.
        shutdownTask = (ShutdownTask) getLastCustomNonConfigurationInstance();

        if (shutdownTask != null) {
            shutdownTask.owner = this;
            if (shutdownTask.completed) {
                releaseResources();
            }
        } else if (savedInstanceState == null) {
            // Fresh start only; the task waits for the service binding.
            shutdownPending = true;
            startShutdown();
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Detaches so the finishing task does not touch the activity being destroyed.
        if (shutdownTask != null) {
            shutdownTask.owner = null;
        }
        return shutdownTask;
    }

    @Override
    public final void onBackPressed() {
        // No shutdown task running, so release the application resources directly.
        if (shutdownTask == null) {
            releaseResources();
        }
    }

    /**
     * Finishes the screen, closes every database and releases the sound pool. The lock on
     * SoundPlayer.class is held while the pool is released and both sound ids are reset to 0.
     */
    public final void releaseResources() {

        finishWithTimerStop();

        DatabaseManager.closeAll();

        synchronized (SoundPlayer.class) {
            if (SoundPlayer.soundPool != null) {
                SoundPlayer.soundPool.release();
                SoundPlayer.soundPool = null;
            }
            SoundPlayer.alertSoundId = SoundPlayer.confirmSoundId = 0;
        }
    }

    public static final class ShutdownTask extends AsyncTask<Void, Void, Void> {

        public frm_terminate_application owner;
        public SynchronizationService service;
        public boolean completed;

        @Override
        public final Void doInBackground(Void... params) {

            SynchronizationService service = this.service;

            // Without a bound service, the task does nothing but still reports completion.
            if (service != null) {
                SynchronizationService.stopEngine();
                service.pttEnabled = false;
                PushToTalkManager.getInstance().setContext(null);
                service.releaseTimers();
                service.stopWorkers();
                SynchronizationService.stopEngine();
                service.stopSelf();
            }
            // Set on the background thread; onCreate checks it when reattaching a retained task.
            completed = true;
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {

            frm_terminate_application caller = owner;

            if (caller != null) {
                // Clears the reference, then releases; when no owner is attached, the release is
                // left to the completed check in onCreate.
                caller.shutdownTask = null;
                caller.releaseResources();
            }
        }
    }
}
