package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import app.util.TrackPoint;
import frame.CheckInput;
import frame.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a RangeInfo with an optional TrackPoint; no response body is parsed.
 */
public final class OptionalPayloadCodec extends AbstractCodec {
    public static final OptionalPayloadCodec INSTANCE = new OptionalPayloadCodec();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall pendingCall) {
        ByteWriter w = new ByteWriter();
        RangeInfo r = (RangeInfo) pendingCall.token;
        // lowerBound is written with writeByte while upperBound takes writeInt.
        w.writeByte(r.lowerBound);
        w.writeInt(r.upperBound);
        TrackPoint loc = r.unit;
        boolean hasUnit = loc != null;
        // A flag byte of 1 or 0 marks whether the unit follows. With 0, nothing more is written,
        // so the reader must check the flag first.
        w.writeByte(hasUnit ? 1 : 0);
        if (hasUnit) {
            w.writeDouble(loc.latitude);
            w.writeDouble(loc.longitude);
            // endTime travels as an int from dateToInt.
            w.writeInt(StringUtils.dateToInt(loc.endTime));
        }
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
