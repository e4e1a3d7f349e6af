/*
 * Sends a list of long ids and decodes the reply into DataStore.Item records, one per reply block.
 * getCommandInfo writes a short count and then the ids. processReply reads a short count followed
 * by that many byte blocks and parses each with its own ByteReader into a long id, four short
 * strings and a date. processRequest does nothing.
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
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class IdListHandler extends ServerConnectionCommandImplementation {

    public static final IdListHandler INSTANCE = new IdListHandler();

    private IdListHandler() {
        super(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // pc.getParameters() must be a List<Long>. It is sent as a short count, then eight bytes per id, so
        // three ids take 24 bytes after the count.
        List<Long> input = (List<Long>) pc.getParameters();
        ByteWriter buf = new ByteWriter();
        // input.size() is passed to writeShort, so the count sent is limited to what a short
        // carries.
        buf.writeShort(input.size());
        // Each Long is unboxed into aLong, so a null element throws NullPointerException before
        // anything is returned.
        for (long aLong : input) {
            buf.writeLong(aLong);
        }
        return new ServerConnectionCommandInfo(buf.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<DataStore.Item> result = new ArrayList<>();

        int size = buf.readShort();
        for (int i = 0; i < size; i++) {
            // Unlike the varint-prefixed slices in the other handlers, these blocks come from
            // readBytes and are not checked for emptiness, so every block produces an Item and the
            // list length equals size.
            byte[] sliceBytes = buf.readBytes();
            final ByteReader slice = new ByteReader(sliceBytes);

            DataStore.Item issue = new DataStore.Item();
            issue.id = slice.readLong();
            issue.make = slice.readShortString();
            issue.model = slice.readShortString();
            issue.color = slice.readShortString();
            issue.plate = slice.readShortString();
            issue.stateDate = StringUtils.toDate(slice.readInt());

            result.add(issue);
        }

        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
