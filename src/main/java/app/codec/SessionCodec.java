/*
 * Encodes a SessionRecord for sending: the long timestamp, the version and priority as shorts, and
 * the deadline as an int timestamp, followed by two optional nested blocks. The detail block holds
 * latitude and longitude as doubles. The payload block holds a flag byte and a length-prefixed
 * string. A null detail or payload passes null to writeVarBytes. Replies and requests are accepted
 * without decoding.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;

public final class SessionCodec extends ServerConnectionCommandImplementation {
    public static final SessionCodec INSTANCE = new SessionCodec();

    private SessionCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        ByteWriter w = new ByteWriter();
        SessionRecord record = (SessionRecord) call.getParameters();
        w.writeLong(record.timestamp);
        w.writeShort(record.version);
        w.writeShort(record.priority);
        w.writeInt(StringUtils.toTimestamp(record.deadline));

        DataStore.Location2 detail = record.detail;
        // buf stays null when detail is null, so writeVarBytes decides how an absent detail is
        // written.
        byte[] buf = null;
        if (detail != null) {
            ByteWriter w3 = new ByteWriter();
            double la = detail.latitude;
            w3.writeDouble(la);
            double lo = detail.longitude;
            w3.writeDouble(lo);
            buf = w3.buffer.toByteArray();
        }
        w.writeVarBytes(buf);

        DataStore.Flag2 flagData = record.payload;
        byte[] tbuf = null;
        if (flagData != null) {
            BufferedByteStream q = new BufferedByteStream();
            boolean flag = flagData.enabled;
            int flagByte = flag ? 1 : 0;
            flagByte &= 0xFF;
            // The flag is written as byte 1 for true and 0 for false, before the string.
            q.write(flagByte);
            String s = flagData.text;
            byte[] data = StringUtils.toBytes(s);
            int length = data.length;
            if (length < 0) {
                throw new IllegalArgumentException("value must be positive");
            }
            // length prefix in 7-bit groups, lowest first, high bit marks a following group
            byte group = (byte) (length & 0x7F);
            // Example: length 300 gives group 44 and rest 2, so the loop writes 0xAC (44 with the
            // high bit set) and then 2 is written last, followed by the 300 data bytes. Length 5
            // skips the loop and writes just 5.
            int rest = length >> 7;
            while (rest > 0) {
                byte withContinuation = (byte) (group | 0x80);
                q.write(withContinuation);
                int next = rest & 0x7F;
                group = (byte) next;
                rest = rest >> 7;
            }
            q.write(group);
            q.write(data, 0, length);
            tbuf = q.toByteArray();
        }
        // The payload block follows the detail block, so the two writeVarBytes calls must stay in
        // this order.
        w.writeVarBytes(tbuf);

        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) {
        return true;
    }
}
