/*
 * Sends an empty request and decodes the reply into DataStore.Variant objects passed to setResult.
 * The reply is a var-int count followed by that many length-prefixed entry blocks. Each block is
 * read through its own ByteReader, so a short or long block cannot shift the outer position.
 * Blocks with no bytes produce no variant.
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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class QuadListCodec extends ServerConnectionCommandImplementation {
    public static final QuadListCodec INSTANCE = new QuadListCodec();

    private QuadListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // The stream is never written, so the request payload is a zero-length array.
        ByteArrayOutputStream tmp = new BufferedByteStream();
        return new ServerConnectionCommandInfo(tmp.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader reader = new ByteReader(input.getData());
        ArrayList<DataStore.Variant> variants = new ArrayList<>();
        int count = reader.readUnsignedVarInt();
        // remaining counts down from count, so a count of 0 reads no block and gives an empty
        // list. A count of 3 with one empty block returns two variants.
        for (int remaining = count; remaining > 0; remaining--) {
            byte[] entry = reader.readVarBytes();
            ByteReader entryReader = new ByteReader(entry);
            DataStore.Variant variant = null;
            if (entryReader.hasRemaining()) {
                DataStore.Variant vs = new DataStore.Variant();
                // The four strings are always read in fixed order: id, custom list item id, name, tag.
                vs.id = entryReader.readVarString();
                vs.customListItemId = entryReader.readVarString();
                vs.name = entryReader.readVarString();
                vs.tag = entryReader.readVarString();
                variant = vs;
            }
            if (variant != null) {
                variants.add(variant);
            }
        }
        input.getConnectionCommand().setResult(variants);
        return true;
    }
}
