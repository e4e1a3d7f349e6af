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
 * Singleton codec that encodes a list of {@link String} values and decodes a list of
 * {@link DataStore.Entry} items from the incoming byte stream. Decoded items are stored
 * as the packet payload.
 */
public final class StringListCodec extends ServerConnectionCommandImplementation {

    public static final StringListCodec instance = new StringListCodec();

    private StringListCodec() {
        super(false);
    }

    /** Always returns {@code true}. */
    @Override
    protected boolean processRequest(ServerConnectionContext socket, ServerConnectionIncomingRequest item) {
        return true;
    }

    /** {@code in}: a list of {@link String} tokens. Encodes as: token count (short), then
     *   a length byte and the bytes for each token (at most 255 bytes each). */
    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext client, ServerConnectionCommand in) {
		List<String> data = (List<String>) in.getParameters();
    	BufferedByteStream buf = new BufferedByteStream();
		{
			// The count is 2 big-endian bytes. For example, 300 is 01 2C. Only the low 16 bits of
			// larger sizes survive.
			int size = data.size();
		    byte[] sizeBytes = new byte[2];
		    sizeBytes[0] = (byte) ((size >> 8) & 0xFF);
		    sizeBytes[1] = (byte) ((size >> 0) & 0xFF);
			buf.write(sizeBytes, 0, sizeBytes.length);
		}

		for (String value : data) {
			byte[] bytes = StringUtils.toBytes(value);
			int length = bytes.length;
			// A value longer than 255 bytes is cut to its first 255 bytes, because its length must
			// fit in one byte.
			if (bytes.length > 255) {
				length = 255;
			}
			byte lengthByte = (byte) length;
			buf.write(lengthByte & 0xFF);
			buf.write(bytes, 0, length);
		}
		return new ServerConnectionCommandInfo(buf.toByteArray(), true);

    }

    /** Writes the decoded {@code List<DataStore.Entry>} to the packet payload. */
    @Override
    protected boolean processReply(ServerConnectionContext client, ServerConnectionIncomingReply in) throws IOException {
    	byte[] buffer = in.getData();
    	ByteReader buf = new ByteReader(buffer);
    	List<DataStore.Entry> list = new ArrayList<DataStore.Entry>();
		int len = buf.readShort();

		for (int i = 0; i < len; i++) {
			// handle the nested buffer
			byte[] dt = buf.readBytes();
			ByteReader buf2 = new ByteReader(dt);
			// One Entry is added per count, so the list size always equals the count read above.
			DataStore.Entry entry = new DataStore.Entry();
			// the entry fields are read but not kept
			buf2.readShortString();
			buf2.readShortString();
			buf2.readShortString();
			buf2.readShortString();
			buf2.readInt();
			buf2.readShortString();
			StringUtils.fromInt(buf2.readInt());
			buf2.readShortString();

			list.add(entry);
		}

        in.getConnectionCommand().setResult(list);
        return true;
    }
}
