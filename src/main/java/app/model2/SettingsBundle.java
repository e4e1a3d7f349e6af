/*
 * Groups Repository entries with an optional DeviceRecord and CachedBitmap, and converts them to
 * and from three consecutive length-prefixed blocks in that order. Each entry row holds key,
 * settings id, folder, a DeviceRecord block, token and a nullable ready value. parse hands the
 * entry block to parseEntries, which rebuilds each Repository and then loads its database entity
 * by key and its settings entity by the stored id. hasEnabledEntry looks for an entry whose
 * database requires a signature.
 */
package app.model2;

import android.content.Context;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import lombok.SneakyThrows;

import java.io.IOException;
import java.util.ArrayList;

public final class SettingsBundle {

    public final ArrayList<Repository> entries = new ArrayList<Repository>();
    public DeviceRecord device;
    public CachedBitmap settings;

    /**
     * Reads rows until the data runs out, and skips an empty row. A row cut short keeps the fields
     * read so far and is still added; this includes a row whose DeviceRecord block fails to parse.
     */
    public static ArrayList parseEntries(Context context, byte[] data) throws IOException {
        ArrayList entries = new ArrayList();
        ByteReader reader = new ByteReader(data);
        while (reader.hasRemaining()) {
            byte[] entryData = reader.readVarBytes();
            Repository entry = null;

            ByteReader entryReader = new ByteReader(entryData);
            if (entryReader.hasRemaining()) {
                Repository result = entry = new Repository(context, null, null, null);

                // The settings id lives only in this local and drives the settings load; toBytes
                // writes settings.eventId in the same slot.
                String code = null;
                try {
                    result.key = entryReader.readVarString();
                    code = entryReader.readVarString();
                    result.folder = entryReader.readVarString();

                    byte[] informationData = entryReader.readVarBytes();
                    result.listener = DeviceRecord.parse(informationData);

                    result.token = entryReader.readVarString();

                    result.ready = entryReader.readNullableBoolean();
                } catch (IOException e) {
                }

                // Loads run after the try, so a key or id read before a failure still loads its
                // entity.
                if (!StringUtils.isEmpty(result.key)) {
                    result.database.loadByStringId(context, result.key);
                }

                if (!StringUtils.isEmpty(code)) {
                    result.settings.loadByStringId(context, code);
                }
            }
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Empty input returns null. Entries are added only if the whole entry block parses. An
     * IOException leaves that part and later parts unset, but the bundle is still returned.
     */
    public static SettingsBundle parse(Context context, byte[] data) {
        SettingsBundle event = null;
        ByteReader reader = new ByteReader(data);

        if (reader.hasRemaining()) {
            event = new SettingsBundle();

            try {
                ArrayList entries = parseEntries(context, reader.readVarBytes());
                event.entries.addAll(entries);

                byte[] informationData = reader.readVarBytes();
                event.device = DeviceRecord.parse(informationData);

                byte[] layoutData = reader.readVarBytes();
                event.settings = CachedBitmap.fromBytes(layoutData);
            } catch (IOException e) {
            }
        }
        return event;
    }

    public final boolean hasEnabledEntry() {
        // Stops at the first match; no entries gives false.
        for (Repository entry : (ArrayList<Repository>) entries) {
            if (entry.database.signatureRequired)
                return true;
        }
        return false;
    }

    @SneakyThrows
    public final byte[] toBytes() {
        ByteWriter writer = new ByteWriter();

        byte[] byteArray = null;
        if (entries != null && !entries.isEmpty()) {
            ByteWriter.BufferedByteStream byteStream = new ByteWriter.BufferedByteStream();
            for (Repository entry : (ArrayList<Repository>) entries) {
                ByteWriter entryWriter = new ByteWriter();
                entryWriter.writeVarString(entry.key);
                entryWriter.writeVarString(entry.settings.eventId);
                entryWriter.writeVarString(entry.folder);
                entryWriter.writeVarBytes(entry.listener != null ? entry.listener.toBytes() : null);
                entryWriter.writeVarString(entry.token);
                // ready is written as null, 1 or 0 so its unset state survives.
                entryWriter.writeNullableInt(entry.ready != null ? (entry.ready ? 1 : 0) : null);
                byte[] entryData = entryWriter.toArray();
                // For a 130-byte row, 130 & 0x7f = 2 and 130 >> 7 = 1, so 0x82 then 0x01 precede
                // its bytes.
                int length = entryData != null ? entryData.length : 0;
                if (length < 0) {
                    throw new IllegalArgumentException("value must be positive");
                }
                // length prefix, 7 bits per byte, low bits first
                byte lengthByte = (byte) (length & 0x7f);
                for (int rest = length >> 7; rest > 0; rest >>= 7) {
                    byteStream.write(lengthByte | 0x80);
                    lengthByte = (byte) (rest & 0x7f);
                }
                byteStream.write(lengthByte);
                if (length > 0) {
                    byteStream.write(entryData, 0, length);
                }
            }
            byteArray = byteStream.toByteArray();
        }
        writer.writeVarBytes(byteArray);

        byte[] writerData = null;
        if (device != null) {
            writerData = device.toBytes();
        }
        writer.writeVarBytes(writerData);

        writerData = null;
        if (settings != null) {
            writerData = settings.toBytes();
        }
        writer.writeVarBytes(writerData);
        return writer.toArray();
    }
}
