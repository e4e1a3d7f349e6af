package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.ApplicationManager;
import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.business.ActionQueue;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BreakManager;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.business.LockManager;
import com.nortedor.mpost.business.MissionManager;
import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.business.ShiftManager;
import com.nortedor.mpost.business.dom.AssignedOpenEventDataBSO;
import com.nortedor.mpost.business.dom.CustomFieldValueBSO;
import com.nortedor.mpost.business.dom.EventOccurrenceBSO;
import com.nortedor.mpost.business.dom.MapElementCoordinateBSE;
import com.nortedor.mpost.business.dom.PasswordBagBSE;
import com.nortedor.mpost.business.dom.TripJobTaskBSE;
import com.nortedor.mpost.business.dom.TripLunchBreakBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.ActionLogDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityClientDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityContractDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.dataaccess.dom.AffiliationDAE;
import com.nortedor.mpost.dataaccess.dom.AssignableUserDAE;
import com.nortedor.mpost.dataaccess.dom.AssignedOpenEventDAE;
import com.nortedor.mpost.dataaccess.dom.AuditChangeRecordDAE;
import com.nortedor.mpost.dataaccess.dom.AuditDAE;
import com.nortedor.mpost.dataaccess.dom.AuditNonComplianceActionDAE;
import com.nortedor.mpost.dataaccess.dom.AuditNonComplianceDAE;
import com.nortedor.mpost.dataaccess.dom.AuditorCenterOfOperationDAE;
import com.nortedor.mpost.dataaccess.dom.AuditorDAE;
import com.nortedor.mpost.dataaccess.dom.AuditorDomainOfExpertiseDAE;
import com.nortedor.mpost.dataaccess.dom.BreakAllowanceDAE;
import com.nortedor.mpost.dataaccess.dom.BreakBucketOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.BreakBucketTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.BreakTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignAttributeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryToCampaignAttributeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionAnomalyDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementToCampaignAttributeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignHierarchyLevelDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignHierarchyNodeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignIconDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignMapDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignToCampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CenterOfOperationDAE;
import com.nortedor.mpost.dataaccess.dom.CertifiedMessageDAE;
import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.dataaccess.dom.CourseDAE;
import com.nortedor.mpost.dataaccess.dom.CustomListDAE;
import com.nortedor.mpost.dataaccess.dom.CustomListItemDAE;
import com.nortedor.mpost.dataaccess.dom.DomainOfExpertiseDAE;
import com.nortedor.mpost.dataaccess.dom.DomainOfExpertiseOperationCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.DueReportRuleDAE;
import com.nortedor.mpost.dataaccess.dom.EventAuthorizationDAE;
import com.nortedor.mpost.dataaccess.dom.EventDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldConditionalPostOrderDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldItemDAE;
import com.nortedor.mpost.dataaccess.dom.EventInstructionDAE;
import com.nortedor.mpost.dataaccess.dom.EventSubFormDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckItemDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckListDAE;
import com.nortedor.mpost.dataaccess.dom.FleetVehicleDAE;
import com.nortedor.mpost.dataaccess.dom.FleetVehicleReportTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.GdprPolicyDAE;
import com.nortedor.mpost.dataaccess.dom.GuardroomMaterialDAE;
import com.nortedor.mpost.dataaccess.dom.InstructionAuthorizationDAE;
import com.nortedor.mpost.dataaccess.dom.InstructionDAE;
import com.nortedor.mpost.dataaccess.dom.LanguageDAE;
import com.nortedor.mpost.dataaccess.dom.LockBunchReferenceDAE;
import com.nortedor.mpost.dataaccess.dom.LockDAE;
import com.nortedor.mpost.dataaccess.dom.LockInstallationDAE;
import com.nortedor.mpost.dataaccess.dom.LockInstallationLevelDAE;
import com.nortedor.mpost.dataaccess.dom.MailDAE;
import com.nortedor.mpost.dataaccess.dom.MailRecipientDAE;
import com.nortedor.mpost.dataaccess.dom.MailUserDAE;
import com.nortedor.mpost.dataaccess.dom.MapDAE;
import com.nortedor.mpost.dataaccess.dom.MapElementDAE;
import com.nortedor.mpost.dataaccess.dom.MissionOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.NonComplianceItemDAE;
import com.nortedor.mpost.dataaccess.dom.NonComplianceTopicDAE;
import com.nortedor.mpost.dataaccess.dom.NonComplianceTopicPropertyVendorDAE;
import com.nortedor.mpost.dataaccess.dom.OperationCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingVehicleAddedDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingVehicleDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationRuleDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationSanctionDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationTypeDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationTypeGroupDAE;
import com.nortedor.mpost.dataaccess.dom.PersonCompanyDAE;
import com.nortedor.mpost.dataaccess.dom.PropertyDAE;
import com.nortedor.mpost.dataaccess.dom.PttChannelDAE;
import com.nortedor.mpost.dataaccess.dom.RoleDAE;
import com.nortedor.mpost.dataaccess.dom.RoundIncidentDAE;
import com.nortedor.mpost.dataaccess.dom.ScheduledEventDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.dataaccess.dom.ShiftInfoDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingReminderDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingReminderToAckDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingSessionContentDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingSessionDAE;
import com.nortedor.mpost.dataaccess.dom.TranslationDAE;
import com.nortedor.mpost.dataaccess.dom.TranslationSetDAE;
import com.nortedor.mpost.dataaccess.dom.TripContractDAE;
import com.nortedor.mpost.dataaccess.dom.TripContractKeyDAE;
import com.nortedor.mpost.dataaccess.dom.TripDAE;
import com.nortedor.mpost.dataaccess.dom.TripJobDAE;
import com.nortedor.mpost.dataaccess.dom.TripMaterialDAE;
import com.nortedor.mpost.dataaccess.dom.UserRightCacheDAE;
import com.nortedor.mpost.dataaccess.dom.UserScheduleDAE;
import com.nortedor.mpost.dataaccess.dom.VendorDAE;
import com.nortedor.mpost.dataaccess.dom.VisitCustomFieldDAE;
import com.nortedor.mpost.dataaccess.dom.VisitCustomFieldItemDAE;
import com.nortedor.mpost.dataaccess.dom.VisitSubFormDAE;
import com.nortedor.mpost.dataaccess.dom.VisitTypeDAE;
import com.nortedor.mpost.queued.action.CertifiedMessageDeliveredQAE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IGPSManager.GPSCoordinates;
import com.nortedor.shared.IMobileGuardManager.ActionLogMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityActionLogMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityClientMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityContractMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityMGE;
import com.nortedor.shared.IMobileGuardManager.ActivityRefDataMGE;
import com.nortedor.shared.IMobileGuardManager.AffiliationMGE;
import com.nortedor.shared.IMobileGuardManager.ApplicationUserMGE;
import com.nortedor.shared.IMobileGuardManager.BreakActionLogMGE;
import com.nortedor.shared.IMobileGuardManager.CompanyUserMGE;
import com.nortedor.shared.IMobileGuardManager.CourseMGE;
import com.nortedor.shared.IMobileGuardManager.CourseStripMGE;
import com.nortedor.shared.IMobileGuardManager.CustomListItemMGE;
import com.nortedor.shared.IMobileGuardManager.CustomListMGE;
import com.nortedor.shared.IMobileGuardManager.ParkingVehicleMGE;
import com.nortedor.shared.IMobileGuardManager.ParkingViolationMGE;
import com.nortedor.shared.IMobileGuardManager.ParkingViolationRuleMGE;
import com.nortedor.shared.IMobileGuardManager.ScheduleMGE;
import com.nortedor.shared.IMobileGuardManager.SyncLongEntityDataMGE;
import com.nortedor.shared.IMobileGuardManager.SyncStrEntityDataMGE;
import com.nortedor.shared.IMobileGuardManager.TrainingReminderMGE;
import com.nortedor.shared.IMobileGuardManager.UserStripMGE;
import com.nortedor.shared.IMobileGuardManager.UserTrainingDataMGE;
import com.nortedor.shared.IMobileGuardManager.VisitCustomFieldItemMGE;
import com.nortedor.shared.IMobileGuardManager.VisitCustomFieldMGE;
import com.nortedor.shared.IMobileGuardManager.VisitSubFormMGE;
import com.nortedor.shared.IMobileGuardManager.VisitTypeMGE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools.Dates;
import com.nortedor.shared.Tools.Strings;
import com.nortedor.shared.Tools.Types.KeyValuePair;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/***************************************************
 *
 * Internal apis for remote data access
 *
 **************************************************/
/**
 * Static helpers that pull reference data from the mobile guard manager into the local database;
 * each nested class only has static methods and cannot be instantiated.
 *
 * Local mirror of server-side reference data, one nested class per kind of data, each pulling from
 * the mobile guard manager into the local database.
 *
 * Pulls data from the mobile guard manager into the local database. Each sync fetches a list of
 * IDs, works out which ones are new or changed, then loads their details in capped batches. Every
 * method returns false when a server call or a batch comes back incomplete.
 *
 * Remote-data synchronisation (custom lists, courses, company users, etc.).
 * Remote access goes through {@link com.nortedor.shared.IMobileGuardManager},
 * local storage through {@link DataContext}.
 *
 * Pulls reference and audit data from the mobile guard manager into the local database. Each pass
 * either compares server state dates with local rows or replaces a table wholesale. Each boolean
 * result reports whether everything requested arrived.
 *
 * Groups the routines that pull reference data from the mobile guard manager into the local
 * database. Each synchronize returns true only when every requested item was stored.
 */
@SuppressWarnings("ALL")
public class Remote {
    public static class VisitType {
        /**
         * Returns false if the server list is null or any batch fails to load; batches loaded
         * before a failure stay committed.
         */
        public static boolean synchronize(Context context) {
            boolean result = false;

            IMobileGuardManager mobileGuardManager = Repository.getMobileGuardManager();
            List<Tools.Types.KeyValuePair<String, Date>> visitTypes = mobileGuardManager.getVisitTypes();
            if (visitTypes != null){
                // Maps each server visit type id to its state date; a duplicate id keeps the last
                // date seen.
                Map<String, Date> toLoad = new HashMap<>();
                for(Tools.Types.KeyValuePair<String, Date> pair : visitTypes){
                    toLoad.put(pair.getKey(), pair.getValue());
                }

                // Check existing visit types
                for (VisitTypeDAE visitType : DataContext.findAll(context, VisitTypeDAE.class)) {
                    String id = visitType.getId();
                    // A local type the server no longer lists looks up null here.
                    Date stateDate = toLoad.get(id);

                    // Matching types are dropped from toLoad so only changed or new ids are
                    // fetched.
                    if (Tools.Dates.equals(stateDate, visitType.getStateDate(), true)) {
                        // up-to-date
                        toLoad.remove(id);
                    } else {
                        // state date differs, delete so it will be reloaded
                        String[] args = new String[] { id };

                        // Children are deleted from the deepest level up, because each subquery
                        // reaches the type through VisitSubForm and VisitCustomField rows that
                        // must still exist.
                        DataContext.deleteTable(context, VisitCustomFieldItemDAE.class, "FK_VisitCustomField IN (SELECT Id FROM VisitCustomField WHERE FK_VisitSubForm IN (SELECT Id FROM VisitSubForm WHERE FK_VisitType=?))", args);
                        DataContext.deleteTable(context, VisitCustomFieldDAE.class, "FK_VisitSubForm IN (SELECT Id FROM VisitSubForm WHERE FK_VisitType=?)", args);
                        DataContext.deleteTable(context, VisitSubFormDAE.class, "FK_VisitType=?", args);

                        visitType.delete(context);
                    }
                }

                // load everything
                List<String> ids = new ArrayList<>(toLoad.keySet());
                // Starts true so an empty id list returns success without any server call.
                result = true;
                // Loads in batches of at most 10 and stops at the first failed batch; for example,
                // 23 ids give batches of 10, 10 and 3.
                while (!ids.isEmpty() && result) {
                    int count = ids.size();

                    if (count >= 10) {
                        count = 10;
                    } else {
                        count = ids.size();
                    }

                    List<String> batch = new ArrayList<>(count);
                    // Takes ids from the end of the list so each removal shifts no elements.
                    int i = ids.size() - 1;
                    for (int c = 0; c < count; c++) {
                        batch.add(ids.get(i));
                        ids.remove(i);
                        i--;
                    }
                    result = loadVisitTypes(context, batch);
                }
            }

            return result;
        }

        /**
         * Checks if all visit types are present in the local datastore.
         * If not, the missing visit types are requested and loaded synchronously.
         * Assumes that it is Not running from the UI thread.
         *
         * @param ids Set of ids for the visit types expected to be present.
         * @return Boolean indicating if the operation was successful
         */
        public static boolean ensureVisitTypes(Context context, Set<String> ids) {
            // A null or empty id set counts as success.
            boolean result = true;
            List<String> toLoad = new ArrayList<>();

            // get ids that are not in datastore
            if (ids != null) {
                // One instance is reused only to test whether each id is already stored.
                VisitTypeDAE dae = new VisitTypeDAE();
                for (String id : ids) {
                    if (!dae.load(context, id)) {
                        toLoad.add(id);
                    }
                }
            }

            if (!toLoad.isEmpty()) {
                result = loadVisitTypes(context, toLoad);
            }

            return result;
        }

        /**
         * Loads the visit types specified by the toLoad list
         * @param context Application context
         * @param toLoad List of ids to load
         * @return boolean indicating if the operation was successful
         */
        private static boolean loadVisitTypes(Context context, List<String> toLoad) {
            boolean result = true;

            if (toLoad != null && !toLoad.isEmpty()) {
                // load
                List<VisitTypeMGE> types = Repository.getMobileGuardManager().getVisitTypesDetails(toLoad);

                // If a custom list or canvas file cannot be made available, nothing is inserted
                // and toLoad stays non-empty, so the result is false.
                if (types != null && dependenciesLoaded(context, types)) {
                    // insert into datastore
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    // The whole tree for all returned types goes in one transaction, so an
                    // exception rolls back every insert in the batch.
                    db.beginTransaction();
                    try {
                        for (VisitTypeMGE type : types) {
                            VisitTypeDAE visitType = new VisitTypeDAE();
                            // An already stored type is left as is, and its subforms are not
                            // touched either; children are inserted only under a newly inserted
                            // type.
                            if (!visitType.load(db, type.Id)) {
                                visitType.setId(type.Id);
                                visitType.setName(type.Name);
                                visitType.setIsGroup(type.IsGroup);
                                visitType.setIsRequireValidation(type.IsRequireValidation);
                                visitType.setIsAccompanied(type.IsAccompanied);
                                visitType.setIsBadgePrinting(type.IsBadgePrinting);
                                visitType.setIsPermissionRequired(type.IsPermissionRequired);
                                visitType.setTrackOut(type.TrackOut);
                                visitType.setUseOutComment(type.UseOutComment);
                                visitType.setMemo(type.Memo);
                                visitType.setLanguageID(type.LanguageID);
                                visitType.setActive(type.Active);
                                // The state date is passed through its POSIX value before it is
                                // stored; synchronize compares this stored value with the server's
                                // date.
                                visitType.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(type.StateDate)));

                                visitType.insert(db);

                                // subforms
                                if (type.SubForms != null) {
                                    for (VisitSubFormMGE sf : type.SubForms) {
                                        VisitSubFormDAE subForm = new VisitSubFormDAE();
                                        if (!subForm.load(db, sf.Id)) {
                                            subForm.setId(sf.Id);
                                            subForm.setVisitTypeID(type.Id);
                                            subForm.setRank(sf.Rank);
                                            subForm.setType(sf.Type);
                                            subForm.setIsMandatory(sf.IsMandatory);
                                            subForm.setIsVisitorName(sf.IsVisitorName);
                                            subForm.setIsVisitorPicture(sf.IsVisitorPicture);
                                            subForm.setIsVisitorCompany(sf.IsVisitorCompany);
                                            subForm.setCustomName(sf.CustomSubFormName);
                                            subForm.setForCheckout(sf.ForCheckout);
                                            subForm.insert(db);

                                            // custom fields
                                            if (sf.CustomFields != null) {
                                                for (VisitCustomFieldMGE cf : sf.CustomFields) {
                                                    VisitCustomFieldDAE customField = new VisitCustomFieldDAE();
                                                    if (!customField.load(db, cf.Id)) {
                                                        customField.setId(cf.Id);
                                                        customField.setVisitSubFormID(sf.Id);
                                                        customField.setName(cf.Name);
                                                        customField.setIsMandatory(cf.IsMandatory);
                                                        customField.setRank(cf.Rank);
                                                        customField.setType(cf.Type);
                                                        customField.setImageCanvasUrl(cf.ImageCanvasUrl);
                                                        customField.setCustomListID(cf.CustomListID);
                                                        customField.setTag(cf.Tag);
                                                        customField.insert(db);

                                                        // custom field items
                                                        if (cf.Items != null) {
                                                            for (VisitCustomFieldItemMGE cfi : cf.Items) {
                                                                VisitCustomFieldItemDAE customFieldItem = new VisitCustomFieldItemDAE();
                                                                if (!customFieldItem.load(db, cfi.Id)) {
                                                                    customFieldItem.setId(cfi.Id);
                                                                    customFieldItem.setVisitCustomFieldID(cf.Id);
                                                                    customFieldItem.setCaption(cfi.Caption);
                                                                    customFieldItem.setRank(cfi.Rank);
                                                                    customFieldItem.insert(db);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Removed even when the type already existed, because it counts as
                            // present.
                            toLoad.remove(type.Id);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }

                result = toLoad.isEmpty();
            }

            return result;
        }

        /**
         * Returns false as soon as one custom field refers to a custom list or image canvas file
         * that cannot be ensured. Fields with empty references are skipped.
         */
        private static boolean dependenciesLoaded(Context context, List<VisitTypeMGE> types) {
            boolean result = true;

            if (types != null) {
                for (VisitTypeMGE vt : types) {
                    if (vt.SubForms != null) {
                        for (VisitSubFormMGE sf : vt.SubForms) {
                            if (sf.CustomFields != null) {
                                for (VisitCustomFieldMGE cf : sf.CustomFields) {
                                    if (!Tools.Strings.isEmpty(cf.CustomListID) && !CustomList.ensureLoaded(context, cf.CustomListID)) {
                                        result = false;
                                        // This break only leaves the field loop; the result checks
                                        // below end the outer loops.
                                        break;
                                    }
                                    if (!Tools.Strings.isEmpty(cf.ImageCanvasUrl) && !FileManager.ensureAndPokeSiteFile(context, cf.ImageCanvasUrl)) {
                                        result = false;
                                        break;
                                    }
                                }

                                if (!result) {
                                    break;
                                }
                            }
                        }

                        if (!result) {
                            break;
                        }
                    }
                }
            }

            return result;
        }

        private VisitType() {}
    }

    public static class UserTrainingData {
        /**
         * Returns false when the server returns no data or any database step throws; the
         * transaction is then rolled back.
         */
        public static boolean synchronize(Context context) {
            boolean result;
            IMobileGuardManager mg = Repository.getMobileGuardManager();
            UserTrainingDataMGE trainingData = mg.getUserTrainingData();
            result = trainingData != null;

            if (result) {
                SupportSQLiteDatabase db = DataContext.getDatabase(context);
                db.beginTransaction();
                try {
                    // reminders
                    TrainingReminderDAE reminder;
                    // Reminders are only added: a stored reminder with the same id is kept
                    // unchanged and is never deleted here.
                    if (trainingData.TrainingReminders != null) {
                        for (TrainingReminderMGE item : trainingData.TrainingReminders) {
                            reminder = new TrainingReminderDAE();
                            if (!reminder.load(db, item.Guid)) {
                                reminder.setId(item.Guid);
                                reminder.setName(item.Name);
                                reminder.setLocation(item.Location);
                                reminder.setComment(item.Comment);
                                reminder.setDate(item.ScheduledDate);
                                reminder.insert(db);
                            }
                        }
                    }

                    // Unlike reminders, the acknowledgement table is cleared and rebuilt from the
                    // server list on every sync.
                    DataContext.deleteTable(db, TrainingReminderToAckDAE.class);
                    TrainingReminderToAckDAE ack;
                    if (trainingData.ToAcknowledges != null) {
                        for (TrainingReminderMGE item : trainingData.ToAcknowledges) {
                            ack = new TrainingReminderToAckDAE();
                            ack.setId(item.Guid);
                            ack.setName(item.Name);
                            ack.setDate(item.ScheduledDate);
                            ack.insert(db);
                        }
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    result = false;
                } finally {
                    db.endTransaction();
                }
            }

            return result;
        }

        private UserTrainingData() {}
    }

    public static class UserSchedule {
        /**
         * Replaces the whole local schedule with the server's list; a null list leaves the table
         * untouched and returns false.
         */
        public static boolean synchronize(Context context) {
            boolean result;
            IMobileGuardManager mg = Repository.getMobileGuardManager();
            List<ScheduleMGE> data = mg.getUserSchedule();
            result = data != null;

            if (result) {
                SupportSQLiteDatabase db = DataContext.getDatabase(context);
                db.beginTransaction();
                // The delete runs after beginTransaction, so it is undone together with the
                // inserts if an insert throws.
                db.delete("UserSchedule", null, null);
                try {
                    UserScheduleDAE entry;
                    for (ScheduleMGE item : data) {
                        entry = new UserScheduleDAE();
                        entry.setId(item.Id);
                        entry.setScheduledStartDate(item.ScheduledStartDate);
                        entry.setScheduledEndDate(item.ScheduledEndDate);
                        entry.setRealStartDate(item.RealStartDate);
                        entry.setRealEndDate(item.RealEndDate);
                        entry.setFunctionName(item.FunctionName);
                        entry.setGuardroomName(item.GuardroomName);
                        entry.insert(db);
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    result = false;
                } finally {
                    db.endTransaction();
                }
            }

            return result;
        }

        private UserSchedule() {}
    }

    public static class Trip
    {
        /**
         * Synchronizes the single active trip of the logged-in user.
         * Returns false if the trip could not be fetched or any required dependency
         * could not be loaded.
         **/
        public static boolean synchronize(Context context)
        {
            boolean success = false;

            IMobileGuardManager.GetUserTripResult remote = Repository.getMobileGuardManager().getUserTrip();
            // A null result means the request failed, so false is returned and local data is kept.
            // A null TripID means no active trip: local trip data is cleared and true is returned.
            if(remote != null)
            {
                if(remote.TripID != null)
                    return synchronizeTrip(context, remote.TripID);
                else
                    clearLocalTrip(context);

                success = true;
            }

            return success;
        }

        private static boolean synchronizeTrip(Context context, long tripID)
        {
            boolean success = false;

            // A local trip with a different ID is wiped before the detail request. It stays wiped
            // even if that request or loading its dependencies fails.
            TripDAE localTrip = DOMServices.Trip.getCurrent();
            if(localTrip != null && localTrip.getId() != tripID)
                clearLocalTrip(context);

            IMobileGuardManager.TripMGE remote = Repository.getMobileGuardManager().getUserTripDetail(tripID);
            // Dependencies are loaded before anything is written. If any of them fails, the trip
            // tables are left untouched and false is returned.
            if(remote != null && ensureDependencies(context, remote))
            {
                success = true;

                TripDAE local = new TripDAE();

                // When no local row exists for this trip, it is treated as new. Its template,
                // materials, contracts and keys are rebuilt from scratch, and the contract loop
                // below refills the two contract tables just emptied.
                if(!local.load(context, tripID))
                {
                    DataContext.Delete(context, "FleetVehicleReportTemplate");

                    Long templateID = null;
                    if(remote.VehicleReportTemplate != null)
                    {
                        templateID = remote.VehicleReportTemplate.Id;

                        FleetVehicleReportTemplateDAE template = new FleetVehicleReportTemplateDAE();
                        template.setId(templateID);
                        template.setType(remote.VehicleReportTemplate.Type);
                        template.setExteriorCheckPictureURL(remote.VehicleReportTemplate.ExteriorCheckPictureURL);
                        template.setCustomListID(remote.VehicleReportTemplate.CustomListID);
                        template.insert(context);
                    }

                    Long vehicleID = null;
                    if(remote.VehicleAssignment != null)
                        vehicleID = remote.VehicleAssignment.FleetVehicleID;

                    local.setId(remote.Id);
                    local.setFleetVehicleReportTemplateID(templateID);
                    local.setFleetVehicleID(vehicleID);
                    local.setRealStartDate(remote.RealStartDate);
                    local.setRealEndDate(remote.RealEndDate);
                    local.setCheckMaterialStart(remote.MaterialCheckStart);
                    local.setCheckMaterialEnd(remote.MaterialCheckEnd);
                    setUpdatableTripFields(local, remote);
                    local.insert(context);

                    // New trip: (re-)sync related entities
                    DataContext.Delete(context, "TripMaterial");
                    if(remote.Materials != null)
                    {
                        for(IMobileGuardManager.TripMaterialMGE remoteMat : remote.Materials)
                        {
                            TripMaterialDAE localMat = new TripMaterialDAE();
                            localMat.setId(remoteMat.Id);
                            localMat.setTripID(remote.Id);
                            localMat.setName(remoteMat.Name);
                            localMat.setRank(remoteMat.Rank);
                            // 0 means the trip has not started yet. +1 or -1 records whether the
                            // material was checked at startup.
                            localMat.setCheckStart((remote.RealStartDate != null) ? (remoteMat.CheckedAtStartup ? +1 : -1) : 0);
                            localMat.setCheckEnd(0);
                            localMat.insert(context);
                        }
                    }

                    DataContext.Delete(context, "TripContract");
                    DataContext.Delete(context, "TripContractKey");
                }
                else
                {
                    setUpdatableTripFields(local, remote);
                    local.update(context);
                }

                if(remote.Contracts != null)
                {
                    for(IMobileGuardManager.TripContractMGE remoteCon : remote.Contracts)
                    {
                        TripContractDAE localCon = new TripContractDAE();
                        // A contract row that already exists is kept as it is. Only its keys below
                        // are inserted or refreshed.
                        if(!localCon.load(context, remoteCon.Id))
                        {
                            localCon.setId(remoteCon.Id);
                            localCon.setNumber(remoteCon.Number);
                            localCon.setTaskID(remoteCon.TaskID);
                            localCon.insert(context);
                        }

                        if(remoteCon.Keys != null)
                        {
                            for(IMobileGuardManager.TripContractKeyMGE remoteKey : remoteCon.Keys)
                            {
                                TripContractKeyDAE localKey = new TripContractKeyDAE();
                                if(!localKey.load(context, remoteKey.Id))
                                {
                                    localKey.setId(remoteKey.Id);
                                    localKey.setTripContractID(remoteCon.Id);
                                    setUpdatableKeyFields(localKey, remoteKey);
                                    localKey.insert(context);
                                }
                                else
                                {
                                    setUpdatableKeyFields(localKey, remoteKey);
                                    localKey.update(context);
                                }
                            }
                        }
                    }
                }

                if(remote.Jobs != null)
                {
                    // If the remote list repeats an ID, the map keeps the last entry. The loop
                    // below inserts the first occurrence and updates it with the later ones.
                    Map<Long, IMobileGuardManager.TripJobMGE> remoteJobs = new HashMap<>();
                    for(IMobileGuardManager.TripJobMGE remoteJob : remote.Jobs)
                        remoteJobs.put(remoteJob.Id, remoteJob);

                    // The TripJob table is assumed to hold only this trip's jobs, so any row
                    // missing from the remote list is deleted regardless of its trip.
                    List<TripJobDAE> localJobs = DataContext.findAll(context, TripJobDAE.class);
                    for(TripJobDAE localJob : localJobs)
                    {
                        if(!remoteJobs.containsKey(localJob.getId()))
                            localJob.delete(context);
                    }

                    for(IMobileGuardManager.TripJobMGE remoteJob : remote.Jobs)
                    {
                        TripJobDAE localJob = new TripJobDAE();
                        if(!localJob.load(context, remoteJob.Id))
                        {
                            // Dates, status and done count are taken from the remote only on
                            // insert. After that the local values are kept across
                            // synchronizations.
                            localJob.setId(remoteJob.Id);
                            localJob.setTripID(remote.Id);
                            localJob.setTripContractID(remoteJob.TripContractID);
                            localJob.setRealStartDate(remoteJob.RealStartDate);
                            localJob.setRealEndDate(remoteJob.RealEndDate);
                            localJob.setStatus(remoteJob.Status);
                            localJob.setDoneOccurrenceCount(remoteJob.DoneOccurrenceCount);
                            setUpdatableJobFields(localJob, remoteJob);
                            localJob.insert(context);
                        }
                        else
                        {
                            setUpdatableJobFields(localJob, remoteJob);
                            localJob.update(context);
                        }
                    }
                }
                else
                {
                    // No jobs on the remote: remove all local jobs
                    DataContext.Delete(context, "TripJob");
                }
            }

            return success;
        }

        private static void setUpdatableJobFields(TripJobDAE local, IMobileGuardManager.TripJobMGE remote)
        {
            local.setName(remote.Name);
            local.setRank(remote.Rank);
            local.setType(remote.Type);
            local.setDescription(remote.Description);
            local.setCustomerName(remote.CustomerName);
            local.setSiteName(remote.SiteName);
            local.setSiteAddress(remote.SiteAddress);
            local.setSitePhone(remote.SitePhone);
            // Without remote coordinates, both latitude and longitude are cleared, so stale
            // positions do not survive.
            if(remote.Coordinates != null)
            {
                local.setSiteLatitude(remote.Coordinates.Latitude);
                local.setSiteLongitude(remote.Coordinates.Longitude);
            }
            else
            {
                local.setSiteLatitude(null);
                local.setSiteLongitude(null);
            }
            local.setAlarmCentral(remote.AlarmCentral);
            local.setAlarmTypeFlags(remote.AlarmTypeFlags);
            local.setAlarmSystem(remote.AlarmSystem);
            local.setAlarmLocation(remote.AlarmLocation);
            local.setAlarmKeyboardLocation(remote.AlarmKeyboardLocation);
            local.setAlarmCodeArm(remote.AlarmCodeArm);
            local.setAlarmCodeDisarm(remote.AlarmCodeDisarm);
            local.setAlarmResetCode(remote.AlarmResetCode);
            local.setAlarmAccessCode(remote.AlarmAccessCode);
            local.setScheduledStartDate(remote.ScheduledStartDate);
            local.setScheduledEndDate(remote.ScheduledEndDate);
            local.setLastPerformingStartDate(remote.LastPerformingStartDate);
            local.setDurationSeconds(remote.DurationSeconds);
            // A scheduled count of 0 or below is stored as 1.
            local.setScheduledOccurrenceCount((remote.ScheduledOccurrenceCount > 0) ? remote.ScheduledOccurrenceCount : 1);
            local.setAlarmDescription(remote.AlarmDescription);
            local.setAlarmReceiveDate(remote.AlarmReceiveDate);
            local.setAlarmReceivedBy(remote.AlarmReceivedBy);
            // A null Assets value is stored as an empty string. Surrounding whitespace is trimmed.
            local.setAssets(Tools.Strings.emptyIfNull(remote.Assets).trim());
            local.setTasks(mapToTripJobTaskBSEList(remote.Tasks));
            local.setMandatoryReportIDs(remote.MandatoryReportIDs);

            // Remote filled IDs are added to the existing collection. IDs already recorded locally
            // are never removed here.
            if(remote.FilledReportIDs != null)
                local.getFilledEventIDs().addAll(remote.FilledReportIDs);

            local.setRequireReportToClose(remote.RequireReportToClose);
        }

        private static void setUpdatableKeyFields(TripContractKeyDAE local, IMobileGuardManager.TripContractKeyMGE remote)
        {
            local.setNumber(remote.Number);
            local.setName(remote.Name);
            local.setType(remote.Type);
            local.setValidFrom(remote.ValidFrom);
            local.setValidTo(remote.ValidTo);
            local.setLocationName(remote.LocationName);
            local.setLocationStreet(remote.LocationStreet);
            local.setLocationStreetNr(remote.LocationStreetNr);
            local.setLocationZipCode(remote.LocationZipCode);
            local.setLocationCity(remote.LocationCity);
            // Same rule as for job sites: missing coordinates clear the stored ones.
            if(remote.Coordinates != null)
            {
                local.setLocationLatitude(remote.Coordinates.Latitude);
                local.setLocationLongitude(remote.Coordinates.Longitude);
            }
            else
            {
                local.setLocationLatitude(null);
                local.setLocationLongitude(null);
            }
            local.setVaultNumber(remote.VaultNumber);
            local.setVaultCabinetNr(remote.VaultCabinetNr);
            local.setVaultKeyPosition(remote.VaultKeyPosition);
            local.setVaultName(remote.VaultName);
        }

        private static void setUpdatableTripFields(TripDAE local, IMobileGuardManager.TripMGE remote)
        {
            local.setName(remote.Name);
            local.setScheduledStartDate(remote.ScheduledStartDate);
            local.setScheduledEndDate(remote.ScheduledEndDate);
            // A missing lunch break clears any stored one.
            local.setLunchBreak((remote.LunchBreak != null) ? new TripLunchBreakBSE(remote.LunchBreak) : null);
            local.setMandatoryReportIDs(remote.MandatoryReportIDs);

            // Same merge as for jobs: locally recorded filled IDs are kept.
            if(remote.FilledReportIDs != null)
                local.getFilledEventIDs().addAll(remote.FilledReportIDs);
        }

        private static List<TripJobTaskBSE> mapToTripJobTaskBSEList(List<IMobileGuardManager.TripJobTaskMGE> tasks)
        {
            // Returns null, not an empty list, for both null and empty input.
            List<TripJobTaskBSE> result = null;

            if(tasks != null && !tasks.isEmpty())
            {
                result = new ArrayList<>(tasks.size());
                for(IMobileGuardManager.TripJobTaskMGE task : tasks)
                    result.add(new TripJobTaskBSE(task));
            }

            return result;
        }

        /**
         * Loads the entries referenced by the trip and all of its jobs:
         * the report template's custom list and picture, and the mandatory report events.
         *
         * Returns false if any reference could not be loaded.
         **/
        private static boolean ensureDependencies(Context context, IMobileGuardManager.TripMGE remote)
        {
            // A null remote counts as success. Failures are combined with &=, so the remaining
            // dependencies are still loaded after one fails.
            boolean success = true;

            if(remote != null)
            {
                if(remote.VehicleReportTemplate != null)
                {
                    if(!Tools.Strings.isEmpty(remote.VehicleReportTemplate.CustomListID))
                        success &= CustomList.ensureLoaded(context, remote.VehicleReportTemplate.CustomListID);

                    // The picture download does not affect the returned result.
                    if(!Tools.Strings.isEmpty(remote.VehicleReportTemplate.ExteriorCheckPictureURL))
                        FileManager.ensureAndPokeWorkFile(context, remote.VehicleReportTemplate.ExteriorCheckPictureURL);
                }

                // A set removes IDs that are shared between the trip and its jobs or repeated
                // across jobs. Event.ensureLoaded is called even when the set is empty.
                Set<String> ids = new HashSet<>();
                if(remote.MandatoryReportIDs != null)
                    ids.addAll(remote.MandatoryReportIDs);
                if(remote.Jobs != null)
                {
                    for(IMobileGuardManager.TripJobMGE job : remote.Jobs)
                    {
                        if(job.MandatoryReportIDs != null)
                            ids.addAll(job.MandatoryReportIDs);
                    }
                }

                success &= Event.ensureLoaded(context, ids);
            }

            return success;
        }

        private static void clearLocalTrip(Context context)
        {
            // Remove local trip and all of its details from DB
            DataContext.Delete(context, "Trip");
            DataContext.Delete(context, "TripContract");
            DataContext.Delete(context, "TripContractKey");
            DataContext.Delete(context, "TripMaterial");
            DataContext.Delete(context, "TripJob");

            // Vehicle reports are removed along with the trip they belong to.
            DataContext.Delete(context, "FleetVehicleReport");

            // The template is re-inserted with the next new trip
            DataContext.Delete(context, "FleetVehicleReportTemplate");
        }

        private Trip() {}
    }

    public static class Translation
    {
        /**
         * Synchronizes outdated translation sets. Returns true if all actually outdated
         * sets could be loaded; false if getting translations failed.
         **/
        public static boolean synchronize(Context context)
        {
            boolean success = false;

            ensureTranslationSets(context);

            List<IMobileGuardManager.TranslationSetMGE> sets = Repository.getMobileGuardManager().getTranslationSets();
            if(sets != null)
            {
                List<IMobileGuardManager.TranslationSetMGE> outdated = new ArrayList<>();

                for(IMobileGuardManager.TranslationSetMGE set : sets)
                {
                    TranslationSetDAE suppressable = DataContext.findBySql(
                            context,
                            TranslationSetDAE.class,
                            "SELECT * FROM TranslationSet WHERE Language=? AND Region=?",
                            new String[]{set.Language, set.Region}
                    );

                    // A set is only treated as outdated when a local row exists for its language
                    // and region and its state date differs from the server's. Server sets with no
                    // local row are skipped. Rows just inserted by ensureTranslationSets have no
                    // state date yet, so they count as outdated and are filled here.
                    if(suppressable != null && !Tools.Dates.equals(suppressable.getStateDate(), set.StateDate, true))
                        outdated.add(set);
                }

                boolean updated = true;
                for(IMobileGuardManager.TranslationSetMGE set : outdated)
                {
                    // Stops at the first failed set. Sets updated before it stay committed, and
                    // the later ones are retried on the next synchronize.
                    if(!(updated = updateTranslationSet(context, set)))
                        break;
                }

                success = updated;
            }

            // Cleanup dependencies
            DataContext.ExecuteSQLStatement(context, "DELETE FROM TranslationSet WHERE StateDate IS NULL");
            // Translations whose set row was just deleted are dropped here so no orphans remain.
            DataContext.ExecuteSQLStatement(context, "DELETE FROM Translation WHERE FK_TranslationSet NOT IN (SELECT DISTINCT Id FROM TranslationSet)");

            return success;
        }

        private static boolean updateTranslationSet(Context context, IMobileGuardManager.TranslationSetMGE set)
        {
            boolean success = false;

            IMobileGuardManager.TranslationSetMGE detail = Repository.getMobileGuardManager().getTranslationSetDetail(set.Language, set.Region);

            // A null detail is the only failure case and makes synchronize stop.
            if(detail != null)
            {
                TranslationSetDAE local = DataContext.findBySql(
                        context,
                        TranslationSetDAE.class,
                        "SELECT * FROM TranslationSet WHERE Language=? AND Region=?",
                        new String[]{set.Language, set.Region}
                );

                // If no local row matches, nothing is written, yet the update still counts as
                // successful.
                if(local != null)
                {
                    // Replace all translations of the set in a single transaction
                    SupportSQLiteDatabase dbContext = DataContext.getDatabase(context);
                    dbContext.beginTransaction();
                    try
                    {
                        // The foreign key refers to the local row ID, not to getId().
                        DataContext.deleteTable(dbContext, TranslationDAE.class, "FK_TranslationSet=?", new String[]{String.valueOf(local.getRowID())});

                        if(detail.Translations != null)
                        {
                            for(Tools.Types.KeyValuePair<String, String> localisation : detail.Translations)
                            {
                                TranslationDAE translation = new TranslationDAE();
                                translation.setTranslationSetID(local.getRowID());
                                translation.setKey(localisation.getKey());
                                translation.setValue(localisation.getValue());
                                translation.insert(dbContext);
                            }
                        }

                        local.setStateDate(detail.StateDate);
                        local.update(dbContext);

                        dbContext.setTransactionSuccessful();
                    }
                    finally
                    {
                        dbContext.endTransaction();
                    }
                }

                success = true;
            }

            return success;
        }

        private static void ensureTranslationSets(Context context)
        {
            List<RequiredTranslationSet> toEnsure = buildRequiredTranslationSets(context);

            for(RequiredTranslationSet tse : toEnsure)
            {
                TranslationSetDAE tseDAE = DataContext.findBySql(
                        context,
                        TranslationSetDAE.class,
                        "SELECT * FROM TranslationSet WHERE Language=? AND Region=?",
                        new String[]{tse.Language, tse.Region}
                );

                if(tseDAE == null)
                {
                    tseDAE = new TranslationSetDAE();
                    tseDAE.setLanguage(tse.Language);
                    tseDAE.setRegion(tse.Region);
                    tseDAE.insert(context);
                }
            }
        }

        private static List<RequiredTranslationSet> buildRequiredTranslationSets(Context context)
        {
            List<RequiredTranslationSet> result = new ArrayList<>();

            // Always ensure the default locale first
            result.add(new RequiredTranslationSet("", ""));

            // Add the last used locale
            String lastUsedLocale = Repository.getPersistentManager().getString(context, "LAST_USED_LOCALE");

            if(!Tools.Strings.isEmpty(lastUsedLocale))
            {
                // Format "<language>-...-<region>"
                String[] localeElements = lastUsedLocale.split("-");
                String language = (localeElements.length > 0) ? localeElements[0] : "";
                String region = (localeElements.length > 1) ? localeElements[localeElements.length - 1] : "";
                ensureLocale(result, language, region);
            }
            else
            {
                // Add the system default locale
                Locale defLoc = Locale.getDefault();
                ensureLocale(result, defLoc.getLanguage(), defLoc.getCountry());
            }

            // Add the languages the user has access to
            List<LanguageDAE> supportedLanguages = DataContext.findAll(context, LanguageDAE.class);
            if(supportedLanguages != null)
            {
                for(LanguageDAE language : supportedLanguages)
                    ensureLocale(result, language.getLanguage(), language.getRegion());
            }

            return result;
        }

        private static void ensureLocale(List<RequiredTranslationSet> toEnsure, String language, String region)
        {
            // The language-only set is always required, and it goes before the regional one. For
            // example ("de", "CH") adds ("de", "") and then ("de", "CH"), each only if absent.
            RequiredTranslationSet rtsLang = new RequiredTranslationSet(language, ""); // Language only
            // contains relies on equals below to avoid duplicates in the list.
            if(!toEnsure.contains(rtsLang))
                toEnsure.add(rtsLang);

            if(!Tools.Strings.isEmpty(region))
            {
                RequiredTranslationSet rts = new RequiredTranslationSet(language, region); // Language + Region
                if(!toEnsure.contains(rts))
                    toEnsure.add(rts);
            }
        }

        private static class RequiredTranslationSet
        {
            /**
             * The constructor turns null into "", so both fields are never null for instances
             * built here.
             */
            String Language, Region;

            @Override
            public boolean equals(Object obj)
            {
                boolean result = false;

                if(obj instanceof RequiredTranslationSet)
                {
                    RequiredTranslationSet other = (RequiredTranslationSet)obj;
                    result = (Language == null) ? (other.Language == null) : Language.equals(other.Language);
                    result = result && ((Region == null) ? (other.Region == null) : Region.equals(other.Region));
                }

                return result;
            }

            @Override
            public int hashCode()
            {
                // Equal Language and Region give equal combined strings, which keeps hashCode
                // consistent with equals.
                return Tools.Strings.emptyIfNull(Tools.Strings.combine(Language, Region, "_")).hashCode();
            }

            RequiredTranslationSet(String langCode, String countryCode)
            {
                Language = Tools.Strings.emptyIfNull(langCode);
                Region = Tools.Strings.emptyIfNull(countryCode);
            }
        }

        private Translation() {}
    }

    public static class TrainingSession {
        private TrainingSession() {
        }

        /**
         * Synchronize the set of TrainingSession adHoc local objects with the list available on the server
         * @param context Android application context
         * @return True if the training sessions were completely synchronized, false otherwise
         */
        public static boolean synchronize(Context context) {
            boolean ok = false;
            List<Tools.Types.KeyValuePair<String, Date>> serverTrainingSessions = Repository.getMobileGuardManager().getAdhocTrainingSessions();
            if (serverTrainingSessions != null) {
                Map<String, Date> serverCourses = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> pair: serverTrainingSessions) {
                    // If the server lists a key twice, the later date wins.
                    serverCourses.put(pair.getKey(), pair.getValue());
                }
                List<TrainingSessionDAE> localTrainingSessions = DataContext.FindCollectionBySql(context, TrainingSessionDAE.class, "SELECT * FROM TrainingSession");
                for (TrainingSessionDAE t: localTrainingSessions) {
                    String guid = t.getId();
                    // A local session the server no longer lists is compared against a null server
                    // date. Any session that fails this comparison is deleted. A matching session
                    // is removed from the map, so the map ends up holding only the sessions to
                    // download. A changed session is deleted here and then fetched again below,
                    // because its guid stays in the map.
                    if (!Tools.Dates.equals(serverCourses.get(guid), t.getStateDate(), true)) {
                        // The content rows point to the session through FK_TrainingSession. They
                        // are removed before the session itself so no content is left behind for a
                        // session that is gone.
                        DataContext.getDatabase(context).execSQL("DELETE FROM TrainingSessionContent WHERE FK_TrainingSession=?", new Object[] { guid });
                        DataContext.DeleteObject(context, t);
                    } else {
                        serverCourses.remove(guid);
                    }
                }
                ok = true;
                for (String guid: serverCourses.keySet()) {
                    // The loop stops at the first session that cannot be fetched, and the method
                    // then returns false. Sessions already saved stay saved. The rest are still
                    // missing locally, so the next synchronize picks them up again.
                    ok = TrainingSession.ensureLoaded(context, guid);
                    if (!ok) break;
                }
            }
            return ok;
        }

        private static int getCoursesDurationMinutes(List<IMobileGuardManager.AdhocTrainingSessionContentMGE> contents) {
            int durationMinutes = 0;
            if (contents != null) {
                for (IMobileGuardManager.AdhocTrainingSessionContentMGE c: contents) {
                    durationMinutes+= c.CourseDurationMinutes;
                }
            }
            return durationMinutes;
        }

        private static boolean ensureLoaded(Context context, String guid) {
            boolean ok = true;
            TrainingSessionDAE t = DataContext.FindObjectById(context, TrainingSessionDAE.class, guid);
            // The server is contacted only when the session is missing locally. False means the
            // server returned no detail for this guid.
            if (t == null) {
                IMobileGuardManager.AdhocTrainingSessionMGE sessionMGE = Repository.getMobileGuardManager().getAdhocTrainingSessionDetail(guid);
                if (sessionMGE != null) {
                    t = new TrainingSessionDAE(sessionMGE.Guid);
                    t.setServerId(sessionMGE.Id);
                    t.setStateDate(sessionMGE.StateDate);
                    t.setScheduledDate(sessionMGE.ScheduledDate);
                    t.setStatus(sessionMGE.Status);
                    t.setParticipantGUID(sessionMGE.ParticipantGUID);
                    t.setOfficerID(sessionMGE.OfficerID);
                    t.setOfficerName(sessionMGE.OfficerName);
                    // The total of the course durations, for example courses of 30 and 45 minutes
                    // give 75. Null contents give 0.
                    t.setCoursesDurationMinutes(TrainingSession.getCoursesDurationMinutes(sessionMGE.Contents));
                    DataContext.SaveObject(context, t, true);
                    if (sessionMGE.Contents != null) {
                        for (IMobileGuardManager.AdhocTrainingSessionContentMGE c: sessionMGE.Contents) {
                            // A content row that already exists with this guid is kept unchanged
                            // and is not relinked to this session.
                            TrainingSessionContentDAE content = DataContext.FindObjectById(context, TrainingSessionContentDAE.class, c.Guid);
                            if (content == null) {
                                content = new TrainingSessionContentDAE(c.Guid);
                                content.setServerId(c.Id);
                                content.setTrainingSessionID(sessionMGE.Guid);
                                content.setCourseID(c.CourseID);
                                content.setCourseGUID(c.CourseGUID);
                                content.setCourseTitle(c.CourseTitle);
                                content.setCourseDescription(c.CourseDescription);
                                content.setCourseDurationMinutes(c.CourseDurationMinutes);
                                DataContext.SaveObject(context, content, true);
                            }
                        }
                    }
                } else {
                    ok = false;
                }
            }
            return ok;
        }
    }

    public static class SiteTag {
        private SiteTag() {
        }

        public static boolean loadForUser(Context context, String username) {
            boolean ok = false;
            List<IMobileGuardManager.SiteTagMGE> tags = Repository.getMobileGuardManager().getUserSiteTags(username);
            if (tags != null) {
                ok = true;
                SupportSQLiteDatabase database = DataContext.getDatabase(context);
                // All inserts go in one transaction, so a failure part-way through leaves none of
                // them saved.
                database.beginTransaction();
                try {
                    for (IMobileGuardManager.SiteTagMGE t: tags) {
                        StripDAE sitetag = new StripDAE();
                        if (!sitetag.load(database, t.Id)) {
                            sitetag.setId(t.Id);
                            sitetag.setReference(t.Reference);
                            // The type is always set to this value, whatever the server sent. Tags
                            // that already exist locally are left as they are.
                            sitetag.setType("SetControllerGuardroom");
                            sitetag.setObjectID(t.ObjectID);
                            sitetag.insert(database);
                        }
                    }
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }

            }
            // False only when the server returns null. An empty tag list counts as success.
            return ok;
        }

        /**
         * Synchronizes the local site tag list with the tag list available on the server
         * @param context
         * @return True if the tag list was completely synchronized, false otherwise
         */
        public static boolean synchronize(Context context) {
            boolean ok = false;
            List<String> tagTypes = new ArrayList<>();
            tagTypes.add("StartShiftTag");
            tagTypes.add("StartPostStrip");
            tagTypes.add("StartPauseStrip");
            tagTypes.add("RotateStrip");
            tagTypes.add("EndPostStrip");
            tagTypes.add("EndPauseStrip");
            tagTypes.add("EndShiftTag");
            tagTypes.add("MovingPostStrip");
            tagTypes.add("InstructionValidation");
            tagTypes.add("Material");
            tagTypes.add("FleetVehicle");
            tagTypes.add("EventStrip");
            tagTypes.add("IncidentStrip");
            tagTypes.add("Bunch");
            tagTypes.add("CampaignElement");

            List<Tools.Types.KeyValuePair<String, Date>> serverSiteTags = Repository.getMobileGuardManager().getSiteTags(tagTypes);
            if (serverSiteTags != null) {
                Map<String, Date> siteTagsMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> pair: serverSiteTags) {
                    siteTagsMap.put(pair.getKey(), pair.getValue());
                }
                // Builds "SELECT * FROM Strip WHERE Type IN ('StartShiftTag', 'StartPostStrip',
                // ...)" from the fixed list above. Strips of any other type, such as
                // "SetControllerGuardroom" rows from loadForUser, are never deleted by this
                // method.
                String stripSQL = "SELECT * FROM Strip WHERE Type IN (";
                boolean firstParam = true;
                for (String tt: tagTypes) {
                    if (!firstParam) {
                        stripSQL += ", ";
                    } else {
                        firstParam = false;
                    }
                    stripSQL += "'" + tt + "'";
                }
                stripSQL += ")";
                List<StripDAE> localStrips = DataContext.findCollectionBySql(context, StripDAE.class, stripSQL, null);
                SupportSQLiteDatabase database = DataContext.getDatabase(context);
                database.beginTransaction();
                try {
                    for (StripDAE s: localStrips) {
                        String guid = s.getId();
                        if (!Tools.Dates.equals(siteTagsMap.get(guid), s.getStateDate(), true)) {
                            s.delete(context);
                        } else {
                            siteTagsMap.remove(guid);
                        }
                    }
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
                List<String> tagsToLoad = new ArrayList<>(siteTagsMap.keySet());
                ok = true;
                while (!tagsToLoad.isEmpty() && ok) {
                    int item_count = 200;
                    if (tagsToLoad.size() < 200) {
                        item_count = tagsToLoad.size();
                    }
                    List<String> currentTagsToLoad = new ArrayList<>(item_count);
                    int last = tagsToLoad.size() - 1;
                    for (int i = 0; i < item_count; i++) {
                        // Each batch takes up to 200 keys from the end of the list, so every
                        // remove is a removal of the last element. For example, 450 keys are sent
                        // as batches of 200, 200 and 50. Loading stops at the first batch that
                        // comes back incomplete.
                        currentTagsToLoad.add(tagsToLoad.get(last));
                        tagsToLoad.remove(last);
                        last--;
                    }
                    ok = loadTags(context, currentTagsToLoad);
                }
            }
            return ok;
        }

        private static boolean loadTags(Context context, List<String> tagsToLoad) {
            // Return true if all the tags in the list where retrieved
            boolean ok = true;
            if (tagsToLoad != null) {
                if (!tagsToLoad.isEmpty()) {
                    List<IMobileGuardManager.SiteTagMGE> tagDetailsList = Repository.getMobileGuardManager().getSiteTagsDetails(tagsToLoad);
                    if (tagDetailsList != null) {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try {
                            for (IMobileGuardManager.SiteTagMGE t: tagDetailsList) {
                                StripDAE s = new StripDAE();
                                if (!s.load(context, t.Id)) {
                                    s.setId(t.Id);
                                    s.setReference(t.Reference);
                                    s.setType(t.Type);
                                    s.setName(t.Name);
                                    s.setGuardroomID(t.GuardroomID);
                                    s.setObjectID(t.ObjectID);
                                    s.setStateDate(t.StateDate);
                                    s.insert(context);
                                }
                                // The caller's list is changed in place. Each returned id is
                                // struck off, so whatever is left afterwards was requested but not
                                // returned.
                                tagsToLoad.remove(t.Id);
                            }
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                    // True only if the server returned every requested id. A null reply leaves the
                    // list full and gives false. An empty list gives true without a server call.
                    ok = tagsToLoad.isEmpty();
                }
            }
            return ok;
        }
    }

    public static class Shift {
        private Shift() {
        }

        public static boolean loadUserShiftInfo(Context context, String username) {
            boolean ok = true;
            IMobileGuardManager.GetShiftInfoResult shiftInfoResult = Repository.getMobileGuardManager().getShiftInfo(username, true, true);
            if (shiftInfoResult != null) {
                // Reset the local shift info
                ShiftManager.resetShiftInfo(context);
                ShiftInfoDAE shiftInfo = ShiftManager.getShiftInfo(context);
                shiftInfo.setShiftStatusKnown(true);
                shiftInfo.setBreakStatusKnown(true);
                //? Save the info the local cache
                // Shift
                if (shiftInfoResult.Shift != null) {
                    shiftInfo.setInShift(true);
                    shiftInfo.setShiftScheduledStart(shiftInfoResult.Shift.ScheduledStartDate);
                    shiftInfo.setShiftScheduledEnd(shiftInfoResult.Shift.ScheduledEndDate);
                    shiftInfo.setShiftRealStart(shiftInfoResult.Shift.RealStartDate);
                    shiftInfo.setShiftGuardroomID(shiftInfoResult.Shift.GuardroomID);
                }
                // This call receives the object after the shift dates and guardroom are copied and
                // before the post, break, training and rotate fields are filled.
                ShiftManager.setShiftBreakAllowance(context, shiftInfo);
                // Post
                if (shiftInfoResult.Post != null) {
                    shiftInfo.setInPost(true);
                    shiftInfo.setPostStart(shiftInfoResult.Post.StartDate);
                }
                // Break
                if (shiftInfoResult.Pause != null) {
                    shiftInfo.setInBreak(true);
                    shiftInfo.setBreakStart(shiftInfoResult.Pause.StartDate);
                    shiftInfo.setBreakTemplateID(shiftInfoResult.Pause.BreakTemplateGUID);
                }
                // Training
                if (shiftInfoResult.Training != null) {
                    shiftInfo.setInTraining(true);
                    shiftInfo.setTrainingStart(shiftInfoResult.Training.StartDate);
                }
                // Rotate
                if (shiftInfoResult.Rotate != null) {
                    shiftInfo.setInXRay(true);
                    shiftInfo.setRotateStart(shiftInfoResult.Rotate.StartDate);
                }
                shiftInfo.update(context);

                if (shiftInfoResult.BreakBucketOccurrences != null) {
                    for (IMobileGuardManager.BreakBucketOccurrenceMGE occurrence : shiftInfoResult.BreakBucketOccurrences) {
                        if (!Tools.Strings.isEmpty(occurrence.BreakBucketTemplateGuid)) {
                            // Only the first local occurrence for each template is looked at.
                            // Server occurrences with a blank template guid, or with no local
                            // match, are skipped.
                            BreakBucketOccurrenceDAE localOccurrence =
                                    DataContext.findFirst(
                                            context, BreakBucketOccurrenceDAE.class,
                                            "FK_BreakBucketTemplate=?", occurrence.BreakBucketTemplateGuid,
                                            null);
                            if (localOccurrence != null) {
                                // Occurrences are only ever marked used, never unmarked. The
                                // update runs only when the flag actually changes.
                                if (!localOccurrence.isUsed()) {
                                    localOccurrence.setUsed(true);
                                    localOccurrence.update(context);
                                }
                            }
                        }
                    }
                }

                // Runs after the shift info and break occurrences are saved, so the refresh sees
                // the new state.
                BreakManager.Notifications.refresh(context);
            } else {
                // False only when the server returns null. Whatever the server result, the local
                // shift info is not touched in that case.
                ok = false;
            }
            return ok;
        }
    }

    public static class ScheduledEvent {
        private ScheduledEvent() {
        }

        public static boolean loadInitialScheduledEvents(Context context) {
            boolean ok = false;
            List<IMobileGuardManager.ScheduledEventMGE> scheduledEvents = Repository.getMobileGuardManager().getInitialScheduledEvents();
            if (scheduledEvents != null) {
                // Create the scheduled events missing from the local DB
                for (IMobileGuardManager.ScheduledEventMGE evt: scheduledEvents) {
                    ScheduledEventDAE eventDAE = DataContext.FindObjectById(context, ScheduledEventDAE.class, evt.Id);
                    if (eventDAE == null) {
                        eventDAE = new ScheduledEventDAE(evt.Id);
                        eventDAE.setName(evt.Name);
                        eventDAE.setScheduledDateUTC(evt.ScheduledDateUtc);
                        eventDAE.setType(evt.Type);
                        eventDAE.setObjectId(evt.ObjectId);
                        eventDAE.setIsStarted(false);
                        DataContext.SaveObject(context, eventDAE, true);
                    }
                }

                // Ensure that all the scheduled events "object" are loaded and available in the local DB
                ok = true;
                // A second pass that runs only after all missing events are saved. Null types
                // count as empty, and types other than "Round" and "Event" need nothing loaded.
                // The pass stops at the first object that fails to load, but the events created
                // above remain saved.
                for (IMobileGuardManager.ScheduledEventMGE evt: scheduledEvents) {
                    String evtType = Tools.Strings.emptyIfNull(evt.Type);
                    if (evtType.equals("Round")) {
                        ok = Course.ensureLoaded(context, evt.ObjectId);
                        if (!ok) break;
                    } else if (evtType.equals("Event")) {
                        ok = Event.ensureLoaded(context, evt.ObjectId);
                        if (!ok) break;
                    }
                }
            }
            return ok;
        }
    }

    public static class RoundIncident {
        private RoundIncident() {
        }

        /**
         * Synchronizes the local round incidents with the list available on the server.
         * The round incidents are created only if they don't exist on the local cache
         * @param context       Android application context
         * @return              Return 'true' when the Round Incidents where fully loaded into the local cache, 'false' otherwise
         */
        public static boolean synchronize(Context context) {
            boolean ok = false;
            List<Tools.Types.KeyValuePair<String, Date>> serverIncidents = Repository.getMobileGuardManager().getRoundIncidents();
            if (serverIncidents != null) {
                Map<String, Date> serverIncidentMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> pair: serverIncidents) {
                    serverIncidentMap.put(pair.getKey(), pair.getValue());
                }
                List<RoundIncidentDAE> localIncidents = DataContext.FindCollectionBySql(context, RoundIncidentDAE.class, "SELECT * FROM RoundIncident");
                for (RoundIncidentDAE incident: localIncidents) {
                    String guid = incident.getId();
                    if (!Tools.Dates.equals(serverIncidentMap.get(guid), incident.getStateDate(), true)) {
                        // Incident strips are stored with ObjectID set to the incident id. They
                        // are deleted before the incident so none are left behind.
                        DataContext.getDatabase(context).execSQL("DELETE FROM Strip WHERE ObjectID=?", new Object[] { guid });
                        DataContext.DeleteObject(context, incident);
                    } else {
                        serverIncidentMap.remove(guid);
                    }
                }
                List<String> incidentsToLoad = new ArrayList<>(serverIncidentMap.keySet());
                ok = true;
                while (!incidentsToLoad.isEmpty() && ok) {
                    // Works in batches of 100 ids, taken from the end of the list the same way as
                    // the site tag batches.
                    int item_count = 100;
                    if (incidentsToLoad.size() < 100) {
                        item_count = incidentsToLoad.size();
                    }
                    List<String> incidentsToLoadPart = new ArrayList<>(item_count);
                    int last = incidentsToLoad.size() - 1;
                    for (int i = 0; i < item_count; i++) {
                        incidentsToLoadPart.add(incidentsToLoad.get(last));
                        incidentsToLoad.remove(last);
                        last--;
                    }
                    ok = loadRoundIncidents(context, incidentsToLoadPart);
                }
            }
            return ok;
        }

        /**
         * Load the given round incidents.
         * Return true when the all the Round incidents where loaded, false otherwise
         * @param context
         * @param incidentGuids
         * @return
         */
        private static boolean loadRoundIncidents(Context context, List<String> incidentGuids) {
            boolean ok = true; // Return true we don't find incidents to download
            if (incidentGuids != null) {
                if (!incidentGuids.isEmpty()) {
                    List<IMobileGuardManager.RoundIncidentMGE> incidents =
                            Repository.getMobileGuardManager().getRoundIncidentsDetails(incidentGuids);
                    if (incidents != null) {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try {
                            for (IMobileGuardManager.RoundIncidentMGE roundIncidentMGE : incidents) {
                                RoundIncidentDAE roundIncident =
                                        DataContext.FindObjectById(context, RoundIncidentDAE.class, roundIncidentMGE.Id);
                                if (roundIncident == null) {
                                    roundIncident = new RoundIncidentDAE(roundIncidentMGE.Id);
                                    roundIncident.setName(roundIncidentMGE.Name);
                                    roundIncident.setReportRequested(roundIncidentMGE.ReportRequested);
                                    roundIncident.setPriority(roundIncidentMGE.Priority);
                                    // The stored state date is rebuilt from its POSIX value rather
                                    // than kept as received.
                                    roundIncident.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(roundIncidentMGE.StateDate)));
                                    DataContext.SaveObject(context, roundIncident, true);
                                    // Strips are only created together with a new incident. An
                                    // incident that already exists locally does not get its strips
                                    // refreshed.
                                    if (roundIncidentMGE.Strips != null) {
                                        for (IMobileGuardManager.IncidentStripMGE strip : roundIncidentMGE.Strips) {
                                            StripDAE localStrip = new StripDAE();
                                            if (!localStrip.load(context, strip.Id)) {
                                                localStrip.setId(strip.Id);
                                                localStrip.setReference(strip.Reference);
                                                localStrip.setObjectID(roundIncidentMGE.Id);
                                                localStrip.setType("IncidentStrip");
                                                localStrip.insert(context);
                                            }
                                        }
                                    }
                                }
                                // Each returned id is removed even when the incident already
                                // existed locally. Only ids the server did not return cause a
                                // false result.
                                incidentGuids.remove(roundIncidentMGE.Id);
                            }
                            database.setTransactionSuccessful();
                        }
                        finally {
                            database.endTransaction();
                        }
                    }
                    ok = incidentGuids.isEmpty();
                }
            }
            return ok;
        }
    }

    public static class Role {
        /**
         * Brings local roles in line with the server list of role IDs and state dates, and returns
         * false if the server call or any detail batch fails.
         */
        public static boolean synchronize(Context context) {
            List<Tools.Types.KeyValuePair<String, Date>> roles = Repository.getMobileGuardManager().getRoles();
            // With no server list, nothing local is touched.
            if (roles == null) return false;

            // If an ID appears twice in the server list, the later state date wins.
            Map<String, Date> rolesMap = new HashMap<>();
            for (Tools.Types.KeyValuePair<String, Date> role : roles) {
                rolesMap.put(role.getKey(), role.getValue());
            }

            // Roles referenced by CompanyUser rows are never deleted here, even when stale, so
            // those references stay resolvable until the reload below replaces the row.
            Set<String> requireRoleIDs = getRequiredRoleIDs(context);

            List<RoleDAE> localRoles = DataContext.findAll(context, RoleDAE.class);
            for (RoleDAE localRole : localRoles) {
                String roleID = localRole.getId();
                // A matching state date means the local copy is current, so the ID is dropped from
                // the set still to fetch.
                if (Tools.Dates.equals(rolesMap.get(roleID), localRole.getStateDate(), true)) {
                    rolesMap.remove(roleID);
                } else if (!requireRoleIDs.contains(roleID)) {
                    deleteRole(context, localRole);
                }
            }

            // Whatever is left in the map is either new or stale and still referenced, and needs
            // its details fetched.
            List<String> missingRoleIDs = new ArrayList<>(rolesMap.keySet());
            boolean actionDelivered = true;

            // Load the missing roles in batches of at most 100
            while (!missingRoleIDs.isEmpty() && actionDelivered) {
                // Batch size is capped at 100. For example, 250 missing IDs give batches of 100,
                // 100 and 50. The loop stops at the first failed batch, leaving later IDs
                // unfetched.
                int batchSize = missingRoleIDs.size() < 100 ? missingRoleIDs.size() : 100;
                List<String> batchIDs = new ArrayList<>(batchSize);
                // Taking from the tail lets each ArrayList removal avoid shifting the remaining
                // elements.
                int index = missingRoleIDs.size() - 1;
                for (int i = 0; i < batchSize; i++) {
                    batchIDs.add(missingRoleIDs.get(index));
                    missingRoleIDs.remove(index--);
                }
                actionDelivered = loadRoles(context, batchIDs);
            }

            return actionDelivered;
        }

        private static void deleteRole(Context context, RoleDAE roleDAE) {
            if (roleDAE != null) roleDAE.delete(context);
        }

        /**
         * Distinct non-empty role IDs used by CompanyUser rows. Empty strings are skipped.
         */
        private static Set<String> getRequiredRoleIDs(Context context) {
            Set<String> requiredRoleIDs = new HashSet<>();

            String sql = "SELECT DISTINCT FK_Role FROM CompanyUser WHERE FK_Role IS NOT NULL";
            for (String string : DataContext.getStringsBySql(context, sql)) {
                if (!Tools.Strings.isEmpty(string))
                {
                    requiredRoleIDs.add(string);
                }
            }

            return requiredRoleIDs;
        }

        /**
         * An empty or null ID needs no loading and counts as success.
         */
        public static boolean ensureLoaded(Context context, String roleID) {
            if (!Tools.Strings.isEmpty(roleID)) {
                Set<String> roleIDs = new HashSet<>();
                roleIDs.add(roleID);
                return ensureLoaded(context, roleIDs);
            } else {
                return true;
            }
        }

        /**
         * Fetches from the server only the roles not already stored locally. A null set counts as
         * success.
         */
        public static boolean ensureLoaded(Context context, Set<String> roleIDs) {
            if (roleIDs == null) return true;

            List<String> missingRoleIDs = new ArrayList<>();
            // One instance is reused just to test whether each ID exists locally.
            RoleDAE roleDAE = new RoleDAE();
            for (String roleID : roleIDs) {
                if (!roleDAE.load(context, roleID)) missingRoleIDs.add(roleID);
            }

            boolean actionDelivered = true;
            while (!missingRoleIDs.isEmpty() && actionDelivered) {
                int batchSize = missingRoleIDs.size() < 100 ? missingRoleIDs.size() : 100;
                List<String> batchIDs = new ArrayList<>(batchSize);
                int index = missingRoleIDs.size() - 1;
                for (int i = 0; i < batchSize; i++) {
                    batchIDs.add(missingRoleIDs.get(index));
                    missingRoleIDs.remove(index--);
                }
                actionDelivered = loadRoles(context, batchIDs);
            }

            return actionDelivered;
        }

        /**
         * Inserts or replaces the requested roles in one transaction. It removes each delivered ID
         * from the caller's list, so the result is true only when the server returned every
         * requested role.
         */
        private static boolean loadRoles(Context context, List<String> roleIDs) {
            // With nothing requested there is nothing to fetch, so this counts as delivered.
            if (roleIDs == null || roleIDs.isEmpty()) return true;

            // A null reply leaves the list untouched, so the method returns false.
            List<IMobileGuardManager.RoleMGE> roles = Repository.getMobileGuardManager().getRolesDetails(roleIDs);
            if (roles != null) {
                SupportSQLiteDatabase db = DataContext.getDatabase(context);
                db.beginTransaction();
                try {
                    for (IMobileGuardManager.RoleMGE role : roles) {
                        RoleDAE roleDAE = new RoleDAE();
                        // An existing row is deleted and a fresh instance is inserted, so no field
                        // from the old row carries over.
                        if (roleDAE.load(db, role.Id)) {
                            deleteRole(context, roleDAE);
                            roleDAE = new RoleDAE();
                        }
                        roleDAE.setId(role.Id);
                        roleDAE.setName(role.Name);
                        roleDAE.setGsocColor(role.GsocColor);
                        // The date goes through the posix value and back, so the stored date holds
                        // only what the posix form keeps. That is the form later compared in
                        // synchronize.
                        roleDAE.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(role.StateDate)));
                        roleDAE.insert(db);
                        roleIDs.remove(role.Id);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            return roleIDs.isEmpty();
        }

        private Role() {
        }
    }

    /**
     * Local copy of the user's push-to-talk channels.
     */
    public static class PttChannel {
        /**
         * Replaces the whole channel table with the server list and marks the default channel. A
         * null server reply returns false and leaves local data as it was.
         */
        public static boolean synchronize(Context context) {
            IMobileGuardManager.GetUserPttChannelsResult userPTTChannels = Repository.getMobileGuardManager().getUserPTTChannels();
            if (userPTTChannels == null) return false;

            SessionDAE session = SessionManager.getSession();
            // The session is written only when the preemption level actually changed.
            if (session != null && session.getPttPreemptionLevel() != userPTTChannels.PreemptionLevel) {
                session.setPttPreemptionLevel(userPTTChannels.PreemptionLevel);
                session.update(context);
            }

            // The table is cleared before inserting, so channels dropped on the server disappear.
            // A null channel list leaves the table empty.
            DataContext.Delete(context, "PttChannel");
            if (userPTTChannels.Channels != null)
                for (IMobileGuardManager.PttChannelMGE pttChannel : userPTTChannels.Channels) {
                    PttChannelDAE pttChannelDAE = new PttChannelDAE();
                    pttChannelDAE.setId(pttChannel.Id);
                    pttChannelDAE.setName(pttChannel.Name);
                    pttChannelDAE.insert(context);
                }
            // The default flag is set after all inserts. A default ID that names no delivered
            // channel leaves every channel non-default.
            if (!Tools.Strings.isEmpty(userPTTChannels.DefaultChannelID)) {
                PttChannelDAE pttChannelDAE = new PttChannelDAE();
                if (pttChannelDAE.load(context, userPTTChannels.DefaultChannelID)) {
                    pttChannelDAE.setDefault(true);
                    pttChannelDAE.update(context);
                }
            }
            return true;
        }

        private PttChannel() {
        }
    }

    public static class PersonCompany {
        /**
         * Removes companies that no Person row references.
         */
        public static void shrink(Context context) {
            String whereClause = "Id NOT IN (SELECT DISTINCT FK_PersonCompany FROM Person WHERE FK_PersonCompany IS NOT NULL)";
            DataContext.deleteTable(context, PersonCompanyDAE.class, whereClause, null);
        }

        /**
         * Builds a lookup from lower-cased company name to row ID for case-insensitive matching.
         * Names differing only in case collapse to one key, and the last one read wins.
         */
        public static Map<String, Long> init(Context context) {
            final Map<String, Long> result = new HashMap<>();
            DataContext.forEach(context, PersonCompanyDAE.class, new DataContext.IForEachAction<PersonCompanyDAE>() {
                @Override
                public void apply(Context context, PersonCompanyDAE pce) {
                    result.put(pce.getName().toLowerCase(), pce.getRowID());
                }
            });
            return result;
        }

        /**
         * Returns the row ID for a company name, inserting the company if unknown. A blank name or
         * null map gives null.
         */
        public static Long getFromMap(Context context, Map<String, Long> pceMap, String pceName) {
            pceName = Tools.Strings.emptyIfNull(pceName).trim();
            if (pceMap == null || Tools.Strings.isEmpty(pceName)) return null;
            else {
                String key = pceName.toLowerCase();
                Long pceRowID = pceMap.get(key);
                // New companies are stored with the trimmed name in its given case. They are added
                // to the map so later calls with the same name reuse the row.
                if (pceRowID == null) {
                    PersonCompanyDAE personCompanyDAE = new PersonCompanyDAE();
                    personCompanyDAE.setName(pceName);
                    personCompanyDAE.insert(context);
                    pceRowID = personCompanyDAE.getRowID();
                    pceMap.put(key, pceRowID);
                }
                return pceRowID;
            }
        }

        private PersonCompany() {
        }
    }

    /**
     * Syncs parking violation rules, vehicles and violations between the server and the local
     * database. Every sync method reports success as a boolean.
     */
    public static class Parking {
        private static class ViolationTypeGroup {
            /**
             * Drops local groups whose state date no longer matches the server, together with
             * their dependent rows, then fetches the groups that are still absent.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<Long, Date>> violationTypeGroups) {
                if (violationTypeGroups == null) return false;

                Map<Long, Date> violationTypeGroupsMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<Long, Date> violationTypeGroup : violationTypeGroups) {
                    violationTypeGroupsMap.put(violationTypeGroup.getKey(), violationTypeGroup.getValue());
                }

                List<ParkingViolationTypeGroupDAE> localViolationTypeGroups = DataContext.findAll(context, ParkingViolationTypeGroupDAE.class);
                for (ParkingViolationTypeGroupDAE violationTypeGroup : localViolationTypeGroups) {
                    Long groupID = violationTypeGroup.getId();
                    if (!Tools.Dates.equals(violationTypeGroupsMap.get(groupID), violationTypeGroup.getStateDate(), true)) {
                        // Children go first: violations and rules that reference this group's
                        // types are removed before the types, and the types before the group
                        // itself.
                        String whereClause = "FK_ParkingViolationType IN (SELECT Id FROM ParkingViolationType WHERE FK_ParkingViolationTypeGroup=?)";
                        DataContext.deleteTable(context, ParkingViolationDAE.class, whereClause, new String[]{String.valueOf(groupID)});

                        whereClause = "FK_ParkingViolationType IN (SELECT Id FROM ParkingViolationType WHERE FK_ParkingViolationTypeGroup=?)";
                        DataContext.deleteTable(context, ParkingViolationRuleDAE.class, whereClause, new String[]{String.valueOf(groupID)});

                        whereClause = "FK_ParkingViolationTypeGroup=?";
                        DataContext.deleteTable(context, ParkingViolationTypeDAE.class, whereClause, new String[]{String.valueOf(groupID)});

                        violationTypeGroup.delete(context);
                    }
                }

                // Reread after the deletions, so deleted stale groups count as missing and are
                // fetched again.
                localViolationTypeGroups = DataContext.findAll(context, ParkingViolationTypeGroupDAE.class);
                for (ParkingViolationTypeGroupDAE violationTypeGroup : localViolationTypeGroups) {
                    violationTypeGroupsMap.remove(violationTypeGroup.getId());
                }

                return loadTypeGroups(context, new ArrayList<>(violationTypeGroupsMap.keySet()));
            }

            /**
             * Inserts delivered groups that are not yet stored. Returns true only when every
             * requested ID came back.
             */
            private static boolean loadTypeGroups(Context context, List<Long> typeGroupIDs) {
                if (typeGroupIDs == null || typeGroupIDs.isEmpty()) return true;

                List<IMobileGuardManager.ParkingViolationTypeGroupMGE> typeGroups = Repository.getMobileGuardManager().getParkingViolationTypeGroupsDetails(typeGroupIDs);
                if (typeGroups != null) {
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (IMobileGuardManager.ParkingViolationTypeGroupMGE typeGroup : typeGroups) {
                            ParkingViolationTypeGroupDAE typeGroupDAE = new ParkingViolationTypeGroupDAE();
                            if (!typeGroupDAE.load(db, typeGroup.Id)) {
                                typeGroupDAE.setId(typeGroup.Id);
                                typeGroupDAE.setName(typeGroup.Name);
                                typeGroupDAE.setCombinableDays(typeGroup.CombinableDays);
                                typeGroupDAE.setActive(typeGroup.Active);
                                typeGroupDAE.setStateDate(typeGroup.StateDate);
                                typeGroupDAE.insert(db);
                            }
                            // Long.valueOf makes this List.remove(Object). A plain long would
                            // widen to a call to remove(int index).
                            typeGroupIDs.remove(Long.valueOf(typeGroup.Id));
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                return typeGroupIDs.isEmpty();
            }
        }

        private static class ViolationType {
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<Long, Date>> violationTypes) {
                if (violationTypes == null) return false;

                Map<Long, Date> violationTypesMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<Long, Date> violationType : violationTypes) {
                    violationTypesMap.put(violationType.getKey(), violationType.getValue());
                }

                List<ParkingViolationTypeDAE> localViolationTypes = DataContext.findAll(context, ParkingViolationTypeDAE.class);
                for (ParkingViolationTypeDAE violationType : localViolationTypes) {
                    Long typeID = violationType.getId();
                    // A stale type takes its violations and rules with it before being deleted.
                    if (!Tools.Dates.equals(violationTypesMap.get(typeID), violationType.getStateDate(), true)) {
                        String whereClause = "FK_ParkingViolationType=?";
                        DataContext.deleteTable(context, ParkingViolationDAE.class, whereClause, new String[]{String.valueOf(typeID)});

                        whereClause = "FK_ParkingViolationType=?";
                        DataContext.deleteTable(context, ParkingViolationRuleDAE.class, whereClause, new String[]{String.valueOf(typeID)});

                        violationType.delete(context);
                    }
                }

                localViolationTypes = DataContext.findAll(context, ParkingViolationTypeDAE.class);
                for (ParkingViolationTypeDAE violationType : localViolationTypes) {
                    violationTypesMap.remove(violationType.getId());
                }

                return loadTypes(context, new ArrayList<>(violationTypesMap.keySet()));
            }

            /**
             * Groups must already be synchronized, because types are checked against the locally
             * stored groups.
             */
            private static boolean loadTypes(Context context, List<Long> typeIDs) {
                if (typeIDs == null || typeIDs.isEmpty()) return true;

                List<IMobileGuardManager.ParkingViolationTypeMGE> types = Repository.getMobileGuardManager().getParkingViolationTypesDetails(typeIDs);
                if (types != null) {
                    List<ParkingViolationTypeGroupDAE> localTypeGroups = DataContext.findAll(context, ParkingViolationTypeGroupDAE.class);
                    Map<Long, ParkingViolationTypeGroupDAE> localTypeGroupsMap = new HashMap<>();
                    for (ParkingViolationTypeGroupDAE localTypeGroup : localTypeGroups) {
                        localTypeGroupsMap.put(localTypeGroup.getId(), localTypeGroup);
                    }

                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (IMobileGuardManager.ParkingViolationTypeMGE type : types) {
                            ParkingViolationTypeDAE typeDAE = new ParkingViolationTypeDAE();
                            // Only types whose group is stored locally are inserted
                            if (localTypeGroupsMap.containsKey(type.ParkingViolationTypeGroupID) && !typeDAE.load(db, type.Id)) {
                                typeDAE.setId(type.Id);
                                typeDAE.setViolationTypeGroupID(type.ParkingViolationTypeGroupID);
                                typeDAE.setName(type.Name);
                                typeDAE.setCategory(type.Category);
                                typeDAE.setDescription(type.Description);
                                typeDAE.setActive(type.Active);
                                typeDAE.setStateDate(type.StateDate);
                                typeDAE.insert(db);
                            }
                            // The ID counts as delivered even when the type was skipped for
                            // lacking a local group, so such types do not make the result false.
                            typeIDs.remove(Long.valueOf(type.Id));
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                return typeIDs.isEmpty();
            }
        }

        private static class ViolationSanction {
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<Long, Date>> violationSanctions) {
                if (violationSanctions == null) return false;

                Map<Long, Date> violationSanctionsMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<Long, Date> violationSanction : violationSanctions) {
                    violationSanctionsMap.put(violationSanction.getKey(), violationSanction.getValue());
                }

                List<ParkingViolationSanctionDAE> localViolationSanctions = DataContext.findAll(context, ParkingViolationSanctionDAE.class);
                for (ParkingViolationSanctionDAE violationSanction : localViolationSanctions) {
                    Long sanctionID = violationSanction.getId();
                    // A stale sanction takes the violations and rules that reference it with it
                    // before being deleted.
                    if (!Tools.Dates.equals(violationSanctionsMap.get(sanctionID), violationSanction.getStateDate(), true)) {
                        String whereClause = "FK_ParkingViolationSanction=?";
                        DataContext.deleteTable(context, ParkingViolationDAE.class, whereClause, new String[]{String.valueOf(sanctionID)});

                        whereClause = "FK_ParkingViolationSanction=?";
                        DataContext.deleteTable(context, ParkingViolationRuleDAE.class, whereClause, new String[]{String.valueOf(sanctionID)});

                        violationSanction.delete(context);
                    }
                }

                localViolationSanctions = DataContext.findAll(context, ParkingViolationSanctionDAE.class);
                for (ParkingViolationSanctionDAE violationSanction : localViolationSanctions) {
                    violationSanctionsMap.remove(violationSanction.getId());
                }

                return loadSanctions(context, new ArrayList<>(violationSanctionsMap.keySet()));
            }

            /**
             * Inserts delivered sanctions that are not yet stored. Returns true only when every
             * requested ID came back.
             */
            private static boolean loadSanctions(Context context, List<Long> sanctionIDs) {
                if (sanctionIDs == null || sanctionIDs.isEmpty()) return true;

                List<IMobileGuardManager.ParkingViolationSanctionMGE> sanctions = Repository.getMobileGuardManager().getParkingViolationSanctionsDetails(sanctionIDs);
                if (sanctions != null) {
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (IMobileGuardManager.ParkingViolationSanctionMGE sanction : sanctions) {
                            ParkingViolationSanctionDAE sanctionDAE = new ParkingViolationSanctionDAE();
                            if (!sanctionDAE.load(db, sanction.Id)) {
                                sanctionDAE.setId(sanction.Id);
                                sanctionDAE.setName(sanction.Name);
                                sanctionDAE.setDescription(sanction.Description);
                                sanctionDAE.setExclusionDays(sanction.ExclusionDays);
                                sanctionDAE.setIsWheelClamp(sanction.IsWheelClamp);
                                sanctionDAE.setIsSendEmail(sanction.IsSendEmail);
                                sanctionDAE.setActive(sanction.Active);
                                sanctionDAE.setStateDate(sanction.StateDate);
                                sanctionDAE.insert(db);
                            }
                            sanctionIDs.remove(Long.valueOf(sanction.Id));
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                return sanctionIDs.isEmpty();
            }
        }

        /**
         * Synchronizes the parking data in dependency order and stops at the first step that
         * fails.
         */
        public static boolean synchronize(Context context) {
            IMobileGuardManager.ParkingRulesMGE parkingRules = Repository.getMobileGuardManager().getParkingRules();
            if (parkingRules == null) return false;

            // Groups come before types because loadTypes inserts only types whose group is stored
            // locally.
            boolean actionDelivered = ViolationTypeGroup.synchronize(context, parkingRules.ViolationTypeGroups);
            if (actionDelivered) actionDelivered = ViolationType.synchronize(context, parkingRules.ViolationTypes);
            if (actionDelivered) actionDelivered = ViolationSanction.synchronize(context, parkingRules.ViolationSanctions);
            if (actionDelivered) actionDelivered = ViolationRule.synchronize(context, parkingRules.ViolationRules);
            if (actionDelivered) actionDelivered = Vehicle.synchronize(context);
            if (actionDelivered) actionDelivered = Violation.synchronize(context);

            return actionDelivered;
        }

        private Parking() {
        }

        private static class ViolationRule
        {
            private ViolationRule() { };

            /**
             * Returns false for a null list, when an event of a kept rule fails to load, or when
             * the new or changed rules do not all load.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<Long, Date>> remoteIDsWithModifiedDate)
            {
                boolean result = false;

                if(remoteIDsWithModifiedDate != null)
                {
                    // If an ID appears twice, the later date wins.
                    Map<Long, Date> remoteIDsWithModifiedDateRef = new HashMap<Long, Date>();

                    for(Tools.Types.KeyValuePair<Long, Date> entry : remoteIDsWithModifiedDate)
                    {
                        remoteIDsWithModifiedDateRef.put(entry.getKey(), entry.getValue());
                    }

                    List<ParkingViolationRuleDAE> localRules = DataContext.findAll(context, ParkingViolationRuleDAE.class);

                    for(ParkingViolationRuleDAE localRule : localRules)
                    {
                        Date remoteRuleDate = remoteIDsWithModifiedDateRef.get(localRule.getId());
                        // A local rule absent from the remote list is compared against a null
                        // date. Every rule that does not match is deleted.
                        boolean unchanged = Tools.Dates.equals(remoteRuleDate, localRule.getStateDate(), true);

                        if(!unchanged)
                        {
                            localRule.delete(context);
                        }
                    }

                    // Read again after the deletions, so only the kept rules are walked.
                    localRules = DataContext.findAll(context, ParkingViolationRuleDAE.class);

                    boolean loaded = true;

                    for(ParkingViolationRuleDAE localRule : localRules)
                    {
                        String eventID = localRule.getEventID();

                        // Kept rules are removed from the map, so only new or changed IDs are
                        // requested from the server.
                        remoteIDsWithModifiedDateRef.remove(localRule.getId());

                        // Does not stop at the first failure, so every kept rule's event gets a
                        // load attempt.
                        if(!Tools.Strings.isEmpty(eventID) && !Event.ensureLoaded(context, eventID))
                        {
                            loaded = false;
                        }
                    }

                    if (loaded)
                    {
                        // A fresh list, since loadRules removes each loaded ID from it.
                        List<Long> remoteIDs = new ArrayList<Long>(remoteIDsWithModifiedDateRef.keySet());

                        result = loadRules(context, remoteIDs);
                    }
                }

                return result;
            }

            /**
             * Null or empty input returns true. Rules already stored are never updated here; only
             * missing ones are inserted.
             */
            private static boolean loadRules(final Context context, List<Long> remoteIDs)
            {
                boolean result = remoteIDs == null;

                if(remoteIDs != null)
                {
                    if (!remoteIDs.isEmpty())
                    {
                        IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                        List<ParkingViolationRuleMGE> remoteRules = mobileGuard.getParkingViolationRulesDetails(remoteIDs);

                        if(remoteRules != null)
                        {
                            // Local types and sanctions are indexed by ID, so rules referring to
                            // unknown ones are skipped instead of inserted.
                            List<ParkingViolationTypeDAE> localTypes = DataContext.findAll(context, ParkingViolationTypeDAE.class);

                            Map<Long, ParkingViolationTypeDAE> localTypeRefs = new HashMap<Long, ParkingViolationTypeDAE>();

                            for (ParkingViolationTypeDAE localType : localTypes)
                            {
                                localTypeRefs.put(localType.getId(), localType);
                            }

                            List<ParkingViolationSanctionDAE> localSanctions = DataContext.findAll(context, ParkingViolationSanctionDAE.class);

                            Map<Long, ParkingViolationSanctionDAE> localSanctionRefs = new HashMap<Long, ParkingViolationSanctionDAE>();

                            for (ParkingViolationSanctionDAE localSanction : localSanctions)
                            {
                                localSanctionRefs.put(localSanction.getId(), localSanction);
                            }

                            boolean eventsLoaded = true;

                            // Stops at the first event that cannot be loaded
                            for(ParkingViolationRuleMGE remoteRule : remoteRules)
                            {
                                String eventID = remoteRule.EventID;

                                if(!Tools.Strings.isEmpty(eventID))
                                {
                                    if(!Event.ensureLoaded(context, eventID))
                                    {
                                        eventsLoaded = false;
                                        break;
                                    }
                                }
                            }

                            // Rules are written only when every referenced event is loaded.
                            if(eventsLoaded)
                            {
                                SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                                localDatabase.beginTransaction();

                                try
                                {
                                    for (ParkingViolationRuleMGE remoteRule : remoteRules)
                                    {
                                        ParkingViolationRuleDAE localRule = new ParkingViolationRuleDAE();

                                        if (localTypeRefs.containsKey(remoteRule.ParkingViolationTypeID))
                                        {
                                            // A rule without a sanction needs only a known type.
                                            if (remoteRule.ParkingViolationSanctionID == null || localSanctionRefs.containsKey(remoteRule.ParkingViolationSanctionID))
                                            {
                                                if (!localRule.load(localDatabase, remoteRule.Id))
                                                {
                                                    localRule.setId(remoteRule.Id);
                                                    localRule.setViolationTypeID(remoteRule.ParkingViolationTypeID);
                                                    localRule.setViolationSanctionID(remoteRule.ParkingViolationSanctionID);
                                                    // An empty event ID is stored as null.
                                                    localRule.setEventID(!Tools.Strings.isEmpty(remoteRule.EventID) ? remoteRule.EventID : null);
                                                    localRule.setMinOccurrences(remoteRule.MinOccurrences);
                                                    localRule.setMaxOccurrences(remoteRule.MaxOccurrences);
                                                    localRule.setActive(remoteRule.Active);
                                                    localRule.setStateDate(remoteRule.StateDate);
                                                    localRule.insert(localDatabase);
                                                }
                                            }
                                        }

                                        // Uses the Long overload, so the ID is removed by value
                                        // and not by index. A rule skipped for an unknown type or
                                        // sanction is still removed here, so it does not make the
                                        // load fail. An ID only stays in the list if the server
                                        // sent no details for it.
                                        remoteIDs.remove(Long.valueOf(remoteRule.Id));
                                    }

                                    localDatabase.setTransactionSuccessful();
                                }
                                finally
                                {
                                    localDatabase.endTransaction();
                                }
                            }
                        }

                        // True only when every requested ID came back from the server. If the
                        // event loop stopped early, nothing was inserted and the list still holds
                        // all IDs, so this is false.
                        result = remoteIDs.isEmpty();
                    }
                    else
                    {
                        result = true;
                    }
                }

                return result;
            }
        } //ViolationRule

        /**
         * The last successful sync time is kept as a posix value under
         * LAST_PARKING_VEHICLE_SYNC_DATE.
         */
        public static class Vehicle
        {
            public static boolean synchronize(Context context)
            {
                IPersistentStorage persistentStorage = Repository.getPersistentManager();
                boolean result = false;

                // With no local violation rules, the violation, vehicle and added-vehicle tables
                // are emptied and success is returned. The stored sync date is not touched.
                if(DataContext.getRowCount(context, ParkingViolationRuleDAE.class) == 0)
                {
                    DataContext.deleteTable(context, ParkingViolationDAE.class);
                    DataContext.deleteTable(context, ParkingVehicleDAE.class);
                    DataContext.deleteTable(context, ParkingVehicleAddedDAE.class);

                    result = true;
                }
                else
                {
                    // Server time is taken before contacting the server and stored only on
                    // success, so changes made while this sync runs fall inside the next diff
                    // window.
                    Date syncDate = Tools.Dates.getServerNow(context);
                    // A stored value of 0 means no sync has completed yet, which forces a full
                    // sync.
                    int syncPosix = persistentStorage.getInt(context, "LAST_PARKING_VEHICLE_SYNC_DATE");

                    if(syncPosix != 0)
                    {
                        Date lastSynDate = Tools.Dates.getDateFromPosix(syncPosix);

                        result = synchronizeDiff(context, lastSynDate);
                    }
                    else
                    {
                        result = synchronizeFull(context);
                    }

                    if(result)
                    {
                        persistentStorage.setInt(context, "LAST_PARKING_VEHICLE_SYNC_DATE", Tools.Dates.getPosix(syncDate));
                    }
                }

                return result;
            }

            private static boolean synchronizeFull(Context context)
            {
                IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                // No since date is given here, unlike synchronizeDiff.
                SyncLongEntityDataMGE remoteSync = mobileGuard.getParkingVehicles(null);
                boolean result = false;
                Map<Long, Date> remoteRefs;
                List<ParkingVehicleDAE> localVehiclesToDelete;

                // A null response or a null active list returns false and leaves local data as it
                // was.
                if(remoteSync != null)
                {
                    if(remoteSync.ActiveDatedLongEntities != null)
                    {
                        // Full sync clears every pending added vehicle up front, outside the
                        // transaction below. loadVehicles is then called without ensureAdded,
                        // since nothing is left to remove.
                        DataContext.deleteTable(context, ParkingVehicleAddedDAE.class);

                        remoteRefs = new HashMap<Long, Date>();

                        for (Tools.Types.KeyValuePair<Long, Date> remote : remoteSync.ActiveDatedLongEntities)
                        {
                            remoteRefs.put(remote.getKey(), remote.getValue());
                        }

                        localVehiclesToDelete = new ArrayList<ParkingVehicleDAE>();

                        DataContext.IForEachAction action = new DataContext.IForEachAction<ParkingVehicleDAE>()
                        {
                            @Override
                            public void apply(Context context, ParkingVehicleDAE local)
                            {
                                Long localID = local.getId();
                                Date remoteDate = remoteRefs.get(localID);
                                // A vehicle absent from the remote list is compared against a null
                                // date. Unchanged vehicles are dropped from remoteRefs, so only
                                // new or changed ones are fetched afterwards.
                                boolean unchanged = Tools.Dates.equals(remoteDate, local.getStateDate(), true);
                                if(!unchanged)
                                {
                                    localVehiclesToDelete.add(local);
                                }
                                else
                                {
                                    remoteRefs.remove(local.getId());
                                }
                            }
                        };

                        SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                        localDatabase.beginTransaction();

                        try
                        {
                            // Vehicles are only collected during the walk and deleted after it, so
                            // the table is not changed while forEach iterates over it.
                            DataContext.forEach(context, ParkingVehicleDAE.class, action);

                            for (ParkingVehicleDAE localVehicleToDelete : localVehiclesToDelete)
                            {
                                // A vehicle's violations are removed before the vehicle itself,
                                // matched on FK_ParkingVehicle.
                                DataContext.deleteTable(localDatabase, ParkingViolationDAE.class, "FK_ParkingVehicle=?", new String[]{ String.valueOf(localVehicleToDelete.getId()) });
                                localVehicleToDelete.delete(localDatabase);
                            }

                            localVehiclesToDelete.clear();

                            localDatabase.setTransactionSuccessful();
                        }
                        finally
                        {
                            localDatabase.endTransaction();
                        }

                        final int MAX_CHUNK_LENGTH = 200;

                        // Only IDs that are new on the server, or whose state date changed, remain
                        // here.
                        ArrayList<Long> remoteIDs = new ArrayList<Long>(remoteRefs.keySet());

                        remoteRefs.clear();

                        result = true;

                        // Loads the remaining vehicles in chunks, taken from the end of the list
                        while (!remoteIDs.isEmpty() && result)
                        {
                            // With 450 IDs this gives chunks of 200, 200 and 50. The loop stops
                            // after the first chunk that does not load in full.
                            int chunkLength = remoteIDs.size() < MAX_CHUNK_LENGTH ? remoteIDs.size() : MAX_CHUNK_LENGTH;
                            List<Long> chunkRemoteIDs = new ArrayList<Long>(chunkLength);

                            // Each ID is taken from the end, so every removal drops the last
                            // ArrayList element without shifting the others.
                            for (int i = 0, j = remoteIDs.size() - 1; i < chunkLength; ++i, --j)
                            {
                                Long remoteID = remoteIDs.get(j);

                                chunkRemoteIDs.add(remoteID);

                                remoteIDs.remove(j);
                            }

                            result = loadVehicles(context, chunkRemoteIDs, false) && result;
                        }
                    }
                }

                return result;
            }

            public static boolean synchronizeDiff(Context context, Date lastSynDate)
            {
                IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                // One minute earlier than the last sync, so that no change is missed
                Date remoteLastSyncForDataWindowEnsurance = lastSynDate != null ? new Date(lastSynDate.getTime() - 60000L) : null;
                SyncLongEntityDataMGE remoteSync = mobileGuard.getParkingVehicles(remoteLastSyncForDataWindowEnsurance);
                boolean result = false;

                if(remoteSync != null)
                {
                    // Vehicles reported inactive are deleted together with their violations. IDs
                    // not stored locally are ignored.
                    if (!remoteSync.InactiveLongEntities.isEmpty())
                    {
                        ParkingVehicleDAE localInactive = new ParkingVehicleDAE();

                        for (Long remoteVehicleID : remoteSync.InactiveLongEntities)
                        {
                            if (localInactive.load(context, remoteVehicleID.longValue()))
                            {
                                String localID = String.valueOf(localInactive.getId());
                                DataContext.deleteTable(context, ParkingViolationDAE.class, "FK_ParkingVehicle=?", new String[]{ localID });
                                localInactive.delete(context);
                            }
                        }
                    }

                    List<Long> remoteActiveValidIDs = new ArrayList<Long>();

                    if (!remoteSync.ActiveDatedLongEntities.isEmpty())
                    {
                        ParkingVehicleDAE local = new ParkingVehicleDAE();

                        for (Tools.Types.KeyValuePair<Long, Date> remoteActive : remoteSync.ActiveDatedLongEntities)
                        {
                            // A local vehicle whose state date differs is deleted with its
                            // violations and queued for reload. An unknown ID is queued as new. An
                            // unchanged vehicle is skipped.
                            if (local.load(context, remoteActive.getKey().longValue()))
                            {
                                boolean unchanged = Tools.Dates.equals(remoteActive.getValue(), local.getStateDate(), true);
                                if(!unchanged)
                                {
                                    DataContext.deleteTable(context, ParkingViolationDAE.class, "FK_ParkingVehicle=?", new String[]{ String.valueOf(local.getId()) });

                                    local.delete(context);

                                    remoteActiveValidIDs.add(remoteActive.getKey());
                                }
                            }
                            else
                            {
                                remoteActiveValidIDs.add(remoteActive.getKey());
                            }
                        }
                    }

                    result = true;

                    final int MAX_CHUNK_LENGTH = 200;

                    while (!remoteActiveValidIDs.isEmpty() && result)
                    {
                        // With 450 IDs this gives chunks of 200, 200 and 50, each taken from the
                        // end of the list. The loop stops after the first chunk that fails.
                        int chunkLength = remoteActiveValidIDs.size() < MAX_CHUNK_LENGTH ? remoteActiveValidIDs.size() : MAX_CHUNK_LENGTH;
                        List<Long> chunkRemoteIDs = new ArrayList<Long>(chunkLength);

                        for (int i = 0, j = remoteActiveValidIDs.size() - 1; i < chunkLength; ++i, --j)
                        {
                            Long remoteID = remoteActiveValidIDs.get(j);

                            chunkRemoteIDs.add(remoteID);

                            remoteActiveValidIDs.remove(j);
                        }

                        // ensureAdded is true, so each newly inserted vehicle removes any pending
                        // added vehicle with the same formatted plate.
                        result = loadVehicles(context, chunkRemoteIDs, true) && result;
                    }
                }

                return result;
            }

            /**
             * Fetches only the vehicles not yet stored locally. A null set returns true, and if
             * all are present the empty list also yields true.
             */
            private static boolean ensureVehicles(Context context, Set<Long> remoteIDs)
            {
                boolean result = remoteIDs == null;

                if(remoteIDs != null)
                {
                    ParkingVehicleDAE localVehicle = new ParkingVehicleDAE();
                    List<Long> remoteIDsToLoad = new ArrayList<Long>();


                    for(Long remoteID : remoteIDs)
                    {
                        if(!localVehicle.load(context, remoteID.longValue()))
                        {
                            remoteIDsToLoad.add(remoteID);
                        }
                    }

                    result = loadVehicles(context, remoteIDsToLoad, false);
                }

                return result;
            }

            /**
             * The IDs passed here are vehicle IDs. Null or empty input returns true. A null server
             * reply leaves the list intact and returns false.
             */
            private static boolean loadVehicles(Context context, List<Long> remoteRuleIDs, boolean ensureAdded)
            {
                boolean result = remoteRuleIDs == null;

                if(remoteRuleIDs != null)
                {
                    if(!remoteRuleIDs.isEmpty())
                    {
                        IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                        List<ParkingVehicleMGE> remoteVehicles = mobileGuard.getParkingVehiclesDetails(remoteRuleIDs);

                        if(remoteVehicles != null)
                        {
                            SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                            localDatabase.beginTransaction();

                            try
                            {
                                for (ParkingVehicleMGE remoteVehicle : remoteVehicles)
                                {
                                    ParkingVehicleDAE localVehicle = new ParkingVehicleDAE();

                                    // Unlike rules and violations, a vehicle that is already
                                    // stored is updated in place.
                                    if (!localVehicle.load(localDatabase, remoteVehicle.Id))
                                    {
                                        // The plate is kept twice: as received for display, and in
                                        // formatted form, which is also what the pending added
                                        // vehicle is matched on.
                                        final String formattedLicensePlate = LegacyTools.Strings.Format.getLicensePlate(remoteVehicle.LicensePlate);

                                        localVehicle.setId(remoteVehicle.Id);
                                        localVehicle.setMake(remoteVehicle.Make);
                                        localVehicle.setModel(remoteVehicle.Model);
                                        localVehicle.setColor(remoteVehicle.Color);
                                        localVehicle.setPersonID(remoteVehicle.PersonID);
                                        localVehicle.setDisplayLicensePlate(remoteVehicle.LicensePlate);
                                        localVehicle.setLicensePlate(formattedLicensePlate);
                                        localVehicle.setStateDate(remoteVehicle.StateDate);

                                        localVehicle.insert(localDatabase);

                                        if (ensureAdded)
                                        {
                                            ParkingVehicleAddedDAE localAddedVehicle = DataContext.findFirst(context, ParkingVehicleAddedDAE.class, "LicensePlate=?", formattedLicensePlate, null);

                                            if (localAddedVehicle != null)
                                            {
                                                localAddedVehicle.delete(localDatabase);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        localVehicle.setMake(remoteVehicle.Make);
                                        localVehicle.setModel(remoteVehicle.Model);
                                        localVehicle.setColor(remoteVehicle.Color);
                                        localVehicle.setPersonID(remoteVehicle.PersonID);
                                        localVehicle.setDisplayLicensePlate(remoteVehicle.LicensePlate);
                                        localVehicle.setLicensePlate(LegacyTools.Strings.Format.getLicensePlate(remoteVehicle.LicensePlate));
                                        localVehicle.setStateDate(remoteVehicle.StateDate);

                                        localVehicle.update(localDatabase);
                                    }

                                    // Uses the Long overload to remove by value. The caller's list
                                    // is emptied as vehicles arrive, so what is left afterwards is
                                    // the set of IDs the server did not return.
                                    remoteRuleIDs.remove(Long.valueOf(remoteVehicle.Id));
                                }

                                localDatabase.setTransactionSuccessful();
                            }
                            finally
                            {
                                localDatabase.endTransaction();
                            }
                        }

                        result = remoteRuleIDs.isEmpty();
                    }
                    else
                    {
                        result = true;
                    }

                }

                return result;
            }

            private Vehicle()
            {
            }
        } //Vehicle

        /**
         * The last successful sync time is kept as a posix value under
         * LAST_PARKING_VIOLATION_SYNC_DATE.
         */
        public static class Violation
        {
            private Violation()
            {
            }

            public static boolean synchronize(Context context)
            {
                IPersistentStorage persistentStorage = Repository.getPersistentManager();
                boolean result = false;

                // With no local rules, only the violation table is emptied. The stored sync date
                // is left unchanged.
                if(DataContext.getRowCount(context, ParkingViolationRuleDAE.class) == 0)
                {
                    DataContext.deleteTable(context, ParkingViolationDAE.class);
                    result = true;
                }
                else
                {
                    // lastSyncDate is the new server time, taken before the sync. lastSynDate is
                    // the stored one. Only the first is saved, and only on success.
                    Date lastSyncDate = Tools.Dates.getServerNow(context);
                    int syncPosix = persistentStorage.getInt(context, "LAST_PARKING_VIOLATION_SYNC_DATE");
                    Date lastSynDate;

                    if(syncPosix != 0)
                    {
                        lastSynDate = Tools.Dates.getDateFromPosix(syncPosix);

                        result = synchronizeDiff(context, lastSynDate);
                    }
                    else
                    {
                        result = synchronizeFull(context);
                    }

                    if (result)
                    {
                        persistentStorage.setInt(context, "LAST_PARKING_VIOLATION_SYNC_DATE", Tools.Dates.getPosix(lastSyncDate));
                    }
                }

                return result;
            }

            private static boolean synchronizeFull(final Context context)
            {
                boolean result = false;

                Date remoteSinceDate = null;
                IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                // No since date is given here, unlike synchronizeDiff.
                SyncLongEntityDataMGE remoteSync = mobileGuard.getParkingViolations(remoteSinceDate);
                Map<Long, Date> remoteActiveValidIDsWithModified;
                List<Long> remoteActiveValidIDs;

                if(remoteSync != null)
                {
                    // A null response or a null active list returns false without touching local
                    // data.
                    if(remoteSync.ActiveDatedLongEntities != null)
                    {
                        remoteActiveValidIDsWithModified = new HashMap<Long, Date>();
                        for(Tools.Types.KeyValuePair<Long, Date> remote : remoteSync.ActiveDatedLongEntities)
                        {
                            remoteActiveValidIDsWithModified.put(remote.getKey(), remote.getValue());
                        }

                        final List<ParkingViolationDAE> localViolationsToDelete = new ArrayList<ParkingViolationDAE>();

                        // Violations absent from the remote list are compared against a null date.
                        // Unchanged ones are dropped from the map, so only new or changed IDs are
                        // loaded.
                        DataContext.IForEachAction action = new DataContext.IForEachAction<ParkingViolationDAE>()
                        {
                            @Override
                            public void apply(Context context, ParkingViolationDAE local)
                            {
                                Long localID = local.getId();
                                Date remoteDate = remoteActiveValidIDsWithModified.get(localID);
                                // Violations are compared by their event date rather than by a
                                // state date.
                                boolean unchanged = Tools.Dates.equals(remoteDate, local.getDate(), true);
                                if(!unchanged)
                                {
                                    localViolationsToDelete.add(local);
                                }
                                else
                                {
                                    remoteActiveValidIDsWithModified.remove(localID);
                                }
                            }
                        };

                        SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                        localDatabase.beginTransaction();

                        try
                        {
                            DataContext.forEach(context, ParkingViolationDAE.class, action);
                            for(ParkingViolationDAE localViolationToDelete : localViolationsToDelete)
                            {
                                // Only the violation rows are removed. The vehicles they referred
                                // to stay.
                                localViolationToDelete.delete(localDatabase);
                            }
                            localViolationsToDelete.clear();
                            localDatabase.setTransactionSuccessful();
                        }
                        finally
                        {
                            localDatabase.endTransaction();
                        }

                        // Only IDs that are new on the server, or whose event date changed, remain
                        // here.
                        remoteActiveValidIDs = new ArrayList<Long>(remoteActiveValidIDsWithModified.keySet());

                        remoteActiveValidIDsWithModified.clear();

                        final int MAX_CHUNK_LENGTH = 200;

                        result = true;

                        // Loads the remaining violations in chunks, taken from the end of the list
                        while (!remoteActiveValidIDs.isEmpty() && result)
                        {
                            int chunkLength = remoteActiveValidIDs.size() < MAX_CHUNK_LENGTH ? remoteActiveValidIDs.size() : MAX_CHUNK_LENGTH;
                            List<Long> chunkRemoteIDs = new ArrayList<Long>(chunkLength);

                            for (int i = 0, j = remoteActiveValidIDs.size() - 1; i < chunkLength; ++i, --j)
                            {
                                Long remoteID = remoteActiveValidIDs.get(j);

                                chunkRemoteIDs.add(remoteID);

                                remoteActiveValidIDs.remove(j);
                            }

                            result = loadViolations(context, chunkRemoteIDs) && result;
                        }
                    }

                }


                return result;
            }

            public static boolean synchronizeDiff(Context context, Date lastSynDate)
            {
                IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                // One minute earlier than the last sync, so that no change is missed
                Date remoteLastSyncForDataWindowEnsurance = lastSynDate != null ? new Date(lastSynDate.getTime() - 60000L) : null;
                SyncLongEntityDataMGE remoteSync = mobileGuard.getParkingViolations(remoteLastSyncForDataWindowEnsurance);
                boolean result = false;

                if(remoteSync != null)
                {
                    // Inactive violations are deleted if present. Their vehicles are left in
                    // place.
                    if (!remoteSync.InactiveLongEntities.isEmpty())
                    {
                        ParkingViolationDAE localInactive = new ParkingViolationDAE();

                        for (Long remoteID : remoteSync.InactiveLongEntities)
                        {
                            if (localInactive.load(context, remoteID.longValue()))
                            {
                                localInactive.delete(context);
                            }
                        }
                    }

                    List<Long> remoteActiveValidIDs = new ArrayList<Long>();

                    if (!remoteSync.ActiveDatedLongEntities.isEmpty())
                    {
                        ParkingViolationDAE local = new ParkingViolationDAE();

                        for (Tools.Types.KeyValuePair<Long, Date> remoteActive : remoteSync.ActiveDatedLongEntities)
                        {
                            if (local.load(context, remoteActive.getKey().longValue()))
                            {
                                boolean unchanged = Tools.Dates.equals(remoteActive.getValue(), local.getDate(), true);
                                if(!unchanged)
                                {
                                    local.delete(context);

                                    remoteActiveValidIDs.add(remoteActive.getKey());
                                }
                            }
                            else
                            {
                                remoteActiveValidIDs.add(remoteActive.getKey());
                            }
                        }
                    }

                    result = true;

                    final int MAX_CHUNK_LENGTH = 200;

                    while (!remoteActiveValidIDs.isEmpty() && result)
                    {
                        // With 450 IDs this gives chunks of 200, 200 and 50, each taken from the
                        // end of the list. The loop stops after the first chunk that fails.
                        int chunkLength = remoteActiveValidIDs.size() < MAX_CHUNK_LENGTH ? remoteActiveValidIDs.size() : MAX_CHUNK_LENGTH;
                        List<Long> chunkRemoteIDs = new ArrayList<Long>(chunkLength);

                        for (int i = 0, j = remoteActiveValidIDs.size() - 1; i < chunkLength; ++i, --j)
                        {
                            Long remoteID = remoteActiveValidIDs.get(j);

                            chunkRemoteIDs.add(remoteID);

                            remoteActiveValidIDs.remove(j);
                        }

                        result = loadViolations(context, chunkRemoteIDs) && result;
                    }
                }

                return result;
            }

            private static boolean loadViolations(Context context, List<Long> remoteRuleIDs)
            {
                boolean result = remoteRuleIDs == null;

                if(remoteRuleIDs != null)
                {
                    if(!remoteRuleIDs.isEmpty())
                    {
                        IMobileGuardManager mobileGuard = Repository.getMobileGuardManager();
                        List<ParkingViolationMGE> remoteViolations = mobileGuard.getParkingViolationsDetails(remoteRuleIDs);

                        if(remoteViolations != null)
                        {
                            Set<Long> remoteVehicleIDs = new HashSet<Long>();

                            for (ParkingViolationMGE remoteViolation : remoteViolations)
                            {
                                // The set keeps each vehicle ID once, even when several violations
                                // share it.
                                remoteVehicleIDs.add(remoteViolation.VehicleID);
                            }

                            // Every referenced vehicle must exist locally before any violation is
                            // inserted. If that fails, nothing is inserted, and because the list
                            // is not empty the result is false.
                            if(Vehicle.ensureVehicles(context, remoteVehicleIDs))
                            {
                                SupportSQLiteDatabase localDatabase = DataContext.getDatabase(context);

                                localDatabase.beginTransaction();

                                try
                                {
                                    for (ParkingViolationMGE remoteViolation : remoteViolations)
                                    {
                                        ParkingViolationDAE localViolation = new ParkingViolationDAE();

                                        // Violations already stored are left unchanged. Only
                                        // missing ones are inserted.
                                        if (!localViolation.load(localDatabase, remoteViolation.Id))
                                        {
                                            localViolation.setId(remoteViolation.Id);
                                            localViolation.setVehicleID(remoteViolation.VehicleID);
                                            localViolation.setViolationTypeID(remoteViolation.ViolationTypeID);
                                            localViolation.setViolationSanctionID(remoteViolation.ViolationSanctionID);
                                            // A violation without a linked tag gets a null tag
                                            // reference.
                                            localViolation.setLinkedTagReference(remoteViolation.LinkedTag != null ? remoteViolation.LinkedTag.TagID : null);
                                            localViolation.setConsideredCount(remoteViolation.ConsideredCount);
                                            localViolation.setDate(remoteViolation.EventDate);

                                            localViolation.insert(localDatabase);
                                        }

                                        // Uses the Long overload to remove by value. What remains
                                        // are IDs the server did not return.
                                        remoteRuleIDs.remove(Long.valueOf(remoteViolation.Id));
                                    }

                                    localDatabase.setTransactionSuccessful();
                                }
                                finally
                                {
                                    localDatabase.endTransaction();
                                }
                            }
                        }

                        result = remoteRuleIDs.isEmpty();
                    }
                    else
                    {
                        result = true;
                    }

                }

                return result;
            }
        } //Violation
    }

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
                            NonComplianceTopicDAE topic = DataContext.FindObjectById(context, NonComplianceTopicDAE.class, ndTopic.Guid);
                            // A topic already stored is left as it is. It is not updated, and its
                            // items are added only when the topic itself is new.
                            if (topic == null) {
                                topic = new NonComplianceTopicDAE(ndTopic.Guid);
                                topic.setName(ndTopic.Name);
                                topic.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(ndTopic.StateDate)));

                                DataContext.SaveObject(context, topic, true);

                                if (ndTopic.Items != null) {
                                    for (IMobileGuardManager.NonComplianceItemMGE ndItem : ndTopic.Items) {
                                        NonComplianceItemDAE item = DataContext.FindObjectById(context, NonComplianceItemDAE.class, ndItem.Guid);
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

        private static class MissionOccurrence
        {
            /**
             * Reconciles local mission occurrences against the server's (ID, state date) list. A
             * null list changes nothing and returns true. With duplicate IDs, the last pair wins.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> occurrenceStates)
            {
                boolean success = true;

                if (occurrenceStates != null)
                {
                    Map<String, Date> updatableOccurrences = new HashMap<>();

                    for (Tools.Types.KeyValuePair<String, Date> i : occurrenceStates)
                        updatableOccurrences.put(i.getKey(), i.getValue());

                    List<MissionOccurrenceDAE> existentMissionOccurrences = DataContext.findAll(context, MissionOccurrenceDAE.class);
                    for (MissionOccurrenceDAE i : existentMissionOccurrences)
                    {
                        String missionOccurrenceID = i.getId();

                        if (updatableOccurrences.containsKey(missionOccurrenceID))
                        {
                            Date remoteStateDate = updatableOccurrences.get(missionOccurrenceID);

                            // An unchanged state date means no reload is needed. Whatever is left
                            // in the map afterwards is either changed or new locally, and is
                            // fetched below.
                            if (Tools.Dates.equals(remoteStateDate, i.getStateDate(), true))
                                updatableOccurrences.remove(missionOccurrenceID);
                        }
                        else
                        {
                            // Occurrences the server no longer lists are deactivated, not deleted.
                            // These updates go through the context outside any transaction, so
                            // they persist even if the load below fails.
                            if (i.isActive())
                            {
                                i.setActive(false);
                                i.update(context);
                            }
                        }
                    }

                    success = loadMissionOccurrences(context, new ArrayList<>(updatableOccurrences.keySet()));
                }

                return success;
            }

            private static boolean loadMissionOccurrences(Context context, List<String> missionOccurrenceIDs)
            {
                boolean success = true;

                if (missionOccurrenceIDs != null)
                {
                    success = true;
                    // Stops at the first failed batch. Batches committed before it stay in the
                    // database, and later IDs are left unloaded.
                    while ((!missionOccurrenceIDs.isEmpty()) && success)
                    {
                        // Batches hold at most 30 IDs, taken from the end of the list so each
                        // remove is a cheap tail removal on an ArrayList. For example, 75 IDs give
                        // batches of 30, 30 and 15. The passed list is emptied as it goes, so
                        // callers hand in a fresh copy.
                        int bucketSize = missionOccurrenceIDs.size() < 30 ? missionOccurrenceIDs.size() : 30;
                        List<String> missionOccurrenceIDsBucket = new ArrayList<>(bucketSize);

                        int missionOccurrenceIdx = missionOccurrenceIDs.size() - 1;
                        for (int i = 0; i < bucketSize; i++)
                        {
                            missionOccurrenceIDsBucket.add(missionOccurrenceIDs.get(missionOccurrenceIdx));
                            missionOccurrenceIDs.remove(missionOccurrenceIdx--);
                        }

                        success = loadMissionOccurrenceBatch(context, missionOccurrenceIDsBucket);
                    }
                }

                return success;
            }

            private static boolean loadMissionOccurrenceBatch(Context context, List<String> missionOccurrenceIDs)
            {
                if ((missionOccurrenceIDs != null) && (!missionOccurrenceIDs.isEmpty()))
                {
                    List<IMobileGuardManager.MissionOccurrenceMGE> missionOccurrences = Repository.getMobileGuardManager().getMissionOccurrencesDetails(missionOccurrenceIDs);
                    // Templates and task occurrences are loaded before any occurrence row is
                    // written. If they cannot all be loaded, nothing in this batch is stored.
                    if ((missionOccurrences != null) && (ensureDependencies(context, missionOccurrences)))
                    {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);

                        db.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.MissionOccurrenceMGE i : missionOccurrences)
                            {
                                MissionOccurrenceDAE missionOccurrence = new MissionOccurrenceDAE();
                                if (!missionOccurrence.load(db, i.Guid))
                                {
                                    missionOccurrence.setId(i.Guid);
                                    setUpdatableMissionOccurrenceFields(missionOccurrence, i);
                                    // Real start and end dates are written only when the row is
                                    // first created. A later sync keeps the locally held values
                                    // and refreshes just the fields in
                                    // setUpdatableMissionOccurrenceFields.
                                    missionOccurrence.setRealStartDate(i.RealStartDate);
                                    missionOccurrence.setRealEndDate(i.RealEndDate);

                                    missionOccurrence.insert(db);
                                }
                                else
                                {
                                    setUpdatableMissionOccurrenceFields(missionOccurrence, i);
                                    missionOccurrence.update(db);
                                }

                                // Local task occurrences of this mission occurrence that the
                                // server no longer lists are deleted. A null GUID list from the
                                // server deletes all of them.
                                Set<String> taskOccurrenceIDs = new HashSet<>();
                                if (i.TaskOccurrenceGUIDs != null)
                                    taskOccurrenceIDs.addAll(i.TaskOccurrenceGUIDs);

                                List<MissionTaskOccurrenceDAE> localMissionTaskOccurrences = DataContext.findAll(context, MissionTaskOccurrenceDAE.class, "FK_MissionOccurrence=?", i.Guid, null);

                                for(MissionTaskOccurrenceDAE j : localMissionTaskOccurrences)
                                {
                                    if (!taskOccurrenceIDs.contains(j.getId()))
                                        j.delete(db);
                                }

                                missionOccurrenceIDs.remove(i.Guid);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }
                    }
                }

                // Every occurrence the server returned removed its ID above. True therefore means
                // the server answered for every requested ID. A null reply, a failed dependency
                // load or a partial reply leaves IDs behind and returns false.
                return (missionOccurrenceIDs == null) || missionOccurrenceIDs.isEmpty();
            }

            /**
             * Fields refreshed on every sync of an existing occurrence.
             */
            private static void setUpdatableMissionOccurrenceFields(MissionOccurrenceDAE destination, IMobileGuardManager.MissionOccurrenceMGE source)
            {
                destination.setMissionTemplateID(source.MissionTemplateGUID);
                destination.setPlannedStartDate(source.PlannedStartDate);
                destination.setPlannedEndDate(source.PlannedEndDate);
                destination.setActive(source.Active);
                destination.setStateDate(source.StateDate);
            }

            /**
             * Collects the distinct template and task occurrence IDs referenced by the batch.
             * Empty template GUIDs are skipped. Templates are ensured first, and task occurrences
             * are only attempted if that succeeds.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.MissionOccurrenceMGE> missionOccurrences)
            {
                boolean success = true;

                if (missionOccurrences != null)
                {
                    Set<String> missionTemplateIDs = new HashSet<>();
                    Set<String> missionTaskOccurrenceIDs = new HashSet<>();
                    for (IMobileGuardManager.MissionOccurrenceMGE i : missionOccurrences)
                    {
                        if (!Tools.Strings.isEmpty(i.MissionTemplateGUID))
                            missionTemplateIDs.add(i.MissionTemplateGUID);
                        if (i.TaskOccurrenceGUIDs != null)
                            missionTaskOccurrenceIDs.addAll(i.TaskOccurrenceGUIDs);
                    }

                    success = (MissionTemplate.ensureLoaded(context, missionTemplateIDs) &&
                            (MissionTaskOccurrence.ensureLoaded(context, missionTaskOccurrenceIDs)));
                }

                return success;
            }
        }

        private static class MissionTaskOccurrence
        {
            /**
             * Fetches only the IDs with no local row. Task occurrences already stored are not
             * refreshed here. One DAE instance is reused just to probe for existence.
             */
            public static boolean ensureLoaded(Context context, Set<String> missionTaskOccurrenceIDs)
            {
                boolean success = true;

                if (missionTaskOccurrenceIDs != null)
                {
                    List<String> missingMissionTaskOccurrences = new ArrayList<>();

                    MissionTaskOccurrenceDAE missionTaskOccurrence = new MissionTaskOccurrenceDAE();

                    for (String i : missionTaskOccurrenceIDs)
                    {
                        if (!missionTaskOccurrence.load(context, i))
                            missingMissionTaskOccurrences.add(i);
                    }

                    success = loadTaskOccurrences(context, missingMissionTaskOccurrences);
                }

                return success;
            }

            private static boolean loadTaskOccurrences(Context context, List<String> taskOccurrenceIDs)
            {
                boolean success = true;

                if (taskOccurrenceIDs != null)
                {
                    success = true;
                    while ((!taskOccurrenceIDs.isEmpty()) && success)
                    {
                        // Same tail-first batching as mission occurrences, capped at 100 IDs per
                        // server call. For example, 250 IDs give 100, 100 and 50.
                        int bucketSize = taskOccurrenceIDs.size() < 100 ? taskOccurrenceIDs.size() : 100;
                        List<String> taskOccurrenceIDsBucket = new ArrayList<>(bucketSize);

                        int taskOccurrenceIdx = taskOccurrenceIDs.size() - 1;
                        for (int i = 0; i < bucketSize; i++)
                        {
                            taskOccurrenceIDsBucket.add(taskOccurrenceIDs.get(taskOccurrenceIdx));
                            taskOccurrenceIDs.remove(taskOccurrenceIdx--);
                        }

                        success = loadTaskOccurrenceBatch(context, taskOccurrenceIDsBucket);
                    }
                }

                return success;
            }

            private static boolean loadTaskOccurrenceBatch(Context context, List<String> taskOccurrenceIDs)
            {
                if ((taskOccurrenceIDs != null) && (!taskOccurrenceIDs.isEmpty()))
                {
                    List<IMobileGuardManager.MissionTaskOccurrenceMGE> taskOccurrences = Repository.getMobileGuardManager().getMissionTaskOccurrencesDetails(taskOccurrenceIDs);
                    if (taskOccurrences != null)
                    {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);

                        db.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.MissionTaskOccurrenceMGE i : taskOccurrences)
                            {
                                MissionTaskOccurrenceDAE taskOccurrence = new MissionTaskOccurrenceDAE();
                                // An existing row is deleted and a new one inserted, so every
                                // column ends up holding the server's values, including any that
                                // are null.
                                if (taskOccurrence.load(db, i.Guid))
                                {
                                    taskOccurrence.delete(db);
                                    taskOccurrence = new MissionTaskOccurrenceDAE();
                                }

                                taskOccurrence.setId(i.Guid);
                                taskOccurrence.setMissionTaskTemplateID(i.MissionTaskTemplateGUID);
                                taskOccurrence.setMissionOccurrenceID(i.MissionOccurrenceGUID);
                                taskOccurrence.setCompleteDate(i.CompleteDate);
                                taskOccurrence.setSkipComment(i.SkipComment);
                                taskOccurrence.setSkipDate(i.SkipDate);

                                taskOccurrence.setActive(i.Active);
                                taskOccurrence.setStateDate(i.StateDate);

                                taskOccurrence.insert(db);

                                taskOccurrenceIDs.remove(i.Guid);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }
                    }
                }

                // True only if the server returned every requested ID in this batch.
                return (taskOccurrenceIDs == null) || taskOccurrenceIDs.isEmpty();
            }
        }
    }

    public static class Message
    {
        private Message()
        {

        }

        /**
         * Fails when the server gives no ID list. Local mail is only pruned after every missing
         * message has been loaded, so a failed load leaves existing mail untouched.
         */
        public static boolean synchronize(Context context)
        {
            boolean success = false;

            List<String> messageIDs = Repository.getMobileGuardManager().getLatestUserMessageIDs(null);
            if (messageIDs != null)
            {
                success = ensureLoaded(context, new HashSet<>(messageIDs));

                if (success)
                {
                    List<MailDAE> movable = DataContext.findAll(context, MailDAE.class);

                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try
                    {
                        for (MailDAE i : movable)
                        {
                            String id = i.getId();

                            // Mail the server no longer lists is deleted. Its recipient rows are
                            // removed first so none are left pointing at a deleted mail.
                            if (!messageIDs.contains(id))
                            {
                                String whereClause = "FK_Mail=?";
                                DataContext.deleteTable(db, MailRecipientDAE.class, whereClause, new String[]{id});

                                i.delete(db);
                            }
                        }

                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
            }

            return success;
        }

        /**
         * Only messages with no local row are fetched, in batches of up to 20. An empty or null
         * set returns true without a server call.
         */
        private static boolean ensureLoaded(Context context, Set<String> messageIDs)
        {
            boolean success = true;

            if ((messageIDs != null) && (!messageIDs.isEmpty()))
            {
                List<String> messages = new ArrayList<>();
                for (String i : messageIDs)
                {
                    if (!(new MailDAE()).load(context, i))
                        messages.add(i);
                }

                while ((!messages.isEmpty()) && success)
                {
                    int bucketSize = messages.size() < 20 ? messages.size() : 20;
                    List<String> messagesBucket = new ArrayList<>(bucketSize);

                    int messageIdx = messages.size() - 1;
                    for (int i = 0; i < bucketSize; i++)
                    {
                        messagesBucket.add(messages.get(messageIdx));
                        messages.remove(messageIdx--);
                    }

                    success = loadMessages(context, messagesBucket);
                }
            }

            return success;
        }

        private static boolean loadMessages(Context context, List<String> messageIDs)
        {
            boolean success = true;

            if ((messageIDs != null) && (!messageIDs.isEmpty()))
            {
                List<IMobileGuardManager.MailMessageMGE> messages = Repository.getMobileGuardManager().getUserMessagesDetails(messageIDs);

                if ((messages != null) && (ensureDependencies(context, messages)))
                {
                    String userID = Tools.Strings.emptyIfNull(SessionManager.getUserID());

                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try
                    {
                        for (IMobileGuardManager.MailMessageMGE i : messages)
                        {
                            MailDAE message = new MailDAE();
                            // A message already stored is left as it is, so its read, replied and
                            // starred flags are not refreshed here. It still counts as answered
                            // for the success check.
                            if (!message.load(db, i.Id))
                            {
                                message.setId(i.Id);
                                message.setCreatorMailUserID(i.CreatorID);
                                message.setCreateDate(i.CreateDate);
                                message.setSubject(i.Subject);
                                message.setBody(i.Body);
                                message.setImportant(i.Important);
                                // Marked received only when the signed-in user's ID appears among
                                // the recipients. With no user ID, this is always false.
                                message.setReceived(isUserInRecipients(userID, i.Recipients));
                                message.setRead(i.Read);
                                message.setReplied(i.Replied);
                                message.setStarred(i.Starred);

                                message.insert(db);

                                String whereClause = "FK_Mail=?";
                                // Clears any recipient rows already stored under this mail ID
                                // before inserting, so they are not duplicated.
                                DataContext.deleteTable(db, MailRecipientDAE.class, whereClause, new String[]{i.Id});
                                if (i.Recipients != null)
                                {
                                    for (IMobileGuardManager.MailRecipientMGE j : i.Recipients)
                                    {
                                        MailRecipientDAE mailRecipient = new MailRecipientDAE();

                                        mailRecipient.setMailID(i.Id);
                                        mailRecipient.setMailUserID(j.Id);
                                        // Any nonzero recipient type is stored as CC. Zero is
                                        // stored as a direct recipient.
                                        mailRecipient.setCC(j.Type != 0);

                                        mailRecipient.insert(context);
                                    }
                                }
                            }

                            messageIDs.remove(i.Id);
                        }

                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }

                // False if the server did not return every requested message or dependencies
                // failed. This stops the batch loop in ensureLoaded.
                success = messageIDs.isEmpty();
            }

            return success;
        }

        private static boolean isUserInRecipients(String userID, List<IMobileGuardManager.MailRecipientMGE> recipients)
        {
            if ((!Tools.Strings.isEmpty(userID)) && (recipients != null))
            {
                for (IMobileGuardManager.MailRecipientMGE i : recipients)
                {
                    if (userID.equals(i.Id))
                        return true;
                }
            }

            return false;
        }

        /**
         * Makes sure every non-empty recipient user ID exists locally before messages referencing
         * them are written.
         */
        private static boolean ensureDependencies(Context context, List<IMobileGuardManager.MailMessageMGE> messages)
        {
            boolean success = true;

            if (messages != null)
            {
                Set<String> localIDs = new HashSet<>();
                for (IMobileGuardManager.MailMessageMGE i : messages)
                {
                    if (i.Recipients != null)
                    {
                        for (IMobileGuardManager.MailRecipientMGE j : i.Recipients)
                            if (!Tools.Strings.isEmpty(j.Id))
                                localIDs.add(j.Id);
                    }
                }

                success = (MailableUser.ensureLoaded(context, localIDs, false));
            }

            return success;
        }
    }

    public static class MapInfo
    {
        private MapInfo()
        {

        }

        /**
         * Map elements are synchronized only after map pictures succeed.
         */
        public static boolean synchronize(Context context)
        {
            return MapPicture.synchronize(context) && MapElement.synchronize(context);
        }

        private static class MapPicture
        {
            public static boolean synchronize(Context context)
            {
                boolean success = false;

                List<Tools.Types.KeyValuePair<String, Date>> maps = Repository.getMobileGuardManager().getMaps();
                if (maps != null)
                {
                    Map<String, Date> updateables = new HashMap<>();

                    for (Tools.Types.KeyValuePair<String, Date> i : maps)
                        updateables.put(i.getKey(), i.getValue());

                    List<MapDAE> existingMaps = DataContext.findAll(context, MapDAE.class);

                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try
                    {
                        for (MapDAE i : existingMaps)
                        {
                            String mapID = i.getId();

                            Date remoteDate = updateables.get(mapID);
                            // A stored map is kept only when Tools.Dates.equals matches its state
                            // date to the server's. An ID the server no longer lists looks up as
                            // null here. Kept maps drop out of the reload set. Deleted ones are
                            // fetched again below as new rows.
                            if ((!Tools.Dates.equals(remoteDate, i.getStateDate(), true)))
                                i.delete(db);
                            else
                                updateables.remove(mapID);
                        }

                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }

                    // Deletions above are committed before loading starts, even if a later batch
                    // fails.
                    success = true;

                    List<String> updateableIDs = new ArrayList<>(updateables.keySet());
                    while ((!updateableIDs.isEmpty()) && success)
                    {
                        // Up to 50 map IDs per details request. For example, 120 IDs give 50, 50
                        // and 20.
                        int bucketSize = updateableIDs.size() < 50 ? updateableIDs.size() : 50;
                        List<String> mapsBucket = new ArrayList<>(bucketSize);

                        int idIdx = updateableIDs.size() - 1;
                        for (int i = 0; i < bucketSize; i++)
                        {
                            mapsBucket.add(updateableIDs.get(idIdx));
                            updateableIDs.remove(idIdx--);
                        }

                        success = loadMaps(context, mapsBucket);
                    }

                }

                return success;
            }

            private static boolean loadMaps(Context context, List<String> mapIDs)
            {
                if ((mapIDs != null) && (!mapIDs.isEmpty()))
                {
                    List<IMobileGuardManager.MapMGE> maps = Repository.getMobileGuardManager().getMapsDetails(mapIDs);
                    // Every map image in the batch must be present as a site file before any map
                    // row is written. The dimensions read below depend on it.
                    if ((maps != null) && (ensureDependencies(context, maps)))
                    {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);

                        db.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.MapMGE i : maps)
                            {
                                MapDAE map = new MapDAE();
                                // Only maps with no local row are inserted. An ID already present
                                // still counts as returned.
                                if (!map.load(context, i.Id))
                                {
                                    Tools.Bitmaps.BitmapDimension bitmapDimension = Tools.Bitmaps.getDimension(FileManager.getSiteFile(context, i.ImageUrl));

                                    map.setId(i.Id);
                                    map.setImageUrl(i.ImageUrl);
                                    // Width and height are -1 when the image dimensions cannot be
                                    // read.
                                    map.setWidth(bitmapDimension != null ? bitmapDimension.Width : -1);
                                    map.setHeight(bitmapDimension != null ? bitmapDimension.Height : -1);
                                    map.setIsRoot(i.IsRoot);
                                    map.setName(i.Name);
                                    map.setRank(i.Rank);
                                    map.setStateDate(i.StateDate);

                                    map.insert(db);
                                }

                                mapIDs.remove(i.Id);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }
                    }
                }

                // True only if the server returned every requested map ID.
                return (mapIDs == null) || mapIDs.isEmpty();
            }

            /**
             * Returns false at the first map with a non-empty image URL whose file FileManager
             * cannot ensure. Maps without an image URL need no file.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.MapMGE> maps)
            {
                if (maps != null)
                {
                    for (IMobileGuardManager.MapMGE i : maps)
                        if ((!Tools.Strings.isEmpty(i.ImageUrl)) && (!FileManager.ensureAndPokeSiteFile(context, i.ImageUrl)))
                            return false;
                }

                return true;
            }
        }

        private static class MapElement
        {
            public static boolean synchronize(Context context)
            {
                boolean success = true;

                int mapsCount = DataContext.getRowCount(context, MapDAE.class);
                // With no maps stored, there is nothing to attach elements to, so the sync is
                // skipped and reports success.
                if (mapsCount > 0)
                {
                    List<String> stripTypes = new ArrayList<>();
                    // Only elements of type "Strip" are requested from the server.
                    stripTypes.add("Strip");

                    List<Tools.Types.KeyValuePair<String, Date>> mapElements = Repository.getMobileGuardManager().getMapElements(stripTypes);
                    if (mapElements != null)
                    {
                        Map<String, Date> updateables = new HashMap<>();

                        for (Tools.Types.KeyValuePair<String, Date> i : mapElements)
                            updateables.put(i.getKey(), i.getValue());

                        List<MapElementDAE> existingElements = DataContext.findAll(context, MapElementDAE.class);
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try
                        {
                            for (MapElementDAE i : existingElements)
                            {
                                String elementID = i.getId();
                                Date remoteDate = updateables.get(elementID);
                                // As with maps, a stored element survives only when its state date
                                // matches the server's. Changed or unlisted elements are deleted
                                // and changed ones are refetched.
                                if (!Tools.Dates.equals(remoteDate, i.getStateDate(), true))
                                    i.delete(db);
                                else
                                    updateables.remove(elementID);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }

                        success = true;

                        List<String> updateableIDs = new ArrayList<>(updateables.keySet());
                        while ((!updateableIDs.isEmpty()) && success)
                        {
                            // Up to 100 element IDs per details request.
                            int bucketSize = updateableIDs.size() < 100 ? updateableIDs.size() : 100;
                            List<String> elementsBucket = new ArrayList<>(bucketSize);

                            int idIdx = updateableIDs.size() - 1;
                            for (int i = 0; i < bucketSize; i++)
                            {
                                elementsBucket.add(updateableIDs.get(idIdx));
                                updateableIDs.remove(idIdx--);
                            }

                            success = loadMapElements(context, elementsBucket);
                        }
                    }
                    else
                        success = false;
                }

                return success;
            }

            private static boolean loadMapElements(Context context, List<String> mapElementIDs)
            {
                if ((mapElementIDs != null) && (!mapElementIDs.isEmpty()))
                {
                    List<IMobileGuardManager.MapElementMGE> mapElements = Repository.getMobileGuardManager().getMapElementsDetails(mapElementIDs);
                    if (mapElements != null)
                    {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.MapElementMGE i : mapElements)
                            {
                                MapElementDAE mapElement = new MapElementDAE();
                                if (!mapElement.load(context, i.Id))
                                {
                                    mapElement.setId(i.Id);
                                    mapElement.setMapID(i.MapId);
                                    mapElement.setElementType(i.ElementType);
                                    mapElement.setObjectID(i.ObjectId);
                                    mapElement.setStateDate(i.StateDate);

                                    // Coordinates are added to the element's own list before
                                    // insert, so they are written along with it.
                                    if (i.Coordinates != null)
                                    {
                                        List<MapElementCoordinateBSE> coordinates = mapElement.getCoordinates();
                                        for (IMobileGuardManager.MapElementCoordinateMGE j : i.Coordinates)
                                            coordinates.add(new MapElementCoordinateBSE(j));
                                    }

                                    mapElement.insert(db);
                                }

                                mapElementIDs.remove(i.Id);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }
                    }
                }

                // True only if the server returned every requested element ID.
                return (mapElementIDs == null) || mapElementIDs.isEmpty();
            }
        }
    }

    public static class MailableUser {
        public static boolean loadMailableUsers(Context context) {
            List<String> mailableUserIDs = Repository.getMobileGuardManager().getMailableUserIDs();
            // A null server reply or a failed dependency load leaves the whitelist untouched and
            // returns false.
            boolean		 done = (mailableUserIDs != null)
                            &&	ensureDependencies(context, mailableUserIDs);
            if (done)
                // Adjunta los usuarios a la lista blanca
                for (String userID : mailableUserIDs) {
                    if (!Tools.Strings.isEmpty(userID)) {
                        MailUserDAE dae = new MailUserDAE();
                        // Existing rows keep their active flag. Only unknown users are inserted,
                        // and always as active.
                        if (!dae.load(context, userID)) {
                            dae.setId(userID);
                            dae.setActive(true);
                            dae.insert(context);
                        }
                    }
                }
            return done;
        }

        private static boolean ensureDependencies(	Context context
        ,	                                          List<String> mailableUserIDs
        ) {
            boolean done = true;
            if (mailableUserIDs != null) {
                Set<String> ids = new HashSet<String>();
                for (String id : mailableUserIDs)
                    if (!Tools.Strings.isEmpty(id))
                        ids.add(id);
                done = CompanyUser.ensureLoaded(context, ids);
            }
            return done;
        }

        static boolean ensureLoaded(	Context context
        ,	                          Set<String> mailableUserIDs
        ,	                          boolean active
        ) {
            boolean		done;
            // Null or empty input needs no download and counts as success.
            if ((mailableUserIDs == null) ||  mailableUserIDs.isEmpty())
                done = true;
            else {
                List<String> ids = new ArrayList<String>();
                for (String userID : mailableUserIDs) {
                    // Users already stored locally are not fetched again.
                    if (!(new MailUserDAE().load(context, userID)))
                        ids.add(userID);
                }
                done = true;
                while (!ids.isEmpty() && done) {
                    // Batches hold at most 200 IDs, taken from the end of the list; 450 missing
                    // users go as 200, 200, 50. Loading stops at the first failed batch.
                    int count = (ids.size() < 200) ?
                        ids.size() :
                        200;
                    List<String> userIDs = new ArrayList<String>(count);
                    int			 idx = ids.size() - 1;
                    for (int j = 0; j < count; j++) {
                        userIDs.add(ids.get(idx));
                        ids.remove(idx);
                        idx--;
                    }
                    done = loadMailableUsers(context, userIDs, active);
                }
            }
            return done;
        }

        /**
         * A null input gives a null result, which ensureDependencies treats as nothing to load.
         */
        private static List<String> getIDs(List<IMobileGuardManager.ApplicationUserMGE> users) {
            List<String> resp;
            if (users == null)
                resp = null;
            else {
                resp = new ArrayList<String>(users.size());
                for (IMobileGuardManager.ApplicationUserMGE user : users) {
                    resp.add(user.Id);
                }
            }
            return resp;
        }

        private static boolean loadMailableUsers(	Context context
        ,	                                      List<String> userIDs
        ,	                                      boolean active
        ) {
            boolean		 done = true;
            if ((userIDs != null) &&  !userIDs.isEmpty()) {
                List<IMobileGuardManager.ApplicationUserMGE> users;
                users = Repository.getMobileGuardManager().getMailableUsersDetails(userIDs);
                // Company-user dependencies of the returned users must load before any mail-user
                // row is written. If they fail, nothing is inserted for this batch.
                done = (users != null) && ensureDependencies(context, getIDs(users));
                if (done) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    // All inserts of one batch share a transaction. Loads go through the same
                    // handle, so they see rows inserted earlier in it.
                    database.beginTransaction();
                    try {
                        for (IMobileGuardManager.ApplicationUserMGE user : users) {
                            MailUserDAE dae = new MailUserDAE();
                            if (!dae.load(database, user.Id)) {
                                dae.setId(user.Id);
                                dae.setActive(active);
                                dae.insert(database);
                            }
                            userIDs.remove(user.Id);
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
                // Each returned user was removed from userIDs above, so this is true only when the
                // server answered for every requested ID. A null reply leaves the list full and
                // yields false. The caller's list is changed in place.
                done = userIDs.isEmpty();
            }

            return done;
        }

        private MailableUser() { }
    }

    public static class Lock {
        public static boolean synchronize(	Context context
        ) {
            List<Tools.Types.KeyValuePair<String, Date>> locks = Repository.getMobileGuardManager().getLocks();
            boolean		 done = (locks != null);
            if (done) {
                Map<String, Date> remoteLocks = new HashMap<String, Date>();
                for (Tools.Types.KeyValuePair<String, Date> lock : locks)
                    remoteLocks.put(lock.getKey(), lock.getValue());
                Iterator<LockDAE> it = DataContext.findAll(context, LockDAE.class).iterator();
                while (it.hasNext()) {
                    LockDAE lock = it.next();
                    String lockID = lock.getId();
                    Date oldLockStateDate = remoteLocks.get(lockID);
                    // A local lock missing from the server list gets a null remote date, so it is
                    // dropped here too, as is one whose state date differs by day. Its bunch
                    // references and installations are deleted before the lock itself.
                    if (!Tools.Dates.equals(oldLockStateDate, lock.getStateDate(), /*truncateTime*/ true)) {
                        String[] args = { lockID };
                        DataContext.deleteTable(context, LockBunchReferenceDAE.class, "FK_Lock=?", args);
                        DataContext.deleteTable(context, LockInstallationDAE.class, "FK_Lock=?", args);
                        lock.delete(context);
                    } else
                        remoteLocks.remove(lockID);
                }

                List<String> ids = new ArrayList<String>(remoteLocks.keySet());
                // The helper reads all installation levels up front, so it is built only when
                // something is to be downloaded. loadLocks is reached only when ids is non-empty,
                // so levels is never null there.
                LockInstallationLevelHelper levels = (ids.isEmpty()) ?
                    null :
                    LockInstallationLevelHelper.getInstance(context);
                done = true;
                while (!ids.isEmpty() && done) {
                    // Batches hold at most 20 IDs, taken from the tail so each ArrayList removal
                    // shifts nothing; 45 IDs go as 20, 20, 5. The first failed batch stops the
                    // loop and the rest stay unloaded.
                    int count = (ids.size() < 20) ?
                        ids.size() :
                        20;
                    List<String> lockIDs = new ArrayList<String>(count);
                    int idx = ids.size() - 1;
                    for (int j = 0; j < count; j++) {
                        lockIDs.add(ids.get(idx));
                        ids.remove(idx);
                        idx--;
                    }
                    done = loadLocks(context, levels, lockIDs);
                }
                // Runs only when every batch succeeded and at least one lock was requested.
                if (done && (levels != null))
                    levels.removeUnreferencedLevels();
            }
            return done;
        }

        private static boolean loadLocks(	Context context
        ,	                              LockInstallationLevelHelper levels
        ,	                              List<String> lockIDs
        ) {
            boolean		 done = true;
            if ((lockIDs != null) &&  !lockIDs.isEmpty()) {
                List<IMobileGuardManager.LockMGE> locks;
                locks = Repository.getMobileGuardManager().getLocksDetails(lockIDs);
                done = (locks != null);
                if (done) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();
                    try {
                        for (IMobileGuardManager.LockMGE lock : locks) {
                            LockDAE dae = new LockDAE();
                            if (!dae.load(database, lock.Id)) {
                                dae.setId(lock.Id);
                                dae.setName(lock.Name);
                                dae.setReference(lock.Reference);
                                dae.setComment(lock.Comment);
                                dae.setInstalled(lock.Installed);
                                dae.setActive(lock.Active);
                                dae.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(lock.StateDate)));
                                dae.insert(database);
                                // Bunch references and installations are written only for a lock
                                // inserted now. A lock already present is left untouched.
                                if (lock.BunchReferences != null)
                                    for (String reference : lock.BunchReferences) {
                                        LockBunchReferenceDAE bunchReference = new LockBunchReferenceDAE();
                                        bunchReference.setLockID(lock.Id);
                                        bunchReference.setBunchReference(reference);
                                        bunchReference.insert(database);
                                    }
                                if (lock.Installations != null)
                                    for (IMobileGuardManager.LockInstallationMGE installation : lock.Installations) {
                                        LockInstallationDAE lockInstallation = new LockInstallationDAE();
                                        // An installation already stored under that ID is kept as
                                        // it is.
                                        if (!lockInstallation.load(database, installation.Id)) {
                                            lockInstallation.setId(installation.Id);
                                            lockInstallation.setLockID(lock.Id);
                                            lockInstallation.setStartDate(lock.StateDate);
                                            lockInstallation.setComment(installation.Comment);
                                            lockInstallation.setLockInstallationLevelID(levels.getOrCreateLevelID(installation));
                                            lockInstallation.insert(database);
                                        }
                                    }
                            }
                            // Removing each answered ID lets the check below report false when the
                            // server omitted any requested lock.
                            lockIDs.remove(lock.Id);
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
                done = lockIDs.isEmpty();
            }

            return done;
        }

        private Lock() { }

        private static class LockInstallationLevelHelper {
            public static LockInstallationLevelHelper getInstance(Context context) {
                return new LockInstallationLevelHelper(context);
            }

            private final Context										m_context;

            private final Map<Long, List<LockInstallationLevelDAE>>		m_levelByParents;

            /**
             * Walks Level1 to Level5 as a path, creating each missing node under the previous one,
             * and returns the deepest ID. It stops at the first empty name: "A","B","" gives B's
             * ID under A, "A","","C" gives A's ID, and an empty Level1 gives null.
             */
            public Long getOrCreateLevelID(IMobileGuardManager.LockInstallationMGE installation) {
                List<String> names = new ArrayList<String>();
                names.add(installation.Level1);
                names.add(installation.Level2);
                names.add(installation.Level3);
                names.add(installation.Level4);
                names.add(installation.Level5);
                Long result = null;
                for (String name : names) {
                    if (Tools.Strings.isEmpty(name))
                        break;
                    List<LockInstallationLevelDAE> parentLevels = getParentLevels((result != null) ? result : null);
                    LockInstallationLevelDAE level = findOrCreate(parentLevels, result, name);
                    result = level.getId();
                }
                return result;
            }

            private LockInstallationLevelDAE findOrCreate(	List<LockInstallationLevelDAE> parentLevels
            ,	                                              Long parentID
            ,	                                              String name
            ) {
                LockInstallationLevelDAE result = null;
                for (LockInstallationLevelDAE parentLevel : parentLevels) 
                    if (Tools.Strings.emptyIfNull(parentLevel.getName()).equalsIgnoreCase(name)) {
                        result = parentLevel;
                        break;
                    }
                if (result == null) {
                    result = new LockInstallationLevelDAE();
                    result.setName(name);
                    result.setParentID(parentID);
                    result.insert(m_context);
                    // Keep the cache in step so the same level is not created twice
                    parentLevels.add(result);
                }
                return result;
            }

            private List<LockInstallationLevelDAE> getParentLevels(Long parentId) {
                // Root levels have no parent and are cached under -1.
                long key = (parentId != null) ? ((long) parentId) : -1L;
                List<LockInstallationLevelDAE> parentLevels = m_levelByParents.get(key);
                if (parentLevels == null) {
                    parentLevels = new ArrayList<LockInstallationLevelDAE>();
                    m_levelByParents.put(key, parentLevels);
                }
                return parentLevels;
            }

            /**
             * Reads every stored level once and groups them by parent, so during a sync only
             * inserts touch the database.
             */
            private LockInstallationLevelHelper(Context context) {
                m_context = context;
                m_levelByParents = new HashMap<>();
                List<LockInstallationLevelDAE> allLevels;
                allLevels = DataContext.findAll(context, LockInstallationLevelDAE.class);
                for (LockInstallationLevelDAE level : allLevels)
                    getParentLevels((level.getParentID() != null) ? level.getParentID() : null).add(level);
            }

            public void removeUnreferencedLevels() {
            }
        }
    }

    public static class Language {
        public static boolean loadMissings(Context context) {
            boolean done = true;
            List<String> ids = getMissingLanguageIDs(context);
            // Nothing missing counts as success. The result is false only when the server gives no
            // reply; languages it leaves out are not reported.
            if ((ids != null) && !ids.isEmpty()) {
                List<IMobileGuardManager.LanguageDetailMGE> languages = Repository	.getMobileGuardManager()
                                                                                    .getLanguagesDetails(ids);
                done = (languages != null);
                if (done) {
                    LanguageDAE dae = new LanguageDAE();
                    for (IMobileGuardManager.LanguageDetailMGE language : languages) {
                        if (!dae.load(context, language.Id)) {
                            dae.setId(language.Id);
                            dae.setLanguage(language.Language);
                            dae.setRegion(language.Region);
                            dae.insert(context);
                        }
                    }
                }
            }
            return done;
        }

        /**
         * Returns the distinct language IDs that CompanyUser rows refer to but the Language table
         * lacks, with empty values left out.
         */
        public static List<String> getMissingLanguageIDs(Context context) {
            String query =
                "SELECT DISTINCT FK_Language FROM CompanyUser WHERE FK_Language NOT IN ("
            +		"SELECT Id FROM Language"
            +		")";
            Set<String> uniqueIDs = new HashSet<>(DataContext.getStringsBySql(context, query));
            Set<String> ids = new HashSet<String>();
            for (String id : uniqueIDs)
                if (!Tools.Strings.isEmpty(id))
                    ids.add(id);
            return new ArrayList<String>(ids);
        }

        public static boolean ensureLanguage(Context context, String id) {
            boolean		done = true;
            // An empty ID, or one already stored, needs no download.
            if (!Tools.Strings.isEmpty(id)) {
                LanguageDAE dae = new LanguageDAE();
                if (!dae.load(context, id)) {
                    List<String> ids = new ArrayList<String>();
                    ids.add(id);
                    List<IMobileGuardManager.LanguageDetailMGE> languages = Repository	.getMobileGuardManager()
                                                                                        .getLanguagesDetails(ids);
                    // Becomes true only when the server returns this exact ID, matched
                    // case-sensitively.
                    done = false;
                    if (languages != null)
                        for (IMobileGuardManager.LanguageDetailMGE language : languages)
                            if (id.equals(language.Id)) {
                                dae.setId(language.Id);
                                dae.setLanguage(language.Language);
                                dae.setRegion(language.Region);
                                dae.insert(context);
                                done = true;
                                break;
                            }
                }
            }
            return done;
        }

        private Language() { }
    }

    public static class Instruction {
        public static boolean loadAcknowledgedPostOrders(Context context) {
            // Todas las consignas quedan marcadas como nuevas, salvo las recibidas "como leídas"
            List<String> acknowledgedIDs = Repository.getMobileGuardManager().getAcknowledgedInstructions(null, null);
            // A null reply leaves every IsNew flag unchanged.
            boolean done = (acknowledgedIDs != null);
            if (done) {
                // Every row is flagged new before the acknowledged ones are cleared. Reversing
                // these steps would leave every instruction new. Acknowledged IDs not stored
                // locally are skipped.
                DataContext.ExecuteSQLStatement(context, "UPDATE Instruction SET IsNew=1");
                Iterator<String> it = acknowledgedIDs.iterator();
                while (it.hasNext()) {
                    InstructionDAE consigna = DataContext.FindObjectById(context, InstructionDAE.class, it.next());
                    if (consigna != null) {
                        consigna.setIsNew(false);
                        DataContext.SaveObject(context, consigna);
                    }
                }
            }
            return done;
        }

        public static boolean synchronize(	Context context
        ) {
            List<Tools.Types.KeyValuePair<String, Date>> indexRegister = Repository.getMobileGuardManager().getInstructions();
            boolean		 done = (indexRegister != null);
            if (done) {
                Map<String, Date> remoteIndex = new HashMap<String, Date>();
                for (Tools.Types.KeyValuePair<String, Date> indexEntry : indexRegister)
                    remoteIndex.put(indexEntry.getKey(), indexEntry.getValue());
                List<InstructionDAE> localIndex;
                localIndex = DataContext.FindCollectionBySql(context, InstructionDAE.class, "SELECT * FROM Instruction");
                for (InstructionDAE localInstruction : localIndex) {
                    String instructionID = localInstruction.getId();
                    Date indexDate = remoteIndex.get(instructionID);
                    // As with locks, an instruction absent from the server list or with a
                    // different state date by day is deleted, its authorizations first. Matching
                    // ones leave the map, so only new or changed IDs are fetched.
                    if (!Tools.Dates.equals(indexDate, localInstruction.getStateDate(), /*truncateTime*/ true)) {
                        String[] args = { instructionID };
                        DataContext.deleteTable(context, InstructionAuthorizationDAE.class, "FK_Instruction=?", args);
                        DataContext.DeleteObject(context, localInstruction);
                    } else
                        remoteIndex.remove(instructionID);
                }

                List<String> ids = new ArrayList<String>(remoteIndex.keySet());
                done = true;
                while (!ids.isEmpty() && done) {
                    int count = (ids.size() < 20) ?
                        ids.size() :
                        20;
                    List<String> instructionIDs = new ArrayList<String>(count);
                    int idx = ids.size() - 1;
                    for (int j = 0; j < count; j++) {
                        instructionIDs.add(ids.get(idx));
                        ids.remove(idx);
                        idx--;
                    }
                    // Instructions fetched here are always stored as new, in batches of 20 as in
                    // Lock.synchronize.
                    done = loadInstructions(context, instructionIDs, /*isNew*/ true);
                }
            }
            return done;
        }

        public static boolean ensureLoaded(	Context context
        ,	                             String instructionID
        ,	                             boolean required_IsNewDefaultValue
        ) {
            Set<String> ids = new HashSet<String>();
            // An empty ID gives an empty set, which loads nothing and returns true.
            if (!Tools.Strings.isEmpty(instructionID))
                ids.add(instructionID);
            return ensureLoaded(context, ids, required_IsNewDefaultValue);
        }

        static boolean ensureLoaded(	Context context
        ,	                          Set<String> instructionIDs
        ,	                          boolean required_IsNewDefaultValue
        ) {
            boolean		done = true;
            // Only instructions not yet stored are fetched, and the flag applies to those alone.
            if (instructionIDs != null) {
                List<String> ids = new ArrayList<String>();
                for (String instructionID : instructionIDs)
                    if (DataContext.FindObjectById(context, InstructionDAE.class, instructionID) == null)
                        ids.add(instructionID);
                done = true;
                while (!ids.isEmpty() && done) {
                    int count = (ids.size() < 20) ?
                        ids.size() :
                        20;
                    List<String> instructionIDs2 = new ArrayList<String>(count);
                    int idx = ids.size() - 1;
                    for (int j = 0; j < count; j++) {
                        instructionIDs2.add(ids.get(idx));
                        ids.remove(idx);
                        idx--;
                    }
                    done = loadInstructions(context, instructionIDs2, required_IsNewDefaultValue);
                }
            }
            return done;
        }

        private static boolean loadInstructions(	Context context
        ,	                                      List<String> instructionIDs
        ,	                                      boolean isNewDefaultValue
        ) {
            boolean		 done = true;
            if ((instructionIDs != null) &&  !instructionIDs.isEmpty()) {
                List<IMobileGuardManager.PostOrderMGE> instructions;
                instructions = Repository.getMobileGuardManager().getInstructionsDetails(instructionIDs);
                done = (instructions != null);
                if (done) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();
                    try {
                        for (IMobileGuardManager.PostOrderMGE instruction : instructions) {
                            InstructionDAE dae = DataContext.FindObjectById(context, InstructionDAE.class, instruction.Id);
                            // An instruction already stored keeps its fields and its IsNew flag.
                            if (dae == null) {
                                dae = new InstructionDAE(instruction.Id);
                                dae.setTitle(instruction.Title);
                                dae.setCategory(instruction.Category);
                                dae.setTopic(instruction.Topic);
                                dae.setTopicLanguageID(instruction.TopicLanguageID);
                                dae.setType(Tools.Strings.removePrefix(instruction.Type, "$Global.InstructionType."));
                                dae.setModule(Tools.Strings.removePrefix(instruction.Module, "$Global.InstructionModule."));
                                dae.setBody(instruction.Body);
                                dae.setPDFUrl(instruction.PdfUrl);
                                dae.setAWSVideo(instruction.AWSVideo);
                                dae.setRank(instruction.Rank);
                                dae.setStateDate(instruction.StateDate);
                                dae.setIsNew(isNewDefaultValue);
                                DataContext.SaveObject(context, dae, /*updateInnerTransaction*/ true);
                            }
                            // With no authorizations from the server, a single row is written with
                            // access level 0, no object ID and view allowed.
                            if ((instruction.Authorizations == null) ||  instruction.Authorizations.isEmpty())
                                insertInstructionAuthorization(database, instruction.Id, 0, null, true);
                            else
                                for (IMobileGuardManager.PostOrderAuthorizationMGE auth : instruction.Authorizations)
                                    insertInstructionAuthorization(	database
                                    ,	instruction.Id
                                    ,	auth.AccessLevel
                                    ,	auth.ObjectID
                                    ,	auth.CanView
                                    );

                            // As in the other loaders, done ends true only if every requested ID
                            // came back.
                            instructionIDs.remove(instruction.Id);
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
                done = instructionIDs.isEmpty();
            }

            return done;
        }

        private static void insertInstructionAuthorization(	SupportSQLiteDatabase database
        ,	                                              String instructionID
        ,	                                              int accessLevel
        ,	                                              String objectID
        ,	                                              boolean canView
        ) {
            InstructionAuthorizationDAE auth = new InstructionAuthorizationDAE();
            auth.setInstructionID(instructionID);
            auth.setAccessLevel(accessLevel);
            auth.setObjectID(objectID);
            auth.setCanView(canView);
            auth.insert(database);
        }

        private Instruction() { }
    }

    public static class GuardroomMaterial{
        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = false;
            List<Tools.Types.KeyValuePair<String, Date>> serverEntities = manager.getGuardroomMaterials();

            if (serverEntities != null) {
                final Map<String, Date> serverEntityDates = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> dbaDetail : serverEntities)
                    serverEntityDates.put(dbaDetail.getKey(), dbaDetail.getValue());

                // Deletions are gathered and run after forEach returns, so no row is removed while
                // the table is still being walked.
                final List<GuardroomMaterialDAE> toDeletes = new ArrayList<>();
                final DataContext.IForEachAction action = new DataContext.IForEachAction<GuardroomMaterialDAE>() {
                    @Override
                    public void apply(final Context context, final GuardroomMaterialDAE guardroomMaterialDAE) {
                        final String id = guardroomMaterialDAE.getId();
                        final Date currentDate = serverEntityDates.get(id);

                        // An id missing from the server list yields a null date here. Rows whose
                        // date differs are queued for deletion. Matching ones are dropped from the
                        // map, which leaves only new or changed ids to fetch.
                        if (!Tools.Dates.equals(currentDate, guardroomMaterialDAE.getStateDate(), true))
                            toDeletes.add(guardroomMaterialDAE);
                        else
                            serverEntityDates.remove(guardroomMaterialDAE.getId());
                    }
                };

                final SupportSQLiteDatabase database = DataContext.getDatabase(context);
                // Deleting first matters. loadGuardroomMaterials only inserts ids it cannot find
                // locally, so a stale row left in place would block the newer version. The
                // transaction commits all deletions or none.
                database.beginTransaction();
                try {
                    DataContext.forEach(context, GuardroomMaterialDAE.class, action);
                    for (GuardroomMaterialDAE dae : toDeletes)
                        dae.delete(database);

                    toDeletes.clear();

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                // The remaining keys are the ids that are new on the server or whose date changed.
                List<String> oToLoad = new ArrayList<>(serverEntityDates.keySet());
                serverEntityDates.clear();

                // Set to true only here, so an empty to-load list reports success while a null
                // server list returns false.
                updateSuccess = true;
                while (!oToLoad.isEmpty() && updateSuccess) {
                    int count = oToLoad.size() < 100 ? oToLoad.size() : 100;
                    List<String> batch = new ArrayList<>(count);
                    // Items are taken from the end of the list, where ArrayList removal shifts
                    // nothing. For example, 250 ids give batches of 100, 100 and 50. The loop
                    // stops at the first failed batch, and the ids still in oToLoad are not
                    // loaded.
                    for (int i = oToLoad.size() - 1, k = 0; k < count; i--, k++) {
                        batch.add(oToLoad.get(i));
                        oToLoad.remove(i);
                    }

                    updateSuccess = loadGuardroomMaterials(context, batch);
                }
            }

            return updateSuccess;
        }

        /**
         * Mutates the list it is given. Null or empty input returns true without a server call. A
         * null reply leaves every id in the list and so returns false.
         */
        private static boolean loadGuardroomMaterials(Context context, List<String> guardroomMaterialsIds) {
            boolean success = true;

            if (guardroomMaterialsIds != null && !guardroomMaterialsIds.isEmpty()) {
                List<IMobileGuardManager.GuardroomMaterialMGE> guardroomMaterialsDetails = Repository.getMobileGuardManager().getGuardroomMaterialsDetails(guardroomMaterialsIds);
                if (guardroomMaterialsDetails != null) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();
                    try {

                        for (IMobileGuardManager.GuardroomMaterialMGE guardroomMaterialMGE : guardroomMaterialsDetails) {
                            GuardroomMaterialDAE guardroomMaterialDAE = new GuardroomMaterialDAE();
                            // An existing row is kept as it is and still counts as loaded.
                            if (!guardroomMaterialDAE.load(database, guardroomMaterialMGE.Id)) {
                                guardroomMaterialDAE.setId(guardroomMaterialMGE.Id);
                                guardroomMaterialDAE.setName(guardroomMaterialMGE.Name);
                                guardroomMaterialDAE.setReference(guardroomMaterialMGE.Reference);
                                guardroomMaterialDAE.setMaterialState(guardroomMaterialMGE.MaterialState);
                                guardroomMaterialDAE.setStateDate(guardroomMaterialMGE.StateDate);
                                guardroomMaterialDAE.insert(database);
                            }

                            // Each id the server answered for is crossed off, so the method
                            // returns true only if details came back for every requested id.
                            guardroomMaterialsIds.remove(guardroomMaterialMGE.Id);
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }

                success = guardroomMaterialsIds.isEmpty();
            }

            return success;
        }

        private GuardroomMaterial() { }
    }

    public static class GdprPolicy {
        /**
         * Unlike the other synchronize methods, this starts true, so a null server list reports
         * success here.
         */
        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = true;

            List<IMobileGuardManager.GdprPolicyMGE> serverEntities = manager.getGdprPolicies();
            if (serverEntities != null) {
                final List<GdprPolicy.RequiredCulture> requiredCultures = GdprPolicy.buildRequiredCultures(context);
                final Map<GdprPolicy.RequiredCulture, Date> dbEntityDateMap = new HashMap<>();
                // Only policies for cultures this device needs are kept. Local policies for any
                // other culture find no date in the map.
                for (IMobileGuardManager.GdprPolicyMGE dbaDetail : serverEntities) {
                    GdprPolicy.RequiredCulture rc = new GdprPolicy.RequiredCulture(dbaDetail.Language, dbaDetail.Region);
                    if (requiredCultures.contains(rc))
                        dbEntityDateMap.put(rc, dbaDetail.StateDate);
                }

                for (GdprPolicyDAE dae : DataContext.findAll(context, GdprPolicyDAE.class)) {
                    GdprPolicy.RequiredCulture requiredCulture = new GdprPolicy.RequiredCulture(dae.getLanguage(), dae.getRegion());
                    final Date currentDate = dbEntityDateMap.get(requiredCulture);

                    if (!Tools.Dates.equals(currentDate, dae.getStateDate(), true))
                        dae.delete(context);
                    else
                        dbEntityDateMap.remove(requiredCulture);
                }

                List<RequiredCulture> oToLoad = new ArrayList<>(dbEntityDateMap.keySet());
                // Policies are fetched one culture at a time, and the first failure stops the
                // rest.
                while (!oToLoad.isEmpty() && updateSuccess) {
                    RequiredCulture rc = oToLoad.remove(oToLoad.size() - 1);
                    updateSuccess = loadGdprPolicy(context, rc);
                }
            }

            return updateSuccess;
        }

        private static boolean loadGdprPolicy(final Context context, final RequiredCulture rc) {
            boolean updateSuccess = true;

            IMobileGuardManager.GdprPolicyMGE guardManagerGdprPolicy = Repository.getMobileGuardManager().getGdprPolicyDetail(rc.Language, rc.Region);
            if (guardManagerGdprPolicy != null) {
                // An existing local policy is left untouched and still counts as success.
                GdprPolicyDAE localEntity = DOMServices.GdprPolicy.get(rc.Language, rc.Region);

                if (localEntity == null) {
                    GdprPolicyDAE gdprPolicyDAE = new GdprPolicyDAE();
                    gdprPolicyDAE.setLanguage(rc.Language);
                    gdprPolicyDAE.setRegion(rc.Region);
                    gdprPolicyDAE.setStateDate(guardManagerGdprPolicy.StateDate);
                    gdprPolicyDAE.setCompressedHtml(guardManagerGdprPolicy.CompressedHtml);
                    gdprPolicyDAE.insert(context);
                }
            } else
                updateSuccess = false;

            return updateSuccess;
        }

        private static List<RequiredCulture> buildRequiredCultures(Context context) {
            final List<RequiredCulture> cultures = new ArrayList<>();
            // English with no region is always required, and always first in the list.
            cultures.add(new GdprPolicy.RequiredCulture("en", ""));

            // last used locale, stored as "language-region"
            String rem_me = Repository.getPersistentManager()
                    .getString(context, "LAST_USED_LOCALE");
            if (!Tools.Strings.isEmpty(rem_me)) {
                // For example, "fr-CA" gives l "fr" and r "CA". With more parts the last one is
                // the region, so "zh-Hans-CN" gives "zh" and "CN". A value without "-" gives the
                // whole value as language and no region.
                final String[] bits = rem_me.split("-");
                final String l = bits.length > 0 ? bits[0] : "";
                final String r = bits.length > 1 ? bits[bits.length - 1] : "";

                ensureLocale(cultures, l, r);
            } else {
                // Without a stored locale, the device default culture is required instead.
                Locale locale = Locale.getDefault();
                ensureLocale(cultures, locale.getLanguage(), locale.getCountry());
            }

            List<LanguageDAE> languageDAES = DataContext.findAll(context, LanguageDAE.class);
            if (languageDAES != null) {
                for (LanguageDAE languageDAE : languageDAES)
                    GdprPolicy.ensureLocale(cultures, languageDAE.getLanguage(), languageDAE.getRegion());
            }

            return cultures;
        }

        /**
         * Always adds the language-only culture, and adds the language-region culture only when a
         * region is given. For example, ("fr","CA") adds ("fr","") and ("fr","CA"). The contains
         * checks keep the list free of duplicates.
         */
        private static void ensureLocale(final List<RequiredCulture> cultures, final String l, final String r) {
            RequiredCulture requiredCulture = new RequiredCulture(l, "");

            if (!cultures.contains(requiredCulture))
                cultures.add(requiredCulture);

            if (!Tools.Strings.isEmpty(r)) {
                requiredCulture = new RequiredCulture(l, r);
                if (!cultures.contains(requiredCulture))
                    cultures.add(requiredCulture);
            }

        }

        private GdprPolicy() { }

        private static class RequiredCulture {
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof GdprPolicy.RequiredCulture) {
                    GdprPolicy.RequiredCulture other = (GdprPolicy.RequiredCulture) obj;
                    return (this.Language == null ? other.Language == null : this.Language.equals(other.Language))
                            && (this.Region == null ? other.Region == null : this.Region.equals(other.Region));
                }

                return false;
            }

            @Override
            public int hashCode() {
                // Both fields are non-null after construction, so equal instances build the same
                // combined string and hash alike.
                return Tools.Strings.emptyIfNull(Tools.Strings.combine(this.Language, this.Region, "_")).hashCode();
            }

            RequiredCulture(String language, String region) {
                // Nulls become empty strings, so a null region and an empty one compare equal.
                this.Language = Tools.Strings.emptyIfNull(language);
                this.Region = Tools.Strings.emptyIfNull(region);
            }

            String Language;

            String Region;
        }
    }

    // region classe FleetVehicle
    public static class FleetVehicle {
        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = false;

            List<Tools.Types.KeyValuePair<Long, Date>> serverEntities = manager.getFleetVehicles();
            if (serverEntities != null) {
                final Map<Long, Date> dbEntityDateMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<Long, Date> dbaDetail : serverEntities)
                    dbEntityDateMap.put(dbaDetail.getKey(), dbaDetail.getValue());

                List<FleetVehicleDAE> dbaEntities = DataContext.findAll(context, FleetVehicleDAE.class);
                SupportSQLiteDatabase database = DataContext.getDatabase(context);
                database.beginTransaction();
                try {
                    for (FleetVehicleDAE dba : dbaEntities) {
                        // A row whose date differs from the server's is deleted. A matching one is
                        // removed from the map, leaving new or changed ids to fetch.
                        if (!Tools.Dates.equals(dbEntityDateMap.get(Long.valueOf(dba.getId())), dba.getStateDate(), true))
                            dba.delete(database);
                        else
                            dbEntityDateMap.remove(Long.valueOf(dba.getId()));
                    }

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                List<Long> oToLoad = new ArrayList<>(dbEntityDateMap.keySet());
                updateSuccess = true;
                while (!oToLoad.isEmpty() && updateSuccess) {
                    // Batches hold up to 200 ids, taken from the end of the list.
                    int count = oToLoad.size() < 200 ? oToLoad.size() : 200;
                    List<Long> batch = new ArrayList<>(count);
                    for (int i = oToLoad.size() - 1, k = 0; k < count; i--, k++) {
                        batch.add(oToLoad.get(i));
                        oToLoad.remove(i);
                    }

                    updateSuccess = FleetVehicle.loadFleetVehicles(context, batch);
                }
            }

            return updateSuccess;
        }

        private static boolean loadFleetVehicles(Context context, List<Long> fleetVehicles) {
            boolean success = true;

            if (fleetVehicles != null && !fleetVehicles.isEmpty()) {
                List<IMobileGuardManager.FleetVehicleMGE> fleetVehicleDetails = Repository.getMobileGuardManager().getFleetVehiclesDetails(fleetVehicles);
                if (fleetVehicleDetails != null) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);

                    database.beginTransaction();
                    try {
                        for (IMobileGuardManager.FleetVehicleMGE fv : fleetVehicleDetails) {
                            FleetVehicleDAE dae = new FleetVehicleDAE();
                            // An existing vehicle is kept as it is and still counts as loaded.
                            if (!dae.load(context, String.valueOf(fv.Id))) {
                                dae.setId(fv.Id);
                                dae.setMake(fv.Make);
                                dae.setModel(fv.Model);
                                dae.setColor(fv.Color);
                                dae.setPlate(fv.Plate);
                                dae.setStateDate(fv.StateDate);

                                dae.insert(context);
                            }

                            // Long.valueOf makes this a removal by value. A primitive int argument
                            // would select remove(int), which removes by index.
                            fleetVehicles.remove(Long.valueOf(fv.Id));
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }

                success = fleetVehicles.isEmpty();
            }

            return success;
        }

        private FleetVehicle() { }
    }

    // endregion

    // region classe FieldCheckList
    public static class FieldCheckList {
        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = false;

            List<Tools.Types.KeyValuePair<String, Date>> serverEntities = manager.getFieldCheckLists();
            if (serverEntities != null) {
                final Map<String, Date> dbEntityDateMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> dbaDetail : serverEntities)
                    dbEntityDateMap.put(dbaDetail.getKey(), dbaDetail.getValue());

                //check for deletions
                List<FieldCheckListDAE> dbaEntities = DataContext.FindCollectionBySql(context, FieldCheckListDAE.class, "SELECT * FROM FieldCheckList");
                for (FieldCheckListDAE dba : dbaEntities) {
                    String sapEntityUid = dba.getId();
                    Date dbEntityDate = dbEntityDateMap.get(sapEntityUid);

                    if (!Tools.Dates.equals(dbEntityDate, dba.getStateDate(), true)) {
                        // quotes doubled so the id stays inside the SQL literal
                        String query = "DELETE FROM FieldCheckItem WHERE FK_FieldCheckList='" + String.valueOf(sapEntityUid).replace("'", "''") + "'";
                        // Items go first, matched on FK_FieldCheckList, so no item is left
                        // pointing at a deleted list.
                        DataContext.ExecuteSQLStatement(context, query);
                        DataContext.DeleteObject(context, dba);
                    }
                    else
                        dbEntityDateMap.remove(sapEntityUid);
                }

                //retrieve deltas server side
                List<String> oToLoad = new ArrayList<>(dbEntityDateMap.keySet());
                updateSuccess = true;
                while (!oToLoad.isEmpty() && updateSuccess) {
                    // Batches hold up to 50 list ids.
                    int count = oToLoad.size() < 50 ? oToLoad.size() : 50;
                    List<String> batch = new ArrayList<>(count);
                    for (int i = oToLoad.size() - 1, k = 0; k < count; i--, k++) {
                        batch.add(oToLoad.get(i));
                        oToLoad.remove(i);
                    }

                    updateSuccess = FieldCheckList.loadFieldCheckLists(context, batch);
                }
            }

            return updateSuccess;
        }

        private static boolean loadFieldCheckLists(Context context, List<String> fieldchecklists) {
            boolean success = true;

            if (fieldchecklists != null && !fieldchecklists.isEmpty()) {
                List<IMobileGuardManager.FieldCheckListMGE> fieldCheckListsDetail = Repository.getMobileGuardManager().getFieldCheckListsDetails(fieldchecklists);
                if (fieldCheckListsDetail != null) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();

                    try {
                        for (IMobileGuardManager.FieldCheckListMGE fcl : fieldCheckListsDetail) {
                            FieldCheckListDAE dae = DataContext.FindObjectById(context, FieldCheckListDAE.class, fcl.Guid);
                            if (dae == null) {
                                dae = new FieldCheckListDAE(fcl.Guid);
                                dae.setName(fcl.Name);
                                // The date is stored after a round trip through its POSIX value.
                                // ensureLoaded does the same, so both paths store the same value.
                                dae.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(fcl.StateDate)));
                                DataContext.SaveObject(context, dae, true);

                                //Insert FieldCheckItems
                                if(fcl.Items!=null)
                                {
                                    // Items are inserted only together with a new list, so an
                                    // existing list keeps its current items. An item already
                                    // stored under the same Guid is not overwritten or moved to
                                    // this list.
                                    for(IMobileGuardManager.FieldCheckItemMGE fci:fcl.Items)
                                    {
                                        FieldCheckItemDAE fcia=DataContext.FindObjectById(context, FieldCheckItemDAE.class, fci.Guid);
                                        if(fcia==null)
                                        {
                                            fcia=new FieldCheckItemDAE(fci.Guid);
                                            fcia.setName(fci.Name);
                                            fcia.setRank(fci.Rank);
                                            fcia.setFieldCheckListID(fcl.Guid);
                                            DataContext.SaveObject(context, fcia, true);
                                        }
                                    }
                                }
                            }

                            // Removal happens whether or not the list was new, so only ids the
                            // server did not return make the batch fail.
                            fieldchecklists.remove(fcl.Guid);
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }

                success = fieldchecklists.isEmpty();
            }

            return success;
        }

        /**
         * Returns true when the list is already stored, without asking the server. Returns false
         * only when it is absent locally and the server returns nothing.
         */
        public static boolean ensureLoaded(final Context context, final String fieldcheckListId) {
            boolean loaded = true;
            FieldCheckListDAE fieldCheckListDAE = DataContext.FindObjectById(context, FieldCheckListDAE.class, fieldcheckListId);

            if(fieldCheckListDAE == null) {
                IMobileGuardManager.FieldCheckListMGE fieldCheckListDetail = Repository.getMobileGuardManager().getFieldCheckListDetail(fieldcheckListId);
                if (fieldCheckListDetail != null) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();

                    try {
                        fieldCheckListDAE = new FieldCheckListDAE(fieldCheckListDetail.Guid);
                        fieldCheckListDAE.setName(fieldCheckListDetail.Name);
                        fieldCheckListDAE.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(fieldCheckListDetail.StateDate)));
                        DataContext.SaveObject(context, fieldCheckListDAE, true);

                        if(fieldCheckListDetail.Items!=null)
                        {
                            for(IMobileGuardManager.FieldCheckItemMGE fci:fieldCheckListDetail.Items)
                            {
                                FieldCheckItemDAE fcia=DataContext.FindObjectById(context, FieldCheckItemDAE.class, fci.Guid);
                                if(fcia==null)
                                {
                                    fcia=new FieldCheckItemDAE(fci.Guid);
                                    fcia.setName(fci.Name);
                                    fcia.setRank(fci.Rank);
                                    fcia.setFieldCheckListID(fieldCheckListDetail.Guid);
                                    DataContext.SaveObject(context, fcia, true);
                                }
                            }
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
                else
                    loaded = false;
            }

            return loaded;
        }

        private FieldCheckList() { }
    }

    // endregion

    // region classe FieldCheck
    public static class FieldCheck {
        /**
         * Returns true whenever the server answers, even if some checks were skipped.
         */
        public static boolean loadScheduledFieldCheck(Context context, String supervisorId){
            boolean success = false;

            List<IMobileGuardManager.FieldCheckMGE> fieldChecks = Repository.getMobileGuardManager().getScheduledFieldChecks();
            if (fieldChecks != null) {
                for(IMobileGuardManager.FieldCheckMGE mge:fieldChecks) {
                    FieldCheckDAE fieldCheckDAE = DataContext.FindObjectById(context, FieldCheckDAE.class, mge.Guid);
                    FieldCheckListDAE fieldCheckListDAE = DataContext.FindObjectById(context, FieldCheckListDAE.class, mge.FieldCheckListGuid);
                    // A check is created only if it is new and its list is already stored locally.
                    // Checks whose list is absent are skipped, not fetched. Existing checks keep
                    // their stored values.
                    if (fieldCheckDAE == null && fieldCheckListDAE!=null) {
                        fieldCheckDAE = new FieldCheckDAE(mge.Guid);
                        fieldCheckDAE.setScheduledDateUTC(mge.ScheduledDate);
                        fieldCheckDAE.setFieldCheckListID(mge.FieldCheckListGuid);
                        fieldCheckDAE.setSupervisorID(supervisorId);
                        DataContext.SaveObject(context, fieldCheckDAE, true);
                    }
                }
                success = true;
            }//end if fieldchecks!=null

            return success;
        }//end loadScheduledFieldCheck

        private FieldCheck() { }
    }

    // endregion

    // region classe Event
    public static class Event {
        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = false;

            List<Tools.Types.KeyValuePair<String, Date>> serverEntities = manager.getEvents();
            if (serverEntities != null) {
                final Map<String, Date> dbEntityDateMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> dbaDetail : serverEntities)
                    dbEntityDateMap.put(dbaDetail.getKey(), dbaDetail.getValue());

                Set<String> requiredEventIDs = getRequiredEventIDs(context);

                List<EventDAE> dbaEntities = DataContext.FindCollectionBySql(context, EventDAE.class, "SELECT * FROM Event");
                for (EventDAE dba : dbaEntities) {
                    String eventId = dba.getId();
                    final Date remoteDate = dbEntityDateMap.get(eventId);

                    // A changed event is deleted unless its id is required. A required one is only
                    // deactivated, so the row stays. In both cases the id stays in the map and is
                    // passed to loadEvents.
                    if (!Tools.Dates.equals(remoteDate, dba.getStateDate(), true)) {
                        if(!requiredEventIDs.contains(eventId))
                            deleteEvent(context, dba);
                        else
                        {
                            if(dba.isActive()) {
                                dba.setActive(false);
                                DataContext.SaveObject(context, dba);
                            }
                        }
                    }
                    else
                        dbEntityDateMap.remove(eventId);
                }

                List<String> oToLoad = new ArrayList<>(dbEntityDateMap.keySet());
                updateSuccess = true;
                while (!oToLoad.isEmpty() && updateSuccess) {
                    // Batches hold at most 10 event ids, taken from the end of the list.
                    int count = oToLoad.size() < 10 ? oToLoad.size() : 10;
                    List<String> batch = new ArrayList<>(count);
                    for (int i = oToLoad.size() - 1, k = 0; k < count; i--, k++) {
                        batch.add(oToLoad.get(i));
                        oToLoad.remove(i);
                    }

                    updateSuccess = loadEvents(context, batch);
                }
            }

            return updateSuccess;
        }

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

    // endregion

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

    // =========================================================
    // CustomList synchronisation
    // =========================================================
    public static class CustomList {
        /**
         * DeltaSync for CustomList:
         * <ol>
         *   <li>Fetch remote list [{Id, StateDate}]</li>
         *   <li>Build entries map</li>
         *   <li>Iterate local CustomList records; compare StateDate; delete changed ones that are not still referenced</li>
         *   <li>Load remote entries not found locally in batches</li>
         * </ol>
         */
        public static boolean synchronize(Context ctx) {
            boolean allElementsLoaded = false;
            List<KeyValuePair<String, Date>> remoteList = Repository.getMobileGuardManager().getCustomLists();

            if (remoteList != null) {
                Map<String, Date> entries = new HashMap<>();
                // If an id appears more than once in the remote list, the last date wins.
                for (KeyValuePair<String, Date> kv : remoteList) entries.put(kv.getKey(), kv.getValue());

                Set<String> requiredCustomListIDs = getRequiredCustomListIDs(ctx);

                List<CustomListDAE> cachedList = DataContext.FindCollectionBySql(ctx, CustomListDAE.class, "SELECT * FROM CustomList");
                for (CustomListDAE m : cachedList) {
                    String id = m.getId();
                    Date remoteDate = entries.get(id);
                    // A matching state date means the local copy is current, so its id is dropped
                    // from the set to fetch. All other ids stay in entries and are requested.
                    if (Dates.equals(remoteDate, m.getStateDate(), true)) {
                        entries.remove(id);
                    } else {
                        // A changed or no-longer-listed custom list is kept while an EventField or
                        // another list still references it. If the server still has it, its id
                        // stays in entries and loadCustomLists replaces it. Otherwise the local
                        // copy stays as it is.
                        if (!requiredCustomListIDs.contains(id)) {
                            deleteCustomList(ctx, m);
                        }
                    }
                }

                List<String> missingEntries = new ArrayList<>(entries.keySet());
                allElementsLoaded = true;

                final int batchSize = 20;
                // Stops at the first batch that does not load completely. The remaining ids are
                // not requested and the method returns false.
                while (!missingEntries.isEmpty() && allElementsLoaded) {
                    int elemCount = missingEntries.size() < batchSize ? missingEntries.size() : batchSize;
                    List<String> toLoad = new ArrayList<>(elemCount);
                    // Ids are taken from the end of the list, so each remove(i) drops the last
                    // element of the ArrayList without shifting the rest.
                    for (int i = missingEntries.size() - 1, j = 0; j < elemCount; --i, ++j) {
                        toLoad.add(missingEntries.get(i));
                        missingEntries.remove(i);
                    }
                    allElementsLoaded = loadCustomLists(ctx, toLoad);
                }
            }

            return allElementsLoaded;
        }

        private static void deleteCustomList(Context ctx, CustomListDAE m) {
            if (m != null) {
                // Items are removed by foreign key first, then the list row itself.
                DataContext.getDatabase(ctx).execSQL("DELETE FROM CustomListItem WHERE FK_CustomList=?", new Object[]{m.getId()});
                DataContext.DeleteObject(ctx, m);
            }
        }

        /** Returns the set of CustomList IDs referenced by EventField and CustomList (self-referencing hierarchy) rows. */
        private static Set<String> getRequiredCustomListIDs(Context ctx) {
            Set<String> mids = new HashSet<>();
            String[] queries = {
                "SELECT DISTINCT Data FROM EventField WHERE FieldType='CustomList'",
                "SELECT DISTINCT FK_CustomList FROM CustomList WHERE FK_CustomList IS NOT NULL"
            };
            for (String query : queries) {
                List<String> values = DataContext.getStringsBySql(ctx, query);
                for (String value : values) {
                    if (!Strings.isEmpty(value)) mids.add(value);
                }
            }
            return mids;
        }

        private static boolean ensureLoaded(Context ctx, String customListId) {
            Set<String> mids = new HashSet<>();
            // A null or empty id gives an empty set, which requests nothing and returns true.
            if (!Strings.isEmpty(customListId)) mids.add(customListId);
            return ensureLoaded(ctx, mids);
        }

        private static boolean ensureLoaded(Context ctx, Set<String> customListIds) {
            boolean allCustomListsLoaded = true;
            if (customListIds != null) {
                List<String> ids = new ArrayList<>();
                for (String mid : customListIds) {
                    CustomListDAE m = DataContext.FindObjectById(ctx, CustomListDAE.class, mid);
                    // Only ids with no local row are requested. Existing rows are not refreshed.
                    if (m == null) ids.add(mid);
                }
                final int batchSize = 20;
                while (!ids.isEmpty() && allCustomListsLoaded) {
                    int elemCount = ids.size() < batchSize ? ids.size() : batchSize;
                    List<String> toLoad = new ArrayList<>(elemCount);
                    for (int i = ids.size() - 1, j = 0; j < elemCount; --i, ++j) {
                        toLoad.add(ids.get(i));
                        ids.remove(i);
                    }
                    allCustomListsLoaded = loadCustomLists(ctx, toLoad);
                }
            }
            return allCustomListsLoaded;
        }

        /**
         * Fetches details for the given list of CustomList IDs from the server
         * and upserts them (including items) into the local cache.
         * IDs that are successfully loaded are removed from {@code toLoad}.
         * Returns {@code true} if all requested IDs were processed without error.
         */
        private static boolean loadCustomLists(Context ctx, List<String> toLoad) {
            boolean loaded = true;
            if (toLoad != null && !toLoad.isEmpty()) {
                List<CustomListMGE> entities = Repository.getMobileGuardManager().getCustomListsDetails(toLoad);
                if (entities != null) {
                    SupportSQLiteDatabase txn = DataContext.getDatabase(ctx);
                    // The whole batch is written in one transaction. If any save throws,
                    // endTransaction rolls the batch back without setTransactionSuccessful and the
                    // exception propagates.
                    txn.beginTransaction();
                    try {
                        for (CustomListMGE e : entities) {
                            CustomListDAE m = DataContext.FindObjectById(ctx, CustomListDAE.class, e.Id);
                            // The old list is deleted together with its items before the new
                            // version is inserted, so items dropped on the server do not survive
                            // locally.
                            if (m != null) deleteCustomList(ctx, m);

                            m = new CustomListDAE(e.Id);
                            m.setName(e.Name);
                            m.setType(e.Type);
                            m.setCustomListID(Strings.nullIfEmpty(e.CustomListID));
                            m.setIsControllingList(e.IsControllingList);
                            // Passes through the int POSIX form, so the stored date has no finer
                            // precision than that value.
                            m.setStateDate(Dates.getDateFromPosix(Dates.getPosix(e.StateDate)));
                            DataContext.SaveObject(ctx, m, true);

                            if (e.Items != null) {
                                for (CustomListItemMGE ie : e.Items) {
                                    CustomListItemDAE mi = DataContext.FindObjectById(ctx, CustomListItemDAE.class, ie.Id);
                                    // An item id already stored belongs to another list; it is
                                    // replaced and linked to this one.
                                    if (mi != null) DataContext.DeleteObject(ctx, mi);
                                    mi = new CustomListItemDAE(ie.Id);
                                    mi.setName(ie.Name);
                                    mi.setRank(ie.Rank);
                                    mi.setTag(ie.Tag);
                                    mi.setCustomListID(e.Id);
                                    mi.setCustomListItemID(Strings.nullIfEmpty(ie.CustomListItemID));
                                    DataContext.SaveObject(ctx, mi, true);
                                }
                            }
                            // Processed ids are removed from the caller's list, which is therefore
                            // mutated. Any id the server did not return stays and makes the result
                            // false.
                            toLoad.remove(e.Id);
                        }
                        txn.setTransactionSuccessful();
                    } finally {
                        txn.endTransaction();
                    }
                }
                // Also false when the server call returns null, because no id was removed.
                loaded = toLoad.isEmpty();
            }
            return loaded;
        }

        private CustomList() {}
    }

    // =========================================================
    // Course synchronisation
    // =========================================================
    public static class Course {
        /**
         * DeltaSync for Course:
         * <ol>
         *   <li>Fetch remote list [{Id, StateDate}]</li>
         *   <li>Build entries map</li>
         *   <li>Iterate local Course records; compare StateDate; delete changed ones (+ their strips)</li>
         *   <li>Load remote entries not found locally in batches</li>
         * </ol>
         * Returns true when all objects are available locally.
         */
        public static boolean synchronize(Context ctx) {
            boolean allElementsLoaded = false;
            List<KeyValuePair<String, Date>> remoteList = Repository.getMobileGuardManager().getCourses();

            if (remoteList != null) {
                Map<String, Date> entries = new HashMap<>();
                for (KeyValuePair<String, Date> kv : remoteList) entries.put(kv.getKey(), kv.getValue());

                List<CourseDAE> cachedList = DataContext.FindCollectionBySql(ctx, CourseDAE.class, "SELECT * FROM Course");
                for (CourseDAE m : cachedList) {
                    String id = m.getId();
                    Date remoteDate = entries.get(id);
                    if (Dates.equals(remoteDate, m.getStateDate(), true)) {
                        entries.remove(id);
                    } else {
                        // State date differs from the remote one — delete local Strip rows + Course row
                        DataContext.getDatabase(ctx).execSQL("DELETE FROM Strip WHERE ObjectID=?", new Object[]{id});
                        DataContext.DeleteObject(ctx, m);
                    }
                }

                List<String> missingEntries = new ArrayList<>(entries.keySet());
                allElementsLoaded = true;

                final int batchSize = 10;
                while (!missingEntries.isEmpty() && allElementsLoaded) {
                    int elemCount = missingEntries.size() < batchSize ? missingEntries.size() : batchSize;
                    List<String> toLoad = new ArrayList<>(elemCount);
                    for (int i = missingEntries.size() - 1, j = 0; j < elemCount; --i, ++j) {
                        toLoad.add(missingEntries.get(i));
                        missingEntries.remove(i);
                    }
                    allElementsLoaded = loadCourses(ctx, toLoad);
                }
            }

            return allElementsLoaded;
        }

        /**
         * Ensures the single Course identified by {@code id} is available in the local DB,
         * loading it (and its strips) from the server if absent.
         */
        static boolean ensureLoaded(Context ctx, String id) {
            Set<String> mids = new HashSet<>();
            // A null or empty id requests nothing and returns true.
            if (!Strings.isEmpty(id)) mids.add(id);
            return ensureLoaded(ctx, mids);
        }

        private static boolean ensureLoaded(Context ctx, Set<String> courseIds) {
            boolean allCoursesLoaded = true;
            if (courseIds != null) {
                List<String> ids = new ArrayList<>();
                for (String mid : courseIds) {
                    CourseDAE m = DataContext.FindObjectById(ctx, CourseDAE.class, mid);
                    if (m == null) ids.add(mid);
                }
                final int batchSize = 10;
                while (!ids.isEmpty() && allCoursesLoaded) {
                    int elemCount = ids.size() < batchSize ? ids.size() : batchSize;
                    List<String> toLoad = new ArrayList<>(elemCount);
                    for (int i = ids.size() - 1, j = 0; j < elemCount; --i, ++j) {
                        toLoad.add(ids.get(i));
                        ids.remove(i);
                    }
                    allCoursesLoaded = loadCourses(ctx, toLoad);
                }
            }
            return allCoursesLoaded;
        }

        /**
         * Ensures Course strip dependencies (events to fill, post orders) are available locally.
         */
        private static boolean ensureDependencies(Context ctx, List<CourseMGE> courses) {
            boolean res = true;
            if (courses != null) {
                Set<String> eventIds = new HashSet<>();
                Set<String> posorderIds = new HashSet<>();
                for (CourseMGE cge : courses) {
                    if (cge.Strips != null) {
                        for (CourseStripMGE ste : cge.Strips) {
                            if (!Strings.isEmpty(ste.ToFillEventID)) eventIds.add(ste.ToFillEventID);
                            if (!Strings.isEmpty(ste.PostOrderID)) posorderIds.add(ste.PostOrderID);
                        }
                    }
                }
                // Post orders are not attempted when events fail. Either failure makes loadCourses
                // skip the whole batch.
                if (!Event.ensureLoaded(ctx, eventIds) || !Instruction.ensureLoaded(ctx, posorderIds, false)) res = false;
            }
            return res;
        }

        private static boolean loadCourses(Context ctx, List<String> toLoad) {
            boolean loaded = true;
            if (toLoad != null && !toLoad.isEmpty()) {
                List<CourseMGE> entities = Repository.getMobileGuardManager().getCoursesDetails(toLoad);
                // Dependencies load before the transaction opens. If they fail, no course in this
                // batch is written, toLoad stays full and the batch reports false.
                if (entities != null && ensureDependencies(ctx, entities)) {
                    SupportSQLiteDatabase txn = DataContext.getDatabase(ctx);
                    txn.beginTransaction();
                    try {
                        for (CourseMGE e : entities) {
                            CourseDAE m = DataContext.FindObjectById(ctx, CourseDAE.class, e.Id);
                            // An existing course row is left untouched. Only new courses and their
                            // strips are inserted. A course whose state date changed was already
                            // deleted by synchronize, so it arrives here as new.
                            if (m == null) {
                                m = new CourseDAE(e.Id);
                                m.setName(e.Name);
                                m.setMemo(e.Memo);
                                m.setCourseType(e.CourseType);
                                m.setMaxDuration(e.MaxDuration);
                                m.setMinStripNumber(e.MinStripNumber);
                                m.setStateDate(Dates.getDateFromPosix(Dates.getPosix(e.StateDate)));
                                m.setActive(e.Active);
                                m.setGpsTrackingInterval(e.PositionTrackingIntervalMinutes);
                                m.setTrackGpsPositions(e.TrackGpsPositions);

                                DataContext.SaveObject(ctx, m, true);

                                if (e.Strips != null) {
                                    for (CourseStripMGE ste : e.Strips) {
                                        // Skip if this strip already exists
                                        StripDAE mi = new StripDAE();
                                        // load returns false when no strip with this id exists. An
                                        // existing strip is kept as it is.
                                        if (!mi.load(ctx, ste.Id)) {
                                            mi.setId(ste.Id);
                                            mi.setName(ste.Name);
                                            mi.setReference(ste.Reference);
                                            mi.setDescription(ste.Description);
                                            mi.setRank(ste.Rank);
                                            mi.setObjectID(e.Id);
                                            mi.setToFillEventID(ste.ToFillEventID);
                                            mi.setTechnology(ste.Technology);
                                            mi.setPostOrderID(ste.PostOrderID);
                                            // Without a server location the strip gets no
                                            // coordinates.
                                            if (ste.GpsLocation != null) {
                                                mi.setGpsLocation(new GPSCoordinates(
                                                    ste.GpsLocation.Latitude,
                                                    ste.GpsLocation.Longitude));
                                            }
                                            mi.setRadius(ste.Radius);
                                            mi.setTimeAtPositionSeconds(ste.TimeAtPositionSeconds);
                                            mi.setType("CourseStrip");
                                            mi.insert(ctx);

                                            if (!Strings.isEmpty(ste.ToFillEventID))
                                                loaded &= Event.ensureLoaded(ctx, ste.ToFillEventID);
                                        }
                                    }
                                }
                            }
                            toLoad.remove(e.Id);
                        }
                        txn.setTransactionSuccessful();
                    } finally {
                        txn.endTransaction();
                    }
                }
                // &= keeps any earlier event failure. Otherwise false means the server omitted
                // some requested ids.
                loaded &= toLoad.isEmpty();
            }
            return loaded;
        }

        private Course() {}
    }

    // =========================================================
    // CompanyUser synchronisation
    // =========================================================
    public static class CompanyUser {
        public static boolean synchronize(Context ctx) {
            boolean res;
            IPersistentStorage pm = Repository.getPersistentManager();

            // Captured before any remote call, so server changes made while this sync runs fall
            // after the stored mark and are picked up next time.
            Date refDate = Dates.getServerNow(ctx);

            // Stored as an int POSIX value. A value of 0 means no sync has succeeded yet, which
            // selects the full comparison instead of the incremental one.
            int synchronizeInc = pm.getInt(ctx, "LAST_COMPANYUSER_SYNC_DATE");

            if (synchronizeInc != 0) {
                Date incSync = Dates.getDateFromPosix(synchronizeInc);
                res = synchronizeInc(ctx, incSync);
            } else {
                // first sync
                res = synchronizeDiff(ctx);
            }

            // The mark only advances on success, so a failed run starts again from the same point
            // next time.
            if (res) {
                pm.setInt(ctx, "LAST_COMPANYUSER_SYNC_DATE", Dates.getPosix(refDate));
            }

            return res;
        }

        private static boolean synchronizeInc(Context ctx, Date refDate) {
            boolean res = false;

            Date modifiedSince = null;
            if (refDate != null){
                // Asks for changes since one minute before the last successful sync, so that
                // changes stamped near that moment are fetched again rather than missed. For
                // example, a last sync at 12:00:00 requests everything modified since 11:59:00.
                // Re-sent users whose state date still matches are filtered out below.
                modifiedSince = new Date(refDate.getTime() - (1000 * 60));
            }

            SyncStrEntityDataMGE sed = Repository.getMobileGuardManager().getCompanyUsers(modifiedSince);

            if (sed != null){
                Set<String> requiredCompanyUserIDs = getRequiredCompanyUserIDs(ctx);

                // Inactive users are deleted unless an ApplicationUser, AssignableUser or MailUser
                // row still references them. Referenced users are kept but flagged inactive, and
                // are written only when the flag actually changes.
                if (!sed.InactiveStrEntities.isEmpty()){
                    // Remove local copy, or mark it inactive if still referenced
                    CompanyUserDAE mb = new CompanyUserDAE();
                    for (String id : sed.InactiveStrEntities){
                        if (mb.load(ctx, id)){
                            if (!requiredCompanyUserIDs.contains(id)){
                                deleteCompanyUser(ctx, mb);
                            }else{
                                if (mb.isActive()){
                                    mb.setActive(false);
                                    mb.update(ctx);
                                }
                            }
                        }
                    }
                }

                List<String> cuids = new ArrayList<>();
                if (!sed.ActiveDatedStrEntities.isEmpty()){
                    CompanyUserDAE mb = new CompanyUserDAE();
                    for (KeyValuePair<String, Date> kv : sed.ActiveDatedStrEntities){
                        // New/Updated - so need to update local copy
                        if (mb.load(ctx, kv.getKey())){
                            // Only users that are new or whose state date differs are fetched. An
                            // empty list makes loadCompanyUsers return true.
                            if (!Dates.equals(kv.getValue(), mb.getStateDate(), true)){
                                cuids.add(kv.getKey());
                            }
                        }else{
                            cuids.add(kv.getKey());
                        }
                    }
                }

                res = loadCompanyUsers(ctx, cuids);
            }

            return res;
        }

        private static boolean synchronizeDiff(Context ctx) {
            boolean res = false;
            SyncStrEntityDataMGE seds = Repository.getMobileGuardManager().getCompanyUsers(null);
            if (seds != null){
                if (seds.ActiveDatedStrEntities != null){
                    Map<String, Date> entries = new HashMap<>();
                    for (KeyValuePair<String, Date> kv : seds.ActiveDatedStrEntities){
                        entries.put(kv.getKey(), kv.getValue());
                    }

                    Set<String> requiredCompanyUserIDs = getRequiredCompanyUserIDs(ctx);

                    List<CompanyUserDAE> l = DataContext.findAll(ctx, CompanyUserDAE.class);
                    for (CompanyUserDAE m : l){
                        String id = m.getId();
                        Date remoteDate = entries.get(id);
                        // A local user missing from the active list, or with a different state
                        // date, is deleted, or deactivated when still referenced. Changed users
                        // that are still on the server stay in entries and are reloaded below,
                        // taking their Active value from the server.
                        if (!Dates.equals(remoteDate, m.getStateDate(), true)){
                            if (!requiredCompanyUserIDs.contains(id)){
                                deleteCompanyUser(ctx, m);
                            }else{
                                if (m.isActive()) {
                                    m.setActive(false);
                                    m.update(ctx);
                                }
                            }
                        }else{
                            entries.remove(id);
                        }
                    }

                    res = loadCompanyUsers(ctx, new ArrayList<>(entries.keySet()));
                }else{
                    // Without the active list the sync fails, so the sync mark is not stored.
                    res = false;
                }
            }

            return res;
        }

        private static void deleteCompanyUser(Context ctx, CompanyUserDAE m){
            if(m != null){
                m.delete(ctx);
            }
        }

        private static Set<String> getRequiredCompanyUserIDs(Context ctx) {
            Set<String> mids = new HashSet<>();

            String[] sqls = {
                "SELECT Id FROM ApplicationUser",
                "SELECT Id FROM AssignableUser",
                "SELECT Id FROM MailUser"};

            for (String sql : sqls){
                List<String> nids = DataContext.getStringsBySql(ctx, sql);
                for (String nid : nids){
                    if (!Strings.isEmpty(nid)){
                        mids.add(nid);
                    }
                }
            }

            return mids;
        }

        public static boolean ensureLoaded(Context ctx, String companyUserId){
            boolean res = true;

            // A null or empty id needs nothing and counts as loaded.
            if (!Strings.isEmpty(companyUserId)){
                Set<String> mids = new HashSet<>();
                mids.add(companyUserId);
                res = ensureLoaded(ctx, mids);
            }

            return res;
        }

        public static boolean ensureLoaded(Context ctx, Set<String> companyUserIds){
            boolean res = true;

            if (companyUserIds!= null){
                List<String> rids = new ArrayList<>();
                CompanyUserDAE mb = new CompanyUserDAE();
                for (String rid : companyUserIds){
                    // Only ids with no local row are requested. Existing users are not refreshed
                    // here.
                    if (!mb.load(ctx, rid)){
                        rids.add(rid);
                    }
                }

                res = loadCompanyUsers(ctx, rids);
            }

            return res;
        }

        /**
         * Consumes cuids: ids are removed as batches are taken, so callers pass a list they no
         * longer need.
         */
        private static boolean loadCompanyUsers(Context ctx, List<String> cuids){
            boolean allLoaded = true;

            if (cuids != null){
                int maxbatchSize = 100;
                while(!cuids.isEmpty() && allLoaded){
                    int batchSize = (cuids.size() < maxbatchSize ? cuids.size() : maxbatchSize);
                    List<String> batchCuids = new ArrayList<>(batchSize);
                    // Tail-first batching as in the other loaders, up to 100 ids per server call.
                    // Stops at the first incomplete batch.
                    for (int ix = cuids.size() - 1, I = 0; I < batchSize; --ix, ++I){
                        batchCuids.add(cuids.get(ix));
                        cuids.remove(ix);
                    }
                    allLoaded = loadCompanyUserBatch(ctx, batchCuids);
                }
            }

            return allLoaded;
        }

        private static boolean loadCompanyUserBatch(Context ctx, List<String> cuids){
            boolean allLoaded = true;

            if (cuids != null && !cuids.isEmpty()) {
                List<CompanyUserMGE> CompanyUserEntities = Repository.getMobileGuardManager().getCompanyUsersDetails(cuids);
                // Roles and affiliations load before the transaction. If either fails, nothing is
                // written and the batch returns false.
                if(CompanyUserEntities != null && ensureDependencies(ctx, CompanyUserEntities)) {
                    SupportSQLiteDatabase txn = DataContext.getDatabase(ctx);
                    txn.beginTransaction();
                    try{
                        for (CompanyUserMGE cue : CompanyUserEntities){
                            CompanyUserDAE mb = new CompanyUserDAE();
                            // Runs on the transaction's database handle. An existing user is
                            // deleted and inserted again rather than updated, so every field comes
                            // from the server.
                            if (mb.load(txn, cue.Id)){
                                deleteCompanyUser(ctx, mb);
                                mb = new CompanyUserDAE();
                            }

                            mb.setId(cue.Id);
                            mb.setFirstname(cue.Firstname);
                            mb.setLastname(cue.Lastname);
                            mb.setRoleID(cue.RoleID);
                            mb.setLanguageID(cue.LanguageID);
                            mb.setAffiliationID(cue.AffiliationGUID);
                            mb.setActive(cue.Active);
                            mb.setStateDate(Dates.getDateFromPosix(Dates.getPosix(cue.StateDate)));
                            mb.insert(txn);

                            // remove from the list of missing objects
                            cuids.remove(cue.Id);
                        }

                        txn.setTransactionSuccessful();
                    }
                    finally {
                        txn.endTransaction();
                    }
                }
                // False when the server returned null or omitted any requested id.
                allLoaded = cuids.isEmpty();
            }

            return allLoaded;
        }

        /**
         * Collects distinct non-empty role and affiliation ids. Null input counts as satisfied.
         * Affiliations are not attempted if roles fail.
         */
        public static boolean ensureDependencies(Context ctx, List<CompanyUserMGE> CompanyUserEntities){
            boolean res = true;

            if (CompanyUserEntities!= null){
                Set<String> roleIDs = new HashSet<>();
                Set<String> affiliationIDs = new HashSet<>();

                // Collect dependencies like RoleIDs
                for (CompanyUserMGE ce : CompanyUserEntities){
                    if(!Strings.isEmpty(ce.RoleID)){
                        roleIDs.add(ce.RoleID);
                    }

                    if(!Strings.isEmpty(ce.AffiliationGUID)){
                        affiliationIDs.add(ce.AffiliationGUID);
                    }
                }

                // Load missing roles, then missing affiliations
                if (!Role.ensureLoaded(ctx, roleIDs) || !Affiliation.ensureLoaded(ctx, affiliationIDs)){
                    res = false;
                }
            }

            return res;
        }

        private CompanyUser() {}
    }

    public static class CertifiedMessage {
        private CertifiedMessage() {
        }

        /**
         * A null list from the server counts as failure, while an empty list counts as success.
         * The result of each individual add is ignored.
         */
        public static boolean loadCertifiedMessages(Context context) {
            boolean success = false;

            List<IMobileGuardManager.CertifiedMessageMGE> certifiedMessageMGEs = Repository.getMobileGuardManager().getCertifiedMessages();
            if (certifiedMessageMGEs != null) {
                for (IMobileGuardManager.CertifiedMessageMGE message : certifiedMessageMGEs)
                    addCertifiedMessage(context, message);
                success = true;
            }

            return success;
        }

        /**
         * Only a recipient ID not yet stored locally is saved and acknowledged. A repeated ID,
         * even within the same list, finds the existing row and triggers no second delivery
         * action. Returns true only when a new row was written.
         */
        public static boolean addCertifiedMessage(Context context, IMobileGuardManager.CertifiedMessageMGE mg) {
            boolean added = false;

            String recipientID = String.valueOf(mg.CertifiedMessageRecipientID);
            // The numeric recipient ID is stored as its decimal string and used as the row key.
            CertifiedMessageDAE message = DataContext.FindObjectById(context, CertifiedMessageDAE.class, recipientID);
            if (message == null) {
                message = new CertifiedMessageDAE(recipientID);
                message.setMessage(Tools.Strings.emptyIfNull(mg.Message).trim());
                message.setExpirationTime(mg.ExpirationTime);
                added = true;
                // The row is saved before the delivery action is queued, so a later repeat of the
                // same ID is treated as already delivered.
                DataContext.SaveObject(context, message, true);

                // The delivered timestamp is the current server time as a POSIX value, not the
                // device clock.
                ActionQueue.enqueueAction(new CertifiedMessageDeliveredQAE(mg.CertifiedMessageRecipientID,
                        Tools.Dates.getPosix(Tools.Dates.getServerNow(context)))
                );
            }

            return added;
        }
    }

    public static class CampaignFeature {
        private CampaignFeature() {
        }

        /**
         * Steps run in dependency order and stop at the first failure: attributes and icons come
         * before categories because categories reference them, and categories come before
         * campaigns. A failed step leaves everything after it untouched, including the stored
         * hierarchy type.
         */
        public static boolean synchronize(Context context) {
            boolean success = false;

            IMobileGuardManager.CampaignRefDataMGE campaignRefData = Repository.getMobileGuardManager().getCampaignRefData();
            if (campaignRefData != null) {
                success = CampaignAttribute.synchronize(context, campaignRefData.Attributes);
                if (success)
                    success = CampaignIcon.synchronize(context, campaignRefData.Icons);
                if (success)
                    success = CampaignCategory.synchronize(context, campaignRefData.Categories);
                if (success)
                    success = Campaign.synchronize(context, campaignRefData.Campaigns);
                if (success)
                    success = CampaignHierarchyLevel.synchronize(context, campaignRefData.HierarchyLevels);
                if (success)
                    success = CampaignHierarchyNode.synchronize(context, campaignRefData.HierarchyTypeGuid);

                // The hierarchy type ID is persisted only after every earlier step has succeeded.
                if (success)
                    Repository.getPersistentManager().setString(context, "CAMPAIGN_HIERARCHYTYPE_ID", campaignRefData.HierarchyTypeGuid);

                // Occurrences are only synchronized while campaigns exist. With no campaigns, the
                // occurrence table is cleared instead.
                if (success) {
                    if (DataContext.getRowCount(context, CampaignDAE.class) > 0)
                        success = CampaignOccurrence.synchronize(context, false);
                    else
                        DataContext.deleteTable(context, CampaignOccurrenceDAE.class);
                }

                if (success) {
                    // Elements depend on categories. With no categories, the tables are cleared
                    // with dependents first: inspections, then element-attribute links, then
                    // elements.
                    if (DataContext.getRowCount(context, CampaignCategoryDAE.class) > 0)
                        success = CampaignElement.synchronizeDiff(context);
                    else {
                        DataContext.deleteTable(context, CampaignElementInspectionDAE.class);
                        DataContext.deleteTable(context, CampaignElementToCampaignAttributeDAE.class);
                        DataContext.deleteTable(context, CampaignElementDAE.class);
                    }
                }
            }

            return success;
        }

        private static class CampaignAttribute {
            /**
             * Reconciles local attributes against the remote key-to-state-date list. A local row
             * is deleted when its key is missing remotely or its date differs. Rows that still
             * match are kept, and only new or changed keys are fetched. A null list leaves the
             * table untouched and reports success.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> keyValuePairList) {
                boolean success = true;

                if (keyValuePairList != null) {
                    // If the remote list repeats a key, the last date wins.
                    Map<String, Date> attributes = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> keyValuePair : keyValuePairList)
                        attributes.put(keyValuePair.getKey(), keyValuePair.getValue());

                    List<CampaignAttributeDAE> attributeDAEList = DataContext.findAll(context, CampaignAttributeDAE.class);
                    for (CampaignAttributeDAE attributeDAE : attributeDAEList) {
                        String itemKey = attributeDAE.getId();
                        Date remoteStateDate = attributes.get(itemKey);
                        if (!Tools.Dates.equals(remoteStateDate, attributeDAE.getStateDate(), true))
                            attributeDAE.delete(context);
                        else
                            attributes.remove(itemKey);
                    }

                    List<String> elementKeys = new ArrayList<>(attributes.keySet());
                    if (!elementKeys.isEmpty())
                        success = loadCampaignAttributes(context, elementKeys);
                }
                return success;
            }

            /**
             * Loads only keys that have no local row. Missing keys are fetched in batches of at
             * most 200, and the first failed batch ends the loop. For example, 450 missing keys
             * are fetched as 200, 200 and 50. A null or fully present set returns true without any
             * remote call.
             */
            static boolean ensureLoaded(Context context, Set<String> attributeKeys) {
                boolean success = true;

                if (attributeKeys != null) {
                    List<String> elementKeys = new ArrayList<>();

                    // One instance is reused only as an existence probe for each key.
                    CampaignAttributeDAE attributeDAE = new CampaignAttributeDAE();
                    for (String attributeKey : attributeKeys)
                        if (!attributeDAE.load(context, attributeKey))
                            elementKeys.add(attributeKey);

                    success = true;
                    int remainingMax = 200;
                    while (!elementKeys.isEmpty() && success) {
                        int elementBatchSize = elementKeys.size() < remainingMax ? elementKeys.size() : remainingMax;
                        List<String> batch = new ArrayList<>(elementBatchSize);
                        // Taking keys from the end means each remove(i) drops the last element and
                        // nothing has to shift.
                        for (int i = elementKeys.size() - 1, count = 0; count < elementBatchSize; i--, count++) {
                            batch.add(elementKeys.get(i));
                            elementKeys.remove(i);
                        }
                        success = loadCampaignAttributes(context, batch);
                    }
                }

                return success;
            }

            /**
             * Mutates itemKeys by removing every key the server returned. The result is true only
             * if every requested key came back. A null response leaves the keys in place, so it
             * yields false.
             */
            private static boolean loadCampaignAttributes(Context context, List<String> itemKeys) {
                boolean success = true;

                if (itemKeys != null && !itemKeys.isEmpty()) {
                    List<IMobileGuardManager.CampaignAttributeMGE> attributesMGE = Repository.getMobileGuardManager().getCampaignAttributesDetails(itemKeys);
                    if (attributesMGE != null) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (IMobileGuardManager.CampaignAttributeMGE attributeMGE : attributesMGE) {
                                CampaignAttributeDAE attributeDAE = new CampaignAttributeDAE();
                                // Rows already present are never overwritten. Rows with changed
                                // dates were already deleted during synchronize.
                                if (!attributeDAE.load(db, attributeMGE.Guid)) {
                                    attributeDAE.setId(attributeMGE.Guid);
                                    attributeDAE.setName(attributeMGE.Name);
                                    attributeDAE.setDescription(attributeMGE.Description);
                                    attributeDAE.setActive(attributeMGE.Active);
                                    attributeDAE.setStateDate(attributeMGE.StateDate);
                                    attributeDAE.insert(db);
                                }
                                itemKeys.remove(attributeMGE.Guid);
                            }
                            // All inserts of one response commit together. An exception skips this
                            // line, so endTransaction rolls the whole batch back.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }

                    success = itemKeys.isEmpty();
                }

                return success;
            }
        }

        private static class CampaignIcon {
            /**
             * Same reconciliation as for attributes, applied to icons.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> keyValuePairList) {
                boolean success = true;

                if (keyValuePairList != null) {
                    Map<String, Date> icons = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> keyValuePair : keyValuePairList)
                        icons.put(keyValuePair.getKey(), keyValuePair.getValue());

                    List<CampaignIconDAE> iconDAEList = DataContext.findAll(context, CampaignIconDAE.class);
                    for (CampaignIconDAE iconDAE : iconDAEList) {
                        String itemKey = iconDAE.getId();
                        Date remoteStateDate = icons.get(itemKey);
                        if (!Tools.Dates.equals(remoteStateDate, iconDAE.getStateDate(), true))
                            iconDAE.delete(context);
                        else
                            icons.remove(itemKey);
                    }

                    List<String> elementKeys = new ArrayList<>(icons.keySet());
                    if (!elementKeys.isEmpty())
                        success = loadCampaignIcons(context, elementKeys);
                }
                return success;
            }

            static boolean ensureLoaded(Context context, Set<String> iconKeys) {
                boolean success = true;

                if (iconKeys != null) {
                    List<String> elementKeys = new ArrayList<>();

                    CampaignIconDAE iconDAE = new CampaignIconDAE();
                    for (String iconKey : iconKeys)
                        if (!iconDAE.load(context, iconKey))
                            elementKeys.add(iconKey);

                    success = true;
                    // Icons are fetched in batches of at most 50.
                    int remainingMax = 50;
                    while (!elementKeys.isEmpty() && success) {
                        int elementBatchSize = elementKeys.size() < remainingMax ? elementKeys.size() : remainingMax;
                        List<String> batch = new ArrayList<>(elementBatchSize);
                        for (int i = elementKeys.size() - 1, count = 0; count < elementBatchSize; i--, count++) {
                            batch.add(elementKeys.get(i));
                            elementKeys.remove(i);
                        }
                        success = loadCampaignIcons(context, batch);
                    }
                }

                return success;
            }

            private static boolean loadCampaignIcons(Context context, List<String> itemKeys) {
                boolean success = true;

                if (itemKeys != null && !itemKeys.isEmpty()) {
                    List<IMobileGuardManager.CampaignIconMGE> iconsMGE = Repository.getMobileGuardManager().getCampaignIconsDetails(itemKeys);
                    // Every icon picture file must be in place before any icon row is written. If
                    // one file fails, nothing from this response is inserted and the call reports
                    // false.
                    if (iconsMGE != null && ensureDependencies(context, iconsMGE)) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (IMobileGuardManager.CampaignIconMGE iconMGE : iconsMGE) {
                                CampaignIconDAE iconDAE = new CampaignIconDAE();
                                if (!iconDAE.load(db, iconMGE.Guid)) {
                                    iconDAE.setId(iconMGE.Guid);
                                    iconDAE.setName(iconMGE.Name);
                                    iconDAE.setPictureUrl(iconMGE.PictureUrl);
                                    iconDAE.setActive(iconMGE.Active);
                                    iconDAE.setStateDate(iconMGE.StateDate);
                                    iconDAE.insert(db);
                                }
                                itemKeys.remove(iconMGE.Guid);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }

                    success = itemKeys.isEmpty();
                }

                return success;
            }

            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.CampaignIconMGE> iconsMGE) {
                boolean success = true;

                if (iconsMGE != null)
                    for (IMobileGuardManager.CampaignIconMGE iconMGE : iconsMGE)
                        if (!FileManager.ensureAndPokeSiteFile(context, iconMGE.PictureUrl)) {
                            success = false;
                            break;
                        }

                return success;
            }
        }

        private static class CampaignCategory {
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> keyValuePairList) {
                boolean success = true;

                if (keyValuePairList != null) {
                    Map<String, Date> categories = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> keyValuePair : keyValuePairList)
                        categories.put(keyValuePair.getKey(), keyValuePair.getValue());

                    List<CampaignCategoryDAE> categoryDAEList = DataContext.findAll(context, CampaignCategoryDAE.class);
                    for (CampaignCategoryDAE categoryDAE : categoryDAEList) {
                        String itemKey = categoryDAE.getId();
                        Date remoteStateDate = categories.get(itemKey);
                        // A stale category's attribute links are removed before the category row,
                        // so no link points at a missing category.
                        if (!Tools.Dates.equals(remoteStateDate, categoryDAE.getStateDate(), true)) {
                            String[] whereArgs = new String[]{itemKey};
                            DataContext.deleteTable(context, CampaignCategoryToCampaignAttributeDAE.class, "FK_CampaignCategory=?", whereArgs);
                            categoryDAE.delete(context);
                        } else
                            categories.remove(itemKey);
                    }

                    List<String> elementKeys = new ArrayList<>(categories.keySet());
                    if (!elementKeys.isEmpty())
                        success = loadCampaignCategories(context, elementKeys);
                }
                return success;
            }

            static boolean ensureLoaded(Context context, Set<String> categoryKeys) {
                boolean success = true;

                if (categoryKeys != null) {
                    List<String> elementKeys = new ArrayList<>();

                    CampaignCategoryDAE categoryDAE = new CampaignCategoryDAE();
                    for (String categoryKey : categoryKeys)
                        if (!categoryDAE.load(context, categoryKey))
                            elementKeys.add(categoryKey);

                    success = true;
                    // Categories are fetched in batches of at most 20.
                    int remainingMax = 20;
                    while (!elementKeys.isEmpty() && success) {
                        int elementBatchSize = elementKeys.size() < remainingMax ? elementKeys.size() : remainingMax;
                        List<String> batch = new ArrayList<>(elementBatchSize);
                        for (int i = elementKeys.size() - 1, count = 0; count < elementBatchSize; i--, count++) {
                            batch.add(elementKeys.get(i));
                            elementKeys.remove(i);
                        }
                        success = loadCampaignCategories(context, batch);
                    }
                }

                return success;
            }

            private static boolean loadCampaignCategories(Context context, List<String> itemKeys) {
                boolean success = true;

                if (itemKeys != null && !itemKeys.isEmpty()) {
                    List<IMobileGuardManager.CampaignCategoryMGE> categoriesMGE = Repository.getMobileGuardManager().getCampaignCategoriesDetails(itemKeys);
                    // Dependencies are loaded before the transaction opens, so their remote calls
                    // and writes are not part of it.
                    if (categoriesMGE != null && ensureDependencies(context, categoriesMGE)) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (IMobileGuardManager.CampaignCategoryMGE categoryMGE : categoriesMGE) {
                                CampaignCategoryDAE categoryDAE = new CampaignCategoryDAE();
                                if (!categoryDAE.load(db, categoryMGE.Guid)) {
                                    categoryDAE.setId(categoryMGE.Guid);
                                    categoryDAE.setName(categoryMGE.Name);
                                    categoryDAE.setPeriodicity(categoryMGE.Periodicity);
                                    categoryDAE.setPeriodicityCount(categoryMGE.PeriodicityCount);
                                    categoryDAE.setEventID(categoryMGE.EventID);
                                    categoryDAE.setInstructionID(categoryMGE.InstructionID);
                                    categoryDAE.setCampaignIconID(categoryMGE.CampaignIconGUID);
                                    categoryDAE.setActive(categoryMGE.Active);
                                    categoryDAE.setStateDate(categoryMGE.StateDate);
                                    categoryDAE.insert(db);
                                }

                                // Links are replaced even for a category that already existed
                                // locally, so they always match the latest response.
                                String[] whereArgs = new String[]{categoryMGE.Guid};
                                DataContext.deleteTable(db, CampaignCategoryToCampaignAttributeDAE.class, "FK_CampaignCategory=?", whereArgs);

                                // A null attribute list leaves the category with no attribute
                                // links.
                                if (categoryMGE.CampaignAttributeGUIDs != null) {
                                    for (String attribute : categoryMGE.CampaignAttributeGUIDs) {
                                        CampaignCategoryToCampaignAttributeDAE categoryToCampaignAttributeDAE = new CampaignCategoryToCampaignAttributeDAE();
                                        categoryToCampaignAttributeDAE.setCampaignCategoryID(categoryMGE.Guid);
                                        categoryToCampaignAttributeDAE.setCampaignAttributeID(attribute);
                                        categoryToCampaignAttributeDAE.insert(db);
                                    }
                                }

                                itemKeys.remove(categoryMGE.Guid);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }

                    success = itemKeys.isEmpty();
                }

                return success;
            }

            /**
             * Collects every instruction, event, icon and attribute key referenced by the batch,
             * with empty IDs skipped. Sets remove duplicates across categories. The checks
             * short-circuit, so loading stops at the first dependency that fails.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.CampaignCategoryMGE> categoriesMGE) {
                boolean success = true;

                if (categoriesMGE != null) {
                    Set<String> campaignAttributes = new HashSet<>();
                    Set<String> instructions = new HashSet<>();
                    Set<String> events = new HashSet<>();
                    Set<String> icons = new HashSet<>();

                    for (IMobileGuardManager.CampaignCategoryMGE categoryMGE : categoriesMGE) {
                        if (!Tools.Strings.isEmpty(categoryMGE.InstructionID))
                            instructions.add(categoryMGE.InstructionID);
                        if (!Tools.Strings.isEmpty(categoryMGE.EventID))
                            events.add(categoryMGE.EventID);
                        if (!Tools.Strings.isEmpty(categoryMGE.CampaignIconGUID))
                            icons.add(categoryMGE.CampaignIconGUID);
                        if (categoryMGE.CampaignAttributeGUIDs != null)
                            campaignAttributes.addAll(categoryMGE.CampaignAttributeGUIDs);
                    }

                    if (!Instruction.ensureLoaded(context, instructions, false) ||
                            !Event.ensureLoaded(context, events) ||
                            !CampaignIcon.ensureLoaded(context, icons) ||
                            !CampaignAttribute.ensureLoaded(context, campaignAttributes))
                        success = false;
                }

                return success;
            }
        }

        private static class Campaign {
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> keyValuePairList) {
                boolean success = true;

                if (keyValuePairList != null) {
                    Map<String, Date> campaigns = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> keyValuePair : keyValuePairList)
                        campaigns.put(keyValuePair.getKey(), keyValuePair.getValue());

                    List<CampaignDAE> campaignDAEList = DataContext.findAll(context, CampaignDAE.class);
                    for (CampaignDAE campaignDAE : campaignDAEList) {
                        String itemKey = campaignDAE.getId();
                        Date remoteStateDate = campaigns.get(itemKey);
                        // A stale campaign's category links are removed along with the campaign
                        // row.
                        if (!Tools.Dates.equals(remoteStateDate, campaignDAE.getStateDate(), true)) {
                            String[] whereArgs = new String[]{itemKey};
                            DataContext.deleteTable(context, CampaignToCampaignCategoryDAE.class, "FK_Campaign=?", whereArgs);
                            campaignDAE.delete(context);
                        } else
                            campaigns.remove(itemKey);
                    }

                    List<String> elementKeys = new ArrayList<>(campaigns.keySet());
                    if (!elementKeys.isEmpty())
                        success = loadCampaigns(context, elementKeys);
                }
                return success;
            }

            static boolean ensureLoaded(Context context, Set<String> campaignKeys) {
                boolean success = true;

                if (campaignKeys != null) {
                    List<String> elementKeys = new ArrayList<>();

                    CampaignDAE campaignDAE = new CampaignDAE();
                    for (String campaignKey : campaignKeys)
                        if (!campaignDAE.load(context, campaignKey))
                            elementKeys.add(campaignKey);

                    success = true;
                    // Campaigns are fetched in batches of at most 50.
                    int remainingMax = 50;
                    while (!elementKeys.isEmpty() && success) {
                        int elementBatchSize = elementKeys.size() < remainingMax ? elementKeys.size() : remainingMax;
                        List<String> batch = new ArrayList<>(elementBatchSize);
                        for (int i = elementKeys.size() - 1, count = 0; count < elementBatchSize; i--, count++) {
                            batch.add(elementKeys.get(i));
                            elementKeys.remove(i);
                        }
                        success = loadCampaigns(context, batch);
                    }
                }

                return success;
            }

            private static boolean loadCampaigns(Context context, List<String> itemKeys) {
                boolean success = true;

                if (itemKeys != null && !itemKeys.isEmpty()) {
                    List<IMobileGuardManager.CampaignMGE> campaignsMGE = Repository.getMobileGuardManager().getCampaignsDetails(itemKeys);
                    // Referenced categories, and through them icons and attributes, are made
                    // present before any campaign is written.
                    if (campaignsMGE != null && ensureDependencies(context, campaignsMGE)) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (IMobileGuardManager.CampaignMGE campaignMGE : campaignsMGE) {
                                CampaignDAE campaignDAE = new CampaignDAE();
                                if (!campaignDAE.load(db, campaignMGE.Guid)) {
                                    campaignDAE.setId(campaignMGE.Guid);
                                    campaignDAE.setName(campaignMGE.Name);
                                    campaignDAE.setStatus(campaignMGE.Status);
                                    campaignDAE.setActive(campaignMGE.Active);
                                    campaignDAE.setStateDate(campaignMGE.StateDate);
                                    campaignDAE.insert(db);
                                }

                                // Category links are rebuilt from the response whether or not the
                                // campaign row was new.
                                String[] whereArgs = new String[]{campaignMGE.Guid};
                                DataContext.deleteTable(context, CampaignToCampaignCategoryDAE.class, "FK_Campaign=?", whereArgs);

                                if (campaignMGE.CampaignCategoryGUIDs != null) {
                                    for (String category : campaignMGE.CampaignCategoryGUIDs) {
                                        CampaignToCampaignCategoryDAE campaignToCampaignCategoryDAE = new CampaignToCampaignCategoryDAE();
                                        campaignToCampaignCategoryDAE.setCampaignID(campaignMGE.Guid);
                                        campaignToCampaignCategoryDAE.setCampaignCategoryID(category);
                                        campaignToCampaignCategoryDAE.insert(db);
                                    }
                                }

                                itemKeys.remove(campaignMGE.Guid);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }

                    success = itemKeys.isEmpty();
                }

                return success;
            }

            /**
             * Gathers the category keys of all campaigns in the response, without duplicates, and
             * loads any that are missing locally.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.CampaignMGE> campaignsMGE) {
                boolean success = true;

                if (campaignsMGE != null) {
                    Set<String> campaignCategories = new HashSet<>();
                    for (IMobileGuardManager.CampaignMGE campaignMGE : campaignsMGE)
                        if (campaignMGE.CampaignCategoryGUIDs != null)
                            campaignCategories.addAll(campaignMGE.CampaignCategoryGUIDs);

                    if (!CampaignCategory.ensureLoaded(context, campaignCategories))
                        success = false;
                }

                return success;
            }
        }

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
                    if (campaignElementEntitiesMGE == null) {
                        return false;
                    }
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

        /////////////////////////////////////////////////////////////////////////////////////////
        // BREAK MAIN REFERENCE DATA
        /////////////////////////////////////////////////////////////////////////////////////////
        private static class BreakAllowance
        {
            /**
             * Synchronizes local database data with main reference data received from mobile-guard.
             *
             * @param context                 Context.
             * @param breakAllowanceStateList List containing remote break allowance IDs and their corresponding
             *                                state dates.
             * @return true if all remaining break allowances were loaded.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> breakAllowanceStateList)
            {
                boolean bResult = true;
                // 1.	Delete local break allowances that are not present remotely or had their status changed and have no relation with any other entities.
                if (breakAllowanceStateList != null)
                {
                    Map<String, Date> breakAllowanceMap = new HashMap<String, Date>();
                    for (Tools.Types.KeyValuePair<String, Date> breakAllowanceState : breakAllowanceStateList)
                    {
                        breakAllowanceMap.put(breakAllowanceState.getKey(), breakAllowanceState.getValue());
                    }
                    // The set is read once, before the loop, and is not updated while rows are
                    // deleted.
                    Set<String> requiredBreakAllowanceIDs = getRequiredBreakAllowanceIDs(context);
                    List<BreakAllowanceDAE> breakAllowances = DataContext.findAll(context, BreakAllowanceDAE.class);
                    for (BreakAllowanceDAE breakAllowance : breakAllowances)
                    {
                        String breakAllowanceID = breakAllowance.getId();
                        // compare state dates (break allowances missing remotely have no remote state date)
                        Date utcLocalBreakAllowanceStateDate = breakAllowance.getStateDate();
                        Date utcRemoteBreakAllowanceStateDate = breakAllowanceMap.get(breakAllowanceID);
                        boolean bBreakAllowanceUnchanged = Tools.Dates.equals(utcRemoteBreakAllowanceStateDate, utcLocalBreakAllowanceStateDate, true);
                        if (bBreakAllowanceUnchanged)
                        {
                            // change is not needed: mark as synchronized
                            breakAllowanceMap.remove(breakAllowanceID);
                        }
                        if (!bBreakAllowanceUnchanged)
                        {
                            // getRequiredBreakAllowanceIDs always returns an empty set here, so
                            // every changed or missing allowance is deleted together with its
                            // bucket templates.
                            if (!requiredBreakAllowanceIDs.contains(breakAllowanceID))
                            {
                                // remove only if no relations needed to break allowance exist
                                deleteBreakAllowance(context, breakAllowance);
                            }
                        }
                    }
                    // load remaining break allowances
                    List<String> breakAllowanceIDs = new ArrayList<String>(breakAllowanceMap.keySet());
                    // This list holds new IDs and changed ones, including changed rows kept
                    // because they are required.
                    bResult = loadBreakAllowances(context, breakAllowanceIDs);
                }
                return bResult;
            }

            /**
             * Gets a set of ids for break allowances that have relations with other entities.
             * No such relations are tracked, so the set is empty.
             *
             * @param context Context
             * @return Set of required break allowance ids.
             */
            private static Set<String> getRequiredBreakAllowanceIDs(Context context)
            {
                Set<String> breakAllowanceIDs = new HashSet<String>();
                return breakAllowanceIDs;
            }

            /**
             * Bucket templates with this FK_BreakAllowance are deleted before the allowance
             * itself, so no bucket template is left pointing at a removed allowance.
             */
            private static void deleteBreakAllowance(Context context, BreakAllowanceDAE breakAllowance)
            {
                if (breakAllowance != null)
                {
                    String breakAllowanceID = breakAllowance.getId();
                    // break bucket templates, only referenced by break allowance
                    DataContext.deleteTable(context, BreakBucketTemplateDAE.class, "FK_BreakAllowance=?", new String[] { breakAllowanceID });
                    // delete break allowance
                    breakAllowance.delete(context);
                }
            }

            /////////////////////////////////////////////////////////////////////////////////////////
            // SYNCHRONIZATION
            /////////////////////////////////////////////////////////////////////////////////////////

            private static boolean loadBreakAllowances(Context context, List<String> breakAllowanceIDs)
            {
                boolean bRetVal = true;
                if (breakAllowanceIDs != null)
                {
                    int batchSize = 50;
                    // Stops at the first batch that is not fully answered; later IDs are not
                    // requested.
                    while (!breakAllowanceIDs.isEmpty() && bRetVal == true)
                    {
                        if (breakAllowanceIDs.size() < batchSize)
                        {
                            batchSize = breakAllowanceIDs.size();
                        }
                        List<String> breakAllowanceIDBatch = new ArrayList<String>(batchSize);
                        int iIndex = breakAllowanceIDs.size() - 1;
                        for (int i = 0; i < batchSize; i++)
                        {
                            breakAllowanceIDBatch.add(breakAllowanceIDs.get(iIndex));
                            // Removes from the end only; 120 IDs give batches of 50, 50 and 20.
                            breakAllowanceIDs.remove(iIndex--);
                        }
                        bRetVal = loadBreakAllowanceBatch(context, breakAllowanceIDBatch);
                    }
                }
                return bRetVal;
            }

            private static boolean loadBreakAllowanceBatch(Context context, List<String> breakAllowanceIDs)
            {
                boolean bRetVal = true;
                if (breakAllowanceIDs != null && !breakAllowanceIDs.isEmpty())
                {
                    List<IMobileGuardManager.BreakAllowanceMGE> breakAllowances = Repository.getMobileGuardManager().getBreakAllowancesDetails(breakAllowanceIDs);
                    // ensureDependencies always returns true here, so only a null remote answer
                    // prevents the insert.
                    if (breakAllowances != null && ensureDependencies(context, breakAllowances))
                    {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.BreakAllowanceMGE remoteBreakAllowance : breakAllowances)
                            {
                                BreakAllowanceDAE breakAllowance = new BreakAllowanceDAE();
                                // Unlike the audit entities, an existing row is replaced by delete
                                // plus insert. This matters for rows that synchronize kept only
                                // because they are still required: their IDs stay in the map, so
                                // the new remote values still arrive here.
                                if (breakAllowance.load(database, remoteBreakAllowance.Guid))
                                {
                                    breakAllowance.delete(database);
                                    // A new instance is used so the insert does not carry over any
                                    // field loaded from the deleted row.
                                    breakAllowance = new BreakAllowanceDAE();
                                }
                                breakAllowance.setId(remoteBreakAllowance.Guid);
                                breakAllowance.setMinDurationMinutes(remoteBreakAllowance.MinDurationMinutes);
                                breakAllowance.setMaxDurationMinutes(remoteBreakAllowance.MaxDurationMinutes);
                                breakAllowance.setAllowedBreakTimeMinutes(remoteBreakAllowance.AllowedBreakTimeMinutes);
                                breakAllowance.setActive(remoteBreakAllowance.Active);
                                breakAllowance.setStateDate(remoteBreakAllowance.StateDate);

                                breakAllowance.insert(database);
                                // Removing the Guid marks it as answered; what is left decides the
                                // result.
                                breakAllowanceIDs.remove(remoteBreakAllowance.Guid);
                            }
                            database.setTransactionSuccessful();
                        }
                        finally
                        {
                            database.endTransaction();
                        }
                    }
                    // True only if every requested allowance came back.
                    bRetVal = breakAllowanceIDs.isEmpty();
                }
                return bRetVal;
            }

            /**
             * No dependencies are loaded for break allowances, so this always reports success.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.BreakAllowanceMGE> breakAllowances)
            {
                boolean bResult = true;
                return bResult;
            }
        }

        private static class BreakBucketTemplate
        {
            /////////////////////////////////////////////////////////////////////////////////////////
            // SYNCHRONIZATION
            /////////////////////////////////////////////////////////////////////////////////////////

            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> breakBucketTemplateStates)
            {
                boolean bRetVal = true;
                if (breakBucketTemplateStates != null)
                {
                    // 1.	Delete local BreakBucketTemplates that are not present remotely or had their status changed
                    Map<String, Date> breakBucketTemplateStateMap = new HashMap<String, Date>();
                    for (Tools.Types.KeyValuePair<String, Date> breakBucketTemplateState : breakBucketTemplateStates)
                    {
                        breakBucketTemplateStateMap.put(breakBucketTemplateState.getKey(), breakBucketTemplateState.getValue());
                    }
                    // getRequiredBreakBucketIDs always returns an empty set here, so every changed
                    // or missing bucket template is deleted.
                    Set<String> requiredBreakBucketIDs = getRequiredBreakBucketIDs(context);
                    List<BreakBucketTemplateDAE> breakBucketTemplates = DataContext.findAll(context, BreakBucketTemplateDAE.class);
                    for (BreakBucketTemplateDAE breakBucketTemplate : breakBucketTemplates)
                    {
                        String breakBucketTemplateID = breakBucketTemplate.getId();
                        // check state consistency (entities missing remotely have no remote state date)
                        Date utcLocalStateDate = breakBucketTemplate.getStateDate();
                        Date utcRemoteStateDate = breakBucketTemplateStateMap.get(breakBucketTemplateID);
                        boolean breakBucketTemplateUnchanged = Tools.Dates.equals(utcRemoteStateDate, utcLocalStateDate, true);
                        if (breakBucketTemplateUnchanged)
                        {
                            breakBucketTemplateStateMap.remove(breakBucketTemplateID);
                        }
                        if (!breakBucketTemplateUnchanged)
                        {
                            if (!requiredBreakBucketIDs.contains(breakBucketTemplateID))
                            {
                                deleteBreakBucket(context, breakBucketTemplate);
                            }
                        }
                    }
                    // get remaining break bucket templates, these will be imported in batches of 100 items
                    bRetVal = loadBreakBuckets(context, new ArrayList<String>(breakBucketTemplateStateMap.keySet()));
                }
                return bRetVal;
            }

            private static Set<String> getRequiredBreakBucketIDs(Context context)
            {
                Set<String> breakBucketTemplateIDs = new HashSet<String>();
                return breakBucketTemplateIDs;
            }

            /**
             * Only the bucket template row is removed; nothing else refers to it here.
             */
            private static void deleteBreakBucket(Context context, BreakBucketTemplateDAE breakBucket)
            {
                if (breakBucket != null)
                {
                    breakBucket.delete(context);
                }
            }

            private static boolean loadBreakBuckets(Context context, List<String> breakBucketIDs)
            {
                boolean bRetVal = true;
                if (breakBucketIDs != null)
                {
                    int batchSize = 100;
                    // Stops at the first batch that is not fully answered.
                    while (!breakBucketIDs.isEmpty() && bRetVal == true)
                    {
                        if (breakBucketIDs.size() < batchSize)
                        {
                            batchSize = breakBucketIDs.size();
                        }
                        List<String> breakBucketIDBatch = new ArrayList<String>(batchSize);
                        int iIndex = breakBucketIDs.size() - 1;
                        for (int i = 0; i < batchSize; i++)
                        {
                            breakBucketIDBatch.add(breakBucketIDs.get(iIndex));
                            // Removes from the end only; 250 IDs give batches of 100, 100 and 50.
                            breakBucketIDs.remove(iIndex--);
                        }
                        bRetVal = loadBreakBucketBatch(context, breakBucketIDBatch);
                    }
                }
                return bRetVal;
            }

            private static boolean loadBreakBucketBatch(Context context, List<String> breakBucketIDs)
            {
                boolean bRetVal = true;
                if (breakBucketIDs != null && !breakBucketIDs.isEmpty())
                {
                    List<IMobileGuardManager.BreakBucketTemplateMGE> breakBucketTemplates = Repository.getMobileGuardManager().getBreakBucketTemplatesDetails(breakBucketIDs);
                    // Break templates referenced by the batch are loaded first. If that fails, no
                    // bucket template of the batch is inserted.
                    if (breakBucketTemplates != null && ensureDependencies(context, breakBucketTemplates))
                    {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.BreakBucketTemplateMGE remoteBreakBucketTemplate : breakBucketTemplates)
                            {
                                BreakBucketTemplateDAE breakBucketTemplate = new BreakBucketTemplateDAE();
                                // An existing row is replaced by delete plus insert, so changed
                                // rows always take the remote values.
                                if (breakBucketTemplate.load(database, remoteBreakBucketTemplate.Guid))
                                {
                                    breakBucketTemplate.delete(database);
                                    breakBucketTemplate = new BreakBucketTemplateDAE();
                                }
                                breakBucketTemplate.setId(remoteBreakBucketTemplate.Guid);
                                breakBucketTemplate.setBreakAllowanceID(remoteBreakBucketTemplate.BreakAllowanceGuid);
                                breakBucketTemplate.setBreakTemplateID(remoteBreakBucketTemplate.BreakTemplateGuid);
                                breakBucketTemplate.setDurationMinutes(remoteBreakBucketTemplate.DurationMinutes);
                                breakBucketTemplate.setMinOffsetMinutes(remoteBreakBucketTemplate.MinOffsetMinutes);
                                breakBucketTemplate.setMaxOffsetMinutes(remoteBreakBucketTemplate.MaxOffsetMinutes);
                                // The remote Order value is stored as Rank.
                                breakBucketTemplate.setRank(remoteBreakBucketTemplate.Order);
                                breakBucketTemplate.setActive(remoteBreakBucketTemplate.Active);
                                breakBucketTemplate.setStateDate(remoteBreakBucketTemplate.StateDate);
                                breakBucketTemplate.insert(database);
                                breakBucketIDs.remove(remoteBreakBucketTemplate.Guid);
                            }
                            database.setTransactionSuccessful();
                        }
                        finally
                        {
                            database.endTransaction();
                        }
                    }
                    // True only if every requested bucket template came back.
                    bRetVal = breakBucketIDs.isEmpty();
                }
                return bRetVal;
            }

            /**
             * Collects the distinct non-empty BreakTemplateGuid values of the batch. Only these
             * templates must exist before the bucket templates are inserted.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.BreakBucketTemplateMGE> breakBucketTemplates)
            {
                boolean bResult = true;
                if (breakBucketTemplates != null)
                {
                    Set<String> breakTemplateIDs = new HashSet<String>();
                    for (IMobileGuardManager.BreakBucketTemplateMGE breakBucketTemplate : breakBucketTemplates)
                    {
                        if (!Tools.Strings.isEmpty(breakBucketTemplate.BreakTemplateGuid))
                        {
                            breakTemplateIDs.add(breakBucketTemplate.BreakTemplateGuid);
                        }
                    }
                    // Only missing templates are fetched, in batches of 200.
                    bResult = BreakTemplate.ensureLoaded(context, breakTemplateIDs);
                }
                return bResult;
            }
        }

        private static class BreakTemplate
        {
            /////////////////////////////////////////////////////////////////////////////////////////
            // SYNCHRONIZATION
            /////////////////////////////////////////////////////////////////////////////////////////

            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> breakTemplateStates)
            {
                boolean bRetVal = true;
                if (breakTemplateStates != null)
                {
                    // 1.	Delete local BreakTemplates that are not present remotely or had their status changed
                    Map<String, Date> BreakTemplateStateMap = new HashMap<String, Date>();
                    for (Tools.Types.KeyValuePair<String, Date> BreakTemplateState : breakTemplateStates)
                    {
                        BreakTemplateStateMap.put(BreakTemplateState.getKey(), BreakTemplateState.getValue());
                    }
                    Set<String> requiredBreakTemplateIDs = getRequiredBreakTemplateIDs(context);
                    List<BreakTemplateDAE> breakTemplates = DataContext.findAll(context, BreakTemplateDAE.class);
                    // Loop variables here start with a capital letter and hide the nested class
                    // name BreakTemplate inside the loop body.
                    for (BreakTemplateDAE BreakTemplate : breakTemplates)
                    {
                        String BreakTemplateID = BreakTemplate.getId();
                        // check state consistency (entities missing remotely have no remote state date)
                        Date utcLocalStateDate = BreakTemplate.getStateDate();
                        Date utcRemoteStateDate = BreakTemplateStateMap.get(BreakTemplateID);
                        boolean BreakTemplateUnchanged = Tools.Dates.equals(utcRemoteStateDate, utcLocalStateDate, true);
                        if (BreakTemplateUnchanged)
                        {
                            BreakTemplateStateMap.remove(BreakTemplateID);
                        }
                        if (!BreakTemplateUnchanged)
                        {
                            // Templates still referenced by a bucket template row are not deleted
                            // even when changed or missing remotely. Their IDs stay in the state
                            // map, so a template that still exists remotely is reloaded and
                            // replaced by loadBreakTemplateBatch.
                            if (!requiredBreakTemplateIDs.contains(BreakTemplateID))
                            {
                                deleteBreakTemplate(context, BreakTemplate);
                            }
                        }
                    }
                    // get remaining BreakTemplates, these will be imported in batches of 200 items
                    bRetVal = loadBreakTemplates(context, new ArrayList<String>(BreakTemplateStateMap.keySet()));
                }
                return bRetVal;
            }

            // break templates still referenced by break bucket templates
            private static Set<String> getRequiredBreakTemplateIDs(Context context)
            {
                Set<String> BreakTemplateIDs = new HashSet<String>();
                // DISTINCT and IS NOT NULL are applied by the query; blank strings are still
                // filtered below.
                String[] SQL = new String[]{
                        "SELECT DISTINCT FK_BreakTemplate FROM BreakBucketTemplate WHERE FK_BreakTemplate IS NOT NULL"
                };
                for (String BreakTemplateID : DataContext.getStringsBySql(context, SQL[0]))
                {
                    if (!Tools.Strings.isEmpty(BreakTemplateID))
                    {
                        BreakTemplateIDs.add(BreakTemplateID);
                    }
                }
                return BreakTemplateIDs;
            }

            /**
             * Strips whose ObjectID equals the template ID are deleted first, then the template
             * itself.
             */
            private static void deleteBreakTemplate(Context context, BreakTemplateDAE breakTemplate)
            {
                if (breakTemplate != null)
                {
                    String breakTemplateID = breakTemplate.getId();
                    // strips belonging to the break template
                    DataContext.deleteTable(context, StripDAE.class, "ObjectID=?", new String[] { breakTemplateID });
                    // delete break template
                    breakTemplate.delete(context);
                }
            }

            /// Verifies if a set of break template entities are already stored locally and, if not,
            /// loads those entities.
            ///
            /// @param context    Context.
            /// @param BreakTemplateIDs A set of break template IDs.
            public static boolean ensureLoaded(Context context, Set<String> BreakTemplateIDs)
            {
                boolean bRetVal = true;
                if (BreakTemplateIDs != null)
                {
                    List<String> missingBreakTemplateIDs = new ArrayList<String>();
                    BreakTemplateDAE BreakTemplate = new BreakTemplateDAE();
                    for (String BreakTemplateID : BreakTemplateIDs)
                    {
                        if (!BreakTemplate.load(context, BreakTemplateID))
                        {
                            missingBreakTemplateIDs.add(BreakTemplateID);
                        }
                    }

                    // load missing BreakTemplate
                    bRetVal = loadBreakTemplates(context, missingBreakTemplateIDs);
                }
                return bRetVal;
            }

            private static boolean loadBreakTemplates(Context context, List<String> breakTemplateIDs)
            {
                boolean bRetVal = true;
                if (breakTemplateIDs != null)
                {
                    int batchSize = 200;
                    // Stops at the first batch that is not fully answered.
                    while (!breakTemplateIDs.isEmpty() && bRetVal == true)
                    {
                        if (breakTemplateIDs.size() < batchSize)
                        {
                            batchSize = breakTemplateIDs.size();
                        }
                        List<String> breakTemplateIDBatch = new ArrayList<String>(batchSize);
                        int iIndex = breakTemplateIDs.size() - 1;
                        for (int i = 0; i < batchSize; i++)
                        {
                            breakTemplateIDBatch.add(breakTemplateIDs.get(iIndex));
                            // Removes from the end only; 450 IDs give batches of 200, 200 and 50.
                            breakTemplateIDs.remove(iIndex--);
                        }
                        bRetVal = loadBreakTemplateBatch(context, breakTemplateIDBatch);
                    }
                }
                return bRetVal;
            }

            private static boolean loadBreakTemplateBatch(Context context, List<String> breakTemplateIDs)
            {
                boolean bRetVal = true;
                if (breakTemplateIDs != null && !breakTemplateIDs.isEmpty())
                {
                    List<IMobileGuardManager.BreakTemplateMGE> BreakTemplates = Repository.getMobileGuardManager().getBreakTemplatesDetails(breakTemplateIDs);
                    // ensureDependencies always returns true here, so only a null remote answer
                    // prevents the insert.
                    if (BreakTemplates != null && ensureDependencies(context, BreakTemplates))
                    {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.BreakTemplateMGE remoteBreakTemplate : BreakTemplates)
                            {
                                BreakTemplateDAE breakTemplate = new BreakTemplateDAE();
                                // Break templates are keyed by the remote Id field, not by a Guid
                                // field as the other entities are.
                                if (breakTemplate.load(database, remoteBreakTemplate.Id))
                                {
                                    // Delete plus insert makes a template that was kept because it
                                    // is still referenced take the new remote values.
                                    breakTemplate.delete(database);
                                    breakTemplate = new BreakTemplateDAE();
                                }
                                breakTemplate.setId(remoteBreakTemplate.Id);
                                breakTemplate.setName(remoteBreakTemplate.Name);
                                breakTemplate.setBreakDuration(remoteBreakTemplate.DurationMinutes);
                                breakTemplate.setIsMandatory(remoteBreakTemplate.IsMandatory);
                                breakTemplate.setIsBucketable(remoteBreakTemplate.IsBucketable);
                                breakTemplate.setStateDate(remoteBreakTemplate.StateDate);
                                breakTemplate.insert(database);
                                breakTemplateIDs.remove(remoteBreakTemplate.Id);
                            }
                            database.setTransactionSuccessful();
                        }
                        finally
                        {
                            database.endTransaction();
                        }
                    }
                    // True only if every requested template came back.
                    bRetVal = breakTemplateIDs.isEmpty();
                }
                return bRetVal;
            }

            /**
             * No dependencies are loaded for break templates, so this always reports success.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.BreakTemplateMGE> breakTemplates)
            {
                boolean bResult = true;
                return bResult;
            }
        }
    }

    public static class AuditFeature
    {
        private AuditFeature()
        {
        }

        /////////////////////////////////////////////////////////////////////////////////////////
        // AUDIT MAIN REFERENCE DATA
        /////////////////////////////////////////////////////////////////////////////////////////

        public static boolean synchronize(Context context)
        {
            boolean bRetVal = false;
            // acquire and release must use the same key strings. release runs in finally so that
            // an exception thrown by synchronizeImpl cannot leave the key held. It runs only after
            // the monitor on lockKey has been exited.
            Object lockKey = LockManager.acquire("AuditFeatureSync", "");
            try
            {
                // Callers holding the same lock object run one at a time, so two synchronizations
                // never interleave their deletes and inserts.
                synchronized (lockKey)
                {
                    bRetVal = synchronizeImpl(context);
                }
            }
            finally
            {
                LockManager.release("AuditFeatureSync", "");
            }
            return bRetVal;
        }

        private static boolean synchronizeImpl(Context context)
        {
            boolean bResult = false;
            // fetch audit main reference data
            IMobileGuardManager.AuditMainRefDataMGE mgeMainRefData = Repository.getMobileGuardManager().getAuditMainRefData();
            // With no reference data from the remote side, nothing is touched locally and false is
            // returned.
            if (mgeMainRefData != null)
            {
                // synchronize center of operations
                bResult = CenterOfOperation.synchronize(context, mgeMainRefData.CenterOfOperations);
                // synchronize domain of expertises
                if (bResult)
                    bResult = DomainOfExpertise.synchronize(context, mgeMainRefData.DomainOfExpertises);
                // synchronize operation categories
                if (bResult)
                    bResult = OperationCategory.synchronize(context, mgeMainRefData.OperationCategories);
                // synchronize properties
                if (bResult)
                    bResult = Property.synchronize(context, mgeMainRefData.Properties);
                // synchronize vendors
                if (bResult)
                    bResult = Vendor.synchronize(context, mgeMainRefData.Vendors);
                // synchronize non-compliance topic-property-vendor triplets
                if (bResult)
                    bResult = NonComplianceTopicPropertyVendor.synchronize(context, mgeMainRefData.NonComplianceTopicsPropertiesVendors);
                // synchronize domain of expertise-operation categories (relation)
                if (bResult)
                    bResult = DomainOfExpertiseOperationCategory.synchronize(context, mgeMainRefData.DomainOfExpertisesOperationCategories);
                // synchronize auditors
                if (bResult)
                {
                    // Auditors are only synchronized once both center of operation and domain of
                    // expertise rows exist locally. Otherwise the auditor table is emptied and the
                    // chain continues with bResult still true.
                    if (DataContext.getRowCount(context, CenterOfOperationDAE.class) > 0 && DataContext.getRowCount(context, DomainOfExpertiseDAE.class) > 0)
                        bResult = Auditor.synchronize(context);
                    else
                        DataContext.deleteTable(context, AuditorDAE.class);
                }

                // synchronize auditor assignments
                if (bResult)
                    bResult = AuditorAssignment.synchronize(context);
            }
            // False if the remote reference data was null or any step failed.
            return bResult;
        }

        /////////////////////////////////////////////////////////////////////////////////////////
        // SHARED / COMMON MAIN REFERENCE DATA
        /////////////////////////////////////////////////////////////////////////////////////////
        private static class CenterOfOperation
        {
            /////////////////////////////////////////////////////////////////////////////////////////
            // SYNCHRONIZATION
            /////////////////////////////////////////////////////////////////////////////////////////

            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> centerOfOperationStates)
            {
                boolean bRetVal = true;
                // A null list leaves local data untouched and reports success. An empty list is
                // different: every local row is then compared against a missing remote date.
                if (centerOfOperationStates != null)
                {
                    // 1.	Delete local CenterOfOperations that are not present remotely or had their status changed
                    Map<String, Date> centerOfOperationStateMap = new HashMap<String, Date>();
                    for (Tools.Types.KeyValuePair<String, Date> centerOfOperationState : centerOfOperationStates)
                    {
                        // A duplicate key in the remote list keeps the last state date seen.
                        centerOfOperationStateMap.put(centerOfOperationState.getKey(), centerOfOperationState.getValue());
                    }
                    List<CenterOfOperationDAE> centerOfOperations = DataContext.findAll(context, CenterOfOperationDAE.class);
                    for (CenterOfOperationDAE centerOfOperation : centerOfOperations)
                    {
                        String centerOfOperationID = centerOfOperation.getId();
                        // check state consistency (entities missing remotely have no remote state date)
                        Date utcLocalStateDate = centerOfOperation.getStateDate();
                        Date utcRemoteStateDate = centerOfOperationStateMap.get(centerOfOperationID);
                        boolean centerOfOperationUnchanged = Tools.Dates.equals(utcRemoteStateDate, utcLocalStateDate, true);
                        if (centerOfOperationUnchanged)
                        {
                            // Unchanged IDs are dropped from the map so that only new or changed
                            // IDs are requested from the remote side afterwards.
                            centerOfOperationStateMap.remove(centerOfOperationID);
                        }
                        if (!centerOfOperationUnchanged)
                        {
                            // A changed row is deleted but its ID stays in the map, so it is
                            // fetched again with its new state.
                            centerOfOperation.delete(context);
                        }
                    }
                    // load remaining center of operations
                    bRetVal = loadCenterOfOperations(context, new ArrayList<String>(centerOfOperationStateMap.keySet()));
                }
                return bRetVal;
            }

            /**
             * Loads only the IDs that are not already stored locally. A null set returns true.
             */
            static boolean ensureLoaded(Context context, Set<String> centerOfOperationIDs)
            {
                boolean bRetVal = true;
                if (centerOfOperationIDs != null)
                {
                    List<String> missingCenterOfOperationIDs = new ArrayList<String>();
                    // A single instance is reused because only the success of load matters here,
                    // not the loaded fields.
                    CenterOfOperationDAE centerOfOperation = new CenterOfOperationDAE();
                    for (String centerOfOperationID : centerOfOperationIDs)
                    {
                        if (!centerOfOperation.load(context, centerOfOperationID))
                        {
                            missingCenterOfOperationIDs.add(centerOfOperationID);
                        }
                    }

                    // load missing center of operations
                    int batchSize = 50;
                    // Loading stops at the first batch that is not fully answered. IDs still in
                    // the list are then never requested.
                    while (!missingCenterOfOperationIDs.isEmpty() && bRetVal == true)
                    {
                        if (missingCenterOfOperationIDs.size() < batchSize)
                        {
                            // The batch size only shrinks on the last batch, when fewer IDs remain
                            // than the current size.
                            batchSize = missingCenterOfOperationIDs.size();
                        }
                        List<String> centerOfOperationIDBatch = new ArrayList<String>(batchSize);
                        int iIndex = missingCenterOfOperationIDs.size() - 1;
                        for (int i = 0; i < batchSize; i++)
                        {
                            centerOfOperationIDBatch.add(missingCenterOfOperationIDs.get(iIndex));
                            // Items are taken from the end of the list, so each remove(index) only
                            // drops the last element and nothing has to shift. The batch is
                            // therefore built in reverse order. For example, 120 missing IDs with
                            // a batch size of 50 give batches of 50, 50 and then 20.
                            missingCenterOfOperationIDs.remove(iIndex--);
                        }
                        bRetVal = loadCenterOfOperations(context, centerOfOperationIDBatch);
                    }
                }
                return bRetVal;
            }

            private static boolean loadCenterOfOperations(Context context, List<String> centerOfOperationIDs)
            {
                boolean bRetVal = true;
                if (centerOfOperationIDs != null && !centerOfOperationIDs.isEmpty())
                {
                    List<IMobileGuardManager.CenterOfOperationMGE> centerOfOperations = Repository.getMobileGuardManager().getCenterOfOperationsDetails(centerOfOperationIDs);
                    if (centerOfOperations != null)
                    {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        // All inserts of one batch are committed together. An exception before
                        // setTransactionSuccessful rolls the whole batch back.
                        database.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.CenterOfOperationMGE centerOfOperation : centerOfOperations)
                            {
                                CenterOfOperationDAE loadedCenterOfOperation = new CenterOfOperationDAE();
                                // An existing local row is kept as it is and not overwritten.
                                // Changed rows were already deleted in synchronize, so any row
                                // found here needs no update.
                                if (!loadedCenterOfOperation.load(database, centerOfOperation.Guid))
                                {
                                    loadedCenterOfOperation.setId(centerOfOperation.Guid);
                                    loadedCenterOfOperation.setName(centerOfOperation.Name);
                                    loadedCenterOfOperation.setActive(centerOfOperation.Active);
                                    loadedCenterOfOperation.setStateDate(centerOfOperation.StateDate);
                                    loadedCenterOfOperation.insert(database);
                                }
                                // The passed list is changed in place, and the return value
                                // depends on what is left in it.
                                centerOfOperationIDs.remove(centerOfOperation.Guid);
                            }
                            database.setTransactionSuccessful();
                        }
                        finally
                        {
                            database.endTransaction();
                        }
                    }
                    // This is true only if every requested ID was answered by the remote call,
                    // because each returned Guid is removed from the caller's list. If the remote
                    // call returns null, no ID is removed and the result is false. A Guid that was
                    // not requested is still inserted; its remove is a no-op.
                    bRetVal = centerOfOperationIDs.isEmpty();
                }
                return bRetVal;
            }
        }

        private static class DomainOfExpertise
        {
            /////////////////////////////////////////////////////////////////////////////////////////
            // SYNCHRONIZATION
            /////////////////////////////////////////////////////////////////////////////////////////

            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> domainOfExpertiseStates)
            {
                boolean bRetVal = true;
                if (domainOfExpertiseStates != null)
                {
                    // 1.	Delete local DomainOfExpertises that are not present remotely or had their status changed
                    Map<String, Date> domainOfExpertiseStateMap = new HashMap<String, Date>();
                    for (Tools.Types.KeyValuePair<String, Date> domainOfExpertiseState : domainOfExpertiseStates)
                    {
                        domainOfExpertiseStateMap.put(domainOfExpertiseState.getKey(), domainOfExpertiseState.getValue());
                    }
                    List<DomainOfExpertiseDAE> domainOfExpertises = DataContext.findAll(context, DomainOfExpertiseDAE.class);
                    for (DomainOfExpertiseDAE domainOfExpertise : domainOfExpertises)
                    {
                        String domainOfExpertiseID = domainOfExpertise.getId();
                        // check state consistency (entities missing remotely have no remote state date)
                        Date utcLocalStateDate = domainOfExpertise.getStateDate();
                        Date utcRemoteStateDate = domainOfExpertiseStateMap.get(domainOfExpertiseID);
                        boolean domainOfExpertiseUnchanged = Tools.Dates.equals(utcRemoteStateDate, utcLocalStateDate, true);
                        if (domainOfExpertiseUnchanged)
                        {
                            domainOfExpertiseStateMap.remove(domainOfExpertiseID);
                        }
                        if (!domainOfExpertiseUnchanged)
                        {
                            domainOfExpertise.delete(context);
                        }
                    }
                    // load remaining domain of expertises
                    bRetVal = loadDomainOfExpertises(context, new ArrayList<String>(domainOfExpertiseStateMap.keySet()));
                }
                return bRetVal;
            }

            /**
             * Same pattern as CenterOfOperation.ensureLoaded, in batches of 50 IDs.
             */
            static boolean ensureLoaded(Context context, Set<String> domainOfExpertiseIDs)
            {
                boolean bRetVal = true;
                if (domainOfExpertiseIDs != null)
                {
                    List<String> missingDomainOfExpertiseIDs = new ArrayList<String>();
                    DomainOfExpertiseDAE domainOfExpertise = new DomainOfExpertiseDAE();
                    for (String domainOfExpertiseID : domainOfExpertiseIDs)
                    {
                        if (!domainOfExpertise.load(context, domainOfExpertiseID))
                        {
                            missingDomainOfExpertiseIDs.add(domainOfExpertiseID);
                        }
                    }

                    // load missing domain of expertises
                    int batchSize = 50;
                    while (!missingDomainOfExpertiseIDs.isEmpty() && bRetVal == true)
                    {
                        if (missingDomainOfExpertiseIDs.size() < batchSize)
                        {
                            batchSize = missingDomainOfExpertiseIDs.size();
                        }
                        List<String> domainOfExpertiseIDBatch = new ArrayList<String>(batchSize);
                        int iIndex = missingDomainOfExpertiseIDs.size() - 1;
                        for (int i = 0; i < batchSize; i++)
                        {
                            domainOfExpertiseIDBatch.add(missingDomainOfExpertiseIDs.get(iIndex));
                            // Removes from the end only, as in CenterOfOperation.ensureLoaded.
                            missingDomainOfExpertiseIDs.remove(iIndex--);
                        }
                        bRetVal = loadDomainOfExpertises(context, domainOfExpertiseIDBatch);
                    }
                }
                return bRetVal;
            }

            private static boolean loadDomainOfExpertises(Context context, List<String> domainOfExpertiseIDs)
            {
                boolean bRetVal = true;
                if (domainOfExpertiseIDs != null && !domainOfExpertiseIDs.isEmpty())
                {
                    List<IMobileGuardManager.DomainOfExpertiseMGE> domainOfExpertises = Repository.getMobileGuardManager().getDomainOfExpertisesDetails(domainOfExpertiseIDs);
                    // If the dependencies cannot be loaded, nothing is inserted. The IDs stay in
                    // the list, so the batch reports false.
                    if (domainOfExpertises != null && ensureDependencies(context, domainOfExpertises))
                    {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.DomainOfExpertiseMGE domainOfExpertise : domainOfExpertises)
                            {
                                DomainOfExpertiseDAE loadedDomainOfExpertise = new DomainOfExpertiseDAE();
                                // An existing row is kept and not overwritten; changed rows were
                                // already deleted in synchronize.
                                if (!loadedDomainOfExpertise.load(database, domainOfExpertise.Guid))
                                {
                                    loadedDomainOfExpertise.setId(domainOfExpertise.Guid);
                                    loadedDomainOfExpertise.setName(domainOfExpertise.Name);
                                    loadedDomainOfExpertise.setReportID(domainOfExpertise.ReportID);
                                    loadedDomainOfExpertise.setActive(domainOfExpertise.Active);
                                    loadedDomainOfExpertise.setStateDate(domainOfExpertise.StateDate);
                                    loadedDomainOfExpertise.insert(database);
                                }
                                domainOfExpertiseIDs.remove(domainOfExpertise.Guid);
                            }
                            database.setTransactionSuccessful();
                        }
                        finally
                        {
                            database.endTransaction();
                        }
                    }
                    // True only if every requested ID came back from the remote call.
                    bRetVal = domainOfExpertiseIDs.isEmpty();
                }
                return bRetVal;
            }

            /**
             * The events named by ReportID must be loaded before domains that reference them are
             * inserted. Empty ReportIDs are skipped, and the set removes duplicates.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.DomainOfExpertiseMGE> domainOfExpertises)
            {
                boolean bResult = true;
                if (domainOfExpertises != null)
                {
                    Set<String> eventIDs = new HashSet<String>();
                    for (IMobileGuardManager.DomainOfExpertiseMGE domainOfExpertise : domainOfExpertises)
                    {
                        if (!Tools.Strings.isEmpty(domainOfExpertise.ReportID))
                        {
                            eventIDs.add(domainOfExpertise.ReportID);
                        }
                    }
                    // An empty set is still passed on; the result of that call decides whether the
                    // batch is inserted.
                    bResult = Event.ensureLoaded(context, eventIDs);
                }
                return bResult;
            }
        }

        /**
         * Operation categories are kept in step by state date. ensureLoaded fetches only the IDs
         * missing locally.
         */
        private static class OperationCategory {
            /**
             * Deletes local rows whose state date no longer matches the server, then fetches every
             * ID that is new or was just deleted. The result is true when nothing needed fetching
             * or every fetched ID arrived.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> loadedOperationCategories) {
                boolean returnValue = true;
                if (loadedOperationCategories != null) {
                    Map<String, Date> loadedOperationCategoryMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> keyValuePair : loadedOperationCategories) {
                        loadedOperationCategoryMap.put(keyValuePair.getKey(), keyValuePair.getValue());
                    }
                    // Drop local rows whose state date differs from the server; keep the rest out of the reload
                    List<OperationCategoryDAE> operationCategories = DataContext.findAll(context, OperationCategoryDAE.class);
                    for (OperationCategoryDAE operationCategory: operationCategories){
                        String operationCategoryID = operationCategory.getId();
                        Date dbStateDate = operationCategory.getStateDate();
                        Date loadedStateDate = loadedOperationCategoryMap.get(operationCategoryID);
                        // A row whose ID the server no longer lists gets a null loaded date here,
                        // so it survives only if Tools.Dates.equals treats that pair as equal.
                        // Duplicate keys in the server list collapse to the last date put in the
                        // map.
                        boolean stateDatesAreEqual = Tools.Dates.equals(loadedStateDate, dbStateDate, true);
                        if(!stateDatesAreEqual){
                            operationCategory.delete(context);
                        }else{
                            loadedOperationCategoryMap.remove(operationCategoryID);
                        }
                    }
                    // The keys left are rows new on the server or changed there. Changed rows were
                    // just deleted above, so they are inserted again with fresh values.
                    List<String> newOperationCategories = new ArrayList<>(loadedOperationCategoryMap.keySet());
                    returnValue = loadOperationCategories(context, newOperationCategories);
                }
                // A null server list skips the whole pass and still reports success, leaving local
                // rows untouched.
                return returnValue;
            }

            /**
             * Fetches only the IDs not already stored. A null or empty set, or one fully present,
             * returns true with no server call.
             */
            static boolean ensureLoaded(Context context, Set<String> operationCategoryIDs){
                boolean returnValue = true;
                if(operationCategoryIDs != null){
                    List<String> notLoadedIDs = new ArrayList<>();
                    // One DAE instance is reused only as a probe. A false return from load marks
                    // the ID as missing locally.
                    OperationCategoryDAE operationCategory = new OperationCategoryDAE();
                    for (String operationCategoryID: operationCategoryIDs){
                        if(!operationCategory.load(context, operationCategoryID)){
                            notLoadedIDs.add(operationCategoryID);
                        }
                    }
                    // Fetch missing IDs in batches, stopping at the first failed batch
                    while (!notLoadedIDs.isEmpty() && returnValue){
                        List<String> currentBatch;
                        int batchSize = notLoadedIDs.size() < 20 ? notLoadedIDs.size() : 20;
                        currentBatch = new ArrayList<>(batchSize);
                        // Batches are taken from the tail so each ArrayList.remove shifts nothing.
                        // With 45 missing IDs the batches are 20, 20 and 5.
                        int idx = notLoadedIDs.size() - 1;
                        for(int i=0;i<batchSize;i++){
                            String currentID = notLoadedIDs.get(idx);
                            currentBatch.add(currentID);
                            notLoadedIDs.remove(idx);
                            idx--;
                        }
                        // A false result ends the loop, so IDs in later batches are never
                        // requested.
                        returnValue = loadOperationCategories(context, currentBatch);
                    }
                }
                return returnValue;
            }

            /**
             * Fetches details for the given IDs and inserts the missing ones in one transaction.
             * The list passed in is mutated, so callers hand over a fresh copy. A null or empty
             * list returns true without a server call.
             */
            private static boolean loadOperationCategories(Context context, List<String> destinationOperationCategoryIDs){
                boolean returnValue = true;
                if(destinationOperationCategoryIDs != null && !destinationOperationCategoryIDs.isEmpty()){
                    List<IMobileGuardManager.OperationCategoryMGE> destinationOperationCategoriesDetails = Repository.getMobileGuardManager().getOperationCategoriesDetails(destinationOperationCategoryIDs);
                    if(destinationOperationCategoriesDetails != null){
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        // If an insert throws, endTransaction runs without
                        // setTransactionSuccessful, so the whole batch rolls back and the
                        // exception propagates.
                        db.beginTransaction();
                        try{
                            for (IMobileGuardManager.OperationCategoryMGE operationCategoryMGE: destinationOperationCategoriesDetails){
                                OperationCategoryDAE operationCategory = new OperationCategoryDAE();
                                // An existing row is left as it is rather than overwritten, so a
                                // changed record must be deleted first, as synchronize does, to
                                // pick up the new values.
                                boolean exists = operationCategory.load(db, operationCategoryMGE.Guid);
                                if(!exists){
                                    operationCategory.setId(operationCategoryMGE.Guid);
                                    operationCategory.setName(operationCategoryMGE.Name);
                                    operationCategory.setActive(operationCategoryMGE.Active);
                                    operationCategory.setStateDate(operationCategoryMGE.StateDate);
                                    operationCategory.insert(db);
                                }
                                // The caller's list is emptied as results arrive, so whatever is
                                // left afterwards is exactly the set of requested IDs the server
                                // did not return. An ID the server sends without being asked for
                                // is a no-op here.
                                destinationOperationCategoryIDs.remove(operationCategoryMGE.Guid);
                            }
                            db.setTransactionSuccessful();
                        }finally {
                            db.endTransaction();
                        }
                    }
                    // This is true only when every requested ID came back. A null response leaves
                    // the list untouched and so yields false. Rows already stored locally count as
                    // returned but are not updated.
                    returnValue = destinationOperationCategoryIDs.isEmpty();
                }
                return returnValue;
            }
        }

        /**
         * Properties follow the same state-date rules as operation categories and also store the
         * center of operation and street address.
         */
        private static class Property {
            /**
             * A null server list returns true and leaves local properties as they are.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> loadedProperties) {
                boolean returnValue = true;
                if (loadedProperties != null) {
                    Map<String, Date> loadedPropertyMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> keyValuePair : loadedProperties) {
                        loadedPropertyMap.put(keyValuePair.getKey(), keyValuePair.getValue());
                    }
                    List<PropertyDAE> properties = DataContext.findAll(context, PropertyDAE.class);
                    for (PropertyDAE property: properties){
                        String propertyId = property.getId();
                        Date dbStateDate = property.getStateDate();
                        Date loadedStateDate = loadedPropertyMap.get(propertyId);
                        boolean stateDatesAreEqual = Tools.Dates.equals(loadedStateDate, dbStateDate, true);
                        if(!stateDatesAreEqual){
                            property.delete(context);
                        }else{
                            loadedPropertyMap.remove(propertyId);
                        }
                    }
                    List<String> newProperties = new ArrayList<>(loadedPropertyMap.keySet());
                    returnValue = loadProperties(context, newProperties);
                }
                return returnValue;
            }

            /**
             * Missing property IDs are fetched in batches of up to 20, stopping at the first batch
             * that fails.
             */
            static boolean ensureLoaded(Context context, Set<String> propertyIDs){
                boolean returnValue = true;
                if(propertyIDs != null){
                    List<String> notLoadedIDs = new ArrayList<>();
                    PropertyDAE property = new PropertyDAE();
                    for (String propertyID: propertyIDs){
                        if(!property.load(context, propertyID)){
                            notLoadedIDs.add(propertyID);
                        }
                    }
                    while (!notLoadedIDs.isEmpty() && returnValue){
                        List<String> currentBatch;
                        int batchSize = notLoadedIDs.size() < 20 ? notLoadedIDs.size() : 20;
                        currentBatch = new ArrayList<>(batchSize);
                        int idx = notLoadedIDs.size() - 1;
                        for(int i=0;i<batchSize;i++){
                            String currentID = notLoadedIDs.get(idx);
                            currentBatch.add(currentID);
                            notLoadedIDs.remove(idx);
                            idx--;
                        }
                        returnValue = loadProperties(context, currentBatch);
                    }
                }
                return returnValue;
            }

            private static boolean loadProperties(Context context, List<String> destinationPropertyIDs){
                boolean returnValue = true;
                if(destinationPropertyIDs != null && !destinationPropertyIDs.isEmpty()){
                    List<IMobileGuardManager.PropertyMGE> destinationPropertiesDetails = Repository.getMobileGuardManager().getPropertiesDetails(destinationPropertyIDs);
                    if(destinationPropertiesDetails != null){
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try{
                            for (IMobileGuardManager.PropertyMGE propertyMGE: destinationPropertiesDetails){
                                PropertyDAE property = new PropertyDAE();

                                boolean exists = property.load(db, propertyMGE.Guid);
                                if(!exists){
                                    property.setId(propertyMGE.Guid);
                                    property.setName(propertyMGE.Name);
                                    property.setCenterOfOperationID(propertyMGE.CenterOfOperationGUID);
                                    property.setStreetAddress(propertyMGE.StreetAddress);
                                    property.setActive(propertyMGE.Active);
                                    property.setStateDate(propertyMGE.StateDate);
                                    property.insert(db);
                                }
                                destinationPropertyIDs.remove(propertyMGE.Guid);
                            }
                            db.setTransactionSuccessful();
                        }finally {
                            db.endTransaction();
                        }
                    }
                    // This uses the same completeness rule as the operation category load, so a
                    // null response or any unreturned ID gives false.
                    returnValue = destinationPropertyIDs.isEmpty();
                }
                return returnValue;
            }
        }

        /**
         * Vendors follow the same state-date rules as operation categories.
         */
        private static class Vendor {
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> loadedVendors) {
                boolean returnValue = true;
                if (loadedVendors != null) {
                    Map<String, Date> loadedVendorMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> keyValuePair : loadedVendors) {
                        loadedVendorMap.put(keyValuePair.getKey(), keyValuePair.getValue());
                    }
                    List<VendorDAE> vendors = DataContext.findAll(context, VendorDAE.class);
                    for (VendorDAE vendor: vendors){
                        String vendorID = vendor.getId();
                        Date dbStateDate = vendor.getStateDate();
                        Date loadedStateDate = loadedVendorMap.get(vendorID);
                        boolean stateDatesAreEqual = Tools.Dates.equals(loadedStateDate, dbStateDate, true);
                        if(!stateDatesAreEqual){
                            vendor.delete(context);
                        }else{
                            loadedVendorMap.remove(vendorID);
                        }
                    }
                    List<String> newVendors = new ArrayList<>(loadedVendorMap.keySet());
                    returnValue = loadVendors(context, newVendors);
                }
                return returnValue;
            }

            static boolean ensureLoaded(Context context, Set<String> vendorIDs){
                boolean returnValue = true;
                if(vendorIDs != null){
                    List<String> notLoadedIDs = new ArrayList<>();
                    VendorDAE vendor = new VendorDAE();
                    for (String vendorID: vendorIDs){
                        if(!vendor.load(context, vendorID)){
                            notLoadedIDs.add(vendorID);
                        }
                    }
                    while (!notLoadedIDs.isEmpty() && returnValue){
                        List<String> currentBatch;
                        // Vendor batches hold up to 50 IDs, so 120 missing IDs go out as 50, 50
                        // and 20.
                        int batchSize = notLoadedIDs.size() < 50 ? notLoadedIDs.size() : 50;
                        currentBatch = new ArrayList<>(batchSize);
                        int idx = notLoadedIDs.size() - 1;
                        for(int i=0;i<batchSize;i++){
                            String currentID = notLoadedIDs.get(idx);
                            currentBatch.add(currentID);
                            notLoadedIDs.remove(idx);
                            idx--;
                        }
                        returnValue = loadVendors(context, currentBatch);
                    }
                }
                return returnValue;
            }

            private static boolean loadVendors(Context context, List<String> destinationVendorIDs){
                boolean returnValue = true;
                if(destinationVendorIDs != null && !destinationVendorIDs.isEmpty()){
                    List<IMobileGuardManager.VendorMGE> destinationVendorsDetails = Repository.getMobileGuardManager().getVendorsDetails(destinationVendorIDs);
                    if(destinationVendorsDetails != null){
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try{
                            for (IMobileGuardManager.VendorMGE vendorMGE: destinationVendorsDetails){
                                VendorDAE vendor = new VendorDAE();
                                boolean exists = vendor.load(db, vendorMGE.Guid);
                                if(!exists){
                                    vendor.setId(vendorMGE.Guid);
                                    vendor.setName(vendorMGE.Name);
                                    vendor.setActive(vendorMGE.Active);
                                    vendor.setStateDate(vendorMGE.StateDate);
                                    vendor.insert(db);
                                }
                                destinationVendorIDs.remove(vendorMGE.Guid);
                            }
                            db.setTransactionSuccessful();
                        }finally {
                            db.endTransaction();
                        }
                    }
                    // This is false if the server returned null or left any requested vendor out.
                    returnValue = destinationVendorIDs.isEmpty();
                }
                return returnValue;
            }
        }

        /**
         * The topic, property and vendor link table is rebuilt wholesale on every pass, never
         * merged.
         */
        private static class NonComplianceTopicPropertyVendor {
            public static boolean synchronize(Context context, List<IMobileGuardManager.NonComplianceTopicPropertyVendorMGE> loadedNonComplianceTopicPropertiesVendors){
                // This is a full replace. The table is cleared before the server list is examined,
                // so a null list leaves it empty while still returning true. The clear runs
                // outside the insert transaction.
                DataContext.deleteTable(context, NonComplianceTopicPropertyVendorDAE.class);
                if(loadedNonComplianceTopicPropertiesVendors != null){
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try{
                        for (IMobileGuardManager.NonComplianceTopicPropertyVendorMGE loadedNonComplianceTopicPropertyVendor: loadedNonComplianceTopicPropertiesVendors){
                            NonComplianceTopicPropertyVendorDAE nonComplianceTopicPropertyVendor = new NonComplianceTopicPropertyVendorDAE();
                            nonComplianceTopicPropertyVendor.setNonComplianceTopicID(loadedNonComplianceTopicPropertyVendor.NonComplianceTopicGuid);
                            nonComplianceTopicPropertyVendor.setPropertyID(loadedNonComplianceTopicPropertyVendor.PropertyGuid);
                            nonComplianceTopicPropertyVendor.setVendorID(loadedNonComplianceTopicPropertyVendor.VendorGuid);
                            nonComplianceTopicPropertyVendor.insert(db);
                        }
                        db.setTransactionSuccessful();
                    }finally {
                        db.endTransaction();
                    }
                }
                return true;
            }
        }

        /**
         * The domain of expertise to operation category link table is rebuilt wholesale, and the
         * report events it names are then loaded.
         */
        private static class DomainOfExpertiseOperationCategory {
            public static boolean synchronize(Context context, List<IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE> loadedDomainOfExpertiseOperationCategories){
                // This is the same full replace as the topic, property and vendor links, so a null
                // list leaves the table empty.
                DataContext.deleteTable(context, DomainOfExpertiseOperationCategoryDAE.class);
                if(loadedDomainOfExpertiseOperationCategories != null){
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try{
                        for (IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE loadedDomainOfExpertiseOperationCategory: loadedDomainOfExpertiseOperationCategories){
                            DomainOfExpertiseOperationCategoryDAE domainOfExpertiseOperationCategory = new DomainOfExpertiseOperationCategoryDAE();
                            domainOfExpertiseOperationCategory.setDomainOfExpertiseID(loadedDomainOfExpertiseOperationCategory.DomainOfExpertiseGuid);
                            domainOfExpertiseOperationCategory.setOperationCategoryID(loadedDomainOfExpertiseOperationCategory.OperationCategoryGuid);
                            domainOfExpertiseOperationCategory.setReportID(loadedDomainOfExpertiseOperationCategory.ReportID);
                            domainOfExpertiseOperationCategory.insert(db);
                        }
                        db.setTransactionSuccessful();
                    }finally {
                        db.endTransaction();
                    }
                }
                // The overall result depends only on the report events being present, since the
                // inserts above never report failure.
                return ensureDependencies(context, loadedDomainOfExpertiseOperationCategories);
            }

            // Makes sure every referenced report event is present locally
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE> loadedDomainOfExpertiseOperationCategories){
                boolean returnValue = true;
                if(loadedDomainOfExpertiseOperationCategories != null){
                    // A set keeps each report ID once even when many rows share it.
                    Set<String> neededEvents = new HashSet<>();
                    for (IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE domainOfExpertiseOperationCategory: loadedDomainOfExpertiseOperationCategories){
                        // Rows without a report ID need no event.
                        if(!Tools.Strings.isEmpty(domainOfExpertiseOperationCategory.ReportID)){
                            neededEvents.add(domainOfExpertiseOperationCategory.ReportID);
                        }
                    }
                    returnValue = Event.ensureLoaded(context, neededEvents);
                }
                return returnValue;
            }
        }

        /**
         * Auditors follow the state-date rules, but the list comes from the server here rather
         * than from the caller.
         */
        private static class Auditor {
            public static boolean synchronize(Context context){
                // Unlike the operation category, property and vendor passes, this one fetches its
                // own list and reports failure when the server returns null.
                boolean returnValue = false;
                List<Tools.Types.KeyValuePair<String, Date>> loadedAuditorLastUpdateDateList = Repository.getMobileGuardManager().getAuditors();
                if (loadedAuditorLastUpdateDateList != null) {
                    Map<String, Date> loadedAuditorMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> keyValuePair : loadedAuditorLastUpdateDateList) {
                        loadedAuditorMap.put(keyValuePair.getKey(), keyValuePair.getValue());
                    }
                    List<AuditorDAE> auditors = DataContext.findAll(context, AuditorDAE.class);
                    for (AuditorDAE auditor: auditors){
                        String auditorId = auditor.getId();
                        Date dbStateDate = auditor.getStateDate();
                        Date loadedStateDate = loadedAuditorMap.get(auditorId);
                        boolean stateDatesAreEqual = Tools.Dates.equals(loadedStateDate, dbStateDate, true);
                        if(!stateDatesAreEqual){
                            auditor.delete(context);
                        }else{
                            loadedAuditorMap.remove(auditorId);
                        }
                    }
                    List<String> newAuditors = new ArrayList<>(loadedAuditorMap.keySet());
                    returnValue = loadAuditors(context, newAuditors);
                }
                return returnValue;
            }

            /**
             * Missing auditors are fetched in batches of up to 50, stopping at the first failed
             * batch.
             */
            static boolean ensureLoaded(Context context, Set<String> auditorIDs){
                boolean returnValue = true;
                if(auditorIDs != null){
                    List<String> notLoadedIDs = new ArrayList<>();
                    AuditorDAE auditor = new AuditorDAE();
                    for (String auditorID: auditorIDs){
                        if(!auditor.load(context, auditorID)){
                            notLoadedIDs.add(auditorID);
                        }
                    }
                    while (!notLoadedIDs.isEmpty() && returnValue){
                        List<String> currentBatch;
                        // With 75 missing auditors the batches are 50 and 25.
                        int batchSize = notLoadedIDs.size() < 50 ? notLoadedIDs.size() : 50;
                        currentBatch = new ArrayList<>(batchSize);
                        int idx = notLoadedIDs.size() - 1;
                        for(int i=0;i<batchSize;i++){
                            String currentID = notLoadedIDs.get(idx);
                            currentBatch.add(currentID);
                            notLoadedIDs.remove(idx);
                            idx--;
                        }
                        returnValue = loadAuditors(context, currentBatch);
                    }
                }
                return returnValue;
            }

            private static boolean loadAuditors(Context context, List<String> destinationAuditorIDs){
                boolean returnValue = true;
                if(destinationAuditorIDs != null && !destinationAuditorIDs.isEmpty()){
                    List<IMobileGuardManager.AuditorMGE> destinationAuditorsDetail = Repository.getMobileGuardManager().getAuditorsDetails(destinationAuditorIDs);
                    if(destinationAuditorsDetail != null){
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try{
                            for (IMobileGuardManager.AuditorMGE auditorMGE: destinationAuditorsDetail){
                                AuditorDAE auditor = new AuditorDAE();
                                boolean exists = auditor.load(db, auditorMGE.Id);
                                if(!exists){
                                    auditor.setId(auditorMGE.Id);
                                    auditor.setFirstname(auditorMGE.Firstname);
                                    auditor.setLastname(auditorMGE.Lastname);
                                    auditor.setActive(auditorMGE.Active);
                                    auditor.setStateDate(auditorMGE.StateDate);
                                    auditor.insert(db);
                                }
                                destinationAuditorIDs.remove(auditorMGE.Id);
                            }
                            db.setTransactionSuccessful();
                        }finally {
                            db.endTransaction();
                        }
                    }
                    // This is false when the server returned null or omitted a requested auditor.
                    returnValue = destinationAuditorIDs.isEmpty();
                }
                return returnValue;
            }
        }

        /**
         * Rebuilds the auditor to center of operation and auditor to domain of expertise links
         * from the server. It must run after auditors are stored, since it skips the fetch when
         * none exist.
         */
        private static class AuditorAssignment {
            public static boolean synchronize(Context context){
                // Both link tables are cleared before any fetch, so a failed fetch leaves them
                // empty rather than stale.
                DataContext.deleteTable(context, AuditorCenterOfOperationDAE.class);
                DataContext.deleteTable(context, AuditorDomainOfExpertiseDAE.class);
                boolean result;
                int auditorCount = DataContext.getRowCount(context, AuditorDAE.class);
                // With no auditors stored there is nothing to link, so the server is not asked and
                // the pass counts as success.
                if(auditorCount >0) {
                    List<IMobileGuardManager.AuditorAssignmentMGE> loadedAuditorsAssignments = Repository.getMobileGuardManager().getAuditorsAssignments();
                    // A null response is the only failure reported here. Malformed entries are
                    // skipped rather than failing the pass.
                    result = loadedAuditorsAssignments != null;
                    if (loadedAuditorsAssignments != null) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (IMobileGuardManager.AuditorAssignmentMGE auditorsAssignment : loadedAuditorsAssignments) {
                                // A null entry maps to a null ID, so Tools.Strings.isEmpty must
                                // count null as empty for the field reads below to stay off null
                                // entries.
                                String auditorID = auditorsAssignment != null ? auditorsAssignment.AuditorID : null;
                                if (!Tools.Strings.isEmpty(auditorID)) {
                                    if (auditorsAssignment.CenterOfOperationGuids != null) {
                                        for (String centerOfOperationGuid : auditorsAssignment.CenterOfOperationGuids) {
                                            // Blank GUIDs are skipped, so an assignment may
                                            // produce fewer link rows than it lists.
                                            if (!Tools.Strings.isEmpty(centerOfOperationGuid)) {
                                                AuditorCenterOfOperationDAE auditorCenterOfOperation = new AuditorCenterOfOperationDAE();
                                                auditorCenterOfOperation.setAuditorID(auditorID);
                                                auditorCenterOfOperation.setCenterOfOperationID(centerOfOperationGuid);
                                                auditorCenterOfOperation.insert(db);
                                            }
                                        }
                                    }
                                    if (auditorsAssignment.DomainOfExpertiseGuids != null) {
                                        for (String domainOfExpertiseGuid : auditorsAssignment.DomainOfExpertiseGuids) {
                                            if (!Tools.Strings.isEmpty(domainOfExpertiseGuid)) {
                                                AuditorDomainOfExpertiseDAE auditorDomainOfExpertise = new AuditorDomainOfExpertiseDAE();
                                                auditorDomainOfExpertise.setAuditorID(auditorID);
                                                auditorDomainOfExpertise.setDomainOfExpertiseID(domainOfExpertiseGuid);
                                                auditorDomainOfExpertise.insert(db);
                                            }
                                        }
                                    }
                                }
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }else{
                    result = true;
                }
                return result;
            }
        }

        /**
         * Audits follow the state-date rules, and each audit carries its change records and
         * non-compliances, which are synchronized after it.
         */
        public static class Audit{
            public static boolean synchronize(Context context){
                // A null audit list from the server is reported as failure.
                boolean returnValue = false;
                List<Tools.Types.KeyValuePair<String, Date>> loadedAuditLastUpdateDateList = Repository.getMobileGuardManager().getAudits();
                if (loadedAuditLastUpdateDateList != null) {
                    Map<String, Date> loadedAuditMap = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> keyValuePair : loadedAuditLastUpdateDateList) {
                        loadedAuditMap.put(keyValuePair.getKey(), keyValuePair.getValue());
                    }
                    List<AuditDAE> audits = DataContext.findAll(context, AuditDAE.class);
                    for (AuditDAE audit: audits){
                        String auditId = audit.getId();
                        Date dbStateDate = audit.getStateDate();
                        Date loadedStateDate = loadedAuditMap.get(auditId);
                        boolean stateDatesAreEqual = Tools.Dates.equals(loadedStateDate, dbStateDate, true);
                        if(!stateDatesAreEqual){
                            // Child change records and non-compliances are removed before the
                            // audit itself, so none is left pointing at a deleted audit.
                            ChangeRecord.deleteForAudit(context, auditId);
                            NonCompliance.deleteForAudit(context, auditId);
                            audit.delete(context);
                        }else{
                            loadedAuditMap.remove(auditId);
                        }
                    }
                    // The keys left are audits new on the server or changed there; changed ones
                    // were deleted with their children above.
                    List<String> newAudits = new ArrayList<>(loadedAuditMap.keySet());
                    returnValue = loadAudits(context, newAudits);
                }
                return returnValue;
            }

            /**
             * Inserts new audits in one transaction, then synchronizes their child records. If
             * that child step fails, the audits just handled are removed again, so the call fails
             * as a whole.
             */
            private static boolean loadAudits(Context context, List<String> destinationAuditIDs) {
                boolean returnValue = true;
                // An empty list returns true without contacting the server.
                if(destinationAuditIDs != null && !destinationAuditIDs.isEmpty()){
                    List<IMobileGuardManager.AuditMGE> destinationAuditsDetails = Repository.getMobileGuardManager().getAuditsDetails(destinationAuditIDs);
                    Map<String, List<Tools.Types.KeyValuePair<String, Date>>> auditChangeRecordMap = new HashMap<>();
                    Map<String, List<Tools.Types.KeyValuePair<String, Date>>> auditNonComplianceMap = new HashMap<>();
                    if(destinationAuditsDetails != null){
                        // Referenced records must be present before any audit row is written. When
                        // they are not, nothing is inserted, the IDs stay in the list, and the
                        // method returns false.
                        boolean dependenciesEnsured = ensureDependencies(context, destinationAuditsDetails);
                        if(dependenciesEnsured){
                            SupportSQLiteDatabase db = DataContext.getDatabase(context);
                            db.beginTransaction();
                            try{
                                for (IMobileGuardManager.AuditMGE destinationAuditDetail: destinationAuditsDetails){
                                    AuditDAE audit = new AuditDAE();
                                    boolean exists = audit.load(db, destinationAuditDetail.Guid);
                                    if(!exists){
                                        audit.setId(destinationAuditDetail.Guid);
                                        audit.setType(destinationAuditDetail.Type);
                                        audit.setPlannedStartDate(destinationAuditDetail.PlannedStartDate);
                                        audit.setPlannedEndDate(destinationAuditDetail.PlannedEndDate);
                                        audit.setRealStartDate(destinationAuditDetail.RealStartDate);
                                        audit.setRealEndDate(destinationAuditDetail.RealEndDate);
                                        audit.setClosingDate(destinationAuditDetail.ClosingDate);
                                        audit.setIsClosed(destinationAuditDetail.IsClosed);
                                        audit.setAuditorID(destinationAuditDetail.AuditorID);
                                        audit.setCenterOfOperationID(destinationAuditDetail.CenterOfOperationGUID);
                                        audit.setDomainOfExpertiseID(destinationAuditDetail.DomainOfExpertiseGUID);
                                        audit.setPropertyID(destinationAuditDetail.PropertyGUID);
                                        audit.setVendorID(destinationAuditDetail.VendorGUID);
                                        audit.setOperationCategoryID(destinationAuditDetail.OperationCategoryGUID);
                                        audit.setEventOccurrenceID(destinationAuditDetail.EventOccurrenceID);
                                        audit.setProgressPercent(destinationAuditDetail.ProgressPercent);
                                        audit.setActive(destinationAuditDetail.Active);
                                        audit.setStateDate(destinationAuditDetail.StateDate);
                                        audit.insert(db);
                                    }
                                    // Child lists are recorded for every audit in the response,
                                    // including ones already stored, so their records are
                                    // synchronized too.
                                    auditChangeRecordMap.put(destinationAuditDetail.Guid, destinationAuditDetail.ChangeRecords);
                                    auditNonComplianceMap.put(destinationAuditDetail.Guid, destinationAuditDetail.NonCompliances);
                                    destinationAuditIDs.remove(destinationAuditDetail.Guid);
                                }
                                db.setTransactionSuccessful();
                            }finally {
                                db.endTransaction();
                            }
                        }
                    }
                    // Child records are synchronized only once every requested audit is stored.
                    returnValue = destinationAuditIDs.isEmpty();
                    if(returnValue){
                        returnValue = ChangeRecord.synchronize(context, auditChangeRecordMap);
                        // This short-circuits, so non-compliances are not synchronized when change
                        // records failed.
                        returnValue = returnValue && NonCompliance.synchronize(context, auditNonComplianceMap);
                        // Roll back the audits just loaded when their child records could not be synchronized
                        if(!returnValue){
                            for (IMobileGuardManager.AuditMGE destinationAuditDetail: destinationAuditsDetails) {
                                AuditDAE audit = new AuditDAE();
                                // Every audit in this response that is found locally is removed
                                // along with its children, whether it was inserted in this call or
                                // was already present.
                                boolean success = audit.load(context, destinationAuditDetail.Guid);
                                if (success) {
                                    ChangeRecord.deleteForAudit(context, destinationAuditDetail.Guid);
                                    NonCompliance.deleteForAudit(context, destinationAuditDetail.Guid);
                                    audit.delete(context);
                                }
                            }
                        }
                    }
                }
                return returnValue;
            }

            /**
             * This collects the distinct non-empty ids each audit references and loads each kind in a
             * fixed order, stopping at the first kind that fails to load. A null list returns true
             * without loading anything.
             */
            static private boolean ensureDependencies(Context context, List<IMobileGuardManager.AuditMGE> audits) {
                boolean result = true;

                if (audits != null) {
                    Set<String> auditors = new HashSet<String>();
                    Set<String> centerOfOperations = new HashSet<String>();
                    Set<String> domainOfExpertises = new HashSet<String>();
                    Set<String> properties = new HashSet<String>();
                    Set<String> vendors = new HashSet<String>();
                    Set<String> operationCategories = new HashSet<String>();

                    for (IMobileGuardManager.AuditMGE audit : audits) {
                        if (!Tools.Strings.isEmpty(audit.AuditorID)) {
                            auditors.add(audit.AuditorID);
                        }
                        if (!Tools.Strings.isEmpty(audit.CenterOfOperationGUID)) {
                            centerOfOperations.add(audit.CenterOfOperationGUID);
                        }
                        if (!Tools.Strings.isEmpty(audit.DomainOfExpertiseGUID)) {
                            domainOfExpertises.add(audit.DomainOfExpertiseGUID);
                        }
                        if (!Tools.Strings.isEmpty(audit.PropertyGUID)) {
                            properties.add(audit.PropertyGUID);
                        }
                        if (!Tools.Strings.isEmpty(audit.VendorGUID)) {
                            vendors.add(audit.VendorGUID);
                        }
                        if (!Tools.Strings.isEmpty(audit.OperationCategoryGUID)) {
                            operationCategories.add(audit.OperationCategoryGUID);
                        }
                    }

                    result = Auditor.ensureLoaded(context, auditors);
                    if (result) {
                        result = CenterOfOperation.ensureLoaded(context, centerOfOperations);
                    }
                    if (result) {
                        result = DomainOfExpertise.ensureLoaded(context, domainOfExpertises);
                    }
                    if (result) {
                        result = Property.ensureLoaded(context, properties);
                    }
                    if (result) {
                        result = Vendor.ensureLoaded(context, vendors);
                    }
                    if (result) {
                        result = OperationCategory.ensureLoaded(context, operationCategories);
                    }
                }

                return result;
            }

            private Audit() {
            }

            private static class NonCompliance {
                /**
                 * Actions are deleted first, because their sub-select finds them through
                 * AuditNonCompliance rows that the second delete removes.
                 */
                static void deleteForAudit(Context context, String id) {
                    if (!Tools.Strings.isEmpty(id)) {
                        DataContext.deleteTable(context, AuditNonComplianceActionDAE.class,
                                "FK_AuditNonCompliance IN (SELECT Id FROM AuditNonCompliance WHERE FK_Audit=?)", new String[] { id });

                        DataContext.deleteTable(context, AuditNonComplianceDAE.class, "FK_Audit=?", new String[] { id });
                    }
                }

                static boolean synchronize(Context context, Map<String, List<Tools.Types.KeyValuePair<String, Date>>> nonCompliances) {
                    Map<String, Date> pairMap = null;
                    Map<String, String> toLoad = null;
                    Map<String, String> batch = null;
                    List<Tools.Types.KeyValuePair<String, Date>> pairs = null;
                    String serverRecordId = null;
                    String recordId = null;
                    Date localStateDate = null;
                    boolean result = true;
                    Set<String> keys = null;
                    int recordCount = 0;
                    int size = 40;
                    Iterator<Map.Entry<String, String>> it = null;

                    if (nonCompliances != null) {
                        pairMap = new HashMap<String, Date>();
                        toLoad = new HashMap<String, String>();

                        // This flattens the input into two maps keyed by non-compliance id: one holds the
                        // server state date, the other the owning audit id. If an id is listed under two
                        // audits, the last one wins.
                        for (Map.Entry<String, List<Tools.Types.KeyValuePair<String, Date>>> entry : nonCompliances.entrySet()) {
                            pairs = entry.getValue();

                            for (Tools.Types.KeyValuePair<String, Date> pair : pairs) {
                                serverRecordId = pair.getKey();
                                pairMap.put(serverRecordId, pair.getValue());
                                toLoad.put(serverRecordId, entry.getKey());
                            }
                        }

                        List<AuditNonComplianceDAE> items = DataContext.findAll(context, AuditNonComplianceDAE.class);
                        // A stored row whose state date differs from the server's is deleted and stays
                        // pending, so it is fetched again. A matching row is dropped from both maps. Stored
                        // rows absent from the input are left untouched.
                        for (AuditNonComplianceDAE dae : items) {
                            recordId = dae.getId();
                            if (pairMap.containsKey(recordId)) {
                                localStateDate = dae.getStateDate();

                                if (!Tools.Dates.equals(pairMap.get(recordId), localStateDate, true)) {
                                    dae.delete(context);
                                } else {
                                    pairMap.remove(recordId);
                                    toLoad.remove(recordId);
                                }
                            }
                        }

                        // Fetch the missing records from the server in batches of at most 40
                        while ((!toLoad.isEmpty()) && (result)) {
                            recordCount = toLoad.size();

                            // The batch size can only shrink, and it never exceeds the pending count, so it is
                            // at least 1 while ids remain and it.next() below cannot run past the end.
                            size = (recordCount < size) ? recordCount : size;

                            batch = new HashMap<String, String>(size);

                            it = toLoad.entrySet().iterator();

                            for (int i = 0; i < size; ++i) {
                                Map.Entry<String, String> entry = it.next();
                                recordId = entry.getKey();
                                batch.put(recordId, entry.getValue());
                            }
                            keys = batch.keySet();
                            for (String k : keys) {
                                toLoad.remove(k);
                            }
                            result = loadNonCompliances(context, batch);
                        }
                    }

                    return result;
                }

                static private boolean loadNonCompliances(Context context, Map<String, String> values) {
                    boolean result = true;
                    List<IMobileGuardManager.AuditNonComplianceMGE> nonCompliances = null;
                    AuditNonComplianceDAE dae = null;
                    SupportSQLiteDatabase db = null;
                    Map<String, List<Tools.Types.KeyValuePair<String, Date>>> actionMap = null;

                    // The values map is consumed. Each id the server returns is removed, so result ends true
                    // only if every requested id came back. A null response or a failed dependency load
                    // leaves ids in the map and gives false.
                    if ((values != null) && (!values.isEmpty())) {
                        List<String> keys = new ArrayList<String>(values.keySet());
                        nonCompliances = Repository.getMobileGuardManager().getAuditNonCompliancesDetails(keys);
                        actionMap = new HashMap<String, List<Tools.Types.KeyValuePair<String, Date>>>();

                        if ((nonCompliances != null) && (ensureDependencies(context, nonCompliances))) {
                            db = DataContext.getDatabase(context);
                            // All inserts for one batch commit together. An exception skips
                            // setTransactionSuccessful, so the whole batch is rolled back and the exception
                            // propagates.
                            db.beginTransaction();

                            try {
                                for (IMobileGuardManager.AuditNonComplianceMGE nonCompliance : nonCompliances) {
                                    if (values.containsKey(nonCompliance.Guid)) {
                                        dae = new AuditNonComplianceDAE();
                                        // A row that is already stored is kept as is, not overwritten, but it still
                                        // counts as received and its actions are still synchronized.
                                        boolean exists = dae.load(db, nonCompliance.Guid);
                                        if (!exists) {
                                            dae.setId(nonCompliance.Guid);
                                            dae.setAuditID(values.get(nonCompliance.Guid));
                                            dae.setCreatorAuditorID(nonCompliance.CreatorID);
                                            dae.setCreateDate(nonCompliance.CreateDate);
                                            dae.setStatus(nonCompliance.Status);
                                            dae.setEventFieldValue(nonCompliance.EventFieldValue);
                                            dae.setSubFormCaption(nonCompliance.SubFormCaption);
                                            dae.setEventFieldName(nonCompliance.EventFieldName);
                                            dae.setComment(nonCompliance.Comment);
                                            dae.setPictureUrl(nonCompliance.PictureUrl);
                                            dae.setAwsVideo(nonCompliance.AWSVideo);
                                            dae.setVendorID(nonCompliance.VendorGuid);
                                            dae.setIsAssignedToVendor(nonCompliance.IsAssignedToVendor);
                                            dae.setAssignedAuditorID(nonCompliance.AssignedAuditorID);
                                            dae.setActive(nonCompliance.Active);
                                            dae.setStateDate(nonCompliance.StateDate);
                                            dae.insert(db);
                                        }
                                        actionMap.put(nonCompliance.Guid, nonCompliance.Actions);
                                        values.remove(nonCompliance.Guid);
                                    }
                                }
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }

                        result = values.isEmpty();

                        if (result) {
                            // Actions are loaded only after their parent non-compliances are stored.
                            // nonCompliances cannot be null here, because values could only have emptied inside
                            // the loop over it.
                            result = NonComplianceAction.synchronize(context, actionMap);
                            if (!result) {
                                // Roll back the non-compliances whose actions could not be loaded
                                for (IMobileGuardManager.AuditNonComplianceMGE nonCompliance : nonCompliances) {
                                    dae = new AuditNonComplianceDAE();
                                    if (dae.load(context, nonCompliance.Guid)) {
                                        NonComplianceAction.deleteForNonCompliance(context, nonCompliance.Guid);
                                        dae.delete(context);
                                    }
                                }
                            }
                        }
                    }

                    return result;
                }

                /**
                 * The creator and assigned auditor ids go into one set. Picture files are requested for
                 * every item before any auditor is loaded, whatever the later result. A null list returns
                 * true.
                 */
                static private boolean ensureDependencies(Context context, List<IMobileGuardManager.AuditNonComplianceMGE> nonCompliances) {
                    Set<String> auditors = null;
                    Set<String> vendors = null;
                    boolean result = true;

                    if (nonCompliances != null) {
                        auditors = new HashSet<String>();
                        vendors = new HashSet<String>();

                        for (IMobileGuardManager.AuditNonComplianceMGE mge : nonCompliances) {
                            if (!Tools.Strings.isEmpty(mge.CreatorID)) {
                                auditors.add(mge.CreatorID);
                            }
                            if (!Tools.Strings.isEmpty(mge.AssignedAuditorID)) {
                                auditors.add(mge.AssignedAuditorID);
                            }

                            if (!Tools.Strings.isEmpty(mge.VendorGuid)) {
                                vendors.add(mge.VendorGuid);
                            }
                            if (!Tools.Strings.isEmpty(mge.PictureUrl)) {
                                FileManager.ensureAndPokeWorkFile(context, mge.PictureUrl);
                            }

                        }

                        result = Auditor.ensureLoaded(context, auditors);

                        if (result) {
                            result = Vendor.ensureLoaded(context, vendors);
                        }

                    }

                    return result;
                }

                static private class NonComplianceAction {
                    static void deleteForNonCompliance(Context context, String id) {
                        if (!Tools.Strings.isEmpty(id)) {
                            DataContext.deleteTable(context, AuditNonComplianceActionDAE.class, "FK_AuditNonCompliance=?", new String[] { id });
                        }
                    }

                    /**
                     * This follows the same pattern as NonCompliance.synchronize: the map is keyed by the
                     * parent non-compliance id, and each pair is an action id with its server state date.
                     */
                    static boolean synchronize(Context context, Map<String, List<Tools.Types.KeyValuePair<String, Date>>> nonComplianceActions) {
                        Map<String, Date> pairMap = null;
                        Map<String, String> toLoad = null;
                        Map<String, String> batch = null;
                        List<Tools.Types.KeyValuePair<String, Date>> pairs = null;
                        String serverRecordId = null;
                        String recordId = null;
                        Date localStateDate = null;
                        boolean result = true;
                        Set<String> keys = null;
                        int recordCount = 0;
                        int size = 40;
                        Iterator<Map.Entry<String, String>> it = null;

                        if (nonComplianceActions != null) {
                            pairMap = new HashMap<String, Date>();
                            toLoad = new HashMap<String, String>();

                            // Each action id maps to its state date and to its parent non-compliance id. If an
                            // id is listed under two parents, the last one wins.
                            for (Map.Entry<String, List<Tools.Types.KeyValuePair<String, Date>>> entry : nonComplianceActions.entrySet()) {
                                pairs = entry.getValue();

                                for (Tools.Types.KeyValuePair<String, Date> pair : pairs) {
                                    serverRecordId = pair.getKey();
                                    pairMap.put(serverRecordId, pair.getValue());
                                    toLoad.put(serverRecordId, entry.getKey());
                                }
                            }

                            List<AuditNonComplianceActionDAE> items = DataContext.findAll(context, AuditNonComplianceActionDAE.class);
                            for (AuditNonComplianceActionDAE dae : items) {
                                recordId = dae.getId();
                                if (pairMap.containsKey(recordId)) {
                                    localStateDate = dae.getStateDate();

                                    if (!Tools.Dates.equals(pairMap.get(recordId), localStateDate, true)) {
                                        dae.delete(context);
                                    } else {
                                        pairMap.remove(recordId);
                                        toLoad.remove(recordId);
                                    }
                                }
                            }

                            // Fetch the missing records from the server in batches of at most 40
                            while ((!toLoad.isEmpty()) && (result)) {
                                recordCount = toLoad.size();

                                size = (recordCount < size) ? recordCount : size;

                                batch = new HashMap<String, String>(size);

                                it = toLoad.entrySet().iterator();

                                for (int i = 0; i < size; ++i) {
                                    Map.Entry<String, String> entry = it.next();
                                    recordId = entry.getKey();
                                    batch.put(recordId, entry.getValue());
                                }
                                keys = batch.keySet();
                                for (String k : keys) {
                                    toLoad.remove(k);
                                }
                                result = loadNonComplianceActions(context, batch);
                            }
                        }

                        return result;
                    }

                    static private boolean loadNonComplianceActions(Context context, Map<String, String> values) {
                        boolean result = true;
                        List<IMobileGuardManager.AuditNonComplianceActionMGE> nonComplianceActions = null;
                        AuditNonComplianceActionDAE dae = null;
                        SupportSQLiteDatabase db = null;

                        // The values map is consumed as in loadNonCompliances, and true means every requested
                        // action id was returned and stored or already present.
                        if ((values != null) && (!values.isEmpty())) {
                            List<String> keys = new ArrayList<String>(values.keySet());
                            nonComplianceActions = Repository.getMobileGuardManager().getAuditNonComplianceActionsDetails(keys);

                            if ((nonComplianceActions != null) && (ensureDependencies(context, nonComplianceActions))) {
                                db = DataContext.getDatabase(context);
                                db.beginTransaction();

                                try {
                                    for (IMobileGuardManager.AuditNonComplianceActionMGE nonComplianceAction : nonComplianceActions) {
                                        if (values.containsKey(nonComplianceAction.Guid)) {
                                            dae = new AuditNonComplianceActionDAE();
                                            boolean exists = dae.load(db, nonComplianceAction.Guid);
                                            if (!exists) {
                                                dae.setId(nonComplianceAction.Guid);
                                                dae.setAuditNonComplianceID(values.get(nonComplianceAction.Guid));
                                                dae.setComment(nonComplianceAction.Comment);
                                                dae.setPictureUrl(nonComplianceAction.PictureUrl);
                                                dae.setAwsVideo(nonComplianceAction.AWSVideo);
                                                dae.setIsPrivate(nonComplianceAction.IsPrivate);
                                                dae.setActionDate(nonComplianceAction.ActionDate);
                                                dae.setActionAuditorID(nonComplianceAction.ActionUserID);
                                                dae.setActive(nonComplianceAction.Active);
                                                dae.setStateDate(nonComplianceAction.StateDate);
                                                dae.insert(db);
                                            }
                                            values.remove(nonComplianceAction.Guid);
                                        }
                                    }
                                    db.setTransactionSuccessful();
                                } finally {
                                    db.endTransaction();
                                }
                            }

                            result = values.isEmpty();
                        }

                        return result;
                    }

                    /**
                     * A picture file is requested for each action that has one, and then every distinct
                     * action user is loaded as an auditor.
                     */
                    static private boolean ensureDependencies(Context context, List<IMobileGuardManager.AuditNonComplianceActionMGE> nonComplianceActions) {
                        Set<String> auditors = null;
                        boolean result = true;

                        if (nonComplianceActions != null) {
                            auditors = new HashSet<String>();

                            for (IMobileGuardManager.AuditNonComplianceActionMGE mge : nonComplianceActions) {
                                if (!Tools.Strings.isEmpty(mge.ActionUserID)) {
                                    auditors.add(mge.ActionUserID);
                                }
                                if (!Tools.Strings.isEmpty(mge.PictureUrl)) {
                                    FileManager.ensureAndPokeWorkFile(context, mge.PictureUrl);
                                }
                            }
                            result = Auditor.ensureLoaded(context, auditors);
                        }

                        return result;
                    }
                }
            }

            private static class ChangeRecord {
                static void deleteForAudit(Context context, String id) {
                    if (!Tools.Strings.isEmpty(id)) {
                        DataContext.deleteTable(context, AuditChangeRecordDAE.class, "FK_Audit=?", new String[] { id });
                    }
                }

                /**
                 * This follows the same pattern as NonCompliance.synchronize, keyed by audit id, with each
                 * pair holding a change-record id and its server state date.
                 */
                static boolean synchronize(Context context, Map<String, List<Tools.Types.KeyValuePair<String, Date>>> changeRecords) {
                    Map<String, Date> pairMap = null;
                    Map<String, String> toLoad = null;
                    Map<String, String> batch = null;
                    List<Tools.Types.KeyValuePair<String, Date>> pairs = null;
                    String serverRecordId = null;
                    String recordId = null;
                    Date localStateDate = null;
                    boolean result = true;
                    Set<String> batchKeys = null;
                    int recordCount = 0;
                    int size = 40;
                    Iterator<Map.Entry<String, String>> it = null;

                    if (changeRecords != null) {
                        pairMap = new HashMap<String, Date>();
                        toLoad = new HashMap<String, String>();

                        for (Map.Entry<String, List<Tools.Types.KeyValuePair<String, Date>>> entry : changeRecords.entrySet()) {
                            pairs = entry.getValue();

                            for (Tools.Types.KeyValuePair<String, Date> pair : pairs) {
                                serverRecordId = pair.getKey();
                                pairMap.put(serverRecordId, pair.getValue());
                                toLoad.put(serverRecordId, entry.getKey());
                            }
                        }

                        List<AuditChangeRecordDAE> items = DataContext.findAll(context, AuditChangeRecordDAE.class);
                        for (AuditChangeRecordDAE dae : items) {
                            recordId = dae.getId();
                            if (pairMap.containsKey(recordId)) {
                                localStateDate = dae.getStateDate();
                                if (!Tools.Dates.equals(pairMap.get(recordId), localStateDate, true)) {
                                    dae.delete(context);
                                } else {
                                    pairMap.remove(recordId);
                                    toLoad.remove(recordId);
                                }
                            }
                        }

                        // Fetch the missing records from the server in batches of at most 40
                        while ((!toLoad.isEmpty()) && (result)) {
                            recordCount = toLoad.size();

                            size = (recordCount < size) ? recordCount : size;

                            batch = new HashMap<String, String>(size);

                            it = toLoad.entrySet().iterator();

                            for (int i = 0; i < size; ++i) {
                                Map.Entry<String, String> entry = it.next();
                                recordId = entry.getKey();
                                batch.put(recordId, entry.getValue());
                            }
                            batchKeys = batch.keySet();
                            for (String k : batchKeys) {
                                toLoad.remove(k);
                            }
                            result = loadChangeRecords(context, batch);
                        }
                    }

                    return result;
                }

                /**
                 * The values map is consumed, and true means every requested change record was returned.
                 * Existing rows are not overwritten.
                 */
                static private boolean loadChangeRecords(Context context, Map<String, String> values) {
                    boolean result = true;
                    List<IMobileGuardManager.AuditChangeRecordMGE> changeRecords = null;
                    AuditChangeRecordDAE dae = null;
                    SupportSQLiteDatabase db = null;

                    if ((values != null) && (!values.isEmpty())) {
                        List<String> keys = new ArrayList<String>(values.keySet());
                        changeRecords = Repository.getMobileGuardManager().getAuditChangeRecordsDetails(keys);

                        if ((changeRecords != null) && (ensureDependencies(context, changeRecords))) {
                            db = DataContext.getDatabase(context);
                            db.beginTransaction();

                            try {
                                for (IMobileGuardManager.AuditChangeRecordMGE changeRecord : changeRecords) {
                                    if (values.containsKey(changeRecord.Guid)) {
                                        dae = new AuditChangeRecordDAE();
                                        boolean exists = dae.load(db, changeRecord.Guid);
                                        if (!exists) {
                                            dae.setId(changeRecord.Guid);
                                            dae.setAuditID(values.get(changeRecord.Guid));
                                            dae.setStateDate(changeRecord.StateDate);
                                            dae.setFieldname(changeRecord.FieldName);
                                            dae.setFromValue(changeRecord.FromValue);
                                            dae.setToValue(changeRecord.ToValue);
                                            dae.setActionType(changeRecord.ActionType);
                                            dae.setAuditorID(changeRecord.AuditorId);
                                            dae.insert(db);
                                        }
                                        values.remove(changeRecord.Guid);
                                    }
                                }
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }

                        result = values.isEmpty();
                    }

                    return result;
                }

                static private boolean ensureDependencies(Context context, List<IMobileGuardManager.AuditChangeRecordMGE> changeRecords) {
                    Set<String> auditors = null;
                    boolean result = true;

                    if (changeRecords != null) {
                        auditors = new HashSet<String>();

                        for (IMobileGuardManager.AuditChangeRecordMGE mge : changeRecords) {
                            if (!Tools.Strings.isEmpty(mge.AuditorId)) {
                                auditors.add(mge.AuditorId);
                            }
                        }

                        result = Auditor.ensureLoaded(context, auditors);
                    }

                    return result;
                }
            }
        }
    }

    public static class AssignedOpenEvents {
        private AssignedOpenEvents() {
        }

        /**
         * This replaces the local set of assigned open events with the server's list. A null server
         * response returns false and changes nothing.
         */
        static public SynchronizeResult synchronize(Context context) {
            SynchronizeResult synchronizeResult = null;
            boolean result = true;
            boolean hasNew = false;
            IMobileGuardManager service = Repository.getMobileGuardManager();
            List<IMobileGuardManager.OpenEventMGE> openEvents = service.getAssignedOpenEvents(true);

            if (openEvents != null) {
                List<AssignedOpenEventDAE> items = DataContext.findAll(context, AssignedOpenEventDAE.class);
                if (items != null) {
                    // Stale rows are deleted before dependencies are checked, so deletions happen even when
                    // the result below is false. A stored row with a null id is always deleted.
                    for (AssignedOpenEventDAE dae : items) {
                        if (!containsOpenEventMGE(dae.getId(), openEvents)) {
                            dae.delete(context);
                        }
                    }
                }

                if (ensureDependencies(context, openEvents)) {
                    for (IMobileGuardManager.OpenEventMGE openEvent : openEvents) {
                        String id = openEvent.EventOccurrenceID;

                        // Events without an occurrence id are skipped. Already stored events are not updated,
                        // and HasNew turns true only when at least one row is inserted.
                        if (!Tools.Strings.isEmpty(id)) {
                            AssignedOpenEventDAE dae = new AssignedOpenEventDAE();
                            boolean loaded = dae.load(context, id);
                            if (!loaded) {
                                dae.setId(id);
                                dae.setStartDate(openEvent.StartDate);
                                dae.setOverdueDate(openEvent.OverdueDate);
                                dae.setEventID(openEvent.EventID);
                                dae.setStartUserID(openEvent.StartUserID);
                                dae.setCustomFieldValue(openEvent.CustomFieldValue);
                                dae.setExtraData(buildExtraDataFromMG(openEvent));
                                dae.insert(context);
                                hasNew = true;
                            }
                        }
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            synchronizeResult = new SynchronizeResult(result, hasNew);
            return synchronizeResult;

        }

        /**
         * The referenced events and starting users are loaded, and users are tried only if events
         * succeed. A null list still calls both loaders with empty sets.
         */
        static private boolean ensureDependencies(Context context, List<IMobileGuardManager.OpenEventMGE> openEvents) {
            boolean result = true;
            Set<String> events = new HashSet<String>();
            Set<String> users = new HashSet<String>();

            if (openEvents != null) {
                for (IMobileGuardManager.OpenEventMGE openEvent : openEvents) {
                    if (!Tools.Strings.isEmpty(openEvent.EventID)) {
                        events.add(openEvent.EventID);
                    }
                    if (!Tools.Strings.isEmpty(openEvent.StartUserID)) {
                        users.add(openEvent.StartUserID);
                    }
                }
            }

            result = Event.ensureLoaded(context, events);
            if (result) {
                result = CompanyUser.ensureLoaded(context, users);
            }

            return result;
        }

        /**
         * This returns null when there is no custom field value list. An empty list still produces
         * extra data holding an empty list.
         */
        static private AssignedOpenEventDataBSO buildExtraDataFromMG(IMobileGuardManager.OpenEventMGE openEvent) {
            AssignedOpenEventDataBSO extraData = null;
            if ((openEvent != null) && (openEvent.CustomFieldValues != null)) {
                List<CustomFieldValueBSO> customFieldValues = new ArrayList<CustomFieldValueBSO>();

                for (IMobileGuardManager.EventFieldValueMGE mge : openEvent.CustomFieldValues) {
                    customFieldValues.add(new CustomFieldValueBSO(mge));
                }
                extraData = new AssignedOpenEventDataBSO();
                extraData.setCustomFieldValues(customFieldValues);
            }
            return extraData;
        }

        /**
         * This is a linear scan of the server list, so the stale-row check costs rows times events.
         */
        static private boolean containsOpenEventMGE(String id, List<IMobileGuardManager.OpenEventMGE> openEvents) {
            boolean result = false;

            if (id != null) {
                for (IMobileGuardManager.OpenEventMGE openEvent : openEvents) {
                    if (id.equals(openEvent.EventOccurrenceID)) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Result is false when the server returned nothing or a dependency failed to load. HasNew
         * reports whether any event was inserted.
         */
        static public class SynchronizeResult {
            public boolean Result;

            public boolean HasNew;

            private  SynchronizeResult(boolean result, boolean hasNew) {
                Result = result;
                HasNew = hasNew;
            }
        }
    }

    public static class AssignableUser {
        /**
         * Downloads the service's id and state-date list for assignable users. Local rows whose
         * date no longer matches are removed, and new or changed users are fetched in batches of
         * at most 100. It returns false if the service list is null or any batch fails.
         */
        public static boolean synchronize(Context context) {
            boolean allOK = false;
            IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
            List<Tools.Types.KeyValuePair<String, Date>> assignableUserIDs = mobileGuradManager.getAssignableUsers();
            if (assignableUserIDs != null) {
                Map<String, Date> serviceLookup = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> i : assignableUserIDs) {
                    serviceLookup.put(i.getKey(), i.getValue());
                }
                List<AssignableUserDAE> localUsers = DataContext.findAll(context, AssignableUserDAE.class);
                SupportSQLiteDatabase db = DataContext.getDatabase(context);
                db.beginTransaction();
                try {
                    for (AssignableUserDAE user : localUsers) {
                        String id = user.getId();
                        Date serviceDate = serviceLookup.get(id);
                        // A stale local user is deleted with its Strip rows. A matching one is
                        // removed from the lookup, so the lookup ends up holding only the ids that
                        // still need downloading.
                        if (!Tools.Dates.equals(serviceDate, user.getStateDate(), true)) {
                            deleteAssignableUser(context, user);
                        } else {
                            serviceLookup.remove(id);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                allOK = true;
                // The first failed batch stops the loop and leaves the remaining ids undownloaded,
                // and the method returns false.
                while ((!toDownload.isEmpty()) && allOK) {
                    // Items are taken from the tail, so each ArrayList.remove shifts nothing. For
                    // example, 250 ids go out as batches of 100, 100 and 50.
                    int bucketSize = Math.min(100, toDownload.size());
                    List<String> nextBatch = new ArrayList<>(bucketSize);
                    for (int i = 0, index = toDownload.size() - 1; i < bucketSize; i++, index--) {
                        nextBatch.add(toDownload.get(index));
                        toDownload.remove(index);
                    }
                    allOK = loadUsers(context, nextBatch);
                }
            }
            if (allOK) {
                //Remove unused permission cache items
                DataContext.deleteTable(context, UserRightCacheDAE.class, "Id NOT IN (SELECT Id FROM AssignableUser)", null);
            }
            return allOK;
        }

        private static void deleteAssignableUser(Context context, AssignableUserDAE user) {
            if (user != null) {
                // Single quotes are doubled so the id stays inside the SQL string literal.
                DataContext.ExecuteSQLStatement(context, "DELETE FROM Strip WHERE ObjectID='"
                        + String.valueOf(user.getId()).replace("'", "''") + "'");
                user.delete(context);
            }
        }

        /**
         * Collects the non-empty user ids and makes sure matching CompanyUser rows exist. A null
         * list counts as success.
         */
        private static boolean ensureDependencies(Context context, List<ApplicationUserMGE> users) {
            boolean allOK = true;
            if (users != null) {
                Set<String> companyUserIDs = new HashSet<>();
                for (ApplicationUserMGE user : users) {
                    if (!Tools.Strings.isEmpty(user.Id)) {
                        companyUserIDs.add(user.Id);
                    }
                }
                allOK = CompanyUser.ensureLoaded(context, companyUserIDs);
            }
            return allOK;
        }

        /**
         * This mutates the caller's list, removing each id once it is stored. It returns true only
         * if the service returned every requested id. A null response or a failed dependency load
         * inserts nothing and returns false.
         */
        private static boolean loadUsers(Context context, List<String> ids) {
            boolean allOK = true;
            if ((ids != null) && (!ids.isEmpty())) {
                IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                List<ApplicationUserMGE> userDetails = mobileGuradManager.getAssignableUsersDetails(ids);
                // Company users for the batch must load first. If they don't, the whole batch is
                // skipped.
                if ((userDetails != null) && ensureDependencies(context, userDetails)) {
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (ApplicationUserMGE user : userDetails) {
                            AssignableUserDAE dae = new AssignableUserDAE();
                            // An existing user is deleted with its strips and then inserted afresh
                            // from a new object, so no field of the old row carries over.
                            if (dae.load(db, user.Id)) {
                                deleteAssignableUser(context, dae);
                                dae = new AssignableUserDAE();
                            }
                            dae.setId(user.Id);
                            // A null login is stored as empty. Lowercasing with Locale.US keeps
                            // the result independent of the device's locale rules, such as the
                            // Turkish dotted and dotless i.
                            dae.setLogin(Tools.Strings.emptyIfNull(user.Login).toLowerCase(Locale.US));
                            dae.setPasswordBag(user.PasswordInfo != null ? new PasswordBagBSE(user.PasswordInfo) : null);
                            dae.setStateDate(user.StateDate);
                            dae.insert(db);
                            if (user.Strips != null) {
                                for (UserStripMGE stripMGE : user.Strips) {
                                    StripDAE stripDae = new StripDAE();
                                    // A strip whose Id already exists is left untouched, even if
                                    // it belongs to another object.
                                    if (!stripDae.load(context, stripMGE.Id)) {
                                        stripDae.setId(stripMGE.Id);
                                        // Only the SHA-256 Base64 digest of the reference is
                                        // stored, never the reference itself.
                                        stripDae.setReference(Tools.Crypto.getSha256B64(stripMGE.Reference));
                                        stripDae.setObjectID(user.Id);
                                        stripDae.setType("UserTag");
                                        stripDae.insert(context);
                                    }
                                }
                            }
                            ids.remove(user.Id);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                allOK = ids.isEmpty();
            }
            return allOK;
        }

        private AssignableUser() {
        }
    }

    public static class Affiliation {
        /**
         * Same scheme as AssignableUser, except that affiliations still referenced locally survive
         * deletion. The deletes here run outside a transaction.
         */
        public static boolean synchronize(Context context) {
            boolean allOK = false;
            IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
            List<Tools.Types.KeyValuePair<String, Date>> affilliationIDs = mobileGuradManager.getAffiliations();
            if (affilliationIDs != null) {
                Map<String, Date> serviceLookup = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> i : affilliationIDs) {
                    serviceLookup.put(i.getKey(), i.getValue());
                }
                Set<String> reqiredAffiliations = getRequiredAffiliationIDs(context);
                List<AffiliationDAE> localAffiliations = DataContext.findAll(context, AffiliationDAE.class);
                for (AffiliationDAE affiliation : localAffiliations) {
                    String id = affiliation.getId();
                    Date serviceDate = serviceLookup.get(id);
                    if (!Tools.Dates.equals(serviceDate, affiliation.getStateDate(), true)) {
                        // Affiliations still referenced by a CompanyUser or ApplicationUser row
                        // are never deleted here. If stale, their id stays in serviceLookup, so
                        // they are downloaded again and replaced in loadAffiliations. If the
                        // service no longer lists them, they stay locally as they are.
                        if (!reqiredAffiliations.contains(id)) {
                            deleteAffiliation(context, affiliation);
                        }
                    } else {
                        serviceLookup.remove(id);
                    }
                }
                List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                allOK = true;
                while ((!toDownload.isEmpty()) && allOK) {
                    int bucketSize = Math.min(100, toDownload.size());
                    List<String> nextBatch = new ArrayList<>(bucketSize);
                    for (int i = 0, index = toDownload.size() - 1; i < bucketSize; i++, index--) {
                        nextBatch.add(toDownload.get(index));
                        toDownload.remove(index);
                    }
                    allOK = loadAffiliations(context, nextBatch);
                }
            }
            return allOK;
        }

        private static void deleteAffiliation(Context context, AffiliationDAE affiliation) {
            if (affiliation != null) {
                affiliation.delete(context);
            }
        }

        /**
         * Collects the non-empty affiliation foreign keys used by CompanyUser and ApplicationUser,
         * with duplicates removed.
         */
        private static Set<String> getRequiredAffiliationIDs(Context context) {
            Set<String> ids = new HashSet<>();
            String[] queries = {
                "SELECT DISTINCT FK_Affiliation FROM CompanyUser WHERE FK_Affiliation IS NOT NULL",
                "SELECT DISTINCT FK_Affiliation FROM ApplicationUser WHERE FK_Affiliation IS NOT NULL"
            };
            for (String query : queries) {
                for (String id : DataContext.getStringsBySql(context, query)) {
                    if (!Tools.Strings.isEmpty(id)) {
                        ids.add(id);
                    }
                }
            }
            return ids;
        }

        /**
         * A null or empty id needs no work and counts as loaded.
         */
        public static boolean ensureLoaded(Context context, String id) {
            boolean allOK = true;
            if (!Tools.Strings.isEmpty(id)) {
                Set<String> ids = new HashSet<>();
                ids.add(id);
                allOK = ensureLoaded(context, ids);
            }
            return allOK;
        }

        /**
         * Only ids with no local row are fetched. Rows already present are not checked for
         * staleness. A null set counts as success.
         */
        public static boolean ensureLoaded(Context context, Set<String> ids) {
            boolean allOK = true;
            if (ids != null) {
                List<String> toDownload = new ArrayList<>();
                AffiliationDAE dao = new AffiliationDAE();
                for (String id : ids) {
                    // The same object is reused for every lookup, because only whether the load
                    // succeeds matters here.
                    if (!dao.load(context, id)) {
                        toDownload.add(id);
                    }
                }
                allOK = true;
                while ((!toDownload.isEmpty()) && allOK) {
                    int bucketSize = Math.min(100, toDownload.size());
                    List<String> nextBatch = new ArrayList<>(bucketSize);
                    for (int i = 0, index = toDownload.size() - 1; i < bucketSize; i++, index--) {
                        nextBatch.add(toDownload.get(index));
                        toDownload.remove(index);
                    }
                    allOK = loadAffiliations(context, nextBatch);
                }
            }
            return allOK;
        }

        /**
         * Like loadUsers, this removes stored ids from the caller's list and returns true only
         * when all came back. A null response returns false.
         */
        private static boolean loadAffiliations(Context context, List<String> ids) {
            boolean allOK = true;
            if (ids != null && !ids.isEmpty()) {
                IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                List<AffiliationMGE> affiliationDetails = mobileGuradManager.getAffiliationsDetails(ids);
                if (affiliationDetails != null) {
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (AffiliationMGE affiliation : affiliationDetails) {
                            AffiliationDAE dae = new AffiliationDAE();
                            // An existing affiliation is deleted and re-inserted from a fresh
                            // object rather than updated in place.
                            if (dae.load(db, affiliation.Id)) {
                                deleteAffiliation(context, dae);
                                dae = new AffiliationDAE();
                            }
                            dae.setId(affiliation.Id);
                            dae.setName(affiliation.Name);
                            // The state date is passed through its POSIX form before storage. The
                            // other loaders store StateDate as received.
                            dae.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(affiliation.StateDate)));
                            dae.insert(db);
                            ids.remove(affiliation.Id);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                allOK = ids.isEmpty();
            }
            return allOK;
        }

        private Affiliation() {
        }
    }

    public static class ActivityInfo {
        /**
         * Activities, then clients, then contracts, stopping at the first failure. Contracts refer
         * to client and activity ids. Null reference data returns false.
         */
        public static boolean synchronize(Context context) {
            boolean allOK = false;
            IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
            ActivityRefDataMGE activityReferenceData = mobileGuradManager.getActivityRefData();
            if (activityReferenceData != null) {
                allOK = Activity.synchronize(context, activityReferenceData.Activities);
                if (allOK) {
                    allOK = ActivityClient.synchronize(context, activityReferenceData.ActivityClients);
                    if (allOK) {
                        allOK = ActivityContract.synchronize(context, activityReferenceData.ActivityContracts);
                    }
                }
            }
            return allOK;
        }

        private ActivityInfo() {
        }

        private static class Activity {
            /**
             * The whole changed set is requested in one call, with no batching of 100. Stale local
             * rows are deleted first, so only new or changed ids are fetched.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> items) {
                boolean allOK = false;
                if (items != null) {
                    Map<String, Date> serviceLookup = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> i : items) {
                        serviceLookup.put(i.getKey(), i.getValue());
                    }
                    List<ActivityDAE> localItems = DataContext.findAll(context, ActivityDAE.class);
                    for (ActivityDAE item : localItems) {
                        Date serviceDate = serviceLookup.get(item.getId());
                        if (!Tools.Dates.equals(serviceDate, item.getStateDate(), true)) {
                            item.delete(context);
                        } else {
                            serviceLookup.remove(item.getId());
                        }
                    }
                    List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                    allOK = loadActivities(context, toDownload);
                }
                return allOK;
            }

            private static boolean loadActivities(Context context, List<String> ids) {
                boolean allOK = true;
                if ((ids != null) && (!ids.isEmpty())) {
                    IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                    List<ActivityMGE> itemDetails = mobileGuradManager.getActivitiesDetails(ids);
                    if ((itemDetails != null) && (!itemDetails.isEmpty())) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (ActivityMGE item : itemDetails) {
                                ActivityDAE dae = new ActivityDAE();
                                // A row that already exists is kept rather than replaced. Its id
                                // is still counted as received.
                                if (!dae.load(db, item.Guid)) {
                                    dae.setId(item.Guid);
                                    dae.setName(item.Name);
                                    dae.setActive(item.Active);
                                    dae.setStateDate(item.StateDate);
                                    dae.insert(db);
                                }
                                ids.remove(item.Guid);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    allOK = ids.isEmpty();
                }
                return allOK;
            }
        }

        private static class ActivityClient {
            /**
             * Same scheme as Activity.synchronize, applied to activity clients.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> items) {
                boolean allOK = false;
                if (items != null) {
                    Map<String, Date> serviceLookup = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> i : items) {
                        serviceLookup.put(i.getKey(), i.getValue());
                    }
                    List<ActivityClientDAE> localItems = DataContext.findAll(context, ActivityClientDAE.class);
                    for (ActivityClientDAE item : localItems) {
                        Date serviceDate = serviceLookup.get(item.getId());
                        if (!Tools.Dates.equals(serviceDate, item.getStateDate(), true)) {
                            item.delete(context);
                        } else {
                            serviceLookup.remove(item.getId());
                        }
                    }
                    List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                    allOK = loadClients(context, toDownload);
                }
                return allOK;
            }

            private static boolean loadClients(Context context, List<String> ids) {
                boolean allOK = true;
                if ((ids != null) && (!ids.isEmpty())) {
                    IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                    List<ActivityClientMGE> itemDetails = mobileGuradManager.getActivityClientsDetails(ids);
                    if ((itemDetails != null) && (!itemDetails.isEmpty())) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (ActivityClientMGE item : itemDetails) {
                                ActivityClientDAE dae = new ActivityClientDAE();
                                // An existing client row is kept and its id counted as received.
                                if (!dae.load(db, item.Guid)) {
                                    dae.setId(item.Guid);
                                    dae.setName(item.Name);
                                    dae.setActive(item.Active);
                                    dae.setStateDate(item.StateDate);
                                    dae.insert(db);
                                }
                                ids.remove(item.Guid);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    allOK = ids.isEmpty();
                }
                return allOK;
            }
        }

        private static class ActivityContract {
            /**
             * Same scheme as Activity.synchronize, applied to activity contracts.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> items) {
                boolean allOK = false;
                if (items != null) {
                    Map<String, Date> serviceLookup = new HashMap<>();
                    for (Tools.Types.KeyValuePair<String, Date> i : items) {
                        serviceLookup.put(i.getKey(), i.getValue());
                    }
                    List<ActivityContractDAE> localItems = DataContext.findAll(context, ActivityContractDAE.class);
                    for (ActivityContractDAE item : localItems) {
                        Date serviceDate = serviceLookup.get(item.getId());
                        if (!Tools.Dates.equals(serviceDate, item.getStateDate(), true)) {
                            item.delete(context);
                        } else {
                            serviceLookup.remove(item.getId());
                        }
                    }
                    List<String> toDownload = new ArrayList<>(serviceLookup.keySet());
                    allOK = loadContracts(context, toDownload);
                }
                return allOK;
            }

            private static boolean loadContracts(Context context, List<String> ids) {
                boolean allOK = true;
                if ((ids != null) && (!ids.isEmpty())) {
                    IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                    List<ActivityContractMGE> itemDetails = mobileGuradManager.getActivityContractsDetails(ids);
                    if ((itemDetails != null) && (!itemDetails.isEmpty())) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try {
                            for (ActivityContractMGE item : itemDetails) {
                                ActivityContractDAE dae = new ActivityContractDAE();
                                // An existing contract row is kept and its id counted as received.
                                if (!dae.load(db, item.Guid)) {
                                    dae.setId(item.Guid);
                                    dae.setClientId(item.ActivityClientGUID);
                                    dae.setActivityId(item.ActivityGUID);
                                    dae.setActive(item.Active);
                                    dae.setStateDate(item.StateDate);
                                    dae.insert(db);
                                }
                                ids.remove(item.Guid);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    allOK = ids.isEmpty();
                }
                return allOK;
            }
        }

        /**
         * Runs independently of ActivityInfo.synchronize, but only once activity rows exist.
         */
        public static class ActionLog {
            /**
             * Does nothing and returns true when no activities are stored locally, without
             * contacting the service. A null log list returns false.
             */
            public static boolean synchronize(Context context) {
                boolean allOK = true;
                int activityCount = DataContext.getRowCount(context, ActivityDAE.class);
                if (activityCount > 0) {
                    IMobileGuardManager mobileGuradManager = Repository.getMobileGuardManager();
                    List<ActionLogMGE> logs = mobileGuradManager.getUserActionLogs();
                    if (logs != null) {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        // The whole ActionLog table is replaced on each run. Because the delete is
                        // inside the transaction, a failed insert rolls it back and the previous
                        // logs remain.
                        db.delete("ActionLog", null, null);
                        try {
                            // Log types other than activity and break are skipped.
                            for (ActionLogMGE item : logs) {
                                if (item instanceof ActivityActionLogMGE) {
                                    ActivityActionLogMGE itemM = (ActivityActionLogMGE) item;
                                    ActionLogDAE dae = new ActionLogDAE();
                                    // Local and server ids start out equal for downloaded logs.
                                    dae.setId(itemM.ActivityLogGuid);
                                    dae.setServerId(itemM.ActivityLogGuid);
                                    dae.setLoggedActionId(itemM.ActivityContractGuid);
                                    dae.setStartDate(itemM.StartTime);
                                    dae.setEndDate(itemM.EndTime);
                                    dae.setStateDate(itemM.StateDate);
                                    dae.setLogType(ActionLogDAE.LOG_TYPE_ACTIVITY);
                                    dae.insert(db);
                                } else if (item instanceof BreakActionLogMGE) {
                                    BreakActionLogMGE itemM = (BreakActionLogMGE) item;
                                    ActionLogDAE dae = new ActionLogDAE();
                                    dae.setId(itemM.PostLogId);
                                    dae.setServerId(itemM.PostLogId);
                                    dae.setLoggedActionId(itemM.BreakTemplateGuid);
                                    dae.setStartDate(itemM.StartTime);
                                    dae.setEndDate(itemM.EndTime);
                                    dae.setStateDate(itemM.StateDate);
                                    dae.setLogType(ActionLogDAE.LOG_TYPE_BREAK);
                                    dae.insert(db);
                                }
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception ignored) {
                            allOK = false;
                        } finally {
                            db.endTransaction();
                        }
                    } else {
                        allOK = false;
                    }
                }
                return allOK;
            }

            private ActionLog() {
            }
        }
    }

    private Remote() {} // disallow instantiation
}
