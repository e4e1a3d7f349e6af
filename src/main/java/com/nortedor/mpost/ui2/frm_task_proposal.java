/*
 * Presents a newly proposed task, named by the "TaskId" extra, and lets the user accept or reject
 * it. Back is ignored, so one of the two must be chosen. loadTask fills the views, and it closes
 * the screen when the task is missing, has no steps, or has a state other than 0. A receiver for
 * "Broadcast.TASK_CHANGE" reloads the task whenever a change is announced. Accepting or rejecting
 * syncs the new order and action, unregisters that receiver, broadcasts the change and finishes;
 * accepting then opens frm_task_main.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model2.FieldValueBase;
import app.model2.GpsFieldValue;
import app.model2.Task;
import app.model4.TaskRecord;
import app.model4.TaskStep;
import app.sync.AppBootstrap;
import app.sync.ItemAction;
import app.sync.TranslationManager;
import app.util.StringUtils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortedor.mpost.R;

import java.util.ArrayList;

public class frm_task_proposal extends StatusBarActivity {

    public static final int NO_ID = 0;

    public Task task;

    public View acceptButton;
    public TextView statusText5;
    public View rejectButton;
    public TextView titleText;
    public TextView typeText;
    public TextView noteText;
    public View noteLayout;
    public TaskChangeReceiver changeReceiver;
    public FloatingActionButton actionButton;

    @Override
    public final void onBackPressed() {
        // do nothing
    }

    @Override
    public final void onDestroy() {
        // Unregisters only if still registered, since accept and reject may already have done it.
        if (changeReceiver != null) {
            StringUtils.unregisterReceiver(this, changeReceiver);
            changeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_task_proposal);
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_tasks);
        hideActionButton();

        acceptButton = findViewById(R.id.frm_task_proposal_btn_accept);
        rejectButton = findViewById(R.id.frm_task_proposal_btn_reject);

        titleText = (TextView) findViewById(R.id.frm_task_proposal_title);
        typeText = (TextView) findViewById(R.id.frm_task_proposal_type);
        noteLayout = findViewById(R.id.frm_task_proposal_noteLayout);
        noteText = (TextView) findViewById(R.id.frm_task_proposal_note);
        statusText5 = (TextView) findViewById(R.id.frm_task_proposal_statusText5);
        actionButton = (FloatingActionButton) findViewById(R.id.frm_task_proposal_actionButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                AppBootstrap.broadcastTripJobStatus(0L);

                // Accepting takes two syncs: first order 1 with Accept, then order 4 with Start
                // after the broadcast has gone out.
                task.setOrder(1);
                task.sync(ItemAction.Accept, false);

                // The receiver is removed before broadcasting, so this screen's own TASK_CHANGE
                // does not run loadTask on it.
                if (changeReceiver != null) {
                    StringUtils.unregisterReceiver(frm_task_proposal.this, changeReceiver);
                    changeReceiver = null;
                }
                StringUtils.sendBroadcast(frm_task_proposal.this, "Broadcast.TASK_CHANGE", null);

                task.setOrder(4);
                task.sync(ItemAction.Start, false);

                // A leading GPS step is started together with the task, stamped with the current
                // date first.
                if (!task.getSteps().isEmpty()) {
                    FieldValueBase step = task.getSteps().get(0);
                    if (step instanceof GpsFieldValue) {
                        ((TaskStep) step.entity).startDate = StringUtils.currentDate(frm_task_proposal.this);
                        step.sync(ItemAction.Start, false);
                    }
                }

                Intent intent = new Intent(frm_task_proposal.this, frm_task_main.class);
                intent.putExtra("TaskId", task.getRecordKey());
                startActivity(intent);
                frm_task_proposal.this.finish();
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                // Rejecting syncs order 2 with Reject and then closes without opening another
                // screen.
                task.setOrder(2);
                task.sync(ItemAction.Reject, false);

                if (changeReceiver != null) {
                    StringUtils.unregisterReceiver(frm_task_proposal.this, changeReceiver);
                    changeReceiver = null;
                }
                StringUtils.sendBroadcast(frm_task_proposal.this, "Broadcast.TASK_CHANGE", null);

                frm_task_proposal.this.finish();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                startActivity(new Intent(frm_task_proposal.this, frm_orders_select.class));
            }
        });

        loadTask();
    }

    /**
     * Loads or reloads the task. It is called from onCreate and on every TASK_CHANGE broadcast, so
     * it must be safe to repeat; this is why the receiver is created only once.
     */
    public final void loadTask() {

        String id = savedExtras.getString("TaskId");

        task = !StringUtils.isEmpty(id) ? (Task) MPostHelper.instantiateWithString(Task.class, id) : null;

        if (task != null) {
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification whose id is the low 24 bits of task.getDuration() with bit
            // 24 set; for example, 0x12345678 gives 0x01345678.
            notifManager.cancel(0x01000000 | ((int) task.getDuration() & 0xffffff));
            // A task without steps is deleted and treated as missing.
            if (task.getSteps().isEmpty()) {
                task.delete();
                task = null;
            }
        }

        // Only state 0 is shown. Any other state closes the screen, including when a reload finds
        // the state has changed.
        if (task == null || ((TaskRecord) task.entity).state != 0) {
            finish();
            return;
        }

        titleText.setText(((TaskRecord) task.entity).name);

        // Type 1 shows the intervention label; any other type shows the unknown label.
        typeText.setText(TranslationManager
                .getTranslation(((TaskRecord) task.entity).type == 1 ? StringIds.mpost_task_type_intervention
                        : StringIds.mpost_task_type_unknown));

        ArrayList<FieldValueBase> steps = task.getSteps();
        String note = null;

        if (!steps.isEmpty()) {
            FieldValueBase step = steps.get(0);
            if (step instanceof GpsFieldValue) {
                GpsFieldValue gpsStep = (GpsFieldValue) step;
                String addr = MPostHelper.formatAddress(gpsStep);
                note = gpsStep.valueOne;
                if (!StringUtils.isEmpty(addr)) {
                    // The note is the step's valueOne, then a blank line, then the formatted
                    // address. If valueOne is empty, only the address remains; if there is no
                    // address, only valueOne remains.
                    note = (!StringUtils.isEmpty(note) ? note + "\n\n" : "") + addr;
                }
            }
        }

        // The note area is hidden when there is no leading GPS step or both parts are empty.
        noteLayout.setVisibility(StringUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
        noteText.setText(note);

        statusText5.setText(((TaskRecord) task.entity).description);

        if (changeReceiver == null) {
            changeReceiver = new TaskChangeReceiver();
            StringUtils.registerReceiver(frm_task_proposal.this, "Broadcast.TASK_CHANGE", changeReceiver);
        }

        // The action button opens the orders selection and is shown only when instructions exist.
        if (MPostHelper.hasInstructions()) {
            actionButton.show();
        } else {
            actionButton.hide();
        }
    }

    public final class TaskChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (StringUtils.isAction(intent, "Broadcast.TASK_CHANGE")) {
                loadTask();
            }
        }
    }
}
