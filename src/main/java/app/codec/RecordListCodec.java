package app.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
import app.view.ViewInflater;

/**
 * Singleton codec that encodes a list of {@link String} identifiers as an outgoing
 * payload and decodes a list of {@link DataStore.Ledger} entries from the
 * incoming byte stream. Decoded items are stored as the packet payload.
 */
public final class RecordListCodec extends ServerConnectionCommandImplementation {

    public static final RecordListCodec instance = new RecordListCodec();

    private RecordListCodec() {
        super(false);
    }

    /** Always returns {@code true}. */
    @Override
    protected boolean processRequest(ServerConnectionContext socket, ServerConnectionIncomingRequest item) {
        return true;
    }

    /** {@code in}: a call with a {@code List<String>} token. Writes each string as a short string. */
    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext client, ServerConnectionCommand in) {
		// The token must be a List<String>. Any other type fails here with a ClassCastException.
		List<String> elementNumbers = (List<String>) in.getParameters();
        ByteWriter buf = new ByteWriter();
		// Helpers.startList writes the list header. Each element then follows as a short string,
		// in iteration order.
		Iterator iterator = ViewInflater.startList(elementNumbers, buf);
		while (iterator.hasNext()) {
			buf.writeShortString((String) iterator.next());
		}
		return new ServerConnectionCommandInfo(buf.buffer.toByteArray(), true);
    }

    /** Writes a {@code List<DataStore.Ledger>} to the packet payload. */
    @Override
    protected boolean processReply(ServerConnectionContext client, ServerConnectionIncomingReply in) throws IOException {
    	byte[] buffer = in.getData();
    	ByteReader buf = new ByteReader(buffer);
    	List<DataStore.Ledger> list = new ArrayList<DataStore.Ledger>();
		// Each record is its own length-prefixed block. An empty block is skipped without shifting
		// the outer stream.
		int len = buf.readUnsignedVarInt();
		for (int i = 0; i < len; i++) {
			byte[] dt = buf.readVarBytes();
			DataStore.Ledger ledger = null;
			{
				// get the buffered bytes
				ByteReader buf2 = new ByteReader(dt);
				if (buf2.hasRemaining()) {
					// create the object
					DataStore.Ledger mem = new DataStore.Ledger();
					// read the values
					String dbId = buf2.readShortString();
					String parentId = buf2.readShortString();
					String refvalue = buf2.readVarString();
					String value = buf2.readVarString();
					boolean status = buf2.readBoolean();
					String type = buf2.readShortString();
					int amount = buf2.readVarInt();
					boolean inserted = buf2.readBoolean();
					int nativeId = buf2.readInt();
					mem.id = dbId;
					mem.missionTemplateId = parentId;
					mem.text = refvalue;
					mem.objectId = value;
					mem.mandatory = status;
					mem.type = type;
					mem.rank = amount;
					mem.active = inserted;
					// The int batch id is stored as a string.
					mem.stateDate = StringUtils.formatDate(StringUtils.fromInt(nativeId));
					ledger = mem;
				}
			}
			if (ledger != null) {
				list.add(ledger);
			}
		}
		// assign the parsed packet values
    	in.getConnectionCommand().setResult(list);
        return true;
    }
}
