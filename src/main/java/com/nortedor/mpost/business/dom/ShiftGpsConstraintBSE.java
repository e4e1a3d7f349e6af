/*
 * Parses a comma-separated "latitude,longitude,distance" filter into an immutable constraint. It
 * returns null when the text is empty, has too few parts or is not numeric.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

/**
 * GPS constraint made of a latitude, a longitude and a distance.
 */
public class ShiftGpsConstraintBSE
{
	private double m_latitude;
	private double m_longitude;
	private double m_distance;

	public double getLatitude() {
		return m_latitude;
	}

	public double getLongitude() {
		return m_longitude;
	}

	public double getDistance() {
		return m_distance;
	}

	public static ShiftGpsConstraintBSE buildFromParameter(String coordinatesFilter)
	{
		ShiftGpsConstraintBSE returnValue = null;
		if(!Tools.Strings.isEmpty(coordinatesFilter))
		{
			// Format: "latitude,longitude,distance"
			String[] filterParts = coordinatesFilter.split(",");

			// At least three parts are needed, and any beyond the third are ignored. E.g. " 48.5,
			// 2.3 ,100" gives 48.5, 2.3 and 100.0, while "48.5,2.3" gives null.
			if(filterParts.length > 2)
			{
				Double latitude		= tryParseDouble(filterParts[0]);
				Double longitude	= tryParseDouble(filterParts[1]);
				Double distance		= tryParseDouble(filterParts[2]);

				if(latitude != null && longitude != null && distance != null)
				{
					//// Create constraint object
					returnValue = new ShiftGpsConstraintBSE(latitude, longitude, distance);
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Trims the value and returns null instead of throwing when it is null, empty or fails to
	 * parse, so one bad part makes the whole filter null.
	 */
	private static Double tryParseDouble(String value)
	{
		Double returnValue = null;
		String constraint = (value != null ? value.trim() : null);
		if(!Tools.Strings.isEmpty(constraint))
		{
			try
			{
				returnValue = Double.parseDouble(constraint);
			}
			catch(Exception ex)
			{
			}
		}
		return returnValue;
	}
	
	private ShiftGpsConstraintBSE(double latitude, double longitude, double distance)
	{
		m_latitude	= latitude;
		m_longitude	= longitude;
		m_distance	= distance;
	}
}
