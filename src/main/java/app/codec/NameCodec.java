package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends a name and decodes a reservation with its slots.
 */
public final class NameCodec extends ServerConnectionCommandImplementation {
    public static final NameCodec INSTANCE = new NameCodec();

    private NameCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        BufferedByteStream stream = new BufferedByteStream();
        String name = (String)call.getParameters();
        byte[] bytes = StringUtils.toBytes(name);
        // one length byte, so at most 255 bytes are sent
        int length = Math.min(bytes.length, 255);
        // A 300-byte name goes out as length 255 plus its first 255 bytes; a 10-byte name goes out
        // as length 10 plus all 10.
        stream.write(length & 255);
        stream.write(bytes, 0, length);
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        DataStore.Reservation reservation = new DataStore.Reservation();
        ServerConnectionCommand call = output.getConnectionCommand();
        // The id comes from the request token, not the reply, so the token must still be the
        // String that was sent.
        reservation.id = (String)call.getParameters();
        reservation.name = reader.readShortString();
        reservation.stateDate = StringUtils.formatDate(StringUtils.fromEpochSeconds(reader.readInt()));
        // The reply order is name, state date seconds, slot count, then one block per slot.
        int slotCount = reader.readShort();
        ArrayList slots = new ArrayList();
        reservation.items = slots;

        for(int i = 0; i < slotCount; ++i) {
            // Each slot block has no empty check, so it must hold id, name and rank.
            byte[] bytes = reader.readBytes();
            ByteReader slotReader = new ByteReader(bytes);
            DataStore.Slot slot = new DataStore.Slot();
            slot.id = slotReader.readShortString();
            slot.name = slotReader.readShortString();
            slot.rank = slotReader.readShort();
            reservation.items.add(slot);
        }

        call.setResult(reservation);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
