/*
 * Identity of the user, carried in an authentication response's User field.
 */
package com.nortedor.mview.remote.objectmodel;

public class ContextUserRSE {
	public String Id;
	public String Firstname;
	public String Lastname;
}
