/*
 * Sends a RankedPairs parameter as a sequence number followed by its list of (integer, flag)
 * pairs. processReply reads nothing and sets no result, and processRequest does nothing, so
 * building the request is the only behaviour.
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

public final class IntPairListHandler extends ServerConnectionCommandImplementation {

    public static final IntPairListHandler INSTANCE = new IntPairListHandler();

    private IntPairListHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        ByteWriter out = new ByteWriter();
        // pc.getParameters() must be a RankedPairs with masks set.
        RankedPairs input = (RankedPairs) pc.getParameters();
        out.writeInt(input.seq);
        int size = input.masks.size();
        // The pair count goes through writeByte, and each pair takes two bytes, the integer and
        // then 1 or 0 for the flag; masks [(5, true), (2, false)] follow the seq int as 2, 5, 1,
        // 2, 0.
        out.writeByte(size);
        for (int i = 0; i < size; i++) {
            Pair<Integer, Boolean> choice = input.masks.get(i);
            // choice.first is unboxed, so a null integer throws NullPointerException.
            out.writeByte(choice.first);
            out.writeByte((choice.second ? 1 : 0));
        }
        return new ServerConnectionCommandInfo(out.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
