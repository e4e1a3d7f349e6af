package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import messages.DecodeOutput;
import messages.CheckInput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import app.view.ViewInflater;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends an empty request and decodes a short count followed by (name, timestamp) pairs.
 */
public final class StringListCodec2 extends AbstractCodec {
    public static final StringListCodec2 INSTANCE = new StringListCodec2();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        ByteArrayOutputStream out = new BufferedByteStream();
        return new LoggingInterceptor(out.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) throws IOException {
        ByteReader inS = new ByteReader(input.payload());
        // The count here is a short. TagListCodec and NameListCodec read the same pairs after a
        // var-int count.
        int count = inS.readShort();
        // Java evaluates addPair's arguments left to right, so each name is read before its 4-byte
        // timestamp. The loop ends only when addPair advances the index.
        ArrayList result = new ArrayList<>();
        // addPair stores one (name, time) pair and returns the advanced index
        for (int i = 0; i < count; i = ViewInflater.addPair(inS.readShortString(), StringUtils.fromTimestamp(inS.readInt()), result, i, 1)) {
        }
        input.call.result = result;
    }
}
