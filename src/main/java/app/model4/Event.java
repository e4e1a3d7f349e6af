package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

/**
 * Event type keyed by the string key held in KeyedRecord. readFields and writeFields must use the
 * same column names.
 */
public class Event extends KeyedRecord {

	/**
	 * Persistent identifier.
	 */
	public int		persistentId;
	/**
	 * Name of the event.
	 */
	public String	name;
	/**
	 * Description of the event.
	 */
	public String	description;
	/**
	 * Category of the event.
	 */
	public String	category;
	/**
	 * Indicates if an event of that type can be in standby.
	 */
	public boolean	canStandby;
	/**
	 * Type of the event.
	 */
	public String	type;
	/**
	 * Number of use.
	 */
	public int lastUsageCount;
	/**
	 * State date of this event type.
	 */
	public Date		stateDate;
	/**
	 * Indicates if this event type is active.
	 */
	public boolean	active;
	/**
	 * Role foreign key, kept in the FK_Role column.
	 */
	public String		roleId;
	/**
	 * Indicates if this event type opens automatically.
	 */
	public boolean	autoOpen;

	public Event() {}

	@Override
	public final void readFields(Cursor c) {
		this.persistentId = readInt(c, "PersistentId");
		this.name = readString(c, "Name");
		this.description = readString(c, "Description");
		this.category = readString(c, "Category");
		this.canStandby = readBoolean(c, "CanStandby");
		this.type = readString(c, "Type");
		this.lastUsageCount = readInt(c, "LastUsageCount");
		this.stateDate = readDate(c, "StateDate");
		this.active = readBoolean(c, "Active");
		this.roleId = readString(c, "FK_Role");
		this.autoOpen = readBoolean(c, "AutoOpen");
	}

	@Override
	public final void writeFields(ContentValues values) {
		values.put("PersistentId", this.persistentId);
		values.put("Name", this.name);
		values.put("Description", this.description);
		values.put("Category", this.category);
		// Flags are written as 1 or 0 and read back through readBoolean.
		values.put("CanStandby", this.canStandby ? 1 : 0);
		values.put("Type", this.type);
		values.put("LastUsageCount", this.lastUsageCount);
		putDate(values, "StateDate", this.stateDate);
		values.put("Active", this.active ? 1 : 0);
		values.put("FK_Role", this.roleId);
		values.put("AutoOpen", this.autoOpen ? 1 : 0);
	}

	@Override
	public final String getTableName() {
		return "Event";
	}

	/**
	 * The key goes to KeyedRecord, and every other field keeps its Java default until set or read.
	 */
	public Event(String key) {
		super(key);
	}
}
