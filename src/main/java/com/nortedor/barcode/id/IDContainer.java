/*
 * Encodes an ID record as a Base64 string holding an integer type tag and then the subclass's byte
 * payload, and rebuilds the matching subclass from such a string. serialize writes m_type and then
 * serializeData's bytes, and deserialize reads them in that order and dispatches on the tag.
 */
package com.nortedor.barcode.id;

import com.nortedor.shared.Tools;

import java.io.IOException;

public abstract class IDContainer 
{
	protected static final int TYPE_PERSONID = 1;	
	protected static final int TYPE_VEHICLEID = 2;

	//---- Static ----------------------------------------
	public static IDContainer deserialize(String serialized)
	{
		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(serialized);
		
		IDContainer result = null;

		try
		{
			if (reader.hasMoreData())			
			{
				int idType = reader.pullInt();
				byte[] data = reader.pullBuffer();
				
				switch (idType)
				{
					case IDContainer.TYPE_PERSONID:
						result = PersonIDContainer.deserializeData(data);
						break;

					case IDContainer.TYPE_VEHICLEID:
						result = VehicleIDContainer.deserializeData(data);
						break;
				}
			}
		}
		catch (IOException ex)
		{
			// Data is corrupted
		}
		
		// Null when the string is empty, the tag is unknown or reading fails.
		return result;
	}
	
	

	public String serialize()
	{
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
		writer.putInt(m_type);
		writer.putBuffer(serializeData());
		
		return writer.getB64();
	}
	
	protected abstract byte[] serializeData();
	
	private int m_type;
	
	IDContainer(int type)
	{
		m_type = type;
	}
}
