package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import frame.CheckInput;
import frame.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Writes sender, date, text in that order; sender and text use different string encodings, so they
 * cannot be swapped.
 */
public final class DatedMessageCodec extends AbstractCodec {
    public static final DatedMessageCodec INSTANCE = new DatedMessageCodec();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall pendingCall) {
        DatedMessage msg = (DatedMessage) pendingCall.token;
        ByteWriter w = new ByteWriter();
        w.writeShortString(msg.sender);
        // The date travels as an int from dateToInt, the form toDate reads back in other codecs.
        w.writeInt(StringUtils.dateToInt(msg.sentAt));
        w.writeVarString(msg.text);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) {
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
