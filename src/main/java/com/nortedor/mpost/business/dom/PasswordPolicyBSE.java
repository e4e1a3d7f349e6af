package com.nortedor.mpost.business.dom;

/**
 * Represent password computed policies that apply for current user password.
 */
public class PasswordPolicyBSE {
    public boolean LowerCaseRequired;
    public boolean UpperCaseRequired;
    public boolean NumberRequired;
    public boolean SpecialCharacterRequired;
    public int MinimumCharacters;
    public int MaximumCharacters;
    public int HistoryNumber;
    public int ExpirationDelayDays;
    public int WarningDelayDays;
}
