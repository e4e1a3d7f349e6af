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
 * Decodes a list of name/date entries whose count comes from readMedium; the request body is
 * always empty.
 */
public final class CountedIntListCodec extends AbstractCodec {
    public static final CountedIntListCodec INSTANCE = new CountedIntListCodec();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall pendingCall) {
        // The request has no arguments, so the encoded payload is empty.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        int n = reader.readMedium();
        // Arguments are evaluated left to right, so each entry's short string is consumed before
        // its int date.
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
