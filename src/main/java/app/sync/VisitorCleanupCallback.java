/*
 * Per-row callback for the full visitor tag sync. It compares each local StripRecord, keyed by
 * stripId, with the server state date, collects stale records and drops up-to-date ids from the
 * map.
 */
package app.sync;

import app.db.DatabaseManager;
import app.db.DbRecord;
import app.model4.StripRecord;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VisitorCleanupCallback implements DatabaseManager.RecordCallback<StripRecord> {

    public final Map remoteDates;
    public final List staleRows;

    public VisitorCleanupCallback(HashMap remoteDates, ArrayList staleRows)
    {
        this.remoteDates = remoteDates;
        this.staleRows = staleRows;
    }

    @Override
    public final void accept(StripRecord record) {
        StripRecord ct = record;
        // Records of every strip type come through here; the caller deletes only the VisitorPerson
        // ones.
        if(!StringUtils.isUpToDate((Date)this.remoteDates.get(ct.stripId), ct.stateDate)) {
            this.staleRows.add(ct);
        }
        else
            this.remoteDates.remove(ct.stripId);
    }
}
