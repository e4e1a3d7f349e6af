/*
 * Requests customers by code and decodes them into a list of Customer. getCommandInfo writes the
 * codes through ViewInflater.writeSizeAndIterate, followed by the enabled flag as one byte.
 * processReply reads an unsigned varint count of customer blocks and hands each to decodeCustomer.
 * decodeCustomer reads the scalar fields, then an attribute-id block and a block of dated entries,
 * each block with its own count.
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
import app.util.DataStore.Customer;
import app.util.StringUtils;
import app.view.ViewInflater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProfileListCodec extends ServerConnectionCommandImplementation {

    public static final ProfileListCodec INSTANCE = new ProfileListCodec();

    private ProfileListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        StringListHolder2 cp = (StringListHolder2) call.getParameters();
        List<String> codes = cp.values;

        ByteWriter w = new ByteWriter();

        Iterator iterator = ViewInflater.writeSizeAndIterate(codes, w);
        while (iterator.hasNext()) w.writeShortString((String) iterator.next());
        // The flag comes after all the codes, so the receiver reads it only once the list ends: 1
        // for true, 0 for false.
        w.writeByte(cp.enabled ? 1 : 0);

        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader reader = new ByteReader(out.getData());

        ArrayList<Customer> players = new ArrayList<>();

        int count = reader.readUnsignedVarInt();
        for (int i = 0; i < count; i++) {
            byte[] customerRaw = reader.readVarBytes();
            Customer p = decodeCustomer(new ByteReader(customerRaw));
            // Blocks that decodeCustomer finds empty return null and are dropped, so the list may
            // be shorter than count.
            if (p != null) players.add(p);
        }

        out.getConnectionCommand().setResult(players);
        return true;
    }

    /**
     * Returns null for an empty block. Otherwise every field is read in order, and any misstep
     * shifts all later fields.
     */
    private static Customer decodeCustomer(ByteReader r) throws IOException {
        if (!r.hasRemaining()) return null;

        Customer p = new Customer();
        // Same order ConfigCodec3 writes, except the state date and elementActive follow id.
        p.id = r.readShortString();
        p.stateDate = StringUtils.toDate(r.readInt());
        p.elementActive = r.readBoolean();
        p.name = r.readVarString();
        p.campaignCategoryId = r.readShortString();
        p.comment = r.readVarString();
        p.locationComment = r.readVarString();
        p.photoUrl = r.readVarString();
        p.active = r.readBoolean();
        p.campaignMapId = r.readShortString();
        // The two map percentages are read as nullable doubles, top before left.
        p.mapLocationTopPercent = r.readNullableDouble();
        p.mapLocationLeftPercent = r.readNullableDouble();

        // An empty attribute block yields an empty list, never null.
        byte[] tagsRaw = r.readVarBytes();
        ArrayList<String> tags = new ArrayList<>();
        ByteReader tr = new ByteReader(tagsRaw);
        if (tr.hasRemaining()) {
            int tagCount = tr.readUnsignedVarInt();
            // readStringInto gets the reader, the list and the counter, and its return value
            // becomes the next counter; the loop has no body.
            for (int t = 0; t < tagCount; t = ViewInflater.readStringInto(tr, tags, t, 1)) {
            }
        }
        p.attributeIds = tags;

        // An inspection-state block sits where ConfigCodec3 writes the location block.
        byte[] historyRaw = r.readVarBytes();
        // A raw list filled by ViewInflater.addDatedEntry from pairs of a short string and an int
        // date. Like the tags, it stays empty, not null, when its block is empty.
        ArrayList history = new ArrayList<>();
        ByteReader hr = new ByteReader(historyRaw);
        if (hr.hasRemaining()) {
            int historyCount = hr.readUnsignedVarInt();
            for (int h = 0; h < historyCount;
                    h = ViewInflater.addDatedEntry(hr.readShortString(), StringUtils.toDate(hr.readInt()), history, h, 1)) {
            }
        }
        p.inspectionStates = history;

        return p;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
