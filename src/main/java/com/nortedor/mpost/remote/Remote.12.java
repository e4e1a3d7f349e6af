package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.ActionQueue;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CampaignAttributeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryToCampaignAttributeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementToCampaignAttributeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignIconDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignToCampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CertifiedMessageDAE;
import com.nortedor.mpost.queued.action.CertifiedMessageDeliveredQAE;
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
    }
}
