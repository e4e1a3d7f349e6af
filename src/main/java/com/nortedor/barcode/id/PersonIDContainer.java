/*
 * Holds a person's name, gender, birth date, address, identity and licence numbers with their
 * validity dates, and turns them into and out of the payload IDContainer wraps. Strings are
 * written as strings, dates as POSIX integers through Tools.Dates, and gender as an integer code.
 * serializeData and deserializeData must keep the same fixed field order.
 */
package com.nortedor.barcode.id;

import com.nortedor.barcode.id.person.Gender;
import com.nortedor.barcode.id.person.PersonID;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class PersonIDContainer extends IDContainer
{
	// ---- Properties ------------------------------------
	public String getFirstname()	{	return m_firstname;			}
	public String getLastname()		{	return m_lastname;			}
	public Gender getGender()		{	return m_gender;			}
	public Date   getBirthDate()	{	return m_birthdate;			}
	
	public String getAddress()		{	return m_address;			}
	
	public String getIdentityNumber()    {	return m_identityNumber;		}
	public Date   getIdentityValidFrom() {	return m_identityValidFrom;		}
	public Date   getIdentityValidTo()   {	return m_identityValidTo;		}

	public String getDLNumber()         {	return m_dlNumber;				}
	public Date   getDLValidFrom()      {	return m_dlValidFrom;			}
	public Date   getDLValidTo()        {	return m_dlValidTo;				}




	//---- Private properties ----------------------------
	private String m_firstname;
	private String m_lastname;

	private Gender m_gender;
	private Date   m_birthdate;
	private String m_address;

	private String m_identityNumber;
	private Date   m_identityValidFrom;
	private Date   m_identityValidTo;
	
	private String m_dlNumber;
	private Date   m_dlValidFrom;
	private Date   m_dlValidTo;

	//----------------------------------------------------
	@Override
	protected byte[] serializeData()
	{
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
		
		// This order must match the pull order in deserializeData field by field; adding, removing
		// or reordering a field makes existing payloads unreadable.
		writer.putString(m_firstname);
		writer.putString(m_lastname);
		writer.putInt(serializeGender(m_gender));		
		writer.putInt(Tools.Dates.getPosix(m_birthdate));
		writer.putString(m_address);
		writer.putString(m_identityNumber);
		writer.putInt(Tools.Dates.getPosix(m_identityValidFrom));
		writer.putInt(Tools.Dates.getPosix(m_identityValidTo));
		writer.putString(m_dlNumber);
		writer.putInt(Tools.Dates.getPosix(m_dlValidFrom));
		writer.putInt(Tools.Dates.getPosix(m_dlValidTo));
		
		return writer.getBuffer();
	}
	
	public static PersonIDContainer deserializeData(byte[] data) throws IOException
	{
		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
		
		PersonIDContainer result = null;
		// An empty payload gives null rather than an empty container.
		if (reader.hasMoreData())
		{
			result = new PersonIDContainer();
			
			result.m_firstname = reader.pullString();
			result.m_lastname = reader.pullString();
			result.m_gender = deserializeGender(reader.pullInt());
			result.m_birthdate = Tools.Dates.getDateFromPosix(reader.pullInt());
			result.m_address = reader.pullString();
			result.m_identityNumber = reader.pullString();
			result.m_identityValidFrom = Tools.Dates.getDateFromPosix(reader.pullInt());
			result.m_identityValidTo = Tools.Dates.getDateFromPosix(reader.pullInt());
			result.m_dlNumber = reader.pullString();
			result.m_dlValidFrom = Tools.Dates.getDateFromPosix(reader.pullInt());
			result.m_dlValidTo = Tools.Dates.getDateFromPosix(reader.pullInt());
		}
		
		return result;
	}	
	
	/**
	 * Male becomes 1 and Female 2; null and any other value are stored as 0.
	 */
	private static int serializeGender(Gender gender)
	{
		int result = 0;
		
		if (gender != null)
		{
			switch (gender)
			{
			case Male: 
				result = 1;
				break;
				
			case Female:
				result = 2;
				break;
				
			default:
				result = 0;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Reverses serializeGender, except that 0 and unknown codes both become null, so a gender
	 * other than Male or Female comes back as null.
	 */
	private static Gender deserializeGender(int value)
	{
		Gender result = null;
		switch (value)
		{
		case 1:
			result = Gender.Male;
			break;
			
		case 2:
			result = Gender.Female;
			break;
		}
		
		return result;
	}
	
	//---- Constructor -----------------------------------
	public PersonIDContainer(PersonID id)
	{
		super(IDContainer.TYPE_PERSONID);
		if (id != null)
		{
			m_firstname = id.getFirstname();
			m_lastname  = id.getLastname();
			m_gender    = id.getGender();
			m_birthdate = id.getBirthDate();
			
			m_address   = id.getAddress();
			
			m_identityNumber    = id.getIdentityNumber();
			m_identityValidFrom = id.getIdentityValidFrom();
			m_identityValidTo   = id.getIdentityValidTo();

			m_dlNumber          = id.getDLNumber();
			m_dlValidFrom       = id.getDLValidFrom();
			m_dlValidTo         = id.getDLValidTo();
		}
	}
	
	/**
	 * Only deserializeData uses this, filling the private fields directly.
	 */
	private PersonIDContainer()
	{
		super(IDContainer.TYPE_PERSONID);
	}
}
