/*
 * Sends a list of strings as a two-byte count followed by length-prefixed bytes capped at 255
 * each, and decodes the reply into entries built by ViewInflater.addItem. The reply is a short
 * count followed, for each entry, by a short string and an int date read straight from the main
 * reader, with no per-entry blob. Incoming requests are accepted without action.
 */
package app.codec;

import app.view.ViewInflater;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StringListCodec9 extends ServerConnectionCommandImplementation {
    public static final StringListCodec9 INSTANCE = new StringListCodec9();

    private StringListCodec9() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        List<String> list = ((List<String>) pendingCall.getParameters());
        ByteArrayUtils.ByteWriter.BufferedByteStream bufferedByteStream = new ByteArrayUtils.ByteWriter.BufferedByteStream();
        // A list of 2 strings begins with the bytes 0 and 2; a list of 256 begins with 1 and 0.
        int size = list.size();
        // two-byte big-endian count, then each string with a one-byte length capped at 255
        bufferedByteStream.write(new byte[]{(byte) ((size >> 8) & 255), (byte) (size & 255)}, 0, 2);
        for (String str : list) {
            // The cap applies to the byte length from StringUtils.toBytes, not to the character
            // count.
            byte[] bytes = StringUtils.toBytes(str);
            int length = bytes.length;
            // Longer strings are cut: a 400-byte string is sent as length 255 followed by its
            // first 255 bytes.
            if (length > 255) {
                length = 255;
            }
            // Masking with 255 keeps only the low byte, which after the cap is the whole length.
            bufferedByteStream.write(length & 255);
            bufferedByteStream.write(bytes, 0, length);
        }
        return new ServerConnectionCommandInfo(bufferedByteStream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.getData());
        // Entries have no blob wrapper, so each must be read fully and in order for the next one
        // to line up.
        int count = byteReader.readShort();
        // Java evaluates call arguments left to right, so in the loop below each entry's short
        // string is read before its int date.
        ArrayList entries = new ArrayList();
        // addItem appends the entry and returns the next index
        for (int i = 0; i < count; i = ViewInflater.addItem(byteReader.readShortString(), StringUtils.toDate(byteReader.readInt()), entries, i, 1)) {
        }
        // The stored result is the list that addItem filled, in wire order.
        decodeOutput.getConnectionCommand().setResult(entries);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
