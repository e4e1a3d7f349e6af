package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends a string with a one-byte length and decodes a session with its preferences.
 */
public final class ShortStringCodec extends AbstractCodec {
    public static final ShortStringCodec INSTANCE = new ShortStringCodec();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) throws IOException {
        ByteWriter.BufferedByteStream stream = new ByteWriter.BufferedByteStream();
        byte[] bytes = StringUtils.toBytes((String) call.token);
        // The string is cut to 255 bytes so the length fits one byte. A 300-byte string sends
        // length 255 and only its first 255 bytes.
        int length = bytes.length > 255 ? 255 : bytes.length;
        stream.write(length & 255);
        stream.write(bytes, 0, length);
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        DataStore.Session session = new DataStore.Session();
        session.id = reader.readLong();
        // The token is the string this request sent, not a value read from the reply.
        session.token = (String) output.pending.token;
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

        output.pending.result = session;
    }

    @Override
    public boolean handle(Connection connection, CheckInput input) {
        return true;
    }
}
