/*
 * Wraps one stored answer to an event field, held in an EventFieldValueDAE, and exposes it as
 * typed values, linked records and display text. Linked objects (field, occurrence, answer item,
 * picture, signature, video and audio files) are resolved lazily from key ids on the inner object
 * and cached in member fields, and the setters write both the cache and the key. The boolean and
 * number setters also copy their value into the string value, which the emptiness checks and list
 * answers read. Display and emptiness logic branches on the field's EventFieldType. Save and
 * Delete act on the attached files before persisting or removing this record.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.EventFieldValueDAE;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.Tools;

import java.text.DecimalFormat;
import java.util.Date;

public class EventFieldValueBSE extends BusinessObject<EventFieldValueDAE> {
    /*------------------------------*
     * M E M B E R   V A R I A B L E S*
     *------------------------------*/

    private EventOccurrenceBSE m_eventOccurrence;
    private EventFieldBSE m_field;
    private FileBSE m_pictureFile;
    private FileBSE m_signatureFile;
    /**
     * Cached answer item resolved from the string value; setAnswer clears it so the next getAnswer
     * reloads it.
     */
    private IEventFieldAnswer m_answer;
    private AWSFileBSE m_audioFile;
    private AWSFileBSE m_videoFile;

    /*---------------------------------*
     *  P R O P E R T I E S *
     *---------------------------------*/
    public EventFieldBSE getField() {
        // Resolved once from the stored key and cached; with a null key the field stays null and
        // is looked up again on the next call.
        if (m_field == null) {
            final String idField = m_InnerObject.getFK_Field();
            if (idField != null) {
                m_field = BusinessContext.getObject(EventFieldBSE.class, idField);
            }
        }
        return m_field;
    }

    private void setField(EventFieldBSE field) {
        m_field = field;
        // Keeps the stored key in step with the cached object so Save persists the same field the
        // cache shows.
        m_InnerObject.setFK_Field(m_field != null ? m_field.getStringID() : null);
    }

    public EventOccurrenceBSE getEventOccurrence() {
        if (m_eventOccurrence == null) {
            final String eventOccurrenceId = m_InnerObject.getEventOccurrenceID();
            if (eventOccurrenceId != null) {
                m_eventOccurrence = BusinessContext.getObject(EventOccurrenceBSE.class, eventOccurrenceId);
            }
        }
        return m_eventOccurrence;
    }

    public void setEventOccurrence(EventOccurrenceBSE eventOccurrence) {
        m_eventOccurrence = eventOccurrence;
        m_InnerObject.setEventOccurrenceID(m_eventOccurrence != null ? m_eventOccurrence.getStringID() : null);
    }

    public String getServerId() {
        return m_InnerObject.getServerId();
    }

    public void setServerId(String serverid) {
        m_InnerObject.setServerId(serverid);
    }

    public IEventFieldAnswer getAnswer() {
        if (m_answer == null) {
            // The stored string is an item id: for CustomList fields it names a CustomListItemBSE,
            // for every other type an EventFieldItemBSE. Nothing is resolved or cached when the
            // string is empty or the field is unknown.
            final String stringValue = this.getStringValue();
            if (!Tools.Strings.isEmpty(stringValue)) {
                EventFieldBSE field = this.getField();
                if (field != null) {
                    if (EventFieldType.CustomList.equals(field.getFieldType())) {
                        m_answer = BusinessContext.getObject(CustomListItemBSE.class, stringValue);
                    } else {
                        m_answer = BusinessContext.getObject(EventFieldItemBSE.class, stringValue);
                    }
                }
            }
        }
        return m_answer;
    }

    public void setAnswer(IEventFieldAnswer answer) {
        String answerId = answer != null ? answer.getStringID() : null;
        this.setStringValue(answerId);
        // The cache is dropped instead of keeping answer, so the next getAnswer re-resolves the
        // stored id with the field's type rules.
        m_answer = null;
    }

    public String getStringValue() {
        return m_InnerObject.getStringValue();
    }

    public void setStringValue(String stringValue) {
        m_InnerObject.setStringValue(stringValue);
    }

    public boolean getBooleanValue() {
        return m_InnerObject.getBooleanValue();
    }

    public void setBooleanValue(boolean booleanValue) {
        m_InnerObject.setBooleanValue(booleanValue);
        // Copies the flag as "1" or "0" so hasNoValue, which reads the string for Boolean and
        // Radio2 fields, sees a value even when it is false.
        m_InnerObject.setStringValue(booleanValue ? "1" : "0");
    }

    public double getDoubleValue() {
        return m_InnerObject.getDoubleValue();
    }

    public void setDoubleValue(double doubleValue) {
        m_InnerObject.setDoubleValue(doubleValue);
        // Copies the number as text for the string-based emptiness check used by Number fields and
        // the Number display branch.
        m_InnerObject.setStringValue(formatDoubleValue(doubleValue));
    }

    /**
     * Uses the default-locale DecimalFormat symbols with no grouping and no trailing separator:
     * 2.5 gives "2.5", 3.0 gives "3" and 1234567.0 gives "1234567". The wide digit limits let
     * ordinary values print without being cut by the format.
     */
    private String formatDoubleValue(double doubleValue) {
        final DecimalFormat f = new DecimalFormat();
        f.setMinimumFractionDigits(0);
        f.setMaximumFractionDigits(340);
        f.setMinimumIntegerDigits(1);
        f.setMaximumIntegerDigits(309);
        f.setDecimalSeparatorAlwaysShown(false);
        f.setGroupingUsed(false);
        return f.format(doubleValue);
    }

    public Date getDateValue() {
        return m_InnerObject.getDateValue();
    }

    public void setDateValue(Date dateValue) {
        // Unlike the boolean and number setters, no string copy is written; Date and Time
        // emptiness is checked on the date itself.
        m_InnerObject.setDateValue(dateValue);
    }

    public FileBSE getPictureFile() {
        if (m_pictureFile == null) {
            // With a stored key the file is loaded and linked back to this value; without one a
            // new unsaved Picture file is created, and Save later stores or deletes it depending
            // on its data.
            final String idFile = m_InnerObject.getFK_PictureFile();
            if (idFile != null) {
                m_pictureFile = BusinessContext.getObject(FileBSE.class, idFile);
                m_pictureFile.setEventFieldValue(this);
            } else {
                m_pictureFile = new FileBSE(FileType.Picture, this);
            }
        }
        return m_pictureFile;
    }

    /**
     * Same pattern as getPictureFile, with FileType.Signature and its own key.
     */
    public FileBSE getSignatureFile() {
        if (m_signatureFile == null) {
            final String idFile = m_InnerObject.getFK_SignatureFile();
            if (idFile != null) {
                m_signatureFile = BusinessContext.getObject(FileBSE.class, idFile);
                m_signatureFile.setEventFieldValue(this);
            } else {
                m_signatureFile = new FileBSE(FileType.Signature, this);
            }
        }
        return m_signatureFile;
    }

    public AWSFileBSE getVideoFile() {
        if (m_videoFile == null) {
            final String idFile = m_InnerObject.getFK_VideoFile();
            // No placeholder is created here, unlike picture and signature, so null is returned
            // when no key is stored; isEmpty, Save and Delete treat that null as no video.
            if (!Tools.Strings.isEmpty(idFile)) {
                m_videoFile = BusinessContext.getObject(AWSFileBSE.class, idFile);
            }
        }
        return m_videoFile;
    }

    public void setVideoFile(AWSFileBSE videoFile) {
        m_videoFile = videoFile;
        m_InnerObject.setFK_VideoFile(m_videoFile != null ? m_videoFile.getStringID() : null);
    }

    public AWSFileBSE getAudioFile() {
        if (m_audioFile == null) {
            final String idFile = m_InnerObject.getFK_AudioFile();
            // Same rule as the video getter, applied to the audio key.
            if (!Tools.Strings.isEmpty(idFile)) {
                m_audioFile = BusinessContext.getObject(AWSFileBSE.class, idFile);
            }
        }
        return m_audioFile;
    }

    public void setAudioFile(AWSFileBSE audioFile) {
        m_audioFile = audioFile;
        m_InnerObject.setFK_AudioFile(m_audioFile != null ? m_audioFile.getStringID() : null);
    }

    public IGPSManager.GPSCoordinates getGpsValue() {
        return m_InnerObject.getGpsValue();
    }

    public void setGpsValue(IGPSManager.GPSCoordinates gpsValue) {
        m_InnerObject.setGpsValue(gpsValue);
    }

    public NewAuditNonComplianceBSE getAuditNonCompliance() {
        return m_InnerObject.getAuditNonCompliance();
    }

    public void setAuditNonCompliance(NewAuditNonComplianceBSE auditNonCompliance) {
        m_InnerObject.setAuditNonCompliance(auditNonCompliance);
    }

    public boolean isAutomaticallySet() {
        return m_InnerObject.isAutomaticallySet();
    }

    public void setAutomaticallySet(boolean automaticallySet) {
        m_InnerObject.setAutomaticallySet(automaticallySet);
    }

    /*---------------------------------*
     *  M E T H O D S                  *
     *---------------------------------*/
    private String getStringSmallDisplayValue() {
        // Takes the trimmed value, cuts it at the first newline and then to 15 characters plus an
        // ellipsis; for example "Door open at gate\nmore" becomes "Door open at gate" and then
        // "Door open at ga...".
        String str = this.getStringLargeDisplayValue();
        int index = str.indexOf("\n");
        if (index >= 0) {
            // Trimmed again because the first line may end with spaces before the newline.
            str =  str.substring(0, index).trim();
        }
        if (str.length() > 15) {
            str = str.substring(0, 15) + "...";
        }
        return str;
    }

    private String getStringLargeDisplayValue() {
        // Null becomes an empty string so callers can search and measure it without a null check.
        return Tools.Strings.emptyIfNull(this.getStringValue()).trim();
    }

    private String getValueAsString(boolean smallValue) {
        // Each branch either returns text or breaks to the empty string at the end; types not
        // listed also give empty text.
        final EventFieldType fieldType = this.getField().getFieldType();
        switch (fieldType) {
            case CustomList:
            case PredefinedList:
            case Radio3: {
                // List and three-way radio answers show the resolved item's value, or empty text
                // when the id does not resolve.
                String result = "";
                IEventFieldAnswer answer = this.getAnswer();
                if (answer != null) {
                    result = answer.getValue();
                }
                return result;
            }

            case Number: {
                // Tests the string copy rather than the double, since an unset double and a stored
                // zero both read as 0; the double is then reformatted through formatDoubleValue.
                if (!Tools.Strings.isEmpty(this.getStringValue())) {
                    return formatDoubleValue(this.getDoubleValue());
                }
                break;
            }

            case Signature:
            case ImageCanvas:
            case Picture:
                // All three image types read the signature file and report only the translated
                // done text, never the image itself.
                if (!this.getSignatureFile().isEmpty()) {
                    return TranslationManager.getString(R.string.mpost_done);
                }
                break;

            case EmailForNotification:
            case Barcode:
            case Characters:
            case Text: {
                // Free-text types give the shortened first line for the small form and the whole
                // trimmed text for the full form.
                return smallValue ? this.getStringSmallDisplayValue() : this.getStringLargeDisplayValue();
            }

            case Boolean:
            case Radio2:
                if (!Tools.Strings.isEmpty(this.getStringValue())) {
                    // Yes or no text is produced only when an application context is available;
                    // otherwise the empty string is returned.
                    if (ApplicationServer.getApplicationContext() != null) {
                        final boolean val = this.getBooleanValue();
                        return TranslationManager.getString(val ? R.string.mpost_yes : R.string.mpost_no);
                    }
                }
                break;

            case Date: {
                final Date d = this.getDateValue();
                if (d != null) {
                    // Date and Time format the same stored date with GMT helpers, a medium date
                    // here and a short time below.
                    return LegacyTools.Strings.Format.getMediumGmtDate(d);
                }
                break;
            }

            case Time: {
                final Date d = this.getDateValue();
                if (d != null) {
                    return LegacyTools.Strings.Format.getShortGmtTime(d);
                }
                break;
            }

            case GPS: {
                final IGPSManager.GPSCoordinates coord = this.getGpsValue();
                if (coord != null) {
                    // A stored coordinate is shown only as the done text, not as numbers.
                    return TranslationManager.getString(R.string.mpost_done);
                }
                break;
            }
        }
        return "";
    }

    public String getDisplayableValue() {
        // Text fields are cut to one line of at most 15 characters plus an ellipsis; other types
        // give the same text as getFullDisplayableValue.
        return getValueAsString(true);
    }

    public String getFullDisplayableValue() {
        return getValueAsString(false);
    }

    public boolean hasNoValue() {
        // Emptiness is judged from the part of the record each type stores: the raw untrimmed
        // string, so a lone space counts as a value, the date, the signature file or the GPS
        // value. Types outside these cases count as having no value.
        final EventFieldType fieldType = getField().getFieldType();
        switch (fieldType) {
            case Text:
            case Barcode:
            case EmailForNotification:
            case Characters:
            case Number:
            case Boolean:
            case Radio2:
            case CustomList:
            case PredefinedList:
            case Radio3:
            {
                return Tools.Strings.emptyIfNull(this.getStringValue()).length() == 0;
            }
            case Date:
            case Time:
            {
                return this.getDateValue() == null;
            }
            case Picture:
            case Signature:
            case ImageCanvas:
            {
                return this.getSignatureFile().isEmpty();
            }
            case GPS:
            {
                return this.getGpsValue() == null;
            }
        }
        return true;
    }

    public boolean isEmpty() {
        // Any attached picture, video or audio makes the value non-empty even when the typed
        // answer is blank; getPictureFile creates an unsaved placeholder when no picture key is
        // stored.
        if (!getPictureFile().isEmpty()) {
            return false;
        }
        if (getVideoFile() != null) {
            return false;
        }
        if (getAudioFile() != null) {
            return false;
        }
        return hasNoValue();
    }

    /*---------------------------------*
     *  O V E R R I D E S              *
     *---------------------------------*/
    @Override
    public void Save() {
        if (Tools.Strings.isEmpty(this.getStringID())) {
            // Save to ensure ID
            super.Save();
        }
        // Picture and signature are saved when they hold data and deleted otherwise, and their ids
        // are then written back as keys.
        FileBSE file = this.getPictureFile();
        if (!Tools.Strings.isEmpty(file.getData())) {
            file.Save();
        } else {
            file.Delete();
        }
        m_InnerObject.setFK_PictureFile(file.getStringID());
        file = this.getSignatureFile();
        if (!Tools.Strings.isEmpty(file.getData())) {
            file.Save();
        } else {
            file.Delete();
        }
        m_InnerObject.setFK_SignatureFile(file.getStringID());

        // Video and audio are saved only when present; a missing one leaves its key unchanged.
        final AWSFileBSE videoFile = this.getVideoFile();
        if (videoFile != null) {
            videoFile.Save();
            m_InnerObject.setFK_VideoFile(videoFile.getStringID());
        }
        final AWSFileBSE audioFile = this.getAudioFile();
        if (audioFile != null) {
            audioFile.Save();
            m_InnerObject.setFK_AudioFile(audioFile.getStringID());
        }
        // Runs last so the file keys set above are persisted with this record.
        super.Save();
    }

    @Override
    public void Delete() {
        // Attached files and the non-compliance storage are handled before this record is deleted;
        // the getters may create placeholder picture and signature files, whose Delete is then
        // called too.
        this.getSignatureFile().Delete();
        this.getPictureFile().Delete();
        AWSFileBSE file = this.getVideoFile();
        if (file != null) {
            file.Delete();
        }
        file = this.getAudioFile();
        if (file != null) {
            file.Delete();
        }
        final NewAuditNonComplianceBSE ans = this.getAuditNonCompliance();
        if (ans != null) {
            ans.clearStorage();
        }
        super.Delete();
    }

    /*--------------------------------*
     *  C O N S T R U C T O R S       *
     *--------------------------------*/
    public EventFieldValueBSE(EventFieldBSE field, EventOccurrenceBSE eventOccurrence) {
        // Writes the field and occurrence keys through the setters so a new value is tied to both
        // before it is saved.
        this.setField(field);
        this.setEventOccurrence(eventOccurrence);
    }

    public EventFieldValueBSE(EventFieldValueDAE innerObject) {
        // Wraps an existing data object; linked objects are resolved on first access through the
        // getters.
        super(innerObject);
    }

    public EventFieldValueBSE(String ID) {
        // Passes the id to the base class; linked objects are still resolved lazily by the
        // getters.
        super(ID);
    }
}
