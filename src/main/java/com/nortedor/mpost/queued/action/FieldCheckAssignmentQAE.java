/*
 * Queued action that turns the assignment of a field check to a user into local records and a user
 * notification. read and write use the same order: user id, field check id, assigned date as an
 * int, then the field check list key. execute acts only when the assigned user is the current
 * session's user and the field check does not exist yet. It makes sure the field check list
 * exists, fetching the list and its items from the sync service inside a database transaction when
 * needed. It then saves the field check, broadcasts an update and posts a notification that opens
 * the field check selection screen.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.model4.FieldCheck;
import app.model4.FieldCheckItem;
import app.model4.FieldCheckList;
import app.model4.Session;
import androidx.core.app.NotificationCompat;
import app.sync.QueuedAction;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.sync.SessionManager;
import app.sync.TranslationManager;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TagIndexer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import com.nortedor.mpost.ui2.frm_fieldcheck_select;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FieldCheckAssignmentQAE
        extends QueuedAction {
    public FieldCheckAssignmentQAE() {
    }

    /**
     * Takes an int and discards it, leaving every field unset until read fills them.
     */
    public FieldCheckAssignmentQAE(int ignored) {
    }

    /**
     * Builds an assignment ready for write. write stores the date through dateToInt, so it comes
     * back in that int-based form.
     */
    public FieldCheckAssignmentQAE(String userId, String fieldCheckId, Date assignedDate, String fieldCheckKey) {
        this.userId = userId;
        this.fieldCheckId = fieldCheckId;
        this.assignedDate = assignedDate;
        this.fieldCheckKey = fieldCheckKey;
    }

    public String userId;
    public String fieldCheckId;
    public Date assignedDate;
    public String fieldCheckKey;

    @Override
    public final void read(ByteArrayUtils.ByteReader rdr)
            throws IOException {
        this.userId = rdr.readShortString();
        this.fieldCheckId = rdr.readShortString();
        this.assignedDate = StringUtils.intToDate(rdr.readInt());
        this.fieldCheckKey = rdr.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter wtr) {
        wtr.writeShortString(this.userId);
        wtr.writeShortString(this.fieldCheckId);
        wtr.writeInt(StringUtils.dateToInt(this.assignedDate));
        wtr.writeShortString(this.fieldCheckKey);
    }

    @Override
    public final boolean execute(Context appContext) {
        boolean ok = true;
        Session session = SessionManager.getSession();
        String sessionUserId = ((session == null) ? null : session.userId);
        // A null userId becomes an empty string, which cannot equal a session user id. With no
        // session, sessionUserId is null and the check fails.
        String assignedUserId = ((this.userId == null) ? "" : this.userId);
        boolean sameUser = assignedUserId.equals(sessionUserId);
        if (sameUser) {
            FieldCheck existingFieldCheck = DatabaseManager.findById(appContext, FieldCheck.class, this.fieldCheckId);
            // If the field check already exists, the action does nothing and still returns true.
            if (existingFieldCheck == null) {
                FieldCheckList existingFieldCheckList = DatabaseManager.findById(appContext, FieldCheckList.class, this.fieldCheckKey);
                if (existingFieldCheckList == null) {
                    DataStore.Reservation dataFieldCheckList = ServiceLocator.syncInfo.getSession(this.fieldCheckKey);
                    // This is the only false return. The list is neither stored locally nor known
                    // to the sync service, so nothing is saved.
                    if (dataFieldCheckList == null) {
                        return false;
                    }
                    // The list and its items are written in one transaction. If any save throws
                    // before setTransactionSuccessful, endTransaction in the finally block rolls
                    // them back.
                    SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(appContext);
                    transaction.beginTransaction();
                    try {
                        String dataFieldCheckListId = dataFieldCheckList.id;
                        FieldCheckList newFieldCheckList = new FieldCheckList(dataFieldCheckListId);
                        newFieldCheckList.name = dataFieldCheckList.name;
                        // The state date is parsed from text and then passed through dateToInt and
                        // intToDate, so it is stored in the same form that read produces for
                        // dates.
                        Date dataFieldCheckListDate = StringUtils.parseDate(dataFieldCheckList.stateDate);
                        int stateDateInt = StringUtils.dateToInt(dataFieldCheckListDate);
                        Date stateDate = StringUtils.intToDate(stateDateInt);
                        newFieldCheckList.stateDate = stateDate;
                        DatabaseManager.save(appContext, newFieldCheckList, true);
                        List<DataStore.Slot> dataFields = dataFieldCheckList.items;
                        if (dataFields != null) {
                            for (DataStore.Slot dataField : dataFields) {
                                // Items that already exist by id are left untouched, so such an
                                // item keeps whatever list id it had before.
                                FieldCheckItem existingFieldCheckItem = DatabaseManager.findById(appContext, FieldCheckItem.class, dataField.id);
                                if (existingFieldCheckItem == null) {
                                    FieldCheckItem newFieldCheckItem = new FieldCheckItem(dataField.id);
                                    newFieldCheckItem.name = dataField.name;
                                    newFieldCheckItem.rank = dataField.rank;
                                    newFieldCheckItem.fieldCheckListId = dataFieldCheckListId;
                                    DatabaseManager.save(appContext, newFieldCheckItem, true);
                                }
                            }
                        }
                        transaction.setTransactionSuccessful();
                    } finally {
                        transaction.endTransaction();
                    }
                }
                // The field check is saved outside the transaction, whether the list was found
                // locally or just created.
                FieldCheck newFieldCheck = new FieldCheck(this.fieldCheckId);
                newFieldCheck.scheduledDateUtc = this.assignedDate;
                newFieldCheck.fieldCheckListId = this.fieldCheckKey;
                newFieldCheck.supervisorId = this.userId;
                DatabaseManager.save(appContext, newFieldCheck, true);
                // The list is looked up again so that a newly created list's name is available for
                // the notification text.
                existingFieldCheckList = DatabaseManager.findById(appContext, FieldCheckList.class, this.fieldCheckKey);
                StringUtils.sendBroadcast(appContext, "Broadcast.FIELDCHECK_UPDATE", null);
                // UPDATE THE NOTIFICATION BAR
                NotificationCompat.Builder notificationBldr = new NotificationCompat.Builder(appContext, "FIELD_CHECK");
                notificationBldr.setAutoCancel(true);
                notificationBldr.setOngoing(false);
                notificationBldr.setPriority(Notification.PRIORITY_DEFAULT);
                notificationBldr.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                notificationBldr.setColor(Color.CYAN);
                notificationBldr.setVibrate(new long[]{0, 400, 200, 400, 1000});
                notificationBldr.setSmallIcon(2131165556);
                notificationBldr.setTicker(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_notification_ticker));
                notificationBldr.setContentTitle(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_notification_title));
                // With no list found, the notification body is an empty string.
                String fieldCheckListName = ((existingFieldCheckList == null) ? "" : existingFieldCheckList.name);
                notificationBldr.setContentText(fieldCheckListName);
                Intent intent = new Intent(appContext, frm_fieldcheck_select.class);
                intent.putExtra("CanAutoSelect", true);
                // On API 23 and later, FLAG_IMMUTABLE is added alongside FLAG_UPDATE_CURRENT.
                // Newer Android versions require pending intents to declare their mutability.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags = flags | PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, flags);
                notificationBldr.setContentIntent(contentIntent);
                NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id comes from TagIndexer for a fixed tag. A later notify with the same id
                // replaces the earlier notification.
                int notificationId = TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.NEW_FIELDCHECK");
                notificationManager.notify(notificationId, notificationBldr.build());
            }
        }
        // ok is never changed from true in this method; the only failure path is the early return
        // above.
        return ok;
    }
}
