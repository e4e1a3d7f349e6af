/*
 * Requests records for a list of string specs and decodes the reply into DataStore.Period objects.
 * getCommandInfo places the specs after anything ViewInflater.beginList writes into the buffer.
 * processReply reads a varint count of length-delimited slices and parses each non-empty slice
 * through its own ByteReader into three var strings and three dates. The collected list becomes
 * the command's result, and processRequest does nothing.
 */
package app.codec;

import app.view.ViewInflater;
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

public final class StringRecordListHandler extends ServerConnectionCommandImplementation {

    public static final StringRecordListHandler INSTANCE = new StringRecordListHandler();

    private StringRecordListHandler() {
        super(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // pc.getParameters() must be a List<String>. beginList gets buf before the loop, then each string
        // follows as a short string.
        List<String> input = (List<String>) pc.getParameters();
        ByteWriter buf = new ByteWriter();
        Iterator<String> it = ViewInflater.beginList(input, buf);
        while (it.hasNext()) {
            String spec = it.next();
            buf.writeShortString(spec);
        }
        return new ServerConnectionCommandInfo(buf.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<DataStore.Period> result = new ArrayList<>();

        // Empty slices are skipped, so a count of 5 with two empty slices produces 3 periods.
        int size = buf.readUnsignedVarInt();
        for (int i = 0; i < size; i++) {
            byte[] sliceBytes = buf.readVarBytes();
            // Reading each record from its own reader keeps a record's internal reads from moving
            // buf, which stays positioned at the next slice.
            final ByteReader slice = new ByteReader(sliceBytes);

            DataStore.Period work = null;
            if (slice.hasRemaining()) {
                work = new DataStore.Period();
                // All three ids use readVarString, unlike the short strings in
                // ComplexRecordListHandler, so the sender must use the var-string encoding.
                work.id = slice.readVarString();
                work.personId = slice.readVarString();
                work.visitTypeId = slice.readVarString();
                // The start, end and state dates are three ints read in that order, each converted
                // by StringUtils.toDate.
                work.startDate = StringUtils.toDate(slice.readInt());
                work.endDate = StringUtils.toDate(slice.readInt());
                work.stateDate = StringUtils.toDate(slice.readInt());
            }
            if (work != null) {
                result.add(work);
            }
        }

        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
