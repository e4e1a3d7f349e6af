package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.nortedor.mpost.ApplicationManager;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.DueReportRuleDAE;
import com.nortedor.mpost.dataaccess.dom.EventAuthorizationDAE;
import com.nortedor.mpost.dataaccess.dom.EventDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldConditionalPostOrderDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldItemDAE;
import com.nortedor.mpost.dataaccess.dom.EventInstructionDAE;
import com.nortedor.mpost.dataaccess.dom.EventSubFormDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Remote {
    public static class Event {
        /**
         * A null or empty ID produces an empty set, which returns true.
         */
        public static boolean ensureLoaded(Context context, String eventID) {
            Set<String> eventIDs = new HashSet<>();

            if (!Tools.Strings.isEmpty(eventID)) {
                eventIDs.add(eventID);
            }

            return ensureLoaded(context, eventIDs);
        }

        /**
         * A null set, or a set whose events all exist locally, returns true with no server call.
         * Events already stored are not refreshed.
         */
        public static boolean ensureLoaded(Context context, Set<String> eventIDs) {
            boolean result = true;

            if (eventIDs != null) {
                List<String> missingEventIDs = new ArrayList<>();

                for (String eventID : eventIDs) {
                    EventDAE dae = DataContext.FindObjectById(context, EventDAE.class, eventID);

                    if (dae == null) {
                        missingEventIDs.add(eventID);
                    }
                }

                // Missing events are fetched in pages of at most 10, taken from the end of the list
                while (!missingEventIDs.isEmpty() && result) {
                    // Pages hold at most 10 IDs, taken from the tail so that remove(i) never
                    // shifts the list. With 23 missing IDs, the pages are 10, 10 and 3. The loop
                    // stops at the first page that fails, and later pages are never requested.
                    int    pageSize            = missingEventIDs.size() < 10 ? missingEventIDs.size() : 10;
                    List<String> pageEventIDs = new ArrayList<>(pageSize);
                    int    i                   = missingEventIDs.size() - 1;

                    while (i >= 0 && pageEventIDs.size() < pageSize) {
                        pageEventIDs.add(missingEventIDs.get(i));
                        missingEventIDs.remove(i);
                        i--;
                    }

                    result = loadEvents(context, pageEventIDs);
                }
            }

            return result;
        }

        /**
         * Gathers the distinct non-empty event IDs referenced by the listed tables. Duplicates
         * across queries collapse in the set.
         */
        private static Set<String> getRequiredEventIDs(Context context) {
            Set<String> eventIDs = new HashSet<>();

            String[] sqls =
                {
                "SELECT DISTINCT FK_Report FROM DomainOfExpertise",
                "SELECT DISTINCT FK_Report FROM DomainOfExpertiseOperationCategory",
                "SELECT DISTINCT FK_Report FROM DueReportRule",
                "SELECT DISTINCT FK_Event FROM CampaignCategory",
                "SELECT DISTINCT FK_Event FROM ParkingViolationRule",
                "SELECT DISTINCT ObjectID FROM MissionTaskTemplate WHERE ObjectID IS NOT NULL AND Type='ActivityReport'",
                };

            for (String s : sqls) {
                for (String eventID : DataContext.getStringsBySql(context, s)) {
                    if (!Tools.Strings.isEmpty(eventID)) {
                        eventIDs.add(eventID);
                    }

                }

            }

            return eventIDs;
        }

        /**
         * Collects instruction IDs (from events and from conditional post orders), custom list IDs
         * and non-compliance topic IDs across all events, then loads them in that order. Image
         * canvas files are fetched immediately, and the first failure stops all further work. A
         * null list counts as success.
         */
        private static boolean ensureDependencies(Context context, List<IMobileGuardManager.EventMGE> events) {
            boolean     success         = true;
            if (events != null) {
                Set<String> instructionIDs = new HashSet<>();

                Set<String> customListIDs = new HashSet<>();
                Set<String> nonComplianceTopicIDs = new HashSet<>();

                for (IMobileGuardManager.EventMGE e : events) {
                    if (e.InstructionIDs != null) {
                        instructionIDs.addAll(e.InstructionIDs);
                    }

                    if (e.SubForms != null) {
                        for (IMobileGuardManager.EventSubFormMGE subForm : e.SubForms) {
                            if (subForm.Fields != null) {
                                for (IMobileGuardManager.EventFieldMGE field : subForm.Fields) {
                                    if (!Tools.Strings.isEmpty(field.CustomListId)) {
                                        customListIDs.add(field.CustomListId);
                                    }

                                    if (!Tools.Strings.isEmpty(field.ImageCanvasURL)) {
                                        // success is overwritten here. The breaks below carry a
                                        // failure out through the field, subform and event loops.
                                        success = FileManager.ensureAndPokeSiteFile(context, field.ImageCanvasURL);

                                        if (!success) {
                                            break;
                                        }
                                    }

                                    if (!Tools.Strings.isEmpty(field.NonComplianceTopicGuid)) {
                                        nonComplianceTopicIDs.add(field.NonComplianceTopicGuid);
                                    }

                                    if (field.ConditionalPostOrders != null) {
                                        for (IMobileGuardManager.ConditionalPostOrderMGE cpo : field.ConditionalPostOrders) {
                                            if (!Tools.Strings.isEmpty(cpo.PostOrderID)) {
                                                instructionIDs.add(cpo.PostOrderID);
                                            }

                                        }

                                    }

                                }
                            }

                            if (!success) {
                                break;
                            }

                        }

                    }

                    if (!success) {
                        break;
                    }
                }

                if (success) {
                    success = CustomList.ensureLoaded(context, customListIDs);
                }

                if (success) {
                    success = Instruction.ensureLoaded(context, instructionIDs, false);
                }

                if (success) {
                    success = NonComplianceTopic.ensureLoaded(context, nonComplianceTopicIDs);
                }

            }

            return success;
        }

        private static boolean loadEvents(Context context, List<String> eventIDs) {
            boolean success = true;

            if (eventIDs != null && !eventIDs.isEmpty()) {
                IMobileGuardManager mobileGuardManager = Repository.getMobileGuardManager();
                // A null response fails the whole page.
                List<IMobileGuardManager.EventMGE> events = mobileGuardManager.getEventsDetails(eventIDs);

                if (events == null) {
                    success = false;
                }
                else if (ensureDependencies(context, events)) {
                    for (IMobileGuardManager.EventMGE e : events) {
                        // Each event gets its own transaction, so an exception while storing one
                        // event leaves earlier events of the page committed.
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();

                        try {
                            EventDAE eDAE = DataContext.FindObjectById(context, EventDAE.class, e.Id);

                            if (eDAE != null) {
                                deleteEvent(context, eDAE);
                            }

                            eDAE = new EventDAE(e.Id);
                            eDAE.setPersistentId(e.PersistentId);
                            eDAE.setName(e.Name);
                            // The description's <BR /> markers become newlines, and a null or
                            // empty description is stored as null.
                            eDAE.setDescription(!Tools.Strings.isEmpty(e.Description) ? e.Description.replace("<BR />", "\n") : null);
                            eDAE.setCategory(e.Category);
                            eDAE.setCanStandby(e.CanStandby);
                            eDAE.setType(e.Type);
                            eDAE.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(e.StateDate)));
                            eDAE.setActive(e.Active);
                            eDAE.setRoleId(e.RoleId);
                            eDAE.setAutoOpen(e.AutoOpen);
                            DataContext.SaveObject(context, eDAE, true);

                            // Authorization rules: the server's list is used if it is non-empty.
                            // Otherwise one row with access level 2 is keyed on RoleId. Otherwise
                            // one row with access level 0 and no object is used. Both fallbacks
                            // grant all four rights.
                            if (e.Authorizations != null && !e.Authorizations.isEmpty()) {
                                for (IMobileGuardManager.EventAuthorizationMGE authorization : e.Authorizations) {
                                    insertEventAuthorization(database, e.Id, authorization.AccessLevel, authorization.ObjectID, authorization.CanView, authorization.CanStart, authorization.CanUpdate, authorization.CanClose);
                                }
                            }
                            else if (!Tools.Strings.isEmpty(e.RoleId)) {
                                insertEventAuthorization(database, e.Id, 2, e.RoleId, true, true, true, true);
                            }
                            else {
                                insertEventAuthorization(database, e.Id, 0, null, true, true, true, true);
                            }

                            if (e.InstructionIDs != null) {
                                for (String instructionID : e.InstructionIDs) {
                                    EventInstructionDAE insDAE = new EventInstructionDAE();
                                    insDAE.setEventID(e.Id);
                                    insDAE.setInstructionID(instructionID);
                                    insDAE.insert(database);
                                }

                            }

                            if (e.SubForms != null) {
                                for (IMobileGuardManager.EventSubFormMGE subForm : e.SubForms) {
                                    EventSubFormDAE subFormDAE = new EventSubFormDAE();

                                    // An existing subform, field or item with the same ID is kept
                                    // as it is, not overwritten. Only the event row, its
                                    // authorizations and its instruction links are always
                                    // rewritten.
                                    if (!subFormDAE.load(context, subForm.Id)) {
                                        subFormDAE.setId(subForm.Id);
                                        subFormDAE.setPersistentId(subForm.PersistentId);
                                        subFormDAE.setEventID(e.Id);
                                        subFormDAE.setName(subForm.Caption);
                                        subFormDAE.setRank(subForm.Rank);
                                        subFormDAE.setVisibilityCondition(subForm.VisibilityCondition);
                                        subFormDAE.insert(context);
                                    }

                                    if (subForm.Fields != null) {
                                        for (IMobileGuardManager.EventFieldMGE field : subForm.Fields) {
                                            EventFieldDAE fDAE = DataContext.FindObjectById(context, EventFieldDAE.class, field.Id);

                                            if (fDAE == null) {
                                                fDAE = new EventFieldDAE(field.Id);
                                                fDAE.setPersistentId(field.PersistentId);
                                                fDAE.setName(field.Name);
                                                fDAE.setFieldType(field.FieldType);
                                                fDAE.setMandatoryForClosing(field.MandatoryForClosing);
                                                fDAE.setMandatoryForFollowUp(field.MandatoryForFollowUp);
                                                fDAE.setRank(field.Rank);

                                                // The Data column depends on the field type: the
                                                // custom list ID for CustomList, the image URL for
                                                // ImageCanvas, and null for anything else.
                                                if ("CustomList".equals(field.FieldType)) {
                                                    fDAE.setData(field.CustomListId);
                                                }
                                                else if ("ImageCanvas".equals(field.FieldType)) {
                                                    fDAE.setData(field.ImageCanvasURL);
                                                }
                                                else {
                                                    fDAE.setData(null);
                                                }

                                                fDAE.setEventSubFormID(subForm.Id);
                                                fDAE.setTag(field.Tag);
                                                fDAE.setCustomFieldOrder(field.CustomFieldOrder);
                                                fDAE.setNonComplianceTopicID(field.NonComplianceTopicGuid);
                                                DataContext.SaveObject(context, fDAE, true);
                                            }

                                            if (field.Items != null) {
                                                for (IMobileGuardManager.EventFieldItemMGE item : field.Items) {
                                                    EventFieldItemDAE iDAE = DataContext.FindObjectById(context, EventFieldItemDAE.class, item.Id);

                                                    if (iDAE == null) {
                                                        iDAE = new EventFieldItemDAE(item.Id);
                                                        iDAE.setValue(item.Text);
                                                        iDAE.setRank(item.Rank);
                                                        iDAE.setFK_EventField(field.Id);
                                                        DataContext.SaveObject(context, iDAE, true);
                                                    }

                                                }

                                            }

                                            // Conditional post orders are inserted without an
                                            // existence check. deleteEvent has already removed
                                            // those belonging to this event's fields.
                                            if (field.ConditionalPostOrders != null) {
                                                for (IMobileGuardManager.ConditionalPostOrderMGE cpo : field.ConditionalPostOrders) {
                                                    if (!Tools.Strings.isEmpty(cpo.PostOrderID)) {
                                                        EventFieldConditionalPostOrderDAE dae = new EventFieldConditionalPostOrderDAE();
                                                        dae.setEventFieldID(field.Id);
                                                        dae.setPostOrderID(cpo.PostOrderID);
                                                        dae.setVisibilityCondition(cpo.VisibilityCondition);
                                                        dae.insert(database);
                                                    }

                                                }

                                            }
                                        }
                                    }

                                }
                            }

                            database.setTransactionSuccessful();
                        }
                        finally {
                            database.endTransaction();
                        }

                        eventIDs.remove(e.Id);
                    }
                }

                // True only if every requested ID came back and was stored. If ensureDependencies
                // fails, nothing is removed and the page fails.
                success = eventIDs.isEmpty();
            }

            return success;
        }

        private static void deleteEvent(Context context, EventDAE event) {
            if (event != null) {
                // A null ID becomes an empty string, so the SQL below still builds.
                String eventID = Tools.Strings.emptyIfNull(event.getId());
                // Single quotes are doubled so the ID stays inside the SQL string literals below;
                // for example, a'b becomes a''b. The deleteTable calls bind eventID as a parameter
                // instead.
                String sqlEventID = eventID.replace("'", "''");

                // Child rows are deleted before the rows their subqueries walk through. Deleting
                // EventField or EventSubForm first would make these IN subqueries match nothing
                // and leave orphaned rows.
                DataContext.ExecuteSQLStatement(context, "DELETE FROM EventFieldConditionalPostOrder WHERE FK_EventField IN (SELECT Id FROM EventField WHERE FK_EventSubForm IN (SELECT Id FROM EventSubForm WHERE FK_Event='" + sqlEventID + "'))");
                DataContext.ExecuteSQLStatement(context, "DELETE FROM EventFieldItem WHERE FK_EventField IN (SELECT Id FROM EventField WHERE FK_EventSubForm IN (SELECT Id FROM EventSubForm WHERE FK_Event='" + sqlEventID + "'))");
                DataContext.ExecuteSQLStatement(context, "DELETE FROM EventField WHERE FK_EventSubForm IN (SELECT Id FROM EventSubForm WHERE FK_Event='" + sqlEventID + "')");

                DataContext.deleteTable(context, EventInstructionDAE.class, "FK_Event=?", new String[] { eventID });
                DataContext.deleteTable(context, EventAuthorizationDAE.class, "FK_Event=?", new String[] { eventID });
                // Subforms go after the three statements above, since those statements find their
                // rows through EventSubForm.FK_Event. The event row itself is deleted last.
                DataContext.deleteTable(context, EventSubFormDAE.class, "FK_Event=?", new String[] { eventID });

                DataContext.DeleteObject(context, event);
            }
        }

        private static void insertEventAuthorization(SupportSQLiteDatabase database, String eventID, int accessLevel, String objectID, boolean canView, boolean canStart, boolean canUpdate, boolean canClose) {
            EventAuthorizationDAE dae = new EventAuthorizationDAE();
            dae.setEventID(eventID);
            dae.setAccessLevel(accessLevel);
            dae.setObjectID(objectID);
            dae.setCanView(canView);
            dae.setCanStart(canStart);
            dae.setCanUpdate(canUpdate);
            dae.setCanClose(canClose);
            dae.insert(database);
        }

        /**
         * Event only groups static methods and is never instantiated.
         */
        private Event() {
        }

    }

    public static class DueReportRule {
        /**
         * Returns false if the fetch returns null or a referenced event cannot be loaded. In both
         * cases the stored rules are left untouched.
         */
        public static boolean synchronize(Context context) {
            boolean                  success          = false;
            IMobileGuardManager      mobileGuardManager = Repository.getMobileGuardManager();
            List<IMobileGuardManager.DueReportRuleMGE> dueReportRules    = mobileGuardManager.getDueReportRules();

            if (dueReportRules != null) {
                // Every event named as a report must exist locally before the rules that point at
                // it are written.
                if (ensureDependencies(context, dueReportRules)) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();
                    try {
                        // The stored rules are replaced wholesale by the fetched list.
                        DataContext.deleteTable(context, DueReportRuleDAE.class);

                        for (IMobileGuardManager.DueReportRuleMGE dueReportRule : dueReportRules) {
                            // Rules without a ReportID are dropped. A null Trigger or Rule is
                            // stored as an empty string, and ObjectID is stored as received.
                            if (!Tools.Strings.isEmpty(dueReportRule.ReportID)) {
                                DueReportRuleDAE dae = new DueReportRuleDAE();
                                dae.setTrigger(Tools.Strings.emptyIfNull(dueReportRule.Trigger));
                                dae.setRule(Tools.Strings.emptyIfNull(dueReportRule.Rule));
                                dae.setObjectID(dueReportRule.ObjectID);
                                dae.setReportID(dueReportRule.ReportID);
                                dae.insert(database);
                            }

                        }

                        database.setTransactionSuccessful();
                    }
                    finally {
                        database.endTransaction();
                    }

                    // This is reached only after the transaction ended without an exception.
                    success = true;
                }

            }

            return success;
        }

        private static boolean ensureDependencies(Context context, List<IMobileGuardManager.DueReportRuleMGE> dueReportRules) {
            boolean     success         = true;
            if (dueReportRules != null) {
                Set<String> reportIDs = new HashSet<>();

                for (IMobileGuardManager.DueReportRuleMGE dueReportRule : dueReportRules) {
                    if (!Tools.Strings.isEmpty(dueReportRule.ReportID)) {
                        reportIDs.add(dueReportRule.ReportID);
                    }

                }

                success = Event.ensureLoaded(context, reportIDs);
            }

            return success;
        }

        /**
         * DueReportRule only groups static methods and is never instantiated.
         */
        private DueReportRule() {
        }

    }

    public static class DeviceSettings {
        /**
         * A null settings list means the fetch failed, so nothing is applied and the method
         * returns false.
         */
        public static boolean synchronize(Context context) {
            boolean                           success        = false;
            IMobileGuardManager               mobileGuardManager = Repository.getMobileGuardManager();
            List<Tools.Types.KeyValuePair<String, String>> deviceSettings = mobileGuardManager.getDeviceSettings();

            if (deviceSettings != null) {
                ApplicationManager.getInstance().applyNewParameters(context, deviceSettings);
                success = true;
            }

            return success;
        }

        public static boolean synchronizeLWP(Context context) {
            IMobileGuardManager.LWPSettingsMGE lwpSettings = Repository.getMobileGuardManager().getDeviceLWPSettings();

            // Returns true only when the settings were fetched and setStatus returned a non-null
            // result.
            return lwpSettings != null && Repository.getValviRoManager().setStatus(context, lwpSettings.Enabled, lwpSettings.ValviRoParams, lwpSettings.TestMaxDuration) != null;
        }

        /**
         * DeviceSettings only groups static methods and is never instantiated.
         */
        private DeviceSettings() {
        }

    }

}
