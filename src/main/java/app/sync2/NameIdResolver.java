/*
 * Maps free-text company names to PersonCompany row ids and creates rows on demand. loadIdMap
 * builds a lower-cased name map once through LowerCaseIdIndexer. resolveId then reads and extends
 * that same map, so callers should pass one map across calls to avoid inserting duplicate names.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.PersonCompany;
import app.util.StringUtils;

import java.util.HashMap;

public final class NameIdResolver {
    public static Long resolveId(Context context, HashMap<String, Long> idMap, String name) {
        Long id = null;
        if (name == null) { name = ""; }
        name = name.trim();
        // Null, empty or blank names resolve to null and insert nothing.
        if (!StringUtils.isBlank(name)) {
            String lwr = name.toLowerCase();
            if ((id = idMap.get(lwr)) == null) {
                PersonCompany person = new PersonCompany();
                person.name = name;
                person.insertFromContext(context);
                // The new row id is cached under the lower-cased name, so "ACME " and "acme" later
                // resolve to this same row.
                idMap.put(lwr, (id = person.rowId));
            }
        }
        return id;
    }

    public static HashMap<String, Long> loadIdMap(Context context) {
        HashMap<String, Long> idMap = new HashMap<>();
        DatabaseManager.queryEach(context, PersonCompany.class, new LowerCaseIdIndexer(idMap));
        return idMap;
    }

}
