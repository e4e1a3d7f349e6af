/*
 * Sends one date as four big-endian bytes of epoch seconds. It decodes a reply that holds a run of
 * (id, date) pairs followed by a run of bare ids into a DataStore.Group2, which becomes the
 * command's result. The command parameter must be a java.util.Date or the cast fails.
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

public final class HistoryCodec extends ServerConnectionCommandImplementation {
    public static final HistoryCodec INSTANCE = new HistoryCodec();

    private HistoryCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        Date date = (Date)call.getParameters();
        byte[] bytes = new byte[4];
        BufferedByteStream stream = new BufferedByteStream();
        // Example: 1000 seconds is 0x3E8, so the bytes below become 0, 0, 3, 232.
        int seconds = StringUtils.toEpochSeconds(date);
        // big-endian 32-bit value
        bytes[3] = (byte)(seconds & 255);
        // Masking after each shift keeps one byte, and a negative value still gives its
        // two's-complement bytes.
        bytes[2] = (byte)(seconds >> 8 & 255);
        bytes[1] = (byte)(seconds >> 16 & 255);
        bytes[0] = (byte)(seconds >> 24 & 255);
        stream.write(bytes, 0, 4);
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        ArrayList pairs = new ArrayList();
        ArrayList ids = new ArrayList();
        DataStore.Group2 group = new DataStore.Group2();
        group.pairs = pairs;
        group.ids = ids;
        // The pair run comes first; each pair is a long id and then an int of epoch seconds.
        int pairCount = reader.readMedium();

        for(int i = 0; i < pairCount; ++i) {
            long id = reader.readLong();
            Date date = StringUtils.fromEpochSeconds(reader.readInt());
            Pair pair = new Pair(id, date);
            group.pairs.add(pair);
        }

        // The id run is read only after all pairs, so its count follows the last pair's date.
        int idCount = reader.readMedium();

        for(int i = 0; i < idCount; ++i) {
            long id = reader.readLong();
            group.ids.add(id);
        }

        // The result holds both lists; either may be empty when its count is 0.
        output.getConnectionCommand().setResult(group);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
