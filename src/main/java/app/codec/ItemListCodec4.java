/*
 * Sends an empty request and decodes the reply into a list of Session3 items. The reply starts
 * with an unsigned var-int count. Each item then sits in its own var-length block, and an empty
 * block is skipped. The list is stored as the command's result.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import app.util.DataStore.Session3;
import java.io.IOException;
import java.util.ArrayList;

public final class ItemListCodec4 extends ServerConnectionCommandImplementation {
    public static final ItemListCodec4 INSTANCE = new ItemListCodec4();

    private ItemListCodec4() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // The command takes no parameters, so the payload is empty.
        BufferedByteStream writer = new BufferedByteStream();
        return new ServerConnectionCommandInfo(writer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply output) throws IOException {
        ByteReader payload = new ByteReader(output.getData());
        // Because empty blocks are skipped, the result can hold fewer items than this count.
        int count = payload.readUnsignedVarInt();
        ArrayList items = new ArrayList();
        for (int i = 0; i < count; ++i) {
            // Each item is read through its own reader. Fields left unread in one block cannot
            // shift the next item.
            ByteReader vt = new ByteReader(payload.readVarBytes());
            Session3 item = null;
            boolean hasItem = vt.hasRemaining();
            if (hasItem) {
                item = new Session3();
                // The schedule id is a short string, while the two names at the end are
                // var-strings.
                item.scheduleId = vt.readShortString();
                // Four 32-bit timestamps follow the id in this fixed order: scheduled start,
                // scheduled end, real start, real end.
                item.scheduledStartDate = StringUtils.toTimestamp(vt.readInt());
                item.scheduledEndDate = StringUtils.toTimestamp(vt.readInt());
                item.realStartDate = StringUtils.toTimestamp(vt.readInt());
                item.realEndDate = StringUtils.toTimestamp(vt.readInt());
                // The function name comes before the guardroom name.
                item.functionName = vt.readVarString();
                item.guardroomName = vt.readVarString();
            }

            if (item != null) {
                items.add(item);
            }
        }
        // Items keep the order of the reply.
        output.getConnectionCommand().setResult(items);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        // Incoming requests are acknowledged without any action.
        return true;
    }
}
