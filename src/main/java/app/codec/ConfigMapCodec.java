package app.codec;

import java.io.IOException;
import java.util.HashMap;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.Pair;

/**
 * Singleton codec for {@link DataStore.Cache}. {@code supports} always returns {@code true};
 * {@code encode} writes an empty payload. {@code decode} reconstructs a {@link DataStore.Cache}
 * (enabled flag, version and key/value entries) and stores it as the packet payload.
 */
public final class ConfigMapCodec extends ServerConnectionCommandImplementation {

    public static final ConfigMapCodec instance = new ConfigMapCodec();

    private ConfigMapCodec() {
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

    /** Writes a {@link DataStore.Cache} to the packet payload. */
    @Override
    protected boolean processReply(ServerConnectionContext client, ServerConnectionIncomingReply in) throws IOException {
    	byte[] buffer = in.getData();
    	ByteReader buf = new ByteReader(buffer);
    	DataStore.Cache prop = new DataStore.Cache();
    	// Enabled flag, version and the entry block must be read in this order to match the wire
    	// layout.
    	prop.enabled = buf.readBoolean();
    	prop.version = buf.readVarInt();
    	byte[] dt = buf.readVarBytes();
    	HashMap<String, String> res = new HashMap<String, String>();
    	{
    		ByteReader buf2 = new ByteReader(dt);
    		// An empty entry block leaves the map empty rather than null.
    		if (buf2.hasRemaining()) {
    			int len2 = buf2.readUnsignedVarInt();
    			for (int i2 = 0; i2 < len2; i2++) {
    				byte[] dt2 = buf2.readVarBytes();
    				Pair<String, String> map = null;
    				{
    					// get the buffered bytes
    					ByteReader buf3 = new ByteReader(dt2);
    					// An empty entry is skipped. Its length prefix was already consumed, so
    					// the next entry still lines up.
    					if (buf3.hasRemaining()) {
    						String key = buf3.readVarString();
    						String value = buf3.readVarString();
    						map = new Pair<String, String>(key, value);
    					}
    				}
    				// A repeated key overwrites the earlier value, since entries go into a
    				// HashMap.
    				if (map != null)
    					res.put(map.first, map.second);
				}
    		}
    	}
    	prop.entries = res;
    	in.getConnectionCommand().setResult(prop);
        return true;
    }
}
