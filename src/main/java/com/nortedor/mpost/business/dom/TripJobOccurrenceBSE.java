/*
 * Pairs a trip job id with an occurrence number and converts them to and from a byte buffer: a
 * 64-bit id followed by a 16-bit occurrence, read back in that order.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class TripJobOccurrenceBSE {

    public long TripJobID;
    public int Occurrence;

    public byte[] serialize() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.addInt64(TripJobID);
        // Occurrence is an int but written as 16 bits, so only values within that range survive a
        // round trip.
        writer.addInt16(Occurrence);
        return writer.getBuffer();
    }

    public static TripJobOccurrenceBSE buildFromBuffer(byte[] source) throws IOException {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(source);
        TripJobOccurrenceBSE tripJobOccurrence = null;
        // An empty source returns null instead of an object.
        if (reader.hasMoreData()) {
            tripJobOccurrence = new TripJobOccurrenceBSE();
            tripJobOccurrence.TripJobID = reader.peekInt64();
            tripJobOccurrence.Occurrence = reader.peekInt16();
        }
        return tripJobOccurrence;
    }
}
