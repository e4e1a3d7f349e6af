package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Models.Badge;
import app.util.Models.Ticket2;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends a ticket number and decodes one Ticket2 with its badges.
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
        // The length prefix is one byte, so at most 255 bytes go out. A 300-byte string sends
        // length 255 and its first 255 bytes.
        int len = Math.min(255, strBytes.length);
        buf.write(len & 0xFF);
        buf.write(strBytes, 0, len);

        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader r = new ByteReader(output.getData());
        Ticket2 ticket = new Ticket2();

        // The reply carries no number, so it is taken from the request token.
        ticket.number = (String) output.getConnectionCommand().getParameters();

        ticket.title = r.readShortString();
        ticket.closed = r.readBoolean();
        ticket.status = r.readShortString();
        ticket.date = StringUtils.toDate(r.readInt());

        int notesCount = r.readShort();
        ticket.badges = new ArrayList<>();
        // Each note is a separate block following the count.
        for (int i = 0; i < notesCount; i++) {
            byte[] noteRaw = r.readBytes();
            ByteReader nr = new ByteReader(noteRaw);
            Badge badge = new Badge();
            badge.code = nr.readShortString();
            // The second string of a note is skipped so that label is read from the third.
            nr.readShortString();
            badge.label = nr.readShortString();
            ticket.badges.add(badge);
        }

        output.getConnectionCommand().setResult(ticket);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest in) { return true; }
}
