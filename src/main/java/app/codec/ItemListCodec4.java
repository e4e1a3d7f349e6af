package app.codec;

import app.frame.CheckInput;
import app.frame.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import app.util.Session3;
import java.io.IOException;
import java.util.ArrayList;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Decodes a list of Session3 items, each in its own length-prefixed block. An empty block is
 * dropped, so the result can be shorter than the count.
 */
public final class ItemListCodec4 extends AbstractCodec {
    public static final ItemListCodec4 INSTANCE = new ItemListCodec4();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        BufferedByteStream writer = new BufferedByteStream();
        // Nothing is written, so the request body is an empty array.
        return new LoggingInterceptor(writer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput output) throws IOException {
        ByteReader payload = new ByteReader(output.payload());
        int count = payload.readUnsignedVarInt();
        ArrayList items = new ArrayList();
        for (int i = 0; i < count; ++i) {
            ByteReader vt = new ByteReader(payload.readVarBytes());
            Session3 item = null;
            boolean hasItem = vt.hasRemaining();
            if (hasItem) {
                item = new Session3();
                item.id = vt.readShortString();
                // Four 32-bit timestamps follow the id in this fixed order: started, ended,
                // created, updated.
                item.startedAt = StringUtils.toTimestamp(vt.readInt());
                item.endedAt = StringUtils.toTimestamp(vt.readInt());
                item.createdAt = StringUtils.toTimestamp(vt.readInt());
                item.updatedAt = StringUtils.toTimestamp(vt.readInt());
                item.title = vt.readVarString();
                item.note = vt.readVarString();
            }

            if (item != null) {
                items.add(item);
            }
        }
        output.call.result = items;
    }

    @Override
    public boolean check(Connection conn, CheckInput input) {
        return true;
    }
}
