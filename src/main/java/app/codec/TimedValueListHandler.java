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
 * The request has an empty body. The response is a list of (long, date) pairs.
 */
public final class TimedValueListHandler extends AbstractCodec {

    public static final TimedValueListHandler INSTANCE = new TimedValueListHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        ByteArrayOutputStream out = new BufferedByteStream();
        return new LoggingInterceptor(out.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        // The count comes from readShort. Each entry is an eight-byte long then a four-byte time,
        // so 3 entries take 36 bytes after the count.
        int size = buf.readShort();
        List<Pair<Long, Date>> result = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            long value = buf.readLong();
            Date timestamp = StringUtils.toDate(buf.readInt());
            result.add(new Pair<>(value, timestamp));
        }

        // A count of zero gives an empty list, not null.
        in.pending.result = result;
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
