package app.protocol;

import app.model3.Item;
import app.model3.ToggleState;

import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Field readers and writers the push-to-talk packets share. A nullable value is a 1-byte present
 * flag followed by the value.
 */
final class ProtocolData {
    private ProtocolData() {
    }

    static void writeString(Tools.Buffer.Writer w, String v) {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
            w.putString(v);
    }

    static String readString(Tools.Buffer.Reader r) throws IOException {
        return (r.peekInt8() != 0) ? r.pullString() : null;
    }

    /**
     * Service allowed, internal ID, UDP port, AES key, can talk, is recorded.
     */
    static PacketData readPacketData(Tools.Buffer.Reader r) throws IOException {
        PacketData data = new PacketData();
        data.valid = r.peekInt8() != 0;
        data.sequence = r.pullInt();
        data.timeout = r.pullInt();
        data.payload = (r.peekInt8() != 0) ? r.pullBuffer() : null;
        data.info = new ToggleState();
        data.info.selected = r.peekInt8() != 0;
        data.info.expanded = r.peekInt8() != 0;
        return data;
    }

    /**
     * A member: user ID (rank), display name (label) and user code; null when absent.
     */
    static Item readItem(Tools.Buffer.Reader r) throws IOException {
        if (r.peekInt8() == 0)
            return null;
        int id = r.pullInt();
        String label = readString(r);
        return new Item(label, id, readString(r));
    }

    /**
     * A count, then each member.
     */
    static ArrayList<Item> readItems(Tools.Buffer.Reader r) throws IOException {
        int count = r.pullUInt();
        ArrayList<Item> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
            items.add(readItem(r));
        return items;
    }
}
