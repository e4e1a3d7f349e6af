/*
 * Runs a lock-screen alarm prompt whose countdown ends at END_TIME_MILLIS on the elapsed-realtime
 * clock. onCreate asks to wake the device and dismiss the keyguard, sets full brightness and reads
 * the alarm type and deadline from the intent extras. onStart registers the terminate receiver and
 * starts CountdownTask, which writes the remaining seconds to countdownView about every 100 ms.
 * finishAlarm is the shared exit: it tears down the receiver and task and, unless the activity is
 * already finishing or is being recreated, broadcasts the answer field and finishes.
 */
package com.nortedor.valviro.ui;

import app.alarm2.AlarmButtonListener;
import app.alarm2.ApiCompat;
import app.alarm2.LockScreenFlags;

import app.util.ContextStringResolver;
import app.util.StringUtils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortedor.mpost.R;

/**
 * Full-screen alarm confirmation shown over the lock screen, with a countdown. It always closes
 * through finishAlarm, which reports the answer once by local broadcast. That happens on expiry,
 * on a terminate broadcast, on back, on stop (other than for a recreation) and when the user leaves.
 */
public class LWPAlarmConfirmActivity extends Activity {

    public static final int ANSWER_NONE = 0;
    /**
     * Shows whole seconds left; written only by CountdownTask on the main thread.
     */
    public TextView countdownView;

    public CountdownTask countdownTask;
    /**
     * Deadline in SystemClock.elapsedRealtime milliseconds; a missing extra gives 0, which ends
     * the countdown at once.
     */
    public long endTimeMillis;
    public TerminateReceiver terminateReceiver;
    /**
     * Sent as ANSWER in the result broadcast; onCreate sets it to ANSWER_NONE, so that is what is
     * reported unless it is set to something else before finishAlarm.
     */
    public int answer;


    public LWPAlarmConfirmActivity() {
    }

    // =========================================
    // START/FINISH
    // =========================================

    public final void finishAlarm() {
        // Tear-down comes first and is null-guarded, so finishAlarm and onDestroy can both run it
        // without unregistering twice.
        if (terminateReceiver != null) {
            StringUtils.unregisterLocalReceiver(this, terminateReceiver);
            terminateReceiver = null;
        }
        if (countdownTask != null) {
            // cancel(true) interrupts the sleeping worker, and AsyncTask then skips onPostExecute,
            // so this does not re-enter finishAlarm.
            countdownTask.cancel(true);
            countdownTask = null;
        }
        // A later call after finish() finds isFinishing true and sends nothing, which keeps the
        // answer to one broadcast per instance.
        if (!this.isFinishing()) {
            // A recreation for a configuration change neither answers nor closes: the new
            // instance starts its own countdown and receiver in onStart.
            if (!this.isChangingConfigurations()) {
                Bundle data = new Bundle();
                data.putInt("ANSWER", answer);
                StringUtils.sendLocalBroadcast(this, "IValviRoManager.ALARM_CONFIRM_ANSWER", data);
                this.finish();
                this.overridePendingTransition(0, 0);
            }
        }
    }

    // =========================================
    // LIFECYCLE
    // =========================================

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Covers a destroy that finishAlarm did not precede; when it did, both fields are already
        // null.
        if (terminateReceiver != null) {
            StringUtils.unregisterLocalReceiver(this, terminateReceiver);
            terminateReceiver = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel(true);
            countdownTask = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The null checks let a second onStart on the same instance keep the running receiver and
        // task instead of starting more.
        if (terminateReceiver == null) {
            terminateReceiver = new TerminateReceiver();
            StringUtils.registerLocalReceiver(this, "IValviRoManager.ALARM_CONFIRM_TERMINATE", terminateReceiver);
        }
        if (countdownTask == null) {
            countdownTask = new CountdownTask();
            countdownTask.execute();
        }
    }

    @Override
    public final void onBackPressed() {
        finishAlarm();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LayoutInflater.from(this).setFactory(new ContextStringResolver.ViewFactoryWrapper(this));
        Window window = this.getWindow();
        // From API 27 activity attributes replace the window flags for showing over the lock
        // screen and turning the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LockScreenFlags.enableShowWhenLocked(this);
            LockScreenFlags.enableTurnScreenOn(this);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API 26 the keyguard is dismissed through KeyguardManager; earlier versions use the
        // window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager manager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
            if (manager != null) {
                ApiCompat.requestDismissKeyguard(manager, this);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        this.setContentView(R.layout.lwp_alarmconfirm_frm);
        WindowManager.LayoutParams params = window.getAttributes();
        // Forces full brightness for this window only.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(params);
        // get views
        TextView alarmTypeTextView = this.findViewById(R.id.lwp_alarmconfirm_frm_tv_alarmType);
        countdownView = this.findViewById(R.id.lwp_alarmconfirm_frm_lbl_alarmLock);
        View yesOk = this.findViewById(R.id.lwp_alarmconfirm_frm_b_yes_ok);
        View noCancel = this.findViewById(R.id.lwp_alarmconfirm_frm_b_no_cancel);
        // now get intent params
        Bundle data = this.getIntent().getExtras();
        // A missing extras bundle becomes an empty one, so the alarm type shows blank and the
        // deadline reads as 0.
        if (data == null) {
            data = new Bundle();
        }
        alarmTypeTextView.setText(data.getString("ALARM_TYPE"));
        endTimeMillis = data.getLong("END_TIME_MILLIS");
        yesOk.setOnClickListener(new AlarmButtonListener(this, 0));
        noCancel.setOnClickListener(new AlarmButtonListener(this, 1));
        answer = ANSWER_NONE;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The dialog never survives leaving the foreground: stopping it closes it and sends the
        // answer, unless it is being recreated for a configuration change.
        finishAlarm();
    }

    @Override
    public final void onUserLeaveHint() {
        // Leaving by home or an app switch ends the prompt through the same path as back.
        finishAlarm();
    }

    public final class CountdownTask extends AsyncTask<Void, Object, Object> {
        CountdownTask() {
        }

        @Override
        public final Object doInBackground(Void... params) {
            // Loops until cancelled or past the deadline, publishing a tick about every 100 ms; an
            // interrupt from cancel(true) only cuts the sleep short, and the next isCancelled
            // check ends the loop.
            while (!this.isCancelled() && endTimeMillis > SystemClock.elapsedRealtime()) {
                publishProgress((Void) null);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            // Reached only when the deadline passes, since a cancelled task gets onCancelled
            // instead.
            finishAlarm();
        }

        @Override
        public final void onProgressUpdate(Object... progress) {
            // For 1499 ms left the label shows 1, for 1500 ms it shows 2, and anything at or below
            // zero shows 0.
            long countdown = (endTimeMillis - SystemClock.elapsedRealtime());
            final int value;
            if (countdown > 0) {
                // remaining time rounded to the nearest second
                value = (int) ((countdown + 500) / 1000);
            } else {
                value = 0;
            }
            countdownView.setText(String.valueOf(value));
        }
    }

    public final class TerminateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The action is checked so that only the terminate broadcast closes the prompt.
            if (StringUtils.hasAction(intent, "IValviRoManager.ALARM_CONFIRM_TERMINATE")) {
                finishAlarm();
            }
        }
    }
}
