package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends an empty request and decodes two ruleset lists; every entry sits in its own
 * length-prefixed block.
 */
public final class EntryListCodec4 extends AbstractCodec {
    public static final EntryListCodec4 INSTANCE = new EntryListCodec4();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall call) {
        BufferedByteStream stream = new BufferedByteStream();
        // The request body is always empty.
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        DataStore.Lane lane = new DataStore.Lane();
        ArrayList rulesets = new ArrayList();
        ArrayList extras = new ArrayList();
        lane.rulesets = rulesets;
        lane.extras = extras;
        int rulesetCount = reader.readUnsignedVarInt();

        for(int i = 0; i < rulesetCount; ++i) {
            byte[] bytes = reader.readVarBytes();
            // Reading from a separate block means bytes left unread in one entry do not shift the
            // next entry.
            ByteReader entryReader = new ByteReader(bytes);
            DataStore.Ruleset ruleset = null;
            // An empty block marks an absent entry, which is dropped, so the list can end up
            // shorter than rulesetCount.
            if (entryReader.hasRemaining()) {
                DataStore.Ruleset created = new DataStore.Ruleset();
                created.name = entryReader.readShortString();
                created.kind = entryReader.readVarString();
                created.group = entryReader.readVarString();
                created.tag = entryReader.readVarString();
                created.updated = StringUtils.fromEpochSeconds(entryReader.readInt());
                ruleset = created;
            }

            if (ruleset != null) {
                lane.rulesets.add(ruleset);
            }
        }

        int extraCount = reader.readUnsignedVarInt();

        for(int i = 0; i < extraCount; ++i) {
            byte[] bytes = reader.readVarBytes();
            ByteReader entryReader = new ByteReader(bytes);
            // Extras use the same block shape without group and tag, so those two fields are not
            // set on these objects.
            DataStore.Ruleset extra = null;
            if (entryReader.hasRemaining()) {
                DataStore.Ruleset created = new DataStore.Ruleset();
                created.name = entryReader.readShortString();
                String kind = entryReader.readVarString();
                created.kind = kind;
                created.updated = StringUtils.fromEpochSeconds(entryReader.readInt());
                extra = created;
            }

            if (extra != null) {
                lane.extras.add(extra);
            }
        }

        output.call.result = lane;
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
