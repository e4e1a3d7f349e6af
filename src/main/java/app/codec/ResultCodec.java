/*
 * Sends a fixed request and reports the boolean from the reply as the command result.
 * getCommandInfo casts the parameters to EmptyMessage, then writes two null short strings and an
 * int 0 whatever the message holds. processReply reads one boolean and stores it with setResult.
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

public final class ResultCodec extends ServerConnectionCommandImplementation {

    public static final ResultCodec INSTANCE = new ResultCodec();

    private ResultCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        ByteWriter w = new ByteWriter();
        // The cast still rejects parameters that are not an EmptyMessage, with ClassCastException.
        EmptyMessage msg = (EmptyMessage) call.getParameters();
        w.writeShortString((String) null);
        w.writeShortString(null);
        w.writeInt(0);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader reader = new ByteReader(out.getData());

        // Boolean.valueOf returns the shared Boolean constant for the value read.
        out.getConnectionCommand().setResult(Boolean.valueOf(reader.readBoolean()));
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
