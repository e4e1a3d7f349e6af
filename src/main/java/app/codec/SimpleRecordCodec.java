package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import messages.CheckInput;
import messages.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Minimal codec that encodes a {@link RecordHeader} and decodes nothing
 * ({@code decode} is a no-op).
 */
public final class SimpleRecordCodec extends AbstractCodec {

    public static final SimpleRecordCodec instance = new SimpleRecordCodec();

    /** Always returns {@code true}. */
    @Override
    public boolean supports(Connection socket, CheckInput item) {
        return true;
    }

    /** encodes the binary content definition */
    @Override
    public LoggingInterceptor encode(Connection client, PendingCall in) {
        ByteWriter buf = new ByteWriter();

		// encode the state dataset
		{
			// The token must be a RecordHeader. Fields go as long, int, string, short string, int,
			// in this order.
			RecordHeader object = (RecordHeader) in.token;
			buf.writeLong(object.timestamp);
			buf.writeInt(object.count);
			buf.writeString(object.name);
			buf.writeShortString(object.kind);
			buf.writeInt(object.flags);
		}

		// return the packet to be enqueued
    	return new LoggingInterceptor(buf.buffer.toByteArray(), true);
    }

    /** does nothing */
    @Override
    public void decode(Connection client, DecodeOutput in) {
    }
}
