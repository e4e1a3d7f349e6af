/*
 * Holds a MediaFile reference and serializes it as its record key, written as a length-prefixed
 * string.
 */
package app.model2;

import app.sync.SyncedEntity;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.IOException;

public final class MediaRecord {
    public MediaFile media;

    public static MediaRecord parse(byte[] data) {

        ByteReader reader = new ByteReader(data);
        // Empty input gives null; a blank id gives a record with no media.
        if (!reader.hasRemaining()) return null;

        MediaRecord r = new MediaRecord();

        try {
            String mediaId = reader.readVarString();
            if (!StringUtils.isBlank(mediaId)) r.media = new MediaFile(mediaId);
        } catch (IOException e) {
            // Do nothing.
        }

        return r;
    }

    public final byte[] toBytes() {
        try {
            ByteWriter.BufferedByteStream bytes = new ByteWriter.BufferedByteStream();
            SyncedEntity entity = this.media;
            // With no media, null is what gets converted to bytes.
            byte[] label = StringUtils.toBytes(entity != null ? entity.getRecordKey() : null);
            int length = label.length;
            if (length < 0) {
                throw new IllegalArgumentException("value must be positive");
            }
            // Length prefix written 7 bits at a time, lowest group first
            byte b = (byte) (length & 0x7f);
            // Example: for length 300, the low seven bits are 0x2C, written as 0xAC with the
            // continuation bit; 300 >> 7 is 2, which is written last as 0x02.
            for (int i = length >> 7; i > 0; i >>= 7) {
                bytes.write(b | 0x80);
                b = (byte) (i & 0x7f);
            }
            bytes.write(b);
            bytes.write(label, 0, length);
            return bytes.toByteArray();
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, including checked exceptions, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without being declared. The
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
