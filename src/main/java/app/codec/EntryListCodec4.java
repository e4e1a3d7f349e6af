/*
 * Builds an empty request and decodes a reply made of two counted runs of length-prefixed entry
 * blocks into one DataStore.Lane. processReply reads the first count and its blocks into
 * lane.reminders, then the second count and its blocks into lane.acks, so the two runs must arrive
 * in that order. Both runs produce DataStore.Ruleset objects, an empty block yields no entry, and
 * the finished lane becomes the command's result.
 */
package app.codec;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends an empty request and decodes two lists, the user's training reminders and those to
 * acknowledge; every entry sits in its own length-prefixed block.
 */
public final class EntryListCodec4 extends ServerConnectionCommandImplementation {
    /**
     * Shared single instance; the constructor is private, so callers use this field.
     */
    public static final EntryListCodec4 INSTANCE = new EntryListCodec4();

    private EntryListCodec4() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        // Nothing is written, so the request payload is a zero-length array.
        BufferedByteStream stream = new BufferedByteStream();
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        DataStore.Lane lane = new DataStore.Lane();
        ArrayList rulesets = new ArrayList();
        ArrayList extras = new ArrayList();
        // The lists are attached before decoding, so adds through lane.reminders and lane.acks
        // fill these same objects.
        lane.reminders = rulesets;
        lane.acks = extras;
        int rulesetCount = reader.readUnsignedVarInt();

        for(int i = 0; i < rulesetCount; ++i) {
            byte[] bytes = reader.readVarBytes();
            // Each entry is parsed from its own block, so an entry's fields cannot shift where the
            // next block starts in the outer reader.
            ByteReader entryReader = new ByteReader(bytes);
            DataStore.Ruleset ruleset = null;
            // A zero-length block leaves the entry null and it is dropped, so the list can hold
            // fewer items than rulesetCount; for example, 3 blocks with the middle one empty give
            // 2 reminders.
            if (entryReader.hasRemaining()) {
                DataStore.Ruleset created = new DataStore.Ruleset();
                created.recordId = entryReader.readShortString();
                created.name = entryReader.readVarString();
                created.comment = entryReader.readVarString();
                created.location = entryReader.readVarString();
                created.date = StringUtils.fromEpochSeconds(entryReader.readInt());
                ruleset = created;
            }

            if (ruleset != null) {
                lane.reminders.add(ruleset);
            }
        }

        // This second count is read only after every first-run block has been consumed.
        int extraCount = reader.readUnsignedVarInt();

        for(int i = 0; i < extraCount; ++i) {
            byte[] bytes = reader.readVarBytes();
            ByteReader entryReader = new ByteReader(bytes);
            // Acknowledgements use the same block shape without comment and location, so those
            // two fields are not set on these objects.
            DataStore.Ruleset extra = null;
            if (entryReader.hasRemaining()) {
                DataStore.Ruleset created = new DataStore.Ruleset();
                created.recordId = entryReader.readShortString();
                created.name = entryReader.readVarString();
                created.date = StringUtils.fromEpochSeconds(entryReader.readInt());
                extra = created;
            }

            if (extra != null) {
                lane.acks.add(extra);
            }
        }

        output.getConnectionCommand().setResult(lane);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
