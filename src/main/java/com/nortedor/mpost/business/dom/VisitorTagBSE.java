/*
 * Holds a visitor tag's ID, technology and person ID, and converts it to and from bytes. serialize
 * writes the three strings with putString, and buildTag reads them with pullString in the same
 * order.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class VisitorTagBSE
{
	private String m_tagID;
	private String m_technology;
	private String m_personID;

	public String getTagID()
	{
		return m_tagID;
	}

	public String getTechnology()
	{
		return m_technology;
	}

	public String getPersonID()
	{
		return m_personID;
	}

	public byte[] serialize()
	{
		final Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
		writer.putString(m_tagID);
		writer.putString(m_technology);
		writer.putString(m_personID);
		return writer.getBuffer();
	}

	/**
	 * Returns null for a buffer with no data, so callers must check for null. The three pulls must
	 * stay in the same order as the writes in serialize.
	 */
	public static VisitorTagBSE buildTag(final byte[] data) throws IOException
	{
		final Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
		final VisitorTagBSE result;
		if (reader.hasMoreData())
		{
			result = new VisitorTagBSE();
			result.m_tagID = reader.pullString();
			result.m_technology = reader.pullString();
			result.m_personID = reader.pullString();
		}
		else
			result = null;
		return result;
	}

	public VisitorTagBSE()
	{
		super();
	}

	public VisitorTagBSE(final String tagID, final String technology, final String personID)
	{
		super();
		m_tagID = tagID;
		m_technology = technology;
		m_personID = personID;
	}
}
