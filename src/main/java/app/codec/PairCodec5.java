/*
 * Sends the left and right strings of a LabelPair, each as one length byte plus up to 255 UTF-8
 * bytes, and decodes a single boolean reply into a Boolean result. Incoming requests are accepted
 * unread.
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
import app.util.StringUtils;
import java.io.IOException;

/**
 * Codec that sends a label pair and decodes a boolean result.
 */
public final class PairCodec5 extends ServerConnectionCommandImplementation {

    public static final PairCodec5 INSTANCE = new PairCodec5();

    private PairCodec5() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        Object v = token.getParameters();
        // Any other parameter type throws ClassCastException here, before anything is written.
        LabelPair p = (LabelPair) v;
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        byte[] a = StringUtils.toUtf8Bytes(p.left);
        int la = a.length;
        // The cap keeps the length in one byte: a 300-byte left label sends a length of 255 and
        // only its first 255 bytes.
        if (la > 255) la = 255;
        buf.write(la & 0xFF);
        buf.write(a, 0, la);
        byte[] b = StringUtils.toUtf8Bytes(p.right);
        int lb = b.length;
        if (lb > 255) lb = 255;
        buf.write(lb & 0xFF);
        buf.write(b, 0, lb);
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        // Only the first value of the reply is read; any bytes after it are ignored.
        boolean value = r.readBoolean();
        // The flag is boxed so that it can be stored through setResult as an object.
        Object out = Boolean.valueOf(value);
        in.getConnectionCommand().setResult(out);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
