/*
 * Requests entries for a date range. The payload is the range's start and end as ints from
 * StringUtils.dateToInt, and the reply is a list read entry by entry through
 * ViewInflater.readNextInto.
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

import java.io.IOException;
import java.util.ArrayList;

public final class PairCodec4 extends ServerConnectionCommandImplementation {
    public static final PairCodec4 INSTANCE = new PairCodec4();

    private PairCodec4() {
        super(false);
    }
    @Override protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
    @Override protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader r = new ByteReader(out.getData());
        // The entry count is a three-byte medium, so up to 16777215 entries can be announced; a
        // count of zero leaves the list empty.
        int n = r.readMedium();
        ArrayList list = new ArrayList<>();
        // the helper reads one entry per pass and returns the next index
        for (int i = 0; i < n; i = ViewInflater.readNextInto(r, list, i, 1)) {}
        out.getConnectionCommand().setResult(list);
        return true;
    }
    @Override protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand p) {
        ByteWriter w = new ByteWriter();
        // The parameters must be a DateRange; start is written before end.
        DateRange v = (DateRange) p.getParameters();
        w.writeInt(StringUtils.dateToInt(v.start));
        w.writeInt(StringUtils.dateToInt(v.end));
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }
}
