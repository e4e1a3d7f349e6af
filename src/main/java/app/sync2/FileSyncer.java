/*
 * Mirrors the server's GPS beacons into the local table and reports success. syncFiles compares
 * each local beacon's state date with the server's date list and deletes local beacons whose date
 * differs or that are no longer listed. It then downloads the remaining ids in batches of 100 and
 * writes each batch in one transaction. A false result means the date list or a batch could not be
 * fetched, or a batch came back incomplete.
 */
package app.sync2;

import app.model4.GpsBeacon;
import app.db.DatabaseManager;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileSyncer {
    private static final int BATCH_SIZE = 100;

    public static boolean syncFiles(final Context context) {
        boolean ok = false;
        List<Pair<String, Date>> remoteQuotes = ServiceLocator.syncInfo.fetchGpsBeaconDates();
        // Without the date list nothing is deleted, and the method returns false.
        if (null != remoteQuotes) {
            ok = true;
            // Build an index of all the remote gps beacons {(String) id, (Date) stateDate}
            Map<String, Date> remoteInvoices = new HashMap<>();
            {
                for (Pair<String, Date> remote : remoteQuotes) {
                    String key = remote.first;
                    remoteInvoices.put(key, remote.second);
                }
            }
            // Delete local gps beacons that are missing on the server or have another state date
            {
                List<GpsBeacon> localQuotes = DatabaseManager.queryAllWith(context, GpsBeacon.class, null, null, null);
                for (GpsBeacon localQuote : localQuotes) {
                    String recordId = localQuote.id;
                    // Matching dates mean the beacon is current, and removing its id leaves only
                    // ids to download. An unlisted id passes null as the remote date.
                    if (StringUtils.sameDate(remoteInvoices.get(recordId), localQuote.stateDate)) {
                        remoteInvoices.remove(recordId);
                    } else {
                        localQuote.deleteFromContext(context);
                    }
                }
            }
            List<String> requiredUpdates = new ArrayList<>(remoteInvoices.keySet());
            while (!requiredUpdates.isEmpty() && ok) {
                int batchSize = Math.min(BATCH_SIZE, requiredUpdates.size());
                ArrayList<String> workBatch = new ArrayList<>(batchSize);
                // Ids are popped from the end of the list, so 250 ids give batches of 100, 100 and
                // 50.
                int position = requiredUpdates.size() - 1;
                for (int i = 0; i < batchSize; ++i) {
                    String value = requiredUpdates.get(position);
                    requiredUpdates.remove(position--);
                    workBatch.add(value);
                }
                if (!workBatch.isEmpty()) {
                    List<DataStore.Quote2> quotes = ServiceLocator.syncInfo.fetchGpsBeacons(workBatch);
                    if (null != quotes) {
                        SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
                        transaction.beginTransaction();
                        try {
                            for (DataStore.Quote2 quote : quotes) {
                                GpsBeacon record = new GpsBeacon();
                                // An existing row with the same id is replaced here rather than
                                // skipped. It is deleted, and a fresh object is filled so the
                                // insert carries none of the old field values.
                                if (record.findByStringId(transaction, quote.id)) {
                                    record.deleteFromContext(context); // Delete obsolete records
                                    record = new GpsBeacon(); //ready for insert
                                }
                                record.id = quote.id;
                                record.reference = quote.reference;
                                record.name = quote.name;
                                // A missing location leaves gpsLocation null rather than creating
                                // a point.
                                record.gpsLocation = (null == quote.location) ? null : new TrackPoint(quote.location.latitude, quote.location.longitude);
                                // The date is normalized in the same way the next run's comparison
                                // expects.
                                record.stateDate = StringUtils.normalizeDate(StringUtils.toDate(quote.stateDate));
                                record.insert(transaction);
                                workBatch.remove(quote.id);
                            }
                            transaction.setTransactionSuccessful();
                        } finally {
                            transaction.endTransaction();
                        }
                    }
                    // Ids the server did not return leave the batch non-empty, as does a whole
                    // batch after a null fetch. Either case ends the loop with false.
                    ok = workBatch.isEmpty(); // if batch not empty then error
                } else { //prevent infinite loop
                    break;
                }
            }
        }
        return ok;
    }
}
