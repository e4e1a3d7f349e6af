package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Models.Customer;
import app.util.Models.Empty5;
import app.util.StringUtils;
import app.view.ViewInflater;

import java.io.IOException;
import java.util.Iterator;

/**
 * Sends a Customer and decodes the reply into an Empty5.
 */
public final class ConfigCodec3 extends ServerConnectionCommandImplementation {

    public static final ConfigCodec3 INSTANCE = new ConfigCodec3();

    private ConfigCodec3() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteWriter w = new ByteWriter();
        Customer c = (Customer) call.getParameters();

        // The receiver reads these fields positionally, so their order and widths must not change.
        w.writeShortString(c.id);
        w.writeVarString(c.name);
        w.writeShortString(c.code);
        w.writeVarString(c.address);
        w.writeVarString(c.city);
        w.writeVarString(c.comment);
        w.writeByte(c.subscribed ? 1 : 0);
        w.writeShortString(c.country);

        w.writeDoubleObject(c.latitude);
        w.writeDoubleObject(c.longitude);

        // Null tags and empty tags both send a null block, so the receiver cannot tell them apart.
        byte[] tagsBytes = null;
        if (c.tags != null && !c.tags.isEmpty()) {
            ByteWriter tw = new ByteWriter();
            Iterator iterator = ViewInflater.writeSizeAndIterate(c.tags, tw);
            while (iterator.hasNext()) tw.writeShortString((String) iterator.next());
            tagsBytes = tw.buffer.toByteArray();
        }
        w.writeVarBytes(tagsBytes);

        // A missing extra sends a null block. Otherwise the block holds first then second.
        byte[] extraBytes = null;
        if (c.extra != null) {
            ByteWriter cw = new ByteWriter();
            cw.writeVarString(c.extra.first);
            cw.writeVarString(c.extra.second);
            extraBytes = cw.buffer.toByteArray();
        }
        w.writeVarBytes(extraBytes);

        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        Empty5 s = new Empty5();

        byte[] data = reader.readVarBytes();
        ByteReader r = new ByteReader(data);
        // An empty reply block is accepted. The result is the same new Empty5 either way.
        if (r.hasRemaining()) {
            r.readShortString();
            StringUtils.toDate(r.readInt());
        }

        output.getConnectionCommand().setResult(s);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest in) { return true; }
}
