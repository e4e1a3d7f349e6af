/*
 * Sends the name and value of a NamePair as two length-prefixed UTF-8 strings and decodes the
 * reply into one DataStore.Release with its acquired flag, status and state date. Incoming
 * requests and their data are accepted unread.
 */
package app.codec;

import app.model2.NamePair;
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

/**
 * Codec that sends a name pair and decodes a release record.
 */
public final class LabelCodec2 extends ServerConnectionCommandImplementation {

    public static final LabelCodec2 INSTANCE = new LabelCodec2();

    private LabelCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        NamePair p = (NamePair) token.getParameters();
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        // Each string is written as one length byte followed by its bytes; a 200-byte name gives a
        // length byte of 200 and then those 200 bytes.
        byte[] a = StringUtils.toUtf8Bytes(p.name);
        int la = a.length;
        // Lengths are capped at 255 to fit in one byte, so a 300-byte name sends only its first
        // 255 bytes and the receiver gets a shortened string.
        if (la > 255) la = 255;
        buf.write(la & 0xFF);
        buf.write(a, 0, la);
        byte[] b = StringUtils.toUtf8Bytes(p.value);
        int lb = b.length;
        if (lb > 255) lb = 255;
        // The value follows straight after the name with no separator, so the boundary between
        // them is known only from the name's length byte.
        buf.write(lb & 0xFF);
        buf.write(b, 0, lb);
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        DataStore.Release item = new DataStore.Release();
        // The reply is read in this fixed order with no wrapping block: boolean, short string
        // status, then a 4-byte date.
        item.acquired = r.readBoolean();
        item.status = r.readShortString();
        item.stateDate = StringUtils.toDate(r.readInt());
        // The result is a single Release, not a list.
        in.getConnectionCommand().setResult(item);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
