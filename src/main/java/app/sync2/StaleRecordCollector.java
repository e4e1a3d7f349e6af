/*
 * Sorts each ParkingViolation passed to accept by comparing its date with the entry for its record
 * id in currentDates. A matching record has its id removed from the map. A record that does not
 * match is added to staleRecords. Once all records are processed, the map holds only ids that have
 * no matching local record.
 */
package app.sync2;

import app.db.DatabaseManager;
import app.model4.ParkingViolation;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StaleRecordCollector implements DatabaseManager.RecordCallback<ParkingViolation> {
    public final Map<Long, Date> currentDates;
    public final List<ParkingViolation> staleRecords;

    public StaleRecordCollector(HashMap<Long, Date> currentDates, ArrayList<ParkingViolation> staleRecords) {
        this.currentDates = currentDates;
        this.staleRecords = staleRecords;
    }

    @Override
    public final void accept(ParkingViolation v) {
        Date cd = currentDates.get(v.recordId);

        // If stateDate is different, collect the record as stale
        if (StringUtils.datesEqual(cd, v.date)) {
            currentDates.remove(v.recordId);
        } else {
            staleRecords.add(v);
        }
    }
}
