/*
 * Stores a client, an activity and a contract linking them, then builds an ActionLogItem for a log
 * against that contract and checks its title and formatted duration.
 */
package app.ui.rows;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model4.ActionLog;
import app.model4.Activity2;
import app.model4.ActivityClient;
import app.model4.ActivityContract;
import app.sync.AppBootstrap;

/**
 * A finished time entry on the timekeeping dashboard is titled with the client and the activity of
 * the contract it was logged against.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogItemTest {

	@Test
	public void aTimeEntryIsTitledWithTheClientAndActivityOfItsContract() {
		Context context = RuntimeEnvironment.getApplication();
		AppBootstrap.appContext = context;

		ActivityClient client = new ActivityClient();
		client.clientId = "CL-1";
		client.name = "Client A";
		client.active = 1;
		client.insertFromContext(context);

		Activity2 activity = new Activity2();
		activity.activityId = "AC-1";
		activity.activityName = "Design";
		activity.activeFlag = 1;
		activity.insertFromContext(context);

		ActivityContract contract = new ActivityContract();
		contract.contractId = "CO-1";
		contract.activityId = "AC-1";
		contract.clientId = "CL-1";
		contract.active = 1;
		contract.insertFromContext(context);

		ActionLog log = new ActionLog();
		log.logType = 1;
		// loggedAction carries the contract id, and through it the title reaches CL-1's and AC-1's
		// names.
		log.loggedAction = "CO-1";
		log.startDate = new Date(0L);
		// 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s past the start at 0, which the item
		// shows as 01:02:05.
		log.endDate = new Date(3725000L);

		ActionLogItem item = new ActionLogItem(log);
		assertEquals("Client A - Design", item.title);
		assertEquals("01:02:05", item.duration);
	}
}
