/*
 * Sends a NamePair as two length-prefixed UTF-8 strings and decodes the reply into one Order2
 * holding quotes and a contract. The reply wraps the whole order in a var-length blob, and an
 * empty blob makes the result null. Inside, a var-int count of quote blobs comes before a contract
 * blob, and each nested blob is parsed by its own reader.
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
import app.util.StringUtils;
import app.util.DataStore.Contract;
import app.model2.NamePair;
import app.util.DataStore.Order2;
import app.util.DataStore.Quote;
import java.io.IOException;
import java.util.ArrayList;

public final class PairRecordCodec extends ServerConnectionCommandImplementation {
    public static final PairRecordCodec INSTANCE = new PairRecordCodec();

    private PairRecordCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // Parameters must be a NamePair; another type fails this cast.
        NamePair pair = (NamePair) pendingCall.getParameters();
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        byte[] bytes1 = StringUtils.toUtf8Bytes(pair.name);
        int length1 = bytes1.length;
        // Name and value are each cut to 255 UTF-8 bytes to fit their length byte. A name of abc
        // goes out as 3 followed by its three bytes.
        if (length1 > 255) {
            length1 = 255;
        }
        buf.write(length1 & 255);
        buf.write(bytes1, 0, length1);
        byte[] bytes2 = StringUtils.toUtf8Bytes(pair.value);
        int length2 = bytes2.length;
        if (length2 > 255) {
            length2 = 255;
        }
        buf.write(length2 & 255);
        buf.write(bytes2, 0, length2);
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader main = new ByteReader(output.getData());
        byte[] payload = main.readVarBytes();
        ByteReader r = new ByteReader(payload);
        Order2 order = null;
        // An empty payload blob leaves order null, and null is what setResult receives.
        if (r.hasRemaining()) {
            Order2 order2 = new Order2();
            order = order2;
            int iItemCount = r.readUnsignedVarInt();
            // The quotes list is created only when the count is positive; with a count of zero,
            // quotes is not assigned here.
            if (iItemCount > 0) {
                order2.quotes = new ArrayList<>();
            }
            for (int i = 0; i < iItemCount; i++) {
                byte[] group = r.readVarBytes();
                ByteReader group2 = new ByteReader(group);
                Quote q = null;
                // Empty quote blobs are skipped, so a positive count can still leave an empty
                // list.
                if (group2.hasRemaining()) {
                    Quote q2 = new Quote();
                    q = q2;
                    // The name is a short string here, while ComplexRecordListCodec reads Quote
                    // names as var strings.
                    q2.name = group2.readShortString();
                    q.numberValue = group2.readNullableInt();
                    q.text = group2.readVarString();
                }
                if (q != null) {
                    order.quotes.add(q);
                }
            }
            // The contract blob is read after all the quote blobs, so the quote loop must consume
            // exactly iItemCount blobs.
            byte[] contractBytes = r.readVarBytes();
            ByteReader cr = new ByteReader(contractBytes);
            Contract contract = null;
            // An empty contract blob leaves contract null.
            if (cr.hasRemaining()) {
                Contract d = new Contract();
                contract = d;
                // leading field is read but not used
                cr.readShortString();
                contract.addressLine1 = cr.readVarString();
                contract.addressLine2 = cr.readVarString();
                contract.addressLine3 = cr.readVarString();
            }
            order.contract = contract;
        }
        output.getConnectionCommand().setResult(order);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
