/*
 * Encodes a DataStore.Order2 and turns the single boolean in the reply into a Boolean result. The
 * request holds the server id, the end date as an int timestamp and the comment, then a nested
 * block of quotes. Inside that block a var-int count precedes one nested block per quote. Each
 * quote block nests a further optional block for its location.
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
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.List;

public final class SettingsCodec extends ServerConnectionCommandImplementation {
    public static final SettingsCodec INSTANCE = new SettingsCodec();

    private SettingsCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand action) {
        DataStore.Order2 order = (DataStore.Order2) action.getParameters();
        ByteWriter w = new ByteWriter();
        w.writeShortString(order.serverId);
        w.writeInt(StringUtils.toTimestamp(order.endDate));
        String note = order.comment;
        w.writeString(note);
        List<DataStore.Quote> quotes = order.quotes;
        // A null quote list and an empty one both leave buf null, so the peer cannot tell them
        // apart.
        byte[] buf = null;
        if (quotes != null && !quotes.isEmpty()) {
            ByteWriter w2 = new ByteWriter();
            int size = quotes.size();
            w2.writeUnsignedVarInt(size);
            for (DataStore.Quote q : quotes) {
                byte[] buf2 = null;
                // A null quote still writes an entry through writeVarBytes(null) and still counts
                // toward size, so the count matches the number of entry blocks.
                if (q != null) {
                    ByteWriter w3 = new ByteWriter();
                    String label = q.name;
                    byte[] locationBytes = null;
                    w3.writeVarString(label);
                    Integer amount = q.numberValue;
                    // A null numberValue is sent as 0, so it encodes the same as an explicit 0.
                    int amountValue = amount != null ? amount.intValue() : 0;
                    w3.writeVarInt(amountValue);
                    String text = q.text;
                    w3.writeVarString(text);
                    DataStore.Location2 location = q.location;
                    // With a location the block holds latitude then longitude as doubles; without
                    // one, locationBytes stays null.
                    if (location != null) {
                        ByteWriter w4 = new ByteWriter();
                        double la = location.latitude;
                        w4.writeDouble(la);
                        double lo = location.longitude;
                        w4.writeDouble(lo);
                        locationBytes = w4.buffer.toByteArray();
                    }
                    w3.writeVarBytes(locationBytes);
                    boolean selected = q.hasPicture;
                    // hasPicture goes out as one byte, 1 or 0, and is the last field of each quote
                    // block.
                    w3.writeByte(selected ? 1 : 0);
                    buf2 = w3.buffer.toByteArray();
                }
                w2.writeVarBytes(buf2);
            }
            buf = w2.buffer.toByteArray();
        }
        w.writeVarBytes(buf);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader r = new ByteReader(input.getData());
        // Only one boolean is read from the reply, and Boolean.valueOf returns the shared
        // constant.
        boolean value = r.readBoolean();
        Boolean boxed = Boolean.valueOf(value);
        input.getConnectionCommand().setResult(boxed);
        return true;
    }
}
