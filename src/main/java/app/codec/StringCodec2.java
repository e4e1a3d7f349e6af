/*
 * The String parameter is encoded as one length byte followed by at most 255 bytes. The reply is
 * read as an unsigned 16-bit count followed by that many short-string pairs, and the resulting
 * list becomes the command's result. The tags have no per-entry framing. They sit directly in the
 * payload, so the id and name reads must stay in exactly this order.
 */
package app.codec;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends one string and decodes a list of id/name tags.
 */
public final class StringCodec2 extends ServerConnectionCommandImplementation {
    public static final StringCodec2 INSTANCE = new StringCodec2();

    private StringCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // The parameters must be a String, or the cast throws ClassCastException.
        String param = (String) call.getParameters();
        BufferedByteStream writer = new BufferedByteStream();
        byte[] bytes = StringUtils.toBytes(param);
        int len = bytes.length;
        // The length is capped at 255 so it fits in one byte. A 400-byte string is sent as length
        // 255 followed by its first 255 bytes.
        if (len > 255) {
            len = 255;
        }

        writer.write(len & 0xFF);
        writer.write(bytes, 0, len);
        return new ServerConnectionCommandInfo(writer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply output) throws IOException {
        ByteReader payload = new ByteReader(output.getData());
        // The count runs from 0 to 65535. An empty list is returned when it is 0.
        int count = payload.readUnsignedShort();
        ArrayList<DataStore.Tag2> tags = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            DataStore.Tag2 tag = new DataStore.Tag2();
            tag.id = payload.readShortString();
            tag.name = payload.readShortString();
            tags.add(tag);
        }
        // Tags are stored in the order the reply lists them.
        output.getConnectionCommand().setResult(tags);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        // Incoming requests are acknowledged without any action.
        return true;
    }
}
