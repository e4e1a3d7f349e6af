/*
 * Encodes a TimedCountValue as an outgoing request and ignores any reply. The fields go out in
 * declaration order: name as a short string, timestamp as a long, then count as an int.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;

public final class ValueRecordCodec extends ServerConnectionCommandImplementation {
    public static final ValueRecordCodec INSTANCE = new ValueRecordCodec();

    private ValueRecordCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        ByteWriter w = new ByteWriter();
        // Parameters must be a TimedCountValue; anything else fails this cast.
        TimedCountValue stats = (TimedCountValue) pendingCall.getParameters();
        w.writeShortString(stats.name);
        w.writeLong(stats.timestamp);
        w.writeInt(stats.count);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) {
        // The reply carries nothing to decode, and no command result is set.
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
