package com.nortedor.mpost.queued.action;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import app.util.ByteArrayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A queued action's fields survive the trip through the queue: QueuedSyncAction.sync stores what
 * write() puts out as Base64, and SyncProcessor rebuilds the action with read() from it.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuedActionFieldsTest {

	@Test
	public void fieldsWrittenForTheQueueReadBackIntoANewAction() throws Exception {
		EndBreakQAE queued = new EndBreakQAE(0);
		queued.userId = "b-17";
		queued.timestamp = 1700000000;
		queued.reason = "lunch";

		ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
		queued.write(writer);
		String stored = Base64.encodeToString(writer.buffer.toByteArray(), Base64.DEFAULT);

		EndBreakQAE rebuilt = EndBreakQAE.class.newInstance();
		rebuilt.read(new ByteArrayUtils.ByteReader(Base64.decode(stored, 0)));

		assertEquals("b-17", rebuilt.userId);
		assertEquals(1700000000, rebuilt.timestamp);
		assertEquals("lunch", rebuilt.reason);
	}
}
