package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.AuditDAE;
import com.nortedor.mpost.dataaccess.dom.AuditorCenterOfOperationDAE;
import com.nortedor.mpost.dataaccess.dom.AuditorDAE;
import com.nortedor.mpost.dataaccess.dom.AuditorDomainOfExpertiseDAE;
import com.nortedor.mpost.dataaccess.dom.DomainOfExpertiseOperationCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.NonComplianceTopicPropertyVendorDAE;
import com.nortedor.mpost.dataaccess.dom.OperationCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.PropertyDAE;
import com.nortedor.mpost.dataaccess.dom.VendorDAE;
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

/**
 * Pulls reference and audit data from the mobile guard manager into the local database. Each pass
 * either compares server state dates with local rows or replaces a table wholesale. Each boolean
 * result reports whether everything requested arrived.
 */
public class Remote {

    public static class AuditFeature {
        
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
        }
    }
}
