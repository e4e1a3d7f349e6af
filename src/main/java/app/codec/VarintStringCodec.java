package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends a string with a variable-length size prefix; decodes an auth reply whose credential block
 * may be empty.
 */
public final class VarintStringCodec extends AbstractCodec {
    public static final VarintStringCodec INSTANCE = new VarintStringCodec();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) throws IOException {
        String text = (String) call.token;
        ByteWriter.BufferedByteStream stream = new ByteWriter.BufferedByteStream();
        byte[] bytes = StringUtils.toBytes(text);
        int length = bytes.length;

        if (length < 0) {
            throw new IllegalArgumentException("value must be positive");
        } else {
            // Length prefix as a variable-length integer, 7 bits per byte.
            byte current = (byte) (length & 127);
            // Low 7 bits go first. For length 300 the bytes are 0xAC (44 with bit 7 set) and then
            // 0x02.
            int remaining = length >> 7;

            // Every byte but the last has bit 7 set, so length 0 writes the single byte 0x00.
            while (remaining > 0) {
                stream.write(current | 128);
                current = (byte) (remaining & 127);
                remaining >>= 7;
            }

            stream.write(current);
            stream.write(bytes, 0, length);
            return new LoggingInterceptor(stream.toByteArray(), true);
        }
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        DataStore.Auth auth = new DataStore.Auth();
        byte[] credentialBytes = reader.readVarBytes();
        ByteReader credentialReader = new ByteReader(credentialBytes);
        DataStore.Credential credential = null;

        // An empty credential block leaves auth.credential null rather than holding blank fields.
        if (credentialReader.hasRemaining()) {
            credential = new DataStore.Credential();
            // Fields are read in wire order, so this sequence must match the sender.
            credential.name = credentialReader.readVarString();
            credential.email = credentialReader.readVarString();
            credential.phone = credentialReader.readVarString();
            credential.verified = credentialReader.readNullableBoolean();
            credential.address = credentialReader.readVarString();
        }

        auth.credential = credential;
        output.pending.result = auth;
    }

    @Override
    public boolean handle(Connection connection, CheckInput input) {
        return true;
    }
}
