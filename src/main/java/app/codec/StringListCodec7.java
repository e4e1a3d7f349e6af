/*
 * Sends a request with an empty payload and reads the reply as a list of entries, each a short
 * string paired with a date.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.view.ViewInflater;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class StringListCodec7 extends ServerConnectionCommandImplementation {
    public static final StringListCodec7 INSTANCE = new StringListCodec7();

    private StringListCodec7() {
        super(false);
    }
    @Override protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
    @Override protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader r = new ByteReader(out.getData());
        // The entry count is read as a short before any entry.
        int n = r.readShort();
        ArrayList list = new ArrayList<>();
        // the helper adds one entry per pass and returns the next index
        for (int i = 0; i < n; i = ViewInflater.addEntry(r.readShortString(), StringUtils.intToDate(r.readInt()), list, i, 1)) {}
        out.getConnectionCommand().setResult(list);
        return true;
    }
    @Override protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand p) {
        // No parameters are read; the payload is a fresh empty stream, so zero bytes are sent.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }
}
