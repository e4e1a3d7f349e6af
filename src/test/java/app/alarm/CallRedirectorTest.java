/*
 * Robolectric test of CallRedirector against a shadowed telephony service. It grants the call and
 * phone-state permissions and starts the redirector for a type-2 alarm. It follows the
 * redirector's calls through started activities and its flag changes by polling. Because the
 * redirector works on its own thread, each check first waits with waitFor until the condition
 * holds or five seconds pass.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** A lone-worker alarm dials its emergency numbers and counts as called once a call is off-hook. */
@RunWith(RobolectricTestRunner.class)
public class CallRedirectorTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and returns quietly on timeout, leaving the following assert to report
		// the failure.
		long end = System.currentTimeMillis() + 5000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20L);
	}

	@Test
	public void theFirstNumberIsCalledAndTheAlarmIsMarkedCalledUntilTheCallEnds() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);

		LoneWorkerAlarm alarm = new LoneWorkerAlarm();
		alarm.type = 2;
		// The list has empty entries before and between the numbers; the expected call to 5551234
		// shows that empty entries are skipped.
		alarm.numberList = ",5551234,,5559876";
		CallRedirector dialer = new CallRedirector(app, alarm);
		dialer.start();

		Intent[] call = new Intent[1];
		waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertNotNull(call[0]);
		assertEquals(Intent.ACTION_CALL, call[0].getAction());
		assertEquals("tel:5551234", call[0].getDataString());
		assertFalse(alarm.usesDefaultNumbers);

		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		waitFor(() -> alarm.usesDefaultNumbers);
		assertTrue(alarm.usesDefaultNumbers);

		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Going back to idle after off-hook ends the redirector: its thread field is cleared and
		// no call to the second number is started.
		waitFor(() -> dialer.thread == null);
		assertNull(dialer.thread);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
