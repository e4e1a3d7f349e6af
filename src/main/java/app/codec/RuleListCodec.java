/*
 * Sends the string held in a TextWrapper and decodes a list of DataStore.Event objects. The
 * request is one length byte plus up to 255 UTF-8 bytes. The reply wraps all events in one
 * var-byte payload; inside it, events are var-byte blocks read until the payload runs out, with no
 * count.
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
import java.util.ArrayList;
import java.util.List;

/**
 * Codec that sends a text value and decodes a list of events.
 */
public final class RuleListCodec extends ServerConnectionCommandImplementation {

    public static final RuleListCodec INSTANCE = new RuleListCodec();

    private RuleListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        String pattern = ((TextWrapper) token.getParameters()).value;
        byte[] raw = StringUtils.toUtf8Bytes(pattern);
        int len = raw.length;
        // The cap keeps the length in one byte; a 400-byte pattern sends only its first 255 bytes.
        if (len > 255) len = 255;
        buf.write(len & 0xFF);
        buf.write(raw, 0, len);
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        byte[] payload = r.readVarBytes();
        List<DataStore.Event> out = new ArrayList<DataStore.Event>();
        ByteReader pr = new ByteReader(payload);
                // The loop ends when the payload is exhausted rather than after a count, so an
                // empty payload yields an empty list.
                while (pr.hasRemaining()) {
                    byte[] entry = pr.readVarBytes();
                    DataStore.Event e = null;
                    ByteReader er = new ByteReader(entry);
                    // An empty block yields no event and is skipped, so the list can be shorter
                    // than the number of blocks.
                    if (er.hasRemaining()) {
                        e = new DataStore.Event();
                        e.name = er.readVarString();
                        e.description = er.readVarString();
                        e.type = er.readShortString();
                        // The short string between type and objectName is read and dropped;
                        // leaving out this read would shift objectName and every field after it.
                        er.readShortString();
                        e.objectName = er.readVarString();
                        e.guardroomName = er.readVarString();
                        e.note = er.readVarString();
                    }
                    if (e != null) out.add(e);
                }
        in.getConnectionCommand().setResult(out);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
