package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import message.Packet;
import java.io.IOException;
import java.util.Date;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Handles an incoming message in handle and answers it there. Encode and decode do nothing for
 * this code.
 */
public final class SyncAckHandler extends AbstractCodec {

    public static final SyncAckHandler INSTANCE = new SyncAckHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        return null;
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        // The incoming body is a boolean followed by a four-byte int converted with
        // StringUtils.toDate.
        boolean success = buf.readBoolean();
        Date timestamp = StringUtils.toDate(buf.readInt());

        // Reply: a zero byte followed by the big-endian int 3
        BufferedByteStream out = new BufferedByteStream();
        out.write(0);
        byte[] value = new byte[4];
        // This packs 3 as 00 00 00 03, so the whole reply body is five bytes: 00 00 00 00 03.
        value[3] = (byte) (3 & 0xff);
        value[2] = (byte) (3 >> 8 & 0xff);
        value[1] = (byte) (3 >> 16 & 0xff);
        value[0] = (byte) (3 >> 24 & 0xff);
        out.write(value, 0, 4);
        // The reply reuses the incoming code.
        conn.enqueueWrite(new Packet(in.code, true, out.toByteArray(), null));
        return true;
    }
}
