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
 * Decodes a list of name/date entries whose count is read with readMedium; the request body is
 * always empty.
 */
public final class EmptyIntListCodec extends AbstractCodec {
    public static final EmptyIntListCodec INSTANCE = new EmptyIntListCodec();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall pendingCall) {
        // The request carries no arguments, so an empty payload is sent.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader r = new ByteReader(output.payload());
        int n = r.readMedium();
        // Java evaluates arguments left to right, so each entry's short string is read before its
        // int date.
        ArrayList list = new ArrayList<>();
        // the helper adds the entry and returns the updated index
        for (int i = 0; i < n; i = ViewInflater.addEntry(r.readShortString(), StringUtils.toDate(r.readInt()), list, i, 1)) {
        }
        output.result.value = list;
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
