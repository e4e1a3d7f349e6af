/*
 * Carries a success flag and AWS credential parts: access key id, secret key, session token and
 * expiration time.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class GetAwsTokenResponseRSE
{
    public boolean Success;
    public String AccessKeyID;
    public String SecretKey;
    public String SessionToken;
    public Date ExpirationTime;
}
