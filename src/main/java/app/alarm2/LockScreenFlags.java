/*
 * Switches on the activity's flags to be shown above the lock screen and to turn the screen on.
 */
package app.alarm2;

import com.nortedor.valviro.ui.LWPAlarmConfirmActivity;

public final class LockScreenFlags {

    public static void enableShowWhenLocked(LWPAlarmConfirmActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void enableTurnScreenOn(LWPAlarmConfirmActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
