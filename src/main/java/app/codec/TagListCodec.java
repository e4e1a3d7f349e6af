/*
 * Sends an empty request and decodes the reply into name-and-time entries collected by
 * ViewInflater.addPair and passed to setResult. The reply starts with a var-int count. Each entry
 * is a short string then a 4-byte time converted by StringUtils.fromTimestamp.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import app.view.ViewInflater;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class TagListCodec extends ServerConnectionCommandImplementation {
    public static final TagListCodec INSTANCE = new TagListCodec();

    private TagListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // The stream stays empty, giving a zero-length request payload.
        ByteArrayOutputStream buf = new BufferedByteStream();
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader reader = new ByteReader(input.getData());
        int count = reader.readUnsignedVarInt();
        ArrayList result = new ArrayList<>();
        // The string is read first because Java evaluates arguments left to right. The loop index
        // moves only by what addPair returns, and the raw list holds whatever addPair adds.
        for (int i = 0; i < count; i = ViewInflater.addPair(reader.readShortString(), StringUtils.fromTimestamp(reader.readInt()), result, i, 1)) {
        }
        input.getConnectionCommand().setResult(result);
        return true;
    }
}
