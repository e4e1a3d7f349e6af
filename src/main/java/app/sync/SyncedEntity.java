/*
 * Wraps one database record of type `T` and pushes it toward upload. `sync` saves the record and,
 * when an action is given, finds or creates a `SynchronizedObjectRecord` for that key and action,
 * then broadcasts a forced upload. The record class is found by reflection from the subclass's
 * generic parameter, and the constructors use it to create a fresh record when none is given or
 * found. Equality and hashing follow the record key once one exists, and object identity before
 * that.
 */
package app.sync;

import android.content.Context;

import app.db.DatabaseManager;
import app.db.KeyedRecord;
import app.model4.SynchronizedObjectRecord;
import app.ids.UiUtils;
import app.util.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;

public abstract class SyncedEntity<T extends KeyedRecord> implements LabelProvider {
	@Override
	public final String getRecordKey() {
		return (entity == null ? null : entity.key);
	}

	/**
	 * Deletes only when a key exists, then clears the key so that a later `sync` saves a new
	 * record.
	 */
	public void delete() {
		if (!StringUtils.isNullOrEmpty(getRecordKey())) {
			DatabaseManager.deleteRecord(AppBootstrap.appContext, entity);
			if (entity != null) {
				entity.key = null;
			}
		}
	}

	public final void sync() {
		this.sync(null, false);
	}

	/**
	 * The record is always saved first. With a null action, nothing is queued or broadcast.
	 * Otherwise, an existing queue row for the same key and action is saved again unchanged, so
	 * repeated syncs do not add rows.
	 */
	public void sync(ItemAction action, boolean ensureItemActionsExists) {
		final Context context = AppBootstrap.appContext;
		DatabaseManager.save(context, entity, ensureItemActionsExists);
		if (action == null) {
			return;
		}
		final String keyString = getRecordKey();
		SynchronizedObjectRecord synchronizedObject = null;
		if (!StringUtils.isNullOrEmpty(keyString)) {
			synchronizedObject =
				DatabaseManager.findFirst(
					context,
					SynchronizedObjectRecord.class,
					"SELECT * FROM SynchronizedObject WHERE ObjectId = ? AND Action = ?",
					keyString,
					action);
		}
		if (synchronizedObject == null) {
			synchronizedObject = new SynchronizedObjectRecord();
			final String userId = SessionManager.getUserId();
			synchronizedObject.userId = (userId == null ? "" : userId);
			synchronizedObject.objectId = keyString;
			synchronizedObject.objectType = entity.getTableName();
			synchronizedObject.action = action.toString();
			Date now = StringUtils.currentTime(context);
			// Each new queue row gets a `createDate` strictly later than the previous one. With
			// `lastSyncMillis` at 1000 and a clock reading of 1000, the stored time is 1001.
			if (now.getTime() <= UiUtils.lastSyncMillis) {
				now.setTime(UiUtils.lastSyncMillis + 1);
			}
			UiUtils.lastSyncMillis = now.getTime();
			synchronizedObject.createDate = now;
		}
		DatabaseManager.save(context, synchronizedObject, false);

		StringUtils.sendBroadcast(context, "Broadcast.FORCE_UPLOAD", null);
	}

	public T entity;

	public T getEntity() {
		return entity;
	}

	public final String getId() {
		return getRecordKey();
	}

	/**
	 * Saves the record alone; subclasses that own child records save those too.
	 */
	public void save() {
		sync();
	}

	/**
	 * `newInstance` needs an accessible no-argument constructor on the record class. If it fails,
	 * `entity` stays null.
	 */
	public SyncedEntity() {
		T temp = null;
		final Class<? extends T> type = this.getEntityClass();
		try {
			temp = type.newInstance();
		} catch (InstantiationException e) {
			temp = null;
		} catch (IllegalAccessException e) {
			temp = null;
		}
		entity = temp;
	}

	public SyncedEntity(T entity) {
		T temp = entity;
		if (temp == null) {
			final Class<? extends T> type = this.getEntityClass();
			try {
				temp = type.newInstance();
			} catch (InstantiationException e) {
				temp = null;
			} catch (IllegalAccessException e) {
				temp = null;
			}
		}
		this.entity = temp;
	}

	/**
	 * Loads the record with this key. If the key is empty or not found, it creates a fresh record
	 * and assigns the given key to it.
	 */
	public SyncedEntity(String key) {
		this.entity = null;
		if (!StringUtils.isNullOrEmpty(key)) {
			entity =
				DatabaseManager.<T>findById(
					AppBootstrap.appContext,
					this.getEntityClass(),
					key);
		}
		if (entity == null) {
			T temp = null;
			final Class<? extends T> type = this.getEntityClass();
			try {
				temp = type.newInstance();
			} catch (InstantiationException e) {
				temp = null;
			} catch (IllegalAccessException e) {
				temp = null;
			}
			entity = temp;
			entity.key = key;
		}
	}

	@Override
	public final boolean equals(Object other) {
		boolean result = false;
		if (other != null && this.getClass().isInstance(other)) {
			final String keyString = getRecordKey();
			// A record without a key compares by identity, so two unsaved wrappers are never
			// equal.
			if (keyString == null) {
				result = super.equals(other);
			} else {
				final SyncedEntity<?> castOther = SyncedEntity.class.cast(other);
				result = keyString.equals(castOther.getRecordKey());
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public final Class<T> getEntityClass() {
		Class<?> type = this.getClass();
		Class<?> superclass = type.getSuperclass();
		Type superInfo = type.getGenericSuperclass();
		while (superclass != SyncedEntity.class) {
			type = superclass;
			superclass = type.getSuperclass();
			superInfo = type.getGenericSuperclass();
		}
		return (Class<T>)
			((ParameterizedType) superInfo).getActualTypeArguments()[0];
	}

	@Override
	public final int hashCode() {
		// Mirrors `equals`, using the key's hash when there is a key and identity hash otherwise.
		final String keyString = getRecordKey();
		return (keyString == null ? super.hashCode() : keyString.hashCode());
	}
}
