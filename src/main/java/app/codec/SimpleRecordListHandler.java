/*
 * Sends a request with an empty payload and decodes the reply into DataStore.Record entries of
 * language, region and timestamp. The reply is a varint count of length-delimited slices, each
 * parsed by its own ByteReader. The list is stored as the command's result, and processRequest
 * does nothing.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SimpleRecordListHandler extends ServerConnectionCommandImplementation {

    public static final SimpleRecordListHandler INSTANCE = new SimpleRecordListHandler();

    private SimpleRecordListHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // Nothing is written, so the request body is a zero-length array.
        ByteArrayOutputStream out = new BufferedByteStream();
        return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        DataStore.Record task;

        int size = buf.readUnsignedVarInt();
        List<DataStore.Record> items = new ArrayList<>();
        // Unlike the other slice-based handlers, there is no hasRemaining check, so every slice
        // yields a Record and the list length equals size.
        for (int i = 0; i < size; i++) {
            byte[] sliceBytes = buf.readVarBytes();
            final ByteReader slice = new ByteReader(sliceBytes);
            // task is declared once outside the loop but is reassigned on each pass, so every list
            // entry is a distinct object.
            task = new DataStore.Record();
            // A slice holds the language and region as varint strings, then a four-byte time.
            task.language = slice.readVarString();
            task.region = slice.readVarString();
            task.stamp = StringUtils.toDate(slice.readInt());
            items.add(task);
        }

        // A count of 0 stores an empty list rather than null.
        in.getConnectionCommand().setResult(items);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
