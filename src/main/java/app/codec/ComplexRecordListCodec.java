/*
 * Sends a list of strings as a two-byte count followed by length-prefixed UTF-8 strings, and
 * decodes the reply into a list of Detail records. The reply holds a count and then one blob per
 * record, and each blob is parsed by its own reader. Inside each record, the contract, tier and
 * quote sections each sit in their own var-length blob, and an empty section gives null. The
 * decoded list is handed back through setResult on the reply's command, while incoming requests
 * are accepted without being read.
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
import app.util.DataStore.Detail;
import app.util.DataStore.Quote;
import app.util.DataStore.Tier;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ComplexRecordListCodec extends ServerConnectionCommandImplementation {
    /**
     * Single shared instance; the private constructor keeps any other from being created.
     */
    public static final ComplexRecordListCodec INSTANCE = new ComplexRecordListCodec();

    private ComplexRecordListCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // Parameters must be a List of String; any other type fails this cast with a
        // ClassCastException.
        List<String> items = (List<String>) pendingCall.getParameters();
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        int n = items.size();
        // The count is split big-endian into two bytes: for 300, hi is 1 and lo is 44, sent as
        // 0x01 0x2C. Only the low 16 bits survive, so 65537 gives hi 256 and lo 1 and goes out as
        // 0x00 0x01.
        int hi = n >> 8;
        int lo = n - (hi << 8);
        byte[] b = new byte[2];
        b[0] = (byte) (hi & 255);
        b[1] = (byte) (lo & 255);
        buf.write(b, 0, 2);
        Iterator<String> it = items.iterator();
        while (it.hasNext()) {
            byte[] bytes = StringUtils.toUtf8Bytes(it.next());
            int length = bytes.length;
            // Each string is cut to its first 255 UTF-8 bytes so its size fits the single length
            // byte; a 300-byte string is sent as length 255 followed by 255 bytes.
            if (length > 255) {
                length = 255;
            }
            buf.write(length & 255);
            buf.write(bytes, 0, length);
        }
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader r = new ByteReader(output.getData());
        List<Detail> list = new ArrayList<>();
        // The record count is read with readShort; zero yields an empty list, not null.
        int n = r.readShort();
        for (int i = 0; i < n; i++) {
            // Each record arrives as a separate blob with its own reader, so the outer reader
            // moves by whole records no matter how many fields are read inside.
            byte[] bytes = r.readBytes();
            ByteReader r2 = new ByteReader(bytes);
            Detail detail = new Detail();
            detail.id = r2.readShortString();
            detail.visitTypeId = r2.readShortString();
            // Field order is fixed: id, visit type, start and end dates, direction, visitor,
            // employee, state date, then the three nested blobs. Reading any of them out of order
            // would misalign every later field.
            detail.startDate = StringUtils.toDate(r2.readInt());
            detail.endDate = StringUtils.toDate(r2.readInt());
            detail.direction = r2.readByte();
            detail.visitorId = r2.readShortString();
            detail.employeeId = r2.readShortString();
            detail.stateDate = StringUtils.toDate(r2.readInt());
            byte[] contractBytes = r2.readVarBytes();
            ByteReader r3 = new ByteReader(contractBytes);
            // An empty contract blob leaves visitDetails null.
            Contract contract = null;
            if (r3.hasRemaining()) {
                Contract d = new Contract();
                contract = d;
                d.addressLine1 = r3.readVarString();
                contract.addressLine2 = r3.readVarString();
                contract.addressLine3 = r3.readVarString();
            }
            detail.visitDetails = contract;
            byte[] tiersBytes = r2.readVarBytes();
            ByteReader r4 = new ByteReader(tiersBytes);
            // An empty tiers blob gives a null list, while a non-empty blob whose count is zero
            // gives an empty list.
            List<Tier> tiers = null;
            if (r4.hasRemaining()) {
                List<Tier> tiers2 = new ArrayList<>();
                tiers = tiers2;
                int tierCount = r4.readUnsignedVarInt();
                for (int j = 0; j < tierCount; j++) {
                    byte[] tierBytes = r4.readVarBytes();
                    ByteReader tr = new ByteReader(tierBytes);
                    Tier t2 = null;
                    if (tr.hasRemaining()) {
                        Tier t3 = new Tier();
                        t2 = t3;
                        t3.name = tr.readVarString();
                        t2.description = tr.readVarString();
                        // The code is a nullable int, unlike the string fields around it.
                        t2.code = tr.readNullableInt();
                        t2.notes = tr.readVarString();
                    }
                    // Empty tier blobs are dropped, so the list can be shorter than tierCount.
                    if (t2 != null) {
                        tiers.add(t2);
                    }
                }
            }
            detail.itemList = tiers;
            byte[] quotesBytes = r2.readVarBytes();
            ByteReader qr = new ByteReader(quotesBytes);
            // Quotes follow the same rules as tiers: null for an empty section blob, and empty
            // quote blobs are skipped.
            List<Quote> quotes = null;
            if (qr.hasRemaining()) {
                List<Quote> quotes2 = new ArrayList<>();
                quotes = quotes2;
                int quoteCount = qr.readUnsignedVarInt();
                for (int k = 0; k < quoteCount; k++) {
                    byte[] quoteBytes = qr.readVarBytes();
                    ByteReader qb = new ByteReader(quoteBytes);
                    Quote q = null;
                    if (qb.hasRemaining()) {
                        Quote q2 = new Quote();
                        q = q2;
                        q2.name = qb.readVarString();
                        q.numberValue = qb.readNullableInt();
                        q.text = qb.readVarString();
                    }
                    if (q != null) {
                        quotes.add(q);
                    }
                }
            }
            detail.extraList = quotes;
            list.add(detail);
        }
        // The decoded list is stored as the result of the command returned by the reply's
        // getConnectionCommand.
        output.getConnectionCommand().setResult(list);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
