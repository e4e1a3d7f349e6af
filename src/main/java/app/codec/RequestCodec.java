package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import messages.CheckInput;
import messages.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Singleton codec for {@link Request}. {@code supports} always returns {@code true};
 * {@code encode} writes the request fields. {@code decode} is a no-op.
 */
public final class RequestCodec extends AbstractCodec {

    public static final RequestCodec instance = new RequestCodec();

    /** Always returns {@code true}. */
    @Override
    public boolean supports(Connection socket, CheckInput item) {
        return true;
    }

    /** {@code in}: a {@link Request} token. Writes byte {@code flags}, int {@code count},
     *   short string {@code name} and nullable int {@code limit}. */
    @Override
    public LoggingInterceptor encode(Connection client, PendingCall in) {
        ByteWriter buf = new ByteWriter();
        Request request = (Request) in.token;
		// The field order is byte, int, short string, then nullable int. The receiver reads in
		// this order. A null limit is handled by writeNullableInt.
		buf.writeByte(request.flags);
		buf.writeInt(request.count);
		buf.writeShortString(request.name);
		buf.writeNullableInt(request.limit);
		return new LoggingInterceptor(buf.buffer.toByteArray(), true);
    }

    /** No-op; no response body is read. */
    @Override
    public void decode(Connection client, DecodeOutput in) {
    }
}
