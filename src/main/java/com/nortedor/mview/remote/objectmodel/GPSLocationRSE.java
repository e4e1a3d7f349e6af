/*
 * Latitude and longitude pair, used as a round incident's GPS location.
 */
package com.nortedor.mview.remote.objectmodel;

public class GPSLocationRSE {
	public double Latitude; 
	public double Longitude;
}
