/*
 * Sends a key and a count, and reads the reply as a single boolean that becomes the command
 * result.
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

import java.io.IOException;

public final class StringValueCodec extends ServerConnectionCommandImplementation {
    public static final StringValueCodec INSTANCE = new StringValueCodec();

    private StringValueCodec() {
        super(false);
    }
    @Override protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
    @Override protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader r = new ByteReader(out.getData());
        // The flag is boxed with Boolean.valueOf, so the result is a Boolean object rather than a
        // primitive.
        out.getConnectionCommand().setResult(Boolean.valueOf(r.readBoolean()));
        return true;
    }
    @Override protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand p) {
        ByteWriter w = new ByteWriter();
        // The parameters must be a KeyCountPair; the key goes out as a short string before the
        // count as an int.
        KeyCountPair kc = (KeyCountPair) p.getParameters();
        w.writeShortString(kc.key);
        w.writeInt(kc.count);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }
}
