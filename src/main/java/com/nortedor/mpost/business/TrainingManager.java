/*
 * Tracks training reminders against the current session. It lists reminders not yet marked as
 * shown in this session and marks one as shown by storing the session ID on its row. It
 * acknowledges a to-acknowledge reminder by queueing an acknowledgement action and deleting the
 * local row. Each method gets the application context and session data itself, so callers pass
 * only reminder IDs.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.TrainingReminderDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingReminderToAckDAE;
import com.nortedor.mpost.queued.action.AcknowledgeTrainingRemindersQAE;
import com.nortedor.shared.Tools;

import java.util.List;

public class TrainingManager
{
    /**
     * Selects reminders whose ShownSessionID is null or differs from the current session, oldest
     * first. A null session ID is bound as an empty string, which matches the empty string that
     * onReminderShown stores in that case.
     */
    public static List<TrainingReminderDAE> getUnshownReminders()
    {
        Context applicationContext = ApplicationServer.getApplicationContext();
        String sessionId = SessionManager.getSessionID();

        return (DataContext.findAll(applicationContext, TrainingReminderDAE.class,
                "ShownSessionID IS NULL OR ShownSessionID <> ?", Tools.Strings.emptyIfNull(sessionId),"Date ASC"));
    }

    /**
     * Returns every row of the to-acknowledge table ordered by Date ascending, because no
     * selection clause or arguments are passed.
     */
    public static List<TrainingReminderToAckDAE> getUnacknowledgedReminders()
    {
        return (DataContext.findAll(ApplicationServer.getApplicationContext(), TrainingReminderToAckDAE.class,(String) null, (String[]) null,"Date ASC"));
    }

    /**
     * An empty ID, or one with no matching row, does nothing: nothing is queued and nothing is
     * deleted.
     */
    public static void acknowledgeReminder(String reminderId)
    {
        if (!Tools.Strings.isEmpty(reminderId))
        {
            Context context = ApplicationServer.getApplicationContext();
            TrainingReminderToAckDAE trainingReminderToAckDAE = new TrainingReminderToAckDAE();

            if (trainingReminderToAckDAE.load(context, reminderId))
            {
                // The action is queued before the local row is deleted, carrying the user ID and
                // the time from Tools.Dates.getServerNow. Once the row is deleted, the reminder
                // drops out of getUnacknowledgedReminders.
                ActionQueue.enqueueAction(new AcknowledgeTrainingRemindersQAE(SessionManager.getUserID(),
                        reminderId, Tools.Dates.getServerNow(context)));

                trainingReminderToAckDAE.delete(context);
            }
        }
    }

    public static void onReminderShown(String reminderId)
    {
        if (!Tools.Strings.isEmpty(reminderId))
        {
            Context context = ApplicationServer.getApplicationContext();
            TrainingReminderDAE trainingReminderDAE = new TrainingReminderDAE();

            if (trainingReminderDAE.load(context, reminderId))
            {
                // Storing an empty string for a null session keeps this value equal to the
                // parameter getUnshownReminders binds, so the reminder is then excluded from that
                // query.
                String sessionId = Tools.Strings.emptyIfNull(SessionManager.getSessionID());
                String currentShownSessionId = trainingReminderDAE.getShownSessionID();

                // A stored null ID differs from every session ID, including an empty one. The row
                // is written only when the stored value actually changes.
                if (!sessionId.equals(currentShownSessionId))
                {
                    trainingReminderDAE.setShownSessionID(sessionId);
                    trainingReminderDAE.update(context);
                }
            }
        }
    }


    private TrainingManager() {}
}
