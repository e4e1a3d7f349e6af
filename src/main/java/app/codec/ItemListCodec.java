package app.codec;

import java.io.IOException;
import java.util.ArrayList;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import app.view.ViewInflater;

/**
 * Singleton codec that encodes no outgoing payload (an empty array) and decodes a list of
 * entries from the incoming byte stream. Decoded items are stored as the payload of the
 * incoming packet.
 */
public final class ItemListCodec extends ServerConnectionCommandImplementation {

    public static final ItemListCodec instance = new ItemListCodec();

    private ItemListCodec() {
        super(false);
    }

    /** Always returns {@code true}. */
    @Override
    protected boolean processRequest(ServerConnectionContext socket, ServerConnectionIncomingRequest item) {
        return true;
    }

    /** Writes an empty payload. */
    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext client, ServerConnectionCommand in) {
        BufferedByteStream out = new BufferedByteStream();
		// The request carries no body. The stream is empty, so the interceptor receives a
		// zero-length array.
		return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    /** Reads a short count followed by that many entries into the packet payload. */
    @Override
    protected boolean processReply(ServerConnectionContext client, ServerConnectionIncomingReply in) throws IOException {
        byte[] buffer = in.getData();
        ByteReader buf = new ByteReader(buffer);
        int size = buf.readShort();

        // Helpers.addEntry is the loop step. Each pass reads a short string and then an int, in
        // argument order, and its return value becomes the next i. A count of zero or less yields
        // an empty list.
        ArrayList items = new ArrayList<>();
        // each entry is a short string followed by an int
        for (int i = 0; i < size; i = ViewInflater.addEntry(buf.readShortString(), StringUtils.fromInt(buf.readInt()), items, i, 1)) {
        }

        in.getConnectionCommand().setResult(items);
        return true;
    }
}
