package app.codec;

import app.view.ViewInflater;
import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Codec that sends an empty request and decodes a list of entries.
 */
public final class IntListCodec4 extends AbstractCodec {

    public static final IntListCodec4 INSTANCE = new IntListCodec4();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        // The request body is always zero bytes.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        ByteReader r = new ByteReader(in.data());
        // The entry count is an unsigned varint narrowed to int.
        int count = (int) r.readUnsignedVarInt();
        // The list is untyped; its elements are whatever readNextInto adds.
        List result = new ArrayList();
        // Each step reads one entry into the list and returns the next index.
        for (int i = 0; i < count; i = ViewInflater.readNextInto(r, result, i, 1)) { }
        in.call.result = result;
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
