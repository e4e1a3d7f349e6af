/*
 * Checks ValviRoTimer in two ways. A byte round trip through toBytes and fromBytes must keep the
 * tag, the start, a changed deadline and the on flag. The reminder times computed when a timer is
 * made are checked both far from and close to the deadline. Times come from StringUtils.now, so
 * they follow the app's clock.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lone-worker protection timers as the alarm manager keeps them across a restart. */
@RunWith(RobolectricTestRunner.class)
public class ValviRoTimerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aStoredTimerComesBackWithItsDeadlineAndAnEmptySlotStaysEmpty() {
		long start = StringUtils.now(context).getTime() - 60000L;
		ValviRoTimer timer = new ValviRoTimer(context, "RiskZone", start, 30 * 60000L, true);
		// Moving the deadline away from start plus duration shows that fromBytes restores the
		// stored deadline rather than recomputing it.
		timer.deadlineMillis += 5000L;

		ValviRoTimer back = ValviRoTimer.fromBytes(context, timer.toBytes());

		assertEquals("RiskZone", back.getTag());
		assertEquals(start, back.startMillis);
		assertEquals(timer.deadlineMillis, back.deadlineMillis);
		assertTrue(back.isOn);
		// An empty byte array gives null rather than a timer.
		assertNull(ValviRoTimer.fromBytes(context, new byte[0]));
	}

	@Test
	public void remindersComeAheadOfTheDeadlineThenInPhaseWithIt() {
		long now = StringUtils.now(context).getTime();
		ValviRoTimer far = new ValviRoTimer(context, "Safety", now, 30 * 60000L, true);
		// With 30 minutes to go, vibration comes 15 minutes before the deadline and the proof time
		// one minute before it.
		assertEquals(far.deadlineMillis - 15 * 60000L, far.vibrateAt);
		assertEquals(far.deadlineMillis - 60000L, far.proofAt);

		// 90 s left: vibrate every 30 s and sound every 10 s, on the deadline's phase
		ValviRoTimer close = new ValviRoTimer(context, "Safety", now - 1000L, 91000L, true);
		assertTrue(close.vibrateAt > now - 1000L && close.vibrateAt <= now + 30000L);
		// Equal remainders modulo 30000 mean the vibrate time differs from the deadline by whole
		// 30 s periods.
		assertEquals(close.deadlineMillis % 30000L, close.vibrateAt % 30000L);
		assertTrue(close.proofAt <= close.deadlineMillis - 60000L);
	}
}
