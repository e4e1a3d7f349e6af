/*
 * Replaces every local due report rule with the server's set. The events the rules name are
 * downloaded first. The table is then cleared and refilled in one transaction.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.DueReportRule;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.HashSet;
import java.util.List;

public final class ListItemSync {

    /**
     * Replace the local due report rules with the server's.
     */
    public static boolean syncListItems(Context ctx) {
        List<DataStore.ReportItem> items = ServiceLocator.syncInfo.getReportRules();
        if (items == null)
            return false;
        else {
            HashSet<String> techIds = new HashSet<>();
            for (DataStore.ReportItem c : items) {
                if (!StringUtils.isEmpty(c.report))
                    techIds.add(c.report);
            }
            // If any referenced event fails to download, the old rules are kept and false is
            // returned.
            if (!EventSync.downloadEvents(ctx, techIds)) {
                return false;
            } else {
                SupportSQLiteDatabase db = DatabaseManager.getDatabase(ctx);
                db.beginTransaction();
                try {
                    // Clearing and inserting share the transaction, so an exception rolls back to
                    // the previous rules. Items with an empty report are skipped, and null trigger
                    // or rule is stored as an empty string.
                    DatabaseManager.deleteAllOf(ctx, DueReportRule.class);

                    for (DataStore.ReportItem item : items) {
                        if (!StringUtils.isEmpty(item.report)) {
                            DueReportRule cp = new DueReportRule();
                            cp.trigger = item.trigger != null ? item.trigger : "";
                            cp.rule = item.rule != null ? item.rule : "";
                            cp.objectId = StringUtils.nullIfEmpty(item.objectId);
                            cp.report = item.report;
                            cp.insert(db);
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

        return true;
        }
    }
}
