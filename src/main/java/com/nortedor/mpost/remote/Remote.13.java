package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignHierarchyLevelDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignHierarchyNodeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignMapDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignOccurrenceDAE;
import com.nortedor.shared.BroadcastManager;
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

    public static class CampaignFeature {

        private static class CampaignHierarchyLevel {
            /**
             * Deletes incorrect rows and loads new rows from server
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> serverHierarchyLevels) {
                /* returns true when no server list is given, as the absence of a list does not
                 * mean that there is no data */
                boolean result = true;
                // When the server list holds the same id twice, the later StateDate wins in the
                // map.
                if (serverHierarchyLevels != null) {
                    Map<String, Date> hierarchyLevelsMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> serverHierarchyLevel : serverHierarchyLevels)
                        hierarchyLevelsMap.put(serverHierarchyLevel.getKey(), serverHierarchyLevel.getValue());
                    List<CampaignHierarchyLevelDAE> hierarchyLevels = DataContext.findAll(context, CampaignHierarchyLevelDAE.class);
                    for (CampaignHierarchyLevelDAE hierarchyLevel : hierarchyLevels) {
                        String hierarchyLevelId = hierarchyLevel.getId();
                        /* hierarchy level is correct if it exists in map with same StateDate
                         * then it is removed from map, because it is not going to be loaded**/
                        if (!Tools.Dates.equals(hierarchyLevelsMap.get(hierarchyLevelId), hierarchyLevel.getStateDate(), true))
                            hierarchyLevel.delete(context);
                        else
                            hierarchyLevelsMap.remove(hierarchyLevelId);
                    }
                    // The ids left are new or changed on the server. Changed ones were deleted
                    // above, so they are inserted fresh.
                    List<String> ids = new ArrayList<>(hierarchyLevelsMap.keySet());
                    result = loadHierarchyLevels(context, ids);
                }

                return result;
            }

            /**
             * Ensures loading of required hierarchy levels
             */
            static boolean ensureLoaded(Context context, Set<String> requiredIds) {
                boolean result = true;
                if (requiredIds != null) {
                    List<String> ids = new ArrayList<>();
                    // One DAE instance is reused only to probe which ids are already stored. Ids
                    // that load are skipped.
                    CampaignHierarchyLevelDAE hierarchyLevel = new CampaignHierarchyLevelDAE();
                    for (String id : requiredIds)
                        if (!hierarchyLevel.load(context, id))
                            ids.add(id);
                    while (!ids.isEmpty() && result) {
                        int count = ids.size() < 50 ? ids.size() : 50;
                        List<String> idsToLoad = new ArrayList<>(count);
                        // Taking ids from the end of the list means each remove(i) drops the
                        // current last element, so the remaining indices stay valid. For example,
                        // 120 ids give batches of 50, 50 and 20, taken from indices 119..70, then
                        // 69..20, then 19..0.
                        for (int i = ids.size() - 1, c = 0; c < count; i--, c++) {
                            idsToLoad.add(ids.get(i));
                            ids.remove(i);
                        }
                        // Any id the server did not return stays in idsToLoad, so this is false
                        // and the loop stops. Ids still waiting in the list are not requested in
                        // that case.
                        result = loadHierarchyLevels(context, idsToLoad);
                    }
                }

                return result;
            }

            /**
             * Loads hierarchy levels informed by parameter, the ones loaded are removed from the list
             */
            private static boolean loadHierarchyLevels(Context context, List<String> ids) {
                if (ids != null && !ids.isEmpty()) {
                    List<IMobileGuardManager.HierarchyLevelMGE> hierarchyLevels = Repository.getMobileGuardManager().getHierarchyLevelsDetails(ids, false);
                    if (hierarchyLevels != null) {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try {
                            for (IMobileGuardManager.HierarchyLevelMGE hierarchyLevelMGE : hierarchyLevels) {
                                CampaignHierarchyLevelDAE hierarchyLevel = new CampaignHierarchyLevelDAE();
                                // A level already stored is left as it is. Only missing ones are
                                // inserted, and its id is still removed from the list so it counts
                                // as loaded.
                                if (!hierarchyLevel.load(database, hierarchyLevelMGE.Guid)) {
                                    hierarchyLevel.setId(hierarchyLevelMGE.Guid);
                                    hierarchyLevel.setName(hierarchyLevelMGE.Name);
                                    hierarchyLevel.setParentID(hierarchyLevelMGE.ParentGuid);
                                    hierarchyLevel.setActive(hierarchyLevelMGE.Active);
                                    hierarchyLevel.setStateDate(hierarchyLevelMGE.StateDate);
                                    hierarchyLevel.insert(database);
                                }
                                // Guid is a String, so this is List.remove(Object), which drops
                                // the first equal id, not an element by index.
                                ids.remove(hierarchyLevelMGE.Guid); // removes item from list
                            }
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                    // Ids the server did not return stay in the list, so a partial response gives
                    // false. A null response with a non-empty list also gives false.
                    return ids.isEmpty();
                }
                return true;
            }
        }

        private static class CampaignHierarchyNode {

            /**
             * Synchronizes the hierarchy nodes of the given hierarchy type, clears them when no type is given
             **/
            public static boolean synchronize(Context context, String hierarchyTypeId) {
                boolean result;
                // With no hierarchy type, every stored hierarchy node is removed and the call
                // counts as successful.
                if (!Tools.Strings.isEmpty(hierarchyTypeId))
                    result = synchronizeImpl(context, hierarchyTypeId);
                else {
                    DataContext.deleteTable(context, CampaignHierarchyNodeDAE.class);
                    result = true;
                }
                return result;
            }

            private static boolean synchronizeImpl(Context context, String hierarchyTypeId) {
            /* when we don't have server list we return false,
            * meaning that synchronize has to be run again.
            * */
                boolean result = false;
                List<Tools.Types.KeyValuePair<String, Date>> serverHierarchyNodes = Repository.getMobileGuardManager().getHierarchyNodes(hierarchyTypeId);
                if (serverHierarchyNodes != null) {
                    Map<String, Date> hierarchyNodesMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> serverHierarchyNode : serverHierarchyNodes)
                        hierarchyNodesMap.put(serverHierarchyNode.getKey(), serverHierarchyNode.getValue());
                    List<CampaignHierarchyNodeDAE> hierarchyNodes = DataContext.findAll(context, CampaignHierarchyNodeDAE.class);
                    //deletes wrong hierarchy nodes
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    // Deleting each node and its map inside one transaction keeps a node from
                    // being removed without its map, or the reverse.
                    database.beginTransaction();
                    try {
                        for (CampaignHierarchyNodeDAE hierarchyNode : hierarchyNodes) {
                            String hierarchyNodeId = hierarchyNode.getId();
                            /* hierarchy node is correct if it exists in map with same StateDate
                             * then it is removed from map, because it is not going to be loaded**/
                            if (!Tools.Dates.equals(hierarchyNodesMap.get(hierarchyNodeId), hierarchyNode.getStateDate(), true)) {
                                String selection = "Id=?";
                                String[] selectionArgs = {hierarchyNodeId};
                                // The node's CampaignMap row shares the node's id, because
                                // loadHierarchyNodes sets CampaignMapID to the node Guid. The map
                                // row is deleted together with the node.
                                DataContext.deleteTable(database, CampaignMapDAE.class, selection, selectionArgs);
                                hierarchyNode.delete(database);
                            } else
                                hierarchyNodesMap.remove(hierarchyNodeId);
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                    List<String> ids = new ArrayList<>(hierarchyNodesMap.keySet());
                    //load new hierarchy nodes
                    result = true;
                    // The batch size is 100. For example, 250 ids are loaded as 100, 100 and 50,
                    // stopping at the first batch that comes back incomplete.
                    while (!ids.isEmpty() && result == true) {
                        int count = ids.size() < 100 ? ids.size() : 100;
                        List<String> idsToLoad = new ArrayList<>(count);
                        for (int i = ids.size() - 1, c = 0; c < count; i--, c++) {
                            idsToLoad.add(ids.get(i));
                            ids.remove(i);
                        }
                        //loadHierarchyNodes returns false if could not load all idsToLoad
                        result = loadHierarchyNodes(context, hierarchyTypeId, idsToLoad);
                    }
                }

                return result;
            }

            /**
             * Ensures loading of required hierarchy nodes
             */
            static boolean ensureLoaded(Context context, Set<String> requiredIds) {
                boolean result = true;
                if (requiredIds != null) {
                    // The hierarchy type comes from the value stored under
                    // CAMPAIGN_HIERARCHYTYPE_ID, not from a parameter. ensureLoaded therefore
                    // depends on that value having been saved.
                    String hierarchyTypeId = Repository.getPersistentManager().getString(context, "CAMPAIGN_HIERARCHYTYPE_ID");
                    List<String> ids = new ArrayList<>();
                    CampaignHierarchyNodeDAE hierarchyNode = new CampaignHierarchyNodeDAE();
                    for (String id : requiredIds)
                        if (!hierarchyNode.load(context, id))
                            ids.add(id);
                    while (!ids.isEmpty() && result) {
                        int count = ids.size() < 100 ? ids.size() : 100;
                        List<String> idsToLoad = new ArrayList<>(count);
                        for (int i = ids.size() - 1, c = 0; c < count; i--, c++) {
                            idsToLoad.add(ids.get(i));
                            ids.remove(i);
                        }
                        result = loadHierarchyNodes(context, hierarchyTypeId, idsToLoad);
                    }
                }

                return result;
            }

            /**
             * Loads hierarchy nodes informed by parameter, the ones loaded are removed from the list
             */
            private static boolean loadHierarchyNodes(Context context, String hierarchyTypeId, List<String> ids) {
                boolean result = true;
                if (ids != null && !ids.isEmpty()) {
                    // Unlike the levels request, this one passes true as its last argument.
                    List<IMobileGuardManager.HierarchyNodeMGE> hierarchyNodes = Repository.getMobileGuardManager().getHierarchyNodesDetails(hierarchyTypeId, ids, true);
                    // Levels and campaign maps are ensured before the transaction opens. If either
                    // fails, nothing from this batch is inserted and the ids remain, so the method
                    // returns false.
                    if (hierarchyNodes != null && ensureDependencies(context, hierarchyNodes)) {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try {
                            for (IMobileGuardManager.HierarchyNodeMGE hierarchyNodeMGE : hierarchyNodes) {
                                CampaignHierarchyNodeDAE hierarchyNode = new CampaignHierarchyNodeDAE();
                                // An existing node is not updated here. A changed node is only
                                // refreshed after synchronizeImpl has deleted it.
                                if (!hierarchyNode.load(database, hierarchyNodeMGE.Guid)) {
                                    hierarchyNode.setId(hierarchyNodeMGE.Guid);
                                    hierarchyNode.setName(hierarchyNodeMGE.Name);
                                    hierarchyNode.setHierarchyLevelID(hierarchyNodeMGE.HierarchyLevelGuid);
                                    hierarchyNode.setParentID(hierarchyNodeMGE.ParentGuid);
                                    // The map id is the node's own Guid, and only when the server
                                    // gives a map URL. Otherwise it is null.
                                    String campaignMapId = !Tools.Strings.isEmpty(hierarchyNodeMGE.CampaignMapUrl) ? hierarchyNodeMGE.Guid : null;
                                    hierarchyNode.setCampaignMapID(campaignMapId);
                                    hierarchyNode.setActive(hierarchyNodeMGE.Active);
                                    hierarchyNode.setStateDate(hierarchyNodeMGE.StateDate);
                                    hierarchyNode.insert(database);
                                }

                                ids.remove(hierarchyNodeMGE.Guid); // removes item from list
                            }
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                    // An empty or null id list counts as success. Otherwise it succeeds only when
                    // every requested id came back from the server.
                    result = ids.isEmpty();
                }
                return result;
            }

            /**
             * Ensures hierarchy node dependencies
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.HierarchyNodeMGE> hierarchyNodes) {
                boolean result = true;
                if (hierarchyNodes != null) {
                    // A Set, so each level is ensured once even when many nodes share it. Empty
                    // level Guids are skipped.
                    Set<String> hierarchyLevelIds = new HashSet<>();
                    List<IMobileGuardManager.HierarchyNodeMGE> campaignMapHierarchyNodes = new ArrayList<>();
                    for (IMobileGuardManager.HierarchyNodeMGE hierarchyNode : hierarchyNodes) {
                        if (!Tools.Strings.isEmpty(hierarchyNode.HierarchyLevelGuid))
                            hierarchyLevelIds.add(hierarchyNode.HierarchyLevelGuid);
                        if (!Tools.Strings.isEmpty(hierarchyNode.CampaignMapUrl))
                            campaignMapHierarchyNodes.add(hierarchyNode);
                    }
                    // Short-circuit evaluation means maps are not ensured if the levels could not
                    // be loaded.
                    result = CampaignHierarchyLevel.ensureLoaded(context, hierarchyLevelIds) &&
                            CampaignMap.ensure(context, campaignMapHierarchyNodes);
                }
                return result;
            }

        }

        public static class CampaignOccurrence {

            public static boolean synchronize(Context context, boolean broadcast) {
                List<Tools.Types.KeyValuePair<String, Date>> serverCampaignOccurrences = Repository.getMobileGuardManager().getCampaignOccurrences();
                boolean result = false;
                if (serverCampaignOccurrences != null) {
                    Map<String, Date> campaignOccurrencesMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> serverCampaignOccurrence : serverCampaignOccurrences)
                        campaignOccurrencesMap.put(serverCampaignOccurrence.getKey(), serverCampaignOccurrence.getValue());
                    List<CampaignOccurrenceDAE> campaignOccurrences = DataContext.findAll(context, CampaignOccurrenceDAE.class);
                    //deletes wrong campaign occurrences
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();
                    try {
                        for (CampaignOccurrenceDAE campaignOccurrence : campaignOccurrences) {
                            String campaignOccurrenceId = campaignOccurrence.getId();
                            // Only occurrences missing from the server list are deleted, together
                            // with their element inspections. Occurrences whose StateDate changed
                            // are kept and later updated in place, so their inspections survive.
                            if (!campaignOccurrencesMap.containsKey(campaignOccurrenceId)) {
                                String selection = "FK_CampaignOccurrence=?";
                                String[] selectionArgs = {campaignOccurrenceId};
                                // Inspections reference the occurrence through
                                // FK_CampaignOccurrence, so they are deleted before the occurrence
                                // row.
                                DataContext.deleteTable(database, CampaignElementInspectionDAE.class, selection, selectionArgs);
                                campaignOccurrence.delete(database);
                            } else {
                                Date mgDate = campaignOccurrencesMap.get(campaignOccurrenceId);
                                Date dbDate = campaignOccurrence.getStateDate();
                                if (Tools.Dates.equals(mgDate, dbDate, true))
                                    campaignOccurrencesMap.remove(campaignOccurrenceId);//unchanged occurrences are not reloaded
                            }
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    List<String> ids = new ArrayList<>(campaignOccurrencesMap.keySet());
                    //load new campaign occurrences
                    boolean loadNecessary = !ids.isEmpty();
                    result = true;
                    while (!ids.isEmpty() && result) {
                        // The batch size is 20. For example, 45 ids are requested as 20, 20 and 5.
                        int count = ids.size() < 20 ? ids.size() : 20;
                        List<String> idsToLoad = new ArrayList<>(count);
                        for (int i = ids.size() - 1, c = 0; c < count; i--, c++) {
                            idsToLoad.add(ids.get(i));
                            ids.remove(i);
                        }
                        result = loadCampaignOccurrences(context, idsToLoad);
                    }
                    // The broadcast happens only when the caller asks for it.
                    if (loadNecessary && broadcast) {
                        BroadcastManager.send(context, "Broadcast.CAMPAIGN_CHANGE");
                    }
                }

                return result;
            }

            /**
             * Loads campaign occurrences informed by parameter, the ones loaded are removed from the list
             */
            private static boolean loadCampaignOccurrences(Context context, List<String> ids) {
                if (ids != null && !ids.isEmpty()) {
                    List<IMobileGuardManager.CampaignOccurrenceMGE> campaignOccurrences = Repository.getMobileGuardManager().getCampaignOccurrencesDetails(ids, false);
                    if (campaignOccurrences != null && ensureDependencies(context, campaignOccurrences)) {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try {
                            for (IMobileGuardManager.CampaignOccurrenceMGE campaignOccurrenceMGE : campaignOccurrences) {
                                CampaignOccurrenceDAE campaignOccurrence = new CampaignOccurrenceDAE();
                                // Existing occurrences are updated rather than skipped, unlike
                                // levels and nodes. That is because changed occurrences are not
                                // deleted during synchronize.
                                if (!campaignOccurrence.load(database, campaignOccurrenceMGE.Guid)) {
                                    campaignOccurrence.setId(campaignOccurrenceMGE.Guid);
                                    setUpdatableCampaignOccurrenceFields(campaignOccurrence, campaignOccurrenceMGE);
                                    campaignOccurrence.insert(database);
                                } else {
                                    setUpdatableCampaignOccurrenceFields(campaignOccurrence, campaignOccurrenceMGE);
                                    campaignOccurrence.update(database);
                                }

                                ids.remove(campaignOccurrenceMGE.Guid); // removes item from list
                            }
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                    return ids.isEmpty();
                }

                return true;
            }

            /**
             * This holds every field except the id, so insert and update write the same values.
             */
            private static void setUpdatableCampaignOccurrenceFields(CampaignOccurrenceDAE campaignOccurrence, IMobileGuardManager.CampaignOccurrenceMGE campaignOccurrenceMGE) {
                campaignOccurrence.setStatus(campaignOccurrenceMGE.Status);
                campaignOccurrence.setPlannedStartDate(campaignOccurrenceMGE.PlannedStartDate);
                campaignOccurrence.setPlannedEndDate(campaignOccurrenceMGE.PlannedEndDate);
                campaignOccurrence.setRealStartDate(campaignOccurrenceMGE.RealStartDate);
                campaignOccurrence.setRealEndDate(campaignOccurrenceMGE.RealEndDate);
                campaignOccurrence.setCampaignID(campaignOccurrenceMGE.CampaignGuid);
                campaignOccurrence.setActive(campaignOccurrenceMGE.Active);
                campaignOccurrence.setStateDate(campaignOccurrenceMGE.StateDate);
            }

            /**
             * Ensures campaign occurrences
             */
            static boolean ensureLoaded(Context context, Set<String> requiredIds) {
                boolean result = true;
                if (requiredIds != null) {
                    List<String> ids = new ArrayList<>();
                    CampaignOccurrenceDAE campaignOccurrence = new CampaignOccurrenceDAE();
                    for (String id : requiredIds)
                        if (!campaignOccurrence.load(context, id))
                            ids.add(id);
                    // This uses the same batching as synchronize, and stops at the first
                    // incomplete batch.
                    while (!ids.isEmpty() && result) {
                        int count = ids.size() < 20 ? ids.size() : 20;
                        List<String> idsToLoad = new ArrayList<>(count);
                        for (int i = ids.size() - 1, c = 0; c < count; i--, c++) {
                            idsToLoad.add(ids.get(i));
                            ids.remove(i);
                        }
                        result = loadCampaignOccurrences(context, idsToLoad);
                    }
                }

                return result;
            }

            /**
             * Ensures campaign occurrence dependencies
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.CampaignOccurrenceMGE> campaignOccurrences) {
                boolean result = true;
                if (campaignOccurrences != null) {
                    // Empty campaign Guids are ignored. Each campaign is ensured once, even when
                    // many occurrences share it.
                    Set<String> campaignIds = new HashSet<>();
                    for (IMobileGuardManager.CampaignOccurrenceMGE campaignOccurrence : campaignOccurrences) {
                        if (!Tools.Strings.isEmpty(campaignOccurrence.CampaignGuid))
                            campaignIds.add(campaignOccurrence.CampaignGuid);
                    }
                    result = Campaign.ensureLoaded(context, campaignIds);
                }
                return result;
            }

            /**
             * This private constructor leaves the class holding only static methods.
             */
            private CampaignOccurrence() {
            }
        }
    }
}
