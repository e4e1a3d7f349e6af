/*
 * Shows a popup with a title, an icon and a text taken from the launch extras, and closes it by
 * itself once a configured delay has passed, or at once on a tap on the close view or the popup,
 * or on Back. onCreate fixes the deadline as an absolute System.nanoTime value, so time spent
 * paused still counts toward it. onResume either finishes at once if the deadline has passed or
 * starts a DelayTask that polls until it. onPause and onDestroy cancel that task, and each user
 * close path cancels it before finishing.
 */
package com.nortedor.mpost.ui2;

import app.listeners.StatusBarActivity;
import app.util.ServiceLocator;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class frm_notification
extends StatusBarActivity {
    public static final int DEFAULT_CODE = 0;
    public long deadline;
    public DelayTask waitTask;

    @Override
    public final void onPopupClick(View v) {
        if (this.waitTask != null) {
            this.waitTask.cancel(true);
        }
        this.finish();
    }

    @Override
    public final void onBackPressed() {
        if (this.waitTask != null) {
            this.waitTask.cancel(true);
        }
        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setContentView(2131427549);
        super.onCreate(savedInstanceState);
        this.setStatusText(this.savedExtras.getString("Title"));
        View view = this.findViewById(2131231876);
        ImageView imageView = (ImageView)this.findViewById(2131231412);
        TextView textView = (TextView)this.findViewById(2131231688);
        class CloseClickListener
        implements View.OnClickListener {
            @Override
            public final void onClick(View v) {
                if (waitTask != null) {
                    waitTask.cancel(true);
                }
                finish();
            }
        }

        view.setOnClickListener(new CloseClickListener());
        // Without an "IconResourceID" extra the default drawable is used.
        int notifIcon = this.savedExtras.getInt("IconResourceID", 2131165548);
        imageView.setImageResource(notifIcon);
        String notifValue = this.savedExtras.getString("Text");
        textView.setText(notifValue);
        // Delay is configured in seconds; the deadline is kept in nanoseconds.
        long popupDelay = ServiceLocator.persistentConfig.readIntOrZero(this, "TAG_NOTIF_SHOW_DELAY");
        // Example: a delay of 5 adds 5 * 1,000,000,000 = 5,000,000,000 ns to the current time. A
        // delay of 0 leaves the deadline at creation time, so the first onResume closes the popup.
        this.deadline = popupDelay * 1000000000L;
        this.deadline = System.nanoTime() + this.deadline;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.waitTask != null) {
            this.waitTask.cancel(true);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.waitTask != null) {
            this.waitTask.cancel(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        long currentTime = System.nanoTime();
        if (currentTime > this.deadline) {
            this.finish();
        } else {
            if (this.waitTask != null) {
                this.waitTask.cancel(true);
            }
            // A fresh task on each resume, since an AsyncTask cancelled in onPause cannot be
            // executed again.
            this.waitTask = new DelayTask(this);
            this.waitTask.execute(new Void[]{});
        }
    }


    public final class DelayTask
    extends AsyncTask<Void, Void, Void> {
        public final frm_notification outer;


        public DelayTask(frm_notification outer) {
            this.outer = outer;
        }

        @Override
        public final Void doInBackground(Void[] nothing) {
            // Polls every 100 ms. cancel(true) interrupts the sleep and the isCancelled check then
            // ends the loop, so the swallowed InterruptedException does not keep it running.
            while (!this.isCancelled() && System.nanoTime() < frm_notification.this.deadline) {
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ignored) {}
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void nothing) {
            // Cleared so that onDestroy, which follows finish, finds no task to cancel.
            this.outer.waitTask = null;
            try {
                this.outer.finish();
                return;
            }
            catch (Exception e) {
                return;
            }
        }
    }

}
