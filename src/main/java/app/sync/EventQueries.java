/*
 * Builds and runs SQL that finds the events and incidents the current user may see or update.
 * buildAuthorizationClause produces an EventAuthorization subquery for one privilege.
 * buildEventQuery combines that subquery with the active/type/id filters and the close-permission
 * rule, and findFirstEvent runs the result. getUpdatableEventIds applies the same close-permission
 * rule but requires the update privilege, and it does not filter on Active. The user's address
 * comes from AppBootstrap.userSession and is escaped before being embedded in the SQL text. The
 * id-based lookups return SectionEntry wrappers around Event rows.
 */
package app.sync;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model2.ContactModel;
import app.model2.SectionEntry;
import app.model4.Event;
import app.util.StringUtils;
import app.view.ViewInflater;
import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class EventQueries {

    /**
     * Tworzy listę obiektów SectionEntry na podstawie zbioru ID.
     */
    public static ArrayList getEventsByIds(List idList) {
        // A null list yields an empty result. Each element is cast to String, so any other element
        // type throws ClassCastException.
        ArrayList result = new ArrayList();
        if (idList != null) {

            // Deduplicating through a HashSet means the result follows hash order, not the order
            // of idList. Ids with no stored Event are skipped silently.
            HashSet uniqueIds = new HashSet(idList);
            Iterator it = uniqueIds.iterator();
            while (it.hasNext()) {
                String id = (String) it.next();
                Event event = DatabaseManager.findById(AppBootstrap.appContext, Event.class, id);
                if (event != null) {
                    result.add(new SectionEntry(event));
                }
            }
        }
        return result;
    }

    /**
     * Znajduje pojedyncze zdarzenie na podstawie PersistentId.
     */
    public static SectionEntry findEventByPersistentId(Long persistentId) {
        Event event;
        if (persistentId == null) {
            return null;
        }

        // A persistent id can match several rows. Active rows sort first and, among those, the
        // latest StateDate wins.
        String sql = "SELECT * FROM Event WHERE PersistentId=? ORDER BY Active DESC, StateDate DESC LIMIT 1";
        Object[] args = new Object[]{persistentId};
        event = DatabaseManager.findFirst(AppBootstrap.appContext, Event.class, sql, args);
        return (event != null) ? new SectionEntry(event) : null;
    }


    // region WyszukiwaniePojedynczegoZdarzenia

    /**
     * Budowanie podzapytań autoryzacyjnych dla uprawnień CanStart, CanUpdate, CanClose.
     * AccessLevel=0 obowiązuje wszystkich, AccessLevel=2 tylko przy pasującym ObjectID.
     */
    public static String buildAuthorizationClause(EventAction eventAction, final String userAddress) {
        String privilegeColumn = null;
        // All three EventAction values set a column, so the default branch is never reached with
        // the current enum.
        switch (eventAction) {
            default: break;
            case CanStart: privilegeColumn = "CanStart"; break;
            case CanUpdate: privilegeColumn = "CanUpdate"; break;
            case CanClose: privilegeColumn = "CanClose"; break;
        }

        String sql = ViewInflater.concat(
                " SELECT FK_Event FROM EventAuthorization  WHERE ",
                privilegeColumn,
                "=1 "
        );
        // An AccessLevel 0 row grants the privilege to everyone. The closing parenthesis is added
        // after the optional level-2 branch.
        sql = ViewInflater.append(sql, " AND ( AccessLevel=0 ");

        // Jeśli podano adres usera, wpisy restricted wymagają pasującego ObjectID.
        if (!StringUtils.isEmpty(userAddress)) {
            sql += "   OR (AccessLevel=2 AND ObjectID='" + userAddress.replace("'", "''") + "') ";
        }

        sql = ViewInflater.append(sql, " ) ");
        return sql;
    }

    /**
     * Buduje zapytanie SQL o listę zdarzeń z uwzględnieniem uprawnień i opcjonalnego ID.
     */
    public static String buildEventQuery(String eventId, boolean isCountQuery, boolean isSortByUsageCount) {
        // With no session, userAddress stays null and the authorization subqueries fall back to
        // AccessLevel 0 only.
        ContactModel contact = AppBootstrap.userSession;
        String userAddress = null;
        if (contact != null) {
            userAddress = contact.getAddress();
            if (userAddress == null) userAddress = "";
        }

        // Start zapytania: Count vs Select *
        String query;
        // The count form shares every filter with the row form but gets no ORDER BY, so counts and
        // listings stay consistent.
        if (isCountQuery) {
            query = "SELECT Count(*) FROM Event ";
        } else {
            query = "SELECT * FROM Event ";
        }

        // Filtr: po ID lub standardowy (Active=1, Type=Event/Incident)
        String filterClause;
        // A given event id narrows the list to at most that one event, still subject to the
        // permission checks. Its quotes are doubled like the address.
        if (!StringUtils.isEmpty(eventId)) {
            filterClause = ViewInflater.concat(
                    " WHERE  Active=1  AND Type IN ('Event', 'Incident')  AND Id='", eventId.replace("'", "''"), "' "
            );
        } else {
            filterClause = " WHERE  Active=1  AND Type IN ('Event', 'Incident') ";
        }

        // Holding this right restricts results to events with CanStandby=1. Without it, an event
        // also qualifies when the user is authorised to close it.
        boolean isCloseIncidentDisabled = FormSyncHelper.hasRight("EVENT_NOT-CLOSE-EVENT-INCIDENT");
        if (isCloseIncidentDisabled) {
            filterClause = ViewInflater.append(filterClause, " AND CanStandby=1 ");
        } else {
            StringBuilder builder = ViewInflater.builderOf(filterClause, " AND ( CanStandby=1 OR Id IN (");
            builder.append(
                    buildAuthorizationClause(EventAction.CanClose, userAddress)).append(") )");
            filterClause = builder.toString();
        }

        // Every result must also pass the CanStart authorization, in addition to the close/standby
        // rule above.
        StringBuilder builder = ViewInflater.builderOf(filterClause, " AND Id IN (");
        filterClause = builder.append(
                buildAuthorizationClause(EventAction.CanStart, userAddress)).append(") ").toString();

        query += filterClause;

        String sortClause = "";
        if (!isCountQuery) {
            sortClause =
                    (isSortByUsageCount ? " ORDER BY LastUsageCount DESC, Name ASC"
                            : " ORDER BY Name ASC"
                    );
        }
        query += sortClause;
        return query;
    }

    /**
     * Pobiera pierwsze dostępne zdarzenie.
     */
    public static SectionEntry findFirstEvent(String eventId) {
        // Runs the non-count, name-sorted query. Without an id this yields the alphabetically
        // first permitted event; with an id it yields that event or null.
        String query = buildEventQuery(eventId, false, false);
        ArrayList events = DatabaseManager.queryList(AppBootstrap.appContext, Event.class, query);
        return !events.isEmpty() ?
                (SectionEntry) MPostHelper.instantiateWithEntity(SectionEntry.class, (Event) events.get(0)) :
                null;
    }

    /**
     * Zwraca zbiór ID zdarzeń, do których użytkownik ma uprawnienia Update.
     */
    public static HashSet getUpdatableEventIds() {
        HashSet result = new HashSet();
        ContactModel contact = AppBootstrap.userSession;
        String userAddress = null;
        if (contact != null) {
            userAddress = contact.getAddress();
            if (userAddress == null) userAddress = "";
        }

        // Budowanie zapytania (CanUpdate zamiast CanStart)
        String clause;
        // Same close/standby rule as buildEventQuery, but there is no Active=1 filter and
        // CanUpdate replaces CanStart.
        boolean isCloseIncidentDisabled = FormSyncHelper.hasRight("EVENT_NOT-CLOSE-EVENT-INCIDENT");
        if (isCloseIncidentDisabled) {
            clause = " WHERE  Type IN ('Event', 'Incident')  AND CanStandby=1 ";
        } else {
            clause = " WHERE  Type IN ('Event', 'Incident')  AND ( CanStandby=1 OR Id IN ("
                    + buildAuthorizationClause(EventAction.CanClose, userAddress) + ") )";
        }
        StringBuilder builder1 = ViewInflater.builderOf(clause, " AND Id IN (");
        clause = builder1.append(
                buildAuthorizationClause(EventAction.CanUpdate, userAddress)).toString();
        // Closes the "Id IN (" that was opened before the CanUpdate subquery was appended.
        clause += ") ";

        String query = ViewInflater.concat("SELECT * FROM Event ", clause);
        ArrayList<Event> events = DatabaseManager.queryList(AppBootstrap.appContext, Event.class, query);
        for (Event ev : events) {
            // Only each event's key is collected. Duplicate keys collapse in the set.
            result.add(ev.key);
        }
        return result;
    }

    /**
     * Selects which EventAuthorization flag column buildAuthorizationClause tests.
     */
    public enum EventAction {
        CanStart, CanUpdate, CanClose
    }

    // endregion
}
