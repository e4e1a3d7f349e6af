package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.EventDialogListener;
import app.listeners.EventMainClickListener;
import app.listeners.EventOptionDialogListener;
import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.FieldType;
import app.model2.FormItem;
import app.model2.InspectionItem;
import app.model2.RoundStrips;
import app.model4.EventOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.StripCheckedRecord;
import app.sync.ItemAction;
import app.sync.MissionAlerts;
import app.sync.ReportManager;
import app.sync.SessionManager;
import app.sync.TourManager;
import app.sync.TranslationManager;
import app.ui.callbacks.DialogDismissListener;
import app.util.DeviceUtils;
import app.util.StringUtils;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

/**
 * Fills and sends an event report (an event occurrence). A new occurrence is made for the
 * "EventId" extra; "EventOccurrenceId" opens a stored one (a pending or assigned report). Done
 * saves it, closed or on standby; cancelling drops a new one.
 */
public class frm_event_main extends StatusBarActivity {

    public static final int NO_RESULT = 0;

    public EventState occurrence;
    public EventMainAdapter adapter;
    public ListView listView;
    public TextView titleView;
    public boolean readOnly;
    public boolean isNew;
    // Done offers to close or keep on standby for an open (pending) report or an event that may
    // wait on standby; an incomplete one then goes on standby.
    public boolean showCloseIncident;
    public boolean canClose;

    /** Edit-text holder of an open field; Done on the keyboard commits the text. */
    public static final class EventMainHolder {
        public final frm_event_main activity;

        public EventMainHolder(frm_event_main activity) {
            this.activity = activity;
        }

        public final void commitValue(View view) {
            EventMainAdapter adapter = activity.adapter;
            Answer answer = adapter.focusedValue;
            if (answer != null && view instanceof TextView) {
                String text = ((TextView) view).getText().toString();
                boolean isNewValue = answer.isEmpty();
                answer.setText(text);
                if (isNewValue) {
                    activity.occurrence.getValues(answer.getFormItemRef().getRuleSet()).add(answer);
                }
                answer.save();
            }
            DeviceUtils.hideKeyboard(activity, view);
            adapter.dismissFocus();
            activity.refreshViews();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_event_main);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_reports);

        titleView = (TextView) findViewById(R.id.Name);
        listView = (ListView) findViewById(R.id.List);
        findViewById(R.id.DoneButton).setOnClickListener(new EventMainClickListener(this, 0));
        findViewById(R.id.CancelButton).setOnClickListener(new EventMainClickListener(this, 1));
        findViewById(R.id.ScanButton).setOnClickListener(new EventMainClickListener(this, 2));
        findViewById(R.id.PrintButton).setOnClickListener(view -> openPrint());

        readOnly = savedExtras.getBoolean("ReadOnly");
        occurrence = loadOccurrence();
        if (occurrence == null || occurrence.getForm() == null) {
            finish();
            return;
        }
        ReportManager.current = occurrence;
        showCloseIncident = savedExtras.getBoolean("IsPendingReport")
                || !StringUtils.isEmpty(occurrence.entity.serverId)
                || ((app.model4.Event) occurrence.getForm().entity).canStandby;
        findViewById(R.id.DoneButton).setVisibility(readOnly ? View.GONE : View.VISIBLE);

        titleView.setText(occurrence.getForm().getCode());
        adapter = new EventMainAdapter(this, occurrence);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickDispatcher(6, this));
        refreshViews();
    }

    /**
     * Opens the stored occurrence, or starts a new one for the event; a new one made for a tour
     * checkpoint is linked to that check, so undoing the check drops the form.
     */
    public final EventState loadOccurrence() {
        String occurrenceId = savedExtras.getString("EventOccurrenceId");
        if (!StringUtils.isEmpty(occurrenceId)) {
            return MPostHelper.instantiateWithString(EventState.class, occurrenceId);
        }
        String eventId = savedExtras.getString("EventId");
        if (StringUtils.isEmpty(eventId) || readOnly) {
            return null;
        }
        EventState state = new EventState();
        EventOccurrence record = state.entity;
        record.eventId = eventId;
        record.startDateUtc = StringUtils.now(this);
        record.startUserId = SessionManager.getUserId();
        record.taskStepId = savedExtras.getString("TaskStepId");
        // The material picked on the start screen goes with the report (SyncProcessor: request.summary).
        state.code = savedExtras.getString("MaterialID");
        // The report of an audit is sent with the audit's id (SyncProcessor: request.auditId).
        state.title = savedExtras.getString("AuditID");
        RoundStrips tour = TourManager.loadCurrentTour();
        String stripCheckedId = savedExtras.getString("StripCheckedId");
        if (tour != null && !StringUtils.isEmpty(stripCheckedId)) {
            record.roundId = tour.getRecordKey();
        }
        // A report made for a campaign element's inspection carries the inspection, or the element, it is for.
        String inspectionId = savedExtras.getString("CampaignElementInspectionID");
        String elementId = savedExtras.getString("CampaignElementID");
        if (!StringUtils.isEmpty(inspectionId) || !StringUtils.isEmpty(elementId)) {
            state.location = new app.model2.NameValuePair(inspectionId, elementId);
        }
        state.sync(null, false);
        isNew = true;
        if (!StringUtils.isEmpty(stripCheckedId)) {
            InspectionItem check = MPostHelper.instantiateWithString(InspectionItem.class, stripCheckedId);
            if (check != null) {
                ((StripCheckedRecord) check.entity).remark = state.getRecordKey();
                check.save();
            }
        }
        return state;
    }

    /**
     * Rebuilds the rows after an answer changed; a report may be closed once each field required
     * for closing (FormItem.isCommentRequired) has an answer.
     */
    public final void refreshViews() {
        canClose = true;
        for (app.model2.EventSubForm section : occurrence.getSubForms()) {
            for (FormItem field : section.getFields()) {
                Answer answer = occurrence.findValue(section, field);
                if (field.isCommentRequired(occurrence) && (answer == null || answer.isEmpty())) {
                    canClose = false;
                }
            }
        }
        adapter.rebuildItems();
    }

    /**
     * ask shows the confirmation (with the e-mail choice) before saving; otherwise the report is
     * saved at once. close saves it closed, else on standby; a report that cannot be closed yet
     * (canClose) goes on standby, as Done does when it offers the choice.
     */
    public final void confirmClose(boolean close, boolean ask) {
        close = close && canClose;
        if (!ask) {
            saveEvent(close, false);
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.event_close_dialog, null);
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(TranslationManager.getTranslation(close ? StringIds.mpost_event_main_done_close : StringIds.mpost_event_main_done_standby))
                .setView(view)
                .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new EventOptionDialogListener(this, close, 1))
                .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(12))
                .create()
                .show();
    }

    /**
     * Stamps the end, saves the occurrence with its answers and queues it for upload (closed or
     * on standby), then leaves with RESULT_OK. The occurrence record has no place for the
     * e-mail choice (postEmail), so it is not kept.
     */
    public final void saveEvent(boolean close, boolean postEmail) {
        EventOccurrence record = occurrence.entity;
        Date now = StringUtils.now(this);
        if (record.startDateUtc == null) {
            record.startDateUtc = now;
        }
        record.endDateUtc = now;
        record.endUserId = SessionManager.getUserId();
        record.isClosed = close ? 1 : 0;
        ReportManager.applyNearestGps(occurrence, false);
        ReportManager.shrinkSignatures(occurrence);
        // A report the server already holds (an open event taken over) is sent as an update.
        boolean onServer = !StringUtils.isEmpty(record.serverId);
        // A report made for an inspection is only stored: the inspection closes and sends it with its outcome.
        ItemAction action = onServer ? (close ? ItemAction.UpdateAndClose : ItemAction.Update) : (close ? ItemAction.Close : ItemAction.Save);
        occurrence.sync(occurrence.location != null ? null : action, true);
        // The report done for a mission task completes that task, as the end of a tour does.
        String missionTaskId = savedExtras.getString("MissionTaskOccurrenceID");
        if (StringUtils.isEmpty(missionTaskId)) {
            MissionTaskOccurrence task = MissionAlerts.findActiveMissionTasks(this, "ActivityReport", record.eventId);
            missionTaskId = task != null ? task.id : null;
        }
        MissionAlerts.recordRealStart(this, missionTaskId, now);
        // The report done for a task step ends that step once started, and the task's screen reloads.
        app.model4.TaskStep stepRecord = StringUtils.isEmpty(record.taskStepId) ? null : app.db.DatabaseManager.findById(this, app.model4.TaskStep.class, record.taskStepId);
        app.model2.FieldValueBase step = stepRecord == null ? null : app.model2.FieldValueBase.create((app.model2.Task) MPostHelper.loadEntity(app.model2.Task.class, app.model4.TaskRecord.class, stepRecord.taskId), stepRecord);
        if (step != null && step.getFillState() == 1) {
            ((app.model4.TaskStep) step.entity).endDate = now;
            step.sync(ItemAction.End, false);
            StringUtils.sendBroadcast(this, "Broadcast.TASK_CHANGE", null);
        }
        ReportManager.current = null;
        setResult(RESULT_OK, new Intent().putExtra("EventOccurrenceId", occurrence.getRecordKey()));
        finish();
    }

    /** Drops a new report; a stored one stays as it was. */
    public final void cancelEventAndFinish() {
        if (isNew) {
            String stripCheckedId = savedExtras.getString("StripCheckedId");
            InspectionItem check = StringUtils.isEmpty(stripCheckedId) ? null
                    : (InspectionItem) MPostHelper.instantiateWithString(InspectionItem.class, stripCheckedId);
            if (check != null) {
                ((StripCheckedRecord) check.entity).remark = null;
                check.save();
            }
            occurrence.delete();
        }
        ReportManager.current = null;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onPopupClick(View view) {
        if (readOnly || occurrence == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(TranslationManager.getTranslation(StringIds.mpost_event_main_cancel_title))
                .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new EventDialogListener(this, 0))
                .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(13))
                .create()
                .show();
    }

    @Override
    public final void onBackPressed() {
        if (adapter != null && adapter.focusedValue != null) {
            adapter.dismissFocus();
            return;
        }
        onPopupClick(null);
    }

    @Override
    public final void onBarcodeScanned() {
        startBarcodeScan();
    }

    /** Scans a code into the open barcode field. */
    public final void startBarcodeScan() {
        Intent intent = new Intent(this, frm_barcode.class);
        intent.putExtra("ScanQrCodeUnsigned", true);
        intent.putExtra("Scan1DBarcodes", true);
        startActivityForResult(intent, 3);
    }

    /** The report as it stands goes to frm_event_print. */
    public final void openPrint() {
        startActivity(new Intent(this, frm_event_print.class).putExtra("EventOccurrenceID", occurrence.getRecordKey()));
    }

    /** A list field's option is picked on frm_event_field_list, which stores the answer. */
    public final void openFieldList(Answer answer) {
        FormItem field = answer.getFormItemRef();
        Intent intent = new Intent(this, frm_event_field_list.class);
        intent.putExtra("EventOccurrenceId", occurrence.getRecordKey());
        intent.putExtra("EventGroupId", field.getRuleSet().data.name);
        intent.putExtra("EventFieldId", field.getRecordKey());
        intent.putExtra("AuditID", savedExtras.getString("AuditID"));
        startActivityForResult(intent, 5);
    }

    /** Pictures and signatures of a field are taken on frm_media_photo. */
    public final void openPicture(Answer answer) {
        FormItem field = answer.getFormItemRef();
        Intent intent = new Intent(this, frm_media_photo.class);
        intent.putExtra("EventOccurrenceId", occurrence.getRecordKey());
        intent.putExtra("EventGroupId", field.getRuleSet().data.name);
        intent.putExtra("EventFieldId", field.getRecordKey());
        intent.putExtra("IsLocked", adapter.isItemLocked(answer));
        intent.putExtra("InSignature", field.getType() == FieldType.Signature);
        startActivityForResult(intent, 4);
    }

    /**
     * The non-compliance entered for a checkpoint answer is kept in it (sent with the report);
     * a required comment goes, with its picture, into the text field that follows the checkpoint,
     * the one FormItem.isCommentRequired asks for.
     */
    public final void saveAuditResult(Answer checked, Intent data) {
        if (checked == null) {
            return;
        }
        if (data.hasExtra("NonComplianceResult")) {
            checked.entity.dataType = app.model2.ReportDetails.parse(data.getByteArrayExtra("NonComplianceResult"));
            checked.save();
            return;
        }
        app.model2.KeyedEntry entry = app.model2.KeyedEntry.parse(data.getByteArrayExtra("RequiredCommentResult"));
        app.model2.EventSubForm section = occurrence.findSubForm(checked.getFormItemRef().getRuleSet().data.name);
        FormItem field = EventState.findField(section, checked.getFormItemRef().getRecordKey());
        FormItem commentField = field != null ? field.linkedItem : null;
        if (entry == null || commentField == null || commentField.getType() != FieldType.Text) {
            return;
        }
        Answer comment = occurrence.getOrCreateValue(section, commentField);
        comment.setText(entry.key);
        if (entry.value != null) {
            comment.getValueElement().setBitmap(entry.value.getBitmap());
        }
        if (StringUtils.isEmpty(comment.getRecordKey())) {
            occurrence.getValues(section).add(comment);
        }
        comment.save();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (occurrence == null) {
            return;
        }
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            Answer answer = adapter.focusedValue;
            String code = data.getStringExtra("GenuineTFCodeID");
            if (answer != null && !StringUtils.isEmpty(code)) {
                boolean isNewValue = answer.isEmpty();
                answer.setText(code);
                if (isNewValue) {
                    occurrence.getValues(answer.getFormItemRef().getRuleSet()).add(answer);
                }
                answer.save();
            }
        }
        // An audit's checkpoint answered as non-compliant, or as asking for a comment, goes on to
        // the screen that enters it.
        if (requestCode == 5 && data != null && data.hasExtra("EventFieldValueId")) {
            boolean nonCompliant = data.getBooleanExtra("IsNonCompliant", false);
            startActivityForResult(new Intent(this, nonCompliant ? frm_audit_noncompliance_add.class : frm_audit_requiredcomment_add.class)
                    .putExtra("AuditID", savedExtras.getString("AuditID"))
                    .putExtra("EventFieldValueId", data.getStringExtra("EventFieldValueId")), nonCompliant ? 6 : 7);
        }
        if ((requestCode == 6 || requestCode == 7) && resultCode == RESULT_OK && data != null) {
            saveAuditResult(MPostHelper.instantiateWithString(Answer.class, data.getStringExtra("EventFieldValueId")), data);
        }
        // Media screens save into the answers themselves: reload them.
        occurrence.fieldsByParent = null;
        refreshViews();
    }
}
