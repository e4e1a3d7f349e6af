/*
 * Sends a request with an empty payload and decodes the reply into a list of (string, date) pairs
 * stored as the command's result. The reply is a count followed by that many consecutive entries,
 * each a short string and an int passed through StringUtils.toDate. processRequest does nothing.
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
import app.util.Pair;
import app.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class EmptyListHandler extends ServerConnectionCommandImplementation {

    public static final EmptyListHandler INSTANCE = new EmptyListHandler();

    private EmptyListHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // BufferedByteStream is used through its ByteArrayOutputStream type, and since nothing is
        // written, the payload is a zero-length array.
        ByteArrayOutputStream out = new BufferedByteStream();
        return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        // A count of 0 yields an empty list, not null; entries are not length-delimited, so each
        // must be read fully before the next begins.
        int size = buf.readUnsignedVarInt();
        List<Pair<String, Date>> meta = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            meta.add(new Pair<>(buf.readShortString(), StringUtils.toDate(buf.readInt())));
        }

        in.getConnectionCommand().setResult(meta);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
