/*
 * Lists active locks that are not currently installed, sorted by name without regard to case. The
 * SQL derives each lock's installed state from its newest LockInstallation row and its newest
 * LockInstallationAdded row. buildEntity keeps the ID, name, reference and comment. Lowercased,
 * diacritic-stripped copies of the name and reference let match filter on either one.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.business.IMatchable;
import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

public class AvailableLockQOE extends QueryObject implements IStringIdentified, IMatchable{

    // *******************************************************  PRIVATE CONSTANTS  ******************************************************************** //
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "Name";
    private static final String KEY_REFERENCE = "Reference";
    private static final String KEY_COMMENT = "Comment";
    /**
     * For each active lock, the inner query picks the newest LockInstallation by StartDate and the
     * newest LockInstallationAdded by StateDate. An added row decides alone through its Installed
     * flag; without one, any installation row means installed; with neither, the lock is not
     * installed. Only an installation row gives 1, so the lock is hidden. A newest added row with
     * Installed 0 gives 0, so the lock is listed even if an installation row exists. No rows give
     * 0. The date, comment and level columns follow the same precedence.
     */
    private static final String QUERY = "SELECT Id, Name, Reference, Comment, Installed, InstallationDate, InstallationComment, FK_LockInstallationLevel\n" +
            "FROM (  select l.Id, l.Name, l.Reference, l.Comment,\n" +
            "        case\n" +
            "            when lia.Id is not null then lia.Installed\n" +
            "            when li.Id is not null then 1\n" +
            "            else 0\n" +
            "        end as Installed,\n" +
            "        case\n" +
            "            when lia.Id is not null and lia.Installed = 1 then lia.StateDate\n" +
            "            when lia.Id is not null then NULL\n" +
            "            when li.Id is not null then li.StartDate\n" +
            "            else NULL\n" +
            "        end as InstallationDate,\n" +
            "        case\n" +
            "            when lia.Id is not null and lia.Installed = 1 then lia.Comment\n" +
            "            when lia.Id is not null then NULL\n" +
            "            when li.Id is not null then li.Comment\n" +
            "            else NULL\n" +
            "        end as InstallationComment,\n" +
            "        case\n" +
            "            when lia.Id is not null and lia.Installed = 1 then lia.FK_LockInstallationLevel\n" +
            "            when lia.Id is not null then NULL\n" +
            "            when li.Id is not null then li.FK_LockInstallationLevel\n" +
            "            else NULL\n" +
            "        end as FK_LockInstallationLevel,\n" +
            "        (select li.Id from LockInstallation li where li.FK_Lock = l.Id order by li.StartDate desc limit 1) as li_Id,\n" +
            "        (select lia.Id from LockInstallationAdded lia where lia.FK_Lock = l.Id order by lia.StateDate desc limit 1) as lia_Id\n" +
            "        from Lock l\n" +
            "        left join LockInstallation li on li_Id = li.Id\n" +
            "        left join LockInstallationAdded lia on lia_Id = lia.Id\n" +
            "        where l.Active = 1\n" +
            "    ) l\n" +
            "WHERE Installed = 0\n" +
            "ORDER BY\n" +
            "    Name COLLATE NOCASE ASC";


    // ****************************************************  PRIVATE STATE VARIABLES  ***************************************************************** //
    private String m_id;
    private String m_name;
    private String m_reference;
    private String m_comment;

    // ****************************************************  PRIVATE HELPER VARIABLES  ***************************************************************** //
    private String m_matchableName;
    /**
     * Filled by makeMatchableValues at the end of buildEntity; match reads both.
     */
    private String m_matchableReference;


    // **********************************************************  PUBLIC METHODS  ******************************************************************** //
    public String getId(){
        return this.m_id;
    }
    public String getName(){
        return this.m_name;
    }
    public String getReference() {return this.m_reference; }
    public String getComment() {return this.m_comment; }


    // ******************************************************  OVERRIDE INTERFACES METHODS  ******************************************************** //
    @Override
    public String getStringID(){
        return this.m_id;
    }


    @Override
    public boolean match(String filter) {
        // The filter is used as given, so it must already be lowercased and stripped like the
        // stored values. A lock shows when either its name or its reference contains the filter,
        // and an empty filter matches every lock.
        return (this.m_matchableName.contains(filter) || this.m_matchableReference.contains(filter));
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
        this.m_reference = this.getFieldValueAsString(cursor, KEY_REFERENCE);
        this.m_comment = this.getFieldValueAsString(cursor, KEY_COMMENT);
        this.makeMatchableValues();
    }




    // *********************************************************  PRIVATE METHODS  ******************************************************************** //
    private void makeMatchableValues(){
        // Null values become empty strings so contains never meets null; an empty field then
        // matches only an empty filter.
        this.m_matchableName = this.m_name != null? Tools.Strings.noDiacritic(this.m_name.toLowerCase()) : "";
        this.m_matchableReference = this.m_reference != null? Tools.Strings.noDiacritic(this.m_reference.toLowerCase()) : "";
    }

}
