/*
 * A photo step value of a task that stores its title and a key to a Picture attachment, and writes
 * itself in two byte layouts. writePayload and readPayload keep only the title and the attachment
 * key, in that order, while writeCompact embeds the decoded image bytes in place of the key.
 * savePhoto syncs the item, then the attachment, stores the attachment key in photoPath and syncs
 * again.
 */
package app.model2;

import android.util.Base64;

import app.model4.TaskStep;
import app.bus.MPostHelper;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.IOException;

public class PhotoItem extends FieldValueBase {
    public String photoTitle;
    public String photoPath;

    public Attachment photoElement;

    public PhotoItem(Task parent, TaskStep step) {
        super(parent, step);
    }
    public PhotoItem(Task parent) {
        super(parent);
    }
    public PhotoItem(String id) {
        super(id);
    }

    // -------------------------------------------------------------------------- CRUD METHODS

    @Override
    public final int getTypeCode() {
        return 1;
    }

    @Override
    public final void readPayload(ByteReader reader) throws IOException {
        // Reads in the order writePayload writes: long-form title, then short-form path.
        photoTitle = reader.readString();
        photoPath = reader.readShortString();
    }

    @Override
    public final void writePayload(ByteWriter writer) {
        writer.writeString(photoTitle);
        writer.writeShortString(photoPath);
    }

    @Override
    public final void writeCompact(ByteWriter writer) {
        // Photo title
        writer.writeString(photoTitle);

        // Photo image
        byte[] imageData = null;
        // The attachment holds Base64 text; empty text or a decode error leaves imageData null,
        // and that null is what gets written.
        final String data = getPhotoElement().getImageData();
        if (data != null && data.length() > 0)
            try {
                imageData = Base64.decode(data, Base64.DEFAULT);
            } catch (Exception e) {
            }

        writer.writeByteArray(imageData);
        // The extension is always written as jpg, whatever the attachment holds.
        writer.writeShortString("jpg");
    }

    @Override
    public final void delete() {
        // Cascade delete
        getPhotoElement().delete();
        super.delete();
    }


    public final void savePhoto() {
        // Force commit
        if (StringUtils.isEmpty(getRecordKey())) sync();

        final Attachment photo = getPhotoElement();
        // Syncs the attachment when it has image data or already has a key, so a saved photo is
        // still synced after its data is cleared; a new empty one is left unsaved and photoPath
        // unchanged.
        if (!StringUtils.isEmpty(photo.getImageData()) ||
        !StringUtils.isEmpty(photo.getRecordKey())) {
            photo.sync();
            photoPath = photo.getRecordKey();
        }

        // Final commit
        sync();
    }

    /**
     * Both branches tie the attachment to this item as a ReportTaskStep owner; only the new one is
     * given the Picture type here.
     */
    public final Attachment getPhotoElement() {
        if (photoElement == null) {
            final String ref = photoPath;
            if (!StringUtils.isEmpty(ref)) {
                photoElement = MPostHelper.instantiateWithString(Attachment.class, ref);
                photoElement.setEventType(ValueOwner.ReportTaskStep);
                photoElement.setParent(this);
            } else {
                photoElement = new Attachment();
                photoElement.setType(AttachmentType.Picture);
                photoElement.setEventType(ValueOwner.ReportTaskStep);
                photoElement.setParent(this);
            }
        }

        return photoElement;
    }
}
