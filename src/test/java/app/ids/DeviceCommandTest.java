/*
 * Runs server device commands through SoftwareVersionManager.get and checks the SessionEntry it
 * answers, plus the tag broadcast that an emulated scan sends.
 */
package app.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.AppBootstrap;
import app.util.SessionStore;

import com.nortedor.shared.BroadcastManager;

/**
 * A device command from the server: its first word picks the command, whatever its case, and the
 * rest is its argument.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest {

	@Test
	public void anEmulatedTagScanIsAnnouncedLikeARealOne() {
		Context context = RuntimeEnvironment.getApplication();
		AppBootstrap.appContext = context;
		final List<String> tags = new ArrayList<>();
		BroadcastManager.registerReceiver(context, "Broadcast.TAG_DISCOVERED", new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				tags.add(intent.getStringExtra("NFCManager.ExtraTagId"));
			}
		});

		// Leading, repeated and trailing spaces around mixed-case words still parse: the command
		// matches, and its argument reaches the receiver trimmed to 04A1B2C3.
		SessionStore.SessionEntry result = SoftwareVersionManager.getInstance().get("  EmulateTagScan   04A1B2C3 ");
		// The broadcast is delivered through the main looper, which is run here before the
		// receiver's list is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(result.enabled);
		assertEquals(1, tags.size());
		assertEquals("04A1B2C3", tags.get(0));
	}

	@Test
	public void aTagScanWithoutTagAndAnUnknownCommandAreRefused() {
		AppBootstrap.appContext = RuntimeEnvironment.getApplication();

		// A known command without its argument gives an entry with enabled false, while an unknown
		// first word gives null, so callers can tell the two apart.
		assertFalse(SoftwareVersionManager.getInstance().get("emulatetagscan").enabled);
		assertNull(SoftwareVersionManager.getInstance().get("reboot now"));
	}
}
