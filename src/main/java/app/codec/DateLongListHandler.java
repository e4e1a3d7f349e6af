/*
 * Sends a single date and decodes the reply into a DataStore.Group2 holding (long, date) pairs and
 * a list of long ids. The request is the Date parameter converted by StringUtils.fromDate and laid
 * out as four big-endian bytes. processReply reads the two lists in order and stores the group as
 * the command's result, and processRequest does nothing.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.Pair;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DateLongListHandler extends ServerConnectionCommandImplementation {

    public static final DateLongListHandler INSTANCE = new DateLongListHandler();

    private DateLongListHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        Date input = (Date) pc.getParameters();
        BufferedByteStream out = new BufferedByteStream();
        int value = StringUtils.fromDate(input);
        // big-endian int
        byte[] bytes = new byte[4];
        // Shifting right by 0, 8, 16 and 24 bits puts the top byte in bytes[0], so a value of 256
        // gives 00 00 01 00.
        bytes[3] = (byte) (value & 0xff);
        bytes[2] = (byte) (value >> 8 & 0xff);
        bytes[1] = (byte) (value >> 16 & 0xff);
        bytes[0] = (byte) (value >> 24 & 0xff);
        out.write(bytes, 0, 4);
        return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<Pair<Long, Date>> pairs = new ArrayList<>();
        List<Long> values = new ArrayList<>();
        DataStore.Group2 result = new DataStore.Group2();
        result.pairs = pairs;
        result.ids = values;

        int size;

        // Both counts here come from readMedium rather than the unsigned varint used by
        // DateIndexHandler, so the two replies are not interchangeable even though their requests
        // are laid out the same way.
        size = buf.readMedium();
        for (int i = 0; i < size; i++) {
            // Within a pair the long is read before the date int, and swapping that order would
            // misread every byte that follows.
            pairs.add(new Pair<>(buf.readLong(), StringUtils.toDate(buf.readInt())));
        }

        size = buf.readMedium();
        for (int i = 0; i < size; i++) {
            values.add(buf.readLong());
        }

        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
