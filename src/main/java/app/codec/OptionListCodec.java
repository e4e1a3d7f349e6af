/*
 * Sends a list of string ids and decodes the reply into DataStore.Share records. The request is
 * whatever ViewInflater.writeCount adds to the writer, followed by each element of the iterator it
 * returns, written as a short string. The reply holds an unsigned var-int count and one var-length
 * blob per share. Each blob is parsed by its own reader, and blobs with no bytes are skipped, so
 * the result can be shorter than the count.
 */
package app.codec;

import app.view.ViewInflater;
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
import java.util.Iterator;
import java.util.List;

public final class OptionListCodec extends ServerConnectionCommandImplementation {
    public static final OptionListCodec INSTANCE = new OptionListCodec();

    private OptionListCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        List<String> list = ((List<String>) pendingCall.getParameters());
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        // The iterator comes from writeCount, so the ids are written after whatever it has put in
        // the writer.
        Iterator it = ViewInflater.writeCount(list, byteWriter);
        while (it.hasNext()) {
            // Each element is cast to String, so a non-string element fails with
            // ClassCastException.
            byteWriter.writeShortString((String) it.next());
        }
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.getData());
        ArrayList shares = new ArrayList();
        // A count of zero leaves the share list empty.
        int count = byteReader.readUnsignedVarInt();
        for (int i = 0; i < count; i++) {
            byte[] shareBytes = byteReader.readVarBytes();
            ByteArrayUtils.ByteReader shareReader = new ByteArrayUtils.ByteReader(shareBytes);
            DataStore.Share share = null;
            // An empty blob leaves share null. For example, a count of 2 with one empty blob
            // yields a single share.
            if (shareReader.hasRemaining()) {
                DataStore.Share parsed = new DataStore.Share();
                // Field order: the id as a short string, the name as a var string, the active
                // flag, then an int state date.
                parsed.id = shareReader.readShortString();
                parsed.name = shareReader.readVarString();
                parsed.active = shareReader.readBoolean();
                // The state date is an int turned into a Date by StringUtils.toDate, and it is the
                // last field read from the blob.
                parsed.stateDate = StringUtils.toDate(shareReader.readInt());
                share = parsed;
            }
            if (share != null) {
                shares.add(share);
            }
        }
        // The result is the list of shares in wire order.
        decodeOutput.getConnectionCommand().setResult(shares);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
