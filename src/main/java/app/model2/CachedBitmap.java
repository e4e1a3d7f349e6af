/*
 * Holds one picture as compressed bytes plus a soft-referenced decoded Bitmap, and serialises the
 * bytes with their compression settings. setBitmap compresses a Bitmap into data, and getBitmap
 * decodes data again once the soft reference has been cleared, so data is the lasting copy and the
 * Bitmap may vanish under memory pressure. toBytes and fromBytes write and read the same field
 * order.
 */
package app.model2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;

import com.nortedor.mpost.business.dom.PictureHolderBSE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public final class CachedBitmap {
    /**
     * May be cleared by the garbage collector under memory pressure; getBitmap rebuilds it from
     * data.
     */
    public SoftReference<Bitmap> cachedBitmap;
    public String contentType;
    public byte[] data;
    /**
     * Format and quality are fixed at construction and drive every compress in setBitmap.
     */
    public final Bitmap.CompressFormat format;
    public final int quality;
    public boolean hasData;

    /**
     * A null format falls back to JPEG; quality goes to Bitmap.compress unchanged, which expects 0
     * to 100.
     */
    public CachedBitmap(Bitmap.CompressFormat format, int quality) {
        this.format = (format == null) ? Bitmap.CompressFormat.JPEG : format;
        this.quality = quality;
    }

    /**
     * The same picture as the business layer holds it: its bytes, its upload reference and its
     * flag. Null for a null picture.
     */
    public static CachedBitmap fromPicture(PictureHolderBSE picture) {
        if (picture == null) return null;
        final CachedBitmap bitmap = new CachedBitmap(picture.getCompressFormat(), picture.getCompressQuality());
        bitmap.data = picture.getPictureData();
        bitmap.contentType = picture.getPictureUrl();
        bitmap.hasData = picture.isGdprPersonal();
        return bitmap;
    }

    /**
     * Field order is format name, quality, data, contentType, then hasData as one byte; fromBytes
     * must read in exactly this order.
     */
    public final byte[] toBytes() {
        final ByteWriter writer = new ByteWriter();
        writer.writeVarString(format.toString());
        writer.writeVarInt(quality);
        writer.writeVarBytes(data);
        writer.writeVarString(contentType);
        writer.writeByte(hasData ? 1 : 0);
        return writer.buffer.toByteArray();
    }

    /**
     * An empty array gives null rather than an exception; a format name that is not a
     * CompressFormat constant makes valueOf throw IllegalArgumentException, which is not caught
     * here.
     */
    public static CachedBitmap fromBytes(byte[] data) throws IOException {
        final ByteReader reader = new ByteReader(data);

        CachedBitmap bitmap = null;
        if (reader.hasRemaining()) {
            final String fmtStr = reader.readVarString();
            final Bitmap.CompressFormat fmt = Bitmap.CompressFormat.valueOf(fmtStr);
            final int quality = reader.readVarInt();
            bitmap = new CachedBitmap(fmt, quality);
            bitmap.data = reader.readVarBytes();
            bitmap.contentType = reader.readVarString();
            bitmap.hasData = reader.readBoolean();
        }

        return bitmap;
    }

    // -------------------------------------------------------------------------- PROPERTIES

    public final String getFileExtension() {
        // Any other CompressFormat constant falls through to null.
        switch (format) {
            case PNG: return "png";
            case JPEG: return "jpg";
            case WEBP: return "webp";
        }

        return null;
    }

    public final boolean hasImageData() {
        return (data != null && data.length > 0);
    }

    /**
     * Clears the bytes, the reference and contentType first, so a null bitmap or a failed compress
     * leaves no data; hasData is not changed.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.cachedBitmap = null;
        this.data = null;
        this.contentType = null;

        if (bitmap != null) {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (bitmap.compress(format, quality, stream)) {
                cachedBitmap = new SoftReference<>(bitmap);
                data = stream.toByteArray();
            }
        }
    }

    /**
     * Tries the soft reference first; if it is empty and bytes exist, decodes them and caches the
     * result. Decode errors are swallowed and give null.
     */
    public final Bitmap getBitmap() {
        Bitmap bitmap = null;

        if (cachedBitmap != null)
            bitmap = cachedBitmap.get();

        if (bitmap == null && data != null) {
            try {
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
            } catch (Exception e) {
            }

            if (bitmap != null)
                cachedBitmap = new SoftReference<>(bitmap);
        }

        return bitmap;
    }
}
