/*
 * Holds a key-down and a key-up string that share a prefix, and parses a list of such pairs from a
 * comma-separated config string in which each entry is prefix/downSuffix/upSuffix. getKeyDown and
 * getKeyUp join the prefix with each suffix.
 */
package com.nortedor.shared.object;

import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class ButtonIntentPairSOE {
    private String m_keyDownSuffix;
    private String m_keyUpSuffix;
    private String m_basePrefix;

    public static List<ButtonIntentPairSOE> parseFromConfigString(String configString) {
        // Returns null rather than an empty list for an empty config; entries without exactly
        // three slash-separated parts are skipped.
        List<ButtonIntentPairSOE> res = null;
        if (!Tools.Strings.isEmpty(configString)) {
            res = new ArrayList<>();
            String[] pairs = configString.split(",");
            for (String pair : pairs) {
                pair = pair.trim();
                if (!Tools.Strings.isEmpty(pair)) {
                    String[] intents = pair.split("/");
                    if (intents.length == 3) {
                        String basePrefix = intents[0].trim();
                        String keyDownSuffix = intents[1].trim();
                        String keyUpSuffix = intents[2].trim();
                        // Example: the entry 'a./DOWN/UP' gives the keys 'a.DOWN' and 'a.UP'.
                        res.add(new ButtonIntentPairSOE(basePrefix, keyDownSuffix, keyUpSuffix));
                    }
                }
            }
        }
        return res;
    }

    public boolean isValid() {
        // An empty prefix is allowed; only the two suffixes must be non-empty.
        return !Tools.Strings.isEmpty(m_keyDownSuffix) && !Tools.Strings.isEmpty(m_keyUpSuffix);
    }

    public String getKeyDown() {
        return m_basePrefix + m_keyDownSuffix;
    }

    public String getKeyUp() {
        return m_basePrefix + m_keyUpSuffix;
    }

    public ButtonIntentPairSOE() {}

    public ButtonIntentPairSOE(String basePrefix, String keyDownSuffix, String keyUpSuffix) {
        m_basePrefix = Tools.Strings.emptyIfNull(basePrefix);
        m_keyDownSuffix = Tools.Strings.emptyIfNull(keyDownSuffix);
        m_keyUpSuffix = Tools.Strings.emptyIfNull(keyUpSuffix);
    }
}
