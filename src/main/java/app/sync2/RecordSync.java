/*
 * Keeps local FleetVehicle rows in step with the server by comparing each vehicle's state date
 * with the date from ServiceLocator.syncInfo. Vehicles whose date differs are deleted in a single
 * transaction. Every vehicle id still unmatched is then fetched in batches of up to 200, with one
 * transaction per batch. The method returns false when the state-date list is unavailable or when
 * a batch lacks any requested vehicle, and no further batches are fetched after that.
 */
package app.sync2;

import app.db.DatabaseManager;
import app.model4.FleetVehicle;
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

public final class RecordSync {

	public static boolean syncStaleRecords(final Context context) {
		List<Pair<Long, Date>> vehicleStateDates = ServiceLocator.syncInfo.getVehicleStateDates();
		if (vehicleStateDates == null) {
			return false;
		}
		HashMap<Long, Date> vehicleStateDateMap = new HashMap<>();
		for (Pair<Long, Date> p : vehicleStateDates) {
			vehicleStateDateMap.put(p.first, p.second);
		}
		List<FleetVehicle> dbFleetVehicles = DatabaseManager.queryAllWith(context, FleetVehicle.class, null, null, null);
		SupportSQLiteDatabase t = DatabaseManager.getDatabase(context);
		t.beginTransaction();
		try {
			for (FleetVehicle dbFleetVehicle : dbFleetVehicles) {

				// A matching date removes the id from the download map; any other result deletes
				// the local vehicle, which leaves its id in the map so it is downloaded again.
				Date stateDate = vehicleStateDateMap.get(dbFleetVehicle.id);
				if (StringUtils.datesEqual(stateDate, dbFleetVehicle.stateDate)) {

					vehicleStateDateMap.remove(Long.valueOf(dbFleetVehicle.id));
				} else {

					dbFleetVehicle.delete(t);
				}
			}
			t.setTransactionSuccessful();
		}
		finally {
			t.endTransaction();
		}
		ArrayList<Long> vehicleQueue = new ArrayList<>(vehicleStateDateMap.keySet());
		boolean success = true;
		while (!vehicleQueue.isEmpty() && success) {

			// For example, 450 queued ids are fetched as 200, 200 and 50, taken from the tail of
			// the queue so removal shifts no elements.
			final int batchSize = vehicleQueue.size() < 200 ? vehicleQueue.size() : 200;
			ArrayList<Long> innerVehicleQueue = new ArrayList<>(batchSize);
			final int size = vehicleQueue.size() - 1;
			for (int i = 0; i < batchSize; i++) {

				final int index = size - i;
				innerVehicleQueue.add(vehicleQueue.get(index));
				vehicleQueue.remove(index);
			}
			if (innerVehicleQueue.isEmpty()) {
				continue;
			}
			List<DataStore.Item> remoteItems = ServiceLocator.syncInfo.getVehicles(innerVehicleQueue);
			if (remoteItems != null) {
				t = DatabaseManager.getDatabase(context);
				t.beginTransaction();
				try {
					for (DataStore.Item remoteItem : remoteItems) {
						FleetVehicle fleetVehicle = new FleetVehicle();
						// Only vehicles that do not load by id are inserted, and each returned id
						// is crossed off the batch. Long.valueOf selects remove(Object), so the id
						// is matched by value and not used as an index.
						if (!fleetVehicle.loadByStringId(context, String.valueOf(remoteItem.id))) {
							fleetVehicle.id = remoteItem.id;
							fleetVehicle.make = remoteItem.make;
							fleetVehicle.model = remoteItem.model;
							fleetVehicle.color = remoteItem.color;
							fleetVehicle.plate = remoteItem.plate;
							fleetVehicle.stateDate = remoteItem.stateDate;
							fleetVehicle.insertFromContext(context);
						}
						innerVehicleQueue.remove(Long.valueOf(remoteItem.id));
					}
					t.setTransactionSuccessful();
				}
				finally {
					t.endTransaction();
				}
			}
			// the batch only succeeds when every requested vehicle was returned
			success = innerVehicleQueue.isEmpty();
		}
		return success;
	}
}
