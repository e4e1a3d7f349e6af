/*
 * Requests a list of DataStore.Profile records with an empty payload. The reply starts with a
 * count read by readMedium, then one byte array per profile holding five short strings. Only the
 * first two are kept, as user id and name. Incoming requests are accepted without action.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SimpleListCodec extends ServerConnectionCommandImplementation {
    public static final SimpleListCodec INSTANCE = new SimpleListCodec();

    private SimpleListCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // The payload is empty and the pending call's parameters are not read.
        return new ServerConnectionCommandInfo(new ByteArrayUtils.ByteWriter.BufferedByteStream().toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.getData());
        // The count is read with readMedium rather than readShort; a count of zero gives an empty
        // list.
        int count = byteReader.readMedium();
        ArrayList profiles = new ArrayList();
        for (int i = 0; i < count; i++) {
            // Each profile's bytes are read through their own reader, so where the next profile
            // starts does not depend on how much of this one is parsed.
            ByteArrayUtils.ByteReader itemReader = new ByteArrayUtils.ByteReader(byteReader.readBytes());
            DataStore.Profile profile = new DataStore.Profile();
            // Only the user id and name are kept, and they must be the first two short strings.
            profile.userId = itemReader.readShortString();
            profile.name = itemReader.readShortString();
            // The three remaining short strings are read and discarded; none of them reaches the
            // Profile.
            itemReader.readShortString();
            itemReader.readShortString();
            itemReader.readShortString();
            profiles.add(profile);
        }
        // The result is the profile list in wire order.
        decodeOutput.getConnectionCommand().setResult(profiles);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
