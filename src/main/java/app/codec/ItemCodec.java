/*
 * Sends a list of strings and decodes the reply into a list of DataStore.Step records, which
 * becomes the command's result. Each step sits in its own length-prefixed block. A nested block
 * inside it carries a counted list of action states, each a short string and an epoch-seconds
 * date. Empty step blocks are skipped, and an empty nested block gives an empty action list.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.view.ViewInflater;

public final class ItemCodec extends ServerConnectionCommandImplementation {
    public static final ItemCodec INSTANCE = new ItemCodec();

    private ItemCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        List values = (List)call.getParameters();
        ByteWriter writer = new ByteWriter();
        // ViewInflater.writeAndIterate gets the writer first and hands back the iterator that
        // supplies the strings written below; each element must be a String or the cast fails.
        Iterator iterator = ViewInflater.writeAndIterate(values, writer);

        while(iterator.hasNext()) {
            String value = (String)iterator.next();
            writer.writeShortString(value);
        }

        return new ServerConnectionCommandInfo(writer.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        ArrayList steps = new ArrayList();
        int count = reader.readUnsignedVarInt();

        for(int i = 0; i < count; ++i) {
            byte[] bytes = reader.readVarBytes();
            ByteReader entryReader = new ByteReader(bytes);
            DataStore.Step step = null;
            if (entryReader.hasRemaining()) {
                step = new DataStore.Step();
                step.id = entryReader.readShortString();
                step.creatorAuditorId = entryReader.readShortString();
                // Dates travel as int epoch seconds; this one is the creation date, and a second
                // one later is the state date.
                int seconds = entryReader.readInt();
                step.createDate = StringUtils.fromEpochSeconds(seconds);
                step.status = entryReader.readShortString();
                step.comment = entryReader.readVarString();
                step.awsVideo = entryReader.readVarString();
                step.pictureUrl = entryReader.readVarString();
                step.subFormCaption = entryReader.readVarString();
                step.vendorId = entryReader.readShortString();
                step.active = entryReader.readBoolean();
                step.assignedAuditorId = entryReader.readShortString();
                step.isAssignedToVendor = entryReader.readBoolean();
                seconds = entryReader.readInt();
                step.stateDate = StringUtils.fromEpochSeconds(seconds);
                step.eventFieldName = entryReader.readVarString();
                step.eventFieldValue = entryReader.readVarString();
                // The action states arrive as one inner block, so the outer entry reader skips
                // past them whole.
                byte[] entryBytes = entryReader.readVarBytes();
                ArrayList entries = new ArrayList();
                ByteReader entriesReader = new ByteReader(entryBytes);
                // If the inner block is empty, no count is read and actionStates stays an empty
                // list, not null.
                if (entriesReader.hasRemaining()) {
                    int entryCount = entriesReader.readUnsignedVarInt();
                    // addEntry stores the name and date and returns the next index
                    for(int j = 0; j < entryCount; j = ViewInflater.addEntry(entriesReader.readShortString(), StringUtils.fromEpochSeconds(entriesReader.readInt()), entries, j, 1)) {
                    }
                }

                step.actionStates = entries;
            }

            if (step != null) {
                steps.add(step);
            }
        }

        output.getConnectionCommand().setResult(steps);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
