package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.LockManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.AuditorDAE;
import com.nortedor.mpost.dataaccess.dom.BreakAllowanceDAE;
import com.nortedor.mpost.dataaccess.dom.BreakBucketTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.BreakTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.CenterOfOperationDAE;
import com.nortedor.mpost.dataaccess.dom.DomainOfExpertiseDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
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

@SuppressWarnings("ALL")
public class Remote
{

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

    }

    public static class BreakFeature
    {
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
                    DataContext.deleteTable(context, BreakBucketTemplateDAE.class, "FK_BreakAllowance=?", breakAllowanceID);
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
                    DataContext.deleteTable(context, StripDAE.class, "ObjectID=?", breakTemplateID);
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

}
