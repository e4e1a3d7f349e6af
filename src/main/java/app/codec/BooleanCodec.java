/*
 * Encodes a Tag2 as a request and turns the reply into a Boolean command result. getCommandInfo
 * casts the call's parameters to Tag2 and writes label, priority and value in that order.
 * processReply reads one boolean from the reply data and stores it with setResult on the reply's
 * command. Incoming requests are accepted without being read.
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

public final class BooleanCodec extends ServerConnectionCommandImplementation {

    /**
     * The constructor is private, so this shared instance is the only one.
     */
    public static final BooleanCodec INSTANCE = new BooleanCodec();

    private BooleanCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        ByteWriter w = new ByteWriter();
        // A parameter of any other type fails here with ClassCastException.
        Tag2 tag = (Tag2) call.getParameters();
        w.writeShortString(tag.label);
        w.writeInt(tag.priority);
        w.writeVarString(tag.value);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader reader = new ByteReader(out.getData());

        out.getConnectionCommand().setResult(Boolean.valueOf(reader.readBoolean()));
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
