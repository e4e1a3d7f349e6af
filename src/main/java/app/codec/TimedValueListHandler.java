/*
 * Sends a request with an empty payload and decodes the reply into a list of (long, date) pairs
 * stored as the command's result. processRequest does nothing.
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

public final class TimedValueListHandler extends ServerConnectionCommandImplementation {

    public static final TimedValueListHandler INSTANCE = new TimedValueListHandler();

    private TimedValueListHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // No bytes are written, so the request body is a zero-length array.
        ByteArrayOutputStream out = new BufferedByteStream();
        return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        // The count comes from readShort and the entries follow without per-entry framing, so each
        // long and int must be consumed fully before the next entry; a count of 2 reads long, int,
        // long, int.
        int size = buf.readShort();
        List<Pair<Long, Date>> result = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            long value = buf.readLong();
            // The int is converted by StringUtils.toDate and paired with the long read just before
            // it.
            Date timestamp = StringUtils.toDate(buf.readInt());
            result.add(new Pair<>(value, timestamp));
        }

        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
