/*
 * Groups DatabaseHelper entries with an optional DeviceRecord and CachedBitmap, and converts them
 * to and from three consecutive length-prefixed blocks in that order. The entry block is itself a
 * run of length-prefixed rows, each holding dbName, label, subtitle, a meta bitmap block and a
 * nullable enabled value. parse hands the entry block to parseEntries, which also reloads each
 * row's database entity by dbName. hasEnabledEntry scans the entries for a database that requires
 * a signature.
 */
package app.model2;

import android.content.Context;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import lombok.SneakyThrows;

import java.io.IOException;
import java.util.ArrayList;

public final class EventBundle {

    public EventBundle() {
    }

    /**
     * Adds one helper per table name; a null array leaves the list empty.
     */
    public EventBundle(Context context, String[] tableNames) {
        if (tableNames != null) {
            for (String name : tableNames) {
                entries.add(new DatabaseHelper(context, name));
            }
        }
    }

    public final ArrayList<DatabaseHelper> entries = new ArrayList<DatabaseHelper>();
    public DeviceRecord device;
    public CachedBitmap settings;

    /**
     * Reads rows until the data runs out, and skips an empty row. A row cut short keeps the fields
     * read so far and is still added. A failure while reading a row's own length prefix propagates
     * as IOException.
     */
    public static ArrayList parseEntries(Context context, byte[] data) throws IOException {
        ArrayList entries = new ArrayList();
        ByteReader reader = new ByteReader(data);
        while (reader.hasRemaining()) {
            byte[] rowData = reader.readVarBytes();
            DatabaseHelper entry = null;

            ByteReader child = new ByteReader(rowData);
            if (child.hasRemaining()) {
                DatabaseHelper helper = entry = new DatabaseHelper(context, null);

                try {
                    helper.dbName = child.readVarString();
                    helper.label = child.readVarString();
                    helper.subtitle = child.readVarString();

                    byte[] binary = child.readVarBytes();
                    helper.meta = CachedBitmap.fromBytes(binary);

                    helper.enabled = child.readNullableBoolean();
                } catch (IOException e) {
                }

                // Runs after the try, so the entity loads whenever dbName was read, even if later
                // fields failed.
                if (!StringUtils.isEmpty(helper.dbName)) {
                    helper.database.loadByStringId(context, helper.dbName);
                }
            }
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Empty input returns null. Entries are added only if the whole entry block parses. Any
     * IOException leaves that part and later parts unset, but the bundle is still returned.
     */
    public static EventBundle parse(Context context, byte[] data) {
        EventBundle event = null;
        ByteReader reader = new ByteReader(data);

        if (reader.hasRemaining()) {
            event = new EventBundle();

            try {
                ArrayList arr = parseEntries(context, reader.readVarBytes());
                event.entries.addAll(arr);

                byte[] binary = reader.readVarBytes();
                event.device = DeviceRecord.parse(binary);

                binary = reader.readVarBytes();
                event.settings = CachedBitmap.fromBytes(binary);
            } catch (IOException e) {
            }
        }
        return event;
    }

    public final boolean hasEnabledEntry() {
        // Returns at the first match; an empty list gives false.
        for (DatabaseHelper entry : (ArrayList<DatabaseHelper>) entries) {
            if (entry.database.signatureRequired)
                return true;
        }
        return false;
    }

    @SneakyThrows
    public final byte[] toBytes() {
        ByteWriter writer = new ByteWriter();

        byte[] arr = null;
        // An empty list writes the same null block as having no entries.
        if (entries != null && !entries.isEmpty()) {
            ByteWriter.BufferedByteStream bos = new ByteWriter.BufferedByteStream();
            for (DatabaseHelper entry : (ArrayList<DatabaseHelper>) entries) {
                ByteWriter entryWriter = new ByteWriter();
                entryWriter.writeVarString(entry.dbName);
                entryWriter.writeVarString(entry.label);
                entryWriter.writeVarString(entry.subtitle);
                entryWriter.writeVarBytes(entry.meta != null ? entry.meta.toBytes() : null);
                // The nullable Boolean becomes null, 1 or 0, so readNullableBoolean in
                // parseEntries can tell unset from false.
                entryWriter.writeNullableInt(entry.enabled != null ? (entry.enabled ? 1 : 0) : null);
                byte[] entryData = entryWriter.toArray();
                // Each row gets a varint length before its bytes. For a 200-byte row, 200 & 0x7f =
                // 72 and 200 >> 7 = 1, giving 0xC8 then 0x01.
                int length = entryData != null ? entryData.length : 0;
                if (length < 0) {
                    throw new IllegalArgumentException("value must be positive");
                }
                // length prefix, 7 bits per byte, low bits first
                byte lengthByte = (byte) (length & 0x7f);
                for (int rest = length >> 7; rest > 0; rest >>= 7) {
                    bos.write(lengthByte | 0x80);
                    lengthByte = (byte) (rest & 0x7f);
                }
                bos.write(lengthByte);
                if (length > 0) {
                    bos.write(entryData, 0, length);
                }
            }
            arr = bos.toByteArray();
        }
        writer.writeVarBytes(arr);

        byte[] binary = null;
        if (device != null) {
            binary = device.toBytes();
        }
        writer.writeVarBytes(binary);

        binary = null;
        if (settings != null) {
            binary = settings.toBytes();
        }
        writer.writeVarBytes(binary);
        return writer.toArray();
    }
}
