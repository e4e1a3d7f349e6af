package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

/**
 * A value belonging to an event field, linked by FK_EventField and ordered by Rank.
 */
public class EventFieldItem extends KeyedRecord {

	/**
	 * The value of this item.
	 */
	public String value;
	/**
	 * The ordinal used to sort the items.
	 */
	public int rank;
	/**
	 * The 'owner' field of that item.
	 */
	public String eventFieldId;

	public EventFieldItem() {}

	@Override
	public final void readFields(Cursor c) {
		this.value = readString(c, "Value");
		this.rank = readInt(c, "Rank");
		this.eventFieldId = readString(c, "FK_EventField");
	}

	@Override
	public final void writeFields(ContentValues values) {
		values.put("Value", this.value);
		values.put("Rank", this.rank);
		values.put("FK_EventField", this.eventFieldId);
	}

	@Override
	public final String getTableName() {
		return "EventFieldItem";
	}

	/**
	 * The key goes to KeyedRecord, and the other fields start at Java defaults.
	 */
	public EventFieldItem(String key) {
		super(key);
	}
}
