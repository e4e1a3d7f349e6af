/*
 * Sends one length-prefixed string and decodes a reply of two short strings into either a new
 * DataStore.Match or null. The request uses the same single-length-byte layout as DetailCodec and
 * cuts the string to 255 bytes.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;

public final class TwoStringCodec extends ServerConnectionCommandImplementation {
    public static final TwoStringCodec INSTANCE = new TwoStringCodec();

    private TwoStringCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand action) {
        BufferedByteStream out = new BufferedByteStream();
        // The parameter must be a String. Example: a 256-byte string is sent as length byte 255
        // and its first 255 bytes.
        byte[] bytes = StringUtils.toBytes((String) action.getParameters());
        // one length byte, so the string is cut to 255 bytes
        int length = bytes.length;
        if (length > 255) {
            length = 255;
        }
        out.write(length & 0xFF);
        out.write(bytes, 0, length);
        return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader reader = new ByteReader(input.getData());
        String first = reader.readShortString();
        String second = reader.readShortString();
        // The result is null when either string is empty by StringUtils.isEmpty, otherwise a fresh
        // Match. Both strings are read in every case, so the reader moves past both.
        DataStore.Match match = StringUtils.isEmpty(first) || StringUtils.isEmpty(second) ? null : new DataStore.Match();
        input.getConnectionCommand().setResult(match);
        return true;
    }
}
