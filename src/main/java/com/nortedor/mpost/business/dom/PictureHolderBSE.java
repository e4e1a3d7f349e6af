package com.nortedor.mpost.business.dom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nortedor.shared.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * Encapsulate a Bitmap picture that can be serialized / unserialized
 * using element buffer internal structure.
 */
public class PictureHolderBSE {
    private SoftReference<Bitmap> m_bitmapReference;
    private Bitmap.CompressFormat m_compressFormat;
    private int m_compressQuality;
    private byte[] m_pictureData;
    private String m_pictureUrl;
    private boolean m_isGdprPersonal;

    /**
     * Gets file extension option based on compression format.
     * @return extension: jpg, png, webp
     */
    public String getFileExtension() {
        switch(m_compressFormat) {
            case PNG: return "png";
            case JPEG: return "jpg";
            case WEBP: return "webp";
        }

        return null;
    }

    /**
     * Test if picture data is provided by current object (accessible by {@link #getPictureData()}
     * @return true when stored picture data is present
     */
    public boolean hasPictureData() { return m_pictureData != null && m_pictureData.length > 0; }

    public byte[] getPictureData() {
        return m_pictureData;
    }

    /**
     * Test if an URL indicate where image can be downloaded
     * If function return true, accessor {@link #getPictureUrl()} will return a value.
     * @return true when PictureUrl is set
     */
    public boolean hasPictureUrl() { return !Tools.Strings.isEmpty(m_pictureUrl); }

    public String getPictureUrl() { return m_pictureUrl; }
    public Bitmap.CompressFormat getCompressFormat() { return m_compressFormat; }
    public int getCompressQuality() { return m_compressQuality; }
    public void setPictureUrl(String url) { m_pictureUrl = url; }

    /**
     * This will load Bitmap from embedded picture data if needed.
     * This operation can be heavy, so it is recommended to only
     * call it in background thread.
     * @return actual picture as Bitmap if present, otherwise null
     */
    public Bitmap getBitmap() {
        Bitmap result = m_bitmapReference != null ? m_bitmapReference.get(): null;
        if(result == null && m_pictureData != null) {
            try {
                result = BitmapFactory.decodeStream(new ByteArrayInputStream(m_pictureData));
            }
            catch(Exception exc) {
                result = null;
            }

            if(result != null)
                m_bitmapReference = new SoftReference<Bitmap>(result);
        }

        return result;
    }

    /**
     * Define image associated with current picture holder.
     * Bitmap is compress internally to byte array.
     * @param bitmap bitmap to associate with this picture holder.
     */
    public void setBitmap(Bitmap bitmap) {
        m_bitmapReference = null;
        m_pictureData = null;
        m_pictureUrl = null;

        if(bitmap != null) {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            if(bitmap.compress(m_compressFormat, m_compressQuality, byteOutputStream)) {
                m_bitmapReference = new SoftReference<Bitmap>(bitmap);
                m_pictureData = byteOutputStream.toByteArray();
            }
        }
    }

    public boolean isGdprPersonal() { return m_isGdprPersonal; }

    public void setIsGdprPersonal(boolean value) { m_isGdprPersonal = value; }

    /**
     * Serialize picture as buffer for internal storage
     * @return serialized picture holder as buffer
     */
    public byte[] serialize() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.putString(m_compressFormat.toString());
        writer.putInt(m_compressQuality);
        writer.putBuffer(m_pictureData);
        writer.putString(m_pictureUrl);
        writer.addBoolean(m_isGdprPersonal);

        return writer.getBuffer();
    }

    /**
     * Deserialize given serialized picture in BSE picture instance.
     * @param data serialized data extracted from {@link #serialize()}
     * @return pictureHolderBSE instance or null if serialized argument is invalid
     * @throws IOException when the buffer cannot be read
     */
    public static PictureHolderBSE deserialize(byte[] data) throws IOException {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
        if(reader.hasMoreData()) {
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.valueOf(reader.pullString());
            int compressQuality = reader.pullInt();
            PictureHolderBSE result = new PictureHolderBSE(compressFormat, compressQuality);
            result.m_pictureData = reader.pullBuffer();
            result.m_pictureUrl = reader.pullString();
            result.m_isGdprPersonal = reader.peekBoolean();

            return result;
        }

        return null;
    }

    /**
     * Constructor using compress format indicated
     * @param compressFormat compression format {@link Bitmap.CompressFormat}, JPEG when null
     * @param compressQuality compression quality 0-100.
     */
    public PictureHolderBSE(Bitmap.CompressFormat compressFormat, int compressQuality) {
        m_compressFormat = compressFormat != null ? compressFormat: Bitmap.CompressFormat.JPEG;
        m_compressQuality = compressQuality;
    }
}
