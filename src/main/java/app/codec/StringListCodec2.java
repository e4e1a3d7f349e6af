/*
 * Sends an empty request and decodes a list of name-and-time entries through ViewInflater.addPair.
 * Unlike TagListCodec and NameListCodec, it reads the entry count with readShort rather than
 * readUnsignedVarInt. Each entry is a short string followed by a 4-byte time converted by
 * StringUtils.fromTimestamp.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import app.view.ViewInflater;

public final class StringListCodec2 extends ServerConnectionCommandImplementation {
    public static final StringListCodec2 INSTANCE = new StringListCodec2();

    private StringListCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // Never written, so the request has a zero-length payload.
        ByteArrayOutputStream out = new BufferedByteStream();
        return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader inS = new ByteReader(input.getData());
        int count = inS.readShort();
        // The loop below has an empty body, so all reading happens in its update. Java evaluates
        // those arguments left to right, so each entry's string is read before its int. A count of
        // 0 or less reads nothing.
        ArrayList result = new ArrayList<>();
        // addPair stores one (name, time) pair and returns the advanced index
        for (int i = 0; i < count; i = ViewInflater.addPair(inS.readShortString(), StringUtils.fromTimestamp(inS.readInt()), result, i, 1)) {
        }
        input.getConnectionCommand().setResult(result);
        return true;
    }
}
