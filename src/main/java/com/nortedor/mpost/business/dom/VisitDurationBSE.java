/*
 * Stores a visit length as hours plus minutes and converts it to total minutes. serialize writes
 * hour then minute, and buildDuration reads them back in the same order. buildDuration returns
 * null when the bytes hold no data.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class VisitDurationBSE
{
	private int m_hour;
	private int m_minute;
	
	public int getHour() { return m_hour; }
	public void setHour(int value) { m_hour = value; }
	
	public int getMinute() { return m_minute; }
	public void setMinute(int value) { m_minute = value; }
	
	/**
	 * No normalisation is done: hour 2 with minute 15 gives 135, and hour 1 with minute 75 also
	 * gives 135.
	 */
	public int getTotalMinutes() { return (m_hour * 60) + m_minute; }
	
	public byte[] serialize()
	{
		Tools.Buffer.Writer netwriter = new Tools.Buffer.Writer();
		
		netwriter.addInt8(m_hour);
		netwriter.addInt8(m_minute);
		
		return netwriter.getBuffer();		
	}

    public static VisitDurationBSE buildDuration(byte[] bytes) throws IOException {
        Tools.Buffer.Reader netreader = new Tools.Buffer.Reader(bytes);
        VisitDurationBSE visitDurationBSE = null;
        if (netreader.hasMoreData()) {
            visitDurationBSE = new VisitDurationBSE();
            visitDurationBSE.m_hour = netreader.peekInt8();
            visitDurationBSE.m_minute = netreader.peekInt8();
        }
        return visitDurationBSE;
    }

	public VisitDurationBSE() {
    }
	
	/**
	 * Values are stored as given, with no range check on either part.
	 */
	public VisitDurationBSE(int hour, int minute) {
        m_hour = hour;
		m_minute = minute;
	}
}
