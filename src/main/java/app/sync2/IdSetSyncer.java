/*
 * Drops blank ids and duplicates from the list, then hands the remaining set to
 * UserSync.syncUserIds and returns its result.
 */
package app.sync2;

import app.util.StringUtils;

import android.content.Context;

import java.util.HashSet;
import java.util.List;

public final class IdSetSyncer {

    public static boolean syncIdSet(Context context, List<String> originalIds) {
        HashSet<String> idSet = new HashSet<>();
        for (String id : originalIds) {
            if (!StringUtils.isBlank(id)) {
                idSet.add(id);
            }
        }
        return UserSync.syncUserIds(context, idSet);
    }

}
