/*
 * Saves a Guardroom through DatabaseManager.save, then reads it back with findById and with a raw
 * count query, so the write, the lookup by id and the scalar query all meet the same single row.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model4.Guardroom;

/** A record written through the schema the app creates (raw/database_creation_script) and read back, as the start path saves its guardroom. */
@RunWith(RobolectricTestRunner.class)
public class GuardroomRecordTest {

	@Test
	public void opensTheDatabaseAndReadsBackASavedGuardroom() {
		Context context = RuntimeEnvironment.getApplication();
		// findById answers null for an id with no row, so the table starts without GR-7 and the
		// later read can only come from the save below.
		assertNull(DatabaseManager.findById(context, Guardroom.class, "GR-7"));

		Guardroom guardroom = new Guardroom("GR-7");
		guardroom.name = "North gate";
		guardroom.city = "Lyon";
		DatabaseManager.save(context, guardroom, true);

		Guardroom read = DatabaseManager.findById(context, Guardroom.class, "GR-7");
		assertEquals("North gate", read.name);
		assertEquals("Lyon", read.city);
		// A count of 1 shows the save stored one row under the id.
		assertEquals(1, DatabaseManager.queryInt(context, "SELECT Count(*) FROM Guardroom WHERE Id=?", "GR-7"));
	}
}
