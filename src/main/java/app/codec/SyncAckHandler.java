/*
 * Answers an incoming request by reading a flag and a date from it and replying with a fixed
 * five-byte payload. getCommandInfo returns null and processReply ignores replies, so
 * processRequest is the only path with an effect.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import java.io.IOException;
import java.util.Date;

public final class SyncAckHandler extends ServerConnectionCommandImplementation {

    public static final SyncAckHandler INSTANCE = new SyncAckHandler();

    private SyncAckHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        return null;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        // Both values are read in this order, and the reply below is built without them, so it is
        // the same whatever the request holds.
        boolean success = buf.readBoolean();
        Date timestamp = StringUtils.toDate(buf.readInt());

        // Reply: a zero byte followed by the big-endian int 3
        BufferedByteStream out = new BufferedByteStream();
        // write(int) stores only the low byte, so this writes a single 0x00.
        out.write(0);
        byte[] value = new byte[4];
        // Masking and shifting 3 gives the bytes 00 00 00 03, so the full payload is 00 00 00 00
        // 03.
        value[3] = (byte) (3 & 0xff);
        value[2] = (byte) (3 >> 8 & 0xff);
        value[1] = (byte) (3 >> 16 & 0xff);
        value[0] = (byte) (3 >> 24 & 0xff);
        out.write(value, 0, 4);
        conn.addOutgoing(new ServerConnectionOutgoing(in.getCommandCode(), true, out.toByteArray(), null));
        return true;
    }
}
