package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Codec whose request has no body and whose response is decoded into a new DataStore.Summary.
 */
public final class EmptyResultHandler extends AbstractCodec {

    public static final EmptyResultHandler INSTANCE = new EmptyResultHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        ByteArrayOutputStream out = new BufferedByteStream();
        return new LoggingInterceptor(out.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        DataStore.Summary result = new DataStore.Summary();

        // The response layout is one boolean followed by a four-byte int passed to
        // StringUtils.toDate, and they must be read in that order.
        boolean active = buf.readBoolean();
        Date createdAt = StringUtils.toDate(buf.readInt());

        // The result is stored on the pending call.
        in.pending.result = result;
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
