/*
 * Builds a request with an empty payload and decodes the reply into a DataStore.Queue holding two
 * lists of pairs, sent first and received second. parseList is public and static, so it can decode
 * a pair block without a command instance. Each pair is a short string followed by a four-byte int
 * that is turned into text, and ViewInflater.addPairAndAdvance stores each pair and returns the
 * next loop index.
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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import app.view.ViewInflater;

public final class BytePairListCodec extends ServerConnectionCommandImplementation {
    public static final BytePairListCodec INSTANCE = new BytePairListCodec();

    private BytePairListCodec() {
        super(false);
    }

    public static ArrayList parseList(byte[] data) throws IOException {
        ArrayList pairs = new ArrayList();
        ByteReader reader = new ByteReader(data);

        // A block with no bytes returns an empty list without reading a count.
        if (reader.hasRemaining()) {
            // The count is read once. The loop then reads, for each pair, a short string before an
            // int, because Java evaluates call arguments left to right. It ends once the index
            // returned by addPairAndAdvance is no longer below count.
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
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        // The request carries no bytes; only the command itself is sent.
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        DataStore.Queue queue = new DataStore.Queue();
        // The two lists come as two length-prefixed blocks, so each block is parsed on its own.
        // Swapping these two lines would put sent and received in the wrong fields.
        queue.sent = parseList(reader.readVarBytes());
        queue.received = parseList(reader.readVarBytes());
        output.getConnectionCommand().setResult(queue);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
