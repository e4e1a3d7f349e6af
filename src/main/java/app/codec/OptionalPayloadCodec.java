/*
 * Encodes a RangeInfo as an outgoing request and ignores any reply. The lower bound goes out as a
 * byte and the upper bound as an int. A presence byte follows, and only when a unit is set come
 * its latitude, longitude and end time.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import app.util.TrackPoint;

public final class OptionalPayloadCodec extends ServerConnectionCommandImplementation {
    public static final OptionalPayloadCodec INSTANCE = new OptionalPayloadCodec();

    private OptionalPayloadCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        ByteWriter w = new ByteWriter();
        RangeInfo r = (RangeInfo) pendingCall.getParameters();
        w.writeByte(r.lowerBound);
        w.writeInt(r.upperBound);
        TrackPoint loc = r.unit;
        // The flag byte tells the reader whether location fields follow. A null unit writes just
        // 0, while a set unit writes 1, then two doubles and an int date.
        boolean hasUnit = loc != null;
        w.writeByte(hasUnit ? 1 : 0);
        if (hasUnit) {
            w.writeDouble(loc.latitude);
            w.writeDouble(loc.longitude);
            w.writeInt(StringUtils.dateToInt(loc.endTime));
        }
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) {
        // No reply data is read, and no result is set.
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
