/*
 * Sends a list of codes and decodes a list of Ticket2 records. getCommandInfo writes a two-byte
 * count and then each code with a one-byte length. processReply reads a short count of ticket
 * blocks; each block holds an id, the ticket fields and its own short count of strip blocks. Every
 * block level is read with a fresh ByteReader, so each nested level sees only its own bytes.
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
import app.util.DataStore.Badge;
import app.util.DataStore.Ticket2;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GroupListCodec3 extends ServerConnectionCommandImplementation {

    public static final GroupListCodec3 INSTANCE = new GroupListCodec3();

    private GroupListCodec3() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        // The parameters must be a List of String. The cast is unchecked, so an element of the
        // wrong type fails only when the loop below reaches it.
        List<String> codes = (List<String>) call.getParameters();
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();

        int length = codes.size();
        byte[] header = new byte[2];
        // The count is big-endian and keeps only its low 16 bits; 300 codes give the bytes 0x01,
        // 0x2C.
        header[1] = (byte) ((length) & 0xFF);
        header[0] = (byte) ((length >> 8) & 0xFF);
        buf.write(header, 0, 2);

        for (String c2 : codes) {
            byte[] nameBytes = StringUtils.toUtf8(c2);
            // Each code is capped at 255 UTF-8 bytes so that its length fits the single prefix
            // byte.
            int len = Math.min(255, nameBytes.length);
            buf.write(len & 0xFF);
            buf.write(nameBytes, 0, len);
        }

        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader reader = new ByteReader(out.getData());
        List<Ticket2> tickets = new ArrayList<>();

        int ticketCount = reader.readShort();
        for (int i = 0; i < ticketCount; i++) {
            byte[] ticketRaw = reader.readBytes();
            ByteReader r = new ByteReader(ticketRaw);
            // A new Ticket2 is made for each block and added to the result in reply order.
            Ticket2 t = new Ticket2();
            // Same layout as the GroupCodec reply, except the id is carried inside each ticket
            // block.
            t.id = r.readShortString();
            t.name = r.readShortString();
            t.reportRequested = r.readBoolean();
            t.priority = r.readShortString();
            t.date = StringUtils.toDate(r.readInt());
            int notesCount = r.readShort();
            // Strips start as an empty list, so a ticket with no strips still has a non-null list.
            t.strips = new ArrayList<>();
            for (int j = 0; j < notesCount; j++) {
                byte[] noteRaw = r.readBytes();
                ByteReader nr = new ByteReader(noteRaw);
                Badge note = new Badge();
                note.stripId = nr.readShortString();
                // The second string of a strip is skipped so that the reference is read from the third.
                nr.readShortString();
                note.reference = nr.readShortString();
                t.strips.add(note);
            }
            tickets.add(t);
        }
        out.getConnectionCommand().setResult(tickets);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) {
        return true;
    }
}
