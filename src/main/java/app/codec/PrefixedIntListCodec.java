/*
 * Sends an empty request and decodes the reply into a list of entries, each built by
 * ViewInflater.addEntry from a short string and a date converted by StringUtils.toDate. The count
 * comes from readShort, and the list is stored as the command result.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import app.view.ViewInflater;

public final class PrefixedIntListCodec extends ServerConnectionCommandImplementation {
    public static final PrefixedIntListCodec INSTANCE = new PrefixedIntListCodec();

    private PrefixedIntListCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // No parameters are written, so the request body is empty.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader r = new ByteReader(output.getData());
        // The count is read with readShort; zero gives an empty result list.
        int n = r.readShort();
        // This is a raw list since addEntry decides the element type. Left-to-right argument
        // evaluation reads each short string before its date int.
        ArrayList list = new ArrayList<>();
        // the helper adds the entry and returns the updated index
        for (int i = 0; i < n; i = ViewInflater.addEntry(r.readShortString(), StringUtils.toDate(r.readInt()), list, i, 1)) {
        }
        output.getConnectionCommand().setResult(list);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
