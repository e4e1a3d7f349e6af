/*
 * Edits one existing audit non-compliance by building a pending action on it. onCreate loads the
 * non-compliance, its audit and its vendor from the local database, then creates a draft
 * ReportMetadata, either restored from saved state or seeded from the non-compliance. The note,
 * vendor-answer, auditor, photo and video rows each read the draft and write user changes back
 * into it; photo and video are captured in child activities and come back through
 * onActivityResult. updateSaveVisibility recomputes the save bar after most changes. Saving queues
 * the draft and an audit refresh for upload, may store a local action and an auditor change, then
 * finishes.
 */
package com.nortedor.mpost.ui2;

import app.audit.model.AuditorByScope;
import app.listeners.StatusBarActivity;
import app.bus.MPostHelper;
import app.sync.SessionManager;
import app.sync.SubscriptionFeatures;
import app.sync.TranslationManager;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.model2.CachedBitmap;
import app.model2.MediaFile;
import app.model2.MediaRecord;
import app.model2.ReportMetadata;
import app.model4.Audit;
import app.model4.AuditNonCompliance;
import app.model4.AuditNonComplianceAction;
import app.model4.Auditor;
import app.model4.Session;
import app.model4.Vendor;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.AddAuditNonComplianceActionQAE;
import com.nortedor.mpost.queued.action.AuditRefreshQAE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * <P>Activity for updating an existing audit non-compliance</P>
 */
public class frm_audit_noncompliance_update extends StatusBarActivity {

	/**
	 * Request code that onActivityResult treats like any unknown code; the photo screen uses 1 and
	 * the video screen uses 2.
	 */
	public static final int NO_RESULT = 0;

	public View saveBar;
	public View saveButton;

	public View noteField;
	public View answerField;
	public View auditorRow;
	public View photoRow;
	public View videoRow;

	/**
	 * Stays null when the non-compliance or its audit cannot be loaded, and onCreate then finishes
	 * without binding any row.
	 */
	public Audit auditEntry;
	public AuditNonCompliance nonCompliance;
	public Vendor vendor;
	/**
	 * Working copy of the user's edits, reused field by field: label holds the comment text, note
	 * the assigned auditor id, active the vendor answer, owner the photo holder, extra the video
	 * record and detail the resolved Auditor.
	 */
	public ReportMetadata draft;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.frm_audit_noncompliance_update);

		super.onCreate(savedInstanceState);

		this.saveBar = findViewById(R.id.frm_audit_noncompliance_update_bottom_save);
		this.saveButton = findViewById(R.id.frm_audit_noncompliance_update_button_save);

		this.noteField = findViewById(2131231016);
		this.answerField = findViewById(2131232511);
		this.auditorRow = findViewById(2131230863);
		this.photoRow = findViewById(2131231943);
		this.videoRow = findViewById(2131232517);

		this.saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Holds the non-compliance's own id, which is what the queued event is keyed by.
				String auditId = nonCompliance.id;

				//Add queued event
				AddAuditNonComplianceActionQAE queuedEvent = new AddAuditNonComplianceActionQAE(0);
				queuedEvent.nonComplianceId = auditId;
				queuedEvent.nonComplianceAction = draft;

				// Each save queues the whole draft, whichever of its fields the user changed.
				MPostHelper.requestUpload(queuedEvent);

				//Queue up audit refresh action
				Session session = SessionManager.getSession();
				// The refresh is queued only while a session exists.
				if (session != null) {
					MPostHelper.requestUpload(new AuditRefreshQAE(session.id));
				}

				// A local action row is written only for a non-empty comment or a photo with image
				// data; a save that only changes the auditor or the vendor answer writes none.
				if (!StringUtils.isEmpty(draft.label) ||
				    (draft.owner != null && draft.owner.hasImageData())) {

					//Also create a local copy of the action
					AuditNonComplianceAction action = new AuditNonComplianceAction();
					action.id = StringUtils.generateId();
					action.auditNonComplianceId = nonCompliance.id;
					action.comment = draft.label;

					action.isPrivate = draft.flagged;
					// Both dates take the draft's creation date, set when the draft was first
					// built, not the moment of saving.
					action.actionDate = action.stateDate = draft.createdDate;
					action.actionAuditorId = SessionManager.getUserId();
					action.active = true;

					action.insertFromContext(frm_audit_noncompliance_update.this);
				}

				// A null draft note is compared as "", so a note of null against an assigned id of
				// "" counts as unchanged, while note "A2" against "A1" triggers the update below.
				if (!(draft.note == null ? "" : draft.note).equals(nonCompliance.assignedAuditorId)) {

					AuditNonCompliance nc = new AuditNonCompliance();

					// A fresh copy is loaded by id and only its assigned auditor id is changed;
					// when the load fails nothing is written.
					if (nc.loadByStringId(frm_audit_noncompliance_update.this, nonCompliance.id)) {

						nc.assignedAuditorId = draft.note;
						nc.updateFromContext(frm_audit_noncompliance_update.this);
					}
				}

				// Finishing does not wait on the queued uploads, and it runs whether or not the
				// local writes above succeed.
				frm_audit_noncompliance_update.this.finish();
			}
		});

		this.auditEntry = null;
		this.nonCompliance = null;
		this.vendor = null;

		// A missing or unloadable id leaves nonCompliance null, which leads to the finish below.
		String auditNonComplianceId = this.savedExtras.getString("AuditNonComplianceID");

		if (!StringUtils.isEmpty(auditNonComplianceId)) {

			AuditNonCompliance entry = new AuditNonCompliance();

			if (entry.loadByStringId(this, auditNonComplianceId)) {

				this.nonCompliance = entry;
			}
		}

		if (this.nonCompliance != null) {

			String auditId = this.nonCompliance.auditId;

			if (!StringUtils.isEmpty(auditId)) {

				Audit entry = new Audit();

				if (entry.loadByStringId(this, auditId)) {

					this.auditEntry = entry;
				}
			}

			String vendorId = this.nonCompliance.vendorId;

			if (!StringUtils.isEmpty(vendorId)) {

				Vendor entry = new Vendor();

				if (entry.loadByStringId(this, vendorId)) {

					this.vendor = entry;
				}
			}
		}

		// The vendor is optional, but without an audit there is nothing to bind.
		if (this.auditEntry == null) {

			finish();

		} else {
		
			// On recreation the draft is rebuilt from Base64 text under the key
			// onSaveInstanceState writes; missing or empty text passes null to
			// ReportMetadata.parse.
			if (savedInstanceState != null) {

				String encodedData = this.savedExtras.getString("NewNonComplianceActionSaveInstance");
				byte[] data = null;

				if (!StringUtils.isEmpty(encodedData)) {

					data = Base64.decode(encodedData, Base64.DEFAULT);
				}

				this.draft = ReportMetadata.parse(data);

			} else {

				// A new draft starts with the non-compliance's assigned auditor id in draft.note
				// and the non-compliance's current vendor flag, so nothing counts as changed until
				// the user edits.
				draft = new ReportMetadata();
				draft.createdDate = StringUtils.currentDate(this);
				draft.note = this.nonCompliance.assignedAuditorId;
				draft.active = Boolean.valueOf(this.nonCompliance.isAssignedToVendor);
			}

			// The status bar title comes from the non-compliance's event field name.
			setStatusText(this.nonCompliance.eventFieldName);

			{
				final View layout = noteField;

				//Initialize Note field
				TextView valueView = (TextView) layout.findViewById(R.id.formvalueitem_text_value);
				EditText editView = (EditText) layout.findViewById(R.id.formvalueitem_edit_value);
				View closeView = layout.findViewById(R.id.formvalueitem_button_close);

				// The note row starts in display mode showing the draft's comment; a tap switches
				// it to edit mode.
				String noteValue = draft.label;

				valueView.setText(noteValue);

				closeView.setVisibility(View.GONE);
				editView.setVisibility(View.GONE);
				valueView.setVisibility(View.VISIBLE);

				updateNoteIcon(layout, noteValue);

				layout.setOnClickListener(this.noteClickListener);
			}

			{
				final View layout = answerField;

				//Initialize question field
				TextView questionView = (TextView) layout.findViewById(R.id.formvalueitem_text_title);
				
				View yesView = layout.findViewById(R.id.formvalueitem_button_yes);
				View noView = layout.findViewById(R.id.formvalueitem_button_no);

				String vendorName = "";
				
				if (this.vendor != null) {

					vendorName = this.vendor.name;
				}

				// The vendor name is formatted into the translated question, or "" when no vendor
				// was loaded.
				String question = String.format(TranslationManager.getTranslation(StringIds.mpost_audit_noncompliance_add_vendor), vendorName);
				
				questionView.setText(question);

				// Yes is selected when the draft's vendor answer is true, no otherwise.
				boolean currentValue = draft.active;
				
				yesView.setSelected(currentValue);
				noView.setSelected(!currentValue);
				
				yesView.setOnClickListener(this.answerClickListener);
				noView.setOnClickListener(this.answerClickListener);
				
				//Initialize icon
				ImageView statusView = (ImageView) layout.findViewById(R.id.formvalueitem_image_status);
				
				statusView.setImageResource(R.drawable.check_32);
			}

			{
				// Each bind method reads the draft, so these must run after it is created or
				// restored.
				this.bindAuditor(this.auditorRow);
				this.bindPhoto(this.photoRow);
				this.bindVideo(this.videoRow);
			}

			// Sets the initial save bar state from the freshly built or restored draft.
			this.updateSaveVisibility();
		}
	}

	/**
	 * Shows the check icon for non-empty text and the action-required icon for null or empty text;
	 * shared by setup, the text watcher and closeNote.
	 */
	public static void updateNoteIcon(View layout, String value) {

		//Initialize icon
		ImageView statusView = (ImageView) layout.findViewById(R.id.formvalueitem_image_status);

		int iconId = R.drawable.check_32;

		if (StringUtils.isEmpty(value)) {

			iconId = R.drawable.action_required_32;
		}

		statusView.setImageResource(iconId);
	}

	/**
	 * Stores the draft as Base64 text; when toBytes yields null or no bytes, null is stored, which
	 * the restore path hands to ReportMetadata.parse.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		//Save any unsaved data
		String encodedData = null;

		if (this.draft != null) {

			byte[] data = this.draft.toBytes();

			if (data != null && data.length > 0) {

				encodedData = Base64.encodeToString(data, Base64.DEFAULT);
			}

			outState.putString("NewNonComplianceActionSaveInstance", encodedData);
		}
	}

	/**
	 * The close button's visibility acts as the note row's mode flag: GONE means display mode.
	 * This listener only acts in display mode, closeNote only in edit mode, and
	 * updateSaveVisibility reads the same flag.
	 */
	public final OnClickListener noteClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			final View layout = noteField;

			TextView valueView = (TextView) layout.findViewById(R.id.formvalueitem_text_value);
			EditText editView = (EditText) layout.findViewById(R.id.formvalueitem_edit_value);
			View closeView = layout.findViewById(R.id.formvalueitem_button_close);

			if (closeView.getVisibility() == View.GONE) {

				String noteValue = draft.label;

				editView.setText(noteValue);
				valueView.setText((String)null);

				closeView.setVisibility(View.VISIBLE);
				editView.setVisibility(View.VISIBLE);
				valueView.setVisibility(View.GONE);

				// Removing before adding keeps at most one watcher attached to the edit field.
				editView.removeTextChangedListener(noteWatcher);
				editView.addTextChangedListener(noteWatcher);
				editView.setOnFocusChangeListener(noteFocusListener);

				if (editView.requestFocus()) {

					// Puts the cursor at the end of the text: a label "Leak" gives position 4, a
					// null label 0.
					editView.setSelection(noteValue != null ? noteValue.length() : 0);

					DeviceUtils.showKeyboard(frm_audit_noncompliance_update.this, editView);
				}

				closeView.setOnClickListener(editNoteClickListener);

				// Entering edit mode hides the save bar until the note is closed.
				updateSaveVisibility();
			}
		}
	};

	/**
	 * Losing focus commits the note the same way as tapping the close button.
	 */
	public final OnFocusChangeListener noteFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean focus) {

			final View layout = noteField;

			if (!focus) {

				closeNote(layout);
			}
		}
	};

	/**
	 * The listener is attached only to the yes and no buttons, so exactly one ends up selected and
	 * the answer becomes TRUE for yes and FALSE for no.
	 */
	public final OnClickListener answerClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			View yesView = answerField.findViewById(R.id.formvalueitem_button_yes);
			View noView = answerField.findViewById(R.id.formvalueitem_button_no);

			yesView.setSelected(view == yesView);
			noView.setSelected(view == noView);

			Boolean answerValue = null;

			if (yesView.isSelected() || noView.isSelected()) {

				answerValue = Boolean.valueOf(yesView.isSelected());
			}

			draft.active = answerValue;
			
			//Update question's icon
			ImageView statusView = (ImageView) answerField.findViewById(R.id.formvalueitem_image_status);
			
			statusView.setImageResource(R.drawable.check_32);

			updateSaveVisibility();
		}
	};

	/**
	 * Copies each edit into draft.label and refreshes the icon as the user types, so the draft is
	 * current before the field is closed.
	 */
	public final TextWatcher noteWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

			final View layout = noteField;

			final String noteValue = editable.toString();

			draft.label = noteValue;

			updateNoteIcon(layout, noteValue);
		}
	};

	public final OnClickListener editNoteClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			closeNote(noteField);
		}
	};

	/**
	 * Leaves edit mode and commits the typed text; does nothing when the row is already in display
	 * mode.
	 */
	public void closeNote(View layout) {

		TextView valueView = (TextView) layout.findViewById(R.id.formvalueitem_text_value);
		EditText editView = (EditText) layout.findViewById(R.id.formvalueitem_edit_value);
		View closeView = layout.findViewById(R.id.formvalueitem_button_close);

		if (closeView.getVisibility() == View.VISIBLE) {

			String noteValue = editView.getText().toString();

			valueView.setText(noteValue);

			// The watcher is detached before the field is cleared so that clearing cannot write an
			// empty string into draft.label.
			editView.removeTextChangedListener(this.noteWatcher);
			editView.setOnFocusChangeListener(null);
			editView.setText((String)null);

			DeviceUtils.hideKeyboard(this, editView);

			draft.label = noteValue;

			updateNoteIcon(layout, noteValue);

			closeView.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);
			valueView.setVisibility(View.VISIBLE);

			updateSaveVisibility();
		}
	}

	/**
	 * Resolves the auditor id in draft.note into an Auditor cached in draft.detail. A cached
	 * auditor whose id differs is dropped and reloaded: note "A2" with a cached "A1" reloads "A2",
	 * and if that fails the row shows the wait icon and no name. An empty id clears the cache.
	 */
	public void bindAuditor(View layout) {

		//Initialize icon
		ImageView statusView = (ImageView) layout.findViewById(R.id.formvalueitem_image_status);
		TextView questionView = (TextView) layout.findViewById(R.id.formvalueitem_text_title);
		TextView answerView = (TextView) layout.findViewById(2131232506);

		if (!StringUtils.isEmpty(this.draft.note)) {

			if (this.draft.detail != null &&
			    !this.draft.note.equals(this.draft.detail.id)) {

				this.draft.detail = null;
			}

			if (this.draft.detail == null) {

				Auditor entry = new Auditor();

				if (entry.loadByStringId(frm_audit_noncompliance_update.this, this.draft.note)) {

					this.draft.detail = entry;
				}
			}

		} else {

			this.draft.detail = null;
		}

		boolean assigned = this.draft.detail != null;

		statusView.setImageResource(assigned ? R.drawable.check_32 : R.drawable.wait_32);

		questionView.setText(TranslationManager.getTranslation(StringIds.mpost_audit_noncompliance_add_assigned_auditor));

		String answerValue = null;

		if (assigned) {

			answerValue = StringUtils.join(this.draft.detail.firstname, this.draft.detail.lastname, " ");
		}

		answerView.setText(answerValue);

		layout.setOnClickListener(this.auditorClickListener);
	}

	/**
	 * Lists auditors matching the audit's center of operation and domain of expertise, using the
	 * text from AuditorByScope.getTableName as the query's where clause. When the query returns no
	 * rows no dialog opens; a pick is handled by NoncomplianceUpdateOptionClickListener with this
	 * activity and the adapter.
	 */
	public final OnClickListener auditorClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			AuditorByScope record = new AuditorByScope(auditEntry.centerOfOperationId,
			                                           auditEntry.domainOfExpertiseId,
			                                           draft.note);

			String where = record.getTableName();

			ArrayList<?> results = DatabaseManager.queryLimited(frm_audit_noncompliance_update.this, AuditorByScope.class, where, 0);

			if (!results.isEmpty()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(frm_audit_noncompliance_update.this);
				builder.setCancelable(true);
				builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_audit_noncompliance_add_select_auditor));

				AuditorAdapter adapter = new AuditorAdapter();

				adapter.auditors.clear();
				adapter.auditors.addAll(results);

				builder.setAdapter(adapter, new NoncomplianceUpdateOptionClickListener(frm_audit_noncompliance_update.this, adapter));

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	};

	/**
	 * A photo counts only when the holder has image data; then the thumbnail shows and the prompt
	 * text is hidden, otherwise the reverse.
	 */
	public void bindPhoto(View layout) {

		//Initialize icon
		ImageView statusView = (ImageView) layout.findViewById(R.id.formvalueitem_image_status);
		ImageView imageView = (ImageView) layout.findViewById(R.id.formvalueitem_image_value);
		TextView questionView = (TextView) layout.findViewById(2131232506);

		boolean assigned = draft.owner != null &&
		                   draft.owner.hasImageData();

		statusView.setImageResource(assigned ? R.drawable.check_32 : R.drawable.action_required_32);

		if (assigned) {

			imageView.setImageBitmap(draft.owner.getBitmap());
		}

		imageView.setVisibility(assigned ? View.VISIBLE : View.GONE);
		questionView.setVisibility(assigned ? View.GONE : View.VISIBLE);

		layout.setOnClickListener(this.photoClickListener);
	}

	/**
	 * Sends the current photo holder, or a new JPEG holder at quality 90, together with the
	 * subscription's size limits to the photo screen under request code 1. A missing screen is
	 * ignored without feedback.
	 */
	public final OnClickListener photoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			CachedBitmap picture = draft.owner;

			if (picture == null) {

				//Initialize an advanced cached image holder with default JPEG options
				picture = new CachedBitmap(Bitmap.CompressFormat.JPEG, 90);
			}

			//Send intent to shoot a photo
			Intent intent = new Intent(frm_audit_noncompliance_update.this, frm_media_photo.class);

			//Add advanced constraints to the intent
			intent.putExtra("MaxWidth", SubscriptionFeatures.getMaxPictureWidth(frm_audit_noncompliance_update.this));
			intent.putExtra("MaxHeight", SubscriptionFeatures.getMaxPictureHeight(frm_audit_noncompliance_update.this));

			//Bind cached image holder as parsed data
			intent.putExtra("PictureHolder", picture.toBytes());

			try {

				startActivityForResult(intent, 1);

			} catch (ActivityNotFoundException ex) {

				//Eat exception
			}
		}
	};

	/**
	 * A video counts when the draft's media record and its media are both present; the row then
	 * reads the translated yes, otherwise no.
	 */
	public void bindVideo(View layout) {

		ImageView statusView = (ImageView) layout.findViewById(R.id.formvalueitem_image_status);
		TextView valueView = (TextView) layout.findViewById(2131232506);

		boolean assigned = draft.extra != null &&
		                   draft.extra.media != null;

		statusView.setImageResource(assigned ? R.drawable.check_32 : R.drawable.action_required_32);

		int answerValue = StringIds.mpost_yes;

		if (!assigned) {

			answerValue = StringIds.mpost_no;
		}

		valueView.setText(TranslationManager.getTranslation(answerValue));

		layout.setOnClickListener(this.videoClickListener);
	}

	/**
	 * Sends the current media record, or a new empty one, to the video screen under request code
	 * 2; the result comes back under a different key, "ResultAwsFileHolder".
	 */
	public final OnClickListener videoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(frm_audit_noncompliance_update.this, frm_media_video.class);

			//Bind AWS file holder as parsed data
			MediaRecord record = draft.extra;

			if (record == null) {

				record = new MediaRecord();
			}

			intent.putExtra("AwsFileHolder", record.toBytes());

			try {

				startActivityForResult(intent, 2);

			} catch (ActivityNotFoundException ex) {

				//Eat exception
			}
		}
	};

	/**
	 * Hides the save bar while the note is being edited, or when the draft still matches the
	 * non-compliance: no comment, no photo image, the same vendor answer and the same auditor id.
	 * Changing only the vendor answer from no to yes makes that test false, so the bar shows.
	 */
	public void updateSaveVisibility() {

		boolean hideSave = this.noteField.findViewById(R.id.formvalueitem_button_close).getVisibility() != View.GONE;

		boolean labelRequired = StringUtils.isEmpty(draft.label) &&
		                        (draft.owner == null || !draft.owner.hasImageData()) &&
		                        (draft.active == nonCompliance.isAssignedToVendor) &&
		                        (draft.note == null ? "" : draft.note).equals(nonCompliance.assignedAuditorId);

		if (!hideSave) {

			hideSave = labelRequired;
		}

		this.saveBar.setVisibility(hideSave ? View.GONE : View.VISIBLE);
	}

	/**
	 * Cancelled results leave the draft untouched for both photo and video.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			case NO_RESULT:
			default:
			break;

			case 1: {

				if (resultCode == Activity.RESULT_OK) {

					byte[] result = null;

					if (data != null) {

						result = data.getByteArrayExtra("PictureHolder");
					}

					CachedBitmap value = null;

					try {

						// An unreadable or imageless result clears draft.owner below, so a
						// successful return without a picture also removes any earlier photo.
						value = CachedBitmap.fromBytes(result);

					} catch (IOException ex) {

						//Eat exception
					}

					if (value == null || !value.hasImageData()) {

						value = null;
					}

					draft.owner = value;

					bindPhoto(this.photoRow);
					updateSaveVisibility();
				}
			}
			break;

			case 2: {

				if (resultCode == Activity.RESULT_OK) {

					byte[] result = null;

					if (data != null) {

						result = data.getByteArrayExtra("ResultAwsFileHolder");
					}

					// An unparseable video result is ignored and the previous video is kept.
					MediaRecord value = MediaRecord.parse(result);

					if (value != null) {

						//Clean-up any residual orphan file
						MediaFile auditMedia = draft.extra != null ? draft.extra.media : null;

						if (auditMedia != null) {

							// The replaced video's local file is deleted only when it has a file
							// name but no remote URL, meaning it was never uploaded.
							if (StringUtils.isEmpty(auditMedia.getRemoteUrl()) &&
							    !StringUtils.isEmpty(auditMedia.getFileName())) {

								//Looks like we have an orphan local file
								auditMedia.delete();
							}
						}

						draft.extra = value;

						bindVideo(this.videoRow);
					}
				}
			}
			break;
		}
	}

	/**
	 * Leaving by back deletes the draft video's media whatever its upload state, then navigates
	 * back as usual.
	 */
	@Override
	public void onBackPressed() {

		//Clean-up any residual orphan file
		MediaFile auditMedia = this.draft.extra != null ? this.draft.extra.media : null;

		if (auditMedia != null) {

			auditMedia.delete();
		}

		super.onBackPressed();
	}

	/**
	 * The status bar popup button behaves exactly like back.
	 */
	@Override
	public void onPopupClick(View buttonId) {

		onBackPressed();
	}

	/**
	 * Backs the auditor picker. Items are stored as Object but getView casts each one to
	 * AuditorByScope, so only such rows may be added; the item id is the position, and recycled
	 * rows are reused.
	 */
	public static final class AuditorAdapter extends BaseAdapter {

		public ArrayList<Object> auditors;

		public AuditorAdapter() {

			this.auditors = new ArrayList<Object>();
		}

		@Override
		public int getCount() {

			return this.auditors.size();
		}

		@Override
		public Object getItem(int i) {

			return this.auditors.get(i);
		}

		@Override
		public long getItemId(int i) {

			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			AuditorByScope entry = (AuditorByScope) this.getItem(i);

			if (view == null) {

				view = ViewInflater.inflate(viewGroup, R.layout.simple_option_item, viewGroup, false);
			}

			TextView labelView = (TextView) view.findViewById(R.id.option_item_label);

			String labelValue = StringUtils.join(entry.firstName, entry.lastName, " ");

			labelView.setText(labelValue);

			return view;
		}
	}
}
