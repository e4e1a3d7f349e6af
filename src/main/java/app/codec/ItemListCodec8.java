/*
 * Looks up items by code and decodes a list of Item3 with shipping info and event history.
 * getCommandInfo writes the codes through ViewInflater.writeSizeAndIterate. processReply reads an
 * unsigned varint count of item blocks and passes each to decodeItem. decodeItem reads fixed
 * fields, then a shipping block whose layout depends on the app id and version code, then an
 * events block and a status.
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
import app.util.DeviceUtils;
import app.util.Models.Item3;
import app.util.Models.ItemEvent;
import app.util.Models.ShippingInfo3;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.view.ViewInflater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ItemListCodec8 extends ServerConnectionCommandImplementation {

    public static final ItemListCodec8 INSTANCE = new ItemListCodec8();

    private ItemListCodec8() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        List expCodes = (List) call.getParameters();
        ByteWriter w = new ByteWriter();
        // The helper takes the list and the writer and returns the iterator whose elements are
        // then written as short strings.
        Iterator iterator = ViewInflater.writeSizeAndIterate(expCodes, w);
        while (iterator.hasNext()) w.writeShortString((String) iterator.next());
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader reader = new ByteReader(out.getData());
        List<Item3> results = new ArrayList<>();

        int count = reader.readUnsignedVarInt();
        for (int i = 0; i < count; i++) {
            byte[] data = reader.readVarBytes();
            Item3 item = decodeItem(new ByteReader(data), c);
            // decodeItem returns null for an empty block, and such items are left out, so the
            // result can be shorter than the count.
            if (item != null) results.add(item);
        }

        out.getConnectionCommand().setResult(results);
        return true;
    }

    /**
     * Reads one item from its own block; the context is used only to look up the app's version
     * code.
     */
    private static Item3 decodeItem(ByteReader r, ServerConnectionContext c) throws IOException {
        if (!r.hasRemaining()) return null;

        Item3 item = new Item3();
        item.code = r.readShortString();
        item.createdAt = StringUtils.toDate(r.readInt());
        item.title = r.readShortString();
        item.updatedAt = r.readDate();

        String appId = ServiceLocator.sessionStore.getAppId();
        int versionCode = DeviceUtils.getAppVersionCode(c.getAndroidContext());
        // A null app id is compared as an empty string, so it never selects the older layout.
        boolean isMPost = (appId != null ? appId : "").equals("as.android.mpost")
                && versionCode < 131;

        // Before version 131 this app's shipping block carries no type tag
        if (isMPost) {
            // In the older layout the block holds the shipping code directly; an empty block
            // leaves item.shipping unset.
            byte[] shipData = r.readVarBytes();
            ByteReader sr = new ByteReader(shipData);
            if (sr.hasRemaining()) {
                ShippingInfo3 s = new ShippingInfo3();
                s.code = sr.readShortString();
                item.shipping = s;
            }
        } else {
            byte[] shipData = r.readVarBytes();
            ByteReader sr = new ByteReader(shipData);
            if (sr.hasRemaining()) {
                // The newer layout starts with a varint type. Type 1 wraps a block with the code,
                // type 2 holds a profile decoded by ProfileCodec2.decodeProfile, and other types
                // leave shipping unset.
                int type = sr.readVarInt();
                switch (type) {
                    case 1: {
                        byte[] sd = sr.readVarBytes();
                        ByteReader sdr = new ByteReader(sd);
                        if (sdr.hasRemaining()) {
                            ShippingInfo3 s = new ShippingInfo3();
                            s.code = sdr.readShortString();
                            item.shipping = s;
                        }
                        break;
                    }
                    case 2:
                        item.shipping = ProfileCodec2.decodeProfile(sr.readVarBytes());
                        break;
                    // Unknown types leave the rest of the shipping block unread. The outer reader
                    // has already moved past the whole block, so later fields still line up.
                    default:
                        break;
                }
            }
        }

        byte[] eventData = r.readVarBytes();
        // events is always set to a list, which is empty when the block, or every event block, is
        // empty.
        List<ItemEvent> events = new ArrayList<>();
        ByteReader er = new ByteReader(eventData);
        if (er.hasRemaining()) {
            int eventCount = er.readUnsignedVarInt();
            for (int i = 0; i < eventCount; i++) {
                byte[] ed = er.readVarBytes();
                ByteReader edr = new ByteReader(ed);
                // Empty event blocks are skipped, so the list can hold fewer events than
                // eventCount.
                if (edr.hasRemaining()) {
                    ItemEvent event = new ItemEvent();
                    event.code = edr.readShortString();
                    event.title = edr.readVarString();
                    event.description = edr.readVarString();
                    event.place = edr.readVarString();
                    event.date = StringUtils.toDate(edr.readInt());
                    events.add(event);
                }
            }
        }
        item.events = events;
        // Status is the last field and passes through StringUtils.normalize before it is stored.
        item.status = StringUtils.normalize(r.readShortString());

        return item;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
