/*
 * Requests records for a list of string keys and decodes the reply into DataStore.Attempt objects.
 * getCommandInfo writes whatever ViewInflater.beginList puts into the buffer, then each remaining
 * string as a short string. processReply reads a varint count of length-delimited slices and
 * parses each non-empty one through its own ByteReader. It stores the resulting list on the
 * command, and processRequest does nothing.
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
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NamedRecordListHandler extends ServerConnectionCommandImplementation {

    public static final NamedRecordListHandler INSTANCE = new NamedRecordListHandler();

    private NamedRecordListHandler() {
        super(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // pc.getParameters() must be a List<String>. Any other type fails here with a ClassCastException.
        List<String> input = (List<String>) pc.getParameters();
        ByteWriter buf = new ByteWriter();
        // The loop writes only the strings that the returned iterator yields, placing them after
        // anything beginList wrote into buf.
        Iterator<String> it = ViewInflater.beginList(input, buf);
        while (it.hasNext()) {
            buf.writeShortString(it.next());
        }
        return new ServerConnectionCommandInfo(buf.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<DataStore.Attempt> result = new ArrayList<>();

        // An empty slice yields no record, so the list can hold fewer than size entries; a count
        // of 4 with one empty slice gives 3.
        int size = buf.readUnsignedVarInt();
        for (int i = 0; i < size; i++) {
            byte[] sliceBytes = buf.readVarBytes();
            final ByteReader slice = new ByteReader(sliceBytes);

            DataStore.Attempt record = null;
            if (slice.hasRemaining()) {
                record = new DataStore.Attempt();
                // The id is a short string while both names use readVarString, so the sender must
                // use each encoding in exactly this order.
                record.id = slice.readShortString();
                record.firstname = slice.readVarString();
                record.lastname = slice.readVarString();
                record.active = slice.readBoolean();
                // The trailing int is converted by StringUtils.toDate into stateDate.
                record.stateDate = StringUtils.toDate(slice.readInt());
            }
            if (record != null) {
                result.add(record);
            }
        }

        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
