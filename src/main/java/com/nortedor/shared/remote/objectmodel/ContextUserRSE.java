/*
 * Plain holder for a user's id and first and last names.
 */
package com.nortedor.shared.remote.objectmodel;

public class ContextUserRSE
{
    public String Id;
    public String Firstname;
    public String Lastname;
}
