/*
 * Builds one non-compliance record for a single answer in an audit and hands it back to the screen
 * that started this activity. onCreate resolves the answer and audit from the launch extras and
 * finishes at once if either is missing. It then loads the vendor mapped to the audit's property
 * and topic and the topic's first item, and restores or creates the record before binding each
 * row. The note, vendor, auditor, photo and video rows all read and write the one shared
 * nonCompliance object. The note and vendor handlers call updateSubmitVisibility after each change
 * so the submit button tracks the required fields.
 */
package com.nortedor.mpost.ui2;

import app.audit.model.AuditorByScope;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model2.CachedBitmap;
import app.model2.FormItem;
import app.model2.Answer;
import app.model2.MediaFile;
import app.model2.MediaRecord;
import app.model2.ReportDetails;
import app.model2.EventSubForm;
import app.model4.Audit;
import app.model4.Auditor;
import app.model4.EventField;
import app.model4.NonComplianceItem;
import app.model4.NonComplianceTopicPropertyVendor;
import app.model4.Vendor;
import app.sync.SessionManager;
import app.sync.SubscriptionFeatures;
import app.sync.TranslationManager;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The launcher receives EventFieldValueId in both outcomes. Save also returns the serialized
 * record under NonComplianceResult with RESULT_OK, and back returns RESULT_CANCELED.
 */
public class frm_audit_noncompliance_add extends StatusBarActivity {

	// Views
	public View propertyHeaderView;
	public View itemView;
	public View noteRow;
	public View vendorRow;
	public View auditorRow;
	public View photoRow;
	public View videoRow;

	public View submitView;
	public View saveButton;

	// General data
	public EventSubForm issueEntry;
	public Audit audit;
	public Vendor vendor;
	/**
	 * The record being edited: label holds the typed note, note holds the assigned auditor id,
	 * active holds the vendor flag, owner holds the photo and extra holds the video.
	 */
	public ReportDetails nonCompliance;
	public NonComplianceItem nonComplianceItem;

	// Input data
	public FormItem topic;
	public Answer eventFieldValue;

	@Override
	public final void onPopupClick(View view) {
		onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.layout_audit_noncompliance_add);
		super.onCreate(savedInstanceState);
		this.setStatusResource(StringIds.mpost_audit_noncompliance_add_title);

		// Read views
		this.submitView = this.findViewById(R.id.audit_add_issue_submit_button_wrapper);
		this.saveButton = this.findViewById(R.id.audit_add_issue_submit_button);

		this.propertyHeaderView = this.findViewById(R.id.audit_add_issue_property_header);
		this.itemView = this.findViewById(R.id.audit_add_issue_item_row);
		this.noteRow = this.findViewById(R.id.audit_add_issue_note_row);
		this.vendorRow = this.findViewById(R.id.audit_add_issue_vendor_row);
		this.auditorRow = this.findViewById(R.id.audit_add_issue_auditor_row);
		this.photoRow = this.findViewById(R.id.audit_add_issue_photo_row);
		this.videoRow = this.findViewById(R.id.audit_add_issue_video_row);

		// Attach listeners
		this.saveButton.setOnClickListener(new OnClickListener() { public void onClick(View view) {
			final Intent result = new Intent();
			// Returns the same answer id the activity was launched with, so the caller can match
			// the result to its answer.
			result.putExtra("EventFieldValueId", frm_audit_noncompliance_add.this.eventFieldValue.getId());
			result.putExtra("NonComplianceResult", frm_audit_noncompliance_add.this.nonCompliance.toBytes());
			frm_audit_noncompliance_add.this.setResult(RESULT_OK, result);
			frm_audit_noncompliance_add.this.finish();
		}});

		// Read data
		final BaseBundle extras = this.savedExtras;
		// Extras come from savedExtras kept by the base activity; an empty id leaves
		// eventFieldValue null, and the topic and rule set below then fall through as null.
		String eventFieldValueId = extras.getString("EventFieldValueId");
		this.eventFieldValue = StringUtils.isEmpty(eventFieldValueId) ? null : ((Answer)MPostHelper.instantiateWithString(Answer.class, eventFieldValueId));
		this.topic = this.eventFieldValue != null ? this.eventFieldValue.getFormItemRef() : null;
		this.issueEntry = this.topic != null ? this.topic.getRuleSet() : null;
		String auditId = extras.getString("AuditID");
		Audit loadedAudit;
		// The assignment inside the condition only runs when the id is non-empty; a failed load
		// also yields null.
		if (StringUtils.isEmpty(auditId) || !(loadedAudit = new Audit()).loadByStringId(this, auditId)) {
			loadedAudit = null;
		}
		this.audit = loadedAudit;

		// Stops before any view is bound, so none of the row code below runs without an answer, a
		// rule set and an audit.
		if (this.issueEntry == null || this.audit == null) {
			this.finish();
			return;
		}

		// Load vendor mapping for the property and topic
		final String propertyId = this.audit.propertyId;
		// The topic's entity is cast to EventField, so a topic backed by another entity type
		// cannot reach this screen without a ClassCastException.
		final String nonComplianceTopicId = ((EventField)this.topic.entity).nonComplianceTopic;
		// The mapping is looked up only when both the property id and the topic id are non-empty;
		// otherwise no query runs and the mapping is null.
		final NonComplianceTopicPropertyVendor nonComplianceTopicPropertyVendorMapping = (StringUtils.isEmpty(propertyId) || StringUtils.isEmpty(nonComplianceTopicId)) ? null : DatabaseManager.queryOneWith(this, NonComplianceTopicPropertyVendor.class, "FK_Property=? AND FK_NonComplianceTopic=?", new String[] { propertyId, nonComplianceTopicId }, null);
		final String vendorId = (nonComplianceTopicPropertyVendorMapping != null) ? nonComplianceTopicPropertyVendorMapping.vendor : null;
		Vendor loadedVendor = null;
		if (!StringUtils.isEmpty(vendorId)) {
			loadedVendor = new Vendor();
			if (!loadedVendor.loadByStringId(this, vendorId)) {
				loadedVendor = null;
			}
		}
		// Ends null for three cases: no mapping row, a mapping with an empty vendor id, or a
		// vendor id that fails to load.
		this.vendor = loadedVendor; // vendor == null: Vendor not assigned for selected scope

		// Load first item of the topic
		final String topicId = ((EventField)this.topic.entity).nonComplianceTopic;
		// Uses the same topic id as the vendor lookup; only the first matching item is kept, and
		// its key becomes the default title of a new record.
		this.nonComplianceItem = StringUtils.isEmpty(topicId) ? null : DatabaseManager.findFirst(this, NonComplianceItem.class, "SELECT * FROM NonComplianceItem WHERE FK_NonComplianceTopic=?", topicId);

		if (savedInstanceState != null) {
			// Reads the Base64 string written by onSaveInstanceState and decodes it back to the
			// bytes that ReportDetails.parse expects; a missing or empty string passes null to
			// parse.
			final String newIssueEntrySaveInstanceString = this.savedExtras.getString("NewNonComplianceSaveInstance");
			final byte[] newIssueEntrySaveInstance = StringUtils.isEmpty(newIssueEntrySaveInstanceString) ? null : Base64.decode(newIssueEntrySaveInstanceString, Base64.DEFAULT);
			this.nonCompliance = ReportDetails.parse(newIssueEntrySaveInstance);
		} else {
			final Date createdDate = StringUtils.getCurrentDate(this);
			final String auditorId = SessionManager.getUserId();
			this.nonCompliance = new ReportDetails();
			this.nonCompliance.createdDate = createdDate;
			// The note field stores the current user's id as the assigned auditor; the typed note
			// text goes to label instead.
			this.nonCompliance.note = auditorId;
			this.nonCompliance.title = (this.nonComplianceItem != null) ? this.nonComplianceItem.key : null;
			// Defaulting active to TRUE means a new record starts with the active option selected
			// and the vendor requirement already met.
			this.nonCompliance.active = Boolean.TRUE;
		}

		// Property header
		{
			// Fill contents
			final TextView dateView = (TextView)this.propertyHeaderView.findViewById(R.id.audit_add_issue_property_header_date_text);
			final TextView timeView = (TextView)this.propertyHeaderView.findViewById(R.id.audit_add_issue_property_header_time_text);
			final TextView titleView = (TextView)this.propertyHeaderView.findViewById(R.id.audit_add_issue_property_header_title_text);
			final TextView typeView = (TextView)this.propertyHeaderView.findViewById(R.id.audit_add_issue_property_header_type_text);
			final TextView descriptionView = (TextView)this.propertyHeaderView.findViewById(R.id.audit_add_issue_property_header_description_text);

			dateView.setText(MPostHelper.formatDate(this.nonCompliance.createdDate));
			timeView.setText(MPostHelper.formatTime(this.nonCompliance.createdDate));
			titleView.setText(this.topic.getTitle());
			// Joins the translated section label and the rule set name with a single space.
			typeView.setText(StringUtils.joinWithSeparator(TranslationManager.getTranslation(StringIds.mpost_audit_main_issue_entry_section), this.issueEntry.data.name, " "));
			descriptionView.setVisibility(View.GONE);
		}

		// Read __Row_NonComplianceTopicItem
		{
			// Fill contents
			final TextView titleView = (TextView)this.itemView.findViewById(R.id.row_title);
			final TextView descriptionView = (TextView)this.itemView.findViewById(R.id.row_detail);
			// The item name is written into the detail text, but the whole row is hidden right
			// after.
			final String title = (nonComplianceItem != null) ? nonComplianceItem.name : null;
			descriptionView.setText(title);
			this.itemView.setVisibility(View.GONE);
		}

		// Read __Row_Note
		{
			final TextView titleView = (TextView)this.noteRow.findViewById(R.id.audit_add_issue_note_row_title);
			final EditText inputView = (EditText)this.noteRow.findViewById(R.id.audit_add_issue_note_row_input);
			final View titleContainer = this.noteRow.findViewById(R.id.audit_add_issue_note_row_title_container);

			// Fill contents
			final String content = this.nonCompliance.label;
			titleView.setText(content);
			titleContainer.setVisibility(View.GONE);
			inputView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			setNoteIconState(this.noteRow, content);

			// Attach listeners
			this.noteRow.setOnClickListener(this.noteOpenListener);
		}

		// Read __Row_Vendor
		{
			// Read views
			final TextView titleView = (TextView)this.vendorRow.findViewById(R.id.row_title);
			final View activeView = this.vendorRow.findViewById(R.id.audit_add_issue_vendor_row_active);
			final View inactiveView = this.vendorRow.findViewById(R.id.audit_add_issue_vendor_row_inactive);

			// Fill contents
			final String vendorTitle = this.vendor != null ? this.vendor.name : "";
			// With no vendor the format string receives an empty name, so the row still shows its
			// translated label.
			final String titleContent = String.format(TranslationManager.getTranslation(StringIds.mpost_audit_noncompliance_add_vendor), vendorTitle);
			titleView.setText(titleContent);

			// Fill status
			final Boolean active = this.nonCompliance.active;
			// When active is null, neither option is selected; TRUE selects only the active view
			// and FALSE selects only the inactive one.
			activeView.setSelected(active != null && active.booleanValue());
			inactiveView.setSelected(active != null && !active.booleanValue());

			// Attach listeners
			activeView.setOnClickListener(this.vendorListener);
			inactiveView.setOnClickListener(this.vendorListener);

			// Update interface
			final ImageView statusView = (ImageView)this.vendorRow.findViewById(R.id.row_status_icon);
			final boolean isReady = this.nonCompliance.active != null;
			// Uses the red icon once active is set and green while it is null, the same choice
			// vendorListener makes.
			statusView.setImageResource(isReady ? R.drawable.red : R.drawable.green);
		}

		// Read __Row_Auditor
		this.bindAuditorRow(this.auditorRow);

		// Read __Row_Photo
		this.bindPhotoRow(this.photoRow);

		// Read __Row_Video
		this.bindVideoRow(this.videoRow);

		// Update submit button
		this.updateSubmitVisibility();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save ReportDetails
		if (this.nonCompliance != null) {
			final byte[] data = this.nonCompliance.toBytes();
			final String contents = (data != null && data.length > 0) ? Base64.encodeToString(data, Base64.DEFAULT) : null;
			outState.putString("NewNonComplianceSaveInstance", contents);
		}
	}

	@Override
	public final void onBackPressed() {
		// Cancelling deletes the video file held by the record, whether or not it has a remote
		// URL.
		final MediaFile media = (this.nonCompliance.extra != null) ? this.nonCompliance.extra.media : null;
		if (media != null) {
			media.delete();
		}
		final Intent result = new Intent();
		result.putExtra("EventFieldValueId", this.eventFieldValue.getId());
		this.setResult(RESULT_CANCELED, result);
		this.finish();
	}

	/**
	 * Backs the auditor picker; items is a raw list that getView casts to AuditorByScope, so it
	 * must hold only that type.
	 */
	public static final class AuditorAdapter extends BaseAdapter {
		public ArrayList items;

		@Override
		public final int getCount() {
			return this.items.size();
		}

		@Override
		public final Object getItem(int index) {
			return this.items.get(index);
		}

		@Override
		public final long getItemId(int index) {
			// The item id is just the position, which is what the dialog reports back on a tap.
			return index;
		}

		@Override
		public final View getView(int index, View view, ViewGroup parent) {
			final AuditorByScope auditor = (AuditorByScope)this.getItem(index);
			// Reuses the recycled row when given one and inflates a new one only when view is
			// null.
			if (view == null) {
				view = ViewInflater.inflate(parent, R.layout.mpost_barebones_one_line_list_item, parent, false);
			}

			final TextView nameView = (TextView)view.findViewById(R.id.one_line_list_item_title);
			nameView.setText(StringUtils.joinWithSeparator(auditor.firstName, auditor.lastName, " "));

			return view;
		}
	}

	public final OnClickListener auditorPickListener = new OnClickListener() { @Override public void onClick(final View v)
	{
		final Context context = frm_audit_noncompliance_add.this;

		final String centerOfOperationId = frm_audit_noncompliance_add.this.audit.centerOfOperationId;
		final String domainOfExpertiseId = frm_audit_noncompliance_add.this.audit.domainOfExpertiseId;
		// The current auditor id from the record is passed with the audit's center and domain to
		// build the scope table name that the query reads from.
		final String propertySupervisorId = frm_audit_noncompliance_add.this.nonCompliance.note;

		final ArrayList<AuditorByScope> data = DatabaseManager.queryLimited(context, AuditorByScope.class, (new AuditorByScope(centerOfOperationId, domainOfExpertiseId, propertySupervisorId)).getTableName(), 0);

		// Skip if empty
		if (data.isEmpty()) {
			return;
		}

		// Create builder
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_audit_noncompliance_add_select_auditor));

		// Create adapter
		final AuditorAdapter adapter = new AuditorAdapter();
		adapter.items = new ArrayList();
		adapter.items.clear();
		adapter.items.addAll(data);

		// Attach event listener
		final DialogInterface.OnClickListener clickListener = new NoncomplianceOptionClickListener(frm_audit_noncompliance_add.this, adapter);
		builder.setAdapter(adapter, clickListener);

		// Create
		final Dialog dialog = builder.create();

		// Show
		dialog.show();
	}};

	/**
	 * Keeps the cached Auditor in details.detail in step with details.note. For example, note "A2"
	 * with a cached auditor whose id is "A1" drops the cache and loads A2. A failed load leaves
	 * detail null, and an empty note always clears it.
	 */
	public final void bindAuditorRow(final View v) {
		// Read views
		final ImageView statusView = (ImageView)v.findViewById(R.id.row_status_icon);
		final TextView titleView = (TextView)v.findViewById(R.id.row_title);
		final TextView nameView = (TextView)v.findViewById(R.id.row_detail);
		final ReportDetails details = this.nonCompliance;

		// Load the assigned auditor, dropping a cached one that no longer matches
		if (!StringUtils.isEmpty(details.note)) {
			final Auditor cached = details.detail;
			if (cached != null && !details.note.equals(cached.id)) {
				details.detail = null;
			}
			if (details.detail == null) {
				final Auditor loaded = new Auditor();
				if (loaded.loadByStringId(this, details.note)) {
					details.detail = loaded;
				}
			}
		} else {
			details.detail = null;
		}

		// Update values
		final Auditor auditor = details.detail;
		// The icon and name follow the loaded auditor rather than the raw id, so an id that fails
		// to load shows as no auditor.
		statusView.setImageResource(auditor != null ? R.drawable.red : R.drawable.green);
		titleView.setText(TranslationManager.getTranslation(StringIds.mpost_audit_noncompliance_add_assigned_auditor));
		nameView.setText(auditor != null ? StringUtils.joinWithSeparator(auditor.firstname, auditor.lastname, " ") : null);

		// Attach listeners
		v.setOnClickListener(this.auditorPickListener);
	}

	/**
	 * Losing focus in the note editor commits the text and collapses the row, the same as tapping
	 * the title container.
	 */
	public final OnFocusChangeListener noteFocusListener = new OnFocusChangeListener() { public void onFocusChange(View changeView, boolean hasFocus) {
		final View v = frm_audit_noncompliance_add.this.noteRow;
		if (!hasFocus) {
			frm_audit_noncompliance_add.this.commitNoteEdit(v);
		}
	}};

	/* Marks the note row as ready when the note is not empty */
	public static void setNoteIconState(final View v, final String content) {
		final ImageView statusView = (ImageView)v.findViewById(R.id.row_status_icon);
		final boolean isReady = !StringUtils.isEmpty(content);
		statusView.setImageResource(isReady ? R.drawable.red : R.drawable.green);
	}

	public final android.text.TextWatcher noteTextWatcher = new android.text.TextWatcher() {
		@Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
		@Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
		// Copies the text into label on every change, so the record and icon stay current even
		// before the edit is committed.
		@Override public void afterTextChanged(android.text.Editable editable) {
			final View v = frm_audit_noncompliance_add.this.noteRow;
			final String changed = editable.toString();
			frm_audit_noncompliance_add.this.nonCompliance.label = changed;
			setNoteIconState(v, changed);
		}
	};

	/**
	 * Only opens the editor; when the title container is already visible the tap is ignored, and
	 * closing goes through commitNoteEdit.
	 */
	public final OnClickListener noteOpenListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final View editRow = frm_audit_noncompliance_add.this.noteRow;
			final TextView titleView = (TextView)editRow.findViewById(R.id.audit_add_issue_note_row_title);
			final EditText inputView = (EditText)editRow.findViewById(R.id.audit_add_issue_note_row_input);
			final View titleContainer = editRow.findViewById(R.id.audit_add_issue_note_row_title_container);

			final boolean isOpen = titleContainer.getVisibility() != View.GONE;

			if (!isOpen) {
				// Update visibility
				final String content = frm_audit_noncompliance_add.this.nonCompliance.label;
				inputView.setText(content);
				titleView.setText(null);
				titleContainer.setVisibility(View.VISIBLE);
				inputView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);

				// Attach listeners
				inputView.removeTextChangedListener(noteTextWatcher);
				inputView.addTextChangedListener(noteTextWatcher);
				inputView.setOnFocusChangeListener(noteFocusListener);
				// The cursor is moved to the end and the keyboard is shown only when the input
				// actually took focus.
				boolean isFocusing = inputView.requestFocus();
				if (isFocusing) {
					inputView.setSelection(content != null ? content.length() : 0);
					DeviceUtils.showKeyboard(frm_audit_noncompliance_add.this, inputView);
				}

				titleContainer.setOnClickListener(noteCancelListener);
				// Opening the editor makes editingNote true, which hides the submit button until
				// the note is committed.
				frm_audit_noncompliance_add.this.updateSubmitVisibility();
			}
		}
	};

	public final OnClickListener noteCancelListener = new OnClickListener() { public void onClick(View v) {
		frm_audit_noncompliance_add.this.commitNoteEdit(frm_audit_noncompliance_add.this.noteRow);
	}};

	public final OnClickListener vendorListener = new OnClickListener() { @Override public void onClick(final View v)
	{
		final View activeView = frm_audit_noncompliance_add.this.vendorRow.findViewById(R.id.audit_add_issue_vendor_row_active);
		final View inactiveView = frm_audit_noncompliance_add.this.vendorRow.findViewById(R.id.audit_add_issue_vendor_row_inactive);

		// Selecting the tapped view and clearing the other makes the two options mutually
		// exclusive.
		activeView.setSelected(v == activeView);
		inactiveView.setSelected(v == inactiveView);

		// TRUE when the active view is selected and FALSE when the inactive one is; null only when
		// neither ends up selected.
		final Boolean active = (activeView.isSelected() || inactiveView.isSelected()) ? Boolean.valueOf(activeView.isSelected()) : null;
		frm_audit_noncompliance_add.this.nonCompliance.active = active;

		final ImageView statusView = (ImageView)frm_audit_noncompliance_add.this.vendorRow.findViewById(R.id.row_status_icon);
		final boolean isReady = frm_audit_noncompliance_add.this.nonCompliance.active != null;
		statusView.setImageResource(isReady ? R.drawable.red : R.drawable.green);

		frm_audit_noncompliance_add.this.updateSubmitVisibility();
	}};

	/**
	 * Does nothing unless the editor is visible, so a focus loss followed by a click on the
	 * container commits only once.
	 */
	public final void commitNoteEdit(final View v)
	{
		final TextView titleView = (TextView)v.findViewById(R.id.audit_add_issue_note_row_title);
		final EditText inputView = (EditText)v.findViewById(R.id.audit_add_issue_note_row_input);
		final View titleContainer = v.findViewById(R.id.audit_add_issue_note_row_title_container);
		final boolean isOpen = titleContainer.getVisibility() == View.VISIBLE;
		final boolean shouldBeOpen = isOpen;

		if (shouldBeOpen) {
			// Update data
			final String inputContent = inputView.getText().toString();
			titleView.setText(inputContent);

			// The watcher is detached before the input is cleared; otherwise setText(null) would
			// overwrite label with an empty string.
			inputView.removeTextChangedListener(this.noteTextWatcher);
			// Clearing the focus listener first stops focus changes from hiding the input from
			// calling back into this method.
			inputView.setOnFocusChangeListener(null);
			inputView.setText(null);
			DeviceUtils.hideKeyboard(this, inputView);

			this.nonCompliance.label = inputContent;
			setNoteIconState(v, inputContent);

			// Update visibility
			titleContainer.setVisibility(View.GONE);
			inputView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			this.updateSubmitVisibility();
		}
	}

	/**
	 * Submit is shown only when all three hold. For example, label "Leak" with active TRUE and the
	 * editor closed shows it; reopening the editor or clearing the note hides it again.
	 */
	public final void updateSubmitVisibility() {
		final View noteTitleContainer = this.noteRow.findViewById(R.id.audit_add_issue_note_row_title_container);
		final boolean hasNote = !StringUtils.isEmpty(this.nonCompliance.label);
		final boolean hasActiveData = this.nonCompliance.active != null;
		final boolean editingNote = noteTitleContainer.getVisibility() != View.GONE;
		final boolean requirementsCompleted = hasNote && hasActiveData && !editingNote;

		this.submitView.setVisibility(requirementsCompleted ? View.VISIBLE : View.GONE);
	}


	/**
	 * Base for the request codes: NONE + 1 is the photo screen and NONE + 2 is the video screen.
	 */
	public static final int NONE = 0;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case NONE + 1:
        // Started from frm_media_photo
            if (resultCode == RESULT_OK) {
            	// Get photo
                final byte[] pictureOutput = data != null ? data.getByteArrayExtra("PictureHolder") : null;
                // A failed decode is swallowed and leaves the picture null.
                CachedBitmap playerPicture = null;
                try {
                	playerPicture = CachedBitmap.fromBytes(pictureOutput);
                } catch (IOException exception) { }

                // Save to instance
                final boolean wasSeenPicture = playerPicture != null && playerPicture.hasImageData();
                // A result without image data clears any earlier photo instead of keeping it.
                this.nonCompliance.owner = wasSeenPicture ? playerPicture : null;
                this.bindPhotoRow(this.photoRow);
            }
        break;
        case NONE + 2:
        	// Started from frm_media_video
            if (resultCode == RESULT_OK) {
            	// Get video
                final byte[] bytes = data != null ? data.getByteArrayExtra("ResultAwsFileHolder") : null;
                // An unparseable result leaves the current video untouched.
                final MediaRecord resultDetails = MediaRecord.parse(bytes);

                // Save to instance
                if (resultDetails != null) {
                	final MediaRecord previous = this.nonCompliance.extra;
                	final MediaFile previousFile = previous != null ? previous.media : null;
                	if (previousFile != null) {
                		// The replaced video's file is deleted only when it has no remote URL and
                		// does have a file name, so an uploaded video's file is kept.
                		if (StringUtils.isEmpty(previousFile.getRemoteUrl())) {
                			if (!StringUtils.isEmpty(previousFile.getFileName())) {
                				previousFile.delete();
                			}
                		}
                	}
                	this.nonCompliance.extra = resultDetails;
                	this.bindVideoRow(this.videoRow);
                }
            }
        break;
        }
	}

	public final OnClickListener photoPickListener = new OnClickListener() { @Override public void onClick(final View v)
	{
		final Context context = frm_audit_noncompliance_add.this;
		CachedBitmap nonCompliancePhoto = frm_audit_noncompliance_add.this.nonCompliance.owner;
		// With no photo yet, a JPEG holder at quality 90 is sent so the photo screen always
		// receives a holder.
		nonCompliancePhoto = nonCompliancePhoto == null ? (new CachedBitmap(Bitmap.CompressFormat.JPEG, 90)) : nonCompliancePhoto;
		// Start activity
		final Intent photoActivity = new Intent(context, frm_media_photo.class);
		photoActivity.putExtra("MaxWidth", SubscriptionFeatures.getMaxPictureWidth(context));
		photoActivity.putExtra("MaxHeight", SubscriptionFeatures.getMaxPictureHeight(context));
		photoActivity.putExtra("PictureHolder", nonCompliancePhoto.toBytes());
		// If the photo screen cannot be started the exception is ignored and the tap has no
		// effect.
		try { frm_audit_noncompliance_add.this.startActivityForResult(photoActivity, NONE + 1); }
		catch (ActivityNotFoundException e) { }
	}};

	public final void bindPhotoRow(final View v) {
        // Read values
        final ImageView statusView = (ImageView)v.findViewById(R.id.row_status_icon);
        final ImageView imageView = (ImageView)v.findViewById(R.id.audit_add_issue_photo_row_image);
        final TextView playerDetectedTitle = (TextView)v.findViewById(R.id.row_detail);
        final CachedBitmap playerPicture = this.nonCompliance.owner;

        // Update values
        final boolean hasImageData = playerPicture != null && playerPicture.hasImageData();
        // Uses the red icon when a photo with image data exists and gray otherwise.
        statusView.setImageResource(hasImageData ? R.drawable.red : R.drawable.gray);
        if (hasImageData) { // If we have a photo to show
            imageView.setImageBitmap(playerPicture.getBitmap());
        }
        // Shows either the image or the detail text, never both.
        imageView.setVisibility(hasImageData ? View.VISIBLE : View.GONE);
        playerDetectedTitle.setVisibility(hasImageData ? View.GONE : View.VISIBLE);

        // Attach listeners
        v.setOnClickListener(this.photoPickListener);
	}

	/* Video recording */

	// Listeners

    public final OnClickListener videoPickListener = new OnClickListener() {  @Override public void onClick(final View v)
	{
    	final Context context = frm_audit_noncompliance_add.this;
		// Start activity
    	final Intent videoActivity = new Intent(context, frm_media_video.class);
		final MediaRecord media = frm_audit_noncompliance_add.this.nonCompliance.extra;
		// An empty MediaRecord is sent when no video exists, so the video screen always receives a
		// holder.
		videoActivity.putExtra("AwsFileHolder", (media != null ? media : new MediaRecord()).toBytes());
		try { frm_audit_noncompliance_add.this.startActivityForResult(videoActivity, NONE + 2); }
		catch (ActivityNotFoundException e) { }
	}};

	public final void bindVideoRow(final View v) {
        // Read values
        final ImageView statusView = (ImageView)v.findViewById(R.id.row_status_icon);
        final TextView videoTitle = (TextView)v.findViewById(R.id.row_detail);
        final MediaRecord resultDetails = this.nonCompliance.extra;

        // Update values
        final boolean hasMedia = resultDetails != null && resultDetails.media != null;
        statusView.setImageResource(hasMedia ? R.drawable.red : R.drawable.gray);
        videoTitle.setText(hasMedia ? StringIds.mpost_yes : StringIds.mpost_no);

        // Attach listeners
        v.setOnClickListener(this.videoPickListener);
	}

}
