package app.model2;

import app.bus.MPostHelper;
import app.model4.NonCompliance;
import app.sync.ItemAction;
import app.sync.SyncedEntity;
import app.util.StringUtils;

import java.util.Date;

// Synced wrapper around a non-compliance entity
public class ReportEntry extends SyncedEntity<NonCompliance> {
    public ReportEntry(NonCompliance entity) {
        super(entity);
    }

    public ReportEntry(String id) {
        super(id);
    }

    public ReportEntry(Date date) {
        getEntity().dateUtc = date;
    }

    // Cached officer, resolved from the entity's officer id
    public ContactModel officer;
    // Cached non-compliance item, resolved from the entity's item id
    public ChoiceEntry item;

    public FieldCheck fieldCheck;

    // Cached officer signature attachment
    public Attachment signature;

    // Retrieves and caches the officer's signature attachment
    public final Attachment getSignature() {
        // Never returns null. It loads the attachment by id or creates a new Signature attachment,
        // and both are tied to this entry as NonCompliance.
        if (signature == null) {
            String id = getEntity().officerSignatureId;
            if (!StringUtils.isEmpty(id)) {
                signature = MPostHelper.instantiateWithString(Attachment.class, id);
                Attachment attachment = signature;
                attachment.setEventType(ValueOwner.NonCompliance);
                attachment.setParent(ReportEntry.this);
            } else {
                signature = new Attachment();

                Attachment attachment = signature;
                attachment.setType(AttachmentType.Signature);
                attachment.setEventType(ValueOwner.NonCompliance);
                attachment.setParent(ReportEntry.this);
            }
        }
        return signature;
    }

    // Deletes the entry and its associated signature
    @Override
    public final void delete() {
        // The signature is deleted first. If none was stored, an empty one is created just for
        // this call.
        getSignature().delete();
        super.delete();
    }

    // Syncs the entry and updates the signature attachment ID
    @Override
    public final void sync(ItemAction action, boolean recursive) {
        // An entry with no id is synced once first, and synced again after the signature id is
        // copied in.
        if (StringUtils.isEmpty(getRecordKey())) {
            super.sync(null, false);
        }

        Attachment attachment = getSignature();
        // A blank new signature leaves officerSignatureId unchanged.
        if (!StringUtils.isEmpty(attachment.getImageData()) || !StringUtils.isEmpty(attachment.getId())) {
            attachment.sync();
            getEntity().officerSignatureId = attachment.getId();
        }
        // recursive is ignored here, and false is always passed on.
        super.sync(action, false);
    }

    // Retrieves and caches the associated non-compliance item
    public final ChoiceEntry getItem() {
        // Returns null when there is no item id. A null result is not cached, so the next call
        // tries again.
        if (item == null) {
            String id = getEntity().nonComplianceItemId;
            if (!StringUtils.isEmpty(id)) {
                item = MPostHelper.instantiateWithString(ChoiceEntry.class, id);
            }
        }
        return item;
    }

    // Retrieves the associated officer
    public final ContactModel getOfficer() {
        // Returns null when there is no officer id. Only a found officer is cached.
        if (officer == null) {
            String id = getEntity().officerId;
            if (!StringUtils.isEmpty(id)) {
                officer = MPostHelper.instantiateWithString(ContactModel.class, id);
            }
        }
        return officer;
    }

    // Sets the associated officer and updates the officer ID
    public final void setOfficer(ContactModel value) {
        // null clears officerId. Otherwise the officer's getRecordKey value becomes the id.
        officer = value;
        String id = null;
        if (officer != null) {
            id = officer.getRecordKey();
        }
        getEntity().officerId = id;
    }
}
