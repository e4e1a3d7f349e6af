/*
 * Holds a single date for one entry in the officer profile's LongLeaves list.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class AirportOfficerLongLeaveRSE
{
    public Date SemesterID;
}
