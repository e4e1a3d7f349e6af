/*
 * A guardroom's identifier and name as strings.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class GuardroomRSE 
{
    public String Id;
    public String Name;

	public GuardroomRSE()
	{
		
	}
}
