/*
 * Writes an object's toString() text under an id to a local database entry, trying an insert first
 * and running an update instead when the insert throws SQLiteConstraintException. No timestamp is
 * stored, and a null object is saved as null.
 */
package com.nortedor.mview.business;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.nortedor.mview.dataaccess.objectmodel.VolatileDataDAE;

public class Volatile
{
    public static void put(Context context, String id, Object object)
    {
        VolatileDataDAE volatileData = new VolatileDataDAE();
        volatileData.setId(id);
        volatileData.setJson(object != null ? object.toString() : null);

        try
        {
            volatileData.insert(context);
        }
        catch (SQLiteConstraintException ex)
        {
            volatileData.update(context);
        }
    }

    //region -- Constructors --

    private Volatile()
    {

    }

    //endregion
}
