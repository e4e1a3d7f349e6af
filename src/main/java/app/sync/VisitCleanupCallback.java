/*
 * Per-row callback for the full permission sync. It compares each local VisitPermission with the
 * server state date stored under its id, collects stale rows for deletion and removes up-to-date
 * ids from the map.
 */
package app.sync;

import app.db.DatabaseManager;
import app.db.DbRecord;
import app.model4.VisitPermission;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VisitCleanupCallback implements DatabaseManager.RecordCallback<VisitPermission> {

    /**
     * Shared with the caller, which fetches whatever ids remain here afterwards.
     */
    public final Map remoteDates;
    public final List staleRows;

    public VisitCleanupCallback(HashMap remoteDates, ArrayList staleRows)
    {
        this.remoteDates = remoteDates;
        this.staleRows = staleRows;
    }

    @Override
    public final void accept(VisitPermission record) {
        VisitPermission permission = record;
        if(!StringUtils.isUpToDate((Date)this.remoteDates.get(permission.id), permission.stateDate)) {
            this.staleRows.add(permission);
        }
        else
            this.remoteDates.remove(permission.id);
    }
}
