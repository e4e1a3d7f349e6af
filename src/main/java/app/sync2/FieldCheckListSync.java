/*
 * Brings local field check lists in line with the server by comparing each list's state date with
 * the date reported by ServiceLocator.syncInfo. Local lists whose date differs are deleted
 * together with their items. Every list id still unmatched is then fetched in batches of up to 50,
 * and each batch is written in one transaction. The method returns false when the state-date list
 * is unavailable or when a batch comes back incomplete, and no later batch is fetched after that.
 */
package app.sync2;

import app.db.DatabaseManager;
import app.model4.FieldCheckItem;
import app.model4.FieldCheckList;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class FieldCheckListSync {

	public static boolean syncFieldCheckLists(final Context context) {
		List<Pair<String, Date>> fieldCheckListStateDates = ServiceLocator.syncInfo.getFieldCheckListStateDates();
		if (fieldCheckListStateDates == null) {
			return false;
		}
		HashMap<String, Date> fieldCheckListStateDateMap = new HashMap<>();
		for (Pair<String, Date> p : fieldCheckListStateDates) {
			fieldCheckListStateDateMap.put(p.first, p.second);
		}
		List<FieldCheckList> dbFieldCheckLists = DatabaseManager.queryList(context, FieldCheckList.class, "SELECT * FROM FieldCheckList");
		for (FieldCheckList dbFieldCheckList : dbFieldCheckLists) {

			Date stateDate = fieldCheckListStateDateMap.get(dbFieldCheckList.key);
			// A matching date means the list is current, so it is removed from the download map.
			// Otherwise its items are deleted first and then the list row, so no item is left
			// pointing at a missing list.
			if (StringUtils.datesEqual(stateDate, dbFieldCheckList.stateDate)) {

				fieldCheckListStateDateMap.remove(dbFieldCheckList.key);
			}
			else {
				// delete field check list data
				DatabaseManager.execute(context, "DELETE FROM FieldCheckItem WHERE FK_FieldCheckList='" + String.valueOf(dbFieldCheckList.key).replace("'", "''") + "'");
				DatabaseManager.deleteRecord(context, dbFieldCheckList);
			}
		}
		ArrayList<String> fieldCheckListQueue = new ArrayList<>(fieldCheckListStateDateMap.keySet());
		boolean success = true;
		// For example, 120 ids are fetched as batches of 50, 50 and 20, each taken from the tail
		// of the queue.
		while (!fieldCheckListQueue.isEmpty() && success) {

			final int batchSize = fieldCheckListQueue.size() < 50 ? fieldCheckListQueue.size() : 50;
			ArrayList<String> innerFieldCheckListQueue = new ArrayList<>(batchSize);
			final int size = fieldCheckListQueue.size() - 1;
			for (int i = 0; i < batchSize; i++) {

				final int index = size - i;
				innerFieldCheckListQueue.add(fieldCheckListQueue.get(index));
				fieldCheckListQueue.remove(index);
			}
			if (innerFieldCheckListQueue.isEmpty()) {
				continue;
			}
			List<DataStore.Reservation> remoteFieldCheckLists = ServiceLocator.syncInfo.getFieldCheckLists(innerFieldCheckListQueue);
			// A null response leaves the whole batch in place, so the check below reports failure.
			if (remoteFieldCheckLists != null) {
				SupportSQLiteDatabase t = DatabaseManager.getDatabase(context);
				t.beginTransaction();
				try {
					// A list or item is created only when no row with its id exists; existing rows
					// keep their stored values. Every returned id is crossed off the batch either
					// way.
					for (DataStore.Reservation remoteFieldCheckList : remoteFieldCheckLists) {
						FieldCheckList dbFieldCheckList = DatabaseManager.findById(context, FieldCheckList.class, remoteFieldCheckList.id);
						if (dbFieldCheckList == null) {
							dbFieldCheckList = new FieldCheckList(remoteFieldCheckList.id);
							dbFieldCheckList.name = remoteFieldCheckList.name;
							dbFieldCheckList.stateDate = StringUtils.toDate(StringUtils.parseDate(remoteFieldCheckList.stateDate));
							DatabaseManager.save(context, dbFieldCheckList, true);
							if (remoteFieldCheckList.items != null) {
								for (DataStore.Slot remoteFieldCheckListItem : remoteFieldCheckList.items) {
									FieldCheckItem dbFieldCheckListItem = DatabaseManager.findById(context, FieldCheckItem.class, remoteFieldCheckListItem.id);
									if (dbFieldCheckListItem == null) {
										dbFieldCheckListItem = new FieldCheckItem(remoteFieldCheckListItem.id);
										dbFieldCheckListItem.name = remoteFieldCheckListItem.name;
										dbFieldCheckListItem.rank = remoteFieldCheckListItem.rank;
										dbFieldCheckListItem.fieldCheckListId = remoteFieldCheckList.id;
										DatabaseManager.save(context, dbFieldCheckListItem, true);
									}
								}
							}
						}
						innerFieldCheckListQueue.remove(remoteFieldCheckList.id);
					}
					t.setTransactionSuccessful();
				}
				finally {
					t.endTransaction();
				}
			}
			// the batch only succeeds when every requested list was returned
			success = innerFieldCheckListQueue.isEmpty();
		}
		return success;
	}
}
