/*
 * Holds a visit vehicle's plate, model and color, and converts it to and from bytes. serialize
 * writes the three strings with addString8, and buildVehicle reads them with peekString8 in the
 * same order, so the two field orders must change together.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class VisitVehicleBSE
{
	private String m_licensePlate;
	private String m_model;
	private String m_color;

	public String getLicensePlate()
	{
		return m_licensePlate;
	}

	public String getModel()
	{
		return m_model;
	}

	public String getColor()
	{
		return m_color;
	}

	public byte[] serialize()
	{
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
		writer.addString8(m_licensePlate);
		writer.addString8(m_model);
		writer.addString8(m_color);
		return writer.getBuffer();
	}

	/**
	 * Returns null when the buffer has no data, so callers must handle a missing vehicle.
	 * Otherwise it reads plate, model and color in the order serialize writes them.
	 */
	public static VisitVehicleBSE buildVehicle(final byte[] data) throws IOException
	{
		final Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
		final VisitVehicleBSE result;
		if (reader.hasMoreData())
		{
			result = new VisitVehicleBSE();
			result.m_licensePlate = reader.peekString8();
			result.m_model = reader.peekString8();
			result.m_color = reader.peekString8();
		}
		else
			result = null;
		return result;
	}

	public VisitVehicleBSE()
	{
		super();
	}

	/**
	 * A null mge leaves all three fields null instead of throwing.
	 */
	public VisitVehicleBSE(IMobileGuardManager.VisitVehicleMGE mge)
	{
		super();
		if (mge != null)
		{
			m_licensePlate = mge.LicensePlate;
			m_model = mge.Model;
			m_color = mge.Color;
		}
	}

	public VisitVehicleBSE(final String licensePlate, final String model, final String color)
	{
		super();
		m_licensePlate = licensePlate;
		m_model = model;
		m_color = color;
	}
}
