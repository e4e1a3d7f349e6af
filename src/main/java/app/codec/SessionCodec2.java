/*
 * Sends a DataStore.Config and decodes the reply into a new Config that holds only an id and a
 * state date. The request writes the type, the first, last and company names, the
 * recurring-visitor flag and the picture URL, in that order.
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
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;

/**
 * Codec that sends a configuration and decodes its id and state date.
 */
public final class SessionCodec2 extends ServerConnectionCommandImplementation {

    public static final SessionCodec2 INSTANCE = new SessionCodec2();

    private SessionCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        DataStore.Config cfg = (DataStore.Config) token.getParameters();
        ByteWriter w = new ByteWriter();
        // The type is written as a single byte, ahead of the three names.
        w.writeByte(cfg.type);
        w.writeShortString(cfg.firstName);
        w.writeShortString(cfg.lastName);
        w.writeShortString(cfg.companyName);
        w.writeByte(cfg.isRecurrentVisitor ? 1 : 0);
        w.writeString(cfg.pictureUrl);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        // The whole reply is one block; any bytes after it are not read.
        byte[] entry = r.readBytes();
        DataStore.Config item = null;
        ByteReader er = new ByteReader(entry);
        // An empty block leaves item null and the command's result is set to null, so callers must
        // handle a null result.
        if (er.hasRemaining()) {
            // This is a fresh object, not the Config that was sent, so every field other than id
            // and stateDate stays at its default.
            item = new DataStore.Config();
            item.id = er.readShortString();
            // The state date comes from a 4-byte int.
            item.stateDate = StringUtils.toDate(er.readInt());
        }
        in.getConnectionCommand().setResult(item);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
