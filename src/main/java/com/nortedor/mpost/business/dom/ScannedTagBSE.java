/*
 * Holds a scanned tag's ID and technology and converts them to and from a byte buffer or its
 * Base64 string form. buildFromBuffer reads the two strings in the order serializeAsBuffer writes
 * them.
 */
package com.nortedor.mpost.business.dom;

import android.util.Base64;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class ScannedTagBSE
{
	private String m_tagID;
	private String m_technology;
	
	public String getTagID() {
		return m_tagID;
	}

	public String getTechnology() {
		return m_technology;
	}

	public byte[] serializeAsBuffer()
	{
		Tools.Buffer.Writer bw = new Tools.Buffer.Writer();
		
		// Write scanned tag info
		bw.putString(m_tagID);
		bw.putString(m_technology);
		
		byte[] returnValue = bw.getBuffer();
		return returnValue;
	}

	public String serializeAsString()
	{
		byte[] bufferedData = this.serializeAsBuffer();
		String returnValue = null;
		// An empty or null buffer yields null rather than an empty string.
		if(bufferedData != null && bufferedData.length > 0)
		{
			returnValue = Base64.encodeToString(bufferedData, Base64.DEFAULT);
		}
		return returnValue;
	}

	public static ScannedTagBSE buildFromBuffer(byte[] bufferedData)
	{
		ScannedTagBSE returnValue = null;
		Tools.Buffer.Reader br = new Tools.Buffer.Reader(bufferedData);
		if(br.hasMoreData())
		{
			try
			{
				// Parse scanned tag data
				returnValue			= new ScannedTagBSE();
				// The read order must match serializeAsBuffer: tag ID first, then technology. A
				// read error discards the partly built object and returns null.
				returnValue.m_tagID			= br.pullString();
				returnValue.m_technology	= br.pullString();
			}
			catch(IOException ex)
			{
				returnValue = null;
			}
		}
		return returnValue;
	}

	public static ScannedTagBSE buildFromString(String strData)
	{
		byte[] bufferedData = null;
		// A null or empty string leaves the buffer null and hands it to buildFromBuffer as is.
		if(!Tools.Strings.isEmpty(strData))
		{
			bufferedData = Base64.decode(strData, Base64.DEFAULT);
		}
		return buildFromBuffer(bufferedData);
	}
	
	private ScannedTagBSE() {
	}

	public ScannedTagBSE(String tagID, String technology) {
		m_tagID			= tagID;
		m_technology	= technology;
	}
}
