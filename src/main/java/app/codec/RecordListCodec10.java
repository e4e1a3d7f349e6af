package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Decodes a count-prefixed list of row blocks.
 */
public final class RecordListCodec10 extends AbstractCodec {
    public static final RecordListCodec10 INSTANCE = new RecordListCodec10();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) throws IOException {
        OutputStream stream = new ByteWriter.BufferedByteStream();
        EmptyMarker marker = (EmptyMarker) call.token;
        int count = 0;
        // Big-endian 4-byte count: 258 would give 00 00 01 02, and 0 gives four zero bytes.
        byte[] countBytes = new byte[]{(byte) (count >> 24 & 255),
                (byte) (count >> 16 & 255), (byte) (count >> 8 & 255), (byte) (count & 255)};
        stream.write(countBytes, 0, countBytes.length);
        // Encoding of this request always fails after the count header.
        throw new NullPointerException();
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        int count = reader.readUnsignedVarInt();
        // Capacity comes from the wire count. The list itself grows only for non-empty blocks.
        ArrayList rows = new ArrayList(count);

        for (int index = 0; index < count; ++index) {
            byte[] rowBytes = reader.readVarBytes();
            ByteReader rowReader = new ByteReader(rowBytes);
            DataStore.Row row = null;

            // Every field is read in wire order to consume the block. An empty block adds no row.
            if (rowReader.hasRemaining()) {
                row = new DataStore.Row();
                rowReader.readVarString();
                rowReader.readVarString();
                rowReader.readVarString();
                StringUtils.intToString(rowReader.readInt());
                rowReader.readVarString();
                rowReader.readVarString();
            }

            if (row != null) {
                rows.add(row);
            }
        }

        output.pending.result = rows;
    }

    @Override
    public boolean handle(Connection connection, CheckInput input) {
        return true;
    }
}
