/*
 * Integer X and Y coordinate pair, built from raw values or from a manager's coordinate object.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IMobileGuardManager;

public class MapElementCoordinateBSE
{
	public int X;
	public int Y;
	
	public MapElementCoordinateBSE(int p_x, int p_y)
	{
		X = p_x;
		Y = p_y;
	}

	public MapElementCoordinateBSE(IMobileGuardManager.MapElementCoordinateMGE p_mge)
	{
		// A null source leaves both coordinates at zero.
		if (p_mge != null)
		{
			X = p_mge.X;
			Y = p_mge.Y;
		}
	}
	
	public MapElementCoordinateBSE()
	{
		
	}
}
