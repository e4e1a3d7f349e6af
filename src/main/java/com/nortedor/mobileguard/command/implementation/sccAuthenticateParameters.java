/*
 * Holds the six values sccAuthenticate_2 writes for authentication, all final and assigned only in
 * the constructor.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccAuthenticate_2, written in this order.
 */
public class sccAuthenticateParameters
{
    public final String userName;
    public final String password;
    /**
     * The array is stored as passed, not copied, so changes the caller makes to it before encoding
     * show up in the written bytes.
     */
    public final byte[] automaticLoginToken;
    public final String credentialsToken;
    public final String siteToken;
    public final boolean buddyToken;

    public sccAuthenticateParameters(String userName, String password, byte[] automaticLoginToken, String credentialsToken, String siteToken, boolean buddyToken)
    {
        this.userName = userName;
        this.password = password;
        this.automaticLoginToken = automaticLoginToken;
        this.credentialsToken = credentialsToken;
        this.siteToken = siteToken;
        this.buddyToken = buddyToken;
    }
}
