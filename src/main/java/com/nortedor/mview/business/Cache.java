/*
 * Writes an object's toString() text under an id as a local database entry stamped with the
 * current UTC time, trying an insert first and running an update instead when the insert throws
 * SQLiteConstraintException.
 */
package com.nortedor.mview.business;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.dataaccess.objectmodel.DataCacheDAE;

public class Cache
{
    public static void put(Context context, String id, Object object)
    {
        DataCacheDAE cacheEntry = new DataCacheDAE();
        cacheEntry.setId(id);
        cacheEntry.setDateUtc(MViewTools.Dates.getUtcNow());
        // A null object is stored as a null JSON value, not as the text "null".
        cacheEntry.setJson(object != null ? object.toString() : null);

        try
        {
            cacheEntry.insert(context);
        }
        catch (SQLiteConstraintException ex)
        {
            cacheEntry.update(context);
        }
    }


    //region -- Constructors --


    private Cache()
    {
    }

    //endregion
}
