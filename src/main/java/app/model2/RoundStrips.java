/*
 * Wraps a round record and lazily loads its strip records from the database, ordered by date and
 * then rank, caching them in strips. The linked checklist entry is resolved on demand from
 * courseId, and deleting a round deletes every strip first.
 */
package app.model2;

import app.model4.Round;
import app.model4.StripCheckedRecord;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class RoundStrips extends SyncedEntity<Round> {
    public RoundStrips(Round e) {
        super(e);
    }
    public RoundStrips(String e) {
        super(e);
    }
    public RoundStrips() {
    }

    @Override
    public final void delete() {
        // getStrips loads the list if needed, so deletion covers stored strips and any added to
        // the cached list.
        ArrayList<InspectionItem> items = this.getStrips();
        for (InspectionItem entity : items) {
            entity.delete();
        }
        super.delete();
    }

    public ChecklistEntry round;

    /**
     * Resolved once and reused; it stays null while courseId is blank.
     */
    public final ChecklistEntry getRound() {
        if (this.round == null) {
            String courseId = this.entity.courseId;
            if (!StringUtils.isBlank(courseId)) {
                this.round = MPostHelper.instantiateWithString(ChecklistEntry.class, courseId);
            }
        }
        return this.round;
    }

    /**
     * Returns one more than the number of strips whose status is 1, 2, 3 or 4.
     */
    public final int countValid() {
        // For strips with statuses 1, 4 and 7, two match, so the result is 3; an empty list
        // returns 1.
        int i = 1;
        for (InspectionItem strip : this.getStrips()) {
            int status = strip.getSequence();
            if (status != 1 && status != 2 && status != 3 && status != 4) {
                continue;
            }
            i++;
        }
        return i;
    }

    public ArrayList<InspectionItem> strips;

    /**
     * Filled once and never queried again; a blank key leaves it empty for good. Entities that
     * fail to instantiate are skipped.
     */
    public final ArrayList<InspectionItem> getStrips() {
        if (this.strips == null) {
            this.strips = new ArrayList<>();
            String roundId = this.getRecordKey();
            if (!StringUtils.isBlank(roundId)) {
                Iterator iterator = DatabaseManager.queryList(AppBootstrap.appContext, StripCheckedRecord.class, "SELECT * FROM StripChecked WHERE FK_Round=? ORDER BY DateUTC ASC, Rank ASC", roundId).iterator();
                while (iterator.hasNext()) {
                    InspectionItem item = MPostHelper.instantiateWithEntity(InspectionItem.class, ((StripCheckedRecord) iterator.next()));
                    if (item != null) {
                        this.strips.add(item);
                    }
                }

            }
        }
        return this.strips;
    }

}
