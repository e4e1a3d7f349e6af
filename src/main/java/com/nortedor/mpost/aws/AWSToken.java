/*
 * Holds one temporary AWS credential set: access key ID, secret key, session token and expiry. The
 * constructor sets each field and only getters expose them.
 */
package com.nortedor.mpost.aws;

import java.util.Date;

public class AWSToken {
    private String m_accessKeyID;
    private String m_secretKey;
    private String m_sessionToken;
    private Date m_expirationDate;

    public String getAccessKeyID() {
        return m_accessKeyID;
    }

    public String getSecretKey() {
        return m_secretKey;
    }

    public String getSessionToken() {
        return m_sessionToken;
    }

    /**
     * Must be non-null, because AWSManager calls before() on it to decide whether the token has
     * expired.
     */
    public Date getExpirationDate() {
        return m_expirationDate;
    }

    public AWSToken(String accessKeyID, String secretKey, String sessionToken, Date expirationDate) {
        m_accessKeyID = accessKeyID;
        m_secretKey = secretKey;
        m_sessionToken = sessionToken;
        m_expirationDate = expirationDate;
    }

}
