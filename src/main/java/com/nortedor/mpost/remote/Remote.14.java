package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.business.dom.EventOccurrenceBSO;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionAnomalyDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementToCampaignAttributeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignMapDAE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IPersistentStorage;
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

        private static class CampaignMap {

            /**
             * Fetches each map image file and then stores or updates its map row. A null list
             * returns true. The first file that fails returns false, and maps handled before it
             * stay saved.
             */
            public static boolean ensure(Context context, List<IMobileGuardManager.HierarchyNodeMGE> campaignMaps) {
                if (campaignMaps != null) {
                    for (IMobileGuardManager.HierarchyNodeMGE campaignMapMGE : campaignMaps) {
                        if (!FileManager.ensureAndPokeSiteFile(context, campaignMapMGE.CampaignMapUrl)) {
                            return false;
                        } else {
                            CampaignMapDAE campaignMapDAE = new CampaignMapDAE();
                            if (!campaignMapDAE.load(context, campaignMapMGE.Guid)) {
                                campaignMapDAE.setId(campaignMapMGE.Guid);
                                setUpdatableCampaignMapFields(context, campaignMapDAE, campaignMapMGE);
                                campaignMapDAE.insert(context);
                            } else {
                                setUpdatableCampaignMapFields(context, campaignMapDAE, campaignMapMGE);
                                campaignMapDAE.update(context);
                            }
                        }
                    }
                }
                return true;
            }

            private static void setUpdatableCampaignMapFields(Context context, CampaignMapDAE campaignMapDAE, IMobileGuardManager.HierarchyNodeMGE campaignMapMGE) {
                campaignMapDAE.setImageUrl(campaignMapMGE.CampaignMapUrl);
                campaignMapDAE.setStateDate(campaignMapMGE.StateDate);
                Tools.Bitmaps.BitmapDimension bitmapDimension = Tools.Bitmaps.getDimension(FileManager.getSiteFile(context, campaignMapMGE.CampaignMapUrl));
                // A value of -1 for width and height means the image size could not be read from
                // the local file.
                campaignMapDAE.setWidth(bitmapDimension != null ? bitmapDimension.Width : -1);
                campaignMapDAE.setHeight(bitmapDimension != null ? bitmapDimension.Height : -1);
            }
        }

        public static class CampaignElementInspection {

            public static boolean synchronizeForOngoingCampaigns(Context context) {
                return true;
            }

            /**
             * Forces one inspection to be fetched again and keeps its siblings. An empty id, or an
             * id that is not stored locally, returns true and does nothing.
             */
            public static boolean synchronizeSingle(Context context, String campaignElementInspectionId) {
                boolean isSuccessful = true;
                if (!Tools.Strings.isEmpty(campaignElementInspectionId)) {
                    CampaignElementInspectionDAE campaignElementInspectionDAE = new CampaignElementInspectionDAE();
                    if (campaignElementInspectionDAE.load(context, campaignElementInspectionId)) {
                        String campaignElementId = campaignElementInspectionDAE.getCampaignElementID();
                        if (!Tools.Strings.isEmpty(campaignElementId)) {
                            Date stateDate = campaignElementInspectionDAE.getStateDate();
                            // Shift the state date so this inspection is seen as changed and reloaded
                            stateDate = new Date(stateDate != null ? stateDate.getTime() + 1000 : System.currentTimeMillis());

                            // The target is listed with the shifted date, so the date comparison
                            // fails and it is fetched again.
                            List<Tools.Types.KeyValuePair<String, Date>> existingDatedStrEntities = new ArrayList<>();
                            existingDatedStrEntities.add(new Tools.Types.KeyValuePair<>(campaignElementInspectionId, stateDate));

                            // Sibling inspections are listed with their own stored dates. They
                            // then compare equal and are kept, not deleted as unlisted.
                            List<CampaignElementInspectionDAE> campaignElementInspectionDAEs = DataContext.findAll(context, CampaignElementInspectionDAE.class, "FK_CampaignElement=?", campaignElementId, null);
                            for (CampaignElementInspectionDAE inspectionDAE : campaignElementInspectionDAEs) {
                                String id = inspectionDAE.getId();
                                if (!campaignElementInspectionId.equals(id)) {
                                    existingDatedStrEntities.add(new Tools.Types.KeyValuePair<>(id, inspectionDAE.getStateDate()));
                                }
                            }
                            // Passing true sends the change broadcast because a fetch was always
                            // attempted.
                            isSuccessful = synchronizeForElement(context, campaignElementId, existingDatedStrEntities, true);
                        }
                    }
                }
                return isSuccessful;
            }

            /**
             * Makes the local inspections of one element match a list of expected ids and state
             * dates. Local inspections that are not listed are deleted along with their anomalies.
             * Listed ones with the same state date are kept as they are. Every other listed id is
             * fetched in batches of 10. Returns false as soon as a batch does not come back in
             * full.
             */
            static boolean synchronizeForElement(Context context, String campaignElementId, List<Tools.Types.KeyValuePair<String, Date>> existingDatedStrEntities, boolean broadcastOnChange) {
                boolean isSuccessful = true;
                if (existingDatedStrEntities != null && !existingDatedStrEntities.isEmpty()) {
                    Map<String, Date> elementInspectionMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> elementInspectionInfo : existingDatedStrEntities) {
                        elementInspectionMap.put(elementInspectionInfo.getKey(), elementInspectionInfo.getValue());
                    }

                    List<CampaignElementInspectionDAE> campaignElementInspectionDAEs = DataContext.findAll(context, CampaignElementInspectionDAE.class, "FK_CampaignElement=?", campaignElementId, null);
                    for (CampaignElementInspectionDAE campaignElementInspectionDAE : campaignElementInspectionDAEs) {
                        String id = campaignElementInspectionDAE.getId();
                        // An id missing from the expected list means the inspection no longer
                        // exists for this element.
                        if (!elementInspectionMap.containsKey(id)) {
                            String[] parameters = {id};
                            DataContext.deleteTable(context, CampaignElementInspectionAnomalyDAE.class, "FK_CampaignElementInspection=?", parameters);
                            campaignElementInspectionDAE.delete(context);
                        } else if (Tools.Dates.equals(elementInspectionMap.get(id), campaignElementInspectionDAE.getStateDate(), true)) {
                            // The dates match, so the local copy is current. Dropping it here
                            // keeps it out of the fetch below.
                            elementInspectionMap.remove(id);
                        }
                    }

                    // Whatever is left in the map is either new or has a different state date, so
                    // it must be fetched.
                    boolean hasChanged = false;
                    List<String> inspectionIds = new ArrayList<>(elementInspectionMap.keySet());
                    if (!inspectionIds.isEmpty()) {
                        hasChanged = true;
                        isSuccessful = true;
                        while (!inspectionIds.isEmpty() && isSuccessful) {
                            // Batches are taken from the end of the list so that remove(i) never
                            // shifts the entries still waiting. For example, 23 ids go out as 10,
                            // 10 and 3.
                            int size = inspectionIds.size() < 10 ? inspectionIds.size() : 10;
                            List<String> toLoad = new ArrayList<>(size);
                            for (int i = inspectionIds.size() - 1, added = 0; added < size; i--, added++) {
                                toLoad.add(inspectionIds.get(i));
                                inspectionIds.remove(i);
                            }
                            // A failed batch stops the loop, and the ids still waiting are left
                            // unfetched.
                            isSuccessful = loadElementInspections(context, toLoad);
                        }
                    }
                    // This is set once any fetch was attempted, even if it failed. Callers that
                    // broadcast for themselves pass false.
                    if (hasChanged && broadcastOnChange) {
                        BroadcastManager.send(context, "Broadcast.CAMPAIGN_CHANGE");
                    }
                } else {
                    // A null or empty list means the element has no inspections, so every local
                    // inspection of the element is removed.
                    String[] parameters = {campaignElementId};
                    DataContext.deleteTable(context, CampaignElementInspectionDAE.class, "FK_CampaignElement=?", parameters);
                }
                return isSuccessful;
            }

            /**
             * Fetches full inspection details and writes them in one transaction. Each id that
             * comes back is removed from the caller's list. The result is true only if every
             * requested id was returned. If the fetch is null or a dependency fails, nothing is
             * written and the list stays full, so the result is false.
             */
            private static boolean loadElementInspections(Context context, List<String> inspectionIds) {
                boolean isSuccessful = true;
                if (inspectionIds != null && !inspectionIds.isEmpty()) {
                    List<IMobileGuardManager.CampaignElementInspectionMGE> campaignElementInspectionMGEs = Repository.getMobileGuardManager().getCampaignElementInspectionsDetails(inspectionIds);
                    // Referenced campaign occurrences are loaded first, so stored inspections
                    // never point at an occurrence that is missing locally.
                    if (campaignElementInspectionMGEs != null && ensureDependencies(context, campaignElementInspectionMGEs)) {
                        SupportSQLiteDatabase datastore = DataContext.getDatabase(context);
                        datastore.beginTransaction();
                        try {
                            for (IMobileGuardManager.CampaignElementInspectionMGE campaignElementInspectionMGE : campaignElementInspectionMGEs) {
                                CampaignElementInspectionDAE campaignElementInspectionDAE = new CampaignElementInspectionDAE();
                                if (!campaignElementInspectionDAE.load(datastore, campaignElementInspectionMGE.Guid)) {
                                    campaignElementInspectionDAE.setId(campaignElementInspectionMGE.Guid);
                                    setUpdatableCampaignElementInspectionFields(campaignElementInspectionDAE, campaignElementInspectionMGE);
                                    campaignElementInspectionDAE.insert(datastore);
                                } else {
                                    setUpdatableCampaignElementInspectionFields(campaignElementInspectionDAE, campaignElementInspectionMGE);
                                    campaignElementInspectionDAE.update(datastore);
                                }

                                // Anomalies are replaced as a whole set. Old rows are deleted
                                // before the current ones are inserted, so anomalies removed
                                // remotely also disappear here.
                                DataContext.deleteTable(datastore, CampaignElementInspectionAnomalyDAE.class, "FK_CampaignElementInspection=?", new String[]{campaignElementInspectionMGE.Guid});
                                if (campaignElementInspectionMGE.Anomalies != null) {
                                    for (IMobileGuardManager.CampaignElementInspectionAnomalyMGE anomalyInspection : campaignElementInspectionMGE.Anomalies) {
                                        CampaignElementInspectionAnomalyDAE campaignElementInspectionAnomalyDAE = new CampaignElementInspectionAnomalyDAE();
                                        campaignElementInspectionAnomalyDAE.setId(anomalyInspection.Guid);
                                        campaignElementInspectionAnomalyDAE.setCampaignElementInspectionID(campaignElementInspectionMGE.Guid);
                                        campaignElementInspectionAnomalyDAE.setComment(anomalyInspection.Comment);
                                        campaignElementInspectionAnomalyDAE.setCloseComment(anomalyInspection.CloseComment);
                                        campaignElementInspectionAnomalyDAE.setStatus(anomalyInspection.Status);
                                        campaignElementInspectionAnomalyDAE.setStateDate(anomalyInspection.StateDate);
                                        campaignElementInspectionAnomalyDAE.insert(datastore);
                                    }
                                }
                                // A returned id is checked off. Any id still in the list at the
                                // end was not delivered.
                                inspectionIds.remove(campaignElementInspectionMGE.Guid);
                            }
                            datastore.setTransactionSuccessful();
                        } finally {
                            datastore.endTransaction();
                        }
                    }
                    // An empty list counts as success because nothing was requested.
                    isSuccessful = inspectionIds.isEmpty();
                }
                return isSuccessful;
            }

            private static void setUpdatableCampaignElementInspectionFields(CampaignElementInspectionDAE campaignElementInspectionDAE, IMobileGuardManager.CampaignElementInspectionMGE campaignElementInspectionMGE) {
                campaignElementInspectionDAE.setCampaignElementID(campaignElementInspectionMGE.CampaignElementGuid);
                campaignElementInspectionDAE.setCampaignOccurrenceID(campaignElementInspectionMGE.CampaignOccurrenceGuid);
                campaignElementInspectionDAE.setInspectionCompletedDate(campaignElementInspectionMGE.InspectionCompletedDate);
                campaignElementInspectionDAE.setEventOccurrence(EventOccurrenceBSO.buildFromMGE(campaignElementInspectionMGE.EventOccurrence));
                campaignElementInspectionDAE.setStateDate(campaignElementInspectionMGE.StateDate);
            }

            /**
             * Collects each distinct, non-empty occurrence id once. An empty set is passed on as
             * it is.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.CampaignElementInspectionMGE> campaignElementInspectionMGEs) {
                if (campaignElementInspectionMGEs != null) {
                    Set<String> campaignOccurrenceIds = new HashSet<>();

                    for (IMobileGuardManager.CampaignElementInspectionMGE campaignElementInspectionMGE : campaignElementInspectionMGEs) {
                        if (!Tools.Strings.isEmpty(campaignElementInspectionMGE.CampaignOccurrenceGuid)) {
                            campaignOccurrenceIds.add(campaignElementInspectionMGE.CampaignOccurrenceGuid);
                        }
                    }

                    return CampaignOccurrence.ensureLoaded(context, campaignOccurrenceIds);
                }
                return true;
            }

            private CampaignElementInspection() {
            }
        }

        public static class CampaignElement {

            /**
             * Full comparison against every active campaign element on the server. The server time
             * is read before the request, so changes made while the sync runs fall inside the next
             * incremental window.
             */
            public static boolean synchronizeDiff(Context context) {
                Date syncDate = Tools.Dates.getServerNow(context);
                IMobileGuardManager.SyncStrEntityDataMGE campaignElementEntitiesMGE = Repository.getMobileGuardManager().getCampaignElements(null);
                boolean isSuccessful = false;
                List<Tools.Types.KeyValuePair<String, Date>> campaignElementEntities = campaignElementEntitiesMGE != null ? campaignElementEntitiesMGE.ActiveDatedStrEntities : null;
                // A null response leaves isSuccessful false, so the sync stamp is not advanced.
                if (campaignElementEntities != null) {
                    Map<String, Date> remoteEntitiesMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> dateStrEntity : campaignElementEntities) {
                        remoteEntitiesMap.put(dateStrEntity.getKey(), dateStrEntity.getValue());
                    }
                    List<CampaignElementDAE> associatedCampaignElementDAOs = DataContext.findAll(context, CampaignElementDAE.class);
                    SupportSQLiteDatabase datastore = DataContext.getDatabase(context);
                    // Local elements missing from the server list are deleted together with their
                    // attribute links and inspections. This happens in one transaction, so either
                    // all of them go or none do.
                    datastore.beginTransaction();
                    try {
                        for (CampaignElementDAE campaignElementDAE : associatedCampaignElementDAOs) {
                            String campaignElementId = campaignElementDAE.getId();
                            if (!remoteEntitiesMap.containsKey(campaignElementId)) {
                                String[] parameters = {campaignElementId};
                                DataContext.deleteTable(datastore, CampaignElementToCampaignAttributeDAE.class, "FK_CampaignElement=?", parameters);
                                DataContext.deleteTable(datastore, CampaignElementInspectionDAE.class, "FK_CampaignElement=?", parameters);
                                campaignElementDAE.delete(datastore);
                            } else if (Tools.Dates.equals(remoteEntitiesMap.get(campaignElementId), campaignElementDAE.getStateDate(), true)) {
                                remoteEntitiesMap.remove(campaignElementId);
                            }
                        }
                        datastore.setTransactionSuccessful();
                    } finally {
                        datastore.endTransaction();
                    }

                    // Ids still in the map are new or changed remotely. They are fetched in
                    // batches of 100 from the end of the list. For example, 250 ids go out as 100,
                    // 100 and 50.
                    List<String> entitiesToUpdate = new ArrayList<>(remoteEntitiesMap.keySet());
                    isSuccessful = true;
                    while (!entitiesToUpdate.isEmpty() && isSuccessful) {
                        int size = entitiesToUpdate.size() < 100 ? entitiesToUpdate.size() : 100;
                        List<String> toLoad = new ArrayList<>(size);
                        for (int i = entitiesToUpdate.size() - 1, added = 0; added < size; i--, added++) {
                            toLoad.add(entitiesToUpdate.get(i));
                            entitiesToUpdate.remove(i);
                        }

                        isSuccessful = loadCampaignElements(context, toLoad);
                    }
                }
                // The stamp is written only after every batch succeeded. After a failure, the next
                // incremental run asks again from the old stamp.
                if (isSuccessful) {
                    IPersistentStorage storage = Repository.getPersistentManager();
                    storage.setInt(context, "LAST_CAMPAIGNELEMENT_SYNC_DATE", Tools.Dates.getPosix(syncDate));
                }
                return isSuccessful;
            }

            /**
             * Fetches only the elements changed since the stored stamp. Deactivated elements are
             * deleted and active ones are refreshed where needed.
             */
            public static boolean synchronizeInc(Context context) {
                IPersistentStorage codeRetrieverPersistentrManager = Repository.getPersistentManager();
                int lastSyncDate = codeRetrieverPersistentrManager.getInt(context, "LAST_CAMPAIGNELEMENT_SYNC_DATE");

                // A stamp of 60 or less, including 0, cannot be moved back by 60 below, so a full
                // comparison runs instead.
                if (lastSyncDate <= 60) {
                    return synchronizeDiff(context);
                } else {
                    Date syncDate = Tools.Dates.getServerNow(context);
                    boolean isSuccessful = true;
                    // The request starts 60 POSIX units before the stored stamp, so the windows of
                    // runs that follow each other overlap. For example, a stored 1000 asks for
                    // changes since 940.
                    Date lastSyncServerDate = Tools.Dates.getDateFromPosix(lastSyncDate - 60);
                    IMobileGuardManager.SyncStrEntityDataMGE campaignElementEntitiesMGE = Repository.getMobileGuardManager().getCampaignElements(lastSyncServerDate);
                    // Deactivated elements are removed along with their inspections and attribute
                    // links. Ids that are not stored locally are skipped.
                    if (!campaignElementEntitiesMGE.InactiveStrEntities.isEmpty()) {
                        CampaignElementDAE campaignElementDAE = new CampaignElementDAE();
                        for (String campaignElementId : campaignElementEntitiesMGE.InactiveStrEntities) {
                            if (campaignElementDAE.load(context, campaignElementId)) {
                                String[] parameters = {campaignElementId};
                                DataContext.deleteTable(context, CampaignElementInspectionDAE.class, "FK_CampaignElement=?", parameters);
                                DataContext.deleteTable(context, CampaignElementToCampaignAttributeDAE.class, "FK_CampaignElement=?", parameters);
                                campaignElementDAE.delete(context);
                            }
                        }
                    }

                    List<String> toUpdate = new ArrayList<>();
                    if (!campaignElementEntitiesMGE.ActiveDatedStrEntities.isEmpty()) {
                        CampaignElementDAE campaignElementDAE = new CampaignElementDAE();
                        // An element is queued when it is not stored locally or when its state
                        // date differs from the server's date.
                        for (Tools.Types.KeyValuePair<String, Date> dateStrEntity : campaignElementEntitiesMGE.ActiveDatedStrEntities) {
                            if (campaignElementDAE.load(context, dateStrEntity.getKey())) {
                                if (!Tools.Dates.equals(dateStrEntity.getValue(), campaignElementDAE.getStateDate(), true)) {
                                    toUpdate.add(dateStrEntity.getKey());
                                }
                            } else {
                                toUpdate.add(dateStrEntity.getKey());
                            }
                        }
                    }

                    while (!toUpdate.isEmpty() && isSuccessful) {
                        int size = toUpdate.size() < 100 ? toUpdate.size() : 100;
                        List<String> toLoad = new ArrayList<>(size);
                        for (int i = toUpdate.size() - 1, added = 0; added < size; i--, added++) {
                            toLoad.add(toUpdate.get(i));
                            toUpdate.remove(i);
                        }

                        isSuccessful = loadCampaignElements(context, toLoad);
                    }

                    // As in the full sync, the stamp moves forward only when every batch was
                    // loaded.
                    if (isSuccessful) {
                        codeRetrieverPersistentrManager.setInt(context, "LAST_CAMPAIGNELEMENT_SYNC_DATE", Tools.Dates.getPosix(syncDate));
                    }

                    return isSuccessful;
                }
            }

            /**
             * Refreshes one element and broadcasts a campaign change on success. An empty id
             * returns true with no broadcast.
             */
            public static boolean synchronizeSingle(Context context, String campaignElementId) {
                boolean isSuccessful = true;
                if (!Tools.Strings.isEmpty(campaignElementId)) {
                    CampaignElementDAE campaignElementDAE = new CampaignElementDAE();
                    if (campaignElementDAE.load(context, campaignElementId)) {
                        List<String> campaignElementIds = new ArrayList<>();
                        campaignElementIds.add(campaignElementId);

                        // A known element is fetched again directly.
                        isSuccessful = loadCampaignElements(context, campaignElementIds);
                    } else {
                        // An unknown element is picked up through the incremental sync, which also
                        // refreshes anything else that changed.
                        isSuccessful = synchronizeInc(context);
                    }

                    if (isSuccessful) {
                        BroadcastManager.send(context, "Broadcast.CAMPAIGN_CHANGE");
                    }
                }
                return isSuccessful;
            }

            /**
             * Loads element details after their dependencies are loaded. Each element gets its own
             * transaction. A null or empty id list returns true. Otherwise the result is true only
             * if every id was written.
             */
            private static boolean loadCampaignElements(Context context, List<String> campaignElementIds) {
                if (campaignElementIds != null && !campaignElementIds.isEmpty()) {
                    List<IMobileGuardManager.CampaignElementMGE> campaignElementMGEs = Repository.getMobileGuardManager().getCampaignElementsDetails(campaignElementIds, true);
                    if (campaignElementMGEs != null) {
                        if (ensureDependencies(context, campaignElementMGEs)) {
                            for (IMobileGuardManager.CampaignElementMGE campaignElementMGE : campaignElementMGEs) {
                                SupportSQLiteDatabase datastore = DataContext.getDatabase(context);
                                // Each element commits or rolls back on its own, so one failing
                                // element does not undo the ones already written.
                                datastore.beginTransaction();
                                try {
                                    CampaignElementDAE campaignElementDAE = new CampaignElementDAE();
                                    if (!campaignElementDAE.load(datastore, campaignElementMGE.Guid)) {
                                        campaignElementDAE.setId(campaignElementMGE.Guid);
                                        setUpdatableCampaignElementFields(campaignElementDAE, campaignElementMGE);
                                        campaignElementDAE.insert(datastore);
                                    } else {
                                        setUpdatableCampaignElementFields(campaignElementDAE, campaignElementMGE);
                                        campaignElementDAE.update(datastore);
                                    }
                                    // Attribute links are replaced as a whole set. Old links are
                                    // deleted before the current ones are inserted.
                                    DataContext.deleteTable(datastore, CampaignElementToCampaignAttributeDAE.class, "FK_CampaignElement=?", new String[]{campaignElementMGE.Guid});
                                    if (campaignElementMGE.CampaignAttributeGUIDs != null) {
                                        for (String campaignAttributeGuid : campaignElementMGE.CampaignAttributeGUIDs) {
                                            CampaignElementToCampaignAttributeDAE campaignElementToCampaignAttributeDAE = new CampaignElementToCampaignAttributeDAE();
                                            campaignElementToCampaignAttributeDAE.setCampaignElementID(campaignElementMGE.Guid);
                                            campaignElementToCampaignAttributeDAE.setCampaignAttributeID(campaignAttributeGuid);
                                            campaignElementToCampaignAttributeDAE.insert(datastore);
                                        }
                                    }

                                    // Inspections are synced without a broadcast for each element.
                                    // The element is checked off and committed only if that sync
                                    // succeeds. Otherwise its row and links roll back and the id
                                    // stays in the list.
                                    if (CampaignElementInspection.synchronizeForElement(context, campaignElementMGE.Guid, campaignElementMGE.ElementInspections, false)) {
                                        campaignElementIds.remove(campaignElementMGE.Guid);
                                        datastore.setTransactionSuccessful();
                                    }
                                } finally {
                                    datastore.endTransaction();
                                }
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                // Ids left in the list mean those elements were not returned or not committed.
                return campaignElementIds == null || campaignElementIds.isEmpty();
            }

            private static void setUpdatableCampaignElementFields(CampaignElementDAE campaignElementDAE, IMobileGuardManager.CampaignElementMGE campaignElementMGE) {
                campaignElementDAE.setName(campaignElementMGE.Name);
                campaignElementDAE.setComment(campaignElementMGE.Comment);
                campaignElementDAE.setLocationComment(campaignElementMGE.LocationComment);
                campaignElementDAE.setPhotoUrl(campaignElementMGE.PhotoUrl);
                campaignElementDAE.setElementActive(campaignElementMGE.ElementActive);
                campaignElementDAE.setMapLocationTopPercent(campaignElementMGE.MapLocationTopPercent);
                campaignElementDAE.setMapLocationLeftPercent(campaignElementMGE.MapLocationLeftPercent);
                campaignElementDAE.setCampaignCategoryID(campaignElementMGE.CampaignCategoryGuid);
                campaignElementDAE.setCampaignMapID(campaignElementMGE.CampaignMapGuid);
                campaignElementDAE.setActive(campaignElementMGE.Active);
                campaignElementDAE.setStateDate(campaignElementMGE.StateDate);
            }

            /**
             * Fetches only the ids that are not stored locally, in batches of 100. A null or empty
             * set returns true.
             */
            static boolean ensureLoaded(Context context, Set<String> campaignElementIds2Check) {
                if (campaignElementIds2Check != null && !campaignElementIds2Check.isEmpty()) {
                    List<String> toSync = new ArrayList<>();
                    CampaignElementDAE campaignElementDAE = new CampaignElementDAE();
                    for (String campaignElementId : campaignElementIds2Check) {
                        if (!campaignElementDAE.load(context, campaignElementId)) {
                            toSync.add(campaignElementId);
                        }
                    }

                    boolean isSuccessful = true;
                    while (!toSync.isEmpty() && isSuccessful) {
                        int size = toSync.size() < 100 ? toSync.size() : 100;
                        List<String> toLoad = new ArrayList<>(size);
                        for (int i = toSync.size() - 1, added = 0; added < size; i--, added++) {
                            toLoad.add(toSync.get(i));
                            toSync.remove(i);
                        }

                        isSuccessful = loadCampaignElements(context, toLoad);
                    }

                    return isSuccessful;
                }
                return true;
            }

            /**
             * Loads everything the elements refer to before any of them is written. The photo
             * files come first, then categories, attributes and hierarchy nodes. The first failure
             * returns false, and whatever loaded earlier stays loaded.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.CampaignElementMGE> campaignElementMGEs) {
                if (campaignElementMGEs != null) {
                    Set<String> hierarchyNodeIds = new HashSet<>();
                    Set<String> campaignAttributeIds = new HashSet<>();
                    Set<String> campaignCategoriesIds = new HashSet<>();

                    for (IMobileGuardManager.CampaignElementMGE campaignElementMGE : campaignElementMGEs) {
                        if (campaignElementMGE.CampaignAttributeGUIDs != null) {
                            campaignAttributeIds.addAll(campaignElementMGE.CampaignAttributeGUIDs);
                        }
                        if (!Tools.Strings.isEmpty(campaignElementMGE.CampaignCategoryGuid)) {
                            campaignCategoriesIds.add(campaignElementMGE.CampaignCategoryGuid);
                        }
                        // A photo file that cannot be fetched stops the check right away, before
                        // any category, attribute or node is requested.
                        if (!Tools.Strings.isEmpty(campaignElementMGE.PhotoUrl) && !FileManager.ensureAndPokeSiteFile(context, campaignElementMGE.PhotoUrl)) {
                            return false;
                        }
                        if (!Tools.Strings.isEmpty(campaignElementMGE.CampaignMapGuid)) {
                            // The map id of an element is loaded as a hierarchy node.
                            hierarchyNodeIds.add(campaignElementMGE.CampaignMapGuid);
                        }
                    }

                    if (CampaignCategory.ensureLoaded(context, campaignCategoriesIds)) {
                        if (!CampaignAttribute.ensureLoaded(context, campaignAttributeIds)) {
                            return false;
                        }
                    } else {
                        return false;
                    }

                    if (!CampaignHierarchyNode.ensureLoaded(context, hierarchyNodeIds)) {
                        return false;
                    }
                }
                return true;
            }

            private CampaignElement() {
            }
        }
    }

    public static class BreakFeature {

        /**
         * The break reference data arrives in one call. Null data returns false.
         */
        public static boolean synchronize(Context context) {
            boolean isSuccessful = false;
            IMobileGuardManager.BreakRefDataMGE breakRefDataMGE = Repository.getMobileGuardManager().getBreakRefData();
            if (breakRefDataMGE != null) {
                // The && stops at the first stage that fails, so the stages after it are skipped.
                // The order is allowances, then bucket templates, then templates.
                isSuccessful = BreakAllowance.synchronize(context, breakRefDataMGE.BreakAllowances) && BreakBucketTemplate.synchronize(context, breakRefDataMGE.BreakBucketTemplates) && BreakTemplate.synchronize(context, breakRefDataMGE.BreakTemplates);
            }
            return isSuccessful;
        }

        private BreakFeature() {
        }
    }
}
