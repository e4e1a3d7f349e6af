/*
 * Model for an incident occurrence recorded during a round. It owns an optional photo attachment,
 * video file and timed location that the record refers to by key. The getters resolve each key
 * once and cache the result, and getReference does the same for the parent incident. save syncs
 * this record first when it has no key, then syncs each present child and writes its key into the
 * record before the final sync. delete removes the children before the record.
 */
package app.model2;

import app.bus.MPostHelper;
import app.model4.RoundIncidentOccurrence;
import app.sync.SyncedEntity;
import app.util.StringUtils;
import java.util.Date;

public class Report extends SyncedEntity<RoundIncidentOccurrence> {
    public Attachment photoSet;
    public AttachmentRef reference;
    public MediaFile inspection;
    public TimedLocation signature;

    /**
     * Copies the incident and round keys, or null for either that is missing, plus the date into
     * this.entity, which the superclass must already have created. The given reference is cached
     * so that getReference does not reload it.
     */
    public Report(AttachmentRef attachmentRef, RoundStrips roundStrips, Date date) {
        this.reference = attachmentRef;
        ((RoundIncidentOccurrence) this.entity).roundIncidentId = attachmentRef != null ? attachmentRef.getRecordKey() : null;
        ((RoundIncidentOccurrence) this.entity).roundId = roundStrips != null ? roundStrips.getRecordKey() : null;
        ((RoundIncidentOccurrence) this.entity).dateUtc = date;
    }

    @Override
    public final void delete() {
        // getPhotoSet always returns an attachment, so only the video and the location need null
        // checks.
        getPhotoSet().delete();
        MediaFile mediaFile = getInspection();
        if (mediaFile != null) {
            mediaFile.delete();
        }
        SyncedEntity timedLocation = getSignature();
        if (timedLocation != null) {
            timedLocation.delete();
        }
        super.delete();
    }

    public final void save() {
        // A new record is synced first so that it has a key before its children are saved.
        if (StringUtils.isBlank(getRecordKey())) {
            sync();
        }
        Attachment photoSet = getPhotoSet();
        // An empty new photo set, with no data and no key, is not stored.
        if (!StringUtils.isBlank(photoSet.getImageData()) || !StringUtils.isBlank(photoSet.getRecordKey())) {
            photoSet.sync();
            ((RoundIncidentOccurrence) this.entity).pictureFileId = photoSet.getRecordKey();
        }
        SyncedEntity mediaFile = getInspection();
        if (mediaFile != null) {
            mediaFile.sync();
            ((RoundIncidentOccurrence) this.entity).videoFileId = mediaFile.getRecordKey();
        }
        SyncedEntity timedLocation = getSignature();
        if (timedLocation != null) {
            timedLocation.sync();
            ((RoundIncidentOccurrence) this.entity).geoLocationId = timedLocation.getRecordKey();
        }
        // Stores the child keys written above.
        sync();
    }

    public final MediaFile getInspection() {
        if (this.inspection == null) {
            String videoFileId = ((RoundIncidentOccurrence) this.entity).videoFileId;
            if (!StringUtils.isBlank(videoFileId)) {
                this.inspection = (MediaFile) MPostHelper.instantiateWithString(MediaFile.class, videoFileId);
            }
        }
        return this.inspection;
    }

    /**
     * A stored picture id loads the existing attachment; otherwise a new picture attachment is
     * created. Both are tagged RoundIncidentOccurrence and parented to this report.
     */
    public final Attachment getPhotoSet() {
        if (this.photoSet == null) {
            String pictureFileId = ((RoundIncidentOccurrence) this.entity).pictureFileId;
            if (!StringUtils.isBlank(pictureFileId)) {
                this.photoSet = (Attachment) MPostHelper.instantiateWithString(Attachment.class, pictureFileId);
                Attachment attachment = this.photoSet;
                attachment.getClass();
                this.photoSet.setEventType(ValueOwner.RoundIncidentOccurrence);
                this.photoSet.setParent(this);
            } else {
                Attachment attachment = new Attachment();
                attachment.setType(AttachmentType.Picture);
                attachment.setEventType(ValueOwner.RoundIncidentOccurrence);
                attachment.setParent(this);
                this.photoSet = attachment;
            }
        }
        return this.photoSet;
    }

    /**
     * Uses the value cached by the constructor, or resolves it from the incident id. A blank id
     * leaves it null.
     */
    public final AttachmentRef getReference() {
        if (this.reference == null) {
            String roundIncidentId = ((RoundIncidentOccurrence) this.entity).roundIncidentId;
            if (!StringUtils.isBlank(roundIncidentId)) {
                this.reference = (AttachmentRef) MPostHelper.instantiateWithString(AttachmentRef.class, roundIncidentId);
            }
        }
        return this.reference;
    }

    /**
     * Resolved from the geo location id; stays null while that id is blank.
     */
    public final TimedLocation getSignature() {
        if (this.signature == null) {
            String geoLocationId = ((RoundIncidentOccurrence) this.entity).geoLocationId;
            if (!StringUtils.isBlank(geoLocationId)) {
                this.signature = (TimedLocation) MPostHelper.instantiateWithString(TimedLocation.class, geoLocationId);
            }
        }
        return this.signature;
    }

    public Report(RoundIncidentOccurrence roundIncidentOccurrence) {
        super(roundIncidentOccurrence);
    }

    public Report(String id) {
        super(id);
    }
}
