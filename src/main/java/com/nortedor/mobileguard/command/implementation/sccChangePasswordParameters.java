/*
 * Holds the three strings sccChangePassword writes; the two password fields share one type, so
 * passing them to the constructor in the wrong order goes unnoticed.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccChangePassword, written in this order.
 */
public class sccChangePasswordParameters
{
    public final String userName;
    public final String currentPassword;
    public final String newPassword;

    public sccChangePasswordParameters(String userName, String currentPassword, String newPassword)
    {
        this.userName = userName;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
