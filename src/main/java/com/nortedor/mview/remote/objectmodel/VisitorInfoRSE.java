/*
 * Name, company and picture URL of a person in a visit or bunch event.
 */
package com.nortedor.mview.remote.objectmodel;

public class VisitorInfoRSE {
	public String Name;
	public String PictureUrl;
	public String Company;
}
