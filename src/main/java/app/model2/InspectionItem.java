/*
 * Model for a checked-strip record that owns an optional photo attachment and an optional media
 * file, stored in the record by their keys. The getters resolve those keys, and the reference
 * strip record, once and cache the results. save syncs this record first when it has no key yet,
 * then syncs each child and writes the child's key back into the record before syncing again.
 * delete removes the children before the record itself.
 */
package app.model2;

import app.bus.MPostHelper;
import app.model4.StripCheckedRecord;
import app.model4.StripRecord;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.util.StringUtils;
import java.util.Date;

public class InspectionItem extends SyncedEntity<StripCheckedRecord> {
    public RoundStrips owner;
    public Attachment photoSet;
    public StripRecord reference;
    public MediaFile inspection;

    public InspectionItem(StripCheckedRecord stripCheckedRecord) {
        super(stripCheckedRecord);
    }

    @Override
    public final void delete() {
        // getPhotoSet always returns an attachment, so only the media file needs a null check.
        getPhotoSet().delete();
        MediaFile mediaFile = getInspection();
        if (mediaFile != null) {
            mediaFile.delete();
        }
        super.delete();
    }

    /**
     * A new record is synced first so it has a key before its children are synced.
     */
    public final void save() {
        if (StringUtils.isBlank(getRecordKey())) {
            sync();
        }
        Attachment photoSet = getPhotoSet();
        // The photo set is saved only when it has image data or already has a key, so an empty new
        // attachment is not stored.
        if (!StringUtils.isBlank(photoSet.getImageData()) || !StringUtils.isBlank(photoSet.getRecordKey())) {
            photoSet.sync();
            ((StripCheckedRecord) this.entity).sixthNote = photoSet.getRecordKey();
        }
        SyncedEntity mediaFile = getInspection();
        if (mediaFile != null) {
            mediaFile.sync();
            ((StripCheckedRecord) this.entity).seventhNote = mediaFile.getRecordKey();
        }
        // The final sync stores the child keys just written into the record.
        sync();
    }

    public final String getLabel2() {
        return ((StripCheckedRecord) this.entity).fifthNote;
    }

    public final Date getDate() {
        return ((StripCheckedRecord) this.entity).dateUtc;
    }

    /**
     * A stored key loads the existing attachment; otherwise a new picture attachment is made. In
     * both cases it is tagged StripChecked and parented to this item.
     */
    public final Attachment getPhotoSet() {
        if (this.photoSet == null) {
            String sixthNote = ((StripCheckedRecord) this.entity).sixthNote;
            if (!StringUtils.isBlank(sixthNote)) {
                Attachment attachment = (Attachment) MPostHelper.instantiateWithString(Attachment.class, sixthNote);
                this.photoSet = attachment;
                attachment.getClass();
                this.photoSet.setEventType(ValueOwner.StripChecked);
                this.photoSet.setParent(this);
            } else {
                Attachment attachment = new Attachment();
                attachment.setType(AttachmentType.Picture);
                attachment.setEventType(ValueOwner.StripChecked);
                attachment.setParent(this);
                this.photoSet = attachment;
            }
        }
        return this.photoSet;
    }

    /**
     * The reference is cached only when loading by the stored key succeeds. A failed load leaves
     * null, so the next call tries again.
     */
    public final StripRecord getReference() {
        if (this.reference == null) {
            String thirdNote = ((StripCheckedRecord) this.entity).thirdNote;
            if (!StringUtils.isBlank(thirdNote)) {
                StripRecord s = new StripRecord();
                if (s.loadByStringId(AppBootstrap.appContext, thirdNote)) {
                    this.reference = s;
                }
            }
        }
        return this.reference;
    }

    public final Timestamp getStatus() {
        return ((StripCheckedRecord) this.entity).location;
    }

    public final int getSequence() {
        return ((StripCheckedRecord) this.entity).variant;
    }

    /**
     * Resolved from the seventh note key; stays null while that key is blank.
     */
    public final MediaFile getInspection() {
        if (this.inspection == null) {
            String seventhNote = ((StripCheckedRecord) this.entity).seventhNote;
            if (!StringUtils.isBlank(seventhNote)) {
                this.inspection = (MediaFile) MPostHelper.instantiateWithString(MediaFile.class, seventhNote);
            }
        }
        return this.inspection;
    }

    public InspectionItem(String id) {
        super(id);
    }

    /**
     * Writes straight into this.entity, so it relies on the implicit superclass constructor having
     * created the record.
     */
    public InspectionItem(String firstNote, String secondNote, Date date, int variant, String fourthNote) {
        StripCheckedRecord record = (StripCheckedRecord) this.entity;
        record.firstNote = firstNote;
        record.secondNote = secondNote;
        ((StripCheckedRecord) this.entity).dateUtc = date;
        ((StripCheckedRecord) this.entity).variant = variant;
        ((StripCheckedRecord) this.entity).fourthNote = fourthNote;
    }
}
