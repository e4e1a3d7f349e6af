/*
 * Static one-line pass-throughs to platform calls: building a notification channel and turning on
 * its vibration or lights, asking the keyguard to dismiss, setting a configuration's color mode,
 * clipping a rectangle out of a canvas, and starting a foreground service.
 */
package app.alarm2;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.listeners.SyncServiceActivity;

public final class ApiCompat {

    public static NotificationChannel createNotificationChannel(final String channelId, final CharSequence name, final int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static void requestDismissKeyguard(final KeyguardManager keyguardManager, final Activity activity) {
        // The callback is null, so the caller gets no notice of whether the dismissal succeeded or
        // was cancelled.
        keyguardManager.requestDismissKeyguard(activity, null);
    }

    public static void enableChannelVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void enableChannelLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        // Only assigns the public field of the passed object.
        configuration.colorMode = colorMode;
    }

    public static void clipOutRect(final Canvas canvas, final RectF box) {
        canvas.clipOutRect(box);
    }

    public static void startForegroundService(SyncServiceActivity context, Intent intent) {
        context.startForegroundService(intent);
    }
}
