package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;

/**
 * Singleton codec for {@link Request}. {@code supports} always returns {@code true};
 * {@code encode} writes the request fields. {@code decode} is a no-op.
 */
public final class RequestCodec extends ServerConnectionCommandImplementation {

    public static final RequestCodec instance = new RequestCodec();

    private RequestCodec() {
        super(false);
    }

    /** Always returns {@code true}. */
    @Override
    protected boolean processRequest(ServerConnectionContext socket, ServerConnectionIncomingRequest item) {
        return true;
    }

    /** {@code in}: a {@link Request} token. Writes byte {@code flags}, int {@code count},
     *   short string {@code name} and nullable int {@code limit}. */
    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext client, ServerConnectionCommand in) {
        ByteWriter buf = new ByteWriter();
        Request request = (Request) in.getParameters();
		// The field order is byte, int, short string, then nullable int. The receiver reads in
		// this order. A null limit is handled by writeNullableInt.
		buf.writeByte(request.flags);
		buf.writeInt(request.count);
		buf.writeShortString(request.name);
		buf.writeNullableInt(request.limit);
		return new ServerConnectionCommandInfo(buf.buffer.toByteArray(), true);
    }

    /** No-op; no response body is read. */
    @Override
    protected boolean processReply(ServerConnectionContext client, ServerConnectionIncomingReply in) {
        return true;
    }
}
