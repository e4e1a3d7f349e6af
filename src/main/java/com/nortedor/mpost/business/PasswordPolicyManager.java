/*
 * Lazily builds and caches a password policy, then answers expiry questions about a password's
 * last-change date measured against the server's current time. get() builds the policy once
 * through getFromConfig(), which starts from getDefault() and applies comma-separated KEY:VALUE
 * overrides read from the "PASSWORD_POLICY" configuration entry. invalidate() clears the cache so
 * the next get() reparses. isExpired, getRemainingValidityDays and shouldBeWarnedAtLogin each
 * convert the change date and server time to posix seconds and compare them with
 * ExpirationDelayDays, less WarningDelayDays for the warning.
 */
package com.nortedor.mpost.business;

import com.nortedor.mpost.business.dom.PasswordPolicyBSE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.Date;

public class PasswordPolicyManager {
    /**
     * Cached policy shared by all static methods, read and written only under the class lock in
     * get() and invalidate(); null means it is not loaded yet.
     */
    private static PasswordPolicyBSE m_policy;

    private static final int SECONDS_PER_DAY = 86400;

    /**
     * Checks if a password with the given date should be considered expired.
     * If no date is provided the password is not considered as expired.
     */
    public static boolean isExpired(Date passwordDate) {
        if (passwordDate != null) {
            PasswordPolicyBSE policy = get();
            // With the default 1800 days, 1800 * 86400 = 155,520,000 seconds are added to the
            // change date; the strict comparison keeps the password valid at the exact expiration
            // second.
            int expirationPosix = Tools.Dates.getPosix(passwordDate) + (policy.ExpirationDelayDays * SECONDS_PER_DAY);
            int nowPosix = Tools.Dates.getPosix(Tools.Dates.getServerNow(ApplicationServer.getApplicationContext()));
            return (nowPosix > expirationPosix);
        }

        return false;
    }

    /**
     * Calculates password validity remaining days.
     */
    public static int getRemainingValidityDays(Date passwordDate) {
        // Without a date the full delay is returned, for example 1800 with default settings.
        PasswordPolicyBSE policy = get();

        int remainingDays = policy.ExpirationDelayDays;

        if (passwordDate != null) {
            int expirationPosix = Tools.Dates.getPosix(passwordDate) + (policy.ExpirationDelayDays * SECONDS_PER_DAY);
            int nowPosix = Tools.Dates.getPosix(Tools.Dates.getServerNow(ApplicationServer.getApplicationContext()));

            // Example: 1.6 days left is 138,240 seconds; adding 43,200 gives 181,440, and integer
            // division by 86,400 yields 2.
            if (expirationPosix > nowPosix) {
                // Add half a day to round to the nearest day.
                remainingDays = (expirationPosix - nowPosix + (SECONDS_PER_DAY / 2)) / SECONDS_PER_DAY;
            } else {
                // At or past expiration the result is zero, never negative.
                remainingDays = 0;
            }
        }

        return remainingDays;
    }

    /**
     * Checks if the password of the given authentication result is close to its expiration and should raise a warning.
     * @return True if the given password is close to the expiration date and must be warned, false otherwise.
     */
    public static boolean shouldBeWarnedAtLogin(IMobileGuardManager.AuthenticateResult authenticateResult) {
        // A null result or a null change date means no warning is raised.
        Date passwordDate = authenticateResult != null ? authenticateResult.PasswordLastChanged : null;

        if (passwordDate != null) {
            PasswordPolicyBSE policy = get();
            // The warning starts WarningDelayDays before expiry; with defaults 1800 - 15 gives
            // 1785 days after the change.
            int warningPosix = Tools.Dates.getPosix(passwordDate) + ((policy.ExpirationDelayDays - policy.WarningDelayDays) * SECONDS_PER_DAY);
            int nowPosix = Tools.Dates.getPosix(Tools.Dates.getServerNow(ApplicationServer.getApplicationContext()));
            return (nowPosix > warningPosix);
        }

        return false;
    }

    /**
     * Synchronized so that concurrent first calls parse the configuration only once; the same
     * instance is returned until invalidate(), so changes a caller makes to it are seen by every
     * other caller.
     */
    public static synchronized PasswordPolicyBSE get() {
        if (m_policy == null) {
            m_policy = getFromConfig();
        }

        return m_policy;
    }

    /**
     * Package-private; after this call the next get() rebuilds the policy from the current
     * configuration.
     */
    static synchronized void invalidate() {
        m_policy = null;
    }

    /**
     * Example: "MIC:10,UCR:1,ED:90" sets a minimum of 10 characters, requires uppercase and
     * expires after 90 days, while the other fields keep their defaults.
     */
    private static PasswordPolicyBSE getFromConfig() {
        PasswordPolicyBSE policy = getDefault();
        String data = Repository.getConfigurationManager().getString(ApplicationServer.getApplicationContext(), "PASSWORD_POLICY");

        if (!Tools.Strings.isEmpty(data)) {
            final String SEPARATOR = ",";
            final String SEPARATOR2 = ":";

            // Empty tokens, such as those between ",,", are skipped below.
            String[] tokens = data.split(SEPARATOR);
            for (int i = 0, itemCount = tokens.length; i < itemCount; i++) {
                final String itemAndValue = tokens[i];
                if (!Tools.Strings.isEmpty(itemAndValue)) {
                    // The limit of 2 keeps any further ':' inside the value.
                    String[] dataTokens = itemAndValue.split(SEPARATOR2, 2);
                    // Entries without a ':' are ignored.
                    if (dataTokens.length == 2) {
                        String item = dataTokens[0];
                        String value = dataTokens[1];
                        if (!Tools.Strings.isEmpty(item)) {
                            // A value that fails to parse is swallowed, so that field keeps its
                            // earlier value and parsing continues; a key given twice ends with the
                            // later value.
                            try {
                                // Unknown keys are ignored; the flags become true for any nonzero
                                // integer.
                                switch (item) {
                                    case "MIC":
                                        policy.MinimumCharacters = Integer.parseInt(value);
                                        break;
                                    case "MAC":
                                        policy.MaximumCharacters = Integer.parseInt(value);
                                        break;
                                    case "LCR":
                                        policy.LowerCaseRequired = (Integer.parseInt(value) != 0);
                                        break;
                                    case "UCR":
                                        policy.UpperCaseRequired = (Integer.parseInt(value) != 0);
                                        break;
                                    case "NR":
                                        policy.NumberRequired = (Integer.parseInt(value) != 0);
                                        break;
                                    case "SCR":
                                        policy.SpecialCharacterRequired = (Integer.parseInt(value) != 0);
                                        break;

                                    case "ED":
                                        policy.ExpirationDelayDays = Integer.parseInt(value);
                                        break;
                                    case "HN":
                                        policy.HistoryNumber = Integer.parseInt(value);
                                        break;
                                    case "WD":
                                        policy.WarningDelayDays = Integer.parseInt(value);
                                        break;
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            }
        }

        return policy;
    }

    /**
     * These values apply whenever the configuration is empty or leaves a key out.
     */
    private static PasswordPolicyBSE getDefault() {
        PasswordPolicyBSE item = new PasswordPolicyBSE();

        item.MinimumCharacters = 8;
        item.MaximumCharacters = 64;
        item.LowerCaseRequired = false;
        item.UpperCaseRequired = false;
        item.NumberRequired = false;
        item.SpecialCharacterRequired = false;
        item.ExpirationDelayDays = 1800;
        item.HistoryNumber = 1;
        item.WarningDelayDays = 15;

        return item;
    }

    /**
     * Private constructor; only the static members are used.
     */
    private PasswordPolicyManager() {

    }
}
