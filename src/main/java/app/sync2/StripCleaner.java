package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.AssignableUser;

/**
 * Deletes the strip records of a booking, and the booking itself.
 */
public final class StripCleaner {
    // Deletes the booking and its strip record.
    public static void deleteStripRecord(Context context, AssignableUser booking) {
        // String.valueOf turns a null id into the text "null".
        String id = booking.userId;
        // Quotes are doubled so the id stays inside the SQL literal
        DatabaseManager.execute(context, "DELETE FROM Strip WHERE ObjectID='" + String.valueOf(id).replace("'", "''") + "'");
        // The strip rows are deleted before the booking itself.
        booking.deleteFromContext(context);
    }
}
