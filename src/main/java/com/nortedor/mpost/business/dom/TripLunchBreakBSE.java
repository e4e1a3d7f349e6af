/*
 * Holds a lunch break's duration in minutes and the time range it may fall within. Instances are
 * built from a manager item or a byte buffer. A buffer holds the duration followed by the two
 * range bounds as 32-bit POSIX values, and buildFromBuffer reads them back in the same order.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class TripLunchBreakBSE {

    private int m_durationMinutes;
    public int getDurationMinutes() { return m_durationMinutes; }
    public void setDurationMinutes(int durationMinutes) { m_durationMinutes = durationMinutes; }

    private Date m_rangeFrom;
    public Date getRangeFrom() { return m_rangeFrom; }
    public void setRangeFrom(Date rangeFrom) { m_rangeFrom = rangeFrom; }

    private Date m_rangeTo;
    public Date getRangeTo() { return m_rangeTo; }
    public void setRangeTo(Date rangeTo) { m_rangeTo = rangeTo; }

    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        // The duration uses putInt while the dates use addInt32; reading must mirror this with
        // pullInt, then two peekInt32 calls, in the same order.
        writer.putInt(m_durationMinutes);
        // Dates are converted through Tools.Dates and stored in 32 bits; getDateFromPosix turns
        // them back into Dates when reading.
        writer.addInt32(Tools.Dates.getPosix(m_rangeFrom));
        writer.addInt32(Tools.Dates.getPosix(m_rangeTo));
        return writer.getBuffer();
    }

    public static TripLunchBreakBSE buildFromBuffer(byte[] source) {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(source);
        TripLunchBreakBSE tripLunchBreak = null;
        // An empty buffer returns null. If a read throws IOException, the object is still returned
        // with only the fields read before the failure.
        if (reader.hasMoreData()) {
            tripLunchBreak = new TripLunchBreakBSE();
            try {
                tripLunchBreak.m_durationMinutes = reader.pullInt();
                tripLunchBreak.m_rangeFrom = Tools.Dates.getDateFromPosix(reader.peekInt32());
                tripLunchBreak.m_rangeTo = Tools.Dates.getDateFromPosix(reader.peekInt32());
            } catch (IOException e) {
                // NOP
            }
        }
        return tripLunchBreak;
    }

    private TripLunchBreakBSE() {}
    public TripLunchBreakBSE(IMobileGuardManager.TripLunchBreakMGE item) {
        // A null item leaves a zero duration and null range dates.
        if (item != null) {
            m_durationMinutes = item.DurationMinutes;
            m_rangeFrom = item.RangeFrom;
            m_rangeTo = item.RangeTo;
        }
    }


}
