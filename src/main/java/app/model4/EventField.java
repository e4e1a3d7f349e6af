package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

/**
 * Field definition keyed through KeyedRecord. It may belong to a sub-form via FK_EventSubForm, and
 * Rank orders it.
 */
public class EventField extends KeyedRecord {

	/**
	 * Persistent identifier.
	 */
	public int		persistentId;
	/**
	 * This is the name of the field.
	 */
	public String	name;
	/**
	 * The type of value this field will contain.
	 */
	public String	fieldType;
	/**
	 * Whether the field is mandatory for closing.
	 */
	public boolean	mandatoryForClosing;
	/**
	 * Whether the field is mandatory during follow up.
	 */
	public boolean	mandatoryForFollowUp;
	/**
	 * Ordering rank of the field.
	 */
	public int			rank;
	/**
	 * The form the field is contained in, if any.
	 */
	public String eventSubFormId;
	/**
	 * Tag identifying the field.
	 */
	public String	tag;
	/**
	 * Data of the field.
	 */
	public String	data;
	/**
	 * Custom order of the field, if any.
	 */
	public Integer	customFieldOrder;
	/**
	 * Non-compliance topic foreign key, kept in FK_NonComplianceTopic.
	 */
	public String nonComplianceTopic;

	public EventField() {}

	@Override
	public final void readFields(Cursor c) {
		this.persistentId = readInt(c, "PersistentId");
		this.name = readString(c, "Name");
		this.fieldType = readString(c, "FieldType");
		this.mandatoryForClosing = readBoolean(c, "MandatoryForClosing");
		this.mandatoryForFollowUp = readBoolean(c, "MandatoryForFollowUp");
		this.rank = readInt(c, "Rank");
		this.eventSubFormId = readString(c, "FK_EventSubForm");
		this.tag = readString(c, "Tag");
		this.data = readString(c, "Data");
		// readInteger returns an Integer, so CustomFieldOrder can stay null. Int fields such as
		// Rank use readInt.
		this.customFieldOrder = readInteger(c, "CustomFieldOrder");
		this.nonComplianceTopic = readString(c, "FK_NonComplianceTopic");
	}

	@Override
	public final void writeFields(ContentValues values) {
		values.put("PersistentId", this.persistentId);
		values.put("Name", this.name);
		values.put("FieldType", this.fieldType);
		// Flags are written as 1 or 0 and read back through readBoolean.
		values.put("MandatoryForClosing", this.mandatoryForClosing ? 1 : 0);
		values.put("MandatoryForFollowUp", this.mandatoryForFollowUp ? 1 : 0);
		values.put("Rank", this.rank);
		values.put("FK_EventSubForm", this.eventSubFormId);
		values.put("Tag", this.tag);
		values.put("Data", this.data);
		// A null customFieldOrder is written as SQL NULL rather than 0.
		values.put("CustomFieldOrder", this.customFieldOrder);
		values.put("FK_NonComplianceTopic", this.nonComplianceTopic);
	}

	@Override
	public final String getTableName() {
		return "EventField";
	}

	public EventField(String key) {
		super(key);
	}
}
