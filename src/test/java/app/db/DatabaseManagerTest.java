package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's database off a device: SQLCipher's native library can't load on the JVM, so
 * getDatabase opens the same file as plain SQLite, and what a job writes is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	@Test
	public void opensWithoutSqlCipherAndKeepsWhatIsWritten() {
		Context context = RuntimeEnvironment.getApplication();
		SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
		assertTrue(db.isOpen());
		assertSame(db, DatabaseManager.getDatabase(context.getApplicationContext()));

		db.execSQL("CREATE TABLE IF NOT EXISTS SeamCheck (Id TEXT PRIMARY KEY, Name TEXT)");
		ContentValues values = new ContentValues();
		values.put("Id", "42");
		values.put("Name", "gate 3");
		db.insert("SeamCheck", SQLiteDatabase.CONFLICT_REPLACE, values);

		try (Cursor cursor = db.query("SELECT Name FROM SeamCheck WHERE Id=?", new Object[]{"42"})) {
			assertTrue(cursor.moveToFirst());
			assertEquals("gate 3", cursor.getString(0));
		}
		assertTrue(context.getDatabasePath("mpost_encrypted.db").exists());
	}
}
