/*
 * Keeps local visit-type definitions in step with the server. Each visit type carries a tree of
 * sub-forms, custom fields and field items. importVisitTypes fetches types by id and first makes
 * sure the custom lists and canvas images their fields refer to are available locally. It then
 * inserts the whole tree in one transaction, skipping rows already stored. syncMissingIds imports
 * only the confirmed ids not found locally. refreshVisitTypes deletes types whose state date
 * differs from the server's and re-imports them, together with new ones, in batches of ten.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.VisitCustomField;
import app.model4.VisitCustomFieldItem;
import app.model4.VisitSubForm;
import app.model4.VisitType;
import app.sync.FileCache;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class VisitDataSync {
    /**
     * Checks each confirmed id against local storage and imports only those not found. When
     * nothing is missing it returns true without contacting the server.
     */
    public static boolean syncMissingIds(Context context, HashSet<String> confirmedIds) {
        boolean success = true;
        // Make sure the local DB contains the required VisitTypes
        ArrayList<String> itemsToDownload = new ArrayList<>();
        // One VisitType instance serves every lookup; only the boolean result of each lookup is
        // used.
        VisitType type = new VisitType();
        for (String typeId : confirmedIds) {
            if (!type.loadByStringId(context, typeId)) {
                itemsToDownload.add(typeId);
            }
        }
        // Download missing items from the server
        if (!itemsToDownload.isEmpty()) {
            success = importVisitTypes(context, itemsToDownload);
        }
        return success;
    }

    /**
     * Returns true for an empty list. For a non-empty list it returns true only when the fetch
     * succeeds, every dependency is available, and every requested id comes back. Received ids are
     * removed from typeIds, so the caller's list is modified.
     */
    public static boolean importVisitTypes(Context context, ArrayList<String> typeIds) {
        boolean success = true;
        if (!typeIds.isEmpty()) {
            List<DataStore.Settings2> visitTypes = ServiceLocator.syncInfo
                    .fetchVisitTypes(typeIds);
            // On a null response all work is skipped, the ids stay in typeIds, and the method
            // returns false.
            if (visitTypes != null) {
                success = true;
                // Make sure all custom-lists and canvas-images are cached locally
                for (DataStore.Settings2 vt : visitTypes) {
                    if (vt.options != null) {
                        for (DataStore.Option o : vt.options) {
                            if (o.templates != null) {
                                for (DataStore.Template t : o.templates) {
                                    // Ensure all required lists are available locally
                                    if (!StringUtils.isBlank(t.customListId)) {
                                        String listId = t.customListId;
                                        // Each list id is requested on its own in a one-element
                                        // set.
                                        HashSet<String> listIds = new HashSet<>();
                                        if (!StringUtils.isBlank(listId)) {
                                            listIds.add(listId);
                                        }
                                        if (!CustomListSync.fetchMissingCustomLists(context, listIds)) {
                                            success = false;
                                            // This break leaves only the template loop; the
                                            // success checks below then leave the option loop and
                                            // the visit-type loop in turn.
                                            break;
                                        }
                                    }
                                    // Ensure Canvases are available locally
                                    if (!StringUtils.isBlank(t.imageCanvasUrl)) {
                                        if (!FileCache.ensureSiteFile(context, t.imageCanvasUrl)) {
                                            success = false;
                                            break;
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
                }
                if (success) {
                    // All visit types of the batch are inserted in one transaction, so the rows
                    // are stored together or not at all.
                    SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (DataStore.Settings2 vt : visitTypes) {
                            VisitType type = new VisitType();
                            // Only insert VisitTypes not yet stored locally
                            if (!type.findByStringId(db, vt.typeId)) {
                                type.typeId = vt.typeId;
                                type.name = vt.name;
                                type.isGroup = vt.isGroup;
                                type.requireValidation = vt.requireValidation;
                                type.accompanied = vt.accompanied;
                                type.badgePrinting = vt.badgePrinting;
                                type.permissionRequired = vt.permissionRequired;
                                type.trackOut = vt.trackOut;
                                type.useOutComment = vt.useOutComment;
                                type.memo = vt.memo;
                                type.languageId = vt.languageId;
                                type.customFieldId = vt.customFieldId;
                                type.active = vt.active;
                                // The state date arrives as a string and is parsed and normalized
                                // before storing. refreshVisitTypes later compares this stored
                                // value with the server's date.
                                type.stateDate = StringUtils.normalizeDate(
                                        StringUtils.parseDate(vt.stateDate));
                                type.insert(db);

                                // Insert VisitSubForms
                                if (vt.options != null) {
                                    for (DataStore.Option option : vt.options) {
                                        VisitSubForm sf = new VisitSubForm();
                                        if (!sf.findByStringId(db, option.id)) {
                                            sf.id = option.id;
                                            // Children link to their parent by the parent's server
                                            // id (type id, option id, template id), not by a local
                                            // row id.
                                            sf.visitTypeId = vt.typeId;
                                            sf.rank = option.rank;
                                            sf.type = option.type;
                                            sf.isMandatory = option.isMandatory;
                                            sf.isVisitorName = option.isVisitorName;
                                            sf.isVisitorPicture = option.isVisitorPicture;
                                            sf.isVisitorCompany = option.isVisitorCompany;
                                            sf.customName = option.customName;
                                            sf.forCheckout = option.forCheckout;
                                            sf.insert(db);

                                            // Insert Custom-Fields
                                            if (option.templates != null) {
                                                for (DataStore.Template t : option.templates) {
                                                    VisitCustomField cf = new VisitCustomField();
                                                    if (!cf.findByStringId(db, t.id)) {
                                                        cf.id = t.id;
                                                        cf.visitSubFormId = option.id;
                                                        cf.name = t.name;
                                                        cf.mandatory = t.mandatory;
                                                        cf.rank = t.rank;
                                                        cf.type = t.type;
                                                        cf.imageCanvasUrl = t.imageCanvasUrl;
                                                        cf.customListId = t.customListId;
                                                        cf.tag = t.tag;
                                                        cf.insert(db);

                                                        // Insert custom-items
                                                        if (t.items != null) {
                                                            for (DataStore.CaptionItem p : t.items) {
                                                                VisitCustomFieldItem cfi = new VisitCustomFieldItem();
                                                                if (!cfi.findByStringId(db, p.id)) {
                                                                    cfi.id = p.id;
                                                                    cfi.visitCustomFieldId = t.id;
                                                                    cfi.caption = p.caption;
                                                                    cfi.rank = p.rank;
                                                                    cfi.insert(db);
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

                            // The id is removed whether or not the type was new, so a type that
                            // was already stored still counts as received.
                            typeIds.remove(vt.typeId);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }
            // Any id the server did not return leaves typeIds non-empty and turns the result
            // false.
            success = success && typeIds.isEmpty();
        }
        return success;
    }

    /**
     * Returns false when the state dates cannot be fetched or any batch import fails. Deletions of
     * outdated types made before the failure are kept.
     */
    public static boolean refreshVisitTypes(Context context) {
        boolean success = false;
        // Get state-dates of all VisitTypes available on the server
        List<Pair<String, Date>> stateDates = ServiceLocator.syncInfo
                .getStateDates();
        if (stateDates != null) {
            success = true;
            // Create a map of VisitType-ids and their stateDate
            HashMap<String, Date> visitTypesById = new HashMap<>();
            for (Pair<String, Date> type : stateDates) {
                visitTypesById.put(type.first, type.second);
            }

            // Compare local state-dates with current server state
            ArrayList<VisitType> currentTypes = DatabaseManager.queryAllWith(context, VisitType.class,
                    null, null, null);

            // Compare local dates with server-dates
            for (VisitType vt : currentTypes) {
                Date cd = visitTypesById.get(vt.typeId);
                // Matching dates keep the local type and drop its id from the map. Otherwise the
                // type is deleted, and its id, if the server lists it, stays in the map for
                // re-import.
                if (StringUtils.datesEqual(cd, vt.stateDate)) {
                    visitTypesById.remove(vt.typeId);
                } else {
                    // Local entry is outdated, delete it with its sub-forms and fields
                    DatabaseManager.deleteWhere(context, VisitCustomFieldItem.class,
                            "FK_VisitCustomField IN (SELECT Id FROM VisitCustomField WHERE " +
                                    "FK_VisitSubForm IN (SELECT Id FROM VisitSubForm WHERE " +
                                    "FK_VisitType=?))", new String[] { vt.typeId });
                    DatabaseManager.deleteWhere(context, VisitCustomField.class, "FK_VisitSubForm IN " +
                            "(SELECT Id FROM VisitSubForm WHERE FK_VisitType=?)",
                            new String[] { vt.typeId });
                    DatabaseManager.deleteWhere(context, VisitSubForm.class, "FK_VisitType=?",
                            new String[] { vt.typeId });
                    vt.deleteFromContext(context);
                }
            }

            // Missing VisitTypes only
            ArrayList<String> visitTypeIds = new ArrayList<>(visitTypesById.keySet());

            // Download missing VisitTypes from the server
            while (!visitTypeIds.isEmpty() && success) {
                int batchSize = 10;
                // For 23 ids the imports receive batches of 10, 10 and 3.
                if (visitTypeIds.size() < 10) { batchSize = visitTypeIds.size(); }
                ArrayList<String> currentBatch = new ArrayList<>(batchSize);
                // Move ids from the end of the list into the current batch
                int last = visitTypeIds.size() - 1;
                for (int i = 0; i < batchSize; i++) {
                    currentBatch.add(visitTypeIds.get(last));
                    visitTypeIds.remove(last);
                    last--;
                }
                // importVisitTypes removes the received ids from currentBatch. A failed or partial
                // batch ends the loop, and the method returns false.
                success = importVisitTypes(context, currentBatch);
            }
        }

        return success;
    }
}
