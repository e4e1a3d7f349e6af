/*
 * Sends an empty request and decodes the reply into a list of entries, each made by
 * ViewInflater.addEntry from a short string and a date. It matches CountedIntListCodec except that
 * the count is a var int read with readUnsignedVarInt. The list becomes the command result.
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

public final class CountedIntListCodec2 extends ServerConnectionCommandImplementation {
    public static final CountedIntListCodec2 INSTANCE = new CountedIntListCodec2();

    private CountedIntListCodec2() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // The request carries no parameters, and its body is an empty byte array.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        // The count is read as an unsigned var int; zero means no entries are read.
        int n = reader.readUnsignedVarInt();
        // This is a raw list whose element type is set by addEntry. The short string is read
        // before the date int because Java evaluates arguments left to right.
        ArrayList list = new ArrayList<>();
        // the helper adds the entry and returns the updated index
        for (int i = 0; i < n; i = ViewInflater.addEntry(reader.readShortString(), StringUtils.toDate(reader.readInt()), list, i, 1)) {
        }
        output.getConnectionCommand().setResult(list);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
