/*
 * Forwards every signal strength change reported by the telephony framework to the activity, which
 * updates its signal icon.
 */
package app.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public final class SignalStrengthListener extends PhoneStateListener {
    public final StatusBarActivity activity;

    public SignalStrengthListener(StatusBarActivity activity) {
        this.activity = activity;
    }

    /**
     *
     * @param strength SignalStrength
     */
    @Override
    public void onSignalStrengthsChanged(SignalStrength strength) {
        activity.updateSignalIcon(strength);
    }
}
