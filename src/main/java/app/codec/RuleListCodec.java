package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Codec that sends a text value and decodes a list of events.
 */
public final class RuleListCodec extends AbstractCodec {

    public static final RuleListCodec INSTANCE = new RuleListCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) throws IOException {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        // The call's token must be a TextWrapper.
        String pattern = ((TextWrapper) token.token).value;
        byte[] raw = StringUtils.toUtf8Bytes(pattern);
        int len = raw.length;
        // One length byte limits the pattern to 255 bytes; a 300-byte pattern goes out as 0xFF
        // followed by its first 255 bytes.
        if (len > 255) len = 255;
        buf.write(len & 0xFF);
        buf.write(raw, 0, len);
        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        ByteReader r = new ByteReader(in.data());
        // All events share one length-prefixed block with no count; the loop runs until that block
        // is used up.
        byte[] payload = r.readVarBytes();
        List<DataStore.Event> out = new ArrayList<DataStore.Event>();
        ByteReader pr = new ByteReader(payload);
                while (pr.hasRemaining()) {
                    byte[] entry = pr.readVarBytes();
                    DataStore.Event e = null;
                    ByteReader er = new ByteReader(entry);
                    // An empty event block adds nothing to the list.
                    if (er.hasRemaining()) {
                        e = new DataStore.Event();
                        e.name = er.readVarString();
                        e.group = er.readVarString();
                        e.kind = er.readShortString();
                        // The fourth field is read only to move past it.
                        er.readShortString();
                        e.seed = er.readVarString();
                        e.target = er.readVarString();
                        e.note = er.readVarString();
                    }
                    if (e != null) out.add(e);
                }
        in.call.result = out;
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
