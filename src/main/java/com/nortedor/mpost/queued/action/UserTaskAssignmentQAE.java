/*
 * Handles a task assignment addressed to a user name. execute() loads the task by id and does
 * nothing unless its state is 0. If the name matches the current session user, it downloads every
 * event referenced by text steps and posts an ongoing high-priority notification that opens the
 * task proposal screen; otherwise it rejects the task through task.sync. In both cases a
 * TASK_CHANGE broadcast follows and the action completes.
 */
package com.nortedor.mpost.queued.action;

import app.bus.MPostHelper;
import app.sync2.EventSync;
import app.ids.StringIds;
import app.model2.FieldValueBase;
import app.model2.Task;
import app.model2.TextStep;
import app.model4.Session;
import androidx.core.app.NotificationCompat;
import app.sync.QueuedAction;
import app.sync.ItemAction;
import app.sync.SessionManager;
import app.sync.TranslationManager;
import app.util.StringUtils;
import app.util.ByteArrayUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import com.nortedor.mpost.ui2.frm_task_proposal;

import java.io.IOException;

public class UserTaskAssignmentQAE extends QueuedAction {

    public String userName;
    public long taskId;

    public UserTaskAssignmentQAE() {
    }

    public UserTaskAssignmentQAE(int ignored) {
    }

    public UserTaskAssignmentQAE(String userName, long taskId) {
        this.userName = userName;
        this.taskId = taskId;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader r) throws IOException {
        this.userName = r.readShortString();
        this.taskId = r.readLong();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter w) {
        w.writeShortString(this.userName);
        w.writeLong(this.taskId);
    }

    @Override
    public final boolean execute(Context context) {
        Task task = (Task) MPostHelper.instantiateWithString(Task.class, String.valueOf(
                this.taskId));
        // A missing task, or one whose state is not 0, completes the action with no effect.
        if (task == null || task.entity.state != 0) {
            return true;
        }

        Session session = SessionManager.getSession();
        String sessionUserId = session != null ? session.userId : null;
        String addressedUserName = this.userName;
        // A null name becomes an empty string so that equals() can run; it then matches only a
        // session user id of "".
        if (addressedUserName == null) {
            addressedUserName = "";
        }
        if (addressedUserName.equals(sessionUserId)) {
            // Every referenced event must be available before the task is proposed
            for (FieldValueBase item : task.getSteps()) {
                // One failed download returns false before anything is shown, so the whole check
                // repeats on a retry.
                if (item instanceof TextStep && !EventSync.downloadEvent(context, ((TextStep) item).label)) {
                    return false;
                }
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TASK_REQUEST");
            // With auto-cancel off and ongoing on, tapping the notification does not remove it.
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setColor(Color.YELLOW);
            // Android reads these as alternating off and on times in milliseconds: wait 0, vibrate
            // 400, pause 200, vibrate 400, pause 1000.
            builder.setVibrate(new long[] { 0, 400, 200, 400, 1000 });
            builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
            builder.setTicker(TranslationManager.getTranslation(StringIds.mpost_task_notification_ticker));
            builder.setContentTitle(
                    TranslationManager.getTranslation(StringIds.mpost_task_notification_title));
            builder.setContentText(task.entity.name);
            Intent intent = new Intent(context, frm_task_proposal.class);
            intent.putExtra("TaskId", task.getId());
            // FLAG_IMMUTABLE is added from API 23 on; with request code 0 and FLAG_UPDATE_CURRENT,
            // a later intent for the same activity replaces the TaskId extra of this one.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Keeps the low 24 bits of the duration and sets bit 24, e.g. a duration of 5 gives
            // 0x1000005; durations that differ only above bit 23 share an id and replace each
            // other's notification.
            int id = 0x1000000 | ((int) task.getDuration() & 0xFFFFFF);
            manager.notify(id, builder.build());
        } else {
            task.setOrder(2);
            task.sync(ItemAction.Reject, false);
        }
        StringUtils.sendBroadcast(context, "Broadcast.TASK_CHANGE", null);
        return true;
    }
}
