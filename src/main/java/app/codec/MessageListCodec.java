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
import app.view.ViewInflater;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends a list of strings and decodes a counted list of jobs. Each job sits in its own
 * length-prefixed byte block.
 */
public final class MessageListCodec extends ServerConnectionCommandImplementation {
    public static final MessageListCodec INSTANCE = new MessageListCodec();

    private MessageListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        @SuppressWarnings("unchecked")
        List<String> items = (List<String>) call.getParameters();
        ByteWriter w = new ByteWriter();
        // beginList gets the writer before the loop, so anything it writes comes ahead of the
        // strings. The loop then writes one short string per element.
        Iterator iterator = ViewInflater.beginList(items, w);
        while (iterator.hasNext()) {
            w.writeShortString((String) iterator.next());
        }
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader reader = new ByteReader(input.getData());
        ArrayList<DataStore.Job> jobs = new ArrayList<>();
        int count = reader.readUnsignedVarInt();
        for (int i = 0; i < count; i++) {
            // Each block is read whole, so a job's fields stay inside it and the next entry starts
            // at the block boundary.
            byte[] entry = reader.readVarBytes();
            ByteReader entryReader = new ByteReader(entry);
            DataStore.Job job = null;
            if (entryReader.hasRemaining()) {
                DataStore.Job parsed = new DataStore.Job();
                parsed.id = entryReader.readShortString();
                parsed.name = entryReader.readVarString();
                parsed.description = entryReader.readVarString();
                parsed.active = entryReader.readBoolean();
                // The state date travels as a 4-byte int and is converted by
                // StringUtils.fromTimestamp.
                parsed.stateDate = StringUtils.fromTimestamp(entryReader.readInt());
                // Task ids form a nested block. An empty block leaves an empty list, never null.
                byte[] labels = entryReader.readVarBytes();
                ArrayList<String> labelList = new ArrayList<>();
                ByteReader labelReader = new ByteReader(labels);
                if (labelReader.hasRemaining()) {
                    int labelCount = labelReader.readUnsignedVarInt();
                    // readInto consumes one element and returns the advanced index
                    for (int t = 0; t < labelCount; t = ViewInflater.readInto(labelReader, labelList, t, 1)) {
                    }
                }
                parsed.taskIds = labelList;
                // The start and end tolerances come after the task id block, so they are read only
                // once that block is consumed. Empty entry blocks give no job and are skipped, so
                // the result can be shorter than count.
                parsed.startTolerance = entryReader.readVarInt();
                parsed.endTolerance = entryReader.readVarInt();
                job = parsed;
            }
            if (job != null) {
                jobs.add(job);
            }
        }
        input.getConnectionCommand().setResult(jobs);
        return true;
    }
}
