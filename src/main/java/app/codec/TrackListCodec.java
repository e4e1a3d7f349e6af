/*
 * Sends a single byte and decodes the reply into a list of Task tracks. The reply opens with a
 * block of var-strings that fills a StringTable. A var-int count of tracks follows, each framed by
 * readBytes. Most of a track's text fields arrive as var-int indexes resolved through that table,
 * and so do product names and text values. Products otherwise decode as in EntryListCodec2.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.lookup.StringTable;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import app.util.DataStore.Product;
import app.util.DataStore.Task;
import java.io.IOException;
import java.util.ArrayList;

public final class TrackListCodec extends ServerConnectionCommandImplementation {
    public static final TrackListCodec INSTANCE = new TrackListCodec();

    private TrackListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        BufferedByteStream writer = new BufferedByteStream();
        // The request body is always the one byte 1.
        writer.write(1 & 0xFF);
        return new ServerConnectionCommandInfo(writer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply output) throws IOException {
        ByteReader payload = new ByteReader(output.getData());
        ArrayList trackList = new ArrayList();
        // An empty name block leaves names null, and the StringTable is still built from it.
        ByteReader nameStream = new ByteReader(payload.readVarBytes());
        ArrayList names = null;
        boolean hasName = nameStream.hasRemaining();
        if (hasName) {
            int count = nameStream.readUnsignedVarInt();
            names = new ArrayList();
            for (int i = 0; i < count; ++i) {
                String name = nameStream.readVarString();
                names.add(name);
            }
        }
        // Most strings below are sent as indexes into this table
        StringTable config = new StringTable(names);
        // The track count is an unsigned var-int, read only after the whole name block has been
        // consumed.
        int trackCount = payload.readUnsignedVarInt();
        for (int t = 0; t < trackCount; ++t) {
            // Each track is read from its own framed record, keeping the outer reader aligned.
            ByteReader track = new ByteReader(payload.readBytes());
            Task data = new Task();
            data.id = track.readShortString();
            data.startDate = StringUtils.toTimestamp(track.readInt());
            data.overdueDate = StringUtils.toTimestamp(track.readInt());
            // Eight table indexes follow in this order: category, type, name, id, start user,
            // affiliation, occurrence, custom field. Here the start user and affiliation come
            // before occurrence, unlike the fixed strings in EntryListCodec2.
            data.eventCategory = config.lookup(track.readVarInt());
            data.eventType = config.lookup(track.readVarInt());
            data.eventName = config.lookup(track.readVarInt());
            data.eventId = config.lookup(track.readVarInt());
            data.startUserId = config.lookup(track.readVarInt());
            data.affiliationId = config.lookup(track.readVarInt());
            data.occurrenceId = config.lookup(track.readVarInt());
            data.customFieldValue = config.lookup(track.readVarInt());
            // An empty products block leaves products null rather than an empty list.
            ByteReader productStream = new ByteReader(track.readVarBytes());
            ArrayList properties = null;
            boolean hasProperties = productStream.hasRemaining();
            if (hasProperties) {
                properties = new ArrayList();
                int count = productStream.readUnsignedVarInt();
                for (int i = 0; i < count; ++i) {
                    ByteReader inner = new ByteReader(productStream.readVarBytes());
                    Product product = null;
                    boolean hasProduct = inner.hasRemaining();
                    if (hasProduct) {
                        product = new Product();
                        // The product name is also a table index rather than an inline string.
                        product.name = config.lookup(inner.readVarInt());
                        product.kind = inner.readVarInt();
                        ByteReader valueStream = new ByteReader(inner.readVarBytes());
                        boolean hasValue = valueStream.hasRemaining();
                        if (hasValue) {
                            // The kind decides which value field is filled
                            switch (product.kind) {
                                case 1: {
                                    // Kind 1 stores a table index to resolve, not inline text.
                                    product.textValue = config.lookup(valueStream.readVarInt());
                                }
                                break;

                                case 2: {
                                    product.intValue = valueStream.readVarInt();
                                }
                                break;

                                case 3: {
                                    // Kind 3 reads a 32-bit time, while kind 7 below reads a
                                    // 64-bit one into the same timeValue. Kinds 5 and any without
                                    // a case read nothing.
                                    product.timeValue = StringUtils.toTimestamp(valueStream.readInt());
                                }
                                break;

                                case 4: {
                                    product.boolValue = valueStream.readBoolean();
                                }
                                break;

                                case 6: {
                                    product.doubleValue = valueStream.readDouble();
                                }
                                break;

                                case 7: {
                                    product.timeValue = StringUtils.toTimestamp(valueStream.readLong());
                                }
                            }
                        }
                    }

                    // A product whose block is empty is dropped, so the list can be shorter than
                    // its count.
                    if (product != null) {
                        properties.add(product);
                    }
                }
            }
            data.products = properties;
            trackList.add(data);
        }
        // Tracks are stored in wire order as the command's result.
        output.getConnectionCommand().setResult(trackList);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        // Incoming requests are acknowledged without any action.
        return true;
    }
}
