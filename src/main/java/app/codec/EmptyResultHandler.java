/*
 * Sends a request with an empty payload and reads the reply into a DataStore.Summary that holds an
 * active flag and a creation date. processReply reads exactly two values and stores the summary as
 * the command's result, and processRequest does nothing.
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
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class EmptyResultHandler extends ServerConnectionCommandImplementation {

    public static final EmptyResultHandler INSTANCE = new EmptyResultHandler();

    private EmptyResultHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // No bytes are written, so toByteArray returns an empty array as the request body.
        ByteArrayOutputStream out = new BufferedByteStream();
        return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        DataStore.Summary result = new DataStore.Summary();

        // The boolean must come first and the date int second, and any bytes after these two reads
        // are not examined.
        result.active = buf.readBoolean();
        // createdAt is the reply's int converted by StringUtils.toDate.
        result.createdAt = StringUtils.toDate(buf.readInt());

        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
