package app.model2;

/**
 * The site's password policy as PasswordPolicy reads it from the PASSWORD_POLICY setting.
 */
public final class PasswordRules {
    public int minLength;
    public boolean lowercaseRequired;
    public boolean uppercaseRequired;
    public boolean digitRequired;
    public boolean symbolRequired;
    public int expiryDays;
    public int historyCount;
    public int warningDays;
}
