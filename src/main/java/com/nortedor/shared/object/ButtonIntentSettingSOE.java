/*
 * Turns a comma-separated configuration into button key settings; each setting builds its key-down
 * and key-up strings by joining a base prefix with a suffix.
 */
package com.nortedor.shared.object;

import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class ButtonIntentSettingSOE {
    private String m_basePrefix;
    private String m_keyDownSuffix;
    private String m_keyUpSuffix;

    /**
     * Example: "A/_down/_up, B" gives two entries, one with down "A_down" and up "A_up", and one
     * with empty suffixes so both keys are "B". Entries with two or more than three slash parts
     * are skipped. Empty input returns null; otherwise the list may be empty.
     */
    public static List<ButtonIntentSettingSOE> parseFromConfigString(String configString) {
        List<ButtonIntentSettingSOE> result = null;
        if (!Tools.Strings.isEmpty(configString)) {
            result = new ArrayList<>();
            String[] configLines = configString.split(",");
            for (String configLine : configLines) {
                configLine = configLine.trim();
                if (!Tools.Strings.isEmpty(configLine)) {
                    String[] parts = configLine.split("/");
                    if (parts.length == 3) {
                        String basePrefix = parts[0].trim();
                        String keyDownSuffix = parts[1].trim();
                        String keyUpSuffix = parts[2].trim();
                        result.add(new ButtonIntentSettingSOE(basePrefix, keyDownSuffix, keyUpSuffix));
                    } else if (parts.length == 1) {
                        // compact version => 1 config line to enable both key down and key up
                        String basePrefix = parts[0].trim();
                        result.add(new ButtonIntentSettingSOE(basePrefix, null, null));
                    }
                }
            }
        }
        return result;
    }

    public boolean isKeyPair() {
        // False for compact entries, where both suffixes are empty and one string serves both
        // keys. It needs the three-argument constructor, because the no-argument one leaves the
        // fields null.
        return !m_keyDownSuffix.equals(m_keyUpSuffix);
    }

    public String getKeyDown() {
        return m_basePrefix + m_keyDownSuffix;
    }

    public String getKeyUp() {
        return m_basePrefix + m_keyUpSuffix;
    }

    public ButtonIntentSettingSOE() { }

    public ButtonIntentSettingSOE(String basePrefix, String keyDownSuffix, String keyUpSuffix) {
        // Nulls become empty strings, so the getters never insert the text "null".
        m_basePrefix = Tools.Strings.emptyIfNull(basePrefix);
        m_keyDownSuffix = Tools.Strings.emptyIfNull(keyDownSuffix);
        m_keyUpSuffix = Tools.Strings.emptyIfNull(keyUpSuffix);
    }
}
