/*
 * Ties the Right table to the DataObject base; its fill and build hooks are empty, so no column
 * passes either way.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

public class RightDAE extends DataObject {

    private static final String DATABASE_TABLENAME = "Right";

    public RightDAE() {
    }

    /**
     * getTableName returns Right whatever name is passed to super.
     */
    public RightDAE(String tableName) {
        super(tableName);
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }

    @Override
    protected void FillContentValues(ContentValues values) {
    }

    @Override
    protected void BuildEntity(Cursor cursor) {
    }

}
