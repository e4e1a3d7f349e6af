/*
 * Encodes a list of ids, then decodes an unsigned var-int count of Vote blocks from the reply.
 * ViewInflater.writeSize is given the list and the writer, and returns the Iterator whose ids are
 * then each written as a short string. Each reply entry is its own var-length block. Empty blocks
 * are dropped, so the result can be shorter than the count.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.view.ViewInflater;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import app.util.DataStore.Vote;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends a list of ids and decodes the operation categories returned for them.
 */
public final class StringListCodec3 extends ServerConnectionCommandImplementation {
    public static final StringListCodec3 INSTANCE = new StringListCodec3();

    private StringListCodec3() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // call.getParameters() must be a List whose elements are Strings, or the casts throw.
        List ids = (List) call.getParameters();
        ByteWriter writer = new ByteWriter();
        // The ids are written only through the Iterator returned here, after writeSize has used
        // the writer.
        Iterator it = ViewInflater.writeSize(ids, writer);

        while (it.hasNext()) {
            String id = (String) it.next();
            writer.writeShortString(id);
        }

        // The bytes are taken from the writer's buffer only after every id has been written.
        return new ServerConnectionCommandInfo(writer.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply output) throws IOException {
        ByteReader payload = new ByteReader(output.getData());
        ArrayList votes = new ArrayList();
        // The count is read as an unsigned var-int, unlike the 16-bit counts used elsewhere.
        int count = payload.readUnsignedVarInt();

        for (int i = 0; i < count; ++i) {
            Vote vote = null;
            // Each vote is read from its own block, so the outer reader always lands on the next
            // vote.
            ByteReader vt = new ByteReader(payload.readVarBytes());
            boolean hasVote = vt.hasRemaining();
            if (hasVote) {
                vote = new Vote();
                // The fields come in this order: short-string category id, var-string name,
                // boolean active, 32-bit time.
                vote.categoryId = vt.readShortString();
                vote.name = vt.readVarString();
                vote.active = vt.readBoolean();
                vote.stateDate = StringUtils.toTimestamp(vt.readInt());
            }

            if (vote != null) {
                votes.add(vote);
            }
        }

        output.getConnectionCommand().setResult(votes);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        // Incoming requests are acknowledged without any action.
        return true;
    }
}
