/*
 * Encodes the items list of a PairHolder as a count from writeShort, then for each pair its first
 * element with writeShortString and its second with writeString. This is the layout PairListCodec
 * reads back. Replies and incoming requests are accepted without decoding or setting a result.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Pair;
import java.util.List;

public final class PairListEncoder extends ServerConnectionCommandImplementation {
    public static final PairListEncoder INSTANCE = new PairListEncoder();

    private PairListEncoder() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand action) {
        ByteWriter w = new ByteWriter();
        PairHolder holder = (PairHolder) action.getParameters();
        // The parameter must be a PairHolder whose items list is set, and a null list fails with
        // NullPointerException at size().
        List<Pair<String, String>> pairs = holder.items;
        int size = pairs.size();
        w.writeShort(size);
        // Pairs go out in list order, key before value, so two pairs give count, key0, value0,
        // key1, value1.
        for (int i = 0; i < size; i++) {
            Pair<String, String> pair = pairs.get(i);
            String key = pair.first;
            String val = pair.second;
            w.writeShortString(key);
            w.writeString(val);
        }
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) {
        return true;
    }
}
