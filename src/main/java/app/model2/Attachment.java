/*
 * Wraps a stored file record for a picture or signature, keeping the image as Base64 JPEG text in
 * fileData with a filename, a type code, a server URL and the id and kind of the owning record.
 * Set the kind with setType before calling setBitmap, because setBitmap builds the filename from
 * the stored type code. setBitmap encodes through encodeBitmap, and decodeBitmap turns the stored
 * text back into a Bitmap.
 */
package app.model2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.model4.FileRecord;
import app.sync.SyncedEntity;
import app.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Attachment extends SyncedEntity<FileRecord>
{
    public Attachment(String key)
    {
        super(key);
    }

    public Attachment(FileRecord entity)
    {
        super(entity);
    }

    public Attachment() {}

    /**
     * Links the attachment to a signature pair and marks the owner kind as TrainingSessionContent;
     * the Answer constructor below differs only in using EventFieldValue.
     */
    public Attachment(AttachmentType type, SignaturePair parent)
    {
        super();
        setType(type);
        setEventType(ValueOwner.TrainingSessionContent);
        setParent(parent);
    }

    public Attachment(AttachmentType type, Answer parent)
    {
        super();
        setType(type);
        setEventType(ValueOwner.EventFieldValue);
        setParent(parent);
    }

    /**
     * True only when there is neither image data nor a server URL, so either one alone makes the
     * attachment non-empty.
     */
    public final boolean isEmpty()
    {
        return StringUtils.isEmpty(getImageData()) && StringUtils.isEmpty(getKey());
    }

    /**
     * Returns true after storing JPEG data at quality 90 as Base64, or after clearing the data for
     * a null bitmap. Returns false, leaving fileData unchanged, when compression fails or encoding
     * throws.
     */
    public final boolean encodeBitmap(Bitmap source)
    {
        if (source == null) {

            entity.fileData = "";
            return true;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        if (source.compress(Bitmap.CompressFormat.JPEG, 90, buffer)) {

            try {

                byte[] bytes = buffer.toByteArray();
                String data = Base64.encodeToString(bytes, Base64.DEFAULT);

                entity.fileData = data;
                return true;
            }
            catch (Exception e) {
                //ignore
            }
        }

        return false;
    }

    public final Bitmap decodeBitmap()
    {
        final String data = getImageData();
        if (StringUtils.isEmpty(data)) {
            return null;
        }

        Bitmap bitmap = null;

        try {

            final byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            final ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
            bitmap = BitmapFactory.decodeStream(buffer);
        }
        catch (Exception e) {
            //ignore
        }

        return bitmap;
    }

    /**
     * The server URL is cleared on every call, even when encoding fails. In that case fileData and
     * filename keep their old values.
     */
    public final void setBitmap(Bitmap source)
    {
        entity.serverUrl = null;

        if (source == null) {

            entity.filename = null;
            entity.fileData = "";
            return;
        }

        if (encodeBitmap(source)) {

            String type = null;

            switch (entity.type) {

                case 1:
                    type = AttachmentType.Picture.toString();
                    break;
                case 2:
                    type = AttachmentType.Signature.toString();
                    break;
            }

            // Example: type code 2 and a clock of 1000 give mPost_Signature_1000.jpg, and code 0
            // gives mPost_android_1000.jpg.
            type = "mPost_" + (type != null ? type : "android") + "_";
            type = type + System.currentTimeMillis() + ".jpg";

            entity.filename = type;
        }
    }

    public final void setFlagged(boolean value)
    {
        entity.extraFlag = value;
    }

    public final void setParent(SyncedEntity<?> value)
    {
        entity.relatedObjectId = value != null ? value.getRecordKey() : null;
    }

    public final void setEventType(ValueOwner value)
    {
        entity.relatedObjectType = value.toString();
    }

    /**
     * Any value other than Picture or Signature is stored as 0, and a null value throws
     * NullPointerException from the switch.
     */
    public final void setType(AttachmentType value)
    {
        switch (value) {

            case Picture:
                entity.type = 1;
                break;
            case Signature:
                entity.type = 2;
                break;
            default:
                entity.type = 0;
                break;
        }
    }

    public final String getImageData()
    {
        return entity.fileData;
    }

    /**
     * Returns the server URL field, the same value isEmpty checks.
     */
    public final String getKey()
    {
        return entity.serverUrl;
    }
}
