package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends a list of long ids and decodes a list of owners.
 */
public final class LongListCodec2 extends AbstractCodec {
    public static final LongListCodec2 INSTANCE = new LongListCodec2();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall call) {
        List ids = (List)call.token;
        ByteWriter writer = new ByteWriter();
        // The count goes first via writeShort, then each id via writeLong. The list may hold only
        // Long values, or the cast below throws.
        writer.writeShort(ids.size());
        Iterator iterator = ids.iterator();

        while(iterator.hasNext()) {
            Long id = (Long)iterator.next();
            // A null element throws NullPointerException when it is unboxed.
            writer.writeLong(id);
        }

        return new LoggingInterceptor(writer.buffer.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        ArrayList owners = new ArrayList();
        // Read with readShort, matching how encode writes its count.
        int count = reader.readShort();

        for(int i = 0; i < count; ++i) {
            // No hasRemaining check here, unlike the var-length codecs, so every block must hold a
            // full owner.
            ByteReader entryReader = new ByteReader(reader.readBytes());
            DataStore.Owner owner = new DataStore.Owner();
            owner.id = entryReader.readLong();
            owner.name = entryReader.readShortString();
            owner.email = entryReader.readShortString();
            owner.phone = entryReader.readShortString();
            owner.address = entryReader.readShortString();
            owner.note = entryReader.readShortString();
            int seconds = entryReader.readInt();
            owner.updated = StringUtils.fromEpochSeconds(seconds);
            owners.add(owner);
        }

        output.call.result = owners;
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
