package app.intent;

import java.util.ArrayList;

/**
 * One hardware button of the PTT_BUTTON_INTENTS and LWP_PANIC_BUTTON_INTENTS settings: the intent
 * action it broadcasts when pressed is action plus downValue, when released action plus upValue.
 */
public final class IntentFilterEntry {
    public final String action;
    public final String downValue;
    public final String upValue;

    /**
     * Null values are kept as empty strings, so a name never contains "null".
     */
    public IntentFilterEntry(String action, String downValue, String upValue) {
        this.action = action != null ? action : "";
        this.downValue = downValue != null ? downValue : "";
        this.upValue = upValue != null ? upValue : "";
    }

    public String downKey() {
        return action + downValue;
    }

    /**
     * Comma-separated entries, each "action/down/up" or a bare "action" that serves for both press
     * and release. "a/_d/_u, b" gives the names a_d and a_u, and b for both. Entries with two or
     * more than three parts are skipped. Empty or null input gives null.
     */
    public static ArrayList<IntentFilterEntry> parseEntries(String setting) {
        if (setting == null || setting.isEmpty()) {
            return null;
        }
        ArrayList<IntentFilterEntry> entries = new ArrayList<IntentFilterEntry>();
        for (String line : setting.split(",")) {
            line = line.trim();
            if (!line.isEmpty()) {
                String[] parts = line.split("/");
                if (parts.length == 3) {
                    entries.add(new IntentFilterEntry(parts[0].trim(), parts[1].trim(), parts[2].trim()));
                } else if (parts.length == 1) {
                    entries.add(new IntentFilterEntry(parts[0].trim(), null, null));
                }
            }
        }
        return entries;
    }
}
