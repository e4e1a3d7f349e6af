package app.codec;

import app.message.CheckInput;
import app.message.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends an empty request and decodes the reply into a list of reviews. The list always has as many
 * entries as the count read first.
 */
public final class EntryListCodec6 extends AbstractCodec<Object, List<DataStore.Review>> {
    public static final EntryListCodec6 INSTANCE = new EntryListCodec6();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<Object, List<DataStore.Review>> pendingCall) {
        // The request body is empty; only the call itself goes out.
        return new LoggingInterceptor(new ByteArrayUtils.ByteWriter.BufferedByteStream().toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.payload());
        // Entry count. A count of zero gives an empty list, never null.
        int readShort = byteReader.readShort();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < readShort; i++) {
            // Each review is read from its own sub-reader. Fields it leaves unread stay inside
            // that entry and cannot shift the next one.
            ByteArrayUtils.ByteReader entryReader = new ByteArrayUtils.ByteReader(byteReader.readBytes());
            DataStore.Review review = new DataStore.Review();
            // Field order is fixed by the wire format: title, int date, text.
            review.title = entryReader.readShortString();
            review.date = StringUtils.toDate(entryReader.readInt());
            review.text = entryReader.readShortString();
            arrayList.add(review);
        }
        decodeOutput.call.result = arrayList;
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
