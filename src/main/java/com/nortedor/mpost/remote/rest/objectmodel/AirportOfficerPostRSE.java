/*
 * Holds the identifier and name of an officer's current post as two strings.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class AirportOfficerPostRSE
{
    public String CurrentPostID;
    public String CurrentPostName;
}
