/*
 * Queued action that mirrors the server's current plan into the local trip tables for the session
 * named by its serialized key. A plan with no id clears all trip tables; otherwise a changed plan
 * id clears them first, then the plan's campaign drives the flow: checklist list and picture,
 * participant event downloads, the trip header (built with its vehicle template, materials and
 * emptied contract tables, or just updated), contracts with their keys, and jobs. Success
 * broadcasts the trip change and refreshes the alarm notification; a null plan returns false and a
 * missing session returns true.
 */
package com.nortedor.mpost.queued.action;

import app.sync.JobNotifications;
import app.sync.FileCache;
import app.sync.SessionManager;

import app.db.DatabaseManager;

import app.model4.FleetVehicleReportTemplate;
import app.model4.Session;
import app.model4.Trip;
import app.model4.TripContract;
import app.model4.TripContractKey;
import app.model4.TripJob;
import app.model4.TripMaterial;

import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import app.sync2.CustomListSync;
import app.sync2.EventSync;
import app.sync2.TripDataMapper;

import android.content.Context;

import app.bus.MPostHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoadSessionTripQAE extends QueuedAction {

    public String sessionId;

    public LoadSessionTripQAE() {
    }

    public LoadSessionTripQAE(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
        sessionId = reader.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter writer) {
        writer.writeShortString(sessionId);
    }

    @Override
    public final boolean execute(Context context) {
        Session session = SessionManager.getSessionForUser(sessionId);
        if (session != null) {
            DataStore.Score plan = ServiceLocator.syncInfo.getPlan();
            if (plan != null) {
                //
                // plan header
                //
                boolean failure = false;
                // No plan id means no current trip, so the tables are emptied and the action still
                // succeeds and broadcasts.
                if (plan.planId == null)
                    TripDataMapper.clearTripTables(context);
                else {
                    // The Long plan id is unboxed only after the null check above, which keeps
                    // this line from throwing.
                    long planId = plan.planId;
                    //
                    // new plan ?
                    //
                    Trip oldTrip = MPostHelper.findCurrentTrip();
                    if (oldTrip != null) {
                        // Tables are cleared only when a local trip exists for another plan; with
                        // no local trip nothing is cleared here. For example, a stored trip 41
                        // with plan 42 clears everything, while a stored trip 42 keeps its rows.
                        if (oldTrip.tripId != planId) {
                            TripDataMapper.clearTripTables(context);
                        }
                    }
                    //
                    // general data
                    //
                    DataStore.Campaign plansInfo = ServiceLocator.syncInfo.getCampaign(planId);
                    // A null campaign fails the action, but any table clearing above has already
                    // happened.
                    if (plansInfo != null) {
                        //
                        // checklist
                        //
                        boolean listsLoaded = true;
                        DataStore.Rule planChecklist = plansInfo.rule;
                        if (planChecklist != null) {
                            // The checklist's data field is taken as a custom list id, and a blank
                            // value leaves listsLoaded true.
                            if (!StringUtils.isBlank(planChecklist.data)) {
                                String listId = planChecklist.data;
                                HashSet<String> listIds = new HashSet<String>();
                                if (!StringUtils.isBlank(listId)) listIds.add(listId);
                                listsLoaded = CustomListSync.fetchMissingCustomLists(context, listIds);
                            }
                            // The picture is cached whether or not a list id is present.
                            if (!StringUtils.isBlank(planChecklist.pictureUrl))
                                FileCache.ensurePostFile(context, planChecklist.pictureUrl);
                        }

                        //
                        // participants
                        //
                        HashSet<String> personIds = new HashSet<String>();
                        // Participants and every project's members are merged into one set, so a
                        // person named twice is downloaded once.
                        if (plansInfo.participantIds != null)
                            personIds.addAll(plansInfo.participantIds);
                        if (plansInfo.projects != null) {
                            for (DataStore.Project project : plansInfo.projects) {
                                if (project.memberIds != null)
                                    personIds.addAll(project.memberIds);
                            }
                        }
                        // both downloads always run, even when the first one fails
                        if (listsLoaded & EventSync.downloadEvents(context, personIds)) {
                            //
                            // trip header
                            //
                            Trip trip = new Trip();
                            // loadById on the plan id decides the branch: a trip not yet stored is
                            // built from scratch with its dependent tables reset, while a stored
                            // trip only gets its job fields copied again and updated.
                            if (!trip.loadById(context, planId)) {
                                //
                                // vehicle
                                //
                                DatabaseManager.deleteAll(context, "FleetVehicleReportTemplate");
                                DataStore.Rule tripChecklist = plansInfo.rule;
                                // Stays null when the plan carries no checklist, which the trip
                                // row then records.
                                Long fleetVehicleReportTemplateId = null;
                                if (tripChecklist != null) {
                                    fleetVehicleReportTemplateId = tripChecklist.id;
                                    FleetVehicleReportTemplate item = new FleetVehicleReportTemplate();
                                    item.id = tripChecklist.id;
                                    item.type = plansInfo.rule.type;
                                    item.exteriorCheckPictureUrl = plansInfo.rule.pictureUrl;
                                    item.data = plansInfo.rule.data;
                                    item.insertFromContext(context);
                                }
                                //
                                // fleet
                                //
                                Long fleetVehicleId = null;
                                // Without fleet limits the trip gets a null vehicle id.
                                DataStore.Limit plansFleetInfo = plansInfo.limit;
                                if (plansFleetInfo != null) {
                                    fleetVehicleId = plansFleetInfo.vehicleId;
                                }
                                //
                                // sync
                                //
                                trip.tripId = plansInfo.tripId;
                                trip.fleetVehicleReportTemplateId = fleetVehicleReportTemplateId;
                                trip.fleetVehicleId = fleetVehicleId;
                                trip.realStartDate = plansInfo.realStartDate;
                                trip.realEndDate = plansInfo.realEndDate;
                                trip.checkMaterialStart = plansInfo.checkMaterialStart;
                                trip.checkMaterialEnd = plansInfo.checkMaterialEnd;
                                TripDataMapper.copyJobFields(trip, plansInfo);
                                // The header is inserted before the materials, contracts and jobs
                                // that carry its trip id.
                                trip.insertFromContext(context);
                                //
                                // materials
                                //
                                DatabaseManager.deleteAll(context, "TripMaterial");
                                if (plansInfo.materials != null) {
                                    for (DataStore.Session2 item : plansInfo.materials) {
                                        TripMaterial material = new TripMaterial();
                                        material.id = item.id;
                                        material.tripId = plansInfo.tripId;
                                        material.name = item.name;
                                        material.rank = item.rank;
                                        // checkStart is 0 while the trip has no real start date;
                                        // once started it is 1 if the material was checked at
                                        // start and -1 if not. For example, realStartDate set and
                                        // item.checkStart false gives -1.
                                        material.checkStart =
                                                plansInfo.realStartDate != null ? item.checkStart ? 1 : -1 : 0;
                                        material.checkEnd = 0;
                                        material.insertFromContext(context);
                                    }
                                }
                                //
                                // reset contracts
                                //
                                DatabaseManager.deleteAll(context, "TripContract");
                                DatabaseManager.deleteAll(context, "TripContractKey");
                            } else {
                                TripDataMapper.copyJobFields(trip, plansInfo);
                                trip.updateFromContext(context);
                            }
                            //
                            // contracts
                            //
                            if (plansInfo.assets != null) {
                                for (DataStore.Asset item : plansInfo.assets) {
                                    TripContract contract = new TripContract();
                                    // An existing contract is left unchanged; only unseen contract
                                    // ids are inserted.
                                    if (!contract.loadById(context, item.contractId)) {
                                        contract.contractId = item.contractId;
                                        contract.guid = item.guid;
                                        contract.number = item.number;
                                        contract.taskId = item.taskId;
                                        contract.insertFromContext(context);
                                    }
                                    if (item.versions != null) {
                                        for (DataStore.Version version : item.versions) {
                                            TripContractKey key = new TripContractKey();
                                            // Keys, unlike contracts, are refreshed on every run:
                                            // new ones are inserted under their contract, existing
                                            // ones get copied fields and an update.
                                            if (!key.loadById(context, version.keyId)) {
                                                key.keyId = version.keyId;
                                                key.contractId = item.contractId;
                                                TripDataMapper.copyContractFields(key, version);
                                                key.insertFromContext(context);
                                            } else {
                                                TripDataMapper.copyContractFields(key, version);
                                                key.updateFromContext(context);
                                            }
                                        }
                                    }
                                }
                            }
                            //
                            // projects
                            //
                            if (plansInfo.projects != null) {
                                // Planned jobs are indexed by id so local jobs no longer in the
                                // plan can be deleted before the plan's jobs are inserted or
                                // updated. For example, local jobs 1, 2, 3 against planned 2, 3, 4
                                // delete 1, update 2 and 3 and insert 4. A plan with no project
                                // list deletes every local job instead.
                                Map<Long, DataStore.Project> plannedJobs = new HashMap<Long, DataStore.Project>();
                                for (DataStore.Project item : plansInfo.projects)
                                    plannedJobs.put(item.id, item);
                                // Deletion goes through every stored TripJob, not only those of
                                // this trip.
                                List<TripJob> localJobs = DatabaseManager.queryAllWith(context, TripJob.class, null, null, null);
                                for (TripJob item : localJobs) {
                                    if (!plannedJobs.containsKey(item.id))
                                        item.deleteFromContext(context);
                                }
                                for (DataStore.Project item : plansInfo.projects) {
                                    TripJob job = new TripJob();
                                    // Status, dates and done count are set only on insert; an
                                    // existing job gets just the fields copyTripFields copies.
                                    if (!job.loadById(context, item.id)) {
                                        job.id = item.id;
                                        job.tripId = plansInfo.tripId;
                                        job.tripContractId = item.contractId;
                                        job.realStartDate = item.realStartDate;
                                        job.realEndDate = item.realEndDate;
                                        job.status = item.status;
                                        job.doneOccurrenceCount = item.doneOccurrenceCount;
                                        TripDataMapper.copyTripFields(job, item);
                                        job.insertFromContext(context);
                                    } else {
                                        TripDataMapper.copyTripFields(job, item);
                                        job.updateFromContext(context);
                                    }
                                }
                            } else DatabaseManager.deleteAll(context, "TripJob");
                        } else failure = true;
                    } else failure = true;
                }
                //
                // finalize
                //
                if (!failure) {
                    StringUtils.sendBroadcast(context, "Broadcast.TRIP_CHANGE", null);
                    JobNotifications.updateAlarmNotification(false);
                }
                return !failure;
            }
            return false;
        }
        return true;
    }

}
