/*
 * Parses password rules from the comma-separated PASSWORD_POLICY config string and checks expiry
 * and warning times against a given date. getPasswordPolicy parses once and reuses the result
 * until clearPasswordPolicy drops it. A changed config therefore takes effect only after a clear.
 */
package app.sync;

import app.model2.PasswordRules;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.Date;

public final class PasswordPolicy {
    public static PasswordRules cachedPolicy = null;

    public static synchronized PasswordRules getPasswordPolicy() {
        if (cachedPolicy == null) {
            cachedPolicy = loadPasswordPolicy();
        }
        return cachedPolicy;
    }

    public static PasswordRules loadPasswordPolicy() {
        // These defaults stay for any key that is absent, unknown or fails to parse.
        PasswordRules rules = new PasswordRules();
        rules.minLength = 8;
        rules.lowercaseRequired = false;
        rules.uppercaseRequired = false;
        rules.digitRequired = false;
        rules.symbolRequired = false;
        rules.expiryDays = 1800;
        rules.historyCount = 1;
        rules.warningDays = 15;

        String passwordPolicy = ServiceLocator.persistentConfig.readString(AppBootstrap.appContext, "PASSWORD_POLICY");
        if (!StringUtils.isBlank(passwordPolicy)) {
            // Each token is KEY:VALUE, split with limit 2, and tokens without a colon are skipped.
            // Keys are matched case-sensitively. For example, "MIC:10,UCR:1,ED:90" gives a minimum
            // length of 10, requires uppercase and sets a 90-day expiry, with the rest at their
            // defaults.
            String[] tokens = passwordPolicy.split(",");
            for (String token : tokens) {
                if (!StringUtils.isBlank(token)) {
                    String[] s = token.split(":", 2);
                    if (s.length == 2) {
                        String k = s[0];
                        String v = s[1];
                        if (!StringUtils.isBlank(k)) {
                            // The catch sits inside the loop, so a bad number skips only its own
                            // key.
                            try {
                                switch (k) {
                                    case "MIC":
                                        rules.minLength = Integer.parseInt(v);
                                        break;
                                    case "MAC":
                                        // the maximum length is parsed but not kept
                                        Integer.parseInt(v);
                                        break;
                                    case "LCR":
                                        // Any non-zero number means required, so "LCR:2" counts
                                        // the same as "LCR:1".
                                        rules.lowercaseRequired = Integer.parseInt(v) != 0;
                                        break;
                                    case "UCR":
                                        rules.uppercaseRequired = Integer.parseInt(v) != 0;
                                        break;
                                    case "NR":
                                        rules.digitRequired = Integer.parseInt(v) != 0;
                                        break;
                                    case "SCR":
                                        rules.symbolRequired = Integer.parseInt(v) != 0;
                                        break;
                                    case "ED":
                                        rules.expiryDays = Integer.parseInt(v);
                                        break;
                                    case "HN":
                                        rules.historyCount = Integer.parseInt(v);
                                        break;
                                    case "WD":
                                        rules.warningDays = Integer.parseInt(v);
                                        break;
                                }
                            } catch (Exception e) { /* ignore */ }
                        }
                    }
                }
            }
        }
        return rules;
    }

    public static synchronized void clearPasswordPolicy() {
        cachedPolicy = null;
    }

    public static boolean isPasswordExpired(Date date) {
        if (date != null) {
            PasswordRules rules = getPasswordPolicy();
            int lastDateSeconds = StringUtils.toEpochSeconds(date);
            // The check is strict: with the default 1800 days, the password expires only once more
            // than 1800 × 86400 seconds have passed since the date. A null date never expires.
            int rulesExpirySeconds = lastDateSeconds + rules.expiryDays * 86400;
            int currentSeconds = StringUtils.toEpochSeconds(StringUtils.currentDate(AppBootstrap.appContext));
            return currentSeconds > rulesExpirySeconds;
        } else {
            return false;
        }
    }

    public static boolean isExpiryWarningDue(DataStore.Shipment shipment) {
        Date date = shipment != null ? shipment.stateDate : null;
        if (date != null) {
            PasswordRules rules = getPasswordPolicy();
            int expiryDateSeconds = StringUtils.toEpochSeconds(date);
            // Warning starts warningDays before expiry; with the defaults of 1800 and 15, that is
            // after 1785 days, and a null date gives false.
            expiryDateSeconds += (rules.expiryDays - rules.warningDays) * 86400;
            int currentSeconds = StringUtils.toEpochSeconds(StringUtils.currentDate(AppBootstrap.appContext));
            return currentSeconds > expiryDateSeconds;
        } else {
            return false;
        }
    }
}
