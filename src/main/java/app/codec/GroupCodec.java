package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Models.Badge;
import app.util.Models.Ticket2;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends a ticket number and decodes one Ticket2 with its badges.
 */
public final class GroupCodec extends AbstractCodec {

    public static final GroupCodec INSTANCE = new GroupCodec();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) throws IOException {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        String ticketNumber = (String) call.token;

        byte[] strBytes = StringUtils.toUtf8(ticketNumber);
        // The length prefix is one byte, so at most 255 bytes go out. A 300-byte string sends
        // length 255 and its first 255 bytes.
        int len = Math.min(255, strBytes.length);
        buf.write(len & 0xFF);
        buf.write(strBytes, 0, len);

        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader r = new ByteReader(output.payload());
        Ticket2 ticket = new Ticket2();

        // The reply carries no number, so it is taken from the request token.
        ticket.number = (String) output.call.token;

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

        output.call.result = ticket;
    }

    @Override
    public boolean check(Connection connection, CheckInput in) { return true; }
}
