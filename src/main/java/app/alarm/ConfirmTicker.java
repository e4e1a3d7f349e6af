package app.alarm;

import android.content.Context;
import android.os.Vibrator;

/**
 * Ticks once a second with a short vibration while an alarm confirm is open, so the wearer feels
 * the countdown as well as hearing the confirm sound. The alarm manager starts it with the
 * confirm and stops it when the confirm ends.
 */
public final class ConfirmTicker implements Runnable {
    public final Context context;
    public volatile boolean stopRequested;
    public volatile Thread thread;

    public ConfirmTicker(Context context) {
        this.context = context;
    }

    /**
     * A second start while the thread runs is ignored.
     */
    public final void start() {
        if (thread != null)
            return;
        stopRequested = false;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Wakes the worker and blocks until it exits.
     */
    public final void stop() {
        Thread t = thread;
        if (t == null)
            return;
        stopRequested = true;
        synchronized (t) {
            t.notify();
        }
        try {
            t.join();
        } catch (InterruptedException e) {
        }
        thread = null;
        stopRequested = false;
    }

    @Override
    public final void run() {
        Thread t = thread;
        while (!stopRequested && t != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.vibrate(new long[] { 0, 100 }, -1);
            synchronized (t) {
                try {
                    t.wait(1000L);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
