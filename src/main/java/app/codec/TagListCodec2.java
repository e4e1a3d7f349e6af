/*
 * Sends a list of strings and decodes the reply into a list of dated entries. The names go out as
 * short strings after whatever ViewInflater.writeCountIterator writes to the same writer. The
 * reply is an unsigned varint count followed by that many pairs of a short string and an int date.
 */
package app.codec;

import app.view.ViewInflater;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Codec that sends a list of names and decodes a list of dated entries.
 */
public final class TagListCodec2 extends ServerConnectionCommandImplementation {

    public static final TagListCodec2 INSTANCE = new TagListCodec2();

    private TagListCodec2() {
        super(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        Object v = token.getParameters();
        // This is an unchecked cast, hence the suppression: non-string elements fail only at the
        // String cast inside the loop.
        List<String> names = (List<String>) v;
        ByteWriter w = new ByteWriter();
        Iterator iterator = ViewInflater.writeCountIterator(names, w);
        while (iterator.hasNext()) {
            w.writeShortString((String) iterator.next());
        }
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        // In each step the name is read before the int date because Java evaluates arguments left
        // to right; a size of 0 reads nothing and sets an empty list as the result.
        int size = r.readUnsignedVarInt();
        List out = new ArrayList();
        // Each step adds one entry to the list and returns the next index.
        for (int i = 0; i < size; i = ViewInflater.addDatedEntry(r.readShortString(), StringUtils.toDate(r.readInt()), out, i, 1)) { }
        // Unlike the block-wrapped list replies in the other codecs, these entries have no
        // per-entry block, so every field must be read in order.
        in.getConnectionCommand().setResult(out);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
