/*
 * Shows one task as a list of its steps and drives the step workflow. onCreate wires the header,
 * close and add-step buttons, builds one TaskStepAdapter with a shared listener per action, and
 * then calls reloadTask. reloadTask loads the task named by the TaskId extra, builds or rebinds
 * the rows, and registers a receiver that reloads on every TASK_CHANGE broadcast. The adapter
 * tracks the single row in inline editing, and the overlay, row taps and back handling all follow
 * that state. Closing either asks for confirmation while a step is unfinished, or stamps end
 * dates, syncs the End action and finishes.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.CancelDialogListener2;
import app.listeners.DialogCancelListener;
import app.listeners.StatusBarActivity;
import app.listeners.TaskAbortListener;
import app.listeners.TaskEndDialogListener;
import app.bus.MPostHelper;
import app.model2.FieldValueBase;
import app.model2.GpsFieldValue;
import app.model2.PhotoItem;
import app.model2.Task;
import app.model2.TextStep;
import app.model4.Event;
import app.model4.TaskRecord;
import app.model4.TaskStep;
import app.sync.ItemAction;
import app.sync.SyncedEntity;
import app.sync.TranslationManager;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * The activity finishes itself whenever reloadTask finds no task, a task with no steps, or a task
 * whose record state is not 4.
 */
public class frm_task_main extends StatusBarActivity {

    // Request code for screens whose result reloads the task.
    public static final int NO_REQUEST = 0;

    /**
     * Replaced on every reloadTask call. The adapter keeps its own reference, which the same
     * method sets.
     */
    public Task task;
    /**
     * Dim layer that is visible while no row is in editing and hidden while one is. The adapter
     * and the edit listeners toggle it.
     */
    public View overlayView;
    public FloatingActionButton addStepButton;
    /**
     * Non-null exactly while the receiver is registered. It is set to null at each unregister, so
     * the close handler and onDestroy never unregister it twice.
     */
    public TaskChangeReceiver taskChangeReceiver;
    /**
     * Created once in onCreate. Its items list survives every reload.
     */
    public TaskStepAdapter adapter;

    /**
     * Header button handler. If a row is in editing, the press only leaves editing; only with no
     * row in editing is the abort dialog offered. Unlike onBackPressed, it never collapses
     * expanded rows first.
     */
    @Override
    public final void onPopupClick(View popupButton) {
        final TaskStepAdapter adapter = this.adapter;
        if (adapter.editingItem != null) {
            adapter.dismissEditing();
        } else {
            showAbortDialog();
        }
    }

    /**
     * Builds a cancellable dialog whose body is the text-area layout. The OK button receives this
     * activity and the inflated content view through TaskAbortListener, and the cancel button
     * receives a CancelDialogListener2.
     */
    public final void showAbortDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(TranslationManager.getTranslation(StringIds.mpost_taskmain_abort_message));
        // Inflated with a null parent because the dialog, set up just below, hosts the view.
        View contentView = LayoutInflater.from(this).inflate(R.layout.cmn_columnform_textareastatus, null);
        dialogBuilder.setView(contentView);
        dialogBuilder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new TaskAbortListener(this, contentView));
        dialogBuilder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_cancel), new CancelDialogListener2());
        dialogBuilder.create().show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The content view is set before super.onCreate is called, so the base StatusBarActivity's
        // onCreate already runs against the inflated layout.
        setContentView(R.layout.frm_task_main);

        super.onCreate(savedInstanceState);

        overlayView = findViewById(R.id.tskmain_divb_editdim);

        View closeButton = findViewById(R.id.tskmain_btn_close);
        View headerButton = findViewById(R.id.tskmain_btn_header);
        ListView stepList = (ListView) findViewById(R.id.tskstp_lstv_list);
        addStepButton = (FloatingActionButton) findViewById(R.id.tskmain_btn_addstep);

        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPopupClick(view);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Looks for the first unfinished step. A photo step (type code 1) counts as
                // finished when it has image data or a non-blank title; any other step counts as
                // finished only in fill state 2. For example, with steps [photo with only a title,
                // GPS in state 1], the photo passes and the GPS step opens the confirmation
                // dialog. The handler then returns without ending anything and leaves the choice
                // to TaskEndDialogListener.
                for (FieldValueBase item : task.getSteps()) {
                    if (item.getTypeCode() == 1) {
                        PhotoItem photoItem = (PhotoItem) item;
                        boolean hasData = !StringUtils.isBlank(photoItem.getPhotoElement().getImageData());
                        String title = photoItem.photoTitle != null ? photoItem.photoTitle : "";
                        boolean hasTitle = !StringUtils.isBlank(title.trim());
                        if (hasData || hasTitle) {
                            continue;
                        }
                    } else if (item.getFillState() == 2) {
                        continue;
                    }
                    final frm_task_main activity = frm_task_main.this;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setTitle(TranslationManager.getTranslation(StringIds.mpost_taskmain_done_title));
                    dialogBuilder.setMessage(TranslationManager.getTranslation(StringIds.mpost_taskmain_done_message));
                    dialogBuilder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new TaskEndDialogListener(activity));
                    dialogBuilder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogCancelListener());
                    dialogBuilder.create().show();
                    return;
                }
                // Every step is finished: end dates are stamped on filled photo steps, the task
                // gets order 5 and is synced with End, and then the activity finishes.
                stampEndTimes();
                task.setOrder(5);
                task.sync(ItemAction.End, false);

                // Unregistered before finish, so a TASK_CHANGE broadcast during teardown no longer
                // calls reloadTask. Nulling the field keeps onDestroy from unregistering it again.
                if (taskChangeReceiver != null) {
                    StringUtils.unregisterReceiver(frm_task_main.this, taskChangeReceiver);
                    taskChangeReceiver = null;
                }
                finish();
            }
        });

        // Opens the order selection screen. reloadTask shows this button only when
        // MPostHelper.hasInstructions() is true.
        addStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatusBarActivity activity = frm_task_main.this;
                activity.startActivity(new Intent(activity, frm_orders_select.class));
            }
        });

        // One adapter and one instance of each listener serve all rows. getView sets each button's
        // tag to its row's StepItem, or to the StepViewHolder for the edit row, so a shared
        // listener can tell which row was clicked.
        final TaskStepAdapter adapter = this.adapter = new TaskStepAdapter();
        adapter.items = new ArrayList<>();
        adapter.startStepListener = new StepStartClickListener(adapter);
        adapter.openEventListener = new OpenEventClickListener(adapter);
        adapter.openPhotoListener = new OpenPhotoClickListener(adapter);
        adapter.selectItemListener = new SelectItemClickListener(adapter);
        adapter.confirmEditListener = new ConfirmEditClickListener(adapter);
        adapter.cancelEditListener = new CancelEditClickListener(adapter);
        adapter.navigateListener = new NavigateClickListener(adapter);
        adapter.editorActionListener = new EditorActionListener(adapter);
        // The listeners reach the activity, its overlay and startActivity through
        // adapter.activity, so this field must be set before any row is bound.
        adapter.activity = this;
        stepList.setAdapter(adapter);
        // Row taps are ignored while a row is in editing, which keeps the edited row from
        // collapsing or changing layout under the keyboard. The position indexes items directly
        // because getItem and getCount are backed by the same list.
        stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ListView listView = (ListView) parent;
                final TaskStepAdapter adapter = frm_task_main.this.adapter;
                if (adapter.editingItem != null) {
                    return;
                }
                ArrayList<TaskStepAdapter.StepItem> items = adapter.items;
                TaskStepAdapter.StepItem item = items.get(position);

                switch (item.viewType) {
                    case 0:
                        // The header toggles only when the task has a non-blank description, since
                        // otherwise the expanded header shows nothing extra.
                        String description = ((TaskRecord) adapter.task.entity).description;
                        if (StringUtils.isBlank((description != null ? description : "").trim())) {
                            return;
                        }
                        item.expanded = !item.expanded;
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // Expanding a step row first collapses every other step row, while
                        // collapsing touches only the tapped row; the header has no step and keeps
                        // its state. For example, with rows [header, A expanded, B], tapping B
                        // collapses A and expands B, and tapping B again leaves both collapsed.
                        boolean expanded = !item.expanded;
                        if (expanded) {
                            for (TaskStepAdapter.StepItem otherItem : items) {
                                if (otherItem.step != null) {
                                    otherItem.expanded = false;
                                }
                            }
                        }
                        item.expanded = expanded;
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        reloadTask();
    }

    // True when the rows after the header match, in order and kind, the steps that get a row.
    private boolean rowsMatch(Task task) {
        ArrayList<TaskStepAdapter.StepItem> items = adapter.items;
        int index = 1;
        for (FieldValueBase step : task.getSteps()) {
            int typeCode = step.getTypeCode();
            // Must stay in step with the build branch of reloadTask. If the two mappings differ,
            // steps get rebound to rows of the wrong kind, and the casts in getView fail.
            int kind = typeCode == 1 ? 2 : typeCode == 2 ? 1 : typeCode == 3 ? 3 : 0;
            if (kind == 0) {
                continue;
            }
            // Fails when there are more qualifying steps than rows, or when the kind at the same
            // position differs.
            if (index >= items.size() || items.get(index).viewType != kind) {
                return false;
            }
            index++;
        }
        // Also fails when rows are left over. For example, steps [photo, GPS] against rows
        // [header, kind 2, kind 1, kind 3] end with index 3 against size 4.
        return index == items.size();
    }

    /**
     * Runs from onCreate, from onActivityResult with NO_REQUEST, and from each TASK_CHANGE
     * broadcast. It reads the task again from the TaskId extra on every call, so changes saved by
     * other screens appear here. A blank TaskId, a task with no steps (which is deleted first) or
     * a record state other than 4 finishes the activity.
     */
    public final void reloadTask() {
        String taskId = savedExtras.getString("TaskId");
        task = !StringUtils.isBlank(taskId) ? (Task) MPostHelper.instantiateWithString(Task.class, taskId) : null;
        if (task != null && task.getSteps().isEmpty()) {
            task.delete();
            task = null;
        }
        final SyncedEntity taskEntity = task;
        if (taskEntity == null || ((TaskRecord) taskEntity.entity).state != 4) {
            finish();
        } else {
            setStatusText(((TaskRecord) taskEntity.entity).name);
            TaskStepAdapter adapter = this.adapter;
            Task task = this.task;
            // adapter.task is set only after the first build. Later reloads whose rows still match
            // the steps keep the existing rows and their expanded and editing flags, and only
            // rebind step objects by position. Index 1 skips the header row.
            if (adapter.task != null && rowsMatch(task)) {
                adapter.task = task;
                int index = 1;
                for (FieldValueBase step : task.getSteps()) {
                    // Same filter as rowsMatch: type codes outside 1 to 3 have no row and are
                    // skipped without advancing index.
                    if (step.getTypeCode() < 1 || step.getTypeCode() > 3) {
                        continue;
                    }
                    // rowsMatch has already checked the row count, so each qualifying step finds
                    // its row here.
                    TaskStepAdapter.StepItem item = adapter.items.size() > index ? adapter.items.get(index) : null;
                    if (item == null) {
                        break;
                    }
                    item.step = step;
                    index++;
                }
                adapter.notifyDataSetChanged();
            } else {
                // First build, or rows no longer matching the steps: the header row starts
                // expanded, then each step gets one row. Type
                // code 1 (photo) becomes item kind 2, type 2 (GPS) becomes kind 1, and type 3
                // (event) becomes kind 3. A step starts expanded when its fill state is 1. Other
                // type codes get no row.
                adapter.task = task;
                // An old editing item would refer to a discarded row, so it is cleared. The
                // overlay update below then makes the overlay visible again.
                adapter.editingItem = null;
                ArrayList<TaskStepAdapter.StepItem> items = adapter.items;
                items.clear();
                TaskStepAdapter.StepItem headerItem = new TaskStepAdapter.StepItem();
                headerItem.viewType = 0;
                headerItem.expanded = true;
                items.add(headerItem);
                for (FieldValueBase step : adapter.task.getSteps()) {
                    TaskStepAdapter.StepItem item;
                    int typeCode = step.getTypeCode();
                    if (typeCode == 1) {
                        item = new TaskStepAdapter.StepItem(2, step, step.getFillState() == 1);
                    } else if (typeCode == 2) {
                        item = new TaskStepAdapter.StepItem(1, step, step.getFillState() == 1);
                    } else if (typeCode == 3) {
                        int viewType = 3;
                        item = new TaskStepAdapter.StepItem(viewType, step, step.getFillState() == 1);
                    } else {
                        continue;
                    }
                    items.add(item);
                }
                adapter.notifyDataSetChanged();
            }

            // The receiver is created and registered on the first reload that keeps the activity
            // open. Later reloads reuse it.
            if (taskChangeReceiver == null) {
                taskChangeReceiver = new TaskChangeReceiver();
                StringUtils.registerReceiver(this, "Broadcast.TASK_CHANGE", taskChangeReceiver);
            }

            // Brings the overlay in line with editing after either branch. It stays hidden when a
            // kept row is still in editing, and is shown otherwise.
            overlayView.setVisibility(adapter.editingItem != null ? View.GONE : View.VISIBLE);

            if (MPostHelper.hasInstructions()) {
                addStepButton.show();
            } else {
                addStepButton.hide();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Skipped when the close button has already unregistered the receiver and cleared the
        // field.
        if (taskChangeReceiver != null) {
            StringUtils.unregisterReceiver(this, taskChangeReceiver);
            taskChangeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result with request code NO_REQUEST reloads the task, whatever the result code or
        // data, including a cancelled screen.
        if (requestCode == NO_REQUEST) {
            reloadTask();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first leaves editing, or else collapses every expanded step row. Only when neither
        // applies does it offer the abort dialog. For example, with one step row expanded, the
        // first back collapses it and the second opens the dialog.
        if (!adapter.dismissEditing()) {
            showAbortDialog();
        }
    }

    /**
     * Sets the current date as end date and syncs End for each photo step that is in fill state 1
     * and has image data or a non-blank title. Other step types, blank photos and photos in other
     * states are left alone.
     */
    public final void stampEndTimes() {
        for (FieldValueBase item : task.getSteps()) {
            if (item.getTypeCode() == 1) {
                PhotoItem photoItem = (PhotoItem) item;
                boolean hasData = !StringUtils.isBlank(photoItem.getPhotoElement().getImageData());
                String title = photoItem.photoTitle != null ? photoItem.photoTitle : "";
                boolean hasTitle = !StringUtils.isBlank(title.trim());
                boolean blankItem = !hasData && !hasTitle;
                if (item.getFillState() == 1 && !blankItem) {
                    ((TaskStep) photoItem.entity).endDate = StringUtils.getCurrentDate(this);
                    photoItem.sync(ItemAction.End, false);
                }
            }
        }
    }

    /**
     * An inner class, so it can call the activity's reloadTask. The intent's action is checked
     * again before reloading.
     */
    public final class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (StringUtils.hasAction(intent, "Broadcast.TASK_CHANGE")) {
                reloadTask();
            }
        }
    }

    /**
     * Backs the step ListView. items holds the header at index 0 and then one StepItem per step
     * row. Only the item referenced by editingItem is kept in editing. getView binds each row into
     * one of eight layouts, chosen by StepItem.getViewType from the row's kind and flags.
     */
    public static final class TaskStepAdapter extends BaseAdapter {

        /**
         * Created in onCreate and kept across reloads; only reloadTask rebuilds it or rebinds its
         * steps.
         */
        public ArrayList<StepItem> items;

        /**
         * Null until the first build. reloadTask uses that null to choose between building rows
         * and rebinding them.
         */
        public Task task;
        /**
         * The row in inline photo-title editing, or null. While it is set, the overlay is hidden
         * and row taps are ignored.
         */
        public StepItem editingItem;
        public frm_task_main activity;
        /**
         * The listeners below are assigned in onCreate before the adapter is attached, and getView
         * hands them to the row buttons.
         */
        public StepStartClickListener startStepListener;
        public OpenEventClickListener openEventListener;
        public OpenPhotoClickListener openPhotoListener;
        public SelectItemClickListener selectItemListener;
        public ConfirmEditClickListener confirmEditListener;
        public CancelEditClickListener cancelEditListener;
        public NavigateClickListener navigateListener;
        public EditorActionListener editorActionListener;

        /**
         * Returns true when it changed something. With a row in editing, it only leaves editing.
         * Otherwise it collapses every expanded step row, notifying once per collapsed row; the
         * header has no step and is left as it is. It returns false when nothing was open, and
         * both callers then show the abort dialog.
         */
        public final boolean dismissEditing() {
            if (editingItem != null) {
                editingItem.editing = false;
                editingItem = null;
                activity.overlayView.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
                return true;
            } else {
                boolean result = false;
                for (StepItem item : items) {
                    if (item.step != null && item.expanded) {
                        item.expanded = false;
                        result = true;
                        notifyDataSetChanged();
                    }
                }
                return result;
            }
        }

        /**
         * Saves the title only when the clicked view's tag is a StepViewHolder whose item is the
         * current editing item. The title is read from that holder's EditText and saved with
         * savePhoto. A photo still in fill state 0 is also given a start date and synced with
         * Start. Whatever the tag, edit mode is then left and the overlay shown.
         */
        public final void commitEdit(View view) {
            if (editingItem == null) {
                return;
            }
            Object tag = view.getTag();
            if (tag instanceof StepViewHolder) {
                StepViewHolder holder = (StepViewHolder) tag;
                StepItem item = holder.item;
                PhotoItem photoItem = (PhotoItem) item.step;
                // Guards against a holder whose item is not the row being edited, so another photo
                // never receives this text.
                if (item == editingItem) {
                    photoItem.photoTitle = holder.inputField.getText().toString();
                    photoItem.savePhoto();
                    if (photoItem.getFillState() == 0) {
                        ((TaskStep) photoItem.entity).startDate = StringUtils.getCurrentDate(activity);
                        photoItem.sync(ItemAction.Start, false);
                    }
                }
            }
            editingItem.editing = false;
            editingItem = null;
            activity.overlayView.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        }

        @Override
        public final int getViewTypeCount() {
            return 8;
        }

        @Override
        public final int getItemViewType(int position) {
            final StepItem item = items.get(position);
            return item.getViewType();
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            final StepItem item = items.get(position);
            if (view == null) {
                int layoutId = 0;
                switch (item.getViewType()) {
                    case 0:
                        layoutId = R.layout.frm_task_main_taskitem_expand;
                        break;
                    case 1:
                        layoutId = R.layout.frm_task_main_movetostartitem;
                        break;
                    case 2:
                        layoutId = R.layout.frm_task_main_movetostartitem_expand;
                        break;
                    case 3:
                        layoutId = R.layout.frm_task_main_inforoundentry;
                        break;
                    case 4:
                        layoutId = R.layout.frm_task_main_inforoundentry_expand;
                        break;
                    case 5:
                        layoutId = R.layout.frm_task_main_commentroundentry_edit;
                        break;
                    case 6:
                        layoutId = R.layout.frm_task_main_evententry;
                        break;
                    case 7:
                        layoutId = R.layout.frm_task_main_evententry_expand;
                        break;
                }
                // layoutId stays 0 only for a type outside 0 to 7, which getViewType never
                // returns.
                view = layoutId != 0 ? ViewInflater.inflate(parent, layoutId, parent, false) : view;
            }
            if (view != null) {
                switch (item.getViewType()) {
                    case 0: {
                        final View backgroundView = view.findViewById(R.id.tskmain_divb_header);
                        final TextView promptTextView = (TextView) view.findViewById(R.id.tskmain_txtv_prompt);
                        final TextView nameTextView = (TextView) view.findViewById(R.id.tskmain_txtv_name);
                        final TextView typeTextView = (TextView) view.findViewById(R.id.tskmain_txtv_type);
                        final View indicatorView = view.findViewById(R.id.tskmain_indc_messages);
                        final TextView messageTextView = (TextView) view.findViewById(R.id.tskmain_txtv_messages);
                        final String description = ((TaskRecord) task.entity).description;
                        final boolean hasDescription = !StringUtils.isBlank((description != null ? description : "").trim());
                        // A non-blank description switches the header to the warning background
                        // and shows the prompt. The description indicator appears only when the
                        // header is also expanded.
                        if (hasDescription) {
                            backgroundView.setBackgroundResource(R.drawable.app_shape_bg_warning);
                        } else {
                            backgroundView.setBackgroundColor(0xffdbdee6);
                        }
                        boolean expanded = item.expanded;
                        promptTextView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                        promptTextView.setTextColor(expanded ? 0xff495060 : 0xff488800);
                        nameTextView.setText(((TaskRecord) task.entity).name);
                        String typeText;
                        {
                            final SyncedEntity taskEntity = task;
                            final int mpost_task_type_unknown = StringIds.mpost_task_type_unknown;
                            // Task type 1 gets the intervention label and any other type gets the
                            // unknown label.
                            typeText = taskEntity != null ? TranslationManager.getTranslation(((TaskRecord) taskEntity.entity).type == 1 ? StringIds.mpost_task_type_intervention : mpost_task_type_unknown) : null;
                        }
                        MPostHelper.setOptionalText(typeTextView, typeText);
                        indicatorView.setVisibility(hasDescription && expanded ? View.VISIBLE : View.GONE);
                        messageTextView.setText(((TaskRecord) task.entity).description);
                        break;
                    }
                    // Collapsed GPS row: head text from valueOne, and an icon that becomes a check
                    // in fill state 2.
                    case 1: {
                        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
                        TextView headTextView = (TextView) view.findViewById(R.id.tskstp_txtv_head);

                        GpsFieldValue gpsStep = (GpsFieldValue) item.step;
                        headTextView.setText(gpsStep.valueOne);

                        iconView.setImageResource(gpsStep.getFillState() == 2 ? R.drawable.app_icon_item_check : R.drawable.app_icon_item_move);
                        break;
                    }
                    case 2: {
                        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
                        TextView headTextView = (TextView) view.findViewById(R.id.tskstp_txtv_head);
                        View actionsView = view.findViewById(R.id.tskstp_grid_actions);
                        View gotoStartButton = view.findViewById(R.id.tskstp_btn_gotostart);
                        TextView gotoStartTextView = (TextView) view.findViewById(R.id.tskstp_txtv_gotostartitem);
                        View gotoEndButton = view.findViewById(R.id.tskstp_btn_gotoend);
                        View actionDivider = view.findViewById(R.id.tskstp_divh_actionsep);

                        GpsFieldValue gpsStep = (GpsFieldValue) item.step;
                        String messageText;
                        if (gpsStep != null) {
                            String addressText = MPostHelper.formatAddress(gpsStep);
                            messageText = gpsStep.valueOne;
                            if (!StringUtils.isBlank(addressText)) {
                                // The separator is joined after valueOne only when valueOne is not
                                // blank; a blank address leaves the text as valueOne alone.
                                messageText = ViewInflater.join(!StringUtils.isBlank(messageText) ? ViewInflater.join(messageText, "\n\n") : "", addressText);
                            }
                        } else {
                            messageText = null;
                        }
                        headTextView.setText(messageText);

                        iconView.setImageResource(gpsStep.getFillState() == 2 ? R.drawable.app_icon_item_check : R.drawable.app_icon_item_move);

                        // In fill state 2 the whole action group is hidden, so neither the start
                        // button nor the navigate button can be tapped.
                        actionsView.setVisibility(gpsStep.getFillState() == 2 ? View.GONE : View.VISIBLE);
                        gotoStartButton.setTag(item);
                        gotoStartButton.setOnClickListener(startStepListener);
                        // In state 0 the start button reads as start, and otherwise as arrived.
                        // The navigate button and its divider appear only after state 0, and the
                        // navigate button is enabled only when the step has GPS data.
                        gotoStartTextView.setText(TranslationManager.getTranslation(gpsStep.getFillState() == 0 ? StringIds.mpost_taskstep_goto_start : StringIds.mpost_taskstep_goto_arrived));
                        gotoEndButton.setVisibility(gpsStep.getFillState() == 0 ? View.GONE : View.VISIBLE);
                        gotoEndButton.setTag(item);
                        gotoEndButton.setOnClickListener(navigateListener);
                        gotoEndButton.setEnabled(gpsStep.hasGps);
                        actionDivider.setVisibility(gotoEndButton.getVisibility());
                        break;
                    }
                    // Collapsed photo row. The blank indicator shows when the photo has image data
                    // or a non-blank title, and the photo and note indicators follow each part.
                    // The icon is a check when the step is in state 2 or is not blank.
                    case 3: {
                        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
                        View blankIndicator = view.findViewById(R.id.tskstp_indc_blank);
                        View photoIndicator = view.findViewById(R.id.tskstp_indc_photo);
                        View noteIndicator = view.findViewById(R.id.tskstp_indc_note);

                        PhotoItem photoItem = (PhotoItem) item.step;
                        boolean sentState = photoItem.getFillState() == 2;
                        boolean photoState = !StringUtils.isBlank(photoItem.getPhotoElement().getImageData());
                        String titleText = photoItem.photoTitle != null ? photoItem.photoTitle : "";
                        boolean titleState = !StringUtils.isBlank(titleText.trim());
                        boolean blankItem = !photoState && !titleState;
                        blankIndicator.setVisibility(blankItem ? View.GONE : View.VISIBLE);
                        photoIndicator.setVisibility(photoState ? View.VISIBLE : View.GONE);
                        noteIndicator.setVisibility(titleState ? View.VISIBLE : View.GONE);
                        iconView.setImageResource(sentState || !blankItem ? R.drawable.app_icon_item_check : R.drawable.app_icon_item_move);
                        break;
                    }
                    // Expanded photo row: same indicators as the collapsed row, plus the title
                    // text and an action group hidden in state 2. The image button opens the photo
                    // screen, and the action button enters title editing. The action label
                    // switches to view once image data exists.
                    case 4: {
                        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
                        View blankIndicator = view.findViewById(R.id.tskstp_indc_blank);
                        View photoIndicator = view.findViewById(R.id.tskstp_indc_photo);
                        View noteIndicator = view.findViewById(R.id.tskstp_indc_note);
                        TextView titleTextView = (TextView) view.findViewById(R.id.tskstp_txtv_title);
                        View actionsView = view.findViewById(2131232353);
                        View imageButton = view.findViewById(R.id.tskstp_btn_image);
                        TextView actionTextView = (TextView) view.findViewById(R.id.tskstp_txtv_action);
                        View actionButton = view.findViewById(R.id.tskstp_btn_action);

                        PhotoItem photoItem = (PhotoItem) item.step;
                        boolean sentState = photoItem.getFillState() == 2;
                        boolean photoState = !StringUtils.isBlank(photoItem.getPhotoElement().getImageData());
                        String titleText = photoItem.photoTitle != null ? photoItem.photoTitle : "";
                        boolean titleState = !StringUtils.isBlank(titleText.trim());
                        boolean blankItem = !photoState && !titleState;
                        blankIndicator.setVisibility(blankItem ? View.GONE : View.VISIBLE);
                        photoIndicator.setVisibility(photoState ? View.VISIBLE : View.GONE);
                        noteIndicator.setVisibility(titleState ? View.VISIBLE : View.GONE);
                        iconView.setImageResource(sentState || !blankItem ? R.drawable.app_icon_item_check : R.drawable.app_icon_item_move);

                        titleTextView.setText(photoItem.photoTitle);

                        actionsView.setVisibility(photoItem.getFillState() == 2 ? View.GONE : View.VISIBLE);
                        imageButton.setTag(item);
                        imageButton.setOnClickListener(openPhotoListener);
                        actionTextView.setText(TranslationManager.getTranslation(photoState ? StringIds.mpost_tour_roundentry_view : StringIds.mpost_tour_roundentry_photo));
                        actionButton.setTag(item);
                        actionButton.setOnClickListener(selectItemListener);
                        break;
                    }
                    // The edit layout alone caches its views in a StepViewHolder stored as the
                    // root view's tag. holder.item is set on every bind because a recycled view
                    // may have belonged to another row. The EditText and the confirm button carry
                    // the holder that commitEdit needs, while the cancel listener's button carries
                    // the item.
                    case 5: {
                        StepViewHolder holder = (StepViewHolder) view.getTag();
                        if (holder == null) {
                            holder = new StepViewHolder();
                            holder.iconView = (ImageView) view.findViewById(R.id.app_icon);
                            holder.blankMarker = view.findViewById(R.id.tskstp_indc_blank);
                            holder.photoButton = view.findViewById(R.id.tskstp_indc_photo);
                            holder.warningMarker = view.findViewById(R.id.tskstp_indc_note);
                            holder.inputField = (EditText) view.findViewById(R.id.tskstp_edtx_message);
                            holder.commentButton = view.findViewById(R.id.tskstp_btn_photo);
                            holder.editButton = view.findViewById(2131232367);
                            view.setTag(holder);
                        }
                        holder.item = item;
                        PhotoItem photoItem = (PhotoItem) item.step;
                        boolean sentState = photoItem.getFillState() == 2;
                        boolean photoState = !StringUtils.isBlank(photoItem.getPhotoElement().getImageData());
                        String titleText = photoItem.photoTitle != null ? photoItem.photoTitle : "";
                        boolean titleState = !StringUtils.isBlank(titleText.trim());
                        boolean blankItem = !photoState && !titleState;
                        holder.blankMarker.setVisibility(blankItem ? View.GONE : View.VISIBLE);
                        holder.photoButton.setVisibility(photoState ? View.VISIBLE : View.GONE);
                        holder.warningMarker.setVisibility(titleState ? View.VISIBLE : View.GONE);
                        holder.iconView.setImageResource(sentState || !blankItem ? R.drawable.app_icon_item_check : R.drawable.app_icon_item_move);
                        // Each bind resets the field to the saved photoTitle, so typed text is
                        // kept only through commitEdit.
                        holder.inputField.setText(photoItem.photoTitle);
                        holder.inputField.setTag(holder);
                        holder.inputField.setOnEditorActionListener(editorActionListener);
                        holder.editButton.setTag(holder);
                        holder.editButton.setOnClickListener(confirmEditListener);
                        holder.commentButton.setTag(item);
                        holder.commentButton.setOnClickListener(cancelEditListener);
                        break;
                    }
                    // Collapsed event row: the text is the name of the event found by the step's
                    // label, and it is empty when no event matches.
                    case 6: {
                        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
                        TextView eventTextView = (TextView) view.findViewById(R.id.tskstp_txtv_text);

                        TextStep textStep = (TextStep) item.step;
                        Event event = DatabaseManager.findById(activity, Event.class, textStep.label);
                        eventTextView.setText(event != null ? event.name : null);

                        iconView.setImageResource(textStep.getFillState() == 2 ? R.drawable.app_icon_item_check : R.drawable.app_icon_item_move);
                        break;
                    }
                    // Expanded event row: adds an open button wired to OpenEventClickListener,
                    // which is hidden with its group in fill state 2.
                    case 7: {
                        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
                        TextView eventTextView = (TextView) view.findViewById(R.id.tskstp_txtv_text);
                        View actionsView = view.findViewById(R.id.tskstp_grid_actions);
                        View openButton = view.findViewById(R.id.tskstp_btn_gotostart);

                        TextStep textStep = (TextStep) item.step;
                        Event event = DatabaseManager.findById(activity, Event.class, textStep.label);
                        eventTextView.setText(event != null ? event.name : null);

                        iconView.setImageResource(textStep.getFillState() == 2 ? R.drawable.app_icon_item_check : R.drawable.app_icon_item_move);
                        actionsView.setVisibility(textStep.getFillState() == 2 ? View.GONE : View.VISIBLE);
                        openButton.setTag(item);
                        openButton.setOnClickListener(openEventListener);
                        break;
                    }
                }
            }
            return view;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the id, so ids change whenever reloadTask rebuilds the rows.
            return position;
        }

        /**
         * Views of one type 5 row plus the item last bound to it. commitEdit reads item and
         * inputField from it.
         */
        public static final class StepViewHolder {

            public StepItem item;
            public ImageView iconView;
            public View blankMarker;
            public View photoButton;
            public View warningMarker;
            public EditText inputField;
            public View commentButton;
            public View editButton;
        }

        /**
         * One list row. viewType here holds the row kind (0 header, 1 GPS, 2 photo, 3 event), not
         * the layout type returned by getViewType. step is null only for the header. expanded and
         * editing live on the item, so they survive reloads that keep the rows.
         */
        public static final class StepItem {

            public int viewType;
            public FieldValueBase step;
            public boolean expanded;
            public boolean editing;

            public StepItem() {
            }

            public StepItem(int viewType, FieldValueBase step, boolean expanded) {
                this.viewType = viewType;
                this.step = step;
                this.expanded = expanded;
            }

            // Maps the item kind and its expanded/editing state to one of the eight row layouts.
            public final int getViewType() {
                // For example, a photo row (kind 2) gives 3 when collapsed, 4 when expanded, and 5
                // in editing whatever expanded is. editing is read only for kind 2.
                switch (viewType) {
                    case 0:
                        return 0;
                    case 1:
                        return !expanded ? 1 : 2;
                    case 2:
                        return editing ? 5 : (!expanded ? 3 : 4);
                    case 3:
                        return !expanded ? 6 : 7;
                    default:
                        return 0;
                }
            }
        }
    }

}
