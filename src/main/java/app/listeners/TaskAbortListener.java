/*
 * Abort confirmation for frm_task_main. It copies the comment typed in the dialog's view into the
 * task's end comment and saves the task. It then sets the order to 6, syncs with the Abort action,
 * unregisters the task change receiver and finishes the screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.model4.TaskRecord;
import app.util.StringUtils;
import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_task_main;
import app.sync.ItemAction;
import app.sync.SyncedEntity;

public final class TaskAbortListener implements DialogInterface.OnClickListener {

    private final frm_task_main task;
    private final View view;

    public TaskAbortListener(frm_task_main task, View view) {
        this.task = task;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText comment = view.findViewById(R.id.editText_Comment);
        SyncedEntity taskEntity = task.task;
        String text = comment.getText().toString();
        ((TaskRecord) taskEntity.entity).endComment = text;
        // The save runs before setOrder and the Abort sync, so the comment is stored first.
        task.task.save();
        task.task.setOrder(6);
        task.task.sync(ItemAction.Abort, false);
        // The receiver is unregistered and its field cleared before finish, so the closing screen
        // gets no more task changes and is not unregistered twice.
        frm_task_main.TaskChangeReceiver receiver = task.taskChangeReceiver;
        if (receiver != null) {
            StringUtils.safeUnregister(task, receiver);
            task.taskChangeReceiver = null;
        }
        task.finish();
    }
}
