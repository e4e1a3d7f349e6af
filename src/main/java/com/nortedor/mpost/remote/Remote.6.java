package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.MissionManager;
import com.nortedor.mpost.business.ShiftManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.MissionOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.NonComplianceItemDAE;
import com.nortedor.mpost.dataaccess.dom.NonComplianceTopicDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Remote {

    public static class NonComplianceTopic {
        public static boolean synchronize(Context context) {
            IMobileGuardManager mannager = Repository.getMobileGuardManager();
            List<Tools.Types.KeyValuePair<String, Date>> ddTopics = mannager.getNonComplianceTopics();
            boolean result = false;

            // A null list from the server leaves result false, which also skips the cleanup below.
            if (ddTopics != null) {
                Map<String, Date> remoteTopics = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> o:ddTopics) {
                    remoteTopics.put(o.getKey(), o.getValue());
                }

                List<NonComplianceTopicDAE> localTopics = DataContext.FindCollectionBySql(context, NonComplianceTopicDAE.class, "SELECT * FROM NonComplianceTopic");
                for (NonComplianceTopicDAE localTopic : localTopics) {
                    String localTopicID = localTopic.getId();
                    Date remoteStateDate = remoteTopics.get(localTopicID);

                    // A topic is dropped, together with its items, when the server no longer lists
                    // it (a null remote date) or its state date differs. A topic that matches is
                    // taken out of the map, so the map ends up holding only ids that are new or
                    // changed and still need their details fetched.
                    if (!Tools.Dates.equals(remoteStateDate, localTopic.getStateDate(),true)) {
                        DataContext.ExecuteSQLStatement(context, "DELETE FROM NonComplianceItem WHERE FK_NonComplianceTopic='" + String.valueOf(localTopicID).replace("'", "''") + "'");
                        DataContext.DeleteObject(context, localTopic);
                    } else {
                        remoteTopics.remove(localTopicID);
                    }
                }

                List<String> guids = new ArrayList<>(remoteTopics.keySet());

                // fetch details in batches, taken from the end of the list
                result = true;
                while(!guids.isEmpty() && result) {
                    int capacity = guids.size() < 20 ? guids.size() : 20;
                    List<String> snippet = new ArrayList<>(capacity);
                    // Ids are taken from the end of the list, so each removal is cheap and no
                    // later index shifts. For example, 45 ids go out as batches of 20, 20 and 5.
                    // The loop stops at the first batch that fails, and the remaining ids are left
                    // unfetched.
                    for(int i = guids.size() - 1, j = 0; j < capacity; --i, ++j) {
                        snippet.add(guids.get(i));
                        guids.remove(i);
                    }

                    result = loadNonComplianceTopics(context, snippet);
                }
            }

            if (result) {
                try {
                    // This runs only when every batch loaded. It removes any topic that has no
                    // items, including one just fetched with an empty item list. A failure here is
                    // only logged and does not change the returned result.
                    DataContext.ExecuteSQLStatement(context, "delete from NonComplianceTopic where Id not in (select FK_NonComplianceTopic from NonComplianceItem)");
                } catch (Exception ex) {
                    ApplicationServer.getLogger().warning(ex.toString());
                }
            }

            return result;
        }

        /**
         * Only ids with no local row are fetched. A null set, or ids that are all present, returns
         * true without calling the server.
         */
        static boolean ensureLoaded(Context context, Set<String> ids) {
            boolean result = true;

            if (ids != null) {
                List<String> missingIDs = new ArrayList<>();
                for (String id : ids) {
                    if (DataContext.FindObjectById(context, NonComplianceTopicDAE.class, id) == null) {
                        missingIDs.add(id);
                    }
                }

                result = true;
                while(!missingIDs.isEmpty() && result) {
                    int capacity = missingIDs.size() < 20 ? missingIDs.size() : 20;
                    List<String> snippet = new ArrayList<>(capacity);
                    for(int i = missingIDs.size() - 1, j = 0; j < capacity; --i, ++j) {
                        snippet.add(missingIDs.get(i));
                        missingIDs.remove(i);
                    }

                    result = loadNonComplianceTopics(context, snippet);
                }
            }

            return result;
        }

        /**
         * A null or empty id gives an empty set, which returns true.
         */
        public static boolean ensureLoaded(Context context, String id) {
            Set<String> ids = new HashSet<>();
            if (!Tools.Strings.isEmpty(id)) {
                ids.add(id);
            }
            return ensureLoaded(context, ids);
        }

        private static boolean loadNonComplianceTopics(Context context, List<String> ids) {
            boolean result = true;
            if ((ids != null) && !ids.isEmpty()) {
                IMobileGuardManager mannager = Repository.getMobileGuardManager();
                List<IMobileGuardManager.NonComplianceTopicMGE> ndTopics = mannager.getNonComplianceTopicsDetails(ids);
                if (ndTopics != null) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    // All inserts for the batch are committed together. If an exception is thrown,
                    // endTransaction runs without setTransactionSuccessful, and the whole batch is
                    // rolled back.
                    database.beginTransaction();
                    try {
                        for(IMobileGuardManager.NonComplianceTopicMGE ndTopic : ndTopics) {
                            NonComplianceTopicDAE topic = (NonComplianceTopicDAE) DataContext.FindObjectById(context, NonComplianceTopicDAE.class, ndTopic.Guid);
                            // A topic already stored is left as it is. It is not updated, and its
                            // items are added only when the topic itself is new.
                            if (topic == null) {
                                topic = new NonComplianceTopicDAE(ndTopic.Guid);
                                topic.setName(ndTopic.Name);
                                topic.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(ndTopic.StateDate)));

                                DataContext.SaveObject(context, topic, true);

                                if (ndTopic.Items != null) {
                                    for (IMobileGuardManager.NonComplianceItemMGE ndItem : ndTopic.Items) {
                                        NonComplianceItemDAE item = (NonComplianceItemDAE) DataContext.FindObjectById(context, NonComplianceItemDAE.class, ndItem.Guid);
                                        if (item == null) {
                                            item = new NonComplianceItemDAE(ndItem.Guid);
                                            item.setName(ndItem.Name);
                                            item.setNonComplianceTopicID(ndTopic.Guid);

                                            DataContext.SaveObject(context, item, true);
                                        }
                                    }
                                }
                            }

                            // Each topic the server returned is crossed off the caller's list.
                            // Afterwards the list holds only ids the server did not answer for, so
                            // the result is true only when every requested id came back. A null
                            // reply leaves all ids in place and gives false.
                            ids.remove(ndTopic.Guid);
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }

                result = ids.isEmpty();
            }

            return result;
        }

        private NonComplianceTopic() { }
    }

    public static class MissionFeature {
        public static boolean synchronize(Context context) {
            boolean result = false;
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            IMobileGuardManager.MissionRefDataMGE data = manager.getMissionRefData();

            if (data != null) {
                // Task templates are synced first. Mission templates are only touched if that step
                // succeeded. A null reply from the server returns false.
                result = MissionTaskTemplate.synchronize(context, data.MissionTaskTemplates);
                if (result) {
                    result = MissionTemplate.synchronize(context, data.MissionTemplates);
                }
            }

            return result;
        }

        /**
         * This is synchronized on the class, so two callers never sync occurrences at the same
         * time. When the feature is off, nothing happens and the result is true.
         */
        public static synchronized boolean synchronizeUserMissions(Context context) {
            boolean result = true;
            if (MissionManager.isFeatureEnabled(context)) {
                if (ShiftManager.hasRunningShift()) {
                    IMobileGuardManager manager = Repository.getMobileGuardManager();
                    List<Tools.Types.KeyValuePair<String, Date>> ddOcccurrences = manager.getUserMissionOccurrences();
                    result = (ddOcccurrences != null) && MissionOccurrence.synchronize(context, ddOcccurrences);
                } else {
                    // With no running shift, local occurrences are cleared instead of fetched, and
                    // the result stays true.
                    DataContext.deleteTable(context, MissionOccurrenceDAE.class);
                    DataContext.deleteTable(context, MissionTaskOccurrenceDAE.class);
                }

                // Notifications are refreshed whether or not the sync succeeded.
                MissionManager.Notifications.refresh(context, false);
            }
            return result;
        }

        private MissionFeature() { }

        private static class MissionTaskTemplate {
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> ddTemplates) {
                boolean result = true;
                // Unlike topics, a null remote list counts as success here.
                if (ddTemplates != null) {
                    Map<String, Date> remoteTemplates = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> o : ddTemplates) {
                        remoteTemplates.put(o.getKey(), o.getValue());
                    }

                    Set<String> requiredTemplateIDs = getRequiredTaskTemplateIDs(context);
                    List<MissionTaskTemplateDAE> localTemplates = DataContext.findAll(context, MissionTaskTemplateDAE.class);
                    for (MissionTaskTemplateDAE localTemplate : localTemplates) {
                        String localTemplateID = localTemplate.getId();
                        Date remoteStateDate = remoteTemplates.get(localTemplateID);

                        if (!Tools.Dates.equals(remoteStateDate, localTemplate.getStateDate(),true)) {
                            // A stale template that an existing occurrence still points to is
                            // kept. If the server still lists it, its id stays in the map and it
                            // is fetched again below, replacing the row.
                            if (!requiredTemplateIDs.contains(localTemplateID)) {
                                deleteTaskTemplate(context, localTemplate);
                            }
                        } else {
                            remoteTemplates.remove(localTemplateID);
                        }
                    }

                    result = loadTaskTemplates(context, new ArrayList<>(remoteTemplates.keySet()));
                }

                return result;
            }

            private static void deleteTaskTemplate(Context context, MissionTaskTemplateDAE ttDAE) {
                if (ttDAE != null) {
                    ttDAE.delete(context);
                }
            }

            /**
             * Empty ids are skipped, so an empty string never protects a template from deletion.
             */
            private static Set<String> getRequiredTaskTemplateIDs(Context context) {
                Set<String> result = new HashSet<>();
                String[] translations = new String[] { "SELECT DISTINCT FK_MissionTaskTemplate FROM MissionTaskOccurrence WHERE FK_MissionTaskTemplate IS NOT NULL" };
                List<String> ids = DataContext.getStringsBySql(context, translations[0]);
                for(String id : ids) {
                    if (!Tools.Strings.isEmpty(id)) {
                        result.add(id);
                    }
                }

                return result;
            }

            public static boolean ensureLoaded(Context context, Set<String> ids) {
                boolean result = true;

                if (ids != null) {
                    List<String> missingIDs = new ArrayList<>();
                    MissionTaskTemplateDAE ttDAE = new MissionTaskTemplateDAE();
                    for(String tempID : ids) {
                        if (!ttDAE.load(context, tempID)) {
                            missingIDs.add(tempID);
                        }
                    }

                    // Only templates that cannot be loaded locally are requested.
                    result = loadTaskTemplates(context, missingIDs);
                }

                return result;
            }

            private static boolean loadTaskTemplates(Context context, List<String> ids) {
                boolean result = true;

                if (ids != null) {

                    // fetch details in batches, taken from the end of the list
                    result = true;
                    // The caller's list is consumed and is empty after full success. For example,
                    // 250 ids go out as batches of 100, 100 and 50, and loading stops at the first
                    // failed batch.
                    while(!ids.isEmpty() && result) {
                        int capacity = ids.size() < 100 ? ids.size() : 100;
                        List<String> subset = new ArrayList<>(capacity);
                        for(int i = ids.size() - 1, j = 0; j < capacity; --i, ++j) {
                            subset.add(ids.get(i));
                            ids.remove(i);
                        }

                        result = loadTaskTemplateBatch(context, subset);
                    }
                }

                return result;
            }

            private static boolean loadTaskTemplateBatch(Context context, List<String> ids) {
                boolean result = true;
                if ((ids != null) && !ids.isEmpty()) {
                    IMobileGuardManager manager = Repository.getMobileGuardManager();
                    List<IMobileGuardManager.MissionTaskTemplateMGE> ddTemplates = manager.getMissionTaskTemplatesDetails(ids);
                    if (ddTemplates != null) {
                        // Referenced courses and events are loaded before the transaction opens.
                        // If they fail, nothing is written, the ids stay in the list, and the
                        // batch returns false.
                        if (ensureDependencies(context, ddTemplates)) {
                            SupportSQLiteDatabase database = DataContext.getDatabase(context);
                            database.beginTransaction();
                            try {
                                MissionTaskTemplateDAE ttDAE;
                                for(IMobileGuardManager.MissionTaskTemplateMGE ddTemplate : ddTemplates) {
                                    ttDAE = new MissionTaskTemplateDAE();
                                    // An existing row is deleted and a fresh object is built, so
                                    // no field from the old row carries over into the insert.
                                    if (ttDAE.load(database, ddTemplate.Guid)) {
                                        ttDAE.delete(database);
                                        ttDAE = new MissionTaskTemplateDAE();
                                    }

                                    ttDAE.setId(ddTemplate.Guid);
                                    ttDAE.setMissionTemplateID(ddTemplate.MissionTemplateGUID);
                                    ttDAE.setText(ddTemplate.Text);
                                    ttDAE.setMandatory(ddTemplate.Mandatory);
                                    ttDAE.setType(ddTemplate.Type);
                                    ttDAE.setObjectID(ddTemplate.ObjectID);
                                    ttDAE.setRank(ddTemplate.Rank);
                                    ttDAE.setActive(ddTemplate.Active);
                                    ttDAE.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(ddTemplate.StateDate)));

                                    ttDAE.insert(database);

                                    // Whatever is left in ids afterwards was not returned by the
                                    // server, which makes the batch fail.
                                    ids.remove(ddTemplate.Guid);
                                }

                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }

                    result = ids.isEmpty();
                }

                return result;
            }

            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.MissionTaskTemplateMGE> ddTemplates) {
                boolean result = true;
                if (ddTemplates != null) {
                    Set<String> eventIDs = new HashSet<>();
                    Set<String> courseIDs = new HashSet<>();
                    Set<String> keyIDs = new HashSet<>();
                    Set<String> equipmentIDs = new HashSet<>();

                    // Entries with an empty ObjectID, or a type not listed below, add no
                    // dependency.
                    for(IMobileGuardManager.MissionTaskTemplateMGE ddTemplate : ddTemplates) {
                        if (!Tools.Strings.isEmpty(ddTemplate.ObjectID)) {
                            String type = Tools.Strings.emptyIfNull(ddTemplate.Type);
                            switch (type) {
                                case "KeyCheckOut":
                                case "KeyCheckIn":
                                    keyIDs.add(ddTemplate.ObjectID);
                                    break;
                                case "EquipmentCheckOut":
                                case "EquipmentCheckIn":
                                    equipmentIDs.add(ddTemplate.ObjectID);
                                    break;
                                case "Tour":
                                    courseIDs.add(ddTemplate.ObjectID);
                                    break;
                                case "ActivityReport":
                                    eventIDs.add(ddTemplate.ObjectID);
                                    break;
                            }
                        }
                    }

                    // Events are not checked if the course load fails, because && short-circuits.
                    if (!(Course.ensureLoaded(context, courseIDs) && Event.ensureLoaded(context, eventIDs))) {
                        result = false;
                    }
                }

                return result;
            }
        }

        private static class MissionTemplate {
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> ddTemplates) {
                boolean result = true;
                if (ddTemplates != null) {
                    Map<String, Date> remoteTemplates = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> o : ddTemplates) {
                        remoteTemplates.put(o.getKey(), o.getValue());
                    }

                    Set<String> requiredTemplateIDs = getRequiredMissionTemplateIDs(context);
                    List<MissionTemplateDAE> localTemplates = DataContext.findAll(context, MissionTemplateDAE.class);
                    for (MissionTemplateDAE localTemplate : localTemplates) {
                        String localTemplateID = localTemplate.getId();
                        Date remoteStateDate = remoteTemplates.get(localTemplateID);

                        if (!Tools.Dates.equals(remoteStateDate, localTemplate.getStateDate(),true)) {
                            // A mission template still referenced by an occurrence is never
                            // deleted here. Refetching it replaces the row in place.
                            if (!requiredTemplateIDs.contains(localTemplateID)) {
                                deleteMissionTemplate(context, localTemplate);
                            }
                        } else {
                            remoteTemplates.remove(localTemplateID);
                        }
                    }

                    result = loadMissionTemplates(context, new ArrayList<>(remoteTemplates.keySet()));
                }

                return result;
            }

            private static void deleteMissionTemplate(Context context, MissionTemplateDAE mtDAE) {
                if (mtDAE != null) {
                    String [] values = new String[] { mtDAE.getId() };
                    // Its task templates are removed first, matched by the mission template id, so
                    // none are left pointing at a deleted mission template.
                    DataContext.deleteTable(context, MissionTaskTemplateDAE.class, "FK_MissionTemplate=?", values);
                    mtDAE.delete(context);
                }
            }

            private static Set<String> getRequiredMissionTemplateIDs(Context context) {
                Set<String> result = new HashSet<>();
                String[] translations = new String[] { "SELECT DISTINCT FK_MissionTemplate FROM MissionOccurrence WHERE FK_MissionTemplate IS NOT NULL" };
                List<String> ids = DataContext.getStringsBySql(context, translations[0]);
                for(String id : ids) {
                    if (!Tools.Strings.isEmpty(id)) {
                        result.add(id);
                    }
                }

                return result;
            }

            public static boolean ensureLoaded(Context context, Set<String> ids) {
                boolean result = true;

                if (ids != null) {
                    List<String> missingIDs = new ArrayList<>();
                    MissionTemplateDAE mtDAE = new MissionTemplateDAE();
                    for(String tempID : ids) {
                        if (!mtDAE.load(context, tempID)) {
                            missingIDs.add(tempID);
                        }
                    }

                    result = loadMissionTemplates(context, missingIDs);
                }

                return result;
            }

            private static boolean loadMissionTemplates(Context context, List<String> ids) {
                boolean result = true;

                if (ids != null) {

                    // fetch details in batches, taken from the end of the list
                    result = true;
                    while(!ids.isEmpty() && result) {
                        // Mission template details go out in batches of 30. For example, 70 ids
                        // become batches of 30, 30 and 10.
                        int capacity = ids.size() < 30 ? ids.size() : 30;
                        List<String> subset = new ArrayList<>(capacity);
                        for(int i = ids.size() - 1, j = 0; j < capacity; --i, ++j) {
                            subset.add(ids.get(i));
                            ids.remove(i);
                        }

                        result = loadMissionTemplateBatch(context, subset);
                    }
                }

                return result;
            }

            private static boolean loadMissionTemplateBatch(Context context, List<String> ids) {
                boolean result = true;

                if ((ids != null) && !ids.isEmpty()) {
                    IMobileGuardManager manager = Repository.getMobileGuardManager();
                    List<IMobileGuardManager.MissionTemplateMGE> ddTemplates = manager.getMissionTemplatesDetails(ids);
                    if (ddTemplates != null) {
                        // Every task template named by the batch must be present before any
                        // mission template is written. If one cannot be loaded, the whole batch is
                        // skipped.
                        if (ensureDependencies(context, ddTemplates)) {
                            SupportSQLiteDatabase database = DataContext.getDatabase(context);
                            database.beginTransaction();
                            try {
                                MissionTemplateDAE mtDAE;
                                for(IMobileGuardManager.MissionTemplateMGE ddTemplate : ddTemplates) {
                                    mtDAE = new MissionTemplateDAE();
                                    // This replaces an existing mission template the same way task
                                    // templates are replaced, by delete and insert. Its task
                                    // templates are not removed by this step.
                                    if (mtDAE.load(database, ddTemplate.Guid)) {
                                        mtDAE.delete(database);
                                        mtDAE = new MissionTemplateDAE();
                                    }

                                    mtDAE.setId(ddTemplate.Guid);
                                    mtDAE.setName(ddTemplate.Name);
                                    mtDAE.setDescription(ddTemplate.Description);
                                    mtDAE.setStartTolerance(ddTemplate.StartTolerance);
                                    mtDAE.setEndTolerance(ddTemplate.EndTolerance);
                                    mtDAE.setActive(ddTemplate.Active);
                                    mtDAE.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(ddTemplate.StateDate)));

                                    mtDAE.insert(database);

                                    ids.remove(ddTemplate.Guid);
                                }

                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }

                    // The result is true only when the server returned every requested mission
                    // template.
                    result = ids.isEmpty();
                }

                return result;
            }

            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.MissionTemplateMGE> ddTemplates) {
                boolean result = true;
                if (ddTemplates != null) {
                    Set<String> templateIDs = new HashSet<>();
                    // A null TaskTemplateGUIDs list adds nothing. Duplicate ids across templates
                    // are fetched once, since they are collected in a set.
                    for(IMobileGuardManager.MissionTemplateMGE ddTemplate : ddTemplates) {
                        if (ddTemplate.TaskTemplateGUIDs != null) {
                            templateIDs.addAll(ddTemplate.TaskTemplateGUIDs);
                        }
                    }

                    if (!MissionTaskTemplate.ensureLoaded(context, templateIDs)) {
                        result = false;
                    }
                }

                return result;
            }
        }
    }
}
