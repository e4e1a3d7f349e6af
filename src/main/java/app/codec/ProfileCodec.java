/*
 * Sends a ProfileRecord and turns the single boolean in the reply into a Boolean result. The
 * request holds the title as a short string, the owner as a var string and the creation date as an
 * int from StringUtils.toTimestamp, in that order.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import java.io.IOException;

public final class ProfileCodec extends ServerConnectionCommandImplementation {
    public static final ProfileCodec INSTANCE = new ProfileCodec();

    private ProfileCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand action) {
        ByteWriter w = new ByteWriter();
        // The parameter must be a ProfileRecord, and the field order below is the byte order the
        // peer reads.
        ProfileRecord profile = (ProfileRecord) action.getParameters();
        w.writeShortString(profile.title);
        w.writeVarString(profile.owner);
        w.writeInt(StringUtils.toTimestamp(profile.createdAt));
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader r = new ByteReader(input.getData());
        // Only one boolean is read, and anything after it in the reply is ignored.
        boolean value = r.readBoolean();
        // The ternary yields the shared Boolean.TRUE or Boolean.FALSE constants, the same objects
        // Boolean.valueOf returns.
        Boolean boxed = value ? Boolean.TRUE : Boolean.FALSE;
        input.getConnectionCommand().setResult(boxed);
        return true;
    }
}
