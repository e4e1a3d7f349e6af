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

/**
 * Sends a string with a one-byte length and decodes a session with its preferences.
 */
public final class ShortStringCodec extends ServerConnectionCommandImplementation {
    public static final ShortStringCodec INSTANCE = new ShortStringCodec();

    private ShortStringCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteWriter.BufferedByteStream stream = new ByteWriter.BufferedByteStream();
        byte[] bytes = StringUtils.toBytes((String) call.getParameters());
        // The string is cut to 255 bytes so the length fits one byte. A 300-byte string sends
        // length 255 and only its first 255 bytes.
        int length = bytes.length > 255 ? 255 : bytes.length;
        stream.write(length & 255);
        stream.write(bytes, 0, length);
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        DataStore.Session session = new DataStore.Session();
        session.id = reader.readLong();
        // The token is the string this request sent, not a value read from the reply.
        session.token = (String) output.getConnectionCommand().getParameters();
        session.clientId = StringUtils.intToString(reader.readInt());
        session.deviceId = StringUtils.intToString(reader.readInt());
        session.userName = reader.readShortString();
        session.email = reader.readShortString();
        session.city = reader.readShortString();
        session.country = reader.readShortString();
        // A count of zero or less yields an empty preferences list.
        int preferenceCount = reader.readShort();
        session.preferences = new ArrayList();

        for (int index = 0; index < preferenceCount; ++index) {
            // Each preference is read from its own block through a separate reader. Bytes left in
            // a block after version are ignored, and the outer position does not depend on them.
            byte[] preferenceBytes = reader.readBytes();
            ByteReader preferenceReader = new ByteReader(preferenceBytes);
            DataStore.Preference preference = new DataStore.Preference();
            preference.ownerId = preferenceReader.readLong();
            preference.name = preferenceReader.readShortString();
            preference.createdAt = preferenceReader.readLong();
            preference.kind = preferenceReader.readShortString();
            preference.scope = preferenceReader.readShortString();
            preference.value = preferenceReader.readString();
            preference.version = preferenceReader.readInt();
            session.preferences.add(preference);
        }

        output.getConnectionCommand().setResult(session);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
