/*
 * Sends a list of long ids and decodes the reply into DataStore.Trend records. The request is a
 * short count followed by each id written with writeLong. The reply is a short count of byte
 * blocks read with readBytes, and each block is parsed by its own ByteReader into two longs, two
 * short strings, a string, a flag and a date. The finished list becomes the command's result, and
 * processRequest does nothing.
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

public final class RecordListHandler extends ServerConnectionCommandImplementation {

    public static final RecordListHandler INSTANCE = new RecordListHandler();

    private RecordListHandler() {
        super(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // pc.getParameters() must be a List<Long>. A null element throws NullPointerException when unboxed
        // in the loop.
        List<Long> input = (List<Long>) pc.getParameters();
        ByteWriter buf = new ByteWriter();
        // The count is written before any id, so an empty list sends only the count.
        buf.writeShort(input.size());
        for (long aLong : input) {
            buf.writeLong(aLong);
        }
        return new ServerConnectionCommandInfo(buf.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<DataStore.Trend> result = new ArrayList<>();

        int size = buf.readShort();
        for (int i = 0; i < size; i++) {
            // There is no empty-block check, so every block yields a Trend and the list length
            // equals size.
            byte[] sliceBytes = buf.readBytes();
            final ByteReader slice = new ByteReader(sliceBytes);

            DataStore.Trend metric = new DataStore.Trend();
            metric.id = slice.readLong();
            metric.groupId = slice.readLong();
            metric.name = slice.readShortString();
            metric.category = slice.readShortString();
            // description uses readString, a third string reader alongside readShortString and
            // readVarString, and must match the sender's encoding.
            metric.description = slice.readString();
            metric.isActive = slice.readBoolean();
            metric.stateDate = StringUtils.toDate(slice.readInt());

            result.add(metric);
        }

        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
