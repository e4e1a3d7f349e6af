/*
 * Confirms ending a task. It stamps the end times on the screen, sets the task's order to 5, syncs
 * the task with the End action, unregisters the task change receiver if one is set, and closes the
 * screen.
 */
package app.listeners;

import android.content.DialogInterface;

import app.util.StringUtils;

import com.nortedor.mpost.ui2.frm_task_main;

public final class TaskEndDialogListener implements DialogInterface.OnClickListener {

    private final frm_task_main screen;

    public TaskEndDialogListener(frm_task_main screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // record ending times
        screen.stampEndTimes();

        // set new status
        screen.task.setOrder(5);
        screen.task.sync(app.sync.ItemAction.End, false);

        // remove change receiver, if any
        if (screen.taskChangeReceiver != null) {
            StringUtils.unregisterReceiver(screen, screen.taskChangeReceiver);
            // The field is cleared after unregistering, so a later null check finds no receiver
            // and it is not unregistered a second time.
            screen.taskChangeReceiver = null;
        }

        // exit
        screen.finish();
    }

}
