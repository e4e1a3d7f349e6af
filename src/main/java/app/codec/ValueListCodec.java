package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import messages.DecodeOutput;
import messages.CheckInput;
import app.view.ViewInflater;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends an empty request and decodes a list of strings whose count comes from readSize.
 */
public final class ValueListCodec extends AbstractCodec {
    public static final ValueListCodec INSTANCE = new ValueListCodec();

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
        int count = inS.readSize();
        // A negative count would make the ArrayList constructor throw.
        List<String> result = new ArrayList<>(count);
        // The loop ends only when readInto returns a larger index than it was given.
        for (int i = 0; i < count; i = ViewInflater.readInto(inS, result, i, 1)) {
        }
        input.call.result = result;
    }
}
