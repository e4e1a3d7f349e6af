package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;

/**
 * Minimal codec that encodes a {@link RecordHeader} and decodes nothing
 * ({@code decode} is a no-op).
 */
public final class SimpleRecordCodec extends ServerConnectionCommandImplementation {

    public static final SimpleRecordCodec instance = new SimpleRecordCodec();

    private SimpleRecordCodec() {
        super(false);
    }

    /** Always returns {@code true}. */
    @Override
    protected boolean processRequest(ServerConnectionContext socket, ServerConnectionIncomingRequest item) {
        return true;
    }

    /** encodes the binary content definition */
    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext client, ServerConnectionCommand in) {
        ByteWriter buf = new ByteWriter();

		// encode the state dataset
		{
			// The token must be a RecordHeader. Fields go as long, int, string, short string, int,
			// in this order.
			RecordHeader header = (RecordHeader) in.getParameters();
			buf.writeLong(header.timestamp);
			buf.writeInt(header.count);
			buf.writeString(header.name);
			buf.writeShortString(header.kind);
			buf.writeInt(header.flags);
		}

		// return the packet to be enqueued
    	return new ServerConnectionCommandInfo(buf.buffer.toByteArray(), true);
    }

    /** does nothing */
    @Override
    protected boolean processReply(ServerConnectionContext client, ServerConnectionIncomingReply in) {
        return true;
    }
}
