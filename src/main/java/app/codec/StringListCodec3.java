package app.codec;

import app.frame.CheckInput;
import app.frame.DecodeOutput;
import app.view.ViewInflater;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import app.util.Vote;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a list of ids and decodes the votes returned for them.
 */
public final class StringListCodec3 extends AbstractCodec {
    public static final StringListCodec3 INSTANCE = new StringListCodec3();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        // call.token must be a List whose elements are Strings, or the casts throw.
        List ids = (List) call.token;
        ByteWriter writer = new ByteWriter();
        // The returned iterator drives the loop below, and each id is written as a short string.
        Iterator it = ViewInflater.writeSize(ids, writer);

        while (it.hasNext()) {
            String id = (String) it.next();
            writer.writeShortString(id);
        }

        return new LoggingInterceptor(writer.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput output) throws IOException {
        ByteReader payload = new ByteReader(output.payload());
        ArrayList votes = new ArrayList();
        int count = payload.readUnsignedVarInt();

        for (int i = 0; i < count; ++i) {
            Vote vote = null;
            // An empty vote block is skipped, so the result can be shorter than count.
            ByteReader vt = new ByteReader(payload.readVarBytes());
            boolean hasVote = vt.hasRemaining();
            if (hasVote) {
                vote = new Vote();
                vote.id = vt.readShortString();
                vote.comment = vt.readVarString();
                vote.approved = vt.readBoolean();
                vote.castAt = StringUtils.toTimestamp(vt.readInt());
            }

            if (vote != null) {
                votes.add(vote);
            }
        }

        output.call.result = votes;
    }

    @Override
    public boolean check(Connection conn, CheckInput input) {
        return true;
    }
}
