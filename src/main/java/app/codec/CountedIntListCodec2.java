package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import frame.CheckInput;
import frame.DecodeOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import app.view.ViewInflater;

/**
 * Decodes a list of name/date entries counted by an unsigned varint; the request body is always
 * empty.
 */
public final class CountedIntListCodec2 extends AbstractCodec {
    public static final CountedIntListCodec2 INSTANCE = new CountedIntListCodec2();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall pendingCall) {
        // The request has no arguments, so an empty payload is sent.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        // A zero count yields an empty list.
        int n = reader.readUnsignedVarInt();
        // Java's left-to-right argument order means each entry's short string is read before its
        // int date.
        ArrayList list = new ArrayList<>();
        // the helper adds the entry and returns the updated index
        for (int i = 0; i < n; i = ViewInflater.addEntry(reader.readShortString(), StringUtils.toDate(reader.readInt()), list, i, 1)) {
        }
        output.result.value = list;
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
