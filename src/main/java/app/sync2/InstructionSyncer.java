/*
 * Downloads the instructions whose ids are missing locally and stores each one with its
 * authorization records. syncInstructions keeps only the ids that have no local InstructionRecord
 * and feeds them to saveInstructionBatch 20 at a time. It stops after the first batch that fails.
 * Each batch is fetched in one call and written in one transaction, with isNew stored as 1 or 0.
 */
package app.sync2;

import app.model4.InstructionAuthorizationRecord;
import app.model4.InstructionRecord;
import app.db.DatabaseManager;
import app.util.DataStore;
import app.util.ServiceLocator;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class InstructionSyncer {
    static final int BATCH_SIZE = 20;

    /**
     * Returns true when every id is already stored locally or when every batch succeeds.
     */
    public static boolean syncInstructions(final Context context, HashSet<String> idSet, boolean isNew) {
        ArrayList<String> requiredIds = new ArrayList<>();
        for (String id: idSet) {
            if (DatabaseManager.findById(context, InstructionRecord.class, id) == null) {
                requiredIds.add(id);
            }
        }
        boolean ok = true;
        while (!requiredIds.isEmpty() && ok) {
            int batchSize = Math.min(BATCH_SIZE, requiredIds.size());
            ArrayList<String> cloneList = new ArrayList<>(batchSize);
            // Batches are taken from the end of the list, so 45 missing ids give batches of 20, 20
            // and 5.
            int position = requiredIds.size() - 1;
            for (int i = 0; i < batchSize; ++i) {
                String value = requiredIds.get(position);
                requiredIds.remove(position--);
                cloneList.add(value);
            }
            ok = saveInstructionBatch(context, cloneList, isNew);
        }
        return ok;
    }

    /**
     * Returns true for an empty batch without calling the server. Otherwise it returns true only
     * when every requested id came back, because each returned instruction is removed from the
     * caller's batch list.
     */
    public static boolean saveInstructionBatch(Context context, ArrayList batch, boolean isNew){
        boolean ok = true;

        if (!batch.isEmpty()){
            List<DataStore.Invoice> syncedGrants = ServiceLocator.syncInfo.fetchInstructions(batch);
            if (null != syncedGrants) {
                SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
                transaction.beginTransaction();
                try {
                    for (DataStore.Invoice instruction : syncedGrants) {
                        // An instruction that is already stored is not rewritten, but its
                        // authorization records below are still inserted.
                        InstructionRecord localInstruction = DatabaseManager.findById(context, InstructionRecord.class, instruction.id);
                        if (null == localInstruction) {
                            // insert instruction
                            localInstruction = new InstructionRecord(instruction.id);
                            localInstruction.title = instruction.title;
                            localInstruction.category = instruction.category;
                            localInstruction.topic = instruction.topic;
                            localInstruction.topicLanguageId = instruction.topicLanguageId;
                            String type = instruction.type;
                            if (null != type) {
                                // Strips the fixed prefix, whose length is 24, so
                                // "$Global.InstructionType.Video" becomes "Video". Values without
                                // the prefix are kept unchanged.
                                if (type.startsWith("$Global.InstructionType.")) {
                                    type = type.substring(24);
                                }
                            }
                            localInstruction.type = type;
                            String module = instruction.module;
                            if (null != module) {
                                // Modules are treated the same way, with the 26-character prefix
                                // removed.
                                if (module.startsWith("$Global.InstructionModule.")) {
                                    module = module.substring(26);
                                }
                            }
                            localInstruction.module = module;
                            localInstruction.body = instruction.body;
                            localInstruction.pdfUrl = instruction.pdfUrl;
                            localInstruction.awsVideo = instruction.awsVideo;
                            localInstruction.rank = instruction.rank;
                            localInstruction.stateDate = instruction.stateDate;
                            // The boolean is stored as an integer flag.
                            localInstruction.isNew = isNew ? 1 : 0;
                            DatabaseManager.save(context, localInstruction, true);
                        }
                        // insert authorization records
                        List<DataStore.Payment> authorizations = instruction.authorizations;
                        if (null != authorizations && !authorizations.isEmpty()) {
                            for (DataStore.Payment data : instruction.authorizations) {
                                InstructionAuthorizationRecord auth = new InstructionAuthorizationRecord();
                                auth.instructionId = instruction.id;
                                auth.accessLevel = data.accessLevel;
                                auth.objectId = data.objectId;
                                auth.canView = data.canView;
                                auth.insert(transaction);
                            }
                        } else {
                            // An instruction without authorizations gets one default record:
                            // access level 0, no object id, and canView true.
                            InstructionAuthorizationRecord auth = new InstructionAuthorizationRecord();
                            auth.instructionId = instruction.id;
                            auth.accessLevel = 0;
                            auth.objectId = null;
                            auth.canView = true;
                            auth.insert(transaction);
                        }
                        // Crossing the id off the batch is what makes the emptiness check below
                        // meaningful.
                        batch.remove(instruction.id);
                    }
                    transaction.setTransactionSuccessful();
                } finally {
                    transaction.endTransaction();
                }
            }
            // A null fetch, or ids missing from the reply, leaves the batch non-empty and makes
            // the result false.
            ok = batch.isEmpty(); // if not empty then error
        }
        return ok;
    }
}
