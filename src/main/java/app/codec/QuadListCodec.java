package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import messages.DecodeOutput;
import messages.CheckInput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends an empty request and decodes a counted list of four-string variants, each held in its own
 * block.
 */
public final class QuadListCodec extends AbstractCodec {
    public static final QuadListCodec INSTANCE = new QuadListCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        ByteArrayOutputStream tmp = new BufferedByteStream();
        return new LoggingInterceptor(tmp.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) throws IOException {
        ByteReader reader = new ByteReader(input.payload());
        ArrayList<DataStore.Variant> variants = new ArrayList<>();
        int count = reader.readUnsignedVarInt();
        for (int remaining = count; remaining > 0; remaining--) {
            // Each block is read whole, so the next entry always starts at the block boundary.
            byte[] entry = reader.readVarBytes();
            ByteReader entryReader = new ByteReader(entry);
            DataStore.Variant variant = null;
            // An empty block yields no variant and is skipped, so the list can be shorter than
            // count.
            if (entryReader.hasRemaining()) {
                DataStore.Variant vs = new DataStore.Variant();
                // The four strings are always read in fixed order, first through fourth.
                vs.first = entryReader.readVarString();
                vs.second = entryReader.readVarString();
                vs.third = entryReader.readVarString();
                vs.fourth = entryReader.readVarString();
                variant = vs;
            }
            if (variant != null) {
                variants.add(variant);
            }
        }
        input.call.result = variants;
    }
}
