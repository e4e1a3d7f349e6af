package app.codec;

import app.view.ViewInflater;
import app.message.CheckInput;
import app.message.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Builds the request header by hand. Reply entries are added through ViewInflater.addItem from
 * pairs of short string and int date.
 */
public final class StringListCodec9 extends AbstractCodec<List<String>, List<String>> {
    public static final StringListCodec9 INSTANCE = new StringListCodec9();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<List<String>, List<String>> pendingCall) throws IOException {
        List<String> list = pendingCall.token;
        ByteArrayUtils.ByteWriter.BufferedByteStream bufferedByteStream = new ByteArrayUtils.ByteWriter.BufferedByteStream();
        int size = list.size();
        // two-byte big-endian count, then each string with a one-byte length capped at 255
        bufferedByteStream.write(new byte[]{(byte) ((size >> 8) & 255), (byte) (size & 255)}, 0, 2);
        for (String str : list) {
            // The length is counted in encoded bytes, not characters.
            byte[] bytes = StringUtils.toBytes(str);
            int length = bytes.length;
            // Example: a 300-byte string gets length byte 255, and only its first 255 bytes are
            // written.
            if (length > 255) {
                length = 255;
            }
            bufferedByteStream.write(length & 255);
            bufferedByteStream.write(bytes, 0, length);
        }
        return new LoggingInterceptor(bufferedByteStream.toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.payload());
        // Entry count, read as a short to match the two-byte header used on the way out.
        int readShort = byteReader.readShort();
        ArrayList arrayList = new ArrayList();
        // addItem appends the entry and returns the next index
        for (int i = 0; i < readShort; i = ViewInflater.addItem(byteReader.readShortString(), StringUtils.toDate(byteReader.readInt()), arrayList, i, 1)) {
        }
        decodeOutput.call.result = arrayList;
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
