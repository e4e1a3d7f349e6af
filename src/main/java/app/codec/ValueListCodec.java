/*
 * Sends an empty request and decodes the reply into a list of strings filled by
 * ViewInflater.readInto. The reply is a var-int count followed by the elements, and the list is
 * passed to setResult.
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
import app.view.ViewInflater;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ValueListCodec extends ServerConnectionCommandImplementation {
    public static final ValueListCodec INSTANCE = new ValueListCodec();

    private ValueListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        ByteArrayOutputStream out = new BufferedByteStream();
        // Nothing is written, so the payload is a zero-length array.
        return new ServerConnectionCommandInfo(out.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader inS = new ByteReader(input.getData());
        int count = inS.readUnsignedVarInt();
        // The list is presized to count, and a negative count would make the ArrayList constructor
        // throw IllegalArgumentException.
        List<String> result = new ArrayList<>(count);
        // The loop body is empty. readInto is given inS and result, and its return value becomes
        // the next i, so a count of 0 reads nothing.
        for (int i = 0; i < count; i = ViewInflater.readInto(inS, result, i, 1)) {
        }
        input.getConnectionCommand().setResult(result);
        return true;
    }
}
