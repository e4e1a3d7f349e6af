package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import messages.DecodeOutput;
import messages.CheckInput;
import app.view.ViewInflater;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends an empty request and decodes a var-int count of (name, timestamp) pairs.
 */
public final class TagListCodec extends AbstractCodec {
    public static final TagListCodec INSTANCE = new TagListCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        ByteArrayOutputStream obj = new BufferedByteStream();
        return new LoggingInterceptor(obj.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) throws IOException {
        ByteReader reader = new ByteReader(input.payload());
        // A zero count gives an empty list.
        int count = reader.readUnsignedVarInt();
        ArrayList result = new ArrayList<>();
        // Arguments evaluate left to right, so the name is read before its timestamp. The loop
        // ends only when addPair advances i.
        for (int i = 0; i < count; i = ViewInflater.addPair(reader.readShortString(), StringUtils.fromTimestamp(reader.readInt()), result, i, 1)) {
        }
        input.call.result = result;
    }
}
