package com.nortedor.mpost.queued.action;

import app.model2.Flag;
import app.model2.LocationFix;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Flag2;
import app.util.DataStore.Location2;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

/**
 * Queued action sending a trip job status to syncInfo.recordTrend, with an optional location block
 * and an optional status block.
 */
public class SetTripJobStatusQAE extends QueuedAction {
    public long tripId;
    public int code;
    public int flags;
    public Date date;
    public LocationFix jobInfo;
    public Flag statusInfo;

    public SetTripJobStatusQAE() {
    }

    public SetTripJobStatusQAE(long tripId, int code, int flags, Date date, LocationFix jobInfo, Flag statusInfo) {
        this.tripId = tripId;
        this.code = code;
        this.flags = flags;
        this.date = date;
        this.jobInfo = jobInfo;
        this.statusInfo = statusInfo;
    }

    /**
     * Fields are read in the same order write() writes them. The two trailing byte blocks are
     * optional, so shorter records still load.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.tripId = in.readLong();
        this.code = in.readShort();
        this.flags = in.readShort();
        this.date = StringUtils.secondsToDate(in.readInt());

        byte[] mission = in.hasRemaining() ? in.readVarBytes() : null;
        this.jobInfo = LocationFix.fromBytes(mission);
        byte[] extra = in.hasRemaining() ? in.readVarBytes() : null;
        ByteReader comments = new ByteReader(extra);
        Flag statusInfo = null;
        // An absent or empty extra block leaves statusInfo null. If reading stops partway, the
        // partly filled Flag is kept.
        if (comments.hasRemaining()) {
            statusInfo = new Flag();
            try {
                statusInfo.enabled = comments.readBoolean();
                statusInfo.text = comments.readVarString();
            } catch (IOException e) {
                // keep whatever could be read
            }
        }
        this.statusInfo = statusInfo;
    }

    @Override
    public final void write(ByteWriter out) {
        // Checked exceptions from the writers are rethrown unchecked through sneakyThrow, since
        // write() declares none.
        try {
            out.writeLong(tripId);
            out.writeShort(code);
            out.writeShort(flags);
            out.writeInt(StringUtils.dateToSeconds(date));

            // The location block holds latitude, longitude and time, and read() hands it to
            // LocationFix.fromBytes.
            byte[] mission = null;
            if (jobInfo != null) {
                ByteWriter w = new ByteWriter();
                w.writeDouble(jobInfo.latitude);
                w.writeDouble(jobInfo.longitude);
                w.writeDate(jobInfo.time);
                mission = w.buffer.toByteArray();
            }
            out.writeVarBytes(mission);

            // Extra block layout: one enabled byte (1 or 0), then a varint text length, then the
            // text bytes.
            byte[] extra = null;
            if (statusInfo != null) {
                ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
                buf.write((statusInfo.enabled ? 1 : 0) & 0xff);
                byte[] text = StringUtils.toBytes(statusInfo.text);
                int length = text.length;
                if (length < 0) {
                    throw new IllegalArgumentException("value must be positive");
                }
                // length is written as a 7-bit varint, low bits first
                byte b = (byte) (length & 0x7f);
                // Every byte but the last carries 0x80 as a continuation bit. Example: length 300
                // is written as 0xAC then 0x02, while 100 fits in one byte.
                for (int rest = length >> 7; rest > 0; rest >>= 7) {
                    buf.write(b | 0x80);
                    b = (byte) (rest & 0x7f);
                }
                buf.write(b);
                buf.write(text, 0, length);
                extra = buf.toByteArray();
            }
            out.writeVarBytes(extra);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only latitude and longitude of the job location are forwarded; its time is not.
     */
    @Override
    public final boolean execute(Context ctx) {
        Location2 jobInfo = null;
        if (this.jobInfo != null) {
            jobInfo = new Location2();
            jobInfo.latitude = this.jobInfo.latitude;
            jobInfo.longitude = this.jobInfo.longitude;
        }

        Flag2 statusInfo = null;
        if (this.statusInfo != null) {
            statusInfo = new Flag2();
            statusInfo.enabled = this.statusInfo.enabled;
            statusInfo.text = this.statusInfo.text;
        }

        return ServiceLocator.syncInfo.recordTrend(tripId, code, flags, date, jobInfo, statusInfo);
    }

    /**
     * Rethrows any Throwable without wrapping by casting it to an inferred type. The return type
     * only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
