/*
 * Encodes a RecordData2 into a request body: the timestamp as a long, the updated date as epoch
 * seconds in an int, a short count of sessions with one block per session, and finally the title.
 * Replies and incoming requests are accepted unread.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import java.util.List;

/**
 * Codec that sends a record with its session entries.
 */
public final class RecordCodec6 extends ServerConnectionCommandImplementation {

    public static final RecordCodec6 INSTANCE = new RecordCodec6();

    private RecordCodec6() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        ByteWriter w = new ByteWriter();
        RecordData2 rec = (RecordData2) token.getParameters();
        w.writeLong(rec.timestamp);
        w.writeInt(StringUtils.toEpochSeconds(rec.updated));
        List<DataStore.Session2> items = rec.items;
        // A null list and an empty list both write a count of 0, so the receiver cannot tell them
        // apart.
        if (items != null) {
            w.writeShort(items.size());
                    for (DataStore.Session2 item : items) {
                        // Each session is built in its own buffer and written as a length-prefixed
                        // byte array, id then end check flag.
                        ByteWriter ew = new ByteWriter();
                        ew.writeLong(item.id);
                        ew.writeByte(item.checkEnd ? 1 : 0);
                        // Each session's bytes are gathered in a fresh writer so they can be
                        // written as one array; writing to w directly would put the fields inline
                        // without that wrapper.
                        w.writeByteArray(ew.buffer.toByteArray());
                    }
        } else {
            w.writeShort(0);
        }
        // The title comes after the sessions, so a reader must consume every session block before
        // it reaches the title.
        w.writeString(rec.title);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
