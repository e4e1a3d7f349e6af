package app.codec;

import app.view.ViewInflater;
import app.message.CheckInput;
import app.message.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a list of short strings and decodes a list of shares.
 */
public final class OptionListCodec extends AbstractCodec<List<String>, List<DataStore.Share>> {
    public static final OptionListCodec INSTANCE = new OptionListCodec();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<List<String>, List<DataStore.Share>> pendingCall) {
        List<String> list = pendingCall.token;
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        // writeCount supplies the count prefix. The strings then follow in iteration order.
        Iterator it = ViewInflater.writeCount(list, byteWriter);
        while (it.hasNext()) {
            byteWriter.writeShortString((String) it.next());
        }
        return new LoggingInterceptor(byteWriter.buffer.toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.payload());
        ArrayList arrayList = new ArrayList();
        // Share count. Each share arrives as its own var-length blob.
        int readUnsignedVarInt = byteReader.readUnsignedVarInt();
        for (int i = 0; i < readUnsignedVarInt; i++) {
            byte[] readVarBytes = byteReader.readVarBytes();
            ByteArrayUtils.ByteReader shareReader = new ByteArrayUtils.ByteReader(readVarBytes);
            DataStore.Share share = null;
            // An empty blob means no share. It is skipped, so the result can be shorter than the
            // count.
            if (shareReader.hasRemaining()) {
                DataStore.Share parsed = new DataStore.Share();
                // Field order: the id as a short string, the name as a var string, the enabled
                // flag, then an int date.
                parsed.id = shareReader.readShortString();
                parsed.name = shareReader.readVarString();
                parsed.enabled = shareReader.readBoolean();
                parsed.date = StringUtils.toDate(shareReader.readInt());
                share = parsed;
            }
            if (share != null) {
                arrayList.add(share);
            }
        }
        decodeOutput.call.result = arrayList;
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
