/*
 * Serializes a TaggedValue into a request; processReply reads nothing from the reply and sets no
 * result.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;

public final class RecordCodec2 extends ServerConnectionCommandImplementation {
    public static final RecordCodec2 INSTANCE = new RecordCodec2();

    private RecordCodec2() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteWriter writer = new ByteWriter();
        // The parameter must be a TaggedValue or this cast fails.
        TaggedValue value = (TaggedValue)call.getParameters();
        // Fields are written in a fixed order the receiver depends on: label, description,
        // priority as an int, then url.
        writer.writeShortString(value.label);
        writer.writeShortString(value.description);
        writer.writeInt(value.priority);
        writer.writeShortString(value.url);
        byte[] bytes = writer.buffer.toByteArray();
        return new ServerConnectionCommandInfo(bytes, true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) {
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
