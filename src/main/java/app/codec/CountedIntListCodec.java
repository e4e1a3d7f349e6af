/*
 * Sends a request with an empty payload and decodes the reply into a list of entries, each built
 * from a short string and a date. The count comes from readMedium, and ViewInflater.addEntry both
 * appends each entry and supplies the next loop index. The filled list is set as the command
 * result.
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
import app.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import app.view.ViewInflater;

public final class CountedIntListCodec extends ServerConnectionCommandImplementation {
    public static final CountedIntListCodec INSTANCE = new CountedIntListCodec();

    private CountedIntListCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // No parameters are encoded, so every request body is empty.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        // A count of zero skips the loop and yields an empty list.
        int n = reader.readMedium();
        // This is a raw list because addEntry decides what each element is. Arguments are
        // evaluated left to right, so each entry's short string is read before its int date.
        ArrayList list = new ArrayList<>();
        // the helper adds the entry and returns the updated index
        for (int i = 0; i < n; i = ViewInflater.addEntry(reader.readShortString(), StringUtils.toDate(reader.readInt()), list, i, 1)) {
        }
        output.getConnectionCommand().setResult(list);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
