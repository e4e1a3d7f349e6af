package app.codec;

import protocol.AbstractCodec;
import android.content.Context;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.IOException;
import java.util.Date;

/**
 * Codec that sends a label and decodes an entry whose date is shifted by a per-context offset.
 */
public final class TokenCodec extends AbstractCodec {

    public static final TokenCodec INSTANCE = new TokenCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) throws IOException {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        // The call's token must be a LabelHolder.
        String value = ((LabelHolder) token.token).label;
        byte[] raw = StringUtils.toUtf8Bytes(value);
        int len = raw.length;
        // One length byte limits the label to 255 bytes; longer labels are cut to their first 255
        // bytes.
        if (len > 255) len = 255;
        buf.write(len & 0xFF);
        buf.write(raw, 0, len);
        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        ByteReader r = new ByteReader(in.data());
        String body = r.readString();
        String subject = r.readString();
        // The third string is read only to move past it.
        r.readString();
        int updatedRaw = (int) r.readInt();
        Context ctx = conn.context;
        // The seconds are widened to long before multiplying; 1,700,000,000 times 1000 would
        // overflow an int, whose maximum is 2,147,483,647.
        java.util.Date updated = new java.util.Date((long) updatedRaw * 1000L);
        long updatedMs = updated.getTime();
        // The value returned for this connection's context is subtracted from the date in
        // milliseconds.
        updatedMs -= ServiceLocator.syncInfo.countRecords(ctx);
        Date adjusted = new Date(updatedMs);
        ScheduleEntry result = new ScheduleEntry();
        result.title = body;
        result.author = subject;
        result.date = adjusted;
        in.call.result = result;
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
