package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.Pair;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * The request has an empty body. The response is a varint-counted list of (short string, date)
 * pairs.
 */
public final class EmptyListHandler extends AbstractCodec {

    public static final EmptyListHandler INSTANCE = new EmptyListHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        ByteArrayOutputStream out = new BufferedByteStream();
        return new LoggingInterceptor(out.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        // Entries are not sliced, so each must be read in full before the next begins. A count of
        // zero gives an empty list.
        int size = buf.readUnsignedVarInt();
        List<Pair<String, Date>> meta = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            meta.add(new Pair<>(buf.readShortString(), StringUtils.toDate(buf.readInt())));
        }

        in.pending.result = meta;
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
