package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.business.dom.AssignedOpenEventDataBSO;
import com.nortedor.mpost.business.dom.CustomFieldValueBSO;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.AssignedOpenEventDAE;
import com.nortedor.mpost.dataaccess.dom.AuditChangeRecordDAE;
import com.nortedor.mpost.dataaccess.dom.AuditNonComplianceActionDAE;
import com.nortedor.mpost.dataaccess.dom.AuditNonComplianceDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***************************************************
 *
 * Internal apis for remote data access
 *
 **************************************************/
public class Remote {

  public static class AuditFeature {

    public static class Audit {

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
          Map<String, String> ti = null;
          Map<String, String> tj = null;
          List<Tools.Types.KeyValuePair<String, Date>> vii = null;
          String t = null;
          String t1 = null;
          Date t2 = null;
          boolean result = true;
          Set<String> keys = null;
          int recordCount = 0;
          int size = 40;
          Iterator<Map.Entry<String, String>> it = null;

          if (nonCompliances != null) {
            pairMap = new HashMap<String, Date>();
            ti = new HashMap<String, String>();

            // This flattens the input into two maps keyed by non-compliance id: one holds the
            // server state date, the other the owning audit id. If an id is listed under two
            // audits, the last one wins.
            for (Map.Entry<String, List<Tools.Types.KeyValuePair<String, Date>>> entry : nonCompliances.entrySet()) {
              vii = entry.getValue();

              for (Tools.Types.KeyValuePair<String, Date> pair : vii) {
                t = pair.getKey();
                pairMap.put(t, pair.getValue());
                ti.put(t, entry.getKey());
              }
            }

            List<AuditNonComplianceDAE> items = DataContext.findAll(context, AuditNonComplianceDAE.class);
            // A stored row whose state date differs from the server's is deleted and stays
            // pending, so it is fetched again. A matching row is dropped from both maps. Stored
            // rows absent from the input are left untouched.
            for (AuditNonComplianceDAE dae : items) {
              t1 = dae.getId();
              if (pairMap.containsKey(t1)) {
                t2 = dae.getStateDate();

                if (!Tools.Dates.equals(pairMap.get(t1), t2, true)) {
                  dae.delete(context);
                } else {
                  pairMap.remove(t1);
                  ti.remove(t1);
                }
              }
            }

            // Fetch the missing records from the server in batches of at most 40
            while ((!ti.isEmpty()) && (result)) {
              recordCount = ti.size();

              // The batch size can only shrink, and it never exceeds the pending count, so it is
              // at least 1 while ids remain and it.next() below cannot run past the end.
              size = (recordCount < size) ? recordCount : size;

              tj = new HashMap<String, String>(size);

              it = ti.entrySet().iterator();

              for (int i = 0; i < size; ++i) {
                Map.Entry<String, String> entry = it.next();
                t1 = entry.getKey();
                tj.put(t1, entry.getValue());
              }
              keys = tj.keySet();
              for (String k : keys) {
                ti.remove(k);
              }
              result = loadNonCompliances(context, tj);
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
            Map<String, String> ti = null;
            Map<String, String> tj = null;
            List<Tools.Types.KeyValuePair<String, Date>> vii = null;
            String t = null;
            String t1 = null;
            Date t2 = null;
            boolean result = true;
            Set<String> keys = null;
            int recordCount = 0;
            int size = 40;
            Iterator<Map.Entry<String, String>> it = null;

            if (nonComplianceActions != null) {
              pairMap = new HashMap<String, Date>();
              ti = new HashMap<String, String>();

              // Each action id maps to its state date and to its parent non-compliance id. If an
              // id is listed under two parents, the last one wins.
              for (Map.Entry<String, List<Tools.Types.KeyValuePair<String, Date>>> entry : nonComplianceActions.entrySet()) {
                vii = entry.getValue();

                for (Tools.Types.KeyValuePair<String, Date> pair : vii) {
                  t = pair.getKey();
                  pairMap.put(t, pair.getValue());
                  ti.put(t, entry.getKey());
                }
              }

              List<AuditNonComplianceActionDAE> items = DataContext.findAll(context, AuditNonComplianceActionDAE.class);
              for (AuditNonComplianceActionDAE dae : items) {
                t1 = dae.getId();
                if (pairMap.containsKey(t1)) {
                  t2 = dae.getStateDate();

                  if (!Tools.Dates.equals(pairMap.get(t1), t2, true)) {
                    dae.delete(context);
                  } else {
                    pairMap.remove(t1);
                    ti.remove(t1);
                  }
                }
              }

              // Fetch the missing records from the server in batches of at most 40
              while ((!ti.isEmpty()) && (result)) {
                recordCount = ti.size();

                size = (recordCount < size) ? recordCount : size;

                tj = new HashMap<String, String>(size);

                it = ti.entrySet().iterator();

                for (int i = 0; i < size; ++i) {
                  Map.Entry<String, String> entry = it.next();
                  t1 = entry.getKey();
                  tj.put(t1, entry.getValue());
                }
                keys = tj.keySet();
                for (String k : keys) {
                  ti.remove(k);
                }
                result = loadNonComplianceActions(context, tj);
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
          Map<String, String> ti = null;
          Map<String, String> tj = null;
          List<Tools.Types.KeyValuePair<String, Date>> vii = null;
          String t = null;
          String t1 = null;
          Date t2 = null;
          boolean result = true;
          Set<String> tiKeys = null;
          int recordCount = 0;
          int size = 40;
          Iterator<Map.Entry<String, String>> it = null;

          if (changeRecords != null) {
            pairMap = new HashMap<String, Date>();
            ti = new HashMap<String, String>();

            for (Map.Entry<String, List<Tools.Types.KeyValuePair<String, Date>>> entry : changeRecords.entrySet()) {
              vii = entry.getValue();

              for (Tools.Types.KeyValuePair<String, Date> pair : vii) {
                t = pair.getKey();
                pairMap.put(t, pair.getValue());
                ti.put(t, entry.getKey());
              }
            }

            List<AuditChangeRecordDAE> items = DataContext.findAll(context, AuditChangeRecordDAE.class);
            for (AuditChangeRecordDAE dae : items) {
              t1 = dae.getId();
              if (pairMap.containsKey(t1)) {
                t2 = dae.getStateDate();
                if (!Tools.Dates.equals(pairMap.get(t1), t2, true)) {
                  dae.delete(context);
                } else {
                  pairMap.remove(t1);
                  ti.remove(t1);
                }
              }
            }

            // Fetch the missing records from the server in batches of at most 40
            while ((!ti.isEmpty()) && (result)) {
              recordCount = ti.size();

              size = (recordCount < size) ? recordCount : size;

              tj = new HashMap<String, String>(size);

              it = ti.entrySet().iterator();

              for (int i = 0; i < size; ++i) {
                Map.Entry<String, String> entry = it.next();
                t1 = entry.getKey();
                tj.put(t1, entry.getValue());
              }
              tiKeys = tj.keySet();
              for (String k : tiKeys) {
                ti.remove(k);
              }
              result = loadChangeRecords(context, tj);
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

}
