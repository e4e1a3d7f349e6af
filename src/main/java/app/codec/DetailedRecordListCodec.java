/*
 * Sends a list of strings as a two-byte big-endian count plus length-prefixed UTF-8 strings, and
 * decodes the reply into a list of Order2 records. Each record arrives in its own blob, read
 * through a separate reader. A record holds an optional priority, a custom field value, three
 * skipped blobs, a state date and a nested identifier list. The list is stored as the command
 * result, and incoming requests are accepted without being read.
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
import app.util.DataStore.Order2;
import app.util.DataStore.Pointer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DetailedRecordListCodec extends ServerConnectionCommandImplementation {
    public static final DetailedRecordListCodec INSTANCE = new DetailedRecordListCodec();

    private DetailedRecordListCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // Parameters must be a List of String; another type fails this cast.
        List<String> items = (List<String>) pendingCall.getParameters();
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        int n = items.size();
        // The count is split big-endian: 258 gives hi 1 and lo 2. Only the low 16 bits survive, so
        // counts of 65536 or more wrap.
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
            // Strings longer than 255 UTF-8 bytes are cut to 255 so the single length byte can
            // hold the size.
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
        List<Order2> list = new ArrayList<>();
        // A count of zero returns an empty list.
        int n = r.readShort();
        for (int i = 0; i < n; i++) {
            // The record blob has its own reader, so the outer reader moves past whole records
            // even when fields inside are left unread.
            byte[] bytes = r.readBytes();
            ByteReader r2 = new ByteReader(bytes);
            Order2 order = new Order2();
            // Fields must be read in exactly this order. There is no end date here: direction
            // follows the start date directly.
            order.id = r2.readShortString();
            order.visitTypeId = r2.readShortString();
            order.startDate = StringUtils.toDate(r2.readInt());
            order.direction = r2.readByte();
            order.visitorId = r2.readShortString();
            order.employeeId = r2.readShortString();
            // The priority is an optional int in its own blob; an empty blob leaves it null.
            byte[] discountBytes = r2.readBytes();
            ByteReader dr = new ByteReader(discountBytes);
            Integer discount = null;
            if (dr.hasRemaining()) {
                discount = Integer.valueOf(dr.readInt());
            }
            order.priority = discount;
            // The custom field value uses readString, a different string form from the short strings above.
            order.customFieldValue = r2.readString();
            // These three blobs are consumed and dropped so stateDate is read from the right
            // position.
            r2.readBytes();
            r2.readBytes();
            r2.readBytes();
            order.stateDate = StringUtils.toDate(r2.readInt());
            // Identifiers use a readVarBytes prefix, unlike the readBytes blobs above. An empty blob
            // gives a null list.
            byte[] pointersBytes = r2.readVarBytes();
            ByteReader pr = new ByteReader(pointersBytes);
            // A non-empty blob whose count is zero yields an empty list rather than null.
            List<Pointer> pointers = null;
            if (pr.hasRemaining()) {
                List<Pointer> pointers2 = new ArrayList<>();
                pointers = pointers2;
                int pointerCount = pr.readUnsignedVarInt();
                for (int j = 0; j < pointerCount; j++) {
                    byte[] pointerBytes = pr.readVarBytes();
                    ByteReader pb = new ByteReader(pointerBytes);
                    Pointer pt = null;
                    // Empty identifier blobs are skipped, so the list can be shorter than
                    // pointerCount.
                    if (pb.hasRemaining()) {
                        Pointer pt2 = new Pointer();
                        pt = pt2;
                        pt2.identifierKey = pb.readVarString();
                        pt.identifierValue = pb.readVarString();
                    }
                    if (pt != null) {
                        pointers.add(pt);
                    }
                }
            }
            order.identifiers = pointers;
            list.add(order);
        }
        // The decoded list is set as the result of the reply's command.
        output.getConnectionCommand().setResult(list);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
