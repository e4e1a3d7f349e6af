/*
 * Wraps one stored form-field answer and keeps it in step with the attachments and media files it
 * references by key. The entity's unit, format, label and note fields hold the record keys of the
 * value picture, signature, GPS and media elements. The getters load an element from its key on
 * first use and cache it in a public field. save syncs the answer, then each element, copies their
 * keys back into the entity and syncs again, while delete removes the elements before the answer
 * itself. Display and emptiness checks branch on the FieldType of the linked FormItem.
 */
package app.model2;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.model4.EventFieldValue;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.sync.TranslationManager;
import app.util.StringUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class Answer extends SyncedEntity<EventFieldValue> {

    /**
     * Resolved lazily from entity.fieldId by getFormItemRef while null.
     */
    public FormItem formItemRef;
    public EventState eventState;
    /**
     * Filled by getAnswerValue on the first non-empty lookup and not cleared by the setters here,
     * so a setText after that point does not change what getAnswerValue returns.
     */
    public Labeled cachedValue;

    /**
     * Cached element objects, null until their getter runs; the gps and media ones also stay null
     * while the entity holds no key for them.
     */
    public Attachment signatureElement;
    public Attachment valueElement;
    public MediaFile gpsElement;
    public MediaFile mediaElement;

    /**
     * Builds a new answer for a field within an event occurrence and copies each key into the
     * entity; a null argument leaves that key null.
     */
    public Answer(FormItem itemRef, EventState eventState) {
        this.formItemRef = itemRef;
        this.entity.fieldId = (itemRef != null) ? itemRef.getRecordKey() : null;
        this.eventState = eventState;
        this.entity.eventOccurrenceId = (eventState != null) ? eventState.getRecordKey() : null;
    }
    public Answer(EventFieldValue entity) {
        super(entity);
    }
    public Answer(String id) {
        super(id);
    }

    // -------------------------------------------------------------------------- CRUD METHODS

    @Override
    public final void delete() {

        // Delete elements first
        getSignatureElement().delete();
        getValueElement().delete();

        // GPS and media may be absent, unlike the value and signature getters, which always return
        // an object.
        final SyncedEntity gps = getGpsElement();
        if (gps != null) gps.delete();

        final SyncedEntity media = getMediaElement();
        if (media != null) media.delete();

        // Delete media record
        final ReportDetails data = entity.dataType;
        // The media file hangs off entity.dataType.extra; each link may be null, and a null at any
        // step ends this cascade without error.
        if (data != null) {
            final MediaRecord extra = data.extra;
            final MediaFile file = (extra != null) ? extra.media : null;
            if (file != null) file.delete();
        }

        // Delete answer record
        super.delete();
    }


    /**
     * Syncs the answer, then each element, storing every element key in the entity before the
     * final sync writes those references. The two picture attachments are deleted instead of
     * synced when their image is empty; GPS and media are synced only when present and otherwise
     * leave their entity keys as they were.
     */
    public final void save() {
        // Force commit
        if (StringUtils.isEmpty(getRecordKey())) sync();

        // Image value
        final Attachment value = getValueElement();
        // An attachment with image data is saved; one with null or empty data is deleted, so no
        // blank picture record is kept.
        if (!StringUtils.isEmpty(value.getImageData())) {
            value.sync();
        } else {
            value.delete();
        }

        // The key is copied whichever branch ran, so after a delete the entity takes whatever key
        // the attachment then reports.
        entity.unit = value.getRecordKey();


        // Image signature
        final Attachment signature = getSignatureElement();
        if (!StringUtils.isEmpty(signature.getImageData())) {
            signature.sync();
        } else {
            signature.delete();
        }
        entity.format = signature.getRecordKey();

        // GPS element
        final MediaFile gps = getGpsElement();
        if (gps != null) {
            gps.sync();
            entity.label = gps.getRecordKey();
        }

        // Media element
        final MediaFile media = getMediaElement();
        if (media != null) {
            media.sync();
            entity.note = media.getRecordKey();
        }

        // Final commit
        sync();
    }

    /**
     * True only when all four sources are empty, checked in this order and returning false at the
     * first one with content: value picture, GPS element, media element, then the typed value from
     * isValueEmpty.
     */
    public final boolean isEmpty() {
        // Check image value
        boolean empty = getValueElement().isEmpty();
        if (!empty) return false;

        // Check GPS point
        empty = getGpsElement() == null;
        if (!empty) return false;

        // Check media note content
        empty = getMediaElement() == null;
        if (!empty) return false;

        // Check item value
        return isValueEmpty();
    }

    public final boolean isPresent() {
        return entity.isLocked;
    }

    /**
     * True for a field answered by picking from a list: Radio3, PredefinedList or CustomList.
     */
    public final boolean isSelectable() {
        switch (getFormItemRef().getType()) {
            case Radio3:
            case PredefinedList:
            case CustomList:
                return true;
            default:
                return false;
        }
    }


    // -------------------------------------------------------------------------- PROPERTY ACCESSORS

    public final String getDisplayText(boolean shortView) {
        // The empty string is the result for every case with nothing to show.
        String output = "";

        final FormItem item = getFormItemRef();
        switch (item.getType()) {
            case Radio3:
            case PredefinedList:
            case CustomList:
                final Labeled value = getAnswerValue();
                return (value != null) ? value.getValue() : output;

            case Barcode:
            case EmailForNotification:
            case Characters:
            case Text:
                // Short view keeps the first trimmed line and cuts it at 15 characters: "  Broken
                // hinge on door\nmore" becomes "Broken hinge on door", then "Broken hinge on...".
                // A line of exactly 15 characters is not cut.
                if (shortView) {
                    output = (getText() != null) ? getText() : "";
                    output = output.trim();
                    int index = output.indexOf("\n");
                    if (index >= 0) output = output.substring(0, index).trim();
                    if (output.length() > 15) output = output.substring(0, 15) + "...";
                } else {
                    output = (getText() != null) ? getText() : "";
                    output = output.trim();
                }
                return output;

            case Number:
                // The text only decides whether anything shows; the output comes from the stored
                // double, formatted by formatNumber.
                return StringUtils.isEmpty(getText()) ? output : formatNumber(entity.numericValue);

            case Radio2:
            case Boolean:
                // A "0" stored by setYes(false) is not empty, so false answers still show the
                // translated no; only missing text or a missing app context gives an empty string.
                return (StringUtils.isEmpty(getText()) || AppBootstrap.appContext == null) ? output :
                        TranslationManager.getTranslation(isYes() ? StringIds.mpost_yes : StringIds.mpost_no);

            case Picture:
            case ImageCanvas:
            case Signature:
                return (!getSignatureElement().isEmpty()) ?
                        TranslationManager.getTranslation(StringIds.mpost_done) : output;

            case GPS:
                return (entity.fieldType != null) ? TranslationManager.getTranslation(StringIds.mpost_done) : output;

            case Date:
                Date date = getDate();
                return (date != null) ? MPostHelper.formatGmtDate(date) : output;

            case Time:
                date = getDate();
                // Time answers use the short time style of the default locale, formatted through
                // MPostHelper.
                return (date != null) ? MPostHelper.formatGmtDateTime(date, DateFormat.getTimeInstance(DateFormat.SHORT)) : output;

            default:
                return output;
        }
    }

    /**
     * Builds the option object from the stored text through MPostHelper.instantiateWithString:
     * TextAnswer for custom-list fields, TextValue for the others. Empty text or an unresolved
     * field returns null without caching, so a later call tries again.
     */
    public final Labeled getAnswerValue() {
        if (cachedValue == null) {
            final String value = getText();
            if (!StringUtils.isEmpty(value)) {
                final FormItem item = getFormItemRef();
                if (item != null)
                    cachedValue = (Labeled) MPostHelper.instantiateWithString(
                            FieldType.CustomList.equals(item.getType()) ? TextAnswer.class : TextValue.class, value);
            }
        }

        return cachedValue;
    }

    /**
     * Loaded once from entity.fieldId and left null while that key is null; isSelectable,
     * getDisplayText and isValueEmpty call getType on the result, so they need the field key set.
     */
    public final FormItem getFormItemRef() {
        if (formItemRef == null) {
            final String ref = entity.fieldId;
            if (ref != null)
                formItemRef = MPostHelper.instantiateWithString(FormItem.class, ref);
        }

        return formItemRef;
    }

    /**
     * Unlike the attachment getters, an empty key yields null rather than a new element, so the
     * GPS element is optional.
     */
    public final MediaFile getGpsElement() {
        if (gpsElement == null) {
            final String ref = entity.label;
            if (!StringUtils.isEmpty(ref))
                gpsElement = MPostHelper.instantiateWithString(MediaFile.class, ref);
        }

        return gpsElement;
    }

    /**
     * Same pattern as getGpsElement, keyed by entity.note; null when no media was stored.
     */
    public final MediaFile getMediaElement() {
        if (mediaElement == null) {
            final String ref = entity.note;
            if (!StringUtils.isEmpty(ref))
                mediaElement = MPostHelper.instantiateWithString(MediaFile.class, ref);
        }

        return mediaElement;
    }

    public final Date getDate() {
        return entity.timestamp;
    }

    /**
     * With no stored id, this is a new unsaved Signature attachment owned by this answer.
     * save persists it.
     */
    public final Attachment getSignatureElement() {
        // Find / create reference
        if (signatureElement == null) {
            // Only a null key counts as missing here; an empty string still takes the load branch,
            // unlike getGpsElement.
            final String ref = entity.format;
            if (ref != null) {
                signatureElement = MPostHelper.instantiateWithString(Attachment.class, ref);
                // Ties a loaded attachment to this answer as an EventFieldValue owner.
                signatureElement.setEventType(ValueOwner.EventFieldValue);
                signatureElement.setParent(this);
            } else {
                signatureElement = new Attachment(AttachmentType.Signature, this);
            }
        }

        return signatureElement;
    }

    public final String getText() {
        return entity.value;
    }

    public final Attachment getValueElement() {
        // Find / create reference
        if (valueElement == null) {
            final String ref = entity.unit;
            if (ref != null) {
                valueElement = MPostHelper.instantiateWithString(Attachment.class, ref);
                valueElement.setEventType(ValueOwner.EventFieldValue);
                valueElement.setParent(this);
            } else {
                // A new value element is a Picture attachment; save deletes it again if it still
                // holds no image data.
                valueElement = new Attachment(AttachmentType.Picture, this);
            }
        }

        return valueElement;
    }

    /**
     * Text-like types count as empty only for null or ""; a single space has length 1 and counts
     * as answered. Label and any other unlisted type always report empty.
     */
    public final boolean isValueEmpty() {
        final FormItem item = getFormItemRef();
        switch (item.getType()) {
            case Radio3:
            case PredefinedList:
            case CustomList:
            case EmailForNotification:
            case Characters:
            case Barcode:
            case Text:
            case Number:
            case Radio2:
            case Boolean:
                final String text = getText();
                return ((text != null) ? text : "").length() == 0;

            case ImageCanvas:
            case Signature:
            case Picture:
                return getSignatureElement().isEmpty();

            case Time:
            case Date:
                return getDate() == null;

            case GPS:
                return entity.fieldType == null;

            default:
                return true;
        }
    }

    /**
     * Reads the numeric flag, not the text; setYes keeps both in step.
     */
    public final boolean isYes() {
        return entity.valueType != 0;
    }

    public final void setDate(Date value) {
        entity.timestamp = value;
    }

    /**
     * Keeps numericValue and its text form in step; for example 2.5 stores 2.5 and "2.5".
     */
    public final void setNumber(double value) {
        entity.numericValue = value;
        entity.value = formatNumber(value);
    }

    /**
     * Plain decimal with no grouping and only the digits needed, with enough digits allowed for
     * any double, e.g. 3.0 gives "3", 1234567.0 gives "1234567" and 2.5 gives "2.5". The separator
     * follows the default locale, so some locales give "2,5".
     */
    public static String formatNumber(double value) {
        final DecimalFormat formatter = new DecimalFormat();
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(340);
        formatter.setMinimumIntegerDigits(1);
        formatter.setMaximumIntegerDigits(309);
        formatter.setDecimalSeparatorAlwaysShown(false);
        formatter.setGroupingUsed(false);
        return formatter.format(value);
    }

    public final void setText(String value) {
        entity.value = value;
    }

    public final void setYes(boolean value) {
        // Writes both the flag and the text "1" or "0", so the text is non-empty for either answer
        // and isValueEmpty reports it as answered.
        entity.valueType = value ? 1 : 0;
        entity.value = value ? "1" : "0";
    }
    public final void clearValue() {
        entity.serverId = null;
    }

}
