/*
 * Requests a list of DataStore.Review records with an empty payload and decodes the reply. The
 * reply starts with a short count, followed by one byte array per entry. Each array is parsed with
 * its own reader, so trailing bytes left unread in one entry do not shift the next. The list
 * passed to setResult holds one review per counted entry, in wire order.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EntryListCodec6 extends ServerConnectionCommandImplementation {
    public static final EntryListCodec6 INSTANCE = new EntryListCodec6();

    private EntryListCodec6() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // A new BufferedByteStream with nothing written gives the empty payload; the pending
        // call's parameters are ignored.
        return new ServerConnectionCommandInfo(new ByteArrayUtils.ByteWriter.BufferedByteStream().toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.getData());
        // A count of zero gives an empty list, because the loop body never runs.
        int count = byteReader.readShort();
        ArrayList reviews = new ArrayList();
        for (int i = 0; i < count; i++) {
            // readBytes supplies one entry's bytes, and the nested reader keeps the field reads
            // inside that entry.
            ByteArrayUtils.ByteReader entryReader = new ByteArrayUtils.ByteReader(byteReader.readBytes());
            DataStore.Review review = new DataStore.Review();
            // Field order is fixed by the wire format: id, int scheduled date, field check list id.
            review.id = entryReader.readShortString();
            // The scheduled date arrives as an int, and StringUtils.toDate turns it back into a
            // Date.
            review.scheduledDateUtc = StringUtils.toDate(entryReader.readInt());
            review.fieldCheckListId = entryReader.readShortString();
            reviews.add(review);
        }
        // The result is the list of reviews in the order they appeared in the reply.
        decodeOutput.getConnectionCommand().setResult(reviews);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
