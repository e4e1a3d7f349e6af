package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import messages.DecodeOutput;
import messages.CheckInput;
import java.io.IOException;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends title, owner and creation time, and decodes a single boolean reply.
 */
public final class ProfileCodec extends AbstractCodec {
    public static final ProfileCodec INSTANCE = new ProfileCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall action) {
        ByteWriter w = new ByteWriter();
        ProfileRecord profile = (ProfileRecord) action.token;
        // Title uses the short form and owner the var form. The date follows as a 4-byte int.
        w.writeShortString(profile.title);
        w.writeVarString(profile.owner);
        w.writeInt(StringUtils.toTimestamp(profile.createdAt));
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) throws IOException {
        ByteReader r = new ByteReader(input.payload());
        boolean value = r.readBoolean();
        // Gives the same result as the Boolean.valueOf used in SettingsCodec.
        Boolean boxed = value ? Boolean.TRUE : Boolean.FALSE;
        input.call.result = boxed;
    }
}
