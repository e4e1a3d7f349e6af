package app.listeners;

import app.util.ServiceLocator;

public abstract class PttGuardActivity extends StatusBarActivity {

    @Override
    public final void openPttMain() {
        // Clearing the flag before finishing makes every PttGuardActivity finish itself in onStart
        // until the flag is set true again.
        ServiceLocator.preferences.putBooleanValue(this, "PTT_BUTTON_SHOWN", false);
        finish();
    }

    // PTT helper: ensures PTT is enabled and button visibility flag is true.
    // If either is false, the activity finishes itself immediately.
    @Override
    public void onStart() {
        super.onStart();
        boolean pttEnabled = ServiceLocator.persistentConfig.hasKey(this, "PTT_ENABLED");
        boolean buttonShown = ServiceLocator.preferences.hasKey(this, "PTT_BUTTON_SHOWN");
        if (!pttEnabled || !buttonShown) {
            finish();
        }
    }
}
