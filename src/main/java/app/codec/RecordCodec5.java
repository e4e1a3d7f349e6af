/*
 * Sends a RecordData as name and label short strings, an enabled byte and a creation date int, and
 * ignores the reply. No result is set on the command, and incoming requests are accepted without
 * action.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

public final class RecordCodec5 extends ServerConnectionCommandImplementation {
    public static final RecordCodec5 INSTANCE = new RecordCodec5();

    private RecordCodec5() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        RecordData recordData = ((RecordData) pendingCall.getParameters());
        // Name comes before label on the wire; reordering these changes what the other end reads.
        byteWriter.writeShortString(recordData.name);
        byteWriter.writeShortString(recordData.label);
        // The flag takes one byte: 1 for enabled, 0 otherwise.
        byteWriter.writeByte(recordData.enabled ? 1 : 0);
        // createdAt becomes an int through StringUtils.fromDate, which also decides how a null
        // date is handled.
        byteWriter.writeInt(StringUtils.fromDate(recordData.createdAt));
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) {
        // setResult is never called here, so the command carries no result value.
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
