/*
 * Hands out one cached SQLite database per application context and maps table rows to record
 * objects. The first getDatabase call for a context builds an open helper for an SQLCipher file.
 * Before that, it copies any plain database file into the encrypted file and then removes the
 * plain one. The query, count, save and delete helpers create record instances by reflection: one
 * instance supplies the table name and column list, and a fresh instance is filled from each
 * cursor row. Every helper goes through getDatabase, so the first call of any kind opens the
 * database.
 */
package app.db;

import app.util.StringUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import net.zetetic.database.DatabaseErrorHandler;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory;

public final class DatabaseManager {
	/**
	 * Passed as the bind arguments whenever a delete has no WHERE clause.
	 */
	public static final Object[] EMPTY_ARGS = new Object[0];
	/**
	 * Keys are always application contexts, because getDatabase converts whatever context it is
	 * given. Activities and services of one app therefore share one holder and one open database.
	 */
	public static final Hashtable<Context, DatabaseHelper> databases = new Hashtable<>();

	/**
	 * Receives each row of queryEach in cursor order, while the cursor is still open.
	 */
	public interface RecordCallback<T extends DbRecord> {
		void accept(T record);
	}

	/**
	 * Closes each open database and then its helper, and nulls both fields. The map is cleared
	 * afterwards, so the next getDatabase builds a new holder and reopens the file. An IOException
	 * from closing is swallowed so that the remaining holders still get closed.
	 */
	public static void closeAll() {
		for (DatabaseHelper holder : databases.values()) {
			if (holder.database != null) {
				try {
					holder.database.close();
				} catch (IOException ignored) {
				}
				holder.database = null;
			}
			if (holder.openHelper != null) {
				holder.openHelper.close();
				holder.openHelper = null;
			}
		}
		databases.clear();
	}

	public static void execute(Context context, String sql) {
		SupportSQLiteDatabase db = getDatabase(context);
		db.execSQL(sql);
	}

	/**
	 * Instantiates the record type only to learn its table name. For example, filter "Status=?"
	 * with args {"open"} runs "SELECT Count(*) FROM <table> WHERE Status=?". The result is 0 if
	 * the type cannot be instantiated or the count is NULL.
	 */
	public static <T extends DbRecord> int countRecords(Context context, Class<T> recordType, String filter, String[] filterArgs) {
		DbRecord record = null;
		try {
			record = (DbRecord) recordType.newInstance();
		} catch (IllegalAccessException | InstantiationException ignored) {
		}
		int result = 0;
		if (record != null) {
			StringBuilder sql = new StringBuilder("SELECT Count(*) FROM ");
			sql.append(record.getTableName());
			if (filter != null) {
				sql.append(" WHERE ");
				sql.append(filter);
			}
			// When there is no filter, the arguments are dropped, because the statement has no
			// placeholders to bind them to.
			result = DatabaseManager.queryIntWith(context, sql.toString(), filter == null ? null : filterArgs);
		}
		return result;
	}

	public static void deleteAll(Context context, String tableName) {
		SupportSQLiteDatabase db = getDatabase(context);
		// A null WHERE clause removes every row of the table.
		db.delete(tableName, null, EMPTY_ARGS);
	}

	public static void deleteRecord(Context context, KeyedRecord record) {
		SupportSQLiteDatabase db = getDatabase(context);
		// Matches the Id column against the record's key, so a record with a null key binds null
		// and matches no row.
		db.delete(record.getTableName(), "Id=?", new String[] { record.key });
	}

	public static <T> ArrayList<T> queryAll(Context context, Class<T> tType, String filter, String filterArg, String order) {
		// A null argument becomes a null array, so that a filter without placeholders is run
		// unbound.
		return queryAllWith(context, tType, filter, filterArg == null ? null : new String[] { filterArg }, order);
	}

	/**
	 * The first instance exists only for its table name and columns, and each row gets its own new
	 * instance. A null filter or order leaves out the WHERE or ORDER BY clause. The result is an
	 * empty list if the type cannot be instantiated or there is no database.
	 */
	public static <T> ArrayList<T> queryAllWith(Context context, Class<T> tType, String filter, String[] filterArgs, String order) {
		ArrayList<T> result = new ArrayList<>();
		DbRecord rowType = null;
		try {
			rowType = (DbRecord) tType.newInstance();
		} catch (IllegalAccessException | InstantiationException ignored) {
		}
		if (rowType != null) {
			SupportSQLiteDatabase db = getDatabase(context);
			if (db != null) {
				Cursor cursor = db.query(SupportSQLiteQueryBuilder.builder(rowType.getTableName())
					.columns(rowType.getColumnNames())
					.selection(filter, filterArgs)
					.orderBy(order)
					.create());
				try {
					// moveToFirst is false for an empty result, which skips the do-while body.
					if (cursor.moveToFirst()) {
						do {
							DbRecord record = null;
							try {
								record = (DbRecord) tType.newInstance();
							} catch (IllegalAccessException | InstantiationException ignored) {
							}
							if (record != null) {
								record.readFromCursor(cursor);
								result.add(tType.cast(record));
							}
						} while (cursor.moveToNext());
					}
				} finally {
					// The cursor is closed in finally, so an exception from readFromCursor does
					// not leave it open.
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Binds each argument as text. Dates go through StringUtils.formatDate, the same formatting
	 * clearDatabase uses for its date cutoff, and nulls stay null. Each row sets the key from the
	 * "Id" column before readFields, so the query must select Id. A record type that is not a
	 * KeyedRecord throws ClassCastException, which is not caught.
	 */
	public static ArrayList queryList(Context context, Class<?> recordType, String sql, Object... args) {
		ArrayList<Object> list = new ArrayList<>();
		String[] sqlArgs = new String[args.length];
		for (int i = 0; i < sqlArgs.length; i++) {
			Object value = args[i];
			String arg = null;
			if (value instanceof Date) {
				arg = StringUtils.formatDate((Date) value);
			} else if (value != null) {
				arg = value.toString();
			}
			sqlArgs[i] = arg;
		}
		Cursor cursor = DatabaseManager.getDatabase(context).query(sql, sqlArgs);
		if (cursor.moveToFirst()) {
			do {
				KeyedRecord keyedRecord = null;
				try {
					keyedRecord = (KeyedRecord) recordType.newInstance();
				} catch (IllegalAccessException | InstantiationException ignored) {
				}
				if (keyedRecord != null) {
					keyedRecord.key = KeyedRecord.readString(cursor, "Id");
					keyedRecord.readFields(cursor);
					list.add(keyedRecord);
				}
			} while (cursor.moveToNext());
		}
		// Closed after the loop rather than in finally, so an exception while reading rows skips
		// this close.
		cursor.close();
		return list;
	}

	/**
	 * Runs caller-written SQL, so the selected columns must match what readFromCursor expects. A
	 * null argument array selects the overload that binds nothing.
	 */
	public static ArrayList queryListRaw(Context context, Class<?> recordType, String query, String[] queryArgs) {
		ArrayList<Object> list = new ArrayList<>();
		SupportSQLiteDatabase db = getDatabase(context);
		if (db != null) {
			Cursor cursor = queryArgs != null ? db.query(query, queryArgs) : db.query(query);
			try {
				if (cursor.moveToFirst()) {
					do {
						DbRecord record = null;
						try {
							record = (DbRecord) recordType.newInstance();
						} catch (IllegalAccessException | InstantiationException ignored) {
						}
						if (record != null) {
							record.readFromCursor(cursor);
							list.add(record);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Streams rows to the callback instead of building a list. It selects the record's columns
	 * over the whole table, with no filter or order. An exception from the callback propagates
	 * only after finally has closed the cursor.
	 */
	public static <T extends DbRecord> void queryEach(Context context, Class<T> tType, RecordCallback<T> callback) {
		T rowType = null;
		try {
			rowType = tType.newInstance();
		} catch (IllegalAccessException | InstantiationException ignored) {
		}
		if (rowType != null) {
			SupportSQLiteDatabase db = getDatabase(context);
			if (db != null) {
				Cursor cursor = db.query(SupportSQLiteQueryBuilder.builder(rowType.getTableName())
					.columns(rowType.getColumnNames())
					.create());
				try {
					if (cursor.moveToFirst()) {
						do {
							T record = null;
							try {
								record = tType.newInstance();
							} catch (IllegalAccessException | InstantiationException ignored) {
							}
							if (record != null) {
								record.readFromCursor(cursor);
								callback.accept(record);
							}
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
		}
	}

	public static <T extends DbRecord> T queryOne(Context context, Class<T> tType, String filter, String filterArg, String order) {
		return queryOneWith(context, tType, filter, filterArg == null ? null : new String[] { filterArg }, order);
	}

	/**
	 * Adds LIMIT 1, so only the first row under the given order is read. The instance created for
	 * the table name also receives the row. The result is null when no row matches, when there is
	 * no database, or when the type cannot be instantiated.
	 */
	public static <T extends DbRecord> T queryOneWith(Context context, Class<T> tType, String filter, String[] filterArgs, String order) {
		T record = null;
		try {
			record = tType.newInstance();
		} catch (IllegalAccessException | InstantiationException ignored) {
		}
		if (record != null) {
			SupportSQLiteDatabase db = getDatabase(context);
			if (db != null) {
				Cursor cursor = db.query(SupportSQLiteQueryBuilder.builder(record.getTableName())
					.columns(record.getColumnNames())
					.selection(filter, filterArgs)
					.orderBy(order)
					.limit("1")
					.create());
				// A cursor with zero rows is answered with null instead of an unfilled instance.
				if (cursor.getCount() == 0) {
					record = null;
				}
				if (record != null) {
					cursor.moveToFirst();
					record.readFromCursor(cursor);
				}
				cursor.close();
			} else {
				record = null;
			}
		}
		return record;
	}

	/**
	 * Sets the key first because load uses it to find the row. A false result from load turns into
	 * null.
	 */
	public static <T extends KeyedRecord> T findById(Context context, Class<T> tType, String id) {
		T record = null;
		try {
			record = tType.newInstance();
		} catch (IllegalAccessException | InstantiationException ignored) {
		}
		if (record != null) {
			record.key = id;
			if (!record.load(DatabaseManager.getDatabase(context))) {
				record = null;
			}
		}
		return record;
	}

	/**
	 * Runs the whole queryList and keeps only the first element. Adding LIMIT 1 to the SQL avoids
	 * building the other records.
	 */
	public static <T extends KeyedRecord> T findFirst(Context context, Class<T> tType, String sql, Object... args) {
		ArrayList<?> objects = queryList(context, tType, sql, args);
		return objects.isEmpty() ? null : (T) objects.get(0);
	}

	/**
	 * Collects column 0 of every row, in cursor order, and ignores any other columns.
	 */
	public static ArrayList<String> queryStrings(Context context, String query, String[] queryArgs) {
		ArrayList<String> result = new ArrayList<>();
		SupportSQLiteDatabase db = getDatabase(context);
		Cursor cursor = queryArgs != null ? db.query(query, queryArgs) : db.query(query);
		if (cursor.moveToFirst()) {
			do {
				result.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * The table name comes from the argument, or from the record type when the argument is null or
	 * empty. A negative limit returns an empty list, and 0 means unlimited. For example, limit 3
	 * over 10 rows gives 3 records, and limit 0 gives all 10.
	 */
	public static ArrayList queryLimited(Context context, Class<?> recordType, String sqlTableName, int limit) {
		ArrayList<Object> results = new ArrayList<>();
		String tableName = sqlTableName;
		if (StringUtils.isNullOrEmpty(tableName)) {
			try {
				tableName = ((TableRecord) recordType.newInstance()).getTableName();
			} catch (IllegalAccessException | InstantiationException ignored) {
			}
		}
		if (!StringUtils.isNullOrEmpty(tableName) && limit >= 0) {
			int remaining = limit;
			// A limit of 0 means no limit
			if (remaining == 0) {
				remaining = Integer.MAX_VALUE;
			}
			SupportSQLiteDatabase db = getDatabase(context);
			if (db != null) {
				Cursor cursor = db.query(tableName);
				try {
					if (cursor.moveToFirst()) {
						// The cursor advances even when an instance cannot be created, and such a
						// row does not use up the limit.
						while (!cursor.isAfterLast() && remaining > 0) {
							CursorAccessors accessors = null;
							try {
								accessors = (TableRecord) recordType.newInstance();
							} catch (IllegalAccessException | InstantiationException ignored) {
							}
							if (accessors != null) {
								accessors.bindCursor(cursor);
								results.add(accessors);
								remaining--;
							}
							cursor.moveToNext();
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return results;
	}

	/**
	 * An empty key gets a generated id and is inserted. With noLookup the record is inserted under
	 * its existing key. Otherwise the row with a matching Id is updated from writeFields.
	 */
	public static void save(Context context, KeyedRecord record, boolean noLookup) {
		SupportSQLiteDatabase db = getDatabase(context);
		if (StringUtils.isNullOrEmpty(record.key)) {
			record.key = StringUtils.generateId();
			record.insert(db);
		} else if (noLookup) {
			record.insert(db);
		} else if (StringUtils.isNullOrEmpty(record.key)) {
			record.key = String.valueOf(record.insert(db));
		} else {
			ContentValues values = new ContentValues();
			record.writeFields(values);
			// Conflict algorithm 0 is SQLite's "no conflict clause" setting, so a constraint
			// violation raises an exception.
			db.update(record.getTableName(), 0, values, "Id=?", new String[] { record.key });
		}
	}

	public static <T extends DbRecord> void deleteAllOf(Context context, Class<T> recordType) {
		deleteWhereWith(getDatabase(context), recordType, null, null);
	}

	public static <T extends DbRecord> void deleteWhere(Context context, Class<T> recordType, String where, String... whereArgs) {
		deleteWhereWith(getDatabase(context), recordType, where, whereArgs);
	}

	/**
	 * Accepts an open database instead of a context, and replaces null arguments with EMPTY_ARGS.
	 * A null where clause empties the table.
	 */
	public static <T extends DbRecord> void deleteWhereWith(SupportSQLiteDatabase db, Class<T> recordType, String where, String... whereArgs) {
		if (db != null) {
			T record = null;
			try {
				record = recordType.newInstance();
			} catch (IllegalAccessException | InstantiationException ignored) {
			}
			if (record != null) {
				db.delete(record.getTableName(), where, whereArgs == null ? EMPTY_ARGS : whereArgs);
			}
		}
	}

	/**
	 * Empties each listed table in this order, and tables not named here are kept.
	 * LwpTestPerformed alone is trimmed, not emptied. VACUUM then rebuilds the file to give back
	 * the space freed by the deletes.
	 */
	public static void clearDatabase(Context context) {
		SupportSQLiteDatabase db = getDatabase(context);
		db.delete("ActionLog", null, EMPTY_ARGS);
		db.delete("ApplicationUser", null, EMPTY_ARGS);
		db.delete("AssignedOpenEvent", null, EMPTY_ARGS);
		db.delete("AssignedAutoOpenedEvent", null, EMPTY_ARGS);
		db.delete("Audit", null, EMPTY_ARGS);
		db.delete("AuditChangeRecord", null, EMPTY_ARGS);
		db.delete("AuditNonCompliance", null, EMPTY_ARGS);
		db.delete("AuditNonComplianceAction", null, EMPTY_ARGS);
		db.delete("AWSFile", null, EMPTY_ARGS);
		db.delete("Base64BufferObject", null, EMPTY_ARGS);
		db.delete("BreakBucketOccurrence", null, EMPTY_ARGS);
		db.delete("BunchEvent", null, EMPTY_ARGS);
		db.delete("DataStore", null, EMPTY_ARGS);
		db.delete("EventFieldValue", null, EMPTY_ARGS);
		db.delete("EventFilled", null, EMPTY_ARGS);
		db.delete("EventOccurrence", null, EMPTY_ARGS);
		db.delete("ExternalEvent", null, EMPTY_ARGS);
		db.delete("FieldCheck", null, EMPTY_ARGS);
		db.delete("FieldCheckValue", null, EMPTY_ARGS);
		db.delete("File", null, EMPTY_ARGS);
		db.delete("FleetVehicleReport", null, EMPTY_ARGS);
		db.delete("FleetVehicleReportTemplate", null, EMPTY_ARGS);
		db.delete("GeoLocation", null, EMPTY_ARGS);
		db.delete("JSONStore", null, EMPTY_ARGS);
		db.delete("LockInstallationAdded", null, EMPTY_ARGS);
		db.delete("LogbookVolatileData", null, EMPTY_ARGS);
		db.delete("LogbookDataCache", null, EMPTY_ARGS);
		db.delete("LogbookEventLog", null, EMPTY_ARGS);
		db.delete("LogbookGuardroom", null, EMPTY_ARGS);
		// 86400000 ms is 24 hours. Called at noon, this deletes the rows whose Date is before noon
		// on the previous day.
		db.delete("LwpTestPerformed", "Date<?", new String[] { StringUtils.formatDate(new Date(new Date().getTime() - 86400000)) });
		db.delete("Mail", null, EMPTY_ARGS);
		db.delete("MailRecipient", null, EMPTY_ARGS);
		db.delete("MailUser", null, EMPTY_ARGS);
		db.delete("MissionOccurrence", null, EMPTY_ARGS);
		db.delete("MissionTaskOccurrence", null, EMPTY_ARGS);
		db.delete("NearbyLwpAlert", null, EMPTY_ARGS);
		db.delete("NonCompliance", null, EMPTY_ARGS);
		db.delete("ParkingViolationAdded", null, EMPTY_ARGS);
		db.delete("ParkingVehicleAdded", null, EMPTY_ARGS);
		db.delete("PersonAdded", null, EMPTY_ARGS);
		db.delete("PlannedVisit", null, EMPTY_ARGS);
		db.delete("PttChannel", null, EMPTY_ARGS);
		db.delete("Right", null, EMPTY_ARGS);
		db.delete("Round", null, EMPTY_ARGS);
		db.delete("RoundIncidentOccurrence", null, EMPTY_ARGS);
		db.delete("ScheduledEvent", null, EMPTY_ARGS);
		db.delete("Session", null, EMPTY_ARGS);
		db.delete("ShiftInfo", null, EMPTY_ARGS);
		db.delete("StripChecked", null, EMPTY_ARGS);
		db.delete("SynchronizedObject", null, EMPTY_ARGS);
		db.delete("Task", null, EMPTY_ARGS);
		db.delete("TaskStep", null, EMPTY_ARGS);
		db.delete("TrainingReminder", null, EMPTY_ARGS);
		db.delete("TrainingReminderToAck", null, EMPTY_ARGS);
		db.delete("TrainingSession", null, EMPTY_ARGS);
		db.delete("TrainingSessionContent", null, EMPTY_ARGS);
		db.delete("Trip", null, EMPTY_ARGS);
		db.delete("TripContract", null, EMPTY_ARGS);
		db.delete("TripContractKey", null, EMPTY_ARGS);
		db.delete("TripJob", null, EMPTY_ARGS);
		db.delete("TripMaterial", null, EMPTY_ARGS);
		db.delete("UserSchedule", null, EMPTY_ARGS);
		db.delete("Visit", null, EMPTY_ARGS);
		db.delete("VisitIdentifier", null, EMPTY_ARGS);
		db.delete("VisitAdded", null, EMPTY_ARGS);
		db.delete("VisitAddedIdentifier", null, EMPTY_ARGS);
		db.execSQL("VACUUM");
	}

	public static int queryInt(Context context, String query, String arg) {
		return queryIntWith(context, query, arg == null ? null : new String[] { arg });
	}

	/**
	 * Reads column 0 of the first row. An empty result or a NULL value gives 0, which suits
	 * "SELECT Count(*)" or "SELECT Max(...)" style queries.
	 */
	public static int queryIntWith(Context context, String query, String[] args) {
		SupportSQLiteDatabase db = getDatabase(context);
		Cursor cursor = args != null ? db.query(query, args) : db.query(query);
		try {
			int intValue = 0;
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				intValue = cursor.getInt(0);
			}
			return intValue;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Fills a record from the first row only, and the remaining rows are ignored. The result is
	 * null when there are no rows or no database.
	 */
	public static <T extends DbRecord> T querySingle(Context context, Class<T> rowType, String sql, String[] args) {
		T result = null;
		SupportSQLiteDatabase db = getDatabase(context);
		if (db != null) {
			Cursor cursor = args != null ? db.query(sql, args) : db.query(sql);
			try {
				if (cursor.moveToFirst()) {
					T record = null;
					try {
						record = rowType.newInstance();
					} catch (IllegalAccessException | InstantiationException ignored) {
					}
					if (record != null) {
						record.readFromCursor(cursor);
						result = record;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * A null context returns null. Otherwise the holder for the application context is created on
	 * first use, and its database is opened only while the cached database is null. Later calls
	 * return the cached instance directly.
	 */
	public static SupportSQLiteDatabase getDatabase(Context context) {
		SupportSQLiteDatabase result = null;
		if (context != null) {
			Context key = context.getApplicationContext();
			DatabaseHelper holder = databases.get(key);
			if (holder == null) {
				holder = new DatabaseHelper(key);
				databases.put(key, holder);
			}
			if (holder.database == null) {
				SupportSQLiteOpenHelper pendingRecord = holder.openHelper;
				if (pendingRecord == null) {
					// Asks DatabaseHelper to remove a database stored under the name without the
					// .db suffix, before any plain file is examined.
					DatabaseHelper.deleteDatabase(key, "mpost_database");
					File dbFile = key != null ? key.getDatabasePath("mpost_database.db") : null;
					if (dbFile != null && dbFile.exists()) {
						File encFile = key != null ? key.getDatabasePath("mpost_encrypted.db") : null;
						// Export the plain database into a new encrypted one, then drop the plain file
						if (encFile == null || !encFile.exists()) {
							boolean migrated = false;
							try {
								// The native library is loaded at most once, and the flag is
								// shared with the open step below.
								if (!DatabaseHelper.initialized) {
									System.loadLibrary("sqlcipher");
									DatabaseHelper.initialized = true;
								}
								String encPath = key != null ? key.getDatabasePath("mpost_encrypted.db").getPath() : null;
								String encKey = DatabaseHelper.getEncryptionKey(key);
								SQLiteDatabase sqlDb = SQLiteDatabase.openDatabase(key != null ? key.getDatabasePath("mpost_database.db").getPath() : null,
									(byte[]) null, (SQLiteDatabase.CursorFactory) null, SQLiteDatabase.CREATE_IF_NECESSARY, (DatabaseErrorHandler) null, (SQLiteDatabaseHook) null);
								try {
									// Doubling single quotes keeps the key a valid SQL string
									// literal. The attached file receives the key given here.
									sqlDb.execSQL("ATTACH DATABASE '" + encPath + "' AS encrypted KEY '" + encKey.replaceAll("'", "''") + "'");
									// sqlcipher_export copies the schema and data of the main
									// database into the attached one. A first row from the cursor
									// counts as success.
									Cursor cursor = sqlDb.rawQuery("SELECT sqlcipher_export('encrypted')", null);
									try {
										migrated = cursor.moveToFirst();
									} finally {
										cursor.close();
									}
									if (migrated) {
										// Copies the schema version so the open helper treats the
										// exported file as already at the plain file's version.
										sqlDb.execSQL("PRAGMA encrypted.user_version=" + sqlDb.getVersion());
									}
									sqlDb.execSQL("DETACH DATABASE encrypted");
									if (!migrated) {
										DatabaseHelper.deleteDatabase(key, "mpost_encrypted.db");
									}
								} catch (Exception ignored) {
									// Any failure during export removes a partly written encrypted
									// file, so the open step below starts a new one.
									DatabaseHelper.deleteDatabase(key, "mpost_encrypted.db");
								} finally {
									sqlDb.close();
								}
							} catch (Exception | UnsatisfiedLinkError ignored) {
							}
						}
						// The plain file is deleted whether or not the export succeeded.
						DatabaseHelper.deleteDatabase(key, "mpost_database.db");
					}
					SupportSQLiteOpenHelper.Factory factory;
					try {
						if (!DatabaseHelper.initialized) {
							System.loadLibrary("sqlcipher");
							DatabaseHelper.initialized = true;
						}
						factory = new SupportOpenHelperFactory(StringUtils.toBytes(DatabaseHelper.getEncryptionKey(key)));
					} catch (UnsatisfiedLinkError noNativeLibrary) {
						// Where SQLCipher's native library can't load (on the JVM), the file opens as plain SQLite.
						factory = new FrameworkSQLiteOpenHelperFactory();
					}
					// The helper always opens the encrypted file name. SqlScriptMigration receives
					// the holder and context as its open callback.
					pendingRecord = factory.create(SupportSQLiteOpenHelper.Configuration.builder(key).name("mpost_encrypted.db").callback(new SqlScriptMigration(holder, key)).build());
					holder.openHelper = pendingRecord;
				}
				// After an SQLiteException on open, the encrypted file is deleted and opened once
				// more, which gives an empty database. A second failure propagates to the caller.
				try {
					holder.database = pendingRecord.getWritableDatabase();
				} catch (SQLiteException ignored) {
					DatabaseHelper.deleteDatabase(key, "mpost_encrypted.db");
					holder.database = holder.openHelper.getWritableDatabase();
				}
				// synchronous=0 stops SQLite from waiting for disk syncs. cipher_memory_security
				// OFF turns off SQLCipher's wiping of freed memory. Both settings apply each time
				// the database is reopened, not when the cached instance is returned.
				holder.database.execSQL("PRAGMA synchronous=0");
				holder.database.execSQL("PRAGMA cipher_memory_security = OFF");
			}
			result = holder.database;
		}
		return result;
	}
}
