/*
 * Requests records for a list of string specs and decodes the reply into DataStore.Document
 * objects. getCommandInfo writes the specs after whatever ViewInflater.beginList puts into the
 * buffer. processReply reads a count followed by one length-delimited slice per record and parses
 * each slice with its own ByteReader. Inside each slice, two nested blocks hold the non-compliance
 * and change-record state lists. The finished list is stored as the command's result, and
 * processRequest does nothing.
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
import app.util.Pair;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class ComplexRecordListHandler extends ServerConnectionCommandImplementation {

    public static final ComplexRecordListHandler INSTANCE = new ComplexRecordListHandler();

    private ComplexRecordListHandler() {
        super(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // Parameters must be a List<String>; a non-List value fails this cast with
        // ClassCastException.
        List<String> input = (List<String>) pc.getParameters();
        ByteWriter buf = new ByteWriter();
        // Whatever beginList writes into buf lands ahead of the specs, and the loop then drains
        // the iterator it returns, one short string per spec.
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
        List<DataStore.Document> result = new ArrayList<>();

        // The count is the number of slices, not of documents, because empty slices are dropped; a
        // count of 3 with one empty slice yields 2 documents.
        int size = buf.readUnsignedVarInt();
        for (int i = 0; i < size; i++) {
            byte[] sliceBytes = buf.readVarBytes();
            // Reading through a separate reader means that a record which leaves bytes unread
            // inside its slice cannot shift where the next record starts in buf.
            final ByteReader slice = new ByteReader(sliceBytes);

            DataStore.Document doc = null;
            if (slice.hasRemaining()) {
                doc = new DataStore.Document();
                // Field order must match the sender exactly. It is two short strings, five times,
                // a boolean and seven short strings. Then come a varint progress, a boolean and one
                // more time.
                doc.id = slice.readShortString();
                doc.eventOccurrenceId = slice.readShortString();
                // Each of the five timestamps is an int from readInt converted by
                // StringUtils.toDate, and stateDate below uses the same conversion.
                doc.closingDate = StringUtils.toDate(slice.readInt());
                doc.plannedStartDate = StringUtils.toDate(slice.readInt());
                doc.plannedEndDate = StringUtils.toDate(slice.readInt());
                doc.realStartDate = StringUtils.toDate(slice.readInt());
                doc.realEndDate = StringUtils.toDate(slice.readInt());
                doc.active = slice.readBoolean();
                doc.type = slice.readShortString();
                doc.centerOfOperationId = slice.readShortString();
                doc.propertyId = slice.readShortString();
                doc.auditorId = slice.readShortString();
                doc.domainOfExpertiseId = slice.readShortString();
                doc.operationCategoryId = slice.readShortString();
                doc.vendorId = slice.readShortString();
                // Progress uses readVarInt, a different reader from the readInt used for the
                // dates, so the sender must use the matching varint encoding here.
                doc.progressPercent = slice.readVarInt();
                doc.isClosed = slice.readBoolean();
                doc.stateDate = StringUtils.toDate(slice.readInt());

                // The non-compliance and change-record states are nested length-prefixed blocks. An empty block gives an empty
                // list rather than null, and a non-empty one starts with its own unsigned varint
                // count.
                byte[] tagData = slice.readVarBytes();
                List<Pair<String, Date>> tags = new ArrayList<>();
                // Entries are read from tagSlice, so leftover bytes inside the block are never
                // read and do not move slice.
                final ByteReader tagSlice = new ByteReader(tagData);
                if (tagSlice.hasRemaining()) {
                    // Each entry is a short string paired with a toDate-converted int, so a count
                    // of 2 consumes two string-and-int pairs.
                    int tagsSize = tagSlice.readUnsignedVarInt();
                    for (int j = 0; j < tagsSize; j++) {
                        tags.add(new Pair<>(tagSlice.readShortString(), StringUtils.toDate(tagSlice.readInt())));
                    }
                }
                doc.nonComplianceStates = tags;

                // The change-record block is read right after the non-compliance block, so the first block's length
                // prefix must match its contents exactly.
                byte[] metaData = slice.readVarBytes();
                List<Pair<String, Date>> meta = new ArrayList<>();
                final ByteReader metaSlice = new ByteReader(metaData);
                if (metaSlice.hasRemaining()) {
                    int metaSize = metaSlice.readUnsignedVarInt();
                    for (int j = 0; j < metaSize; j++) {
                        meta.add(new Pair<>(metaSlice.readShortString(), StringUtils.toDate(metaSlice.readInt())));
                    }
                }
                doc.changeRecordStates = meta;
            }
            // Only non-empty slices reach this point with a document, which keeps nulls out of the
            // result list.
            if (doc != null) {
                result.add(doc);
            }
        }

        // The result is a List<DataStore.Document> that may be empty but is not null, and it is
        // set even when size is 0.
        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
