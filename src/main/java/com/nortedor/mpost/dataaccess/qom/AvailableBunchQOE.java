/*
 * Lists active bunches that have no open BunchEvent, meaning none of their events lacks an
 * EndDate, sorted by name without regard to case. Each row fills the ID, name and type. It also
 * builds a lowercased, diacritic-stripped copy of the name, which match uses to filter lists.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.business.IMatchable;
import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

public class AvailableBunchQOE extends QueryObject implements IStringIdentified, IMatchable{

    // *******************************************************  PRIVATE CONSTANTS  ******************************************************************** //
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_TYPE = "Type";

    /**
     * NOT EXISTS drops a bunch as soon as one of its events has a NULL EndDate; a bunch with no
     * events at all is kept. SQLite's NOCASE collation folds only ASCII letters.
     */
    private static final String QUERY =
            "SELECT " +
                    "   b.Id, " +
                    "   b.Name, " +
                    "   b.Type " +
                    "FROM " +
                    "   Bunch b " +
                    "WHERE " +
                    "   b.Active = 1 " +
                    "   AND NOT EXISTS (SELECT * FROM BunchEvent be WHERE be.FK_Bunch = b.Id AND be.EndDate IS NULL) " +
                    "ORDER BY " +
                    "   b.Name COLLATE NOCASE ASC";


    // ****************************************************  PRIVATE STATE VARIABLES  ***************************************************************** //
    private String m_id;
    private String m_name;
    private String m_type;

    // ****************************************************  PRIVATE HELPER VARIABLES  ***************************************************************** //
    private String m_matchableName;


    // **********************************************************  PUBLIC METHODS  ******************************************************************** //
    public String getId(){
        return this.m_id;
    }
    public String getName(){
        return this.m_name;
    }
    public String getType(){
        return this.m_type;
    }


    // ******************************************************  OVERRIDE INTERFACES METHODS  ******************************************************** //
    @Override
    public String getStringID(){
        return this.m_id;
    }


    @Override
    public boolean match(String filter) {
        // Only the stored name is normalized, so the caller must pass a filter already lowercased
        // and stripped the same way. For the name Main Gate, the filter gate matches but Gate does
        // not. An empty filter matches every bunch.
        return this.m_matchableName.contains(filter);
    }




    // **********************************************************  OVERRIDE METHODS  ****************************************************************** //
    @Override
    protected String getQuery() {
        return QUERY;
    }


    @Override
    protected void buildEntity(Cursor cursor) {
        this.m_id = this.getFieldValueAsString(cursor, KEY_ID);
        this.m_name = this.getFieldValueAsString(cursor, KEY_NAME);
        this.m_type = this.getFieldValueAsString(cursor, KEY_TYPE);
        this.makeMatchableValues();
    }




    // *********************************************************  PRIVATE METHODS  ******************************************************************** //
    private void makeMatchableValues(){
        // A null name becomes an empty string, so match can run on every built row; such a row
        // then matches only an empty filter.
        this.m_matchableName = this.m_name != null? Tools.Strings.noDiacritic(this.m_name.toLowerCase()) : "";
    }
}
