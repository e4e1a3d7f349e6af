/*
 * Read-only holder for the four values decoded by sccGetAWSToken.processReply. The fields are
 * final, set in the constructor and exposed only through getters.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Temporary AWS credentials returned by sccGetAWSToken.
 */
public class sccGetAWSTokenResult
{
    private final String m_accessKeyID;
    private final String m_secretKey;
    private final String m_sessionToken;
    private final Date m_expirationDate;

    public sccGetAWSTokenResult(String accessKeyID, String secretKey, String sessionToken, Date expirationDate)
    {
        m_accessKeyID = accessKeyID;
        m_secretKey = secretKey;
        m_sessionToken = sessionToken;
        m_expirationDate = expirationDate;
    }

    public String getAccessKeyID()
    {
        return m_accessKeyID;
    }

    public String getSecretKey()
    {
        return m_secretKey;
    }

    public String getSessionToken()
    {
        return m_sessionToken;
    }

    /**
     * Returns the stored Date object itself, not a copy, so any change made through it alters this
     * result.
     */
    public Date getExpirationDate()
    {
        return m_expirationDate;
    }
}
