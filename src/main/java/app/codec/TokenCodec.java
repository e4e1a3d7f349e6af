/*
 * Sends the label of a LabelHolder as one length byte plus up to 255 UTF-8 bytes and decodes the
 * reply into a ScheduleEntry with a title, author and date. The reply's int is taken as epoch
 * seconds, turned into milliseconds and reduced by ServiceLocator.syncInfo.countRecords for the
 * connection's Android context.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import android.content.Context;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;
import java.io.IOException;
import java.util.Date;

/**
 * Codec that sends a label and decodes an entry whose date is shifted by a per-context offset.
 */
public final class TokenCodec extends ServerConnectionCommandImplementation {

    public static final TokenCodec INSTANCE = new TokenCodec();

    private TokenCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        String value = ((LabelHolder) token.getParameters()).label;
        byte[] raw = StringUtils.toUtf8Bytes(value);
        int len = raw.length;
        // The cap keeps the length in one byte; a longer label is cut to its first 255 bytes.
        if (len > 255) len = 255;
        buf.write(len & 0xFF);
        buf.write(raw, 0, len);
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        String body = r.readString();
        String subject = r.readString();
        // The third string is read only to reach the int after it; dropping this read would make
        // the int come from the wrong bytes.
        r.readString();
        int updatedRaw = r.readInt();
        Context ctx = conn.getAndroidContext();
        // Widening to long before multiplying avoids int overflow: 1000 seconds gives 1,000,000
        // ms.
        java.util.Date updated = new java.util.Date((long) updatedRaw * 1000L);
        long updatedMs = updated.getTime();
        // The subtraction is in milliseconds: 1,000,000 ms minus a returned 5 leaves 999,995 ms.
        updatedMs -= ServiceLocator.syncInfo.countRecords(ctx);
        Date adjusted = new Date(updatedMs);
        ScheduleEntry result = new ScheduleEntry();
        result.title = body;
        result.author = subject;
        result.date = adjusted;
        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
