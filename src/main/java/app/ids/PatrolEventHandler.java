/*
 * Turns server push commands into local work on the shared application context and the current
 * session. Each IPatrolManager method copies its push fields into a small request object
 * (SyncConfig, UploadBatch, UploadTask, SyncRequest, SyncEvent, SyncRecord, SyncTimestamp or
 * SessionHandle) and calls the matching SyncManager method. For pushes that expect an answer,
 * result() turns the returned SyncToken into a CommandResult. State is shared through
 * AppBootstrap.appContext, SessionManager.getSession() and the PushToTalkManager singleton.
 * Channel switches leave the calling thread: a SessionRefreshTask runs on a new Thread, updates
 * the session, then joins or leaves the channel.
 */
package app.ids;

import com.nortedor.mpost.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import app.audio.PushToTalkManager;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model2.BlankFieldValue;
import app.model2.FieldValueBase;
import app.model2.GpsFieldValue;
import app.model2.PhotoItem;
import app.model2.RoundStrips;
import app.model2.Task;
import app.model2.TextStep;
import app.model4.FieldCheck;
import app.model4.NearbyLwpAlert;
import app.model4.PttChannel;
import app.model4.Round;
import app.model4.Session;
import app.model4.TaskRecord;
import app.model4.TaskStep;
import androidx.core.app.NotificationCompat;
import app.sync.AppBootstrap;
import app.sync.NearbyLwpAlerts;
import app.sync.SessionManager;
import app.sync.TourManager;
import app.sync.TranslationManager;
import app.sync2.DeliveredMessageSync;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.SyncManager;
import app.util.TagIndexer;

import com.nortedor.mpost.queued.action.FieldCheckAssignmentQAE;
import com.nortedor.mpost.queued.action.LoadSessionAssignedOpenEventQAE;
import com.nortedor.mpost.queued.action.LoadSessionTripQAE;
import com.nortedor.mpost.queued.action.SynchronizeTrainingSessionsQAE;
import com.nortedor.mpost.queued.action.UserTaskAssignmentQAE;
import com.nortedor.mpost.ui2.frm_certifiedmessage;

import com.nortedor.shared.IPatrolManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles sync commands. Most methods only broadcast a poll request, and only when an application
 * context exists. The others build tasks, assignments, alerts, notifications or channel changes
 * and report the outcome in a SyncToken. As the IPatrolManager that the server's push commands
 * call (Repository.getPatrolManager), each push hands its data to the matching method.
 */
public final class PatrolEventHandler implements SyncManager, IPatrolManager {
    public static PatrolEventHandler instance = null;

    /**
     * Block type picks the field value: 1 photo, 2 gps, 3 text, anything else blank. Photo and
     * blank blocks read no data. Every result gets its key from the block id. An IOException from
     * reading block data reaches the caller.
     */
    public static FieldValueBase createTaskItem(Task task, TransferBlock block) throws IOException {
        FieldValueBase voItem = null;
        switch (block.type) {
            case 1: // photo
                voItem = new PhotoItem(task);
                break;
            case 2: // gps
                GpsFieldValue gpsItem = new GpsFieldValue(task);
                voItem = gpsItem;

                // The gps data holds seven short strings in a fixed order, and the reader consumes
                // them one after another, so reordering these reads shifts every later value.
                ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(block.data);
                gpsItem.valueOne = reader.readShortString();
                gpsItem.valueTwo = reader.readShortString();
                gpsItem.valueThree = reader.readShortString();
                gpsItem.valueFour = reader.readShortString();
                gpsItem.valueFive = reader.readShortString();
                gpsItem.valueSix = reader.readShortString();
                gpsItem.valueSeven = reader.readShortString();

                // optional nested block holding the coordinates
                if (reader.hasRemaining()) {
                    // What is left after the seven strings is read as one nested byte block, and a
                    // new reader over that block replaces the outer reader.
                    reader = new ByteArrayUtils.ByteReader(reader.readBytes());

                    // An empty nested block leaves latitude, longitude and hasGps unset, so only a
                    // block with data marks the item as having a position.
                    if (reader.hasRemaining()) {
                        gpsItem.latitude = reader.readDouble();
                        gpsItem.longitude = reader.readDouble();
                        gpsItem.hasGps = true;
                    }
                }
                break;
            case 3: // text
                TextStep txtItem = new TextStep(task);
                voItem = txtItem;
                // This reuses the reader variable declared in case 2, which a Java switch scopes
                // over every case. Text data holds only the label, and any further bytes are
                // ignored.
                reader = new ByteArrayUtils.ByteReader(block.data);
                txtItem.label = reader.readShortString();
                break;
            default: // unknown type
                voItem = new BlankFieldValue(task);
        }

        // set common fields
        voItem.entity.key = String.valueOf(block.id);

        return voItem;
    }

    @Override
    public SyncToken findSession(String sessionId) {
        SyncToken res = new SyncToken();

        boolean success = false;
        // Holds the TourManager class lock, so the lookup and endRound run as one step with
        // respect to other code that locks on the same class.
        synchronized (TourManager.class) {
            if (!StringUtils.isEmpty(sessionId)) {
                Context context = AppBootstrap.appContext;
                RoundStrips strip = TourManager.loadCurrentTour();
                String roundId = null;
                if (strip != null) {
                    roundId = strip.getId();
                }
                // Check if the reference is set on the round description
                if (!StringUtils.isEmpty(roundId)) {
                    // The strip holds a local round id, but the push carries a server id. A Round
                    // that is not found clears roundId so it cannot match.
                    Round round = DatabaseManager.findById(context, Round.class, roundId);
                    if (round != null) {
                        roundId = round.serverId;
                    } else {
                        roundId = null;
                    }
                } else {
                    roundId = null;
                }
                // If they match then delete the tour
                if (sessionId.equals(roundId)) {
                    // Check if the current tour is on hold
                    boolean isTourOnHold = TourManager.isTourOnHold(strip);
                    if (isTourOnHold) {
                        // The stored on-hold tour id is cleared only when this tour is the one on
                        // hold. The clearing happens before endRound runs.
                        ServiceLocator.preferences.putStringValue(context, "ON_HOLD_TOUR_ID", null);
                    }
                    TourManager.endRound(null, null, null);
                    StringUtils.sendBroadcast(context, "TourManager.BROADCAST_TOUR_ENDED", null);
                    success = true;
                }
            }
        }
        res.success = success;

        return res;
    }

    @Override
    public void clearSessions() {
        Session session = SessionManager.getSession();
        if (session != null) {
            MPostHelper.requestUpload(
                    new SynchronizeTrainingSessionsQAE(session.id));
        }
    }

    @Override
    public void closeAll() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_VISITOR", null);
        }
    }

    @Override
    public void removeSession(String sessionId) {
        // Reached from notifyCampaignOccurrenceChange. The occurrence id travels in the broadcast
        // bundle so the receiver can poll that one occurrence.
        Context context = AppBootstrap.appContext;
        if (context != null) {
            Bundle data = new Bundle();
            data.putString("SynchronizationService.CAMPAIGNOCCURRENCE_ID", sessionId);
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_CAMPAIGNOCCURRENCE", data);
        }
    }

    @Override
    public void startSync() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_PLANNED_VISIT", null);
        }
    }

    @Override
    public void attach(Context context, SyncConfig config) {
        PreferenceStore preferences = ServiceLocator.preferences;
        // do not save deviceId if blank
        if (!StringUtils.isEmpty(config.guardroomId)) {
            String deviceId = config.deviceId;
            if (null == deviceId) {
                deviceId = "";
            }
            deviceId = deviceId.trim();
            if (!StringUtils.isEmpty(deviceId) && !deviceId.equals(preferences.readString(context, "DEVICE_ID"))) {
                preferences.putStringValue(context, "DEVICE_ID", deviceId);
            }
        }
        preferences.putStringValue(context, "DEVICE_NAME", config.deviceName);
        preferences.putBooleanValue(context, "DEVICE_CANUNASSIGN", config.canUnassign);
        preferences.putStringValue(context, "GUARDROOM_NAME", config.guardroomName);
        preferences.putStringValue(context, "SITE_ID", config.siteId);
        preferences.putStringValue(context, "GUARDROOM_ID", config.guardroomId);
        preferences.putStringValue(context, "USER_ID", config.userId);
        Date date = StringUtils.currentDate(context);
        // Stores the assignment time as epoch milliseconds taken from StringUtils.currentDate.
        preferences.putLongValue(date.getTime(), context, "LAST_ASSIGNMENT_DATE");
        SessionManager.refreshAssignment(context);
    }

    @Override
    public SyncToken startUpload(UploadBatch batch) {
        SyncToken token = new SyncToken();
        token.success = false;
        token.status = 1;
        // Replace any existing entity with a new one
        Task task = MPostHelper.loadEntity(Task.class, TaskRecord.class, String.valueOf(batch.taskId));
        if (task != null) {
            task.delete();
        }
        task = new Task();
        task.entity.key = String.valueOf(batch.taskId);
        TaskRecord record = task.entity;
        record.type = batch.type;
        record.category = batch.category;
        record.name = batch.name;
        record.description = batch.description;
        // Get the associated items
        try {
            // Steps are ranked in block order, because rank is set to the list size before each
            // add. Three blocks get ranks 0, 1 and 2.
            for (TransferBlock block : batch.steps) {
                FieldValueBase fieldValue = createTaskItem(task, block);
                ArrayList<FieldValueBase> steps = task.getSteps();
                fieldValue.entity.taskId = task.getId();
                fieldValue.entity.rank = steps.size();
                steps.add(fieldValue);
            }
        } catch (IOException e) {
            // A block that cannot be read ends the call with status 1 before anything is synced.
            // An old task deleted above stays deleted.
            return token;
        }
        // Update the data
        task.sync(null, true);
        for (FieldValueBase cItem : task.getSteps()) {
            cItem.sync(null, true);
        }
        token.success = false;
        token.status = 0;

        // check to see if user has not changed since this was uploaded to the user/phone
        String username = null;
        if (!StringUtils.isEmpty(batch.userName)) {
            Session session = SessionManager.getSession();
            if (session != null) {
                username = session.userId;
            }
            // The batch user must equal the current session's userId. With no session, username
            // stays null, so the result is status 5.
            if (batch.userName.equals(username)) {
                UserTaskAssignmentQAE action = new UserTaskAssignmentQAE(0);
                action.userName = batch.userName;
                action.taskId = task.getDuration();
                MPostHelper.requestUpload(action);
                token.success = true;
            } else {
                token.status = 5;
            }

        } else {
            // error invalid user id provided in command
            token.status = 1;
        }
        // Delete the task on failure
        if (!token.success) {
            // A rejected assignment leaves no saved task behind: the task synced above is deleted
            // again.
            task.delete();
        }
        return token;
    }

    @Override
    public void stopSync() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_LOCKCHANGE", null);
        }
    }

    @Override
    public void deleteRecord(String recordId) {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            Bundle data = new Bundle();
            data.putString("SynchronizationService.CAMPAIGNELEMENT_ID", recordId);
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_CAMPAIGNELEMENT", data);
        }
    }

    @Override
    public SyncToken queueRequest(SyncKey config) {
        SyncToken com;
        com = new SyncToken();
        String channelId = PushToTalkManager.getInstance().currentChannel;
        if (channelId == null) channelId = "";
        if (channelId.equals(config.channelId)) {
            com.success = true;

            String deviceId = null;
            Session session = SessionManager.getSession();
            if (session != null) deviceId = session.deviceId;
            PttChannel channel = new PttChannel();
            Context context = AppBootstrap.appContext;
            // When no channel is found, channel becomes null and the refresh task gets a null id,
            // which makes it leave the channel and clear the members.
            if (!channel.loadByStringId(context, deviceId)) channel = null;
            channelId = null;
            if (channel != null) channelId = channel.channelId;
            String channelName = null;
            if (channel != null) channelName = channel.channelName;

            Runnable task = new SessionRefreshTask(channelId, channelName, 0, false);
            Thread thread = new Thread(task);
            thread.start();
        }
        return com;
    }

    @Override
    public void retryPending() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_POSTORDER", null);
        }
    }

    @Override
    public void notifyFinished() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_MISSIONCHANGE", null);
        }
    }

    @Override
    public void checkQueue() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_VISITPERMISSION", null);
        }
    }

    @Override
    public SyncToken scheduleTrack(SyncEvent event) {
        SyncToken token = new SyncToken();
        if (PushToTalkManager.getInstance().state != PushToTalkManager.State.NotAvailable) {
            token.success = true;
            String channelId = PushToTalkManager.getInstance().currentChannel;
            if (channelId == null) channelId = "";
            if (!channelId.equals(event.channelId)) {
                Thread thread = new Thread(
                        new SessionRefreshTask(event.channelId, event.channelName, event.mode, true)
                );
                thread.start();
            }
        }
        return token;
    }

    @Override
    public void resetQueue() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_SCHEDULED_EVENT", null);
        }
    }

    @Override
    public SyncToken startSession(SessionHandle handle) {
        // Lookup the task
        SyncToken token = new SyncToken();
        token.success = false;
        Task task = MPostHelper.loadEntity(Task.class, TaskRecord.class, String.valueOf(handle.id));
        token.success = (task != null);
        if (task != null) {
            task.delete();
        } else {
            task = new Task();
            task.entity.key = String.valueOf(handle.id);
        }
        // remove any existing notifications
        Context context = AppBootstrap.appContext;
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // task notification ids keep the low 24 bits of the task id, prefixed with 0x1000000
            int notificationCode = (int) task.getDuration() & 0xFFFFFF;
            // For example, a value of 0x12345678 is cast to int and masked to 0x345678, and the
            // prefix then makes it 0x1345678.
            notificationCode |= 0x1000000;

            // Cancels this task's notification and broadcasts the task change, whether or not the
            // task existed.
            manager.cancel(notificationCode);
            // ensure task is updated
            StringUtils.sendBroadcast(context, "Broadcast.TASK_CHANGE", null);
        }
        return token;
    }

    @Override
    public void pauseSync() {
        Session session = SessionManager.getSession();
        if (session != null) {
            MPostHelper.requestUpload(
                    new LoadSessionTripQAE(session.id));
        }
    }

    @Override
    public void resumeSync() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_PERSON", null);
        }
    }

    @Override
    public void cancelAll() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_PARKING_VEHICLE", null);
        }
    }

    @Override
    public void setListener(SyncRecord record) {
        Session session = SessionManager.getSession();
        Context context = AppBootstrap.appContext;
        if (session != null && context != null) {
            NearbyLwpAlert alert = new NearbyLwpAlert();
            // create the record
            alert.alertUserId = record.userId;
            alert.alertType = record.type;
            alert.alertTime = record.time;
            alert.alertGpsLatitude = record.latitude;
            alert.alertGpsLongitude = record.longitude;
            alert.insertFromContext(context);
            // and now reload the cache
            NearbyLwpAlerts.NearbyLwpCache.refreshAlerts(context);
        }
    }

    @Override
    public void clearListeners() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_PARKING_VIOLATION", null);
        }
    }

    @Override
    public SyncToken startDownload(SyncRequest request) {
        SyncToken com = new SyncToken();
        Context context = AppBootstrap.appContext;
        com.success = false;
        com.status = 2;
        if (context != null) {
            DataStore.Ticket ticket = new DataStore.Ticket();
            ticket.id = request.messageId;
            ticket.message = request.messageText;
            ticket.expirationTime = request.sentAt;
            if (DeliveredMessageSync.storeDeliveredMessage(context, ticket)) {
                com.success = true;
                com.status = 0;
                StringUtils.sendBroadcast(context, "Broadcast.CERTIFIEDMESSAGE_CHANGE", null);

                // Create the notification for the item
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CERTIFIED_MESSAGE");
                builder.setAutoCancel(false);
                // An ongoing notification that does not auto-cancel stays in the shade when
                // tapped, until the app cancels it.
                builder.setOngoing(true);
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                // Android reads this array as alternating off and on times in milliseconds: start
                // at once, vibrate 400, pause 200, vibrate 400, pause 1000.
                builder.setVibrate(new long[]{0, 400, 200, 400, 1000});
                builder.setSmallIcon(R.drawable.icon_48);
                builder.setTicker(TranslationManager.getTranslation(StringIds.mpost_certifiedmessage_notification_ticker));
                builder.setContentTitle(TranslationManager.getTranslation(StringIds.mpost_certifiedmessage_notification_title));
                builder.setContentText(ticket.message);

                // Set the action
                Intent intent = new Intent(context, frm_certifiedmessage.class);
                intent.putExtra("CertifiedMessageID", String.valueOf(ticket.id));
                // FLAG_IMMUTABLE exists from API 23, so it is added only there. With request code
                // 0 and FLAG_UPDATE_CURRENT, each new message rewrites the extras of the same
                // pending intent, so the tap opens the latest message id.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT));

                // Issue the notification
                int indexable = TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.CERTIFIEDMESSAGE");
                Notification notification = builder.build();
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(indexable, notification);

            } else {
                com.status = 1;
            }
        }
        return com;
    }

    @Override
    public SyncToken startTransfer(UploadTask task) {
        SyncToken res = new SyncToken();
        Context context = AppBootstrap.appContext;
        res.success = false;
        res.status = 1;
        if (context != null) {
            if (StringUtils.isEmpty(task.userId) ||
                    StringUtils.isEmpty(task.fieldCheckId) ||
                    task.assignedDate == null ||
                    StringUtils.isEmpty(task.fieldCheckKey)) {
                res.status = 1;
            } else {
                // check to see if user has not changed since this was uploaded to the user/phone
                String username = null;
                Session session = SessionManager.getSession();
                if (session != null) {
                    username = session.userId;
                }
                if (task.userId.equals(username)) {
                    // The assignment is queued only when no FieldCheck with this id is stored
                    // locally, so a repeated push does not queue it twice.
                    if (DatabaseManager.findById(context, FieldCheck.class, task.fieldCheckId) == null) {
                        FieldCheckAssignmentQAE action = new FieldCheckAssignmentQAE(0);
                        action.userId = task.userId;
                        action.fieldCheckId = task.fieldCheckId;
                        action.assignedDate = task.assignedDate;
                        action.fieldCheckKey = task.fieldCheckKey;
                        MPostHelper.requestUpload(action);
                        res.success = true;
                        res.status = 0;
                    } else {
                        // error checklist already assigned to user
                        res.status = 5;
                    }
                } else {
                    // error invalid user id provided in command
                    res.status = 4;
                }
            }
        } else {
            // no application context
            res.status = 7;
        }
        return res;
    }

    @Override
    public void flushAll() {
        Session session = SessionManager.getSession();
        if (session != null) {
            MPostHelper.requestUpload(
                    new LoadSessionAssignedOpenEventQAE(session.id));
        }
    }

    @Override
    public void waitIdle() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_BUNCHEVENT", null);
        }
    }

    @Override
    public void setService(SyncTimestamp data) {
        Session session = SessionManager.getSession();
        if (session == null) return;

        Context context = AppBootstrap.appContext;
        Date now = StringUtils.currentDate(context);
        if (data.date.before(now)) return;
        ServiceLocator.trackingService.createAlarm(context, data.timerDuration, data.date);

        // The broadcast follows createAlarm, so receivers see the new alarm.
        StringUtils.sendBroadcast(context, "Broadcast.URGENT_TIMER_CHANGE", null);
    }

    @Override
    public void dispose() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_NEW_MESSAGE", null);
        }
    }

    @Override
    public void setToken(String sessionId) {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            Bundle data = new Bundle();
            data.putString("SynchronizationService.CAMPAIGNELEMENTINSPECTION_ID", sessionId);
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_CAMPAIGNELEMENTINSPECTION", data);
        }
    }

    @Override
    public void refresh() {
        Context context = AppBootstrap.appContext;
        if (context != null) {
            StringUtils.sendBroadcast(context, "PatrolManager.POLL_VISITORTAG", null);
        }
    }

    // IPatrolManager: the server's pushes, by command

    private static CommandResult result(SyncToken token) {
        // Maps the token one to one. For example, startTransfer's status 4 becomes ErrorCode 4
        // with Success false.
        CommandResult result = new CommandResult();
        result.Success = token.success;
        result.ErrorCode = token.status;
        return result;
    }

    @Override
    public void setAssignment(Context context, SetAssignmentData data) {
        SyncConfig config = new SyncConfig();
        config.deviceId = data.DeviceID;
        config.deviceName = data.DeviceName;
        config.canUnassign = data.CanUnassign;
        config.guardroomName = data.GuardroomName;
        config.siteId = data.SiteID;
        config.guardroomId = data.GuardroomID;
        config.userId = data.UserID;
        attach(context, config);
    }

    @Override
    public CommandResult tryUserTaskAssigment(TryUserTaskAssignmentData data) {
        UploadBatch batch = new UploadBatch();
        batch.taskId = data.TaskID;
        batch.userName = data.UserID;
        batch.type = data.Type;
        batch.name = data.Name;
        batch.category = data.Category;
        batch.description = data.Description;
        // Builds one TransferBlock per step in push order. startUpload turns that order into step
        // ranks, and TypeBuffer is the data that createTaskItem parses.
        for (TryUserTaskAssignmentTaskStep step : data.TaskSteps) {
            TransferBlock block = new TransferBlock();
            block.id = step.TaskStepID;
            block.type = step.Type;
            block.data = step.TypeBuffer;
            batch.steps.add(block);
        }
        return result(startUpload(batch));
    }

    @Override
    public CommandResult cancelUserTaskProposal(CancelUserTaskProposalData data) {
        SessionHandle handle = new SessionHandle();
        // Only the task id is needed; startSession deletes the task and clears its notification.
        handle.id = data.TaskID;
        return result(startSession(handle));
    }

    @Override
    public CommandResult tryFieldCheckAssignment(TryFieldCheckAssignmentData data) {
        UploadTask task = new UploadTask();
        task.userId = data.UserID;
        task.fieldCheckId = data.FieldCheckGUID;
        task.assignedDate = data.ScheduledTimeUTC;
        task.fieldCheckKey = data.FieldCheckListGUID;
        return result(startTransfer(task));
    }

    @Override
    public CommandResult dispatchCertifiedMessage(DispatchCertifiedMessageData data) {
        SyncRequest request = new SyncRequest();
        request.messageId = data.CertifiedMessageRecipientID;
        request.messageText = data.Message;
        request.sentAt = data.ExpirationTime;
        return result(startDownload(request));
    }

    @Override
    public CommandResult notifyRoundEnded(String patrolRoundId) {
        return result(findSession(patrolRoundId));
    }

    @Override
    public CommandResult pttChannelSummon(PttChannelSummonData data) {
        SyncEvent event = new SyncEvent();
        // Only the channel id and name are set, so scheduleTrack runs with whatever mode the new
        // SyncEvent holds by default.
        event.channelId = data.ChannelGuid;
        event.channelName = data.ChannelName;
        return result(scheduleTrack(event));
    }

    @Override
    public void dispatchNearbyLwpAlert(DispatchNearbyLwpAlertData data) {
        SyncRecord record = new SyncRecord();
        record.userId = data.AlertUserID;
        record.type = data.AlertType;
        record.time = data.AlertTime;
        record.latitude = data.AlertGpsLatitude;
        record.longitude = data.AlertGpsLongitude;
        setListener(record);
    }

    @Override
    public void setUrgentProofOfLifeTimer(SetUrgentProofOfLifeTimerData data) {
        SyncTimestamp timer = new SyncTimestamp();
        timer.timerDuration = data.DurationSeconds;
        timer.date = data.AlertTime;
        setService(timer);
    }

    /** No handling for these two here: no result is sent. */
    @Override
    public CommandResult tryStartRoundWithUser(TryStartRoundWithUserData data) {
        return null;
    }

    @Override
    public CommandResult notifyVirtualCloseProtectionChanged(NotifyVirtualCloseProtectionChangedData data) {
        return null;
    }

    @Override
    public void notifyBoundVehicleDataChange() {
    }

    /**
     * Each notify method from here on forwards to one method above whose name does not match the
     * command, for example parking vehicles to cancelAll and trips to pauseSync.
     */
    @Override
    public void notifyParkingVehicleChange() {
        cancelAll();
    }

    @Override
    public void notifyParkingViolationChange() {
        clearListeners();
    }

    @Override
    public void notifyTripChanged() {
        pauseSync();
    }

    @Override
    public void notifyScheduledEventChange() {
        resetQueue();
    }

    @Override
    public void notifyAssignedOpenEventsChanged() {
        flushAll();
    }

    @Override
    public void notifyVisitorChange() {
        closeAll();
    }

    @Override
    public void notifyVisitorTagChange() {
        refresh();
    }

    @Override
    public void notifyCampaignOccurrenceChange(String occurrenceGuid) {
        removeSession(occurrenceGuid);
    }

    @Override
    public void notifyCampaignElementChange(String elementGuid) {
        deleteRecord(elementGuid);
    }

    @Override
    public void notifyCampaignElementInspectionChange(String elementInspectionGuid) {
        setToken(elementInspectionGuid);
    }

    @Override
    public void notifyVisitPermissionChange() {
        checkQueue();
    }

    @Override
    public void notifyLockChange() {
        stopSync();
    }

    @Override
    public void notifyNewMessage() {
        dispose();
    }

    @Override
    public void notifyTrainingSessionChanged() {
        clearSessions();
    }

    @Override
    public void notifyPlannedVisitChange() {
        startSync();
    }

    @Override
    public void notifyMissionChange() {
        notifyFinished();
    }

    @Override
    public void notifyPersonChange() {
        resumeSync();
    }

    @Override
    public void notifyPostOrderChange() {
        retryPending();
    }

    @Override
    public void notifyBunchEventChange() {
        waitIdle();
    }

    /**
     * Runnable that records the target channel in the session, then joins or leaves the
     * push-to-talk channel. It runs on its own Thread, so the push call returns before the channel
     * work finishes.
     */
    public static final class SessionRefreshTask implements Runnable {
        public final String channelId;
        public final String channelName;
        public final int mode;
        public final boolean useSecondary;

        public SessionRefreshTask(String channelId, String channelName, int mode, boolean useSecondary) {
            this.channelId = channelId;
            this.channelName = channelName;
            this.mode = mode;
            this.useSecondary = useSecondary;
        }

        @Override
        public void run() {
            Session session = SessionManager.getSession();
            if (session != null) {
                // With useSecondary, only note changes and deviceId keeps the channel that
                // queueRequest later looks up. Otherwise deviceId takes the channel and note is
                // cleared.
                if (useSecondary) {
                    session.note = channelId;
                } else {
                    session.deviceId = channelId;
                    session.note = null;
                }
                // The session is saved before any channel call, and this happens even when the
                // join below fails.
                session.updateFromContext(AppBootstrap.appContext);
            }
            // A null or empty id leaves the channel and clears the member list.
            if (StringUtils.isEmpty(channelId)) {
                PushToTalkManager.joinChannel(null, null, false);
                PushToTalkManager.setMembers(null);
            } else {
                // Members are all locally stored PttChannel ids, plus the target when it is
                // missing. For example, stored a and b with target c gives [a, b, c].
                ArrayList<String> members = DatabaseManager.queryStrings(
                        AppBootstrap.appContext,
                        "SELECT Id FROM PttChannel", null
                );
                // if current channel not in list...
                if (!members.contains(channelId)) {
                    // add this channel to list
                    members.add(channelId);
                }
                // Only mode 1 asks joinChannel to resume; every other mode passes false.
                boolean resume = (mode == 1);
                PushToTalkManager.setMembers(members);
                PushToTalkManager.joinChannel(channelId, channelName, resume);
            }
        }
    }
}
