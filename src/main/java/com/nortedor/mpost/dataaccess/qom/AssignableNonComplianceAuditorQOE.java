/*
 * Lists the auditors to whom a non-compliance can be assigned. getQuery builds one SQL statement
 * from the three IDs given to the constructor. buildEntity copies the Id, Firstname and Lastname
 * of one result row into the fields that the getters return. The three filter IDs are set only by
 * the constructor, and buildEntity never writes them.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.shared.Tools;

public class AssignableNonComplianceAuditorQOE extends QueryObject {
    private static final String KEY_ID = "Id";
    private static final String KEY_FIRSTNAME = "Firstname";
    private static final String KEY_LASTNAME = "Lastname";
    private String m_id;
    private String m_firstname;
    private String m_lastname;
    /**
     * This and the next two fields are query inputs only. The no-argument constructor leaves them
     * null.
     */
    private String m_centerOfOperationID;
    private String m_domainOfExpertiseID;
    private String m_currentAuditorID;

    public String getId() { return this.m_id; }
    public String getFirstname() { return this.m_firstname; }
    public String getLastname() { return this.m_lastname; }

    public String getQuery() {
        // Each ID goes through emptyIfNull and then has every single quote doubled, so it stays
        // inside its SQL string literal. For example, O'Hara becomes O''Hara.
        String centerOfOperationID = Tools.Strings.emptyIfNull(this.m_centerOfOperationID).replace("'", "''");
        String domainOfExpertiseID = Tools.Strings.emptyIfNull(this.m_domainOfExpertiseID).replace("'", "''");

        // The current auditor is matched by Id alone, with no Active check, so they stay in the
        // list. Every other auditor must be active and linked to both the given center of
        // operation and the given domain of expertise. Both branches sit in one WHERE clause over
        // Auditor, so an auditor who matches both still gives one row per Auditor row. Rows are
        // sorted by first name, then last name.
        return "SELECT " +
                "   a.* " +
                "FROM " +
                "   Auditor a " +
                "WHERE " +
                "   a.Id='" + Tools.Strings.emptyIfNull(this.m_currentAuditorID).replace("'", "''") + "' " +
                "   OR a.Id IN (SELECT Id FROM Auditor " +
                "               WHERE Active=1 " +
                "               AND Id IN (SELECT FK_Auditor FROM AuditorCenterOfOperation " +
                "                          WHERE FK_CenterOfOperation='" + centerOfOperationID + "') " +
                "               AND Id IN (SELECT FK_Auditor FROM AuditorDomainOfExpertise " +
                "                          WHERE FK_DomainOfExpertise='" + domainOfExpertiseID + "')" +
                "   ) " +
                "ORDER BY " +
                "   a.Firstname ASC, " +
                "   a.Lastname ASC";
    }

    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_firstname = getFieldValueAsString(cursor, KEY_FIRSTNAME);
        m_lastname = getFieldValueAsString(cursor, KEY_LASTNAME);
    }

    public AssignableNonComplianceAuditorQOE() {
    }

    public AssignableNonComplianceAuditorQOE(String centerOfOperationID, String domainOfExpertiseID, String currentAuditorID) {
        this.m_centerOfOperationID = centerOfOperationID;
        this.m_domainOfExpertiseID = domainOfExpertiseID;
        this.m_currentAuditorID = currentAuditorID;
    }
}
