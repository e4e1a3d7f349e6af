/*
 * Sends an empty request and decodes the reply into a list of string pairs passed to setResult.
 * The layout matches what PairListEncoder writes: a count read with readShort, then for each pair
 * a short-string key and a value read with readString.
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
import app.util.Pair;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PairListCodec extends ServerConnectionCommandImplementation {
    public static final PairListCodec INSTANCE = new PairListCodec();

    private PairListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // No bytes are written, so the request carries a zero-length payload.
        ByteArrayOutputStream buf = new BufferedByteStream();
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader r = new ByteReader(input.getData());
        int count = r.readShort();
        // The list is presized to count. A negative count makes the ArrayList constructor throw
        // IllegalArgumentException, and a count of 0 gives an empty list.
        List<Pair<String, String>> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String key = r.readShortString();
            // The value uses readString, not readShortString, matching writeString on the encoding
            // side.
            String val = r.readString();
            out.add(new Pair<>(key, val));
        }
        input.getConnectionCommand().setResult(out);
        return true;
    }
}
