/*
 * Result of getAwsToken: a success flag, the access key id, secret key, session token and their
 * expiration time.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.Date;

public class GetAwsTokenResponseRSE {
	
	public boolean Success;
	public String AccessKeyID;
	public String SecretKey;
	public String SessionToken;
	public Date ExpirationTime;
}
