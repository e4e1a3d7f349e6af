package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Models.Invoice;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

import java.io.IOException;

/**
 * Sends an id string and decodes one Invoice.
 */
public final class DetailCodec3 extends AbstractCodec {

    public static final DetailCodec3 INSTANCE = new DetailCodec3();

    @Override
    public LoggingInterceptor encode(Connection c, PendingCall call) throws IOException {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        String escGuid = (String) call.token;

        byte[] nameBytes = StringUtils.toUtf8(escGuid);
        // The one-byte length prefix caps the id at its first 255 UTF-8 bytes.
        int len = Math.min(255, nameBytes.length);
        buf.write(len & 0xFF);
        buf.write(nameBytes, 0, len);

        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection c, DecodeOutput out) throws IOException {
        ByteReader reader = new ByteReader(out.payload());
        Invoice inv = new Invoice();
        PendingCall call = out.call;
        // The reply carries no number, so it is taken from the request token.
        inv.number = (String) call.token;

        // Fields are read positionally, so this order must match the sender exactly.
        inv.title = reader.readShortString();
        inv.description = reader.readShortString();
        inv.category = reader.readShortString();
        inv.status = reader.readShortString();
        inv.currency = reader.readShortString();
        inv.reference = reader.readShortString();
        // The three-byte length is read first as the argument, then that many bytes are read as
        // UTF-8.
        inv.body = reader.readUtf8(reader.readMedium());
        inv.note = reader.readString();
        inv.count = reader.readShort();
        inv.date = StringUtils.toDate(reader.readInt());
        inv.footer = reader.readString();

        call.result = inv;
    }

    @Override
    public boolean check(Connection c, CheckInput in) { return true; }
}
