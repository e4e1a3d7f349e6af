/*
 * Carries the eight values that sccLockInstall writes, declared in the same order as they are
 * written. The constructor stores references as given, so the Date stays the caller's mutable
 * object until the request is encoded.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccLockInstall, written in this order.
 */
public class sccLockInstallParameters
{
    public final String userID;
    public final Date startDate;
    public final String comment;
    public final String level1;
    public final String level2;
    public final String level3;
    public final String level4;
    public final String level5;

    public sccLockInstallParameters(String userID, Date startDate, String comment, String level1, String level2, String level3, String level4, String level5)
    {
        this.userID = userID;
        this.startDate = startDate;
        this.comment = comment;
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.level4 = level4;
        this.level5 = level5;
    }
}
