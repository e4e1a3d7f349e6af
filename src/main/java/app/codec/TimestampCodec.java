/*
 * Sends a date and decodes a Group3 holding dated entries and deleted ids. getCommandInfo converts
 * the date with StringUtils.toTimestamp and writes it as four big-endian bytes. processReply reads
 * an unsigned varint count of (short string, int date) pairs, then a count of strings. Both loops
 * have empty bodies and advance through the return values of the ViewInflater helpers.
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
import app.util.DataStore.Group3;
import app.util.StringUtils;
import app.view.ViewInflater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TimestampCodec extends ServerConnectionCommandImplementation {

    public static final TimestampCodec INSTANCE = new TimestampCodec();

    private TimestampCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        Date date = (Date) call.getParameters();
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();

        int dateNumber = StringUtils.toTimestamp(date);
        byte[] tmp = new byte[4];
        // Most significant byte first: 0x12345678 becomes 12 34 56 78.
        tmp[3] = (byte) (dateNumber & 0xFF);
        tmp[2] = (byte) ((dateNumber >> 8) & 0xFF);
        tmp[1] = (byte) ((dateNumber >> 16) & 0xFF);
        tmp[0] = (byte) ((dateNumber >> 24) & 0xFF);
        buf.write(tmp, 0, 4);

        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader reader = new ByteReader(out.getData());

        List entries = new ArrayList<>();
        List names = new ArrayList<>();
        Group3 g = new Group3();
        // The lists are attached before they are filled; g holds the same references, so entries
        // added later show up in it.
        g.datedEntries = entries;
        g.deletedIds = names;

        int confirmCount = reader.readUnsignedVarInt();
        for (int i = 0; i < confirmCount;
                i = ViewInflater.addDatedEntry(reader.readShortString(), StringUtils.toDate(reader.readInt()), entries, i, 1)) {
        }

        // The second count is read only after all the pairs, so the pair count must match the data
        // or the strings misalign.
        int announceCount = reader.readUnsignedVarInt();
        for (int i = 0; i < announceCount; i = ViewInflater.readStringInto(reader, names, i, 1)) {
        }

        out.getConnectionCommand().setResult(g);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
