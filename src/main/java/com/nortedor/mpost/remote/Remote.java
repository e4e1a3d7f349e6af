package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.TrainingReminderDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingReminderToAckDAE;
import com.nortedor.mpost.dataaccess.dom.UserScheduleDAE;
import com.nortedor.mpost.dataaccess.dom.VisitCustomFieldDAE;
import com.nortedor.mpost.dataaccess.dom.VisitCustomFieldItemDAE;
import com.nortedor.mpost.dataaccess.dom.VisitSubFormDAE;
import com.nortedor.mpost.dataaccess.dom.VisitTypeDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IMobileGuardManager.ScheduleMGE;
import com.nortedor.shared.IMobileGuardManager.TrainingReminderMGE;
import com.nortedor.shared.IMobileGuardManager.UserTrainingDataMGE;
import com.nortedor.shared.IMobileGuardManager.VisitCustomFieldItemMGE;
import com.nortedor.shared.IMobileGuardManager.VisitCustomFieldMGE;
import com.nortedor.shared.IMobileGuardManager.VisitSubFormMGE;
import com.nortedor.shared.IMobileGuardManager.VisitTypeMGE;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that pull reference data from the mobile guard manager into the local database;
 * each nested class only has static methods and cannot be instantiated.
 */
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

    private Remote() {} // disallow instantiation
}
