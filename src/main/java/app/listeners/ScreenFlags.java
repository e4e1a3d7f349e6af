package app.listeners;

/**
 * Which pop-ups and dialogs a screen shows (StatusBarActivity.featureFlags). All start enabled;
 * a screen clears the ones it does not want right after its base onCreate.
 */
public final class ScreenFlags {
    public boolean certifiedMessage;
    public boolean mission;
    public boolean breakDialog;
    public boolean breakPopup;
    public boolean nearbyAlert;
    public boolean urgentTimer;

    /**
     * Clears every flag, so the screen shows none of them.
     */
    public void reset() {
        certifiedMessage = false;
        mission = false;
        breakDialog = false;
        breakPopup = false;
        nearbyAlert = false;
        urgentTimer = false;
    }
}
