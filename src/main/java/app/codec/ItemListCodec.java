package app.codec;

import java.io.IOException;
import java.util.ArrayList;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import messages.CheckInput;
import messages.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;
import shared.Helpers;

/**
 * Singleton codec that encodes no outgoing payload (an empty array) and decodes a list of
 * entries from the incoming byte stream. Decoded items are stored as the payload of the
 * incoming packet.
 */
public final class ItemListCodec extends AbstractCodec {

    public static final ItemListCodec instance = new ItemListCodec();

    /** Always returns {@code true}. */
    @Override
    public boolean supports(Connection socket, CheckInput item) {
        return true;
    }

    /** Writes an empty payload. */
    @Override
    public LoggingInterceptor encode(Connection client, PendingCall in) {
        BufferedByteStream out = new BufferedByteStream();
		// The request carries no body. The stream is empty, so the interceptor receives a
		// zero-length array.
		return new LoggingInterceptor(out.toByteArray(), true);
    }

    /** Reads a short count followed by that many entries into the packet payload. */
    @Override
    public void decode(Connection client, DecodeOutput in) throws IOException {
        byte[] buffer = in.getBytes();
        ByteReader buf = new ByteReader(buffer);
        int size = buf.readShort();

        // Helpers.addEntry is the loop step. Each pass reads a short string and then an int, in
        // argument order, and its return value becomes the next i. A count of zero or less yields
        // an empty list.
        ArrayList items = new ArrayList<>();
        // each entry is a short string followed by an int
        for (int i = 0; i < size; i = Helpers.addEntry(buf.readShortString(), StringUtils.fromInt(buf.readInt()), items, i, 1)) {
        }

        in.packet.payload = items;
    }
}
