/*
 * Sends an id as a length-prefixed string and decodes the reply into a Listing. The reply has
 * fixed header fields, then a count of groups, then a tags block and a maintenance-items block.
 * Groups hold employees, and employees hold departments. Each nested record is framed with
 * readBytes and read through its own sub-reader, so every level consumes exactly its record. The
 * Listing's id is copied from the command's own parameters, not read from the reply.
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
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import app.util.Department;
import app.util.Employee;
import app.util.Group;
import app.util.Listing;
import app.util.model.Maintenance;
import java.io.IOException;
import java.util.ArrayList;

public final class DetailCodec2 extends ServerConnectionCommandImplementation {
    public static final DetailCodec2 INSTANCE = new DetailCodec2();

    private DetailCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // The parameters must be a String, or the cast throws ClassCastException.
        String id = (String) call.getParameters();
        BufferedByteStream writer = new BufferedByteStream();
        byte[] bytes = StringUtils.toBytes(id);
        int len = bytes.length;
        // The length is capped at 255 so it fits the single length byte. Longer ids are sent as
        // their first 255 bytes.
        if (len > 255) {
            len = 255;
        }
        writer.write(len & 0xFF);
        writer.write(bytes, 0, len);
        return new ServerConnectionCommandInfo(writer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply output) throws IOException {
        ByteReader payload = new ByteReader(output.getData());
        Listing data = new Listing();
        ServerConnectionCommand call = output.getConnectionCommand();
        // The reply does not repeat the id, so it is taken from the parameters the request was
        // built from.
        data.id = (String) call.getParameters();
        // The header fields are read in a fixed order. Reordering any read misaligns every field
        // after it.
        data.title = payload.readShortString();
        data.description = payload.readString();
        data.status = payload.readShortString();
        data.active = payload.readBoolean();
        data.owner = payload.readShortString();
        data.updatedAt = StringUtils.toTimestamp(payload.readInt());
        data.archived = payload.readBoolean();
        data.category = payload.readShortString();
        // The group count is an unsigned 16-bit value, from 0 to 65535.
        int sessionCount = payload.readUnsignedShort();
        data.groups = new ArrayList();
        int s = 0;
        // Each pass with s below sessionCount reads one group at the bottom of the loop. Once s
        // reaches the count, the tail sections are read and the loop breaks. With a count of 0,
        // the first pass goes straight to the tail.
        while (true) {
            if (s >= sessionCount) {
                // An empty tags block leaves tags null rather than an empty list.
                ByteReader tagStream = new ByteReader(payload.readVarBytes());
                boolean hasTags = tagStream.hasRemaining();
                ArrayList tags;
                if (hasTags) {
                    tags = new ArrayList();
                    int count = tagStream.readUnsignedVarInt();
                    // each step reads one string into the list and advances the index
                    for (int i = 0; i < count; i = ViewInflater.readNext(tagStream, tags, i, 1)) {}
                } else {
                    tags = null;
                }
                data.tags = tags;

                // Maintenance items use the same pattern: a count, then one block per item. Empty
                // item blocks are skipped, and an empty section leaves the list null.
                ByteReader productStream = new ByteReader(payload.readVarBytes());
                boolean hasItem = productStream.hasRemaining();
                ArrayList products = null;
                if (hasItem) {
                    products = new ArrayList();
                    int count = productStream.readUnsignedVarInt();
                    for (int i = 0; i < count; ++i) {
                        ByteReader inner = new ByteReader(productStream.readVarBytes());
                        Maintenance product = null;
                        boolean h = inner.hasRemaining();
                        if (h) {
                            product = new Maintenance();
                            // A var-int type and a var-string label come first, then four booleans
                            // in the order enabled, visible, required, editable.
                            product.type = inner.readVarInt();
                            product.label = inner.readVarString();
                            product.enabled = inner.readBoolean();
                            product.visible = inner.readBoolean();
                            product.required = inner.readBoolean();
                            product.editable = inner.readBoolean();
                        }

                        if (product != null) {
                            products.add(product);
                        }
                    }
                }

                data.maintenanceItems = products;
                // The result is set only after every section has been read. A read that throws
                // earlier leaves call.getResult() untouched by this method.
                call.setResult(data);
                break;
            }

            // Each group arrives as one readBytes record. Its fields and employees are read from
            // the sub-reader.
            ByteReader session = new ByteReader(payload.readBytes());
            Group group = new Group();
            group.id = session.readShortString();
            group.name = session.readShortString();
            group.position = session.readUnsignedShort();
            // Employee and department counts are unsigned 16-bit values read inside their parent
            // record.
            int participantCount = session.readUnsignedShort();
            group.employees = new ArrayList();
            for (int p = 0; p < participantCount; ++p) {
                // Each employee is a nested readBytes record. Notes, status and level are read
                // only after its departments.
                ByteReader participant = new ByteReader(session.readBytes());
                Employee person = new Employee();
                person.id = participant.readShortString();
                person.fullName = participant.readString();
                person.role = participant.readShortString();
                person.active = participant.readBoolean();
                person.rank = participant.readUnsignedShort();
                person.title = participant.readShortString();
                int gotCount = participant.readUnsignedShort();
                person.departments = new ArrayList();
                for (int gi = 0; gi < gotCount; ++gi) {
                    ByteReader got = new ByteReader(participant.readBytes());
                    Department gotItem = new Department();
                    gotItem.id = got.readShortString();
                    gotItem.name = got.readShortString();
                    gotItem.order = got.readUnsignedShort();
                    person.departments.add(gotItem);
                }

                person.notes = participant.readString();
                person.status = participant.readShortString();
                // The level is read with readNullableInt, unlike the unsigned short rank above.
                person.level = participant.readNullableInt();
                group.employees.add(person);
            }

            // Groups are appended in wire order.
            data.groups.add(group);
            ++s;
        }
        // Reached only through the break, after the result has been set.
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        // Incoming requests are acknowledged without any action.
        return true;
    }
}
