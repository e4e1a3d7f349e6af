/*
 * Menu click handler that logs out. It cancels the activity's pending sync task and shuts down the
 * synchronization service's engine, push-to-talk, timers and workers. It then opens the support
 * screen and finishes the initialize activity.
 */
package com.nortedor.mpost.ui2;

import android.content.Intent;
import android.view.View;

import app.audio.PushToTalkManager;

import com.nortedor.mpost.service.SynchronizationService;
import com.nortedor.mpost.ui.frm_support;

public final class LogoutClickListener implements View.OnClickListener {

    public final frm_initialize.MenuAdapter owner;

    public LogoutClickListener(frm_initialize.MenuAdapter o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        frm_initialize activity = owner.activity;

        //close background tasks
        frm_initialize.SyncTask task = activity.syncTask;
        if (task != null) {
            // The task's activity reference is cleared before cancelling, so the task no longer
            // holds this activity, which is finished below.
            task.activity = null;
            task.cancel(true);
            activity.syncTask = null;
        }

        //logout
        SynchronizationService service = activity.syncService;
        // Service teardown runs only when the activity holds a service reference; without one,
        // only the task is cancelled before leaving.
        if (service != null) {
            SynchronizationService.stopEngine();
            service.pttEnabled = false;
            // Push-to-talk loses its context before the timers and workers are stopped.
            PushToTalkManager.getInstance().setContext(null);
            service.releaseTimers();
            service.stopWorkers();
            SynchronizationService.stopEngine();
            service.stopSelf();
        }

        // The support screen is started before finish so there is a screen to show once this one
        // closes.
        activity.startActivity(new Intent(activity, frm_support.class));
        activity.finish();
    }
}
