/*
 * Sends a list of strings and decodes the reply into a list of DataStore.Event2 records, which
 * becomes the command's result. The request shape matches ItemCodec's:
 * ViewInflater.writeAndIterate gets the writer, and the strings it iterates follow as short
 * strings. The reply is a count and one length-prefixed block per event, and empty blocks are
 * skipped.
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
import app.view.ViewInflater;

public final class TaskListCodec extends ServerConnectionCommandImplementation {
    public static final TaskListCodec INSTANCE = new TaskListCodec();

    private TaskListCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        List values = (List)call.getParameters();
        ByteWriter writer = new ByteWriter();
        // Each element must be a String or the cast in the loop fails.
        Iterator iterator = ViewInflater.writeAndIterate(values, writer);

        while(iterator.hasNext()) {
            String value = (String)iterator.next();
            writer.writeShortString(value);
        }

        return new ServerConnectionCommandInfo(writer.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        ArrayList events = new ArrayList();
        // With a count of 0 the loop never runs and the result is an empty list.
        int count = reader.readUnsignedVarInt();

        for(int i = 0; i < count; ++i) {
            byte[] bytes = reader.readVarBytes();
            // A separate reader per block keeps the outer position on block boundaries whatever
            // the entry holds.
            ByteReader entryReader = new ByteReader(bytes);
            DataStore.Event2 event = null;
            // A zero-length block leaves event null, so it is not added, and the list can be
            // shorter than count.
            if (entryReader.hasRemaining()) {
                DataStore.Event2 created = new DataStore.Event2();
                // created and event name the same object, so fields set through either land in the
                // one record.
                event = created;
                // These lines follow the wire order: id, comment, picture url, video, active flag,
                // action date, auditor id, private flag, state date. Reordering them misreads every later field.
                created.id = entryReader.readShortString();
                event.comment = entryReader.readVarString();
                event.pictureUrl = entryReader.readVarString();
                event.awsVideo = entryReader.readVarString();
                event.active = entryReader.readBoolean();
                // Both dates arrive as int epoch seconds, and seconds is reused for the second.
                int seconds = entryReader.readInt();
                event.actionDate = StringUtils.fromEpochSeconds(seconds);
                event.actionAuditorId = entryReader.readShortString();
                event.isPrivate = entryReader.readBoolean();
                seconds = entryReader.readInt();
                event.stateDate = StringUtils.fromEpochSeconds(seconds);
            }

            if (event != null) {
                events.add(event);
            }
        }

        output.getConnectionCommand().setResult(events);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        // Incoming requests are accepted without being read.
        return true;
    }
}
