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
 * Sends a string with a one-byte length and decodes a session with its courses.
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
        session.serverId = reader.readLong();
        // The id is the string this request sent, not a value read from the reply.
        session.id = (String) output.getConnectionCommand().getParameters();
        session.scheduledDate = StringUtils.intToString(reader.readInt());
        session.stateDate = StringUtils.intToString(reader.readInt());
        session.status = reader.readShortString();
        session.officerId = reader.readShortString();
        session.officerName = reader.readShortString();
        session.participantGuid = reader.readShortString();
        // A count of zero or less yields an empty course list.
        int preferenceCount = reader.readShort();
        session.courses = new ArrayList<>();

        for (int index = 0; index < preferenceCount; ++index) {
            // Each preference is read from its own block through a separate reader. Bytes left in
            // a block after durationMinutes are ignored, and the outer position does not depend on them.
            byte[] preferenceBytes = reader.readBytes();
            ByteReader preferenceReader = new ByteReader(preferenceBytes);
            DataStore.Preference preference = new DataStore.Preference();
            preference.serverId = preferenceReader.readLong();
            preference.id = preferenceReader.readShortString();
            preference.courseId = preferenceReader.readLong();
            preference.courseGuid = preferenceReader.readShortString();
            preference.courseTitle = preferenceReader.readShortString();
            preference.courseDescription = preferenceReader.readString();
            preference.durationMinutes = preferenceReader.readInt();
            session.courses.add(preference);
        }

        output.getConnectionCommand().setResult(session);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
