/*
 * Result of the Authenticate call; Server checks ResultCode against SUCCESS and then stores
 * AuthenticateToken on the account.
 */
package com.nortedor.mview.remote.objectmodel;

public class AuthenticateResponseRSE {
	
	public static final int UNDEFINED = 0;
	public static final int SUCCESS = 1;
	public static final int WRONG_LOGIN = 2;
	public static final int WRONG_PASSWORD = 3;

	public String AuthenticateToken;
	public int ResultCode;
	public String Login;
	public String PasswordHash;
	public ContextUserRSE User;
}
