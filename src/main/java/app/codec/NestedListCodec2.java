package app.codec;

import app.view.ViewInflater;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends an empty request. The reply is a folder of five nested lists, with the hierarchy type id between the
 * fourth and fifth.
 */
public final class NestedListCodec2 extends ServerConnectionCommandImplementation {
    public static final NestedListCodec2 INSTANCE = new NestedListCodec2();

    private NestedListCodec2() {
        super(false);
    }

    /**
     * Reads one list: a var-int count, then entries of a short string and an int date. An empty
     * buffer gives an empty list without reading a count.
     */
    public static ArrayList readList(byte[] bytes) throws IOException {
        ArrayList entries = new ArrayList();
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(bytes);
        if (byteReader.hasRemaining()) {
            int count = byteReader.readUnsignedVarInt();
            // addItem appends the entry and returns the next index
            for (int i = 0; i < count; i = ViewInflater.addItem(byteReader.readShortString(), StringUtils.toDate(byteReader.readInt()), entries, i, 1)) {
            }
        }
        return entries;
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // The request body is empty.
        return new ServerConnectionCommandInfo(new ByteArrayUtils.ByteWriter.BufferedByteStream().toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.getData());
        DataStore.Folder folder = new DataStore.Folder();
        // The order is fixed by the wire format: four lists, the hierarchy type id, then the icon list. Each
        // list sits in its own var-length blob, so its size cannot shift the fields after it.
        folder.attributeStates = readList(byteReader.readVarBytes());
        folder.campaignStates = readList(byteReader.readVarBytes());
        folder.categoryStates = readList(byteReader.readVarBytes());
        folder.levelStates = readList(byteReader.readVarBytes());
        folder.hierarchyTypeId = byteReader.readShortString();
        folder.iconStates = readList(byteReader.readVarBytes());
        decodeOutput.getConnectionCommand().setResult(folder);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
