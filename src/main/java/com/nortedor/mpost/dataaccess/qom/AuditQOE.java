/*
 * Loads audits from the local database with the display names of the linked auditor, center of
 * operation, domain of expertise, property, vendor and operation category, plus a count of open
 * non-compliances. The constructor picks the query mode, and getQuery turns it into SQL restricted
 * to active audits. buildEntity copies one cursor row into the fields, then derives the status
 * code from the closing flag and the real dates. hasReportReference answers lazily: on its first
 * call it checks the event occurrence link, falls back to a creation report lookup through
 * getCreationReportID, and caches the answer.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.content.Context;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.QueryObject;
import com.nortedor.mpost.dataaccess.dom.DomainOfExpertiseDAE;
import com.nortedor.mpost.dataaccess.dom.DomainOfExpertiseOperationCategoryDAE;
import com.nortedor.shared.Tools;

import java.util.Date;

/**
 * <p>
 * This is the AuditQOE class, most of fields can be traced from class "Audit".<br>
 * </p>
 * <p>
 * <b>List order</b>:<br>
 * ASC -> PlannedEndDate<br>
 * ASC -> PlannedStartDate<br>
 * </p>
 * <p>
 * <b>Query modes :</b><br>
 * => MODE 0 (ALL): recover all active audits<br>
 * => MODE 1 (SINGLE): recover a specific active audit
 * </p>
 */
public class AuditQOE extends QueryObject {
    /**
     * Column names read from the cursor in buildEntity. The joined-name constants, such as
     * AuditorFirstname and IssueCount, must stay equal to the AS aliases in the SQL built by
     * getQuery; the rest come from the Audit table through a.*.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_ACTIVE = "Active";
    private static final String KEY_ISCLOSED = "IsClosed";
    private static final String KEY_CLOSINGDATE = "ClosingDate";
    private static final String KEY_FK_AUDITOR = "FK_Auditor";
    private static final String KEY_PLANNEDSTARTDATE = "PlannedStartDate";
    private static final String KEY_PLANNEDENDDATE = "PlannedEndDate";
    private static final String KEY_REALSTARTDATE = "RealStartDate";
    private static final String KEY_REALENDDATE = "RealEndDate";
    private static final String KEY_FK_CENTEROFOPERATION = "FK_CenterOfOperation";
    private static final String KEY_FK_DOMAINOFEXPERTISE = "FK_DomainOfExpertise";
    private static final String KEY_FK_PROPERTY = "FK_Property";
    private static final String KEY_FK_VENDOR = "FK_Vendor";
    private static final String KEY_FK_OPERATIONCATEGORY = "FK_OperationCategory";
    private static final String KEY_EVENTOCCURRENCEID = "EventOccurrenceID";
    private static final String KEY_PROGRESSPERCENT = "ProgressPercent";
    private static final String KEY_STATEDATE = "StateDate";
    private static final String KEY_AUDITORFIRSTNAME = "AuditorFirstname";
    private static final String KEY_AUDITORLASTNAME = "AuditorLastname";
    private static final String KEY_CENTEROFOPERATIONNAME = "CenterOfOperationName";
    private static final String KEY_DOMAINOFEXPERTISENAME = "DomainOfExpertiseName";
    private static final String KEY_PROPERTYNAME = "PropertyName";
    private static final String KEY_PROPERTYSTREETADDRESS = "PropertyStreetAddress";
    private static final String KEY_VENDORNAME = "VendorName";
    private static final String KEY_OPERATIONCATEGORYNAME = "OperationCategoryName";
    private static final String KEY_ISSUECOUNT = "IssueCount";
    /**
     * Chosen by the constructor used. ALL returns every active audit; SINGLE adds an Id filter
     * built from m_queryAuditID.
     */
    private static final int QUERYMODE_ALL = 0;
    private static final int QUERYMODE_SINGLE = 1;

    // **************** PUBLIC STATE VARIABLES **************** //
    public static final String TYPE_BUILDING    = "Building";
    /**
     * Values of the Type column that getCreationReportID switches on; an audit with any other type
     * gets no creation report ID.
     */
    public static final String TYPE_VENDOR      = "Vendor";
    /**
     * Codes stored in m_status by setStatus after each row is loaded; setStatus decides which flag
     * or date selects each one.
     */
    public static final int STATUS_COMPLETED    = 0;
    public static final int STATUS_PLANNED      = 1;
    public static final int STATUS_INPROGRESS   = 2;
    public static final int STATUS_CLOSED       = 3;

    // **************** STANDARD PROPERTIES **************** //
    private String m_id;
    private String m_type;
    private Date m_plannedStartDate;
    private Date m_plannedEndDate;
    private Date m_realStartDate;
    private Date m_realEndDate;
    private Date m_closingDate;
    private boolean m_isClosed;
    private String m_auditorID;
    private String m_centerOfOperationID;
    private String m_domainOfExpertiseID;
    private String m_propertyID;
    private String m_vendorID;
    private String m_operationCategoryID;
    private String m_eventOccurrenceID;
    private int m_progressPercent;
    private boolean m_active;
    private Date m_stateDate;
    private String m_auditorFirstname;
    private String m_auditorLastname;
    private String m_centerOfOperationName;
    private String m_domainOfExpertiseName;
    private String m_propertyName;
    private String m_propertyStreetAddress;
    /**
     * Boxed so that null can mean not computed yet. hasReportReference fills it on first use and
     * returns the stored value afterwards, and buildEntity does not reset it.
     */
    private Boolean m_hasReportReference;
    private String m_vendorName;
    private String m_operationCategoryName;
    /**
     * Count of active, Open non-compliances from the grouped subquery. The LEFT JOIN yields NULL
     * for audits without such rows, and hasIssue treats only values above zero as issues.
     */
    private int m_issueCount;
    private int m_status;           // Helper
    // **************** PRIVATE HELPERS **************** //
    private int m_queryMode;        // Set automatically, depending the constructor used
    /**
     * Audit Id matched in SINGLE mode; it stays null and is ignored in ALL mode.
     */
    private String m_queryAuditID;


    /**
     * Lists every active audit, ordered by planned end date, then planned start date.
     */
    public AuditQOE() {
        this.m_queryMode = QUERYMODE_ALL;
    }


    /**
     * Targets one active audit. A null auditID is sent as an empty string, and an inactive or
     * unknown ID yields no row.
     */
    public AuditQOE(String auditID) {
        this.m_queryMode = QUERYMODE_SINGLE;
        this.m_queryAuditID = auditID;
    }


    //////////////////////////////////////////////////////  PUBLIC METHODS  ////////////////////////////////////////////////////////////////////////////////



    // **************** PUBLIC GETTERS **************** //
    public String getId() {
        return this.m_id;
    }


    public String getType() {
        return this.m_type;
    }


    public Date getPlannedStartDate() {
        return this.m_plannedStartDate;
    }


    public Date getPlannedEndDate() {
        return this.m_plannedEndDate;
    }


    public Date getRealStartDate() {
        return this.m_realStartDate;
    }


    public Date getRealEndDate() {
        return this.m_realEndDate;
    }


    public Date getClosingDate() {
        return this.m_closingDate;
    }


    public boolean isClosed() {
        return this.m_isClosed;
    }


    public String getAuditorID() {
        return this.m_auditorID;
    }


    public String getCenterOfOperationID() {
        return this.m_centerOfOperationID;
    }


    public String getDomainOfExpertiseID() {
        return this.m_domainOfExpertiseID;
    }


    public String getPropertyID() {
        return this.m_propertyID;
    }


    public String getVendorID() {
        return this.m_vendorID;
    }


    public String getOperationCategoryID() {
        return this.m_operationCategoryID;
    }


    public String getEventOccurrenceID() {
        return this.m_eventOccurrenceID;
    }


    public int getProgressPercent() {
        return this.m_progressPercent;
    }


    public boolean getActive() {
        return this.m_active;
    }


    public Date getStateDate() {
        return this.m_stateDate;
    }


    /*
     * LEFT JOIN Auditor
     */
    public String getAuditorFirstname() {
        return this.m_auditorFirstname;
    }


    /*
     * LEFT JOIN Auditor
     */
    public String getAuditorLastname() {
        return this.m_auditorLastname;
    }


    /*
     * LEFT JOIN CenterOfOperation
     */
    public String getCenterOfOperationName() {
        return this.m_centerOfOperationName;
    }

    /*
     * LEFT JOIN DomainOfExpertise
     */
    public String getDomainOfExpertiseName() {
        return this.m_domainOfExpertiseName;
    }


    /*
     * LEFT JOIN Property
     */
    public String getPropertyName() {
        return this.m_propertyName;
    }


    /*
     * LEFT JOIN Property
     */
    public String getPropertyStreetAddress() {
        return this.m_propertyStreetAddress;
    }


    /*
     * LEFT JOIN Vendor
     */
    public String getVendorName() {
        return this.m_vendorName;
    }


    /*
     * LEFT JOIN OperationCategory
     */
    public String getOperationCategoryName() {
        return this.m_operationCategoryName;
    }

    public int getIssueCount() {
        return this.m_issueCount;
    }

    public boolean hasIssue() {
        return this.m_issueCount > 0;
    }

    /**
     * Set once per row by setStatus in buildEntity. Before any row is loaded it holds the int
     * default 0, which equals STATUS_COMPLETED.
     */
    public int getStatus() {
        return this.m_status;
    }



    /**
     * A Context is used only while the cached value is still null, because the first call may
     * query the database through getCreationReportID. Later calls return the stored result without
     * any lookup.
     */
    public boolean hasReportReference(Context context){
        if(this.m_hasReportReference == null)
            this.setHasReportReference(context);

        return this.m_hasReportReference;
    }


    /**
     * Finds the report ID used when creating a report for this audit, running a fresh database
     * query on every call. Building audits need only a domain of expertise; vendor audits need
     * both a domain of expertise and an operation category. Missing IDs, a failed lookup or any
     * other type leave the result null.
     */
    public String getCreationReportID(Context context) {
        String creationReportID = null;

        // Find the report ID according the audit type
        switch (this.getType()) {
            case TYPE_BUILDING:
                // For building audit, only the Domain of Expertise is required
                if (!Tools.Strings.isEmpty(this.m_domainOfExpertiseID)) {
                    DomainOfExpertiseDAE doeDao = new DomainOfExpertiseDAE();
                    // load reports whether the domain of expertise was found. The report ID is
                    // read only in that case; otherwise the result stays null.
                    if (doeDao.load(context, this.m_domainOfExpertiseID))
                        creationReportID = doeDao.getReportID();
                }
                break;

            case TYPE_VENDOR:
                // For vendor audit, the Domain of Expertise and the Operation Category are required
                if (!Tools.Strings.isEmpty(this.m_domainOfExpertiseID) && !Tools.Strings.isEmpty(this.m_operationCategoryID)) {
                    // The two IDs are passed as bound arguments to the ? placeholders, so they
                    // need no quoting. The first DomainOfExpertiseOperationCategory row with this
                    // pair supplies the report ID, and null is kept when none matches.
                    String[] selectionArgs = {m_domainOfExpertiseID, m_operationCategoryID};
                    String selection = "FK_DomainOfExpertise=? AND FK_OperationCategory=?";
                    DomainOfExpertiseOperationCategoryDAE doeocDao = (DomainOfExpertiseOperationCategoryDAE) DataContext.findFirst(context, DomainOfExpertiseOperationCategoryDAE.class, selection, selectionArgs, null);
                    if (doeocDao != null)
                        creationReportID = doeocDao.getReportID();
                }
                break;
        }

        return creationReportID;
    }



    ///////////////////////////////////////////////////  OVERRIDE SUPER METHODS  ///////////////////////////////////////////////////////////////////////////

    @Override
    public String getQuery() {
        // Delegates to the static builder with the mode and ID fixed by the constructor.
        return getQuery(this.m_queryMode, this.m_queryAuditID);
    }


    @Override
    protected void buildEntity(Cursor cursor) {
        // Values are copied column by column, with dates, flags and ints converted by the
        // inherited getFieldValueAs helpers. setStatus must run after these assignments because it
        // reads m_isClosed, m_realEndDate and m_realStartDate.
        this.m_id = this.getFieldValueAsString(cursor, KEY_ID);
        this.m_type = this.getFieldValueAsString(cursor, KEY_TYPE);
        this.m_plannedStartDate = this.getFieldValueAsDate(cursor, KEY_PLANNEDSTARTDATE);
        this.m_plannedEndDate = this.getFieldValueAsDate(cursor, KEY_PLANNEDENDDATE);
        this.m_realStartDate = this.getFieldValueAsDate(cursor, KEY_REALSTARTDATE);
        this.m_realEndDate = this.getFieldValueAsDate(cursor, KEY_REALENDDATE);
        this.m_closingDate = this.getFieldValueAsDate(cursor, KEY_CLOSINGDATE);
        this.m_isClosed = this.getFieldValueAsBoolean(cursor, KEY_ISCLOSED);
        this.m_auditorID = this.getFieldValueAsString(cursor, KEY_FK_AUDITOR);
        this.m_centerOfOperationID = this.getFieldValueAsString(cursor, KEY_FK_CENTEROFOPERATION);
        this.m_domainOfExpertiseID = this.getFieldValueAsString(cursor, KEY_FK_DOMAINOFEXPERTISE);
        this.m_propertyID = this.getFieldValueAsString(cursor, KEY_FK_PROPERTY);
        this.m_vendorID = this.getFieldValueAsString(cursor, KEY_FK_VENDOR);
        this.m_operationCategoryID = this.getFieldValueAsString(cursor, KEY_FK_OPERATIONCATEGORY);
        this.m_eventOccurrenceID = this.getFieldValueAsString(cursor, KEY_EVENTOCCURRENCEID);
        this.m_progressPercent = this.getFieldValueAsInt(cursor, KEY_PROGRESSPERCENT);
        this.m_active = this.getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        this.m_stateDate = this.getFieldValueAsDate(cursor, KEY_STATEDATE);
        this.m_auditorFirstname = this.getFieldValueAsString(cursor, KEY_AUDITORFIRSTNAME);
        this.m_auditorLastname = this.getFieldValueAsString(cursor, KEY_AUDITORLASTNAME);
        this.m_centerOfOperationName = this.getFieldValueAsString(cursor, KEY_CENTEROFOPERATIONNAME);
        this.m_domainOfExpertiseName = this.getFieldValueAsString(cursor, KEY_DOMAINOFEXPERTISENAME);
        this.m_propertyName = this.getFieldValueAsString(cursor, KEY_PROPERTYNAME);
        this.m_propertyStreetAddress = this.getFieldValueAsString(cursor, KEY_PROPERTYSTREETADDRESS);
        this.m_vendorName = this.getFieldValueAsString(cursor, KEY_VENDORNAME);
        this.m_operationCategoryName = this.getFieldValueAsString(cursor, KEY_OPERATIONCATEGORYNAME);
        this.m_issueCount = this.getFieldValueAsInt(cursor, KEY_ISSUECOUNT);

        // Additional data
        this.setStatus();
    }


    ///////////////////////////////////////////////////////  PRIVATE METHODS  ///////////////////////////////////////////////////////////////////////////////

    private void setStatus() {
        // Precedence is closed, then completed, then in progress, then planned. IsClosed wins over
        // any dates. Among open audits, one with a real end date is COMPLETED, one with only a
        // real start date is INPROGRESS, and one with neither is PLANNED.
        if (this.isClosed())
            this.m_status = STATUS_CLOSED;
        else {
            if (this.getRealEndDate() != null) {
                this.m_status = STATUS_COMPLETED;
            }
            else {
                if (this.getRealStartDate() != null) {
                    this.m_status = STATUS_INPROGRESS;
                }
                else
                    this.m_status = STATUS_PLANNED;
            }
        }
    }


    /**
     * Computes the flag that hasReportReference caches.
     */
    private void setHasReportReference(Context context){
        // First check if the EventOccurrence fKEy is null
        boolean auditLinkedToEvent = !Tools.Strings.isEmpty(this.getEventOccurrenceID());

        // An audit linked to an event occurrence counts as referenced without any query. Only
        // otherwise is a creation report ID looked up, and a non-empty one also counts.
        if(!auditLinkedToEvent){
            String creationReportID = this.getCreationReportID(context);

            if(!Tools.Strings.isEmpty(creationReportID))
                auditLinkedToEvent = true;
        }

        // Stored even when false, so the lookup runs only once per object.
        this.m_hasReportReference = auditLinkedToEvent;
    }


    ///////////////////////////////////////////////////////  STATIC METHODS  ////////////////////////////////////////////////////////////////////////////////

    private static String getQuery(int queryMode, String queryAuditID) {
        // Only active audits are retrieved
        String query = "SELECT " +
            "   a.*, " +
            "   au.Firstname as AuditorFirstname, " +
            "   au.Lastname as AuditorLastname, " +
            "   coo.Name as CenterOfOperationName, " +
            "   doe.Name as DomainOfExpertiseName, " +
            "   p.Name as PropertyName, " +
            "   p.StreetAddress as PropertyStreetAddress, " +
            "   v.Name as VendorName, " +
            "   oc.Name as OperationCategoryName, " +
            "   issue.IssueCount " +
            "FROM " +
            "   Audit a " +
            "   LEFT JOIN Auditor au ON a.FK_Auditor = au.Id " +
            "   LEFT JOIN CenterOfOperation coo ON a.FK_CenterOfOperation = coo.Id " +
            "   LEFT JOIN DomainOfExpertise doe ON a.FK_DomainOfExpertise = doe.Id " +
            "   LEFT JOIN Property p ON a.FK_Property = p.Id " +
            "   LEFT JOIN Vendor v ON a.FK_Vendor = v.Id " +
            "   LEFT JOIN OperationCategory oc ON a.FK_OperationCategory = oc.Id " +
            " " +
            " LEFT JOIN ( SELECT anc.FK_Audit, Count(*) as IssueCount " +
            "                 FROM AuditNonCompliance anc " +
            "                WHERE anc.Active=1" +
            "                AND anc.Status='Open'" +
            "                GROUP BY anc.FK_Audit " +
            "     ) issue ON a.Id = issue.FK_Audit" +
            " " +
            "WHERE " +
            "   a.Active=1 ";

        // Query mode ? Specific audit or all of them
        if (queryMode == QUERYMODE_SINGLE)
            query += " AND a.Id='" + Tools.Strings.emptyIfNull(queryAuditID).replace("'", "''") + "' ";

        // Appended after the optional Id filter so the clause order stays valid. In SINGLE mode
        // each single quote in the ID was doubled to stay inside the literal, so A'1 became
        // a.Id='A''1'. SQLite sorts NULLs first in ascending order, so audits with no planned end
        // date come first.
        query += "ORDER BY " +
            "   PlannedEndDate ASC, " +
            "   PlannedStartDate ASC";
        // Every join is LEFT, so an audit whose foreign keys are empty or point to missing rows is
        // still returned, with NULL names. Only the Active flag of the audit and the Active and
        // Status filters on counted non-compliances restrict the result.
        return query;
    }





}
