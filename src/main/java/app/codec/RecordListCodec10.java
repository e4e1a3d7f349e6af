/*
 * Decodes a count-prefixed list of row blocks into DataStore.Row objects and sets the list as the
 * command result. Each row arrives as its own length-prefixed block and is read with a separate
 * reader. Because of this, the fields read inside a block do not affect where the next block
 * starts. getCommandInfo writes a four-byte count header into its stream before the request is
 * built.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public final class RecordListCodec10 extends ServerConnectionCommandImplementation {
    public static final RecordListCodec10 INSTANCE = new RecordListCodec10();

    private RecordListCodec10() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteWriter.BufferedByteStream stream = new ByteWriter.BufferedByteStream();
        EmptyMarker marker = (EmptyMarker) call.getParameters();
        int count = 0;
        // The count is split into four bytes, most significant first. A count of 0 gives four zero
        // bytes.
        byte[] countBytes = new byte[]{(byte) (count >> 24 & 255),
                (byte) (count >> 16 & 255), (byte) (count >> 8 & 255), (byte) (count & 255)};
        stream.write(countBytes, 0, countBytes.length);
        // Encoding of this request always fails after the count header.
        throw new NullPointerException();
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        int count = reader.readUnsignedVarInt();
        // The decoded count is used only as the starting capacity. The list can still end up
        // shorter, because empty blocks add nothing.
        ArrayList rows = new ArrayList(count);

        for (int index = 0; index < count; ++index) {
            // Each row is read as a length-prefixed block, so the outer reader moves to the next
            // row whatever the row holds.
            byte[] rowBytes = reader.readVarBytes();
            ByteReader rowReader = new ByteReader(rowBytes);
            DataStore.Row row = null;

            // A block with no bytes leaves row null. Such a row is not added, so the result can
            // hold fewer rows than count.
            if (rowReader.hasRemaining()) {
                row = new DataStore.Row();
                rowReader.readVarString();
                rowReader.readVarString();
                rowReader.readVarString();
                // Fields are read in wire order: three variable-length strings, a four-byte int
                // converted to text, then two more variable-length strings.
                StringUtils.intToString(rowReader.readInt());
                rowReader.readVarString();
                rowReader.readVarString();
            }

            if (row != null) {
                rows.add(row);
            }
        }

        // The result is the list of rows, which is empty when count is 0 or every block is empty.
        output.getConnectionCommand().setResult(rows);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
