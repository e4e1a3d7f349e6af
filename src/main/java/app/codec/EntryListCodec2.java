/*
 * Sends the Boolean parameter as one byte and decodes the reply into a list of Task entries. The
 * reply holds an unsigned 16-bit count and one readBytes-framed record per task. Each record has
 * fixed string and time fields, then a products block. Each product's value is chosen by its
 * integer kind. The finished list, in wire order, becomes the command's result.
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
import app.util.StringUtils;
import app.util.DataStore.Product;
import app.util.DataStore.Task;
import java.io.IOException;
import java.util.ArrayList;

public final class EntryListCodec2 extends ServerConnectionCommandImplementation {
    public static final EntryListCodec2 INSTANCE = new EntryListCodec2();

    private EntryListCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // The parameters must be a Boolean. A null value throws NullPointerException on unboxing.
        Boolean param = (Boolean) call.getParameters();
        BufferedByteStream writer = new BufferedByteStream();
        writer.write((param.booleanValue() ? 1 : 0) & 0xFF);
        // The second byte is always 1, whatever the parameter is.
        writer.write(1 & 0xFF);
        return new ServerConnectionCommandInfo(writer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply output) throws IOException {
        ByteReader payload = new ByteReader(output.getData());
        ArrayList entries = new ArrayList();
        // The task count is an unsigned 16-bit value, from 0 to 65535.
        int count = payload.readUnsignedShort();
        for (int i = 0; i < count; ++i) {
            Task entry = new Task();
            // Reading each task from its own framed record keeps the outer reader on the next
            // task's boundary.
            byte[] payload2 = payload.readBytes();
            ByteReader inner = new ByteReader(payload2);
            // The id comes first, then two 32-bit times, then six short strings, with occurrenceId
            // before startUserId.
            entry.id = inner.readShortString();
            entry.startDate = StringUtils.toTimestamp(inner.readInt());
            entry.overdueDate = StringUtils.toTimestamp(inner.readInt());
            entry.eventCategory = inner.readShortString();
            entry.eventType = inner.readShortString();
            entry.eventId = inner.readShortString();
            entry.occurrenceId = inner.readShortString();
            entry.startUserId = inner.readShortString();
            entry.affiliationId = inner.readShortString();
            // customFieldValue is read with readString, unlike the short-string fields before it.
            entry.customFieldValue = inner.readString();

            ByteReader payload4 = new ByteReader(inner.readVarBytes());
            boolean hasProducts = payload4.hasRemaining();
            // An empty products block leaves products null rather than an empty list.
            ArrayList properties = null;
            if (hasProducts) {
                properties = new ArrayList();
                // The product count is an unsigned var-int. Each product has its own var-length
                // block, and empty blocks add nothing.
                int count2 = payload4.readUnsignedVarInt();
                for (int j = 0; j < count2; ++j) {
                    ByteReader inner2 = new ByteReader(payload4.readVarBytes());
                    Product p = null;
                    boolean hasProduct = inner2.hasRemaining();
                    if (hasProduct) {
                        p = new Product();
                        // The name is a var-string, followed by a var-int kind and a block that
                        // holds the value.
                        p.name = inner2.readVarString();
                        p.kind = inner2.readVarInt();
                        ByteReader payload2f = new ByteReader(inner2.readVarBytes());
                        // An empty value block leaves every value field at its default. Kind 1
                        // reads text, 2 an int, 3 a 32-bit time, 4 a boolean, 6 a double, and 7 a
                        // 64-bit time into the same timeValue. Any other kind, such as 5, reads
                        // nothing.
                        if (payload2f.hasRemaining()) {
                            switch (p.kind) {
                                case 1: {
                                    p.textValue = payload2f.readVarString();
                                }
                                break;

                                case 2: {
                                    p.intValue = payload2f.readVarInt();
                                }
                                break;

                                case 3: {
                                    p.timeValue = StringUtils.toTimestamp(payload2f.readInt());
                                }
                                break;

                                case 4: {
                                    p.boolValue = payload2f.readBoolean();
                                }
                                break;

                                case 6: {
                                    p.doubleValue = payload2f.readDouble();
                                }
                                break;

                                case 7: {
                                    p.timeValue = StringUtils.toTimestamp(payload2f.readLong());
                                }
                            }
                        }
                    }

                    if (p != null) {
                        properties.add(p);
                    }
                }
            }

            entry.products = properties;
            entries.add(entry);
        }

        // Entries are kept in the order the reply lists them.
        output.getConnectionCommand().setResult(entries);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        // Incoming requests are acknowledged without any action.
        return true;
    }
}
