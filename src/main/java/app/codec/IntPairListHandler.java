package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Pair;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

public final class IntPairListHandler extends AbstractCodec {

    public static final IntPairListHandler INSTANCE = new IntPairListHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        ByteWriter out = new ByteWriter();
        // pc.token must be a RankedPairs with masks set.
        RankedPairs input = (RankedPairs) pc.token;
        out.writeInt(input.seq);
        int size = input.masks.size();
        // The layout is the int seq, one count byte, then two bytes per pair: first, then 1 or 0.
        // With two pairs that is the int plus five bytes.
        out.writeByte(size);
        for (int i = 0; i < size; i++) {
            Pair<Integer, Boolean> choice = input.masks.get(i);
            out.writeByte(choice.first);
            out.writeByte((choice.second ? 1 : 0));
        }
        return new LoggingInterceptor(out.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
