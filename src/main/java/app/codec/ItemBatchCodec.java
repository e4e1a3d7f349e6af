/*
 * Serializes an ItemBatch into a request and reads back a single success flag as the command's
 * result. The request is the title, a count, then one length-prefixed block per plan holding its
 * reference, label and technology.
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
import java.io.IOException;
import java.util.List;

public final class ItemBatchCodec extends ServerConnectionCommandImplementation {
    public static final ItemBatchCodec INSTANCE = new ItemBatchCodec();

    private ItemBatchCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteWriter writer = new ByteWriter();
        ItemBatch batch = (ItemBatch)call.getParameters();
        writer.writeVarString(batch.title);
        List items = batch.items;
        // The count is the list size with null entries included, so one block is written per slot.
        writer.writeUnsignedVarInt(items.size());

        for(int i = 0; i < items.size(); ++i) {
            DataStore.Plan plan = (DataStore.Plan)items.get(i);
            // A null plan leaves bytes null, and null is passed to writeVarBytes in place of an
            // encoded block.
            byte[] bytes = null;
            if (plan != null) {
                ByteWriter planWriter = new ByteWriter();
                planWriter.writeVarString(plan.reference);
                planWriter.writeVarString(plan.label);
                planWriter.writeVarString(plan.technology);
                // Each plan is encoded in its own writer so its bytes can be written as one
                // length-prefixed block.
                bytes = planWriter.buffer.toByteArray();
            }

            writer.writeVarBytes(bytes);
        }

        return new ServerConnectionCommandInfo(writer.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        // The reply flag is turned into the shared Boolean constants rather than a new object.
        Boolean success = reader.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        output.getConnectionCommand().setResult(success);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
