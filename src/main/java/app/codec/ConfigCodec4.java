/*
 * Encodes an order and its product lines into a request payload, and reads the reply as one short
 * string that becomes the command's result. getCommandInfo writes a fixed header, then a block of
 * optional tagged entries, then the product lines. Each nested block is first built in its own
 * ByteWriter and then embedded into the main writer as a byte array. The singleton INSTANCE holds
 * no state, so every call builds fresh writers. The order of writes in getCommandInfo is the wire
 * format and must match the receiver exactly.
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
import app.util.DataStore;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ConfigCodec4 extends ServerConnectionCommandImplementation {
    /**
     * Shared singleton; the private constructor keeps it the only instance.
     */
    public static final ConfigCodec4 INSTANCE = new ConfigCodec4();

    private ConfigCodec4() {
        super(false);
    }
    /**
     * Incoming requests are not read; the method only returns true.
     */
    @Override protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
    /**
     * The reply payload is a single short string, stored unchanged as the command result; any
     * bytes after it are not read.
     */
    @Override protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader r = new ByteReader(out.getData());
        out.getConnectionCommand().setResult(r.readShortString());
        return true;
    }
    @Override protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand p) {
        ByteWriter w = new ByteWriter();
        // The command's parameters must be a TargetHolder, or this cast throws ClassCastException.
        TargetHolder st = (TargetHolder) p.getParameters();
        // A missing target is replaced by an empty Order, so the fixed header is still written in
        // full, using whatever defaults Order's fields hold.
        DataStore.Order t = st.target != null ? st.target : new DataStore.Order();
        w.writeShortString(t.orderNumber);
        w.writeShortString(t.customerName);
        w.writeShortString(t.status);
        w.writeShortString(t.currency);
        // Both dates go out as ints from StringUtils.dateToInt, placedAt before shippedAt.
        w.writeInt(StringUtils.dateToInt(t.placedAt));
        w.writeInt(StringUtils.dateToInt(t.shippedAt));
        // The enabled flag comes from the holder, not the order, and is sent as one byte, 1 or 0.
        w.writeByte(st.enabled ? 1 : 0);
        // optional fields as tagged entries: tag byte, 3-byte big-endian length, body
        ArrayList<byte[]> entries = new ArrayList<>();
        // Tag 1 carries the location as latitude then longitude.
        if (t.location != null) {
            ByteWriter.BufferedByteStream _e1 = new ByteWriter.BufferedByteStream();
            _e1.write(1);
            ByteWriter _bb = new ByteWriter();
            _bb.writeDouble(t.location.latitude);
            _bb.writeDouble(t.location.longitude);
            byte[] _body = _bb.buffer.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            // The body length is split into three bytes, high byte first; a 300-byte body (0x12C)
            // gives 0x00 0x01 0x2C.
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e1.write(_lb, 0, _lb.length);
            // An empty body writes only the tag and three zero length bytes.
            if (_bl > 0) _e1.write(_body, 0, _body.length);
            entries.add(_e1.toByteArray());
        }
        // Tags 2, 4 and 9 each carry one long, sent only when the boxed value is not null.
        if (t.totalCents != null) {
            ByteWriter.BufferedByteStream _e2 = new ByteWriter.BufferedByteStream();
            _e2.write(2);
            ByteWriter _bb = new ByteWriter();
            _bb.writeLong(t.totalCents);
            byte[] _body = _bb.buffer.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e2.write(_lb, 0, _lb.length);
            if (_bl > 0) _e2.write(_body, 0, _body.length);
            entries.add(_e2.toByteArray());
        }
        // Tag 3 packs the counter's total as a long, followed by its slot as a short.
        if (t.counter != null) {
            ByteWriter.BufferedByteStream _e3 = new ByteWriter.BufferedByteStream();
            _e3.write(3);
            ByteWriter _bb = new ByteWriter();
            _bb.writeLong(t.counter.total);
            _bb.writeShort(t.counter.slot);
            byte[] _body = _bb.buffer.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e3.write(_lb, 0, _lb.length);
            if (_bl > 0) _e3.write(_body, 0, _body.length);
            entries.add(_e3.toByteArray());
        }
        if (t.weight != null) {
            ByteWriter.BufferedByteStream _e4 = new ByteWriter.BufferedByteStream();
            _e4.write(4);
            ByteWriter _bb = new ByteWriter();
            _bb.writeLong(t.weight);
            byte[] _body = _bb.buffer.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e4.write(_lb, 0, _lb.length);
            if (_bl > 0) _e4.write(_body, 0, _body.length);
            entries.add(_e4.toByteArray());
        }
        // String fields are checked with isNullOrEmpty, so an empty string is left out just like
        // null; tags 5, 6, 7, 8 and 11 share this layout.
        if (!StringUtils.isNullOrEmpty(t.code)) {
            String text = t.code;
            ByteWriter.BufferedByteStream _e5 = new ByteWriter.BufferedByteStream();
            _e5.write(5);
            ByteWriter.BufferedByteStream _bb = new ByteWriter.BufferedByteStream();
            // Inside the body, the UTF-8 bytes are preceded by their own varint byte count, in
            // addition to the entry's three-byte length.
            byte[] _us = StringUtils.toUtf8(text);
            int _len = _us.length;
            if (_len < 0) throw new IllegalArgumentException("value must be positive");
            int _value = _len;
            byte _b;
            // length as a varint, seven bits per byte
            for (_b = (byte)(_value & 127); (_value >>= 7) > 0; _b = (byte)(_value & 127)) _bb.write(_b | 128);
            _bb.write(_b);
            _bb.write(_us, 0, _len);
            byte[] _body = _bb.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e5.write(_lb, 0, _lb.length);
            if (_bl > 0) _e5.write(_body, 0, _body.length);
            entries.add(_e5.toByteArray());
        }
        if (!StringUtils.isNullOrEmpty(t.label)) {
            String text = t.label;
            ByteWriter.BufferedByteStream _e6 = new ByteWriter.BufferedByteStream();
            _e6.write(6);
            ByteWriter.BufferedByteStream _bb = new ByteWriter.BufferedByteStream();
            byte[] _us = StringUtils.toUtf8(text);
            int _len = _us.length;
            if (_len < 0) throw new IllegalArgumentException("value must be positive");
            int _value = _len;
            byte _b;
            for (_b = (byte)(_value & 127); (_value >>= 7) > 0; _b = (byte)(_value & 127)) _bb.write(_b | 128);
            _bb.write(_b);
            _bb.write(_us, 0, _len);
            byte[] _body = _bb.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e6.write(_lb, 0, _lb.length);
            if (_bl > 0) _e6.write(_body, 0, _body.length);
            entries.add(_e6.toByteArray());
        }
        if (!StringUtils.isNullOrEmpty(t.note)) {
            String text = t.note;
            ByteWriter.BufferedByteStream _e7 = new ByteWriter.BufferedByteStream();
            _e7.write(7);
            ByteWriter.BufferedByteStream _bb = new ByteWriter.BufferedByteStream();
            byte[] _us = StringUtils.toUtf8(text);
            int _len = _us.length;
            if (_len < 0) throw new IllegalArgumentException("value must be positive");
            int _value = _len;
            byte _b;
            for (_b = (byte)(_value & 127); (_value >>= 7) > 0; _b = (byte)(_value & 127)) _bb.write(_b | 128);
            _bb.write(_b);
            _bb.write(_us, 0, _len);
            byte[] _body = _bb.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e7.write(_lb, 0, _lb.length);
            if (_bl > 0) _e7.write(_body, 0, _body.length);
            entries.add(_e7.toByteArray());
        }
        if (!StringUtils.isNullOrEmpty(t.tag)) {
            String text = t.tag;
            ByteWriter.BufferedByteStream _e8 = new ByteWriter.BufferedByteStream();
            _e8.write(8);
            ByteWriter.BufferedByteStream _bb = new ByteWriter.BufferedByteStream();
            byte[] _us = StringUtils.toUtf8(text);
            int _len = _us.length;
            if (_len < 0) throw new IllegalArgumentException("value must be positive");
            int _value = _len;
            byte _b;
            for (_b = (byte)(_value & 127); (_value >>= 7) > 0; _b = (byte)(_value & 127)) _bb.write(_b | 128);
            _bb.write(_b);
            _bb.write(_us, 0, _len);
            byte[] _body = _bb.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e8.write(_lb, 0, _lb.length);
            if (_bl > 0) _e8.write(_body, 0, _body.length);
            entries.add(_e8.toByteArray());
        }
        if (t.taxCents != null) {
            ByteWriter.BufferedByteStream _e9 = new ByteWriter.BufferedByteStream();
            _e9.write(9);
            ByteWriter _bb = new ByteWriter();
            _bb.writeLong(t.taxCents);
            byte[] _body = _bb.buffer.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e9.write(_lb, 0, _lb.length);
            if (_bl > 0) _e9.write(_body, 0, _body.length);
            entries.add(_e9.toByteArray());
        }
        // Tag 10 holds the four address parts as var strings, in the order line1, city, country,
        // postalCode.
        if (t.address != null) {
            ByteWriter.BufferedByteStream _e10 = new ByteWriter.BufferedByteStream();
            _e10.write(10);
            ByteWriter _bb = new ByteWriter();
            _bb.writeVarString(t.address.line1);
            _bb.writeVarString(t.address.city);
            _bb.writeVarString(t.address.country);
            _bb.writeVarString(t.address.postalCode);
            byte[] _body = _bb.buffer.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e10.write(_lb, 0, _lb.length);
            if (_bl > 0) _e10.write(_body, 0, _body.length);
            entries.add(_e10.toByteArray());
        }
        if (!StringUtils.isNullOrEmpty(t.region)) {
            String text = t.region;
            ByteWriter.BufferedByteStream _e11 = new ByteWriter.BufferedByteStream();
            _e11.write(11);
            ByteWriter.BufferedByteStream _bb = new ByteWriter.BufferedByteStream();
            byte[] _us = StringUtils.toUtf8(text);
            int _len = _us.length;
            if (_len < 0) throw new IllegalArgumentException("value must be positive");
            int _value = _len;
            byte _b;
            for (_b = (byte)(_value & 127); (_value >>= 7) > 0; _b = (byte)(_value & 127)) _bb.write(_b | 128);
            _bb.write(_b);
            _bb.write(_us, 0, _len);
            byte[] _body = _bb.toByteArray();
            int _bl = _body != null ? _body.length : 0;
            byte[] _lb = new byte[] { (byte)((_bl >> 16) & 0xff), (byte)((_bl >> 8) & 0xff), (byte)(_bl & 0xff) };
            _e11.write(_lb, 0, _lb.length);
            if (_bl > 0) _e11.write(_body, 0, _body.length);
            entries.add(_e11.toByteArray());
        }
        // The tagged block is a short entry count followed by each entry as a byte array; the
        // whole block is then embedded as one byte array in the main payload.
        ByteWriter _pb = new ByteWriter();
        int _n = entries.size();
        _pb.writeShort(_n);
        for (int _i = 0; _i < _n; _i++) _pb.writeByteArray(entries.get(_i));
        w.writeByteArray(_pb.buffer.toByteArray());
        List<DataStore.Product> lc = t.lines;
        ByteWriter _w = new ByteWriter();
        // A null list is sent as a count of zero, the same as an empty list.
        int _sz = lc != null ? lc.size() : 0;
        _w.writeShort(_sz);
        for (int _i = 0; _i < _sz; _i++) {
            DataStore.Product _c = lc.get(_i);
            ByteWriter _iw = new ByteWriter();
            // A null product is written as a default Product, so every position in the list still
            // produces a record.
            if (_c == null) _c = new DataStore.Product();
            _iw.writeShortString(_c.sku);
            // The kind byte selects which value layout follows, so the receiver must read the kind
            // before decoding the value blob.
            _iw.writeByte(_c.kind);
            ByteWriter _vw = new ByteWriter();
            // A kind outside 1 to 7 matches no case and leaves the value blob empty.
            switch (_c.kind) {
            case 1: {
                byte[] _sb = StringUtils.toUtf8(_c.text);
                int _bl = _sb.length;
                // The byte length is capped at 16777215 so it fits the three-byte medium field,
                // and only that many bytes are copied; the visible flag follows the text.
                if (_bl > 16777215) { _bl = 16777215; }
                _vw.writeMedium(_bl);
                _vw.buffer.write(_sb, 0, _bl); _vw.writeByte(_c.visible ? 1 : 0); break;
            }
            case 2: _vw.writeInt(_c.quantity); break;
            case 3: _vw.writeInt(StringUtils.dateToInt(_c.date)); break;
            case 4: _vw.writeByte(_c.flagged ? 1 : 0); break;
            // For kind 5, a null origin leaves the blob empty rather than writing coordinates.
            case 5: if (_c.origin != null) { _vw.writeDouble(_c.origin.latitude); _vw.writeDouble(_c.origin.longitude); } break;
            case 6: _vw.writeDouble(_c.weight); break;
            // Kind 7 sends the date as a long via dateToLong, while kind 3 uses the int form.
            case 7: _vw.writeLong(StringUtils.dateToLong(_c.date)); break;
            }
            // The value blob is embedded as one byte array between the kind byte and the title.
            _iw.writeByteArray(_vw.buffer.toByteArray());
            _iw.writeString(_c.title);
            _iw.writeString(_c.subtitle);
            _iw.writeByte(_c.active ? 1 : 0);
            _iw.writeByte(_c.taxable ? 1 : 0);
            DataStore.Discount _nv = _c.discount;
            // With no discount, writeVarBytes receives null in place of the discount record.
            byte[] _nb = null;
            if (_nv != null) {
                ByteWriter _dw = new ByteWriter();
                // The discount fields go out in a fixed order: field type, application form,
                // person flag, sent date as an int, done, image and media URLs, then both upload
                // flags.
                _dw.writeShortString(_nv.fieldType);
                _dw.writeVarString(_nv.appForm);
                _dw.writeByte(_nv.appPerson ? 1 : 0);
                _dw.writeInt(StringUtils.dateToInt(_nv.sentDate));
                _dw.writeShortString(_nv.done);
                _dw.writeVarString(_nv.imageUrl);
                _dw.writeVarString(_nv.mediaUrl);
                _dw.writeByte(_nv.imageUploaded ? 1 : 0);
                _dw.writeByte(_nv.mediaUploaded ? 1 : 0);
                _nb = _dw.buffer.toByteArray();
            }
            _iw.writeVarBytes(_nb);
            // Each product record is embedded in the list writer as its own byte array, after the
            // short count written above.
            _w.writeByteArray(_iw.buffer.toByteArray());
        }
        w.writeByteArray(_w.buffer.toByteArray());
        // The final payload is the header, then the tagged block, then the product list, in that
        // order.
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }
}
