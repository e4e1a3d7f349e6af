/*
 * Sends a single date to the server and decodes a two-part reply into a DataStore.Group3.
 * getCommandInfo converts the Date parameter with StringUtils.fromDate and writes it as four
 * big-endian bytes. processReply reads a list of (string, date) pairs followed by a list of longs.
 * processRequest does nothing.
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
import app.util.Pair;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DateIndexHandler extends ServerConnectionCommandImplementation {

    public static final DateIndexHandler INSTANCE = new DateIndexHandler();

    private DateIndexHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // Parameters must be a Date; any other type fails the cast with ClassCastException.
        Date input = (Date) pc.getParameters();
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        int value = StringUtils.fromDate(input);
        // big-endian int
        byte[] bytes = new byte[4];
        // Bytes are filled from the least significant end, so for the value 0x01020304 the array
        // becomes 01 02 03 04 and the most significant byte is sent first.
        bytes[3] = (byte) (value & 0xff);
        bytes[2] = (byte) (value >> 8 & 0xff);
        bytes[1] = (byte) (value >> 16 & 0xff);
        bytes[0] = (byte) (value >> 24 & 0xff);
        buf.write(bytes, 0, 4);
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<Pair<String, Date>> dates = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        // The lists are attached to result before they are filled, so the loops below populate the
        // result in place.
        DataStore.Group3 result = new DataStore.Group3();
        result.datedEntries = dates;
        result.values = times;

        int i, size;

        size = buf.readUnsignedVarInt();
        for (i = 0; i < size; i++) {
            dates.add(new Pair<>(buf.readShortString(), StringUtils.toDate(buf.readInt())));
        }

        // The second count is read only after every pair of the first list, so both sections must
        // appear in this order.
        size = buf.readUnsignedVarInt();
        for (i = 0; i < size; i++) {
            times.add(buf.readLong());
        }

        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
