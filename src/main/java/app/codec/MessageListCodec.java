package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import messages.DecodeOutput;
import messages.CheckInput;
import app.view.ViewInflater;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a list of strings and decodes a counted list of jobs. Each job sits in its own
 * length-prefixed byte block.
 */
public final class MessageListCodec extends AbstractCodec {
    public static final MessageListCodec INSTANCE = new MessageListCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        @SuppressWarnings("unchecked")
        List<String> items = (List<String>) call.token;
        ByteWriter w = new ByteWriter();
        // beginList gets the writer before the loop, so anything it writes comes ahead of the
        // strings. The loop then writes one short string per element.
        Iterator iterator = ViewInflater.beginList(items, w);
        while (iterator.hasNext()) {
            w.writeShortString((String) iterator.next());
        }
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) throws IOException {
        ByteReader reader = new ByteReader(input.payload());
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
                parsed.title = entryReader.readVarString();
                parsed.description = entryReader.readVarString();
                parsed.active = entryReader.readBoolean();
                // The creation time travels as a 4-byte int and is converted by
                // StringUtils.fromTimestamp.
                parsed.createdAt = StringUtils.fromTimestamp(entryReader.readInt());
                // Labels form a nested block. An empty block leaves an empty list, never null.
                byte[] labels = entryReader.readVarBytes();
                ArrayList<String> labelList = new ArrayList<>();
                ByteReader labelReader = new ByteReader(labels);
                if (labelReader.hasRemaining()) {
                    int labelCount = labelReader.readUnsignedVarInt();
                    // readInto consumes one element and returns the advanced index
                    for (int t = 0; t < labelCount; t = ViewInflater.readInto(labelReader, labelList, t, 1)) {
                    }
                }
                parsed.labels = labelList;
                // rank and score come after the label block, so they are read only once that block
                // is consumed. Empty entry blocks give no job and are skipped, so the result can
                // be shorter than count.
                parsed.rank = entryReader.readVarInt();
                parsed.score = entryReader.readVarInt();
                job = parsed;
            }
            if (job != null) {
                jobs.add(job);
            }
        }
        input.call.result = jobs;
    }
}
