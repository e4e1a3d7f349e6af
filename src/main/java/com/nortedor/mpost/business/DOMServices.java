/*
 * Static read and write helpers over the app's local database, grouped into nested classes by
 * table or topic. Almost every method takes the application Context from ApplicationServer and
 * runs a query through DataContext. It then returns the data entities as they are, or wraps each
 * row into a business object through BusinessContext.getObject or a constructor. The Event and
 * Instruction helpers build their SQL as text, joining filter fragments that depend on the current
 * user's role, the Rights flags and the caller's search options. Most of the code only reads. Only
 * the TrainingSession and TrainingSessionContent helpers change data, by deleting rows or running
 * UPDATE statements. No state is kept between calls apart from the application context and the
 * current user that ApplicationServer holds.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.dom.ApplicationUserBSE;
import com.nortedor.mpost.business.dom.CourseBSE;
import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.FieldCheckBSE;
import com.nortedor.mpost.business.dom.GuardroomBSE;
import com.nortedor.mpost.business.dom.InstructionBSE;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.business.dom.NonComplianceTopicBSE;
import com.nortedor.mpost.business.dom.RoundBSE;
import com.nortedor.mpost.business.dom.RoundIncidentBSE;
import com.nortedor.mpost.business.dom.TaskBSE;
import com.nortedor.mpost.business.dom.TrainingSessionContentBSE;
import com.nortedor.mpost.business.dom.TripJobOccurrenceBSE;
import com.nortedor.mpost.business.dom.TripLunchBreakBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.AffiliationDAE;
import com.nortedor.mpost.dataaccess.dom.AssignableUserDAE;
import com.nortedor.mpost.dataaccess.dom.AssignedOpenEventDAE;
import com.nortedor.mpost.dataaccess.dom.BreakAllowanceDAE;
import com.nortedor.mpost.dataaccess.dom.BreakTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.CertifiedMessageDAE;
import com.nortedor.mpost.dataaccess.dom.CourseDAE;
import com.nortedor.mpost.dataaccess.dom.CustomListItemDAE;
import com.nortedor.mpost.dataaccess.dom.EventDAE;
import com.nortedor.mpost.dataaccess.dom.EventOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckListDAE;
import com.nortedor.mpost.dataaccess.dom.GdprPolicyDAE;
import com.nortedor.mpost.dataaccess.dom.GuardroomDAE;
import com.nortedor.mpost.dataaccess.dom.InstructionDAE;
import com.nortedor.mpost.dataaccess.dom.MailDAE;
import com.nortedor.mpost.dataaccess.dom.MailUserDAE;
import com.nortedor.mpost.dataaccess.dom.MapDAE;
import com.nortedor.mpost.dataaccess.dom.MapElementDAE;
import com.nortedor.mpost.dataaccess.dom.NonComplianceTopicDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationDAE;
import com.nortedor.mpost.dataaccess.dom.PersonDAE;
import com.nortedor.mpost.dataaccess.dom.PlannedVisitDAE;
import com.nortedor.mpost.dataaccess.dom.PttChannelDAE;
import com.nortedor.mpost.dataaccess.dom.RoleDAE;
import com.nortedor.mpost.dataaccess.dom.RoundDAE;
import com.nortedor.mpost.dataaccess.dom.RoundIncidentDAE;
import com.nortedor.mpost.dataaccess.dom.ScheduledEventDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.dataaccess.dom.TaskDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingSessionContentDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingSessionDAE;
import com.nortedor.mpost.dataaccess.dom.TripDAE;
import com.nortedor.mpost.dataaccess.dom.TripJobDAE;
import com.nortedor.mpost.dataaccess.dom.TripMaterialDAE;
import com.nortedor.mpost.dataaccess.dom.UserScheduleDAE;
import com.nortedor.mpost.dataaccess.dom.VisitAddedDAE;
import com.nortedor.mpost.dataaccess.dom.VisitDAE;
import com.nortedor.mpost.dataaccess.dom.VisitPermissionDAE;
import com.nortedor.pushtotalk.dom.PttAvailableChannelPTE;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds static nested classes only and is never instantiated; the private constructor below blocks
 * `new DOMServices()`.
 */
public final class DOMServices
{
    private DOMServices() { }
    
    // ***********************************************************************************************
    // Affiliation
    // ***********************************************************************************************
    public static final class Affiliation
    {
        /**
         * Returns null both for an empty ID and when no Affiliation row loads for that ID. Callers
         * therefore cannot tell a missing ID from an unknown one.
         */
        public static String getName(String affiliationID)
        {
            if (!Tools.Strings.isEmpty(affiliationID))
            {
                Context context = ApplicationServer.getApplicationContext();
                AffiliationDAE affiliation = new AffiliationDAE();
                // The name is read only when load reports success, so a default-initialised entity
                // is never used.
                if (affiliation.load(context, affiliationID))
                    return affiliation.getName();
            }
            return null;
        }

        // ===========================================================================================
        private Affiliation()
        {
        }
    }

    // ***********************************************************************************************
    // AssignableUser
    // ***********************************************************************************************
    public static final class AssignableUser
    {
        /**
         * Tag references are not matched as plain text: the value is hashed and compared with the
         * Reference of Strip rows whose Type is 'UserTag'. The strip's ObjectID then gives the
         * user to load. The result is null when the reference is empty, no strip matches, the
         * strip has no ObjectID or the user fails to load.
         */
        public static AssignableUserDAE getByTagReference(String tagReference)
        {
            AssignableUserDAE user = null;
            
            if (!Tools.Strings.isEmpty(tagReference))
            {
                // The SHA-256 digest, Base64-encoded, is the form in which user tag references are
                // looked up; Strip.findByReference uses the same hash as its fallback.
                String hashedReference = Tools.Crypto.getSha256B64(tagReference);
                Context context = ApplicationServer.getApplicationContext();  
                
                StripDAE strip = DataContext.findFirst(context, StripDAE.class, "Reference=? AND Type='UserTag'", hashedReference, null);
                if (strip != null)
                {
                    String userID = strip.getObjectID();
                    if (!Tools.Strings.isEmpty(userID))
                    {
                        AssignableUserDAE temp = new AssignableUserDAE();
                        // The temporary entity is kept only after a successful load, so a failed
                        // load leaves the result null instead of returning an empty user.
                        if (temp.load(context, userID))
                            user = temp;
                    }
                }
            }
                
            return user;
        }
        
        /**
         * The login is lower-cased with Locale.US so the result does not depend on the device
         * language; for example, Turkish rules would turn 'I' into a dotless i. Only rows whose
         * Login column holds the lower-case form can match. An empty login returns null without a
         * query.
         */
        public static AssignableUserDAE getByLogin(String login)
        {
            return !Tools.Strings.isEmpty(login) ?
                DataContext.findFirst(ApplicationServer.getApplicationContext(), AssignableUserDAE.class, "Login=?", login.toLowerCase(Locale.US), null) :
                null;
        }
    }  
    
    // ***********************************************************************************************
    // AssignedOpenEvent
    // ***********************************************************************************************
    public static final class AssignedOpenEvent 
    {
        public static int getCount()
        {
            // Counts every AssignedOpenEvent row with no filter, including rows already
            // auto-opened.
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), "SELECT Count(*) FROM AssignedOpenEvent");        
        }
    }
    
    // ***********************************************************************************************
    // BreakAllowance
    // ***********************************************************************************************
    public static final class BreakAllowance 
    {
        /**
         * Finds the active allowance whose range holds the shift length, with the lower bound
         * inclusive and the upper bound exclusive. For 480 minutes, a row with Min 360 and Max 600
         * matches, and a row with Max 480 does not. When ranges overlap, ordering by
         * MinDurationMinutes picks the one that starts lowest. The result is null when no range
         * matches.
         */
        public static BreakAllowanceDAE getBreakAllowanceForShiftDuration(int shiftDurationMinutes)
        {
            Context context = ApplicationServer.getApplicationContext();
            return DataContext.findFirst(context, BreakAllowanceDAE.class, "Active=1 AND MinDurationMinutes<=? AND MaxDurationMinutes>?", new String[]{String.valueOf(shiftDurationMinutes), String.valueOf(shiftDurationMinutes)}, "MinDurationMinutes ASC");
        }

        // ===========================================================================================
        private BreakAllowance()
        {
        }            
    }    
    
    // ***********************************************************************************************
    // BreakTemplate
    // ***********************************************************************************************
    public static final class BreakTemplate 
    {
        /**
         * The ID is passed straight to the query with no empty check.
         */
        public static BreakTemplateDAE getById(String id)
        {
            return DataContext.findFirst(ApplicationServer.getApplicationContext(), BreakTemplateDAE.class, "Id=?", id, null);
        }

        // ===========================================================================================
        private BreakTemplate()
        {
        }            
    }    
    
    // ***********************************************************************************************
    // CertifiedMessage
    // ***********************************************************************************************
    public static final class CertifiedMessage
    {
        /**
         * Picks the certified message with the lowest Id among those whose ExpirationTimeUTC is
         * still after the server's current time, so expired messages are skipped. The result is
         * null when no application context is available.
         */
        public static CertifiedMessageDAE getFirst()
        {
            Context context = ApplicationServer.getApplicationContext();
            return context != null ?
                DataContext.FindObjectBySql(context, CertifiedMessageDAE.class, "SELECT * FROM CertifiedMessage WHERE ExpirationTimeUTC > ? ORDER BY Id ASC", Tools.Dates.getServerNow(context)) :
                null;
        }
    }

    // ***********************************************************************************************
    // Course
    // ***********************************************************************************************
    public static final class Course
    {
        /**
         * Lists active courses, most used first by LastUsageCount and then by name. Rows that
         * BusinessContext cannot turn into a business object are dropped, so the list may be
         * shorter than the row count.
         */
        public static ArrayList<CourseBSE> getToursSortedByUsage()
        {
            ArrayList<CourseBSE> tours = new ArrayList<CourseBSE>();

            for (CourseDAE dae : DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), CourseDAE.class, "SELECT * FROM Course WHERE Active=1 ORDER BY LastUsageCount DESC, Name ASC"))
            {
                CourseBSE tour = BusinessContext.getObject(CourseBSE.class, dae);
                if (tour != null)
                    tours.add(tour);
            }
            return tours;
        }

        /**
         * Same active-course list as the usage-sorted variant, but ordered by name only; null
         * business objects are skipped in the same way.
         */
        public static ArrayList<CourseBSE> getCourses()
        {
            ArrayList<CourseBSE> courses = new ArrayList<CourseBSE>();
            Collection<CourseDAE> all = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), CourseDAE.class, "SELECT * FROM Course WHERE Active=1 ORDER BY Name ASC");
            for (CourseDAE dae : all) {
                CourseBSE c = BusinessContext.getObject(CourseBSE.class, dae);
                if (c != null) {
                    courses.add(c);
                }
            }
            return courses;
        }

        /**
         * Follows course to strips to map elements to maps. Strips whose ObjectID is the course
         * are found, then MapElement rows of type 'Strip' that point at those strips, then the
         * distinct maps holding them. Two strips of one course placed on the same map therefore
         * count that map once.
         */
        public static int getMapCount(String courseID)
        {
            String sql = "SELECT Count(*) FROM Map WHERE Id IN " +
                "(SELECT DISTINCT FK_Map FROM MapElement WHERE ElementType = 'Strip' " +
                "AND ObjectID IN (SELECT Id FROM Strip WHERE ObjectID = ?))";
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), sql, courseID);
        }
    }

    // ***********************************************************************************************
    // CustomList
    // ***********************************************************************************************
    public static final class CustomList
    {
        /**
         * Returns null rather than an empty list when no list ID is given. Items come in Rank
         * order, with ties broken by Name.
         */
        public static List<CustomListItemDAE> getItems(String customListID)
        {
            return !Tools.Strings.isEmpty(customListID) ?
                   DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), CustomListItemDAE.class, "SELECT * FROM CustomListItem WHERE FK_CustomList=?  ORDER BY Rank, Name", customListID):
                   null;
        }

        /**
         * Loads one item by primary key; an empty ID returns null without a query.
         */
        public static CustomListItemDAE getCustomListItem(String customListItemID)
        {
            return !Tools.Strings.isEmpty(customListItemID) ?
                    DataContext.FindObjectById(ApplicationServer.getApplicationContext(), CustomListItemDAE.class, customListItemID) :
                    null;
        }

        // ===========================================================================================
        private CustomList()
        {
        }
    }

    // ***********************************************************************************************
    // Event
    // ***********************************************************************************************
    public static final class Event
    {
        /**
         * Maps each authorization type to the EventAuthorization column of the same name, whose
         * value 1 grants that right.
         */
        private static String getEventAuthorizationTypeColumn(EventAuthorizationType authorizationType) 
        {
            switch (authorizationType) 
            {
                case CanStart:
                    return "CanStart";
                case CanUpdate:
                    return "CanUpdate";
                case CanClose:
                    return "CanClose";
                default:
                    return null;
            }
        }

        /**
         * Yields null when no user is signed in and an empty string when the user has no role; the
         * subquery builder treats both as 'no role'.
         */
        private static String getUserRoleID()
        {
            String userRoleID = null;
            ApplicationUserBSE user = ApplicationServer.getUser();
            if (user != null)
                userRoleID = Tools.Strings.emptyIfNull(user.getRoleId());
            return userRoleID;
        }

        private static String getUserGroupIDs()
        {
            String userGroupIDs = null;
            return userGroupIDs;
        }

        /**
         * Builds a subquery that returns the event IDs the current user may act on for the given
         * type. Rows with AccessLevel 0 match for any user. Rows with AccessLevel 2 match only
         * when ObjectID equals the role. Rows with AccessLevel 1 match only when ObjectID is in
         * the group list.
         */
        private static String getEventAuthorizationSubQuery(EventAuthorizationType authorizationType, String userRoleID, String userGroupIDs)
        {
            // For CanStart the text begins ' SELECT FK_Event FROM EventAuthorization  WHERE
            // CanStart=1 '; the OR alternatives below are all wrapped in one parenthesis, which is
            // closed at the end.
            String query = " SELECT FK_Event FROM EventAuthorization  WHERE " + getEventAuthorizationTypeColumn(authorizationType) + "=1 ";

            query += " AND ( AccessLevel=0 ";

            // The role clause is added only for a non-empty role, so a user without a role matches
            // AccessLevel 0 rows only. With role R1 the text gains "OR (AccessLevel=2 AND
            // ObjectID='R1')".
            if (!Tools.Strings.isEmpty(userRoleID))
                query += "   OR (AccessLevel=2 AND ObjectID='" + userRoleID + "') ";

            // The group list is inserted as raw SQL inside IN ( ), so it must already be a
            // comma-separated list of quoted values.
            if (!Tools.Strings.isEmpty(userGroupIDs))
                query += "   OR (AccessLevel=1 AND ObjectID IN (" + userGroupIDs + ") ) ";

            query += " ) ";

            return query;
        }

        /**
         * Produces either a Count(*) query or a full SELECT over Event rows that are active, typed
         * Event or Incident, and startable by the current user. An optional eventID narrows the
         * result to one row. getStartableEventById, getStartableEvents,
         * getStartableEventsSortedByUsage and isStartableEventExists all share it, so a change
         * here affects every one of them.
         */
        private static String getStartableActiveEventsQuery(String eventID, boolean countOnly, boolean sortByUsage)
        {
            String userRoleID = getUserRoleID();
            String userGroupIDs = getUserGroupIDs();

            // Query
            String query = countOnly ? "SELECT Count(*) FROM Event " : "SELECT * FROM Event ";

            // Filter
            String filter;
            // Single quotes in the event ID are doubled so the value stays inside its SQL string
            // literal; an empty ID leaves the filter without any ID condition.
            if (!Tools.Strings.isEmpty(eventID))
                filter = " WHERE  Active=1  AND Type IN ('Event', 'Incident')  AND Id='" + eventID.replace("'", "''") + "' ";
            else
                filter = " WHERE  Active=1  AND Type IN ('Event', 'Incident') ";

            // With this right granted, only events with CanStandby=1 qualify. Without it, an event
            // also qualifies when the user holds CanClose on it.
            if (Rights.get("EVENT_NOT-CLOSE-EVENT-INCIDENT"))
                filter += " AND CanStandby=1 ";
            else
                filter += " AND ( CanStandby=1 OR Id IN (" + getEventAuthorizationSubQuery(EventAuthorizationType.CanClose, userRoleID, userGroupIDs)  + ") )";

            // On top of the close rule, the user must always hold CanStart through the
            // authorization subquery.
            filter += " AND Id IN (" + getEventAuthorizationSubQuery(EventAuthorizationType.CanStart, userRoleID, userGroupIDs) + ") ";
            query += filter;

            // Sort
            if (!countOnly)
            {
                // No ORDER BY is added to the count form, since a single Count(*) row has nothing
                // to order.
                if (sortByUsage)
                    query += " ORDER BY LastUsageCount DESC, Name ASC";
                else
                    query += " ORDER BY Name ASC";
            }

            return query;
        }

        /**
         * Same role and close rules as the startable query, but it checks CanUpdate instead of
         * CanStart and has no Active=1 filter, so inactive events can still be updated. There is
         * no ordering.
         */
        private static String getUpdatableEventsQuery()
        {
            String userRoleID = getUserRoleID();
            String userGroupIDs = getUserGroupIDs();

            String filter;

            // The same right decides between standby-only events and standby-or-closable events,
            // matching the logic of the startable query.
            if (Rights.get("EVENT_NOT-CLOSE-EVENT-INCIDENT"))
                filter = " WHERE  Type IN ('Event', 'Incident')  AND CanStandby=1 ";
            else
                filter = " WHERE  Type IN ('Event', 'Incident')  AND ( CanStandby=1 OR Id IN (" + getEventAuthorizationSubQuery(EventAuthorizationType.CanClose, userRoleID, userGroupIDs)  + ") )";

            filter += " AND Id IN (" + getEventAuthorizationSubQuery(EventAuthorizationType.CanUpdate, userRoleID, userGroupIDs) + ") ";

            return  "SELECT * FROM Event " + filter;
        }

        /**
         * True only when the event with this ID appears among the events the user holds CanClose
         * on. An empty ID returns false without querying.
         */
        public static boolean isEventClosable(String eventID)
        {
            if (!Tools.Strings.isEmpty(eventID))
            {
                String userRoleID = getUserRoleID();
                String userGroupIDs = getUserGroupIDs();

                String query = " SELECT Count(*) FROM Event  WHERE Id IN (" + getEventAuthorizationSubQuery(EventAuthorizationType.CanClose, userRoleID, userGroupIDs) + ") ";
                // The quote-doubled ID narrows the count to one event, so the result is 0 or 1
                // when IDs are unique.
                query += " AND Id='" + eventID.replace("'", "''") + "' ";
                return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), query) > 0;
            }
            return false;
        }

        /**
         * Collects the IDs of every updatable event into a set, so callers can test membership in
         * constant time.
         */
        public static Set<String> getUpdatableEventIDs()
        {
            Set<String> ids = new HashSet<String>();
            String rawData = getUpdatableEventsQuery();
            for (EventDAE dae : DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), EventDAE.class, rawData))
                ids.add(dae.getStringID());
            return ids;
        }

        /**
         * Takes the first row in the returned collection's order, which is name order. An empty ID
         * drops the ID filter entirely, so the call then returns the alphabetically first
         * startable event. The result is null when no row matches, or when BusinessContext returns
         * null.
         */
        public static EventBSE getStartableEventById(String eventID)
        {
            String rawData = getStartableActiveEventsQuery(eventID, false, false);
            Collection<EventDAE> data = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), EventDAE.class, rawData);
            return !data.isEmpty() ? BusinessContext.getObject(EventBSE.class, (EventDAE)data.toArray()[0]) : null;
        }

        /**
         * All startable events in name order; rows that BusinessContext does not convert are left
         * out.
         */
        public static List<EventBSE> getStartableEvents()
        {
            ArrayList<EventBSE> data = new ArrayList<EventBSE>();
            String rawData = getStartableActiveEventsQuery(null, false, false);
            Collection<EventDAE> daeData = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), EventDAE.class, rawData);
            for (EventDAE dae : daeData) {
                EventBSE tour = BusinessContext.getObject(EventBSE.class, dae);
                if (tour != null) {
                    data.add(tour);
                }
            }

            return data;
        }

        /**
         * Same as getStartableEvents, but ordered by LastUsageCount descending and then by name.
         */
        public static List<EventBSE> getStartableEventsSortedByUsage()
        {
            ArrayList<EventBSE> data = new ArrayList<EventBSE>();
            String rawData = getStartableActiveEventsQuery(null, false, true);
            Collection<EventDAE> daeData = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), EventDAE.class, rawData);
            for (EventDAE dae : daeData) {
                EventBSE tour = BusinessContext.getObject(EventBSE.class, dae);
                if (tour != null) {
                    data.add(tour);
                }
            }
            return data;
        }

        /**
         * Runs the count form of the startable query, so no rows are loaded just to test for
         * existence.
         */
        public static boolean isStartableEventExists()
        {
            String rawData = getStartableActiveEventsQuery(null, true, false);
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), rawData) > 0;
        }

        /**
         * Picks an assigned open event whose Event has AutoOpen set and whose Id is not yet in
         * AssignedAutoOpenedEvent, that is, one not yet recorded as auto-opened. The result is a
         * single entity or none.
         */
        public static AssignedOpenEventDAE getAutoOpenAssignedEvent()
        {
            String sql =
                "SELECT aoe.* FROM AssignedOpenEvent aoe" +
                "\nINNER JOIN Event e ON aoe.EventID = e.Id AND e.AutoOpen = 1" +
                "\nWHERE aoe.Id NOT IN (SELECT Id FROM AssignedAutoOpenedEvent)";

            return DataContext.findBySql(ApplicationServer.getApplicationContext(), AssignedOpenEventDAE.class, sql, null);
        }

        /**
         * Copies the IDs into a HashSet first, so duplicates are loaded once, but the result
         * follows set iteration order, not input order. IDs without a row are skipped and a null
         * collection gives an empty list. Each entity is wrapped with the EventBSE constructor,
         * not BusinessContext.
         */
        public static List<EventBSE> getByIDs(Collection<String> eventIDs)
        {
            List<EventBSE> list = new ArrayList<EventBSE>();
            if (eventIDs != null)
            {
                Set<String> ids = new HashSet<String>(eventIDs);
                for (String id : ids)
                {
                    EventDAE event = DataContext.FindObjectById(ApplicationServer.getApplicationContext(), EventDAE.class, id);
                    if (event != null)
                        list.add(new EventBSE(event));
                }
            }
            return list;
        }

        // ===========================================================================================
        private enum EventAuthorizationType
        {
            CanStart,
            CanUpdate,
            CanClose
        }
    }

    // ***********************************************************************************************
    // EventOccurrence
    // ***********************************************************************************************
    public static final class EventOccurrence
    {
        /**
         * Occurrences with no EndDateUTC, newest start first; occurrences that BusinessContext
         * cannot convert are skipped.
         */
        public static List<EventOccurrenceBSE> getStartedReports()
        {
            List<EventOccurrenceBSE> occurrences = new ArrayList<EventOccurrenceBSE>();

            String query = "SELECT * FROM EventOccurrence WHERE EndDateUTC IS NULL ORDER BY StartDateUTC DESC";

            for (EventOccurrenceDAE dao : DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), EventOccurrenceDAE.class, query)) {
                EventOccurrenceBSE rep = BusinessContext.getObject(EventOccurrenceBSE.class, dao);
                if (rep != null) {
                    occurrences.add(rep);
                }
            }

            return occurrences;
        }

        /**
         * Selects occurrences that carry a ServerId, whatever their end date, newest start first.
         * It is therefore a different set from getStartedReports.
         */
        public static List<EventOccurrenceBSE> getOpenEvents()
        {
            List<EventOccurrenceBSE> occurrences = new ArrayList<>();

            String query = "SELECT * FROM EventOccurrence WHERE ServerId IS NOT NULL ORDER BY StartDateUTC DESC";

            for (EventOccurrenceDAE dao : DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), EventOccurrenceDAE.class, query)) {
                EventOccurrenceBSE rep = BusinessContext.getObject(EventOccurrenceBSE.class, dao);
                if (rep != null) {
                    occurrences.add(rep);
                }
            }

            return occurrences;
        }
    }

    // ***********************************************************************************************
    // FieldCheck
    // ***********************************************************************************************
    public  static final class FieldCheck
    {
        /**
         * Counts field checks assigned to this supervisor that have no RealDateUTC yet. An empty
         * user ID gives 0 without querying.
         */
        public static int getScheduledFieldCheckCount(String userID)
        {
            return !Tools.Strings.isEmpty(userID) ?
                    DataContext.getIntBySql(ApplicationServer.getApplicationContext(), "SELECT Count(*) FROM FieldCheck WHERE FK_Supervisor=? AND RealDateUTC IS NULL", new String[] { userID }) :
                    0;
        }

        /**
         * Lists the same pending checks as the count above, latest scheduled date first. Unlike
         * the count, it does not check for an empty user ID.
         */
        public static List<FieldCheckBSE> getScheduledFieldCheck(String userID)
        {
            List<FieldCheckBSE> checks = new ArrayList<FieldCheckBSE>();

            String query = "SELECT * FROM FieldCheck WHERE FK_Supervisor=? AND RealDateUTC IS NULL ORDER BY ScheduledDateUTC DESC";

            for (FieldCheckDAE dao : DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), FieldCheckDAE.class, query, userID)) {
                FieldCheckBSE fc = BusinessContext.getObject(FieldCheckBSE.class, dao);
                if (fc != null) {
                    checks.add(fc);
                }
            }

            return checks;
        }
    }

    // ***********************************************************************************************
    // FieldCheckList
    // ***********************************************************************************************
    public static final class FieldCheckList 
    {
        /**
         * Every field check list, by name, with no filter.
         */
        public static List<FieldCheckListDAE> getAll() 
        {
            return DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), FieldCheckListDAE.class, "SELECT * FROM FieldCheckList ORDER BY Name ASC");
        }

        // ===========================================================================================
        private FieldCheckList()
        {
        }
    }

    // ***********************************************************************************************
    // GdprPolicy
    // ***********************************************************************************************
    public static final class GdprPolicy
    {
        /**
         * Null language or region become empty strings, so the lookup is an exact match on both
         * columns. A policy stored with empty values is found only when the caller passes null or
         * empty. No fallback to another language or region is tried.
         */
        public static GdprPolicyDAE get(String language, String region)
        {
            Context context = ApplicationServer.getApplicationContext();
            String[] args = new String[] { Tools.Strings.emptyIfNull(language), Tools.Strings.emptyIfNull(region) };
            return DataContext.findBySql(context, GdprPolicyDAE.class, "SELECT * FROM GdprPolicy WHERE Language=? AND Region=?", args);
        }

        /**
         * Uses the same null-to-empty arguments as get, so exists(a, b) is true exactly when
         * get(a, b) can find a row.
         */
        public static boolean exists(String language, String region)
        {
            Context context = ApplicationServer.getApplicationContext();
            String[] args = new String[] { Tools.Strings.emptyIfNull(language), Tools.Strings.emptyIfNull(region) };
            return DataContext.getRowCount(context, GdprPolicyDAE.class, "Language=? AND Region=?", args) > 0;
        }

        // ===========================================================================================
        private GdprPolicy() { }
    }

    // ***********************************************************************************************
    // Guardroom
    // ***********************************************************************************************
    public static final class Guardroom
    {
        /**
         * All guardrooms by name; rows that do not convert to business objects are dropped.
         */
        public static ArrayList<GuardroomBSE> getGuardrooms()
        {
            ArrayList<GuardroomBSE> guardrooms = new ArrayList<GuardroomBSE>();

            Collection<GuardroomDAE> all = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), GuardroomDAE.class, "SELECT * FROM Guardroom ORDER BY Name ASC");
            for (GuardroomDAE dae : all) {
                GuardroomBSE guardroom = BusinessContext.getObject(GuardroomBSE.class, dae);
                if (guardroom != null) {
                    guardrooms.add(guardroom);
                }
            }

            return guardrooms;
        }
    }

    // ***********************************************************************************************
    // Instruction
    // ***********************************************************************************************
    public static final class Instruction
    {
        /**
         * Counts instructions flagged IsNew that the user's role may view, limited further by the
         * own-language filter when that right applies.
         */
        public static int getNewInstructionCount()
        {
            String filter = " WHERE IsNew = 1 AND Id IN (" + getInstructionAuthorizationSubQuery(getUserRoleID()) + ") ";
            // The language filter either is empty or starts with ' AND', so it can be appended
            // straight after the WHERE clause.
            filter += getOwnLanguageAddFilter();
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), "SELECT Count(*) FROM Instruction" + filter);
        }

        /**
         * True when at least one instruction is visible to the current user under the role and
         * language filters.
         */
        public static boolean isPostOrders()
        {
            String filter = " WHERE Id IN (" + getInstructionAuthorizationSubQuery(getUserRoleID()) + ") ";
            filter += getOwnLanguageAddFilter();
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), "SELECT Count(*) FROM Instruction" + filter) > 0;
        }

        /**
         * Runs the instruction search from the screen's options. The nested guards return an empty
         * list without querying when no module, no type, no topic or no category is chosen.
         * Example: security only, rules only, all topics and all categories give the extra clause
         * "Module='Security' AND Type IN ('Rule')".
         */
        public static List<InstructionBSE> getInstructions(String searchedTitle, boolean searchedNew, boolean searchedSecurity, boolean searchedSafety, boolean searchedRules,
                                                            boolean searchedPermanent, boolean searchedTemporary, List<String> searchedTopicIDs, boolean searchedAllTopics,
                                                            List<String> searchedCategories, boolean searchedAllCategories)
        {
            List<InstructionBSE> result = new ArrayList<InstructionBSE>();

            if (searchedSecurity || searchedSafety)
            {
                if (searchedRules || searchedPermanent || searchedTemporary)
                {
                    // The topic list is read only when 'all topics' is false, so callers may pass
                    // null for it together with searchedAllTopics=true.
                    if (searchedAllTopics || !searchedTopicIDs.isEmpty())
                    {
                        // The category list is guarded the same way: it is used only when
                        // searchedAllCategories is false.
                        if (searchedAllCategories || !searchedCategories.isEmpty())
                        {
                            String baseFilter = " WHERE Id IN (" + getInstructionAuthorizationSubQuery(getUserRoleID()) + ") ";
                            baseFilter += getOwnLanguageAddFilter();
                            String where = getInstructionTitleNewModuleTypeTopicCategoryWhereClause(searchedTitle, searchedNew, searchedSecurity, searchedSafety, searchedRules,
                                searchedPermanent, searchedTemporary, searchedTopicIDs, searchedAllTopics, searchedCategories, searchedAllCategories);

                            // An empty clause means the options add no restriction, so only the
                            // role and language filter remains.
                            String query = where.length() > 0 ? baseFilter + " AND " + where + " " : baseFilter;
                            // New instructions come first, then Rank, then Title.
                            query = "SELECT * FROM Instruction " + query + " ORDER BY IsNew DESC, Rank ASC, Title ASC";

                            for (InstructionDAE dao : DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), InstructionDAE.class, query))
                            {
                                InstructionBSE instruction = BusinessContext.getObject(InstructionBSE.class, dao);
                                if (instruction != null)
                                    result.add(instruction);
                            }
                        }
                    }
                }
            }

            return result;
        }

        // ===========================================================================================
        private static String getOwnLanguageAddFilter()
        {
            // Applies only when this right is granted and the signed-in user has a language.
            // Instructions with a null or empty TopicLanguageId stay visible alongside those in
            // the user's language. In every other case an empty string is returned and language is
            // not filtered.
            if (Rights.get("INSTRUCTION_CONSULTATION_OWN_LANGUAGE"))
            {
                ApplicationUserBSE user = ApplicationServer.getUser();
                if (user != null)
                {
                    String userLanguageId = user.getLanguageId();
                    if (!Tools.Strings.isEmpty(userLanguageId))
                        return " AND (TopicLanguageId IS NULL OR TopicLanguageId IN ('', '" + userLanguageId + "')) ";
                }
            }
            return "";
        }

        /**
         * Same as the Event helper: null without a user, an empty string for a user without a
         * role.
         */
        private static String getUserRoleID()
        {
            String roleID = null;
            ApplicationUserBSE user = ApplicationServer.getUser();
            if (user != null)
                roleID = Tools.Strings.emptyIfNull(user.getRoleId());
            return roleID;
        }

        /**
         * Returns instruction IDs the user may view (CanView=1), through AccessLevel 0 rows or
         * AccessLevel 2 rows whose ObjectID is the role. The closing parenthesis added below
         * closes the '( AccessLevel=0' group in both branches.
         */
        private static String getInstructionAuthorizationSubQuery(String roleID)
        {
            String query = !Tools.Strings.isEmpty(roleID) ?
                " SELECT FK_Instruction FROM InstructionAuthorization  WHERE CanView=1  AND ( AccessLevel=0 " +
                  "   OR (AccessLevel=2 AND ObjectID='" + roleID + "') " :
                " SELECT FK_Instruction FROM InstructionAuthorization  WHERE CanView=1  AND ( AccessLevel=0 ";

            query += " ) ";

            return query;
        }

        /**
         * With both modules chosen no module restriction is needed; with one, the clause names it.
         * The caller only gets here when at least one is true.
         */
        private static String getInstructionModuleWhereClause(boolean searchedSecurity, boolean searchedSafety)
        {
            if (searchedSecurity && searchedSafety)
                return "";
            else
                return "Module='" + (searchedSecurity ? "Security" : "Safety") + "'";
        }

        /**
         * When all three types are chosen, no clause is needed. Otherwise the chosen types are
         * listed. Example: rules and temporary give "Type IN ('Rule', 'Temp')". The caller
         * guarantees at least one type, so the list is never empty.
         */
        private static String getInstructionTypeWhereClause(boolean searchedRules, boolean searchedPermanent, boolean searchedTemporary)
        {
            String typeClause = "";
            if (!searchedRules || !searchedPermanent || !searchedTemporary)
            {
                if (searchedRules)
                    typeClause += "'Rule'";

                if (searchedPermanent)
                {
                    if (typeClause.length() > 0)
                        typeClause += ", ";
                    typeClause += "'Perm'";
                }

                if (searchedTemporary)
                {
                    if (typeClause.length() > 0)
                        typeClause += ", ";
                    typeClause += "'Temp'";
                }

                typeClause = "Type IN (" + typeClause + ")";
            }
            return typeClause;
        }

        /**
         * Joins the module and type clauses with AND, leaving out whichever is empty; both empty
         * gives an empty string.
         */
        private static String getInstructionModuleTypeWhereClause(boolean searchedSecurity, boolean searchedSafety, boolean searchedRules, boolean searchedPermanent, boolean searchedTemporary)
        {
            String moduleWhereClause = getInstructionModuleWhereClause(searchedSecurity, searchedSafety);
            String typeWhereClause = getInstructionTypeWhereClause(searchedRules, searchedPermanent, searchedTemporary);

            if (typeWhereClause.length() > 0)
            {
                if (moduleWhereClause.length() > 0)
                    moduleWhereClause += " AND ";
                moduleWhereClause += typeWhereClause;
            }

            return moduleWhereClause;
        }

        /**
         * The list starts with an empty-string entry, so IN ( ) always has a value even for an
         * empty topic list. That entry also matches instructions whose Topic is ''. Example:
         * topics A and B give "Topic IN ('', 'A', 'B')". Quotes in IDs are doubled.
         */
        private static String getInstructionTopicsWhereClause(List<String> searchedTopicIDs, boolean searchedAllTopics)
        {
            if (searchedAllTopics)
                return "";

            String topicIDs = "''";
            for (String id : searchedTopicIDs)
                topicIDs += ", '" + id.replace("'", "''") + "'";

            return  "Topic IN (" + topicIDs + ")";
        }

        /**
         * Appends the topic clause to the module and type clause with AND when it is not empty.
         */
        private static String getInstructionModuleTypeTopicWhereClause(boolean searchedSecurity, boolean searchedSafety,
            boolean searchedRules, boolean searchedPermanent, boolean searchedTemporary, List<String> searchedTopicIDs,
            boolean searchedAllTopics)
        {
            String moduleWhereClause = getInstructionModuleTypeWhereClause(searchedSecurity, searchedSafety, searchedRules, searchedPermanent, searchedTemporary);
            String topicsSubWhereClause = getInstructionTopicsWhereClause(searchedTopicIDs, searchedAllTopics);

            if (topicsSubWhereClause.length() > 0)
            {
                if (moduleWhereClause.length() > 0)
                    moduleWhereClause += " AND ";
                moduleWhereClause += topicsSubWhereClause;
            }
            
            return moduleWhereClause;
        }

        /**
         * Choosing 'all categories', or passing an empty list, yields no clause. Otherwise the
         * categories are quoted with their quotes doubled. Example: X and Y give "Category IN
         * ('X', 'Y')".
         */
        private static String getInstructionCategoriesWhereClause(List<String> searchedCategories, boolean searchedAllCategories)
        {
            String categories = "";
            
            if (searchedAllCategories)
                return "";
            else
            {
                for (String category : searchedCategories)
                {
                    if (categories.length() > 0)
                        categories += ", ";                    
                    categories += "'" + category.replace("'", "''") + "'";
                }
            }
        
            
            return categories.length() > 0 ? "Category IN (" + categories + ")" : categories;
        }

        /**
         * The 'new only' option adds IsNew = 1; otherwise it adds nothing.
         */
        private static String getInstructionNewWhereClause(boolean searchedNew)
        {
            return searchedNew ? "IsNew = 1" : "";
        }
        
        /**
         * A non-empty title becomes a contains match with LIKE '%…%', with quotes doubled.
         */
        private static String getIntructionTitleWhereClause(String searchedTitle)
        {
            return !Tools.Strings.isEmpty(searchedTitle) ? "Title like '%" + searchedTitle.replace("'", "''") + "%'" : "";
        }

        /**
         * Joins the clauses in a fixed order with AND, skipping empty ones: new, title,
         * categories, then module, type and topic. The result is empty when no option narrows the
         * search.
         */
        private static String getInstructionTitleNewModuleTypeTopicCategoryWhereClause(
            String searchedTitle, boolean searchedNew, boolean searchedSecurity, boolean searchedSafety, boolean searchedRules, 
            boolean searchedPermanent, boolean searchedTemporary, List<String> searchedTopicIDs, boolean searchedAllTopics,
            List<String> searchedCategories, boolean searchedAllCategories)
        {
            String newWhereClause = getInstructionNewWhereClause(searchedNew);
            String titleWhereClause = getIntructionTitleWhereClause(searchedTitle);
            String categoriesWhereClause = getInstructionCategoriesWhereClause(searchedCategories, searchedAllCategories);
            String moduleTypeTopicWhereClause = getInstructionModuleTypeTopicWhereClause(
                searchedSecurity, searchedSafety, searchedRules, searchedPermanent, searchedTemporary,
                searchedTopicIDs, searchedAllTopics);

            if (titleWhereClause.length() > 0)
            {
                if (newWhereClause.length() > 0)
                    newWhereClause += " AND ";
                newWhereClause += titleWhereClause;
            }

            if (categoriesWhereClause.length() > 0)
            {
                if (newWhereClause.length() > 0)
                    newWhereClause += " AND ";
                newWhereClause += categoriesWhereClause;
            }
            
            if (moduleTypeTopicWhereClause.length() > 0)
            {
                if (newWhereClause.length() > 0)
                    newWhereClause += " AND ";
                newWhereClause += moduleTypeTopicWhereClause;
            }

            return newWhereClause;
        }
    }

    // ***********************************************************************************************
    // MailableUser
    // ***********************************************************************************************
    public static final class MailableUser
    {
        /**
         * Active mail users who also have a CompanyUser row; the inner join drops the others. They
         * are sorted by last name, then first name, taken from CompanyUser.
         */
        public static List<MailUserDAE> getMessageRecipients()
        {
            String requestedSql = "SELECT mu.* FROM MailUser mu" +
                    "\nINNER JOIN CompanyUser cu ON mu.Id = cu.Id" +
                    "\nWHERE mu.Active=1" +
                    "\nORDER BY cu.Lastname, cu.Firstname";

            return DataContext.findCollectionBySql(ApplicationServer.getApplicationContext(), MailUserDAE.class, requestedSql, null);
        }
    }

    // ***********************************************************************************************
    // Message
    // ***********************************************************************************************
    public static final class Message
    {
        /**
         * Counts received mails that are neither deleted nor read; it uses the same condition as
         * getNewMessages.
         */
        public static int getNewMessageCount()
        {
            String and = "Received=1 AND Deleted=0 AND Read=0";
            return DataContext.getRowCount(ApplicationServer.getApplicationContext(), MailDAE.class, and, null);
        }

        /**
         * Unread received mails, newest CreateDate first, each wrapped in a new MailBSE.
         */
        public static ArrayList<MailBSE> getNewMessages()
        {
            ArrayList<MailBSE> messages = new ArrayList<MailBSE>();
            String and = "Received=1 AND Deleted=0 AND Read=0";
            List<MailDAE> newMessages = DataContext.findAll(ApplicationServer.getApplicationContext(), MailDAE.class, and, (String[]) null, "CreateDate DESC");

            for (MailDAE dao : newMessages)
                messages.add(new MailBSE(dao));

            return messages;
        }

        /**
         * Because the list is sorted newest first, element 0 is the most recent unread mail; the
         * result is null when there is none.
         */
        public static MailBSE getLastNewMessage()
        {
            List<MailBSE> newMessages = getNewMessages();
            return !newMessages.isEmpty() ? newMessages.get(0) : null;
        }

        /**
         * Returns a mail only when exactly one is unread. Zero or two and more unread mails both
         * give null.
         */
        public static MailBSE getSingleUnreadMessage()
        {
            List<MailBSE> newMessages = getNewMessages();
            return newMessages.size() == 1 ? newMessages.get(0) : null;
        }

        /**
         * Received, non-deleted mails, optionally limited to starred and/or important ones. Both
         * flags together require both columns to be 1. The order is by CreateDate, ascending or
         * descending as asked.
         */
        public static ArrayList<MailBSE> getReceivedMessages(boolean descending, boolean onlyStarredMessage, boolean onlyImportantMessage)
        {
            final ArrayList<MailBSE> messages = new ArrayList<MailBSE>();
            final Context context = ApplicationServer.getApplicationContext();

            final String and = "Received=1 AND Deleted=0" +
                    (onlyStarredMessage ? " AND Starred=1 " : "") +
                    (onlyImportantMessage ? " AND Important=1 "  : "");

            final String dateSort = (descending ? "DESC" : "ASC");
            final List<MailDAE> receivedMails = DataContext.findAll(context, MailDAE.class, and, (String[]) null, "CreateDate " + dateSort);

            for (MailDAE dao : receivedMails)
                messages.add(new MailBSE(dao));

            return messages;
        }

        /**
         * Mails created by the signed-in user, newest first, with no Deleted filter. Without a
         * session user the list is empty and no query runs.
         */
        public static ArrayList<MailBSE> getSentMessages()
        {
            ArrayList<MailBSE> messages = new ArrayList<MailBSE>();
            String creatorMailUserId = SessionManager.getUserID();
            if (!Tools.Strings.isEmpty(creatorMailUserId))
            {
                List<MailDAE> sentMessages = DataContext.findAll(ApplicationServer.getApplicationContext(), MailDAE.class, "FK_CreatorMailUser=?", new String[]{ creatorMailUserId }, "CreateDate DESC");
                for (MailDAE dao : sentMessages)
                    messages.add(new MailBSE(dao));
            }
            return messages;
        }

        /**
         * Free-text search over mails the user received (and did not delete) or created. It
         * matches the subject, the body, the creator's first, last or 'first last' name, and the
         * same names of any recipient. A null or empty search returns an empty list without
         * querying.
         */
        public static ArrayList<MailBSE> getFilteredMessages(String descendant)
        {
            ArrayList<MailBSE> messages = new ArrayList<MailBSE>();

            if (descendant == null || descendant.isEmpty())
                return messages;

            Context applicationContext = ApplicationServer.getApplicationContext();
            // Trims the text and collapses runs of spaces to one, so 'John   Smith' can match the
            // 'first last' concatenation, before the tilde options are applied.
            String descendantTildeOption = Tools.Strings.addTildeOptions(descendant.trim().replaceAll(" +", " "));
            // Surrounding the term with '*' turns GLOB into a contains match. The columns are
            // passed through lower() before comparing, because GLOB is case-sensitive in SQLite.
            String filter = "*" + descendantTildeOption + "*";

            // DISTINCT is needed because the recipient join yields one row per recipient, and a
            // mail with several matching recipients would otherwise come back several times.
            String sql =
                "SELECT DISTINCT m.*" +
                "\nFROM Mail m" +
                "\nINNER JOIN MailUser mu ON m.FK_CreatorMailUser = mu.Id" +
                "\nINNER JOIN CompanyUser mcu ON mu.Id = mcu.Id" +
                "\nINNER JOIN MailRecipient mr ON m.Id = mr.FK_Mail" +
                "\nINNER JOIN MailUser mru ON mru.Id = mr.FK_MailUser" +
                "\nINNER JOIN CompanyUser mrcu ON mru.Id = mrcu.Id" +
                "\nWHERE ((m.Received=1 AND m.Deleted=0) OR m.FK_CreatorMailUser=?) AND (lower(m.Subject) GLOB ? OR lower(m.Body) GLOB ?" +
                "\nOR (lower(mcu.Firstname) GLOB ? OR lower(mcu.Lastname) GLOB ? OR lower(mcu.Firstname) || ' ' || lower(mcu.Lastname) GLOB ?)" +
                "\nOR (lower(mrcu.Firstname) GLOB ? OR lower(mrcu.Lastname) GLOB ? OR lower(mrcu.Firstname) || ' ' || lower(mrcu.Lastname) GLOB ?))" +
                "\n";

            String userId = SessionManager.getUserID();
            // A missing session ID becomes an empty string so the first placeholder always has a
            // value to bind.
            userId = Tools.Strings.emptyIfNull(userId);

            // The nine values follow the nine '?' in order: the creator ID, then the same filter
            // for the subject, the body, three creator-name tests and three recipient-name tests.
            String[] args = new String[]{ userId, filter, filter, filter, filter, filter, filter, filter, filter };

            List<MailDAE> daos = DataContext.findCollectionBySql(applicationContext, MailDAE.class, sql, args);
            for (MailDAE dao : daos)
                messages.add(new MailBSE(dao));

            return messages;
        }
    }

    // ***********************************************************************************************
    // NonCompliance
    // ***********************************************************************************************
    public static final class NonCompliance
    {
        public static List<NonComplianceTopicBSE> getAllTopics()
        {
            // Provides a list of all NonCompliance topics that include at least one NonCompliance item
            String query = "SELECT * from NonComplianceTopic WHERE Id IN (SELECT FK_NonComplianceTopic FROM NonComplianceItem) ORDER BY Name ASC";
            // Topics that BusinessContext cannot convert are skipped, so the list holds only
            // usable topics.
            List<NonComplianceTopicBSE> topics = new ArrayList<NonComplianceTopicBSE>();
            for (NonComplianceTopicDAE dao : DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), NonComplianceTopicDAE.class, query)) {
                NonComplianceTopicBSE bse = BusinessContext.getObject(NonComplianceTopicBSE.class, dao);
                if (bse != null) {
                    topics.add(bse);
                }
            }
            return topics;
        }
    }

    // ***********************************************************************************************
    // ParkingViolation
    // ***********************************************************************************************
    public static final class ParkingViolation
    {
        /**
         * Uses the caller's Context instead of the application one. It returns the most recent
         * violation linked to the tag by Date, or null for an empty tag ID or no match.
         */
        public static ParkingViolationDAE findViolationByTagID(Context context, String tagID)
        {
            ParkingViolationDAE violation = null;
            if (!Tools.Strings.isEmpty(tagID))
                violation = DataContext.findFirst(context, ParkingViolationDAE.class, "LinkedTagReference=?", new String[] { tagID }, "Date DESC");
            return violation;
        }

        // ===========================================================================================
        private ParkingViolation()
        {
        }
    }

    // ***********************************************************************************************
    // PttChannel
    // ***********************************************************************************************
    public static final class PttChannel
    {
        /**
         * Every push-to-talk channel row, ordered by name; the null filter and arguments mean no
         * WHERE clause.
         */
        public static List<PttChannelDAE> getAll()
        {
            Context context = ApplicationServer.getApplicationContext();
            return DataContext.findAll(context, PttChannelDAE.class, (String) null, (String[]) null, "Name ASC");
        }

        /**
         * Copies each channel's Id and Name into a new available-channel object, keeping the name
         * order from getAll.
         */
        public static List<PttAvailableChannelPTE> getPttAvailableChannels()
        {
            List<PttAvailableChannelPTE> pttAvailableChannels = new ArrayList<PttAvailableChannelPTE>();
            List<PttChannelDAE> pttChannels = getAll();
            for (PttChannelDAE pttChannel : pttChannels)
            {
                PttAvailableChannelPTE pttAvailableChannel = new PttAvailableChannelPTE();
                pttAvailableChannel.Id = pttChannel.getId();
                pttAvailableChannel.Name = pttChannel.getName();
                pttAvailableChannels.add(pttAvailableChannel);
            }
            return pttAvailableChannels;
        }

        /**
         * Returns just the Id column of every channel, unordered.
         */
        public static List<String> getAllChannelIDs()
        {
            return DataContext.getStringsBySql(ApplicationServer.getApplicationContext(), "SELECT Id FROM PttChannel");
        }

        /**
         * First channel flagged IsDefault=1, or null when none is flagged.
         */
        public static PttChannelDAE getDefault()
        {
            return DataContext.findFirst(ApplicationServer.getApplicationContext(), PttChannelDAE.class, "IsDefault=1");
        }

        /**
         * True when the PttChannel table has at least one row.
         */
        public static  boolean exists()
        {
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), "SELECT Count(*) FROM PttChannel") > 0;
        }

        /**
         * Total number of channel rows, with no filter.
         */
        public static  int getCount()
        {
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), "SELECT Count(*) FROM PttChannel");
        }

        // ===========================================================================================
        private PttChannel()
        {
        }
    }    
    
    // ***********************************************************************************************
    // Role
    // ***********************************************************************************************
    public static final class Role
    {
        /**
         * Roles that have a GsocColor value, unordered.
         */
        public static List<RoleDAE> getColoredRoles()
        {
            Context context = ApplicationServer.getApplicationContext();
            return DataContext.findAll(context, RoleDAE.class, "GsocColor IS NOT NULL", (String[]) null, (String) null);
        }

        // ===========================================================================================
        private Role()
        {
        }
    }

    // ***********************************************************************************************
    // Round
    // ***********************************************************************************************
    public static final class Round
    {
        /**
         * Wraps the first round with IsEnded=0 in a new RoundBSE, or returns null when every round
         * has ended.
         */
        public static RoundBSE getStarted()
        {
            RoundDAE dae = DataContext.FindObjectBySql(ApplicationServer.getApplicationContext(), RoundDAE.class, "SELECT * FROM Round WHERE IsEnded=0");
            return dae != null ? new RoundBSE(dae) : null;
        }
    }

    // ***********************************************************************************************
    // RoundIncident
    // ***********************************************************************************************
    public static final class RoundIncident
    {
        /**
         * All round incidents by name; entities that BusinessContext does not convert are dropped.
         */
        public static ArrayList<RoundIncidentBSE> getRoundIncidents()
        {
            ArrayList<RoundIncidentBSE> incidents = new ArrayList<RoundIncidentBSE>();

            Collection<RoundIncidentDAE> all = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), RoundIncidentDAE.class, "SELECT * FROM RoundIncident ORDER BY Name ASC");
            for (RoundIncidentDAE dae : all) {
                RoundIncidentBSE incident = BusinessContext.getObject(RoundIncidentBSE.class, dae);
                if (incident != null)
                    incidents.add(incident);
            }
            return incidents;
        }

        /**
         * Same incidents, most used first, with ties ordered by name.
         */
        public static ArrayList<RoundIncidentBSE> getSortedByUsage()
        {
            ArrayList<RoundIncidentBSE> list = new ArrayList<RoundIncidentBSE>();
            String query = "SELECT * FROM RoundIncident ORDER BY LastUsageCount DESC, Name ASC";
            for (RoundIncidentDAE dao : DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), RoundIncidentDAE.class, query)) {
                RoundIncidentBSE bse = BusinessContext.getObject(RoundIncidentBSE.class, dao);
                if (bse != null) {
                    list.add(bse);
                }
            }
            return list;
        }

        /**
         * True when at least one round incident row exists.
         */
        public static boolean isRoundIncidents()
        {
            String query = "SELECT Count(*) FROM RoundIncident";
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), query) > 0;
        }
    }

    // ***********************************************************************************************
    // ScheduledEvent
    // ***********************************************************************************************
    public static final class ScheduledEvent
    {
        /**
         * Lists scheduled events that have not started, earliest first, limited to the types
         * turned on in configuration. TOUR_ENABLED adds 'Round' and REPORT_ENABLED adds 'Event',
         * so both flags give "Type IN ('Round', 'Event')". With neither flag on, an empty list is
         * returned without querying, which also avoids an empty IN ( ).
         */
        public static List<ScheduledEventDAE> getScheduledEvents() 
        {
            Context context = ApplicationServer.getApplicationContext();
            ConfigurationManager configurationManager = Repository.getConfigurationManager();
            boolean tourEnabled = configurationManager.getBoolean(context, "TOUR_ENABLED");
            boolean reportEnabled = configurationManager.getBoolean(context, "REPORT_ENABLED");
            
            if (tourEnabled || reportEnabled)
            {        
                String types = "";
                
                if (tourEnabled)
                    types = "'Round'";
                
                if (reportEnabled)
                {
                    // The comma goes in only when 'Round' is already present, so report-only
                    // configuration gives just "'Event'".
                    if (!Tools.Strings.isEmpty(types))
                        types += ", ";
                    types += "'Event'";
                }

                String subQuery = " Type IN (" + types + ") ";
                String query = "SELECT * FROM ScheduledEvent WHERE IsStarted = 0 AND " + subQuery + " ORDER BY ScheduledDateUTC";

                return DataContext.FindCollectionBySql(context, ScheduledEventDAE.class, query);
            }
            else
            {
                return new ArrayList<ScheduledEventDAE>();
            }
        }

        /**
         * A count of 0 or less means no limit. Example: 10 pending events with count 3 return the
         * first three by scheduled date. The sublist is copied into a new ArrayList so the result
         * does not depend on the full list behind it.
         */
        public static List<ScheduledEventDAE> getTopScheduledEvents(int count)
        {
            List<ScheduledEventDAE> scheduledEvents = getScheduledEvents();
            if ((count > 0) && (scheduledEvents.size() > count))
                return new ArrayList<ScheduledEventDAE>(scheduledEvents.subList(0, count));
            return scheduledEvents;
        }

        // ===========================================================================================
        private ScheduledEvent()
        {
        }
    }

    // ***********************************************************************************************
    // SynchronizedObject
    // ***********************************************************************************************
    public static final class SynchronizedObject
    {
        /**
         * Number of rows in SynchronizedObject.
         */
        public static int getCount()
        {
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), "SELECT Count(*) FROM SynchronizedObject");
        }

        /**
         * True when getCount reports at least one row.
         */
        public static boolean getExists()
        {
            return getCount() > 0;
        }
    }

    // ***********************************************************************************************
    // Strip
    // ***********************************************************************************************
    public static final class Strip
    {
        /**
         * Tries the reference as stored first. If nothing matches, it retries with its SHA-256
         * Base64 hash against strips of Type 'UserTag', the form used for user tags in
         * AssignableUser.getByTagReference. An empty reference gives null.
         */
        public static StripDAE findByReference(String reference)
        {
            if (!Tools.Strings.isEmpty(reference))
            {
                StripDAE strip = DataContext.findFirst(ApplicationServer.getApplicationContext(), StripDAE.class, "Reference=?", reference, null);
                if (strip == null)
                    strip = DataContext.findFirst(ApplicationServer.getApplicationContext(), StripDAE.class, "Reference=? AND Type='UserTag'", Tools.Crypto.getSha256B64(reference), null);
                return strip;
            }
            return null;
        }

        /**
         * Plain lookup with no hash fallback and no empty check.
         */
        public static StripDAE getByReference(String reference)
        {
            return DataContext.findFirst(ApplicationServer.getApplicationContext(), StripDAE.class, "Reference=?", reference, null);
        }

        /**
         * Returns every strip with this exact reference, not only the first.
         */
        public static List<StripDAE> findAllByReference(String reference)
        {
            return DataContext.findAll(ApplicationServer.getApplicationContext(), StripDAE.class, "Reference=?", reference, null);
        }

        /**
         * First strip bound to this object and type, or null.
         */
        public static StripDAE getByObjectId(String objectId, String type)
        {
            return DataContext.findFirst(ApplicationServer.getApplicationContext(),
                    StripDAE.class,
                    "ObjectId=? AND Type=?",
                    new String[] { objectId, type },
                    null);
        }
    }

    // ***********************************************************************************************
    // Task
    // ***********************************************************************************************
    public static final class Task
    {
        /**
         * Counts tasks whose State is 0, the same rows getProposedTasks loads.
         */
        public static int getProposedTaskCount()
        {
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), "SELECT Count(*) FROM Task WHERE State = 0");
        }

        /**
         * Tasks with State 0, in the order the database returns them; tasks that do not convert
         * are skipped.
         */
        public static ArrayList<TaskBSE> getProposedTasks()
        {
            ArrayList<TaskBSE> tasks = new ArrayList<TaskBSE>();
            Collection<TaskDAE> daoTasks = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), TaskDAE.class, "SELECT * FROM Task WHERE State = 0");
            for (TaskDAE dao : daoTasks) {
                TaskBSE task = BusinessContext.getObject(TaskBSE.class, dao);
                if (task != null) {
                    tasks.add(task);
                }
            }
            return tasks;
        }
    }

    // ***********************************************************************************************
    // DorlaTec
    // ***********************************************************************************************
    public static final class DorlaTec 
    {
        /**
         * Loads one map by Id; an empty ID gives null without querying.
         */
        public static MapDAE getMap(String mapID) 
        {
            Context context = ApplicationServer.getApplicationContext();
            return !Tools.Strings.isEmpty(mapID) ?
                    DataContext.findFirst(context, MapDAE.class, "Id=?", new String[] { mapID }, null) :
                    null;
        } 

        /**
         * Follows the same course, strip, map element and map path as Course.getMapCount, but
         * returns the maps ordered by Rank. The element type 'Strip' is bound as a parameter. An
         * empty course ID gives an empty list.
         */
        public static List<MapDAE> getMapsFromCourseId(String courseId)
        {
            List<MapDAE> maps = new ArrayList<MapDAE>(0);
            if (!Tools.Strings.isEmpty(courseId)) {

                String query = "Id IN (SELECT DISTINCT me.FK_Map FROM MapElement me WHERE me.ElementType=? AND me.ObjectId IN " +
                        "(SELECT s.Id FROM Strip s WHERE s.ObjectId=?))";
                Context c = ApplicationServer.getApplicationContext();
                String types = "Strip";
                maps = DataContext.findAll(c, MapDAE.class, query, new String[]{types, courseId}, "Rank ASC");
            }

            return maps;
        }
    }

    // ***********************************************************************************************
    // MapElement
    // ***********************************************************************************************
    public static final class MapElement
    {
        /**
         * Returns the map elements of type 'Strip' that point at any strip of the course,
         * unordered; an empty course ID gives an empty list.
         */
        public static List<MapElementDAE> getMapElementsFromCourseId(String courseId)
        {
            List<MapElementDAE> mapElements = new ArrayList<MapElementDAE>(0);
            if (!Tools.Strings.isEmpty(courseId)) {
                String query = "ElementType = ? AND ObjectId IN (SELECT s.Id FROM Strip s WHERE s.ObjectId = ?)";
                Context c = ApplicationServer.getApplicationContext();
                mapElements = DataContext.findAll(c, MapElementDAE.class, query, new String[]{ "Strip", courseId }, null);
            }

            return mapElements;
        }
    }  

    // ***********************************************************************************************
    // Trip
    // ***********************************************************************************************
    public static final class Trip
    {
        /**
         * Totals used for trip progress: the sum of scheduled occurrences and the sum of done
         * occurrences.
         */
        public static class TripCompletion
        {
            public int TotalJobCount;
            public int CompletedJobCount;
        }    
        
        /**
         * The current trip is the first one with no RealEndDate. The result is null when there is
         * none or when the application context is not available yet.
         */
        public static TripDAE getCurrent() 
        {      
            Context context = ApplicationServer.getApplicationContext();   
            return context != null ? DataContext.findFirst(context, TripDAE.class, "RealEndDate IS NULL") : null;            
        } 

        /**
         * Jobs of the current trip by Rank and then Name, or null (not an empty list) when there
         * is no current trip or context. For a tour start, a lunch-break job is built in memory
         * from the trip's lunch break and slotted in among the loaded jobs; it is only added to
         * the returned list.
         */
        public static List<TripJobDAE> getCurrentTripJobs(boolean forTourStart) 
        {
            List<TripJobDAE> tripJobs = null;
            TripDAE trip = getCurrent();
            Context context = ApplicationServer.getApplicationContext();
            if (trip != null && context != null)
            {
                tripJobs = DataContext.findAll(context, TripJobDAE.class, "FK_Trip=?", String.valueOf(trip.getId()), "Rank ASC, Name ASC");
                TripLunchBreakBSE lunchBreak = trip.getLunchBreak();
                if (forTourStart && lunchBreak != null)
                {
                    TripJobDAE lunchBreakTripJob = new TripJobDAE();
                    lunchBreakTripJob.setName(TranslationManager.getString(R.string.mpost_tripjob_lunchbreak));
                    lunchBreakTripJob.setType("LunchBreak");
                    lunchBreakTripJob.setScheduledStartDate(lunchBreak.getRangeFrom());
                    lunchBreakTripJob.setScheduledEndDate(lunchBreak.getRangeTo());
                    // The break is stored in minutes and the job in seconds, so a 30-minute break
                    // becomes 1800.
                    lunchBreakTripJob.setDurationSeconds(lunchBreak.getDurationMinutes() * 60);
                    lunchBreakTripJob.setScheduledOccurrenceCount(1);
                    // The break counts as one scheduled occurrence; its done count and its status
                    // (5 when taken, else 0) both follow the trip's lunch-break flag.
                    lunchBreakTripJob.setDoneOccurrenceCount(trip.getLunchBreakDone() ? 1 : 0);
                    lunchBreakTripJob.setStatus(trip.getLunchBreakDone() ? 5 : 0);

                    // Insert lunchBreakTripJob in the list, based on the RangeFrom
                    int i = tripJobs.size();

                    // Finds the first job whose scheduled start is strictly after the break's
                    // start. Example: jobs at 08:00, 12:00 and 14:00 with the break at 12:00 put
                    // it at index 2, after the job that starts at the same time. If no job starts
                    // later, the break goes last. Each loaded job must have a scheduled start date
                    // for this comparison.
                    for(int x=0 ; x < tripJobs.size(); x++)
                    {
                        if (tripJobs.get(x).getScheduledStartDate().after(lunchBreakTripJob.getScheduledStartDate()))
                        {
                            i = x;
                            break;
                        }
                    }

                    tripJobs.add(i, lunchBreakTripJob);
                }
            }
            
            return tripJobs;
        }        
        
        /**
         * First job of the current trip with Status 3, lowest Rank first; the result is null
         * without a current trip or context.
         */
        public static TripJobDAE getRunningTripJob() 
        {
            TripJobDAE tripJob = null;
            TripDAE trip = getCurrent();
            Context context = ApplicationServer.getApplicationContext();
            if (trip != null && context != null)
                tripJob = DataContext.findFirst(context, TripJobDAE.class, "FK_Trip=? AND Status=3", String.valueOf(trip.getId()), "Rank ASC");
            return tripJob;
        }    

        /**
         * Describes the running job by its ID and uses its done-occurrence count as the occurrence
         * number; the result is null when no job is running.
         */
        public static TripJobOccurrenceBSE getRunningTripJobOccurrence()
        {
            TripJobOccurrenceBSE tripJobOccurrence = null;
            TripJobDAE tripJob = getRunningTripJob();
            if (tripJob != null)
            {
                tripJobOccurrence = new TripJobOccurrenceBSE();
                tripJobOccurrence.TripJobID = tripJob.getId();
                tripJobOccurrence.Occurrence = tripJob.getDoneOccurrenceCount();
            }
            return tripJobOccurrence;
        }

        /* Please note: this routine applies the asset list filter for the start Trip check */
        public static List<TripJobDAE> getCurrentTripJobsWithAssetsForStartCheck()
        {
            // Passing false keeps the synthetic lunch-break job out of the list, so only stored
            // jobs are checked.
            List<TripJobDAE> tripJobs = getCurrentTripJobs(false);
            if (tripJobs != null)
            {
                // Walks backwards so that removing an element does not shift the indices of
                // elements not yet visited.
                for (int i = tripJobs.size() - 1; i >= 0; i--)
                {
                    TripJobDAE job = tripJobs.get(i);
                    if (Tools.Strings.isEmpty(job.getAssets()))
                        tripJobs.remove(i);
                }

            }
            return tripJobs;
        }

        /**
         * Materials of the current trip by Rank, then Name; the result is null without a current
         * trip or context.
         */
        public static List<TripMaterialDAE> getCurrentTripMaterialsForStartCheck()
        {
            List<TripMaterialDAE> tripMaterials = null;
            TripDAE trip = getCurrent();
            Context context = ApplicationServer.getApplicationContext();
            if (trip != null && context != null)
                tripMaterials = DataContext.findAll(context, TripMaterialDAE.class, "FK_Trip=?", String.valueOf(trip.getId()), "Rank ASC, Name ASC");

            return tripMaterials;
        }

        /**
         * Same as the start check, but limited to materials flagged CheckStart=1.
         */
        public static List<TripMaterialDAE> getCurrentTripMaterialsForEndCheck()
        {
            List<TripMaterialDAE> tripMaterials = null;
            TripDAE trip = getCurrent();
            Context context = ApplicationServer.getApplicationContext();
            if (trip != null && context != null)
                tripMaterials = DataContext.findAll(context, TripMaterialDAE.class, "CheckStart=1 AND FK_Trip=?", String.valueOf(trip.getId()), "Rank ASC, Name ASC");

            return tripMaterials;
        }

        /**
         * Both sums run over the whole TripJob table, with no trip filter. Without a context both
         * counts stay 0.
         */
        public static TripCompletion getCurrentTripCompletion()
        {
            final TripCompletion tripCompletion = new TripCompletion();
            final Context context = ApplicationServer.getApplicationContext();
            if (context != null)
            {
                tripCompletion.TotalJobCount = DataContext.getIntBySql(context, "SELECT Sum(ScheduledOccurrenceCount) FROM TripJob");
                tripCompletion.CompletedJobCount = DataContext.getIntBySql(context, "SELECT Sum(DoneOccurrenceCount) FROM TripJob");
            }

            return tripCompletion;
        }

        // ===========================================================================================
        private Trip()
        {            
        }    
    }

    // ***********************************************************************************************
    // TrainingSession
    // ***********************************************************************************************
    public static final class TrainingSession
    {
        /**
         * Sessions whose status is Scheduled, Acknowledged or InProgress, ordered by officer name.
         */
        public static List<TrainingSessionDAE> getTrainingSessions()
        {
            Context context = ApplicationServer.getApplicationContext();
            String query = "SELECT * FROM TrainingSession WHERE Status IN ('Scheduled', 'Acknowledged', 'InProgress') ORDER BY OfficerName ASC";
            return DataContext.FindCollectionBySql(context, TrainingSessionDAE.class, query);
        }

        /**
         * Counts the same three statuses that getTrainingSessions lists, so the count matches that
         * list's size.
         */
        public static int getCount()
        {
            String query = "SELECT Count(*) FROM TrainingSession WHERE Status IN ('Scheduled', 'Acknowledged', 'InProgress')";
            return DataContext.getIntBySql(ApplicationServer.getApplicationContext(), query);
        }

        /**
         * Deletes the session's contents one by one through their business object's Delete, then
         * the session row itself. This order leaves no content row pointing at a deleted session.
         * An empty ID or a missing session does nothing.
         */
        public static void delete(String trainingSessionID)
        {
            Context context = ApplicationServer.getApplicationContext();
            TrainingSessionDAE trainingSession = !Tools.Strings.isEmpty(trainingSessionID) ?
                    DataContext.FindObjectById(context, TrainingSessionDAE.class, trainingSessionID) :
                    null;

            if (trainingSession != null)
            {
                Collection<TrainingSessionContentDAE> contents = TrainingSessionContent.getContents(trainingSession);
                if (contents != null)
                {
                    for (TrainingSessionContentDAE content : contents)
                    {
                        TrainingSessionContentBSE bse = new TrainingSessionContentBSE(content);
                        bse.Delete();
                    }
                }
                DataContext.DeleteObject(context, trainingSession);
            }
        }

        /**
         * Updates the in-memory entity and the database row so both agree. A null status is
         * written as an empty string, and nothing happens when the session is null or has no ID.
         */
        public static void setStatus(TrainingSessionDAE trainingSession, String status)
        {
            String trainingSessionID = trainingSession != null ?
                    trainingSession.getId() :
                    null;

            if (!Tools.Strings.isEmpty(trainingSessionID))
            {
                trainingSession.setStatus(status);
                DataContext.ExecuteSQLStatement(ApplicationServer.getApplicationContext(), "UPDATE TrainingSession SET Status='" + Tools.Strings.emptyIfNull(status) + "' WHERE Id='" + trainingSessionID + "'");
            }
        }

        /**
         * Sets the date on the entity and in the row; a null date is written as SQL NULL, and a
         * non-null one as a quoted string from Tools.Dates.dateToSqlString.
         */
        public static void setStateDate(TrainingSessionDAE trainingSession, Date date)
        {
            String trainingSessionID = trainingSession != null ?
                    trainingSession.getId() :
                    null;

            if (!Tools.Strings.isEmpty(trainingSessionID))
            {
                trainingSession.setStateDate(date);
                String sqlStateDate = date != null ? ("'" + Tools.Dates.dateToSqlString(date) + "'") : "NULL";
                DataContext.ExecuteSQLStatement(ApplicationServer.getApplicationContext(), "UPDATE TrainingSession SET StateDate=" + sqlStateDate + " WHERE Id='" + trainingSessionID + "'");
            }
        }
    }

    // ***********************************************************************************************
    // TrainingSessionContent
    // ***********************************************************************************************
    public static final class TrainingSessionContent
    {
        /**
         * Contents of one session ordered by CourseID. The result is null, not empty, when the
         * session is null or has no ID.
         */
        public static List<TrainingSessionContentDAE> getContents(TrainingSessionDAE trainingSession)
        {
            List<TrainingSessionContentDAE> contents = null;
            String trainingSessionID = trainingSession != null ?
                    trainingSession.getId() :
                    null;

            if (!Tools.Strings.isEmpty(trainingSessionID))
            {
                Context context = ApplicationServer.getApplicationContext();
                String selectSql = "SELECT * FROM TrainingSessionContent WHERE FK_TrainingSession=? ORDER BY CourseID ASC";
                contents = DataContext.FindCollectionBySql(context, TrainingSessionContentDAE.class, selectSql, trainingSessionID);
            }
            return contents;
        }

        /**
         * Puts a content back to its initial state: both signature files are deleted, then the
         * status, timing, result, comment and signature columns are cleared in one UPDATE. A null
         * content or one without an ID is ignored.
         */
        public static void cancel(TrainingSessionContentBSE trainingSessionContent)
        {
            String trainingSessionContentID = trainingSessionContent != null ?
                    trainingSessionContent.getStringID() :
                    null;

            if (!Tools.Strings.isEmpty(trainingSessionContentID))
            {
                trainingSessionContent.getOfficerSignatureFile().Delete();
                trainingSessionContent.getInstructorSignatureFile().Delete();
                DataContext.ExecuteSQLStatement(ApplicationServer.getApplicationContext(), "UPDATE TrainingSessionContent SET Status=0, StartDate=NULL, StartNanos=0, ActualDurationMinutes=0, TrainingUnderstood=NULL, TrainingComment=NULL, FK_OfficerSignature=NULL, FK_InstructorSignature=NULL WHERE Id='" + trainingSessionContentID + "'");
            }
        }
    }

    // ***********************************************************************************************
    // UserSchedule
    // ***********************************************************************************************
    public static final class UserSchedule
    {
        /**
         * Every schedule row, earliest ScheduledStartDate first.
         */
        public static List<UserScheduleDAE> getSchedule()
        {
            Context context = ApplicationServer.getApplicationContext();
            return DataContext.findAll(context, UserScheduleDAE.class, (String) null, (String[]) null, "ScheduledStartDate ASC");
        }
    }

    // ***********************************************************************************************
    // Visit
    // ***********************************************************************************************
    public static final class Visit
    {
        /**
         * Permissions of this person for this visit type whose window contains the server's
         * current time; StartDate and EndDate are both inclusive.
         */
        public static List<VisitPermissionDAE> getCurrentPersonPermissions(String visitTypeID, String personID)
        {
            Context context = ApplicationServer.getApplicationContext();
            String now = Tools.Dates.dateToSqlString(Tools.Dates.getServerNow(context));
            return DataContext.findAll(context, VisitPermissionDAE.class, "FK_VisitType=? AND FK_Person=? AND StartDate<=? AND EndDate>=?", new String[] { visitTypeID, personID, now, now }, null);
        }

        /**
         * First visit of the visitor whose Id is not yet used as the ServerID of a VisitAdded row,
         * so visits already mirrored locally are skipped.
         */
        public static VisitDAE getCurrentVisitByVisitor(String visitorID)
        {
            return DataContext.findFirst(ApplicationServer.getApplicationContext(), VisitDAE.class, "FK_Visitor=? AND Id NOT IN (SELECT ServerID FROM VisitAdded WHERE ServerID IS NOT NULL)", visitorID, null);
        }

        public static VisitAddedDAE getCurrentVisitAddedByVisitor(String visitorID)
        {
            // First VisitAdded of the visitor that has no EndDate and either has no ServerID or
            // points at a Visit row that still exists.
            return DataContext.findFirst(ApplicationServer.getApplicationContext(), VisitAddedDAE.class, "FK_Visitor=? AND     EndDate IS NULL    AND (ServerID IS NULL OR ServerID IN (Select Id FROM Visit)) ", visitorID, null);
        }

        public static PlannedVisitDAE getCurrentPlannedVisitByVisitor(String visitorID)
        {
            // First planned visit of the visitor not yet checked in and not already referenced by
            // a VisitAdded row.
            return DataContext.findFirst(ApplicationServer.getApplicationContext(), PlannedVisitDAE.class, "FK_Visitor=? AND     CheckInDone = 0    AND Id NOT IN (SELECT FK_PlannedVisit FROM VisitAdded WHERE FK_PlannedVisit IS NOT NULL) ", visitorID, null);
        }

        /**
         * Looks the visit up by an identifier key and value through VisitIdentifier, skipping
         * visits already mirrored by a VisitAdded ServerID.
         */
        public static VisitDAE getCurrentVisitByIdentifier(String key, String value)
        {
            Context context = ApplicationServer.getApplicationContext();
            return DataContext.findFirst(context, VisitDAE.class, " Id IN (SELECT FK_Visit FROM VisitIdentifier WHERE Key=? AND Value=?)     AND Id NOT IN (SELECT ServerID FROM VisitAdded WHERE ServerID IS NOT NULL) ", new String[] { key, value }, null);
        }

        /**
         * The VisitAdded version of the identifier lookup: the same open and ServerID rules as
         * getCurrentVisitAddedByVisitor, matched through VisitAddedIdentifier.
         */
        public static VisitAddedDAE getCurrentVisitAddedByIdentifier(String key, String value)
        {
            Context context = ApplicationServer.getApplicationContext();
            return DataContext.findFirst(context, VisitAddedDAE.class, " EndDate IS NULL     AND (ServerID IS NULL OR ServerID IN (Select Id FROM Visit))     AND Id IN (SELECT FK_VisitAdded FROM VisitAddedIdentifier WHERE Key=? AND Value=?) ", new String[] { key, value }, null);
        }

        /**
         * Upper-cases the identifier with Locale.US before matching AccessID on persons of Type 1,
         * so the lookup does not depend on the device language. An empty identifier gives null.
         */
        public static PersonDAE getVisitorByIdentifier(String identifier)
        {
            return !Tools.Strings.isEmpty(identifier) ?
                DataContext.findFirst(ApplicationServer.getApplicationContext(), PersonDAE.class, "AccessID=? AND Type=1", identifier.toUpperCase(Locale.US), null) :
                null;
        }

        // ===========================================================================================
        private Visit()
        {
        }
    }
}
