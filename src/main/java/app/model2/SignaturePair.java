/*
 * Synced record owning two attachments, whose ids it keeps as officerSignatureId (read through
 * getSignature) and instructorSignatureId (read through getPicture). Each getter loads or creates
 * its attachment once and caches it. sync saves the attachments that hold data and then stores
 * their keys on this record. delete removes both attachments and then the record.
 */
package app.model2;

import app.bus.MPostHelper;
import app.model4.TrainingSessionContent;
import app.sync.ItemAction;
import app.sync.SyncedEntity;
import app.util.StringUtils;

public class SignaturePair extends SyncedEntity<TrainingSessionContent>
{
    public SignaturePair(String key)
    {
        super(key);
    }

    public SignaturePair(TrainingSessionContent trainingSessionContent)
    {
        super(trainingSessionContent);
    }

    @Override
    public final void delete() {

        // Going through the getters means that a side with no stored id gets a newly created
        // attachment before delete is called on it.
        getSignature().delete();
        getPicture().delete();
        super.delete();
    }

    @Override
    public final void sync(ItemAction action, boolean logging) {

        // With no record key yet, the pair is saved first, before the attachments are fetched,
        // since their setParent reads this record's key.
        if (StringUtils.isEmpty(getRecordKey())) {
            super.sync(null, false);
        }

        final Attachment signature = getSignature();

        // An attachment with neither image data nor a record key is skipped, and its id on this
        // record is left as it is.
        if (!StringUtils.isEmpty(signature.getImageData()) || !StringUtils.isEmpty(signature.getRecordKey())) {
            signature.sync();
            entity.officerSignatureId = signature.getRecordKey();

        }

        final Attachment picture = getPicture();

        if (!StringUtils.isEmpty(picture.getImageData()) || !StringUtils.isEmpty(picture.getRecordKey())) {
            picture.sync();
            entity.instructorSignatureId = picture.getRecordKey();
        }

        // Saved again so the attachment ids copied above are stored.
        super.sync(null, false);
    }

    public final int getPosition()
    {
        return entity.status;
    }

    /**
     * Cached after the first call. A stored id is loaded by key and given this pair as parent;
     * otherwise a new attachment is created, typed Signature like the other side.
     */
    public final Attachment getPicture() {

        if (picture == null) {

            final String pk = entity.instructorSignatureId;

            if (!StringUtils.isEmpty(pk)) {
                picture = MPostHelper.instantiateWithString(Attachment.class, pk);
                picture.setEventType(ValueOwner.TrainingSessionContent);
                picture.setParent(this);
            }
            else {
                picture = new Attachment(AttachmentType.Signature, this);
            }
        }

        return picture;
    }

    public final Attachment getSignature()
    {
        if (signature == null) {

            final String pk = entity.officerSignatureId;

            if (!StringUtils.isEmpty(pk)) {
                signature = MPostHelper.instantiateWithString(Attachment.class, pk);
                signature.setEventType(ValueOwner.TrainingSessionContent);
                signature.setParent(this);
            }
            else {
                signature = new Attachment(AttachmentType.Signature, this);
            }
        }

        return signature;
    }

    public Attachment picture;
    public Attachment signature;
}
