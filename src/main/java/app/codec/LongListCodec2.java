/*
 * Sends a list of long ids and decodes the reply into a list of DataStore.Owner records, which
 * becomes the command's result. The request is a short count followed by one long per id. The
 * reply is a short count followed by one block per record, and every block yields a record because
 * there is no empty check.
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
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends a list of long ids and decodes the parking vehicles with those ids.
 */
public final class LongListCodec2 extends ServerConnectionCommandImplementation {
    public static final LongListCodec2 INSTANCE = new LongListCodec2();

    private LongListCodec2() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        List ids = (List)call.getParameters();
        ByteWriter writer = new ByteWriter();
        writer.writeShort(ids.size());
        Iterator iterator = ids.iterator();

        while(iterator.hasNext()) {
            // A null element fails here when unboxed for writeLong, and a non-Long element fails
            // the cast.
            Long id = (Long)iterator.next();
            writer.writeLong(id);
        }

        return new ServerConnectionCommandInfo(writer.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        ArrayList owners = new ArrayList();
        int count = reader.readShort();

        for(int i = 0; i < count; ++i) {
            // Each block gets its own reader, so fields left unread in one block do not shift the
            // next.
            ByteReader entryReader = new ByteReader(reader.readBytes());
            DataStore.Owner owner = new DataStore.Owner();
            // Fields are read in wire order: vehicle id, person id, plate, make, model, colour,
            // then the state date as epoch seconds.
            owner.vehicleId = entryReader.readLong();
            owner.personId = entryReader.readShortString();
            owner.displayLicensePlate = entryReader.readShortString();
            owner.makeName = entryReader.readShortString();
            owner.modelName = entryReader.readShortString();
            owner.colorName = entryReader.readShortString();
            int seconds = entryReader.readInt();
            owner.stateDate = StringUtils.fromEpochSeconds(seconds);
            owners.add(owner);
        }

        // A reply count of 0 gives an empty list.
        output.getConnectionCommand().setResult(owners);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
