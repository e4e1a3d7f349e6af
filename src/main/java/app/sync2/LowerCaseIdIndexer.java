/*
 * Fills the given map with each PersonCompany's row id under its lower-cased name; names that
 * differ only in case overwrite each other, so the last one wins.
 */
package app.sync2;

import app.db.DatabaseManager;
import app.model4.PersonCompany;

import java.util.HashMap;
import java.util.Map;

public final class LowerCaseIdIndexer implements DatabaseManager.RecordCallback<PersonCompany> {
    public final Map<String, Long> idByName;
    public LowerCaseIdIndexer(HashMap<String, Long> idByName) { this.idByName = idByName; }
    @Override public final void accept(PersonCompany record) {
        String lwr = record.name.toLowerCase();
        idByName.put(lwr, record.rowId);
    }
}
