/*
 * Sends a SessionInfo2 and accepts any reply without reading it. The body is the name as a short
 * string, then the expiry as an int from StringUtils.toTimestamp, then an unsigned varint tag
 * count and each tag as a short string.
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

import java.util.List;

public final class StringListCodec6 extends ServerConnectionCommandImplementation {

    public static final StringListCodec6 INSTANCE = new StringListCodec6();

    private StringListCodec6() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        SessionInfo2 info = (SessionInfo2) call.getParameters();
        ByteWriter w = new ByteWriter();

        w.writeShortString(info.name);
        w.writeInt(StringUtils.toTimestamp(info.expiresAt));
        // tags must not be null, since calling size() on a null list throws NullPointerException.
        List<String> tags = info.tags;
        // The count comes before the tags so the receiver knows how many short strings follow;
        // three tags give count 3 and then three strings.
        w.writeUnsignedVarInt(tags.size());

        for (String t : tags) {
            w.writeShortString(t);
        }

        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
