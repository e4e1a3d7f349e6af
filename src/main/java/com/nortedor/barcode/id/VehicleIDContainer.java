/*
 * Holds a vehicle's make, model, colour, plate, description, VIN, engine and registration numbers
 * and registration expiry, and turns them into and out of the payload IDContainer wraps. Eight
 * strings are written in a fixed order and then the expiry as a POSIX integer, and deserializeData
 * reads them back in that same order.
 */
package com.nortedor.barcode.id;

import com.nortedor.barcode.id.vehicle.VehicleID;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class VehicleIDContainer extends IDContainer
{
	//---- Interface -------------------------------------
	public String getMake()  {	return m_make;				}
	public String getModel() {	return m_model;				}
	public String getColor() {	return m_color;				}
	
	public String getLicensePlate() { return m_licensePlate;}
	public String getDescription()  {	return m_description;				}
	
	public String getVIN()             {	return m_vin;					}
	public String getEngineNumber()     {	return m_engineNumber;			}
	public String getRegistrationNumber() {	return m_registrationNumber;		}
	public Date   getRegistrationValidTo() {	return m_registrationValidTo;			}
		
	
	//---- Private properties ----------------------------
	private String m_make;
	private String m_model;
	private String m_color;
	private String m_licensePlate;
	private String m_description;

	private String m_vin;
	private String m_engineNumber;
	private String m_registrationNumber;
	private Date   m_registrationValidTo;

	//----------------------------------------------------
	@Override
	protected byte[] serializeData()
	{
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
		
		// This order must match deserializeData's pulls one for one, or the fields read back shift
		// into the wrong members.
		writer.putString(m_make);
		writer.putString(m_model);
		writer.putString(m_color);
		writer.putString(m_licensePlate);
		writer.putString(m_description);
		writer.putString(m_vin);
		writer.putString(m_engineNumber);
		writer.putString(m_registrationNumber);
		writer.putInt(Tools.Dates.getPosix(m_registrationValidTo));
		
		return writer.getBuffer();
	}

	public static VehicleIDContainer deserializeData(byte[] data) throws IOException
	{
		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
		
		VehicleIDContainer result = null;
		// An empty payload yields null rather than an empty container.
		if (reader.hasMoreData())
		{
			result = new VehicleIDContainer();
			result.m_make = reader.pullString();
			result.m_model = reader.pullString();
			result.m_color = reader.pullString();
			result.m_licensePlate = reader.pullString();
			result.m_description = reader.pullString();
			result.m_vin = reader.pullString();
			result.m_engineNumber = reader.pullString();
			result.m_registrationNumber = reader.pullString();
			result.m_registrationValidTo = Tools.Dates.getDateFromPosix(reader.pullInt());
		}
		
		return result;
	}
	

	//---- Constructor -----------------------------------
	
	public VehicleIDContainer(VehicleID id)
	{
		super(IDContainer.TYPE_VEHICLEID);
		if (id != null)
		{
			m_make = id.getMake();
			m_model = id.getModel();
			m_color = id.getColor();
			m_licensePlate = id.getLicensePlate();
			m_description = id.getDescription();
			m_vin = id.getVIN();
			m_engineNumber = id.getEngineNumber();
			m_registrationNumber = id.getRegistrationNumber();
			m_registrationValidTo = id.getRegistrationValidTo();
		}
	}
	
	/**
	 * Only deserializeData uses this, filling the private fields directly.
	 */
	private VehicleIDContainer()
	{
		super(IDContainer.TYPE_VEHICLEID);
	}
}
