/*
 * Serializes one Customer into a request and answers with a new Console as the result.
 * getCommandInfo writes the scalar fields in a fixed order, then two optional sub-blocks: the
 * attribute ids and the location. Each sub-block is built in its own ByteWriter so it can go out
 * as one framed byte array. processReply unwraps one byte block from the reply and then sets the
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
import app.util.DataStore.Console;
import app.util.DataStore.Customer;
import app.util.StringUtils;
import app.view.ViewInflater;

import java.io.IOException;
import java.util.Iterator;

public final class ConfigCodec3 extends ServerConnectionCommandImplementation {

    public static final ConfigCodec3 INSTANCE = new ConfigCodec3();

    private ConfigCodec3() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteWriter w = new ByteWriter();
        // The call's parameters must be a Customer, or the cast throws ClassCastException.
        Customer c = (Customer) call.getParameters();

        w.writeShortString(c.id);
        w.writeVarString(c.name);
        w.writeShortString(c.campaignCategoryId);
        w.writeVarString(c.comment);
        w.writeVarString(c.locationComment);
        w.writeVarString(c.photoUrl);
        // The active flag goes out as a single byte, 1 for true and 0 for false.
        w.writeByte(c.active ? 1 : 0);
        w.writeShortString(c.campaignMapId);

        // The map position follows the map id as two doubles, top before left, and readers must
        // take them in that order.
        w.writeDoubleObject(c.mapLocationTopPercent);
        w.writeDoubleObject(c.mapLocationLeftPercent);

        // Null and empty attribute lists both send a null block, so the receiver cannot tell them
        // apart.
        byte[] tagsBytes = null;
        if (c.attributeIds != null && !c.attributeIds.isEmpty()) {
            // A separate writer is used so that the whole list, size included, becomes one byte
            // array that writeVarBytes can frame.
            ByteWriter tw = new ByteWriter();
            // ViewInflater.writeSizeAndIterate receives the list and the inner writer and returns
            // the iterator; each id is then written as a short string.
            Iterator iterator = ViewInflater.writeSizeAndIterate(c.attributeIds, tw);
            while (iterator.hasNext()) tw.writeShortString((String) iterator.next());
            tagsBytes = tw.buffer.toByteArray();
        }
        w.writeVarBytes(tagsBytes);

        // A missing tag sends a null block. Otherwise the block holds the tag id then its
        // technology.
        byte[] extraBytes = null;
        if (c.location != null) {
            // Name and then value are written into their own buffer, which is framed as one block
            // like the attributes.
            ByteWriter cw = new ByteWriter();
            cw.writeVarString(c.location.name);
            cw.writeVarString(c.location.value);
            extraBytes = cw.buffer.toByteArray();
        }
        w.writeVarBytes(extraBytes);

        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        Console s = new Console();

        byte[] data = reader.readVarBytes();
        // The block is read through its own reader, so nothing read from it can shift the position
        // of the outer reader.
        ByteReader r = new ByteReader(data);
        // An empty reply block is accepted. The result is the same new Console either way.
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
