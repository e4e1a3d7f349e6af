package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import java.io.IOException;
import java.util.List;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends a titled batch of plans and decodes a single success flag.
 */
public final class ItemBatchCodec extends AbstractCodec {
    public static final ItemBatchCodec INSTANCE = new ItemBatchCodec();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall call) {
        ByteWriter writer = new ByteWriter();
        ItemBatch batch = (ItemBatch)call.token;
        writer.writeVarString(batch.title);
        List items = batch.items;
        // The count includes null plans, because each of them still writes a block.
        writer.writeUnsignedVarInt(items.size());

        for(int i = 0; i < items.size(); ++i) {
            DataStore.Plan plan = (DataStore.Plan)items.get(i);
            // A null plan writes a block from bytes left null, so the number of blocks always
            // equals items.size().
            byte[] bytes = null;
            if (plan != null) {
                ByteWriter planWriter = new ByteWriter();
                planWriter.writeVarString(plan.code);
                planWriter.writeVarString(plan.name);
                planWriter.writeVarString(plan.memo);
                bytes = planWriter.buffer.toByteArray();
            }

            writer.writeVarBytes(bytes);
        }

        return new LoggingInterceptor(writer.buffer.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        // The result is always a boxed Boolean, never null.
        Boolean success = reader.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        output.call.result = success;
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
