package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import app.util.Pool;
import frame.CheckInput;
import frame.DecodeOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import app.view.ViewInflater;

/**
 * Decodes a Pool made of three entry lists, each wrapped in its own length-prefixed blob.
 */
public final class NestedListCodec extends AbstractCodec {
    public static final NestedListCodec INSTANCE = new NestedListCodec();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall pendingCall) {
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        Pool pool = new Pool();
        // The sections always come in the fixed order active, pending, done.
        byte[] bytes1 = reader.readVarBytes();
        pool.active = readList(bytes1);
        byte[] bytes2 = reader.readVarBytes();
        pool.pending = readList(bytes2);
        byte[] bytes3 = reader.readVarBytes();
        pool.done = readList(bytes3);
        output.result.value = pool;
    }

    /**
     * Each entry is a short string followed by an int date. An empty blob yields an empty list,
     * not null.
     */
    public static ArrayList readList(byte[] raw) throws IOException {
        ArrayList entries = new ArrayList<>();
        ByteReader r = new ByteReader(raw);
        // No count is read from an empty blob, so a zero-length section is valid.
        if (r.hasRemaining()) {
            int n = r.readUnsignedVarInt();
            // the helper adds the entry and returns the updated index
            for (int i = 0; i < n; i = ViewInflater.addEntry(r.readShortString(), StringUtils.toDate(r.readInt()), entries, i, 1)) {
            }
        }
        return entries;
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
