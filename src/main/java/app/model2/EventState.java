/*
 * Wraps a stored event occurrence record. It decodes a set of scalar fields, a location and tags
 * from the record's base64 extra-data blob, and lazily resolves related objects (event type,
 * layout type, form, workflow location) from id fields on the entity. Answers are loaded per
 * sub-form through getValues and cached in fieldsByParent, which findValue, getOrCreateValue,
 * resetValue and applyValue all read and change. applyValue stores a value and, for custom-list
 * fields, pushes it to other fields on the same list through propagate and clears dependent fields
 * that no longer match. sync writes the blob in the same order that load reads it, and load must
 * run after the entity is set.
 */
package app.model2;

import app.model4.CustomList;
import app.model4.CustomListItem;
import app.model4.EventFieldValue;
import app.model4.EventOccurrence;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.sync.ItemAction;
import app.sync.SyncedEntity;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class EventState extends SyncedEntity<EventOccurrence> {
    /**
     * Builds from an existing entity and decodes its extra data into the public fields straight
     * away.
     */
    public EventState(EventOccurrence occurrence) {
        super(occurrence);
        this.load();
    }

    /**
     * Starts from a record id and then runs load on whatever entity the superclass constructor set
     * up.
     */
    public EventState(String id) {
        super(id);
        this.load();
    }

    /**
     * Skips load, so every decoded field keeps its default until load is called.
     */
    public EventState() {
    }

    /**
     * Searches the sub-form's fields in order and returns the first whose record key equals
     * fieldName. It returns null for a blank name, a null sub-form, a null field list or no match.
     */
    public static FormItem findField(EventSubForm subForm, String fieldName) {
        if (StringUtils.isBlank(fieldName)) {
            return null;
        }
        List subFormItems = null;
        if (subForm != null) {
            subFormItems = subForm.getFields();
        }

        if (subFormItems == null) {
            return null;
        }
        Iterator iterator = subFormItems.iterator();
        while (iterator.hasNext()) {
            FormItem field = (FormItem) iterator.next();
            if (field.getRecordKey().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Deletes children first: the answers of each sub-form, then the linked workflow location,
     * then the record itself. A null sub-form list is treated as empty, and getValues loads each
     * answer list from the database if it is not cached.
     */
    @Override
    public final void delete() {
        List<EventSubForm> subForms = this.getSubForms();
        Iterator iterator = subForms == null ? new ArrayList<EventSubForm>().iterator() : subForms.iterator();
        while (iterator.hasNext()) {
            EventSubForm eventSubForm = (EventSubForm) iterator.next();
            for (Answer value : this.getValues(eventSubForm)) {
                value.delete();
            }
        }
        TimedLocation location = this.getWorkflow();
        if (location != null) {
            location.delete();
        }
        super.delete();
    }

    /**
     * Packs the decoded fields into entity.extraData in exactly the order load reads them, then
     * saves the workflow and the record. Any failure, checked or not, is rethrown unchanged
     * through sneakyThrow.
     */
    @Override
    public final void sync(ItemAction operation, boolean recurse) {
        try {
            byte[] schedule = null;
            byte[] lastStatusChecked = null;

            ByteArrayUtils.ByteWriter scheduleWriter = new ByteArrayUtils.ByteWriter();

            // With no schedule, the nested block is written empty, and load reads an empty block
            // back as a null schedule.
            if (this.schedule != null) {
                scheduleWriter.writeLong(this.schedule.timestamp);
                scheduleWriter.writeShort(this.schedule.count);
            }

            schedule = scheduleWriter.buffer.toByteArray();


            ByteArrayUtils.ByteWriter lastCheckedWriter = new ByteArrayUtils.ByteWriter();
            // An empty block here is read back by load as a null lastModified.
            if (this.lastModified != null) {
                lastCheckedWriter.writeLong(this.lastModified);
            }
            lastStatusChecked = lastCheckedWriter.buffer.toByteArray();

            ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
            writer.writeByteArray(schedule);
            writer.writeByteArray(lastStatusChecked);
            writer.writeVarString(this.label);
            writer.writeVarString(this.title);
            writer.writeVarString(this.hash);
            writer.writeVarString(this.code);
            // A nullable long keeps the difference between a missing version and zero.
            writer.writeNullableLong(this.version);


            // load treats an empty location block as no location, and it reads the fourth string
            // only if bytes remain.
            byte[] loc = null;
            if (this.location != null) {
                ByteArrayUtils.ByteWriter locationWriter = new ByteArrayUtils.ByteWriter();
                locationWriter.writeVarString(this.location.name);
                locationWriter.writeVarString(this.location.label);
                locationWriter.writeVarString(this.location.note);
                locationWriter.writeVarString(this.location.value);
                loc = locationWriter.buffer.toByteArray();
            }
            writer.writeVarBytes(loc);

            // Booleans go out as single bytes, 1 or 0, and load reads them back with readBoolean.
            writer.writeByte(this.flagged ?      1 : 0);
            writer.writeByte(this.hidden ?       1 : 0);
            writer.writeByte(this.readOnly ?     1 : 0);
            writer.writeVarString(this.notes);
            writer.writeByte(this.archived ?     1 : 0);

            byte[] tagsBytes = null;
            // Null and empty tag sets both skip this block, so load restores either one as null
            // tags.
            if (this.tags != null && !this.tags.isEmpty()) {
                ByteArrayUtils.ByteWriter.BufferedByteStream tagStream = new ByteArrayUtils.ByteWriter.BufferedByteStream();
                Iterator tagIter = this.tags.iterator();
                while (tagIter.hasNext()) {
                    String tagValue = (String) tagIter.next();
                    byte[] utf8Bytes = StringUtils.toUtf8(tagValue);
                    // each tag is stored with a one-byte length prefix, so it is cut to 255 bytes
                    int len = utf8Bytes.length > 255 ? 255 : utf8Bytes.length;
                    // For a tag whose UTF-8 form is 3 bytes, the stream receives the byte 3
                    // followed by those 3 bytes.
                    tagStream.write(len & 0xFF);
                    tagStream.write(utf8Bytes, 0, len);
                }
                tagsBytes = tagStream.toByteArray();
            }
            writer.writeVarBytes(tagsBytes);

            // The blob is set on the entity before any save, so both saves below carry it.
            this.entity.extraData = writer.toBase64();
            // A record with a blank key is saved once beforehand, with no action and no recursion,
            // before the workflow is synced and the final save runs.
            if (StringUtils.isBlank(this.getRecordKey())) {
                super.sync(null, false);
            }

            // The workflow is synced first and its key is copied into geoLocationId, so the final
            // save stores the link.
            TimedLocation workflow = this.getWorkflow();
            if (workflow != null) {
                workflow.sync();
                this.entity.geoLocationId = workflow.getRecordKey();
            }

            // The recurse argument is not passed on: the superclass sync always receives false.
            super.sync(operation, false);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Cached by getEventType, which resolves it from entity.endUserId.
     */
    public ContactModel eventType;
    /**
     * Cached by getForm, which resolves it from entity.eventId.
     */
    public SectionEntry form;

    /**
     * Clears every kind of stored content on the answer. If the answer is then both empty and not
     * present, it is removed from the cached list for its sub-form and deleted; otherwise it is
     * saved. A null answer does nothing.
     */
    public final void resetValue(Answer value) {
        if (value != null) {
            value.setDate(null);
            value.setYes(false);
            value.setNumber(0.0d);
            value.getValueElement().entity.fileData = null;
            value.getValueElement().entity.serverUrl = null;
            value.setText(null);
            value.setText(null);
            value.cachedValue = null;
            value.entity.dataType = null;
            value.clearValue();
            if (value.isEmpty() && !value.isPresent()) {
                // The list is found through the answer's own form item, so removal affects the
                // cached list under that sub-form's key.
                EventSubForm subForm = value.getFormItemRef().getRuleSet();
                List list = this.getValues(subForm);
                list.remove(value);
                value.delete();
            } else {
                value.save();
            }
        }
    }

    /**
     * Returns the existing answer for the item, or a new unsaved Answer bound to this state. The
     * new answer is not added to the cache here; applyValue adds it while its key is blank.
     */
    public final Answer getOrCreateValue(EventSubForm subForm, FormItem formItem) {
        Answer value = this.findValue(subForm, formItem);
        if (value == null) {
            value = new Answer(formItem, this);
        }
        return value;
    }

    /**
     * Resolves the value once and then reuses it. While endUserId is null, it returns null and
     * tries again on the next call.
     */
    public final ContactModel getEventType() {
        if (this.eventType == null) {
            String endUserId = this.entity.endUserId;
            if (endUserId != null) {
                this.eventType = MPostHelper.instantiateWithString(ContactModel.class, endUserId);
            }
        }

        return this.eventType;
    }

    /**
     * Same lazy pattern as getEventType, keyed on entity.eventId; the sub-form lookups all depend
     * on this.
     */
    public final SectionEntry getForm() {
        if (this.form == null) {
            String eventId = this.entity.eventId;
            if (eventId != null) {
                this.form = MPostHelper.instantiateWithString(SectionEntry.class, eventId);
            }
        }

        return this.form;
    }

    /**
     * Walks the sub-form's answers, loading them if they are not cached, and returns the first
     * whose form item equals formItem, or null when none matches.
     */
    public final Answer findValue(EventSubForm subForm, FormItem formItem) {
        Iterator iterator = this.getValues(subForm).iterator();
        Answer value;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            value = (Answer) iterator.next();
        } while (!value.getFormItemRef().equals(formItem));
        return value;
    }

    /**
     * Answer lists keyed by sub-form record key, with null for no sub-form; getValues creates and
     * fills them.
     */
    public HashMap<String, List<Answer>> fieldsByParent;

    /**
     * Answers are cached per sub-form id, and a null sub-form uses the null key. The list is
     * stored before the query runs, so adding or removing entries changes what later calls return,
     * and without an identifier it stays unloaded.
     */
    public final List<Answer> getValues(EventSubForm subForm) {
        if (this.fieldsByParent == null) {
            this.fieldsByParent = new HashMap<String, List<Answer>>();
        }

        String parentFormName = null;
        if (subForm != null) {
            parentFormName = subForm.getRecordKey();
        }

        List<Answer> values = this.fieldsByParent.get(parentFormName);
        if (values == null) {
            values = new ArrayList<Answer>();
            this.fieldsByParent.put(parentFormName, values);
            String eventOccurrenceId = this.getRecordKey();
            if (eventOccurrenceId != null) {
                // The join keeps only values whose field belongs to this sub-form, ordered by rank
                // and then name. With a null parentFormName, the SQL comparison with null matches
                // no rows.
                Iterator eventFieldValue = DatabaseManager.queryList(AppBootstrap.appContext, EventFieldValue.class, "SELECT v.* FROM EventFieldValue v INNER JOIN EventField f ON v.FK_Field=f.Id WHERE v.FK_EventOccurrence=? AND f.FK_EventSubForm=? ORDER BY Rank, Name", eventOccurrenceId, parentFormName).iterator();
                while (eventFieldValue.hasNext()) {
                    // Entities that fail to instantiate are skipped. Each loaded answer is linked
                    // back to this state and given this occurrence's id.
                    Answer fieldValue = MPostHelper.instantiateWithEntity(Answer.class, (EventFieldValue) eventFieldValue.next());
                    if (fieldValue != null) {
                        fieldValue.eventState = this;
                        fieldValue.entity.eventOccurrenceId = this.getRecordKey();
                        values.add(fieldValue);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Cached by getWorkflow from entity.geoLocationId; delete and sync use it.
     */
    public TimedLocation workflow;

    /**
     * A blank geoLocationId leaves the workflow null, and the lookup runs again on the next call.
     */
    public final TimedLocation getWorkflow() {
        if (this.workflow == null) {
            String geoLocationId = this.entity.geoLocationId;
            if (!StringUtils.isBlank(geoLocationId)) {
                this.workflow = (TimedLocation) MPostHelper.instantiateWithString(TimedLocation.class, geoLocationId);
            }
        }
        return this.workflow;
    }

    /**
     * Matches on the sub-form's data name and returns the first hit. It returns null when no form
     * is resolved or no name matches.
     */
    public final EventSubForm findSubForm(String formName) {
        List<EventSubForm> subForms = this.getSubForms();
        if (subForms == null) {
            return null;
        }
        Iterator iterator = subForms.iterator();
        while (iterator.hasNext()) {
            EventSubForm subForm = (EventSubForm) iterator.next();
            if (subForm.data.name.equals(formName)) {
                return subForm;
            }
        }
        return null;
    }

    /**
     * Sub-forms are the rules of the resolved form, or null when the form cannot be resolved.
     */
    public final List<EventSubForm> getSubForms() {
        SectionEntry form = this.getForm();
        if (form != null) {
            return form.getRules();
        }

        return null;
    }

    /**
     * Cached by getLayoutType, which resolves it from entity.startUserId.
     */
    public ContactModel layoutType;

    public final ContactModel getLayoutType() {
        if (this.layoutType == null) {
            String layoutId = this.entity.startUserId;
            if (layoutId != null) {
                this.layoutType = MPostHelper.instantiateWithString(ContactModel.class, layoutId);
            }
        }
        return this.layoutType;
    }


    /**
     * Clears the options of every custom-list field in all parts of the form.
     */
    public final void clearCustomListLinks() {
        // Returns early when no form is resolved. Only fields whose type is CustomList are
        // changed.
        List<EventSubForm> subForms = this.getSubForms();
        if (subForms == null) {
            return;
        }
        Iterator formSetIterator = subForms.iterator();
        while (formSetIterator.hasNext()) {
            EventSubForm currentForm = (EventSubForm) formSetIterator.next();
            Iterator formIterator = currentForm.getFields().iterator();
            while (formIterator.hasNext()) {
                FormItem currentFormItem = (FormItem) formIterator.next();

                FieldType fieldType = currentFormItem.getType();
                if (FieldType.CustomList.equals(fieldType)) {
                    currentFormItem.options = null;
                }
            }
        }

    }

    /**
     * True only when the sub-form has a non-blank name that is in tags. A null sub-form, a blank
     * name or null tags give false.
     */
    public final boolean isTagged(EventSubForm subForm) {
        String formName = null;
        if (subForm != null) {
            formName = subForm.data.name;
        }

        if (!StringUtils.isBlank(formName) && this.tags != null) {
            return this.tags.contains(formName);
        }

        return false;
    }

    /**
     * Wraps the value in a TextAnswer and continues only if its entity's custom list id equals
     * customListId. It then sets that value on every custom-list field keyed to the list across
     * all sub-forms, creating answers as needed.
     */
    public final void propagate(String customListId, String value, boolean userEntered) {
        if (!StringUtils.isBlank(customListId) && !StringUtils.isBlank(value)) {
            TextAnswer valueLabel = new TextAnswer(value);
            String listId = ((CustomListItem) valueLabel.entity).customListId;
            if (customListId.equals(listId)) {
                for (EventSubForm subForm : this.getSubForms()) {
                    Iterator formItems = subForm.getFields().iterator();
                    while (formItems.hasNext()) {
                        FormItem formItem = (FormItem) formItems.next();
                        FieldType type = formItem.getType();
                        if (!type.equals(FieldType.CustomList) || !customListId.equals(formItem.getCustomListKey())) {
                            continue;
                        }

                        // Each write goes through applyValue, which may propagate further and
                        // clear dependent fields in turn.
                        Answer answer = this.getOrCreateValue(subForm, formItem);
                        this.applyValue(answer, valueLabel, userEntered);
                    }
                }
            }
        }
    }

    /**
     * Sets or clears one answer and then cascades to related custom-list fields. It returns early
     * when the answer, its form item or its sub-form is missing. userEntered is stored in
     * entity.isRequired.
     */
    public final void applyValue(Answer answerValue, Labeled value, boolean userEntered) {
        FormItem formItem = null;
        if (answerValue != null) {
            formItem = answerValue.getFormItemRef();
        }

        EventSubForm subForm = null;
        if (formItem != null) {
            subForm = formItem.getRuleSet();
        }

        if (subForm == null) {
            return;
        }

        answerValue.entity.isRequired = userEntered;

        if (value != null) {
            // The stored text is the value's record key. The cached value and data type are
            // cleared so that the answer reflects the new text.
            answerValue.setText(value.getRecordKey());
            answerValue.cachedValue = null;
            answerValue.entity.dataType = null;
            answerValue.clearValue();
            // A new answer, recognised by its blank key, joins the cached list before saving, so
            // later getValues calls include it.
            if (StringUtils.isBlank(answerValue.getRecordKey())) {
                List values = this.getValues(subForm);
                values.add(answerValue);
            }

            answerValue.save();
        } else {
            // A null value clears the answer through resetValue, which may delete it.
            this.resetValue(answerValue);
        }

        FieldType fieldType = formItem.getType();
        // The cascade below runs only for custom-list fields.
        if (fieldType == FieldType.CustomList) {
            String key = formItem.getCustomListKey();
            if (value != null) {
                // Propagation uses the value's summary and the id of the field's custom list, not
                // the field's custom-list key.
                String propagateValue = value.getSummary();
                if (!StringUtils.isBlank(propagateValue)) {
                    CustomList clist = formItem.getCustomList();
                    String customListId = null;
                    if (clist != null) {
                        customListId = clist.customListId;
                    }

                    if (!StringUtils.isBlank(customListId)) {
                        this.propagate(customListId, propagateValue, userEntered);
                    }
                }
            }
            if (!StringUtils.isBlank(key)) {
                // clear values of fields whose list depends on this one and no longer match
                for (EventSubForm dependentSubForm : this.getSubForms()) {
                    Iterator formItems = dependentSubForm.getFields().iterator();
                    while (formItems.hasNext()) {
                        FormItem dependentItem = (FormItem) formItems.next();
                        CustomList list = dependentItem.getCustomList();
                        // A dependent is any field whose custom list id equals this field's
                        // custom-list key.
                        if (list == null || !key.equals(list.customListId)) {
                            continue;
                        }

                        Answer dependentAnswer = this.findValue(dependentSubForm, dependentItem);
                        if (dependentAnswer == null) {
                            continue;
                        }

                        String vLabelString = null;
                        Labeled vLabel = dependentAnswer.getAnswerValue();
                        if (vLabel != null) {
                            vLabelString = vLabel.getSummary();
                        }

                        // Clears a dependent whose shown summary is non-blank and differs from the
                        // new value's record key, or any non-blank one when the value is null. For
                        // example, setting key "A" clears a dependent showing "B" but keeps one
                        // showing "A". The recursive call passes null and false, so clearing
                        // cascades further down.
                        if (!StringUtils.isBlank(vLabelString) && (value == null || !vLabelString.equals(value.getRecordKey()))) {
                            this.applyValue(dependentAnswer, null, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fields decoded from extraData by load and written back by sync.
     */
    public Stamp schedule;
    public Long lastModified;
    public String label;
    public String title;
    public String hash;
    public String code;
    public Long version;
    public NameValuePair location;
    public boolean flagged;
    public boolean hidden;
    public boolean readOnly;
    public String notes;
    public boolean archived;
    /**
     * Raw set of tag strings, null when no tags were stored; isTagged checks it by sub-form name.
     */
    public HashSet tags;
    /**
     * Reads the blob in this order: schedule block, last-modified block, label, title, hash, code,
     * version, location block, three flags, notes, archived flag and tags block. It does nothing
     * when the blob has no bytes. An IOException stops reading, so fields already read keep their
     * new values and the rest keep their old ones.
     */
    public final void load() {
        ByteArrayUtils.ByteReader extraReader = new ByteArrayUtils.ByteReader(this.entity.extraData);
        if (extraReader.hasRemaining()) {
            try {
                ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(extraReader.readBytes());
                Stamp stamp = null;
                // An empty block gives a null schedule.
                if (reader.hasRemaining()) {
                    stamp = new Stamp();
                    stamp.timestamp = reader.readLong();
                    stamp.count = reader.readShort();
                }
                this.schedule = stamp;

                reader = new ByteArrayUtils.ByteReader(extraReader.readBytes());
                this.lastModified = reader.hasRemaining() ? Long.valueOf(reader.readLong()) : null;
                this.label = extraReader.readVarString();
                this.title = extraReader.readVarString();
                this.hash = extraReader.readVarString();
                this.code = extraReader.readVarString();
                this.version = extraReader.readNullableLong();

                reader = new ByteArrayUtils.ByteReader(extraReader.readVarBytes());
                NameValuePair loc = null;
                if (reader.hasRemaining()) {
                    loc = new NameValuePair(null, null);
                    loc.name = reader.readVarString();
                    loc.label = reader.readVarString();
                    loc.note = reader.readVarString();
                    // The fourth string is read only if bytes remain, so a block holding three
                    // strings still loads.
                    loc.value = reader.hasRemaining() ? reader.readVarString() : null;
                }
                this.location = loc;

                this.flagged = extraReader.readBoolean();
                this.hidden = extraReader.readBoolean();
                this.readOnly = extraReader.readBoolean();
                this.notes = extraReader.readVarString();
                this.archived = extraReader.readBoolean();

                reader = new ByteArrayUtils.ByteReader(extraReader.readVarBytes());
                HashSet tags = null;
                if (reader.hasRemaining()) {
                    tags = new HashSet();
                    // Length-prefixed strings are read until the block is used up, which matches
                    // how sync writes each tag.
                    while (reader.hasRemaining()) {
                        tags.add(reader.readShortString());
                    }
                }
                this.tags = tags;
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Rethrows any Throwable without wrapping it. The unchecked cast lets checked exceptions pass
     * through a method that does not declare them, and the return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
