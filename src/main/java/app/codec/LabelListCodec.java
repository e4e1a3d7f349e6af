/*
 * Sends an empty request and decodes a short count of (string, int date) pairs into a raw list
 * that becomes the command result. The loop has no body. Its update step reads one pair and passes
 * it, with the list and the counter, to ViewInflater.addDatedEntry, whose return value becomes the
 * next counter.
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
import app.view.ViewInflater;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LabelListCodec extends ServerConnectionCommandImplementation {

    public static final LabelListCodec INSTANCE = new LabelListCodec();

    private LabelListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        ByteArrayOutputStream buf = new ByteWriter.BufferedByteStream();
        // The stream is empty, so the request body has zero bytes.
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader reader = new ByteReader(out.getData());

        int count = reader.readShort();
        List entries = new ArrayList<>();

        // Java evaluates the arguments left to right, so the short string is read before its int
        // date; swapping them would misalign every later pair.
        for (int i = 0; i < count;
                i = ViewInflater.addDatedEntry(reader.readShortString(), StringUtils.toDate(reader.readInt()), entries, i, 1)) {
        }

        out.getConnectionCommand().setResult(entries);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
