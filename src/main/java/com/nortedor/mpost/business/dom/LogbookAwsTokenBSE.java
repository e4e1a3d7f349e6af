/*
 * Plain holder for an access key ID, secret key, session token and their expiry time.
 */
package com.nortedor.mpost.business.dom;

import java.util.Date;

public class LogbookAwsTokenBSE
{
	public String AccessKeyID;
	public String SecretKey;
	public String SessionToken;
	public Date ExpirationTime;
}
