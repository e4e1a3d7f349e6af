/*
 * Callback that compares each Person row with the caller's map of previously known state dates.
 * Rows whose date isSameDate rejects are added to staleRows, and matching rows have their id
 * removed from oldStateDates. Both collections belong to the caller and are changed in place.
 */
package app.sync;

import app.db.DatabaseManager;
import app.model4.Person;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StaleRowCollector implements DatabaseManager.RecordCallback<Person> {
        public final Map oldStateDates;
        public final List staleRows;

        public StaleRowCollector(HashMap<String, Date> oldStateDates, ArrayList<Person> staleRows) {
        this.oldStateDates = oldStateDates;
        this.staleRows = staleRows;
        }

        @Override
        public final void accept(Person person) {
        // Ids the map has never seen give null here, which is handed straight to isSameDate.
        Date oldStateDate = (Date)oldStateDates.get(person.id);
        if (!StringUtils.isSameDate(oldStateDate, person.stateDate)) {
        staleRows.add(person);
        } else {
        oldStateDates.remove(person.id);
        }

        }
        }
