/*
 * Checks StringUtils one rule per test: second-based server timestamps, GMT date text and the JSON
 * date form, blank and join rules, the hash's hex text, and in-app broadcasts filtered by action.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared rules the codecs, the sync, the database and the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void serverDatesAreWholeSecondsAndZeroIsNoDate() {
		Date local = new Date(1700000000123L);
		int sent = StringUtils.toTimestamp(local);
		// 1700000000123 ms becomes 1700000000 s, so the trailing 123 ms are lost.
		assertEquals(1700000000, sent);
		// what the sync compares: a server date read back equals the local one to the second
		Date read = StringUtils.toDate(sent);
		assertEquals(1700000000000L, read.getTime());
		// The read-back date is 123 ms before local yet counts as up to date, since the two match
		// to the second; a minute's difference does not.
		assertTrue(StringUtils.isUpToDate(read, local));
		assertFalse(StringUtils.isUpToDate(StringUtils.addMinutes(read, 1), local));
		// a missing date travels as 0 and comes back missing
		assertEquals(0, StringUtils.toTimestamp((Date) null));
		assertNull(StringUtils.toDate(0));
		assertFalse(StringUtils.isUpToDate(null, local));
		// Two nulls count as up to date, but a null against a date does not.
		assertTrue(StringUtils.isUpToDate(null, null));
	}

	@Test
	public void sqlAndJsonDatesAreGmtTextThatReadsBack() throws Exception {
		// One day plus 3723004 ms, which is 1 h, 2 min, 3 s and 4 ms, gives the text below in GMT
		// with the milliseconds kept.
		Date date = new Date(86400000L + 3723004L);
		assertEquals("1970-01-02 01:02:03.004", StringUtils.formatDate(date));
		assertEquals(date, StringUtils.parseDate(StringUtils.formatDate(date)));
		// Text without milliseconds also parses, and text that is no date gives null instead of
		// throwing.
		assertEquals(new Date(86400000L), StringUtils.parseDate("1970-01-02 00:00:00"));
		assertNull(StringUtils.parseDate("yesterday"));

		// The JSON form wraps epoch milliseconds as /Date(1500)/. A JSON null reads as a null
		// Date, and putDate writes a form that getDate reads back.
		JSONObject json = new JSONObject("{\"StartDate\":\"/Date(1500)/\",\"EndDate\":null}");
		assertEquals(new Date(1500L), StringUtils.getDate(json, "StartDate"));
		assertNull(StringUtils.getDate(json, "EndDate"));
		StringUtils.putDate(json, "EndDate", date);
		assertEquals(date, StringUtils.getDate(json, "EndDate"));
	}

	@Test
	public void blankEmptyAndJoinRules() {
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isBlank(""));
		assertTrue(StringUtils.isBlank(" "));
		assertFalse(StringUtils.isEmpty(" "));
		assertNull(StringUtils.nullIfEmpty(""));
		// names and URLs: one separator, an empty side left out
		assertEquals("Ann Lee", StringUtils.join("Ann", "Lee", " "));
		assertEquals("Lee", StringUtils.join(null, "Lee", " "));
		assertEquals("http://host/base", StringUtils.join("http://host/", "/base", "/"));
		assertEquals("photo.jpg", StringUtils.getFileName("http://host/files/photo.jpg"));
	}

	@Test
	public void storedPasswordHashTextGivesBackTheHash() {
		byte[] hash = StringUtils.hashString("secret");
		// The hash is 20 bytes; hashPassword turns it into text that decodeHex turns back into the
		// same bytes.
		assertEquals(20, hash.length);
		// stored at sign-on, handed on as the AutoLogPasswordHash extra, decoded by the sign-on screen
		assertArrayEquals(hash, StringUtils.decodeHex(StringUtils.hashPassword(hash)));
	}

	@Test
	public void inAppBroadcastsReachRegisteredReceiversOnly() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<String> received = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (StringUtils.isAction(intent, "Broadcast.TASK_CHANGE")) {
					received.add(intent.getStringExtra("id"));
				}
			}
		};
		StringUtils.registerReceiver(context, "Broadcast.TASK_CHANGE", receiver);
		Bundle extras = new Bundle();
		extras.putString("id", "t1");
		StringUtils.sendBroadcast(context, "Broadcast.TASK_CHANGE", extras);
		StringUtils.sendBroadcast(context, "Broadcast.LOCK_CHANGE", null);
		// Neither the LOCK_CHANGE nor the TASK_CHANGE sent after unregistering adds an id, and the
		// looper runs before unregistering so the first message is counted.
		shadowOf(Looper.getMainLooper()).idle();
		StringUtils.unregisterReceiver(context, receiver);
		StringUtils.sendBroadcast(context, "Broadcast.TASK_CHANGE", extras);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals("t1", received.get(0));
	}
}
