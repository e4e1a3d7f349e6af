/*
 * Sends a list of long ids and decodes the reply into a list of DataStore.Interval records, which
 * becomes the command's result. The request is a short count followed by one long per id. The
 * reply is a short count followed by one block per record, each parsed by its own reader. Every
 * block yields a record, since there is no empty-block check.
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
import java.util.Iterator;
import java.util.List;

public final class IdListCodec2 extends ServerConnectionCommandImplementation {
    public static final IdListCodec2 INSTANCE = new IdListCodec2();

    private IdListCodec2() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        // The parameter must be a List whose elements are Long; any other element fails the cast
        // in the loop, and a null one fails when unboxed.
        List ids = (List)call.getParameters();
        ByteWriter writer = new ByteWriter();
        // The count goes first so the receiver knows how many longs follow; an empty list sends
        // just the count.
        writer.writeShort(ids.size());

        for(Iterator iterator = ids.iterator(); iterator.hasNext(); ) {
            long id = (Long)iterator.next();
            writer.writeLong(id);
        }

        byte[] bytes = writer.buffer.toByteArray();
        return new ServerConnectionCommandInfo(bytes, true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        ArrayList intervals = new ArrayList();
        int count = reader.readShort();

        for(int i = 0; i < count; ++i) {
            // Blocks here use readBytes, not the var-length framing the other entry codecs use.
            byte[] bytes = reader.readBytes();
            ByteReader entryReader = new ByteReader(bytes);
            DataStore.Interval interval = new DataStore.Interval();
            // Fields must be read in this order: id, violation type id, sanction id, a discarded
            // string, the two occurrence bounds, the active flag, the state date and the event
            // persistent id.
            interval.id = entryReader.readLong();
            interval.violationTypeId = entryReader.readLong();
            // The sanction id always takes a full long even when absent: -1 yields null, while 0 is
            // kept as 0.
            long span = entryReader.readLong();
            // a negative sanction id means there is none
            interval.sanctionId = span >= 0L ? Long.valueOf(span) : null;
            // this string is read but not kept
            entryReader.readShortString();
            interval.minOccurrences = entryReader.readShort();
            interval.maxOccurrences = entryReader.readShort();
            interval.isActive = entryReader.readBoolean();
            int seconds = entryReader.readInt();
            interval.stateDate = StringUtils.fromEpochSeconds(seconds);
            // The event persistent id uses readNullableLong rather than the sign rule applied to
            // the sanction id.
            interval.eventPersistentId = entryReader.readNullableLong();
            intervals.add(interval);
        }

        output.getConnectionCommand().setResult(intervals);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
