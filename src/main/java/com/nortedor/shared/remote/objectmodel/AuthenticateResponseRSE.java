/*
 * Holds one authentication result: a ResultCode matched against the constants below, login fields,
 * the token and the user.
 */
package com.nortedor.shared.remote.objectmodel;

public class AuthenticateResponseRSE
{
    public static final int UNDEFINED = 0;
    public static final int SUCCESS = 1;
    public static final int WRONG_LOGIN = 2;
    public static final int WRONG_PASSWORD = 3;

    public String PasswordHash;
    public int ResultCode;
    public String Login;
    public String AuthenticateToken;
    public ContextUserRSE User;
}
