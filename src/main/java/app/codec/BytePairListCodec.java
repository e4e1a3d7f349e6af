package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;
import app.view.ViewInflater;

public final class BytePairListCodec extends AbstractCodec {
    public static final BytePairListCodec INSTANCE = new BytePairListCodec();

    /**
     * Empty data gives an empty list without reading a count. Otherwise each pair is a short
     * string followed by an int, which is stored as a string.
     */
    public static ArrayList parseList(byte[] data) throws IOException {
        ArrayList pairs = new ArrayList();
        ByteReader reader = new ByteReader(data);

        if (reader.hasRemaining()) {
            int count = reader.readUnsignedVarInt();

            // Each step reads one pair into the list and advances the index.
            for (int index = 0; index < count;
                    index = ViewInflater.addPairAndAdvance(reader.readShortString(),
                            StringUtils.intToString(reader.readInt()), pairs, index, 1)) {
            }
        }

        return pairs;
    }

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) {
        // The request carries an empty payload.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        DataStore.Queue queue = new DataStore.Queue();
        // The sent list comes before the received list, each in its own variable-length block.
        queue.sent = parseList(reader.readVarBytes());
        queue.received = parseList(reader.readVarBytes());
        output.pending.result = queue;
    }

    @Override
    public boolean handle(Connection connection, CheckInput input) {
        return true;
    }
}
