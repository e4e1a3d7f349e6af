/*
 * Sends a list of names and decodes the reply into DataStore.Profile objects that carry only a
 * name. The names go out as short strings after whatever ViewInflater.writeCountIterator writes.
 * The reply is a varint count of var-byte blocks, each decoded on its own reader.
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
import app.util.DataStore;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Codec that sends a list of names and decodes a list of profiles.
 */
public final class NameListCodec3 extends ServerConnectionCommandImplementation {

    public static final NameListCodec3 INSTANCE = new NameListCodec3();

    private NameListCodec3() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        ByteWriter w = new ByteWriter();
        // This is an unchecked cast: non-string elements fail only at the String cast inside the
        // loop.
        List<String> names = (List<String>) token.getParameters();
        Iterator iterator = ViewInflater.writeCountIterator(names, w);
        while (iterator.hasNext()) {
            w.writeShortString((String) iterator.next());
        }
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        // A count of zero gives an empty result without reading any block.
        int count = r.readUnsignedVarInt();
        List<DataStore.Profile> result = new ArrayList<DataStore.Profile>();
                for (int i = 0; i < count; i++) {
                    // Each entry has its own reader, so unread or extra fields inside a block
                    // never move the outer reader to the wrong place.
                    byte[] entry = r.readVarBytes();
                    DataStore.Profile item = null;
                    ByteReader er = new ByteReader(entry);
                    // An empty block leaves item null and is skipped, so the list can hold fewer
                    // profiles than the count; two empty blocks out of five leave three profiles.
                    if (er.hasRemaining()) {
                        item = new DataStore.Profile();
                        item.name = er.readShortString();
                        // The remaining fields are read but not kept.
                        er.readVarString();
                        er.readVarString();
                        er.readShortString();
                    }
                    if (item != null) result.add(item);
                }
        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
