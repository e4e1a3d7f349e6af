/*
 * Groups a database id, a BunchRecord loaded by that id, settings, a listener record and status
 * fields.
 */
package app.model2;

import android.content.Context;
import app.model4.BunchEventRecord;
import app.model4.BunchRecord;
import app.util.StringUtils;

public final class Repository {
    public final BunchRecord database;
    public String key;
    public Boolean ready;
    public String token;
    public String folder;
    public DeviceRecord listener;
    public final BunchEventRecord settings;

    public Repository(Context ctx, String databaseId, BunchEventRecord databaseConfig, DeviceRecord databaseClient ) {

        this.key = databaseId;
        this.database = new BunchRecord();
         // A null config is replaced by a new BunchEventRecord, so settings is never null.
         if (databaseConfig == null) {
             databaseConfig = new BunchEventRecord();
        }
        this.settings = databaseConfig;

        // A blank id leaves database unloaded.
        if (!StringUtils.isBlank(databaseId)) database.loadByStringId(ctx, databaseId);
        this.listener = databaseClient;
    }


}
