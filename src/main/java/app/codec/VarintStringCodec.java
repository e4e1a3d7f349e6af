/*
 * Sends a string prefixed with its byte length as a variable-length integer, and decodes the reply
 * into a DataStore.Auth. The reply holds one length-prefixed credential block. The block is
 * decoded with its own reader into a DataStore.Credential, and an empty block leaves the
 * credential null. The Auth is set as the result in every case.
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
import app.util.StringUtils;
import java.io.IOException;

public final class VarintStringCodec extends ServerConnectionCommandImplementation {
    public static final VarintStringCodec INSTANCE = new VarintStringCodec();

    private VarintStringCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        String text = (String) call.getParameters();
        ByteWriter.BufferedByteStream stream = new ByteWriter.BufferedByteStream();
        byte[] bytes = StringUtils.toBytes(text);
        // The prefix counts bytes, not characters, so it comes from the encoded array and not from
        // the string.
        int length = bytes.length;

        if (length < 0) {
            throw new IllegalArgumentException("value must be positive");
        } else {
            // Length prefix as a variable-length integer, 7 bits per byte.
            byte current = (byte) (length & 127);
            // Example: a length of 300 starts with current 44 (300 & 127) and remaining 2 (300 >>
            // 7). The loop writes 172 (44 | 128), then current becomes 2, and the final write
            // gives 2, so the prefix is two bytes, 172 then 2.
            int remaining = length >> 7;

            while (remaining > 0) {
                // The high bit marks that another length byte follows. The last byte is written
                // without it.
                stream.write(current | 128);
                current = (byte) (remaining & 127);
                remaining >>= 7;
            }

            // A length of 0 skips the loop and writes one zero byte, followed by no string bytes.
            stream.write(current);
            stream.write(bytes, 0, length);
            return new ServerConnectionCommandInfo(stream.toByteArray(), true);
        }
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        DataStore.Auth auth = new DataStore.Auth();
        // The credential comes in its own length-prefixed block, so its fields are read from a
        // separate reader.
        byte[] credentialBytes = reader.readVarBytes();
        ByteReader credentialReader = new ByteReader(credentialBytes);
        DataStore.Credential credential = null;

        // An empty block leaves the credential null. The Auth is still returned, with a null
        // credential.
        if (credentialReader.hasRemaining()) {
            credential = new DataStore.Credential();
            credential.badgeNumber = credentialReader.readVarString();
            credential.firstName = credentialReader.readVarString();
            credential.lastName = credentialReader.readVarString();
            // The active flag is read with readNullableBoolean, between the last name and the
            // department.
            credential.active = credentialReader.readNullableBoolean();
            credential.department = credentialReader.readVarString();
        }

        // The credential is assigned whether or not it is null.
        auth.credential = credential;
        output.getConnectionCommand().setResult(auth);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
