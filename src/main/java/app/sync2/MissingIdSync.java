package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.db.DbRecord;
import app.view.ViewInflater;
import app.model4.Affiliation;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Fetches and stores the affiliations referenced by user records that are
 * not stored locally yet.
 */
public final class MissingIdSync {

    /**
     * @param context the context object
     * @param ids affiliation ids referenced by the fetched users
     * @return true if all missing affiliations were stored
     */
    public static boolean syncMissingIds(Context context, HashSet<String> ids) {

        // An empty id set returns true without fetching.
        boolean success = true;
        ArrayList<String> missing = new ArrayList<>();

        // First, figure out which values we don't have
        DbRecord affiliation = new Affiliation();
        // Ids already stored are skipped. One record object is reused for every lookup.
        for (String idValue : ids) {
            if (!affiliation.loadByStringId(context, idValue)) missing.add(idValue);
        }

        // Stops at the first chunk that fails, so later ids stay unsynced and the result is false.
        while (!missing.isEmpty() && success) {

            // up to 100 items at a time
            int size = missing.size() < 100 ? missing.size() : 100;
            // Chunks hold up to 100 ids. For example, 250 missing ids give chunks of 100, 100 and
            // 50.
            ArrayList<String> chunk = new ArrayList<>(size);
            // The while loop ends only if moveItem takes the moved ids out of missing.
            for (int i = missing.size() - 1, j = 0; j < size; ++j)
                i = ViewInflater.moveItem(chunk, missing.get(i), missing, i, i, -1);
            success = syncChunk(context, chunk);
        }

        return success;
    }

    /**
     * Fetches and stores one chunk of affiliations.
     *
     * @param context the context object
     * @param chunk ids to fetch; stored ids are removed from it
     * @return true if every id of the chunk was stored
     */
    public static boolean syncChunk(Context context, ArrayList<String> chunk) {
        boolean success;
        if (!chunk.isEmpty()) {
            List<DataStore.Milestone2> objects = ServiceLocator.syncInfo.fetchAffiliations(chunk);
            // A null response leaves the chunk unchanged, so the result is false.
            if (objects != null) {

                SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
                trans.beginTransaction();

                try {
                    for (DataStore.Milestone2 e : objects) {
                        Affiliation q = new Affiliation();
                        // An existing record is deleted through the context, outside this
                        // transaction. A fresh object is then used so no old field values carry
                        // over.
                        if (q.findByStringId(trans, e.id)) {
                            // Existing record; delete it
                            q.deleteFromContext(context);
                            q = new Affiliation();
                        }
                        q.affiliationId = e.id;
                        q.name = e.name;
                        // The state date arrives as an epoch string and is parsed to an int first.
                        q.stateDate = StringUtils.fromEpoch(StringUtils.parseInt(e.stateDate));
                        q.insert(trans);
                        // Removing each stored id leaves only the ids the server did not return.
                        chunk.remove(e.id);
                    }
                    trans.setTransactionSuccessful();
                } finally {
                    trans.endTransaction();
                }
            }
            // Empty input counts as success.
            success = chunk.isEmpty();
        } else success = true;
        return success;
    }
}
