/*
 * Sends a list of strings in a hand-built format and decodes the reply into DataStore.Milestone
 * records. The request is a two-byte count, then each string's bytes behind a one-byte length, so
 * any string longer than 255 bytes is cut to its first 255. The reply is a short count, then one
 * byte array per milestone holding six short strings and an int date. Incoming requests are
 * accepted without action.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ItemListCodec10 extends ServerConnectionCommandImplementation {
    public static final ItemListCodec10 INSTANCE = new ItemListCodec10();

    private ItemListCodec10() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        List<String> list = ((List<String>) pendingCall.getParameters());
        ByteArrayUtils.ByteWriter.BufferedByteStream bufferedByteStream = new ByteArrayUtils.ByteWriter.BufferedByteStream();
        // Only the low 16 bits of size reach the wire. For example, a size of 300 is written as
        // the bytes 1 and 44.
        int size = list.size();
        // two-byte big-endian count, then each string with a one-byte length capped at 255
        bufferedByteStream.write(new byte[]{(byte) ((size >> 8) & 255), (byte) (size & 255)}, 0, 2);
        for (String str : list) {
            // StringUtils.toBytes chooses the encoding, and the cap below counts these bytes, not
            // characters.
            byte[] bytes = StringUtils.toBytes(str);
            int length = bytes.length;
            // A 300-byte string is sent with length 255 and only its first 255 bytes; the rest is
            // dropped.
            if (length > 255) {
                length = 255;
            }
            // After the cap the length is already between 0 and 255, so it fits in the single byte
            // written here.
            bufferedByteStream.write(length & 255);
            bufferedByteStream.write(bytes, 0, length);
        }
        return new ServerConnectionCommandInfo(bufferedByteStream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.getData());
        // A count of zero gives an empty list.
        int count = byteReader.readShort();
        ArrayList milestones = new ArrayList();
        for (int i = 0; i < count; i++) {
            // Each milestone sits in its own byte array, so an entry of unexpected size cannot
            // misalign the ones after it.
            ByteArrayUtils.ByteReader itemReader = new ByteArrayUtils.ByteReader(byteReader.readBytes());
            DataStore.Milestone milestone = new DataStore.Milestone();
            // Field order: six short strings (strip id, reference, type, extra one, extra three, object id), then an
            // int date.
            milestone.stripId = itemReader.readShortString();
            milestone.reference = itemReader.readShortString();
            milestone.stripType = itemReader.readShortString();
            milestone.extraOne = itemReader.readShortString();
            milestone.extraThree = itemReader.readShortString();
            milestone.objectId = itemReader.readShortString();
            // The date comes last, as an int converted by StringUtils.toDate.
            milestone.stateDate = StringUtils.toDate(itemReader.readInt());
            milestones.add(milestone);
        }
        // The result is the milestone list in wire order.
        decodeOutput.getConnectionCommand().setResult(milestones);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
