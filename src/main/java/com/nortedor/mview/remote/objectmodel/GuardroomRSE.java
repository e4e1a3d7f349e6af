/*
 * Id and name of one guardroom, as listed by getAssignedGuardrooms.
 */
package com.nortedor.mview.remote.objectmodel;

public class GuardroomRSE {
	public String Id;
	public String Name;
}
