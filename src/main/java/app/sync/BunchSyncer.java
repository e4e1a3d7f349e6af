/*
 * Mirrors server bunches and their keys and permissions into local tables. Server ids and state
 * dates are compared with local rows. Any local bunch whose date differs, or which the server no
 * longer lists, is deleted with its children, and the rest are left alone. The ids left over are
 * fetched in batches of at most 20, each inserted in its own transaction, and a missing id or
 * failed fetch ends the sync with false.
 */
package app.sync;

import android.content.Context;

import app.db.DatabaseManager;
import app.view.ViewInflater;
import app.model4.BunchEventRecord;
import app.model4.BunchKeyRecord;
import app.model4.BunchPermissionRecord;
import app.model4.BunchRecord;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/* Helper for bunch syncs. */
public final class BunchSyncer {
	/**
	 * Returns true when no event for the bunch has a null `EndDate`, including a bunch with no
	 * events at all. An empty or null id gives false.
	 */
	public static boolean isBunchClosed(String bunchId) {
		if (StringUtils.isNullOrEmpty(bunchId)) {
			return false;
		}
		Context context = AppBootstrap.appContext;
		return DatabaseManager.countRecords(context,
											BunchEventRecord.class,
											"FK_Bunch=? AND EndDate IS NULL",
											new String[] {bunchId}) == 0;
	}

	/* Returns true on success, false on failure. */
	public static boolean syncBunches(Context context) {
		// A null list means the fetch failed. After the local pass, `stateDateMap` holds only the
		// ids that still need fetching.
		final List<Pair<String, Date>> keyDates = ServiceLocator.syncInfo.getDrafts();
		if (keyDates == null) {
			return false;
		}
		HashMap<String, Date> stateDateMap = new HashMap<String, Date>();
		for (Pair<String, Date> keyDate : keyDates) {
			stateDateMap.put(keyDate.first, keyDate.second);
		}
		ArrayList<BunchRecord> localBunches =
			DatabaseManager.queryAllWith(context, BunchRecord.class,
										 null, null, null);
		for (BunchRecord bunch : localBunches) {
			String bunchId = bunch.bunchId;
			Date dateFrom498 = stateDateMap.get(bunchId);
			// A local bunch absent from the server list gets null here, so unless `datesMatch`
			// accepts null against its `stateDate`, it is deleted.
			if (!StringUtils.datesMatch(dateFrom498, bunch.stateDate)) {
				// Delete all relatives.
				DatabaseManager.deleteWhere(context, BunchKeyRecord.class, "FK_Bunch=?", new String[] {bunchId});
				DatabaseManager.deleteWhere(context, BunchPermissionRecord.class, "FK_Bunch=?", new String[] {bunchId});
				bunch.deleteFromContext(context);
			} else {
				// no change, no need to fetch it
				stateDateMap.remove(bunchId);
			}
		}

		// Remaining entries are new or updated.
		ArrayList<String> remainingIds = new ArrayList<String>(stateDateMap.keySet());
		while (!remainingIds.isEmpty()) {
			// Each request is capped at 20 ids. With 7 ids remaining, the batch is 7.
			int batchSize = 20;
			if (remainingIds.size() < batchSize) {
				batchSize = remainingIds.size();
			}
			ArrayList<String> sendList = new ArrayList<String>(batchSize);
			// Ids are taken starting from the end of `remainingIds`.
			int i = remainingIds.size() - 1;
			for (int b = 0; b < batchSize; b++) {
				String id = remainingIds.get(i);
				i = ViewInflater.collectBatch(sendList, id, remainingIds, i, i, -1);
			}
			if (sendList.isEmpty()) {
				continue;
			}
			List<DataStore.Article> result = ServiceLocator.syncInfo.fetchBunches(sendList);
			if (result == null) {
				return false;
			}
			SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
			trans.beginTransaction();
			try {
				for (DataStore.Article src : result) {
					BunchRecord newBunch = new BunchRecord();
					// A bunch already present is not overwritten, and its keys and permissions are
					// not added again. Matching local bunches were deleted above, so re-fetched
					// ones land here as new rows.
					if (!newBunch.findByStringId(trans, src.id)) {
						newBunch.bunchId = src.id;
						newBunch.name = src.name;
						newBunch.reference = StringUtils.emptyToNull(src.reference);
						newBunch.type = StringUtils.emptyToNull(src.type);
						newBunch.instruction = StringUtils.emptyToNull(src.instruction);
						newBunch.signatureRequired = src.signatureRequired;
						newBunch.active = src.active;
						// The server date is passed through `toTimestamp` and `fromTimestamp`
						// before being stored.
						newBunch.stateDate =
							StringUtils.fromTimestamp(
								StringUtils.toTimestamp(src.stateDate));
						newBunch.insert(trans);

						if (src.events != null) {
							for (final DataStore.Pair2 event : src.events) {
								final BunchKeyRecord eventsRecord = new BunchKeyRecord();
								if (!eventsRecord.findByStringId(trans, event.id)) {
									eventsRecord.keyId = event.id;
									eventsRecord.bunchId = src.id;
									eventsRecord.name = event.name;
									eventsRecord.insert(trans);
								}
							}
						}

						if (src.permissions != null) {
							for (final DataStore.Entry permission : src.permissions) {
								final BunchPermissionRecord bunchPermissionRecord = new BunchPermissionRecord();
								if (!bunchPermissionRecord.findByStringId(trans, permission.id)) {
									bunchPermissionRecord.permissionId = permission.id;
									bunchPermissionRecord.bunchId = src.id;
									bunchPermissionRecord.personType = permission.personType;
									bunchPermissionRecord.authorizationType = permission.authorizationType;
									bunchPermissionRecord.personId = StringUtils.emptyToNull(permission.personId);
									bunchPermissionRecord.personCompany = StringUtils.emptyToNull(permission.personCompany);
									bunchPermissionRecord.userId = StringUtils.emptyToNull(permission.userId);
									bunchPermissionRecord.insert(trans);
								}
							}
						}
					}

					// Removing each returned id from `sendList` leaves only the ids the server
					// left out of this batch.
					sendList.remove(src.id);
				}
				trans.setTransactionSuccessful();
			} finally {
				trans.endTransaction();
			}
			// Ids the server did not return make the sync fail.
			if (!sendList.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
