/*
 * Decodes a reply into a list of items of two concrete types and ignores incoming requests. The
 * reply holds an unsigned var int count, then one var-bytes block per item; each block holds a var
 * int type key and a nested var-bytes body. The decoded list is set as the result of the
 * connection command, while outgoing calls carry an empty payload.
 */
package app.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Codec that decodes a list of {@link DataStore.Base} items whose concrete type is given by a
 * type key in front of each item.
 */
public final class PolymorphicListCodec extends ServerConnectionCommandImplementation {

    /**
     * Single shared instance; the constructor is private, so no other instance can be created.
     */
    public static final PolymorphicListCodec instance = new PolymorphicListCodec();

    private PolymorphicListCodec() {
        super(false);
    }

    /** Always returns {@code true}. */
    @Override
    protected boolean processRequest(ServerConnectionContext socket, ServerConnectionIncomingRequest item) {
        return true;
    }

    /** Writes an empty payload. */
    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext client, ServerConnectionCommand in) {
        BufferedByteStream out = new BufferedByteStream();
		return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    /** reads response */
    @Override
    protected boolean processReply(ServerConnectionContext client, ServerConnectionIncomingReply in) throws IOException {
    	byte[] buffer = in.getData();
    	ByteReader buf = new ByteReader(buffer);
    	List<DataStore.Base> list = new ArrayList<DataStore.Base>();
		// Each loop pass consumes exactly one var-bytes block from buf, so later items stay
		// aligned even when this one is skipped.
		int len = buf.readUnsignedVarInt();
		for (int i = 0; i < len; i++) {
			// read the variable request payload data
			byte[] dt = buf.readVarBytes();
			DataStore.Base mem = null;
			{
				// get the buffered bytes
				ByteReader buf3 = new ByteReader(dt);
				// An empty block leaves mem null, so nothing is added for it.
				if (buf3.hasRemaining()) {
					// the type key selects the concrete item type
					int key2 = buf3.readVarInt();
					// Key 1 builds an Article2 and key 0 an Article3; any other key, such as 2,
					// leaves the block's remaining bytes unread and adds nothing.
					switch (key2) {
					case 1: {
						byte[] dt4 = buf3.readVarBytes();
						ByteReader temp4 = new ByteReader(dt4);
						if (temp4.hasRemaining()) {
							DataStore.Article2 ref = new DataStore.Article2();
							mem = ref;
							// Field order must match the sender: two short strings, then start,
							// end and state dates, each sent as an int.
							ref.logId = temp4.readShortString();
							ref.action = temp4.readShortString();
							ref.startDate = StringUtils.fromInt(temp4.readInt());
							ref.endDate = StringUtils.fromInt(temp4.readInt());
							ref.stateDate = StringUtils.fromInt(temp4.readInt());
						}
					}
						break;
					case 0: {
						byte[] dt3 = buf3.readVarBytes();
						ByteReader temp3 = new ByteReader(dt3);
						if (temp3.hasRemaining()) {
							DataStore.Article3 ref = new DataStore.Article3();
							mem = ref;
							ref.logId = temp3.readShortString();
							ref.action = temp3.readShortString();
							ref.startDate = StringUtils.fromInt(temp3.readInt());
							ref.endDate = StringUtils.fromInt(temp3.readInt());
							ref.stateDate = StringUtils.fromInt(temp3.readInt());
						}
					}
						break;
					default:
						break;
					}
				}
			}
			// Skipped items shrink the list, so a count of 3 with one unknown key yields 2 items.
			if (mem != null) {
				list.add(mem);
			}
		}
		// assign the parsed packet values
    	in.getConnectionCommand().setResult(list);
        return true;
    }

}
