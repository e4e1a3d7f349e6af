/*
 * Keeps a database id with display fields and a BunchRecord, which the constructor loads from
 * storage by that id.
 */
package app.model2;

import android.content.Context;
import app.model4.BunchRecord;
import app.util.StringUtils;

public final class DatabaseHelper {
    public final BunchRecord database;
    public String dbName;
    public String subtitle;
    public String label;
    public Boolean enabled;
    public CachedBitmap meta;

    public DatabaseHelper(Context ctx, String databaseId) {
        this.dbName = databaseId;
        this.database = new BunchRecord();
        // A blank id leaves database as a fresh, unloaded BunchRecord.
        if (StringUtils.isBlank(dbName)) return;
        database.loadByStringId(ctx, dbName);
    }

}
