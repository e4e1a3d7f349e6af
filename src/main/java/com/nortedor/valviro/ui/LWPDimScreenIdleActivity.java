/*
 * Puts a blank, zero-brightness screen over the lock screen while holding a screen-dim wake lock.
 * It closes on any key press, on any touch that reaches the activity, or when an ALARM_PENDING
 * local broadcast arrives. The wake lock is taken in onCreate, onResume and onNewIntent and
 * released in onPause and onDestroy, so it is held only while the activity is in the foreground.
 */
package com.nortedor.valviro.ui;

import app.util.ContextStringResolver;
import app.util.StringUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nortedor.mpost.R;

public class LWPDimScreenIdleActivity extends Activity {

    public static final int DEFAULT_INT = 0;

    public AlarmPendingReceiver alarmReceiver;
    public PowerManager.WakeLock wakeLock;

    public final void acquireWakeLock() {
        // The null check keeps repeated calls, such as onCreate followed by onResume, to one lock;
        // onPause nulls the field so the next resume takes a fresh one.
        if (this.wakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; acquire without a
            // timeout holds it until onPause or onDestroy releases it.
            this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "com.example.valviro:LWPDimScreenIdleActivity.DimScreenWakeLock");
            this.wakeLock.acquire();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (alarmReceiver != null) {
            StringUtils.unregisterLocalReceiver(this, alarmReceiver);
            alarmReceiver = null;
        }
        if (wakeLock != null) {
            // isHeld guards release, which would throw for a reference-counted lock that is no
            // longer held.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, back included, closes the screen without animation.
        this.finish();
        this.overridePendingTransition(0, 0);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.wakeLock != null) {
            if (this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
            this.wakeLock = null;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed reach here, and each one closes the screen.
        this.finish();
        this.overridePendingTransition(0, 0);
        return super.onTouchEvent(event);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LayoutInflater.from(this).setFactory(new ContextStringResolver.ViewFactoryWrapper(this));
        this.setContentView(R.layout.lwp_dim_screen_frm);
        this.findViewById(R.id.lwp_dim_screen_frm_logo).setVisibility(View.GONE);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        final WindowManager.LayoutParams params = window.getAttributes();
        // A brightness of 0 sets this window to the lowest level while the dim wake lock keeps the
        // display on.
        params.screenBrightness = 0f;
        window.setAttributes(params);
        this.acquireWakeLock();
        alarmReceiver = new AlarmPendingReceiver();
        // Registered for the activity's whole life and unregistered only in onDestroy, so the
        // broadcast closes this screen even while it is paused.
        StringUtils.registerLocalReceiver(this, "LWPAlarmManager.ALARM_PENDING", alarmReceiver);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.acquireWakeLock();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.acquireWakeLock();
    }

    public final class AlarmPendingReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (StringUtils.hasAction(intent, "LWPAlarmManager.ALARM_PENDING")) {
                LWPDimScreenIdleActivity.this.finish();
                LWPDimScreenIdleActivity.this.overridePendingTransition(0, 0);
            }
        }
    }

}
