/*
 * A user's identifier, login, first name and last name, all as strings.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class ApplicationUserRSE 
{
	public String Id;
	public String Login;
	public String Firstname;
	public String Lastname;
	
	public ApplicationUserRSE()
	{
		
	}
}
