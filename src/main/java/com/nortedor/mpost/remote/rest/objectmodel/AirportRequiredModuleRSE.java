/*
 * Carries the name of one required module listed in the officer profile.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class AirportRequiredModuleRSE
{
    public String Name;
}
