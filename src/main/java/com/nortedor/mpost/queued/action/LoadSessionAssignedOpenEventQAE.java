/*
 * Queued action that reconciles locally stored assigned open events with the task list from the
 * sync service. For a session found by its key, it deletes local assignments whose id is absent
 * from the list. It then gathers the event ids and starting user ids the tasks reference,
 * downloads those events and syncs those users. Only after that does it insert tasks not yet
 * stored, packing their product entries into an item bundle. A null task list, or a failed
 * download or user sync, returns false, but deletions made before the failure remain.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;
import app.model2.Attachment2;
import app.model2.ItemBundle;
import app.model4.AssignedOpenEvent;
import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.JobNotifications;
import app.sync.SessionManager;
import app.sync2.EventSync;
import app.sync2.UserSync;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LoadSessionAssignedOpenEventQAE
        extends QueuedAction {
    public LoadSessionAssignedOpenEventQAE() {
    }

    public LoadSessionAssignedOpenEventQAE(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String sessionKey;

    @Override
    public final void read(ByteArrayUtils.ByteReader rdr)
            throws IOException {
        this.sessionKey = rdr.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter wtr) {
        wtr.writeShortString(this.sessionKey);
    }

    @Override
    public final boolean execute(Context appContext) {
        boolean ok = true;

        Session session = SessionManager.getSessionForUser(this.sessionKey);
        if (session != null) {
            List<DataStore.Task> dataTaskList = null;
            dataTaskList = ServiceLocator.syncInfo.getLedger();

            if (dataTaskList == null) {
                ok = false;
            } else {

                // Remove local assignments that the server no longer lists
                List<AssignedOpenEvent> existingRecords = null;
                // Every stored row is checked against the server list. A row with a null id is
                // always deleted, because it cannot match any task.
                existingRecords = DatabaseManager.queryAllWith(appContext, AssignedOpenEvent.class, null, null, null);
                for (AssignedOpenEvent openEvent : existingRecords) {
                    boolean assignmentIsPreserved = false;
                    String assignIdValue = openEvent.id;
                    if (assignIdValue != null) {
                        List<DataStore.Task> recentRecords = dataTaskList;
                        // This is a linear search for each stored row, so it costs stored rows
                        // times tasks comparisons.
                        for (DataStore.Task task : recentRecords) {
                            boolean idFound = assignIdValue.equals(task.id);
                            if (idFound) {
                                assignmentIsPreserved = true;
                                break;
                            }
                        }
                    }
                    if (!assignmentIsPreserved) {
                        openEvent.deleteFromContext(appContext);
                    }
                }

                // The sets drop duplicates, so each event and each user is requested once even
                // when many tasks share them.
                HashSet<String> eventIdSet = new HashSet<String>();
                HashSet<String> creatorSet = new HashSet<String>();

                List<DataStore.Task> recentRecords = dataTaskList;
                for (DataStore.Task task : recentRecords) {
                    String eventId = null, startUserId = null;
                    boolean keyValid = false;
                    eventId = task.eventId;
                    keyValid = (!StringUtils.isNullOrEmpty(eventId));
                    if (keyValid) {
                        eventIdSet.add(eventId);
                    }
                    startUserId = task.startUserId;
                    keyValid = (!StringUtils.isNullOrEmpty(startUserId));
                    if (keyValid) {
                        creatorSet.add(startUserId);
                    }
                }

                if (!EventSync.downloadEvents(appContext, eventIdSet)) {
                    ok = false;
                }

                // Users are synced only if the event download succeeded. A failure in either step
                // skips all inserts and the broadcast.
                if (ok && !UserSync.syncUserIds(appContext, creatorSet)) {
                    ok = false;
                }

                boolean insertedAny = false;
                if (ok) {
                    for (DataStore.Task task : recentRecords) {
                        String recordId = task.id;
                        // A task with no id is not inserted, and in the pass above it also cannot
                        // keep a stored row alive.
                        if (StringUtils.isNullOrEmpty(recordId)) {
                            continue;
                        }

                        AssignedOpenEvent openEvent = new AssignedOpenEvent();

                        // Check for an existing record
                        boolean loadedRecord = openEvent.loadByStringId(appContext, recordId);
                        if (loadedRecord) {
                            continue;
                        }

                        openEvent.id = task.id;
                        openEvent.startDate = task.startDate;
                        openEvent.overdueDate = task.overdueDate;
                        openEvent.eventId = task.eventId;
                        openEvent.startUserId = task.startUserId;
                        openEvent.customFieldValue = task.customFieldValue;

                        ItemBundle extraData = null;
                        if (task.products != null) {
                            ArrayList<Attachment2> dbProducts = new ArrayList<Attachment2>();
                            // The cast requires products to be an ArrayList.
                            ArrayList<DataStore.Product> remoteProducts = (ArrayList<DataStore.Product>) task.products;
                            for (DataStore.Product product : remoteProducts) {
                                // A null product still adds an empty Attachment2, so the list
                                // stays the same length as the source.
                                Attachment2 dbProduct = new Attachment2(0);
                                if (product != null) {
                                    dbProduct.name = product.name;
                                    dbProduct.kind = product.kind;
                                    // Product fields map across as follows: textValue to mimeType,
                                    // intValue to size, timeValue to addedDate and boolValue to
                                    // synced.
                                    dbProduct.mimeType = product.textValue;
                                    dbProduct.size = product.intValue;
                                    dbProduct.addedDate = product.timeValue;
                                    dbProduct.synced = product.boolValue;
                                }
                                dbProducts.add(dbProduct);
                            }
                            extraData = new ItemBundle();
                            extraData.items = dbProducts;
                        }
                        // With no product list, extraData stays null rather than being an empty
                        // bundle.
                        openEvent.extraData = extraData;

                        openEvent.insertFromContext(appContext);
                        insertedAny = true;
                    }
                }

                if (ok) {
                    StringUtils.sendBroadcast(appContext, "Broadcast.ASSIGNEDOPENEVENT_CHANGE", null);
                    // The argument is true when nothing was inserted, for example when every task
                    // was already stored.
                    JobNotifications.updateAssignedEventsNotification(!insertedAny);
                }
            }
        }

        return ok;
    }
}
