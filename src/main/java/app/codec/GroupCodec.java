/*
 * The request is the ticket number as one length byte plus up to 255 UTF-8 bytes. The reply holds
 * name, report flag, priority and date, then a short count of strip blocks. Each strip block is
 * read by its own reader into a Badge, and the finished Ticket2 is set as the command result.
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

/**
 * Sends a ticket id and decodes one Ticket2 with its strips.
 */
public final class GroupCodec extends ServerConnectionCommandImplementation {

    public static final GroupCodec INSTANCE = new GroupCodec();

    private GroupCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        String ticketNumber = (String) call.getParameters();

        byte[] strBytes = StringUtils.toUtf8(ticketNumber);
        // A number longer than 255 UTF-8 bytes is cut to its first 255, the most that one length
        // byte can state.
        int len = Math.min(255, strBytes.length);
        buf.write(len & 0xFF);
        buf.write(strBytes, 0, len);

        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader r = new ByteReader(output.getData());
        Ticket2 ticket = new Ticket2();

        // The reply carries no id, so it is taken from the request token.
        ticket.id = (String) output.getConnectionCommand().getParameters();

        ticket.name = r.readShortString();
        // The report flag sits between name and priority, and all reads must keep this order to
        // stay aligned.
        ticket.reportRequested = r.readBoolean();
        ticket.priority = r.readShortString();
        ticket.date = StringUtils.toDate(r.readInt());

        int notesCount = r.readShort();
        // The strip list is always created, so a count of zero leaves an empty list rather than
        // null.
        ticket.strips = new ArrayList<>();
        for (int i = 0; i < notesCount; i++) {
            byte[] noteRaw = r.readBytes();
            // Each strip is read from its own block, so unread bytes in a strip, such as any after
            // the reference, do not disturb the outer reader.
            ByteReader nr = new ByteReader(noteRaw);
            Badge badge = new Badge();
            badge.stripId = nr.readShortString();
            // The second string of a strip is skipped so that the reference is read from the third.
            nr.readShortString();
            badge.reference = nr.readShortString();
            ticket.strips.add(badge);
        }

        output.getConnectionCommand().setResult(ticket);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest in) { return true; }
}
