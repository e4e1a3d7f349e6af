/*
 * Requests a list with an empty body and decodes the reply: an unsigned varint count, then that
 * many entries read by ViewInflater.readNextInto into a raw List that becomes the command's
 * result.
 */
package app.codec;

import app.view.ViewInflater;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Codec that sends an empty request and decodes a list of entries.
 */
public final class IntListCodec4 extends ServerConnectionCommandImplementation {

    public static final IntListCodec4 INSTANCE = new IntListCodec4();

    private IntListCodec4() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        // The command's parameters are never read, so the request body does not depend on them.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        // The loop runs only while i stays below this count and advances only through
        // readNextInto's return value, so the count bounds the entries read; zero yields an empty
        // list.
        int count = r.readUnsignedVarInt();
        List result = new ArrayList();
        // Each step reads one entry into the list and returns the next index.
        for (int i = 0; i < count; i = ViewInflater.readNextInto(r, result, i, 1)) { }
        // The list is set as the result even when it is empty.
        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
