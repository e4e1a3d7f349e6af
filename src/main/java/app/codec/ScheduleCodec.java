/*
 * Encodes a ScheduleData into a request payload and ignores the reply. The payload is the version
 * as a long, the update date as an int, a short count followed by one byte array per session, and
 * finally the last-seen long when present. lastSeen is written only when non-null and has no
 * marker of its own, so its presence can only be told from the payload length. Incoming requests
 * are accepted without action.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.util.List;

public final class ScheduleCodec extends ServerConnectionCommandImplementation {
    public static final ScheduleCodec INSTANCE = new ScheduleCodec();

    private ScheduleCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        ScheduleData scheduleData = ((ScheduleData) pendingCall.getParameters());
        byteWriter.writeLong(scheduleData.version);
        // updatedAt goes through StringUtils.fromDate and travels as an int.
        byteWriter.writeInt(StringUtils.fromDate(scheduleData.updatedAt));
        List<DataStore.Session2> list = scheduleData.entries;
        if (list != null) {
            // The count comes before the sessions, so the other end knows how many arrays follow.
            byteWriter.writeShort(list.size());
            for (DataStore.Session2 session : list) {
                // Each session is packed into its own buffer, id then start check flag, and written
                // as one byte array.
                ByteArrayUtils.ByteWriter sessionWriter = new ByteArrayUtils.ByteWriter();
                sessionWriter.writeLong(session.id);
                // checkStart becomes byte 1 when true and 0 when false.
                sessionWriter.writeByte(session.checkStart ? 1 : 0);
                // writeByteArray adds each session's packed bytes to the outer payload as one
                // array.
                byteWriter.writeByteArray(sessionWriter.buffer.toByteArray());
            }
        } else {
            // A null list is sent the same way as an empty one: a count of zero and no session
            // arrays.
            byteWriter.writeShort(0);
        }
        Long lastSeen = scheduleData.lastSeen;
        // A null lastSeen writes nothing, so the payload ends right after the sessions.
        if (lastSeen != null) {
            byteWriter.writeLong(lastSeen);
        }
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) {
        // The reply is accepted without being read, and no result is set.
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
