/*
 * Sends a named, timestamped record with a list of transfers, a description, an optional owner
 * position and a location string, and reads the reply as an optional schedule. The reply starts
 * with a presence flag: when it is false the command result is null; otherwise a Schedule is
 * filled from three dates and a guardroom id. Request fields are written in one fixed order. The
 * list and the owner position are each built in a separate ByteWriter and embedded through
 * writeVarBytes, so an absent part is sent as null bytes.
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
import app.util.DataStore;
import app.util.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class ItemListCodec9 extends ServerConnectionCommandImplementation {
    public static final ItemListCodec9 INSTANCE = new ItemListCodec9();

    private ItemListCodec9() {
        super(false);
    }
    @Override protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
    @Override protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader r = new ByteReader(out.getData());
        DataStore.Schedule schedule = null;
        // A false flag skips every schedule field and leaves the result null.
        if (r.readBoolean()) {
            schedule = new DataStore.Schedule();
            // the leading string is read but not kept
            r.readShortString();
            // The dates are read in the order scheduled start, scheduled end, real start, so the sender must use the same
            // order.
            schedule.scheduledStart = StringUtils.intToDate(r.readInt());
            schedule.scheduledEnd = StringUtils.intToDate(r.readInt());
            schedule.realStart = StringUtils.intToDate(r.readInt());
            schedule.guardroomId = r.readShortString();
        }
        out.getConnectionCommand().setResult(schedule);
        return true;
    }
    @Override protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand p) {
        ByteWriter w = new ByteWriter();
        // The parameters must be a RecordItem, or this cast throws ClassCastException.
        RecordItem st = (RecordItem) p.getParameters();
        w.writeShortString(st.name);
        w.writeInt(StringUtils.dateToInt(st.timestamp));
        List<DataStore.Transfer> la = st.items;
        byte[] _lb;
        // A null list and an empty list both take the else branch and are sent the same way, as
        // null bytes.
        if (la != null && !la.isEmpty()) {
            ByteWriter _w = new ByteWriter();
            // beginList receives the list writer before any item is written, and items are then
            // taken from the iterator it returns.
            Iterator _it = ViewInflater.beginList(la, _w);
            while (_it.hasNext()) {
                DataStore.Transfer _c = (DataStore.Transfer) _it.next();
                byte[] _cb;
                // A null transfer is written as null var bytes; otherwise its id, material state
                // and notes go out as var strings, in that order.
                if (_c != null) {
                    ByteWriter _iw = new ByteWriter();
                    _iw.writeVarString(_c.id);
                    _iw.writeVarString(_c.materialState);
                    _iw.writeVarString(_c.notes);
                    _cb = _iw.buffer.toByteArray();
                } else {
                    _cb = null;
                }
                _w.writeVarBytes(_cb);
            }
            _lb = _w.buffer.toByteArray();
        } else {
            _lb = null;
        }
        w.writeVarBytes(_lb);
        w.writeVarString(st.description);
        DataStore.Location2 nv = st.owner;
        ByteWriter _nw = new ByteWriter();
        if (nv != null) {
            _nw.writeDouble(nv.latitude);
            _nw.writeDouble(nv.longitude);
            _nw.writeInt(StringUtils.dateToInt(nv.time));
        }
        // The owner position is latitude, longitude and a time as an int; a null owner sends null
        // bytes rather than an empty array.
        w.writeVarBytes(nv != null ? _nw.buffer.toByteArray() : null);
        w.writeVarString(st.location);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }
}
