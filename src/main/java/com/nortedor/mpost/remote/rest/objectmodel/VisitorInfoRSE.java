/*
 * A person's name, company and picture URL.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class VisitorInfoRSE
{
    public String Name;
    public String Company;
    public String PictureUrl;

	public VisitorInfoRSE()
	{
		
	}
}
