package app.codec;

import app.message.CheckInput;
import app.message.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends an empty request and decodes a list of profiles.
 */
public final class SimpleListCodec extends AbstractCodec<Object, List<DataStore.Profile>> {
    public static final SimpleListCodec INSTANCE = new SimpleListCodec();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<Object, List<DataStore.Profile>> pendingCall) {
        // The request body is empty.
        return new LoggingInterceptor(new ByteArrayUtils.ByteWriter.BufferedByteStream().toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.payload());
        // The count is read with readMedium, unlike the short counts used by the sibling codecs.
        int readMedium = byteReader.readMedium();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < readMedium; i++) {
            // Each profile is read from its own sub-reader, so fields it leaves unread cannot
            // shift the next entry.
            ByteArrayUtils.ByteReader itemReader = new ByteArrayUtils.ByteReader(byteReader.readBytes());
            DataStore.Profile profile = new DataStore.Profile();
            // Only id and name are kept, and they must be the first two short strings.
            profile.id = itemReader.readShortString();
            profile.name = itemReader.readShortString();
            itemReader.readShortString();
            itemReader.readShortString();
            itemReader.readShortString();
            arrayList.add(profile);
        }
        decodeOutput.call.result = arrayList;
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
