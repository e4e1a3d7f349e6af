/*
 * Queued action that records a status change for one trip job occurrence, with an optional
 * location fix and an optional selected status flag. write() packs the location and the flag each
 * into its own length-prefixed byte block, and read() unpacks them, loading a null value when a
 * record ends before a block. execute() copies the location and flag into Location2 and Flag2 and
 * hands everything to syncInfo.recordTrend, whose result is the action's result.
 */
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

public class SetTripJobStatusQAE extends QueuedAction {
    public long tripJobId;
    public int occurrence;
    public int status;
    public Date date;
    public LocationFix location;
    /**
     * Null when the record has no extra block or the block is empty.
     */
    public Flag selectedStatus;

    public SetTripJobStatusQAE() {
    }

    public SetTripJobStatusQAE(long tripJobId, int occurrence, int status, Date date, LocationFix location, Flag selectedStatus) {
        this.tripJobId = tripJobId;
        this.occurrence = occurrence;
        this.status = status;
        this.date = date;
        this.location = location;
        this.selectedStatus = selectedStatus;
    }

    /**
     * Fields are read in the same order write() writes them. The two trailing byte blocks are
     * optional, so shorter records still load.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.tripJobId = in.readLong();
        // Occurrence and status are read as shorts, matching the writeShort calls in write().
        this.occurrence = in.readShort();
        this.status = in.readShort();
        // The date is the single int that write() produces with dateToSeconds.
        this.date = StringUtils.secondsToDate(in.readInt());

        // Null when the record ends right after the date.
        byte[] locationBytes = in.hasRemaining() ? in.readVarBytes() : null;
        this.location = LocationFix.fromBytes(locationBytes);
        byte[] extra = in.hasRemaining() ? in.readVarBytes() : null;
        ByteReader extraReader = new ByteReader(extra);
        Flag selectedStatus = null;
        // An absent or empty extra block leaves selectedStatus null. If reading stops partway, the
        // partly filled Flag is kept.
        if (extraReader.hasRemaining()) {
            selectedStatus = new Flag();
            try {
                selectedStatus.enabled = extraReader.readBoolean();
                selectedStatus.text = extraReader.readVarString();
            } catch (IOException e) {
                // keep whatever could be read
            }
        }
        this.selectedStatus = selectedStatus;
    }

    @Override
    public final void write(ByteWriter out) {
        // Checked exceptions from the writers are rethrown unchecked through sneakyThrow, since
        // write() declares none.
        try {
            out.writeLong(tripJobId);
            out.writeShort(occurrence);
            out.writeShort(status);
            out.writeInt(StringUtils.dateToSeconds(date));

            // The location block holds latitude, longitude and time, and read() hands it to
            // LocationFix.fromBytes.
            byte[] locationBytes = null;
            if (location != null) {
                ByteWriter w = new ByteWriter();
                w.writeDouble(location.latitude);
                w.writeDouble(location.longitude);
                w.writeDate(location.time);
                locationBytes = w.buffer.toByteArray();
            }
            out.writeVarBytes(locationBytes);

            byte[] extra = null;
            if (selectedStatus != null) {
                ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
                // The enabled flag takes one byte, 1 for true and 0 for false, which read()
                // decodes with readBoolean.
                buf.write((selectedStatus.enabled ? 1 : 0) & 0xff);
                byte[] text = StringUtils.toBytes(selectedStatus.text);
                int length = text.length;
                if (length < 0) {
                    throw new IllegalArgumentException("value must be positive");
                }
                // length is written as a 7-bit varint, low bits first
                byte b = (byte) (length & 0x7f);
                // For a 300-byte text: 300 & 0x7f is 44, rest is 2, so the loop writes 44 | 0x80
                // (0xAC), then the final write emits 2, giving 0xAC 0x02. A length under 128 skips
                // the loop and takes one byte. read() decodes this prefix and text with
                // readVarString.
                for (int rest = length >> 7; rest > 0; rest >>= 7) {
                    buf.write(b | 0x80);
                    b = (byte) (rest & 0x7f);
                }
                buf.write(b);
                // Exactly length bytes of the text follow the prefix.
                buf.write(text, 0, length);
                extra = buf.toByteArray();
            }
            out.writeVarBytes(extra);
        } catch (Throwable t) {
            // Any throwable, checked or not, leaves write() as is, without wrapping.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean execute(Context ctx) {
        // Only latitude and longitude are passed on; the fix's time is not copied into the
        // Location2.
        Location2 position = null;
        if (this.location != null) {
            position = new Location2();
            position.latitude = this.location.latitude;
            position.longitude = this.location.longitude;
        }

        Flag2 statusNote = null;
        if (this.selectedStatus != null) {
            statusNote = new Flag2();
            statusNote.enabled = this.selectedStatus.enabled;
            statusNote.text = this.selectedStatus.text;
        }

        return ServiceLocator.syncInfo.recordTrend(tripJobId, occurrence, status, date, position, statusNote);
    }

    /**
     * The cast to T is unchecked, so the throwable is thrown unchanged. The RuntimeException
     * return type only lets callers write "throw sneakyThrow(t)"; no value is ever returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
