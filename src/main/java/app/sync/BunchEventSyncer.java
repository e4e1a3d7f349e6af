/*
 * Replaces the locally synced bunch events with the server's events for the bunches stored
 * locally. Users and persons named as takers are fetched first. Then, in one transaction,
 * server-sourced rows missing from the server list are deleted and unknown server events are
 * inserted. Rows created locally are never deleted, and existing rows are not updated. It returns
 * false when any fetch fails, and sends a change broadcast only when a row was added or removed.
 */
package app.sync;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.BunchEventRecord;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.sync2.UserSync;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/* Helper for bunch event syncs. */
public final class BunchEventSyncer {
	/* Returns true on success, false on failure. */
	public static boolean syncBunchEvents(Context context) {
		boolean changed = false;
        ArrayList<String> strings = DatabaseManager.queryStrings(context, "SELECT Id FROM Bunch", null);
        // With no local bunches there is nothing to ask for, so this counts as success without a
        // server call.
        if(strings.isEmpty()){
			return true;
		}
        List<DataStore.Revision> events = ServiceLocator.syncInfo.fetchBunchEvents(strings);
		if (events == null) {
			return false;
		}
		HashSet<String> uids = new HashSet<String>();
		HashSet<String> pids = new HashSet<String>();
		for (DataStore.Revision event : events) {
			if (event != null) {
				if (!StringUtils.isNullOrEmpty(event.takerUserId)) {
					uids.add(event.takerUserId);
				}
				if (!StringUtils.isNullOrEmpty(event.takerPersonId)) {
					pids.add(event.takerPersonId);
				}
			}
		}
		// Taker users and persons are synced before any event is written. If either sync fails,
		// the method returns before the database is touched.
		if (!UserSync.syncUserIds(context, uids)
				|| !PersonSync.fetchMissing(context, pids)) {
			return false;
		}
		HashSet<String> eventIds = new HashSet<String>();
		for (DataStore.Revision item : events) {
			eventIds.add(item.id);
		}

		SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
		trans.beginTransaction();
		try {
			// Only rows with `IsLocallyCreated=0` are candidates for deletion.
			ArrayList<BunchEventRecord> currentEvents =
				DatabaseManager.queryAllWith(context,
											 BunchEventRecord.class,
											 "IsLocallyCreated=0",
											 null, null);
			for (BunchEventRecord currentEvent : currentEvents) {
				if (!eventIds.contains(currentEvent.eventId)) {
					currentEvent.delete(trans);
					changed = true;
				}
			}

			for (DataStore.Revision source : events) {
				BunchEventRecord been = new BunchEventRecord();
				// An event that already exists locally is kept unchanged, so server-side edits to
				// an existing event are not applied here.
				if (!been.findByStringId(trans, source.id)) {
					been.eventId = source.id;
					been.bunchId = source.bunchId;
					been.takerPersonId = StringUtils.emptyToNull(source.takerPersonId);
					been.takerUserId = StringUtils.emptyToNull(source.takerUserId);
					been.startDate = source.startDate;
					been.lost = source.lost;
					been.longLoan = source.longLoan;
					been.insert(trans);
					changed = true;
				}
			}
			trans.setTransactionSuccessful();
		} finally {
			// If anything above throws, `setTransactionSuccessful` is skipped and the deletes and
			// inserts roll back together.
			trans.endTransaction();
		}
		if (changed) {
			StringUtils.sendBroadcast(context, "Broadcast.BUNCHEVENT_CHANGE", null);
		}
		return true;
	}
}
