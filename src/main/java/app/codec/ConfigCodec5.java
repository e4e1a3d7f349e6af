/*
 * Encodes a DataStore.Rank as a request payload and decodes the reply into a DataStore.Total that
 * carries one record id. getCommandInfo writes these fields in order: vehicle id, violation type
 * id, sanction id, the date as an int, an optional nested name/value blob, and a var-int
 * considered count. processReply reads back a single long. A negative long stands for "absent" in
 * both directions: a null sanction id goes out as -1, and a negative record id in the reply
 * becomes null. Incoming requests are accepted without any action.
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
import app.util.StringUtils;
import java.io.IOException;

public final class ConfigCodec5 extends ServerConnectionCommandImplementation {
    /**
     * The constructor is private, so this shared instance is the only one.
     */
    public static final ConfigCodec5 INSTANCE = new ConfigCodec5();

    private ConfigCodec5() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        byte[] byteArray;
        DataStore.Rank rank = ((DataStore.Rank) pendingCall.getParameters());
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        byteWriter.writeLong(rank.vehicleId);
        byteWriter.writeLong(rank.violationTypeId);
        Long parentId = rank.sanctionId;
        // -1 marks a missing value
        byteWriter.writeLong(parentId != null ? parentId.longValue() : -1L);
        // The date travels as the int that StringUtils.fromDate produces, not as a long.
        byteWriter.writeInt(StringUtils.fromDate(rank.date));
        DataStore.Coords coords = rank.coords;
        // The linked tag is packed into a nested buffer, name then value. When it is
        // absent, null is passed on to writeVarBytes.
        if (coords != null) {
            ByteArrayUtils.ByteWriter coordsWriter = new ByteArrayUtils.ByteWriter();
            coordsWriter.writeVarString(coords.name);
            coordsWriter.writeVarString(coords.value);
            byteArray = coordsWriter.buffer.toByteArray();
        } else {
            byteArray = null;
        }
        byteWriter.writeVarBytes(byteArray);
        // The considered count is the last field and uses a var int, unlike the fixed-width longs
        // and int before it.
        byteWriter.writeVarInt(rank.consideredCount);
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.getData());
        DataStore.Total total = new DataStore.Total();
        long recordId = byteReader.readLong();
        // Any negative value maps to null, not just -1. For example, a reply of -5 gives recordId
        // null, and 42 gives 42.
        total.recordId = recordId >= 0 ? Long.valueOf(recordId) : null;
        // The Total is attached to the command that issued the request, and true is returned once
        // it is stored.
        decodeOutput.getConnectionCommand().setResult(total);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        // Incoming requests for this command are acknowledged with true and not read.
        return true;
    }
}
