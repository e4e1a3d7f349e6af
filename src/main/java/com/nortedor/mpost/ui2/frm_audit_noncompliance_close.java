/*
 * Confirms closing an audit non-compliance, with a comment the user must write first. onCreate
 * loads the audit named by the "AuditNonComplianceID" extra and finishes at once if it cannot be
 * loaded. The comment box switches between a read-only text and an edit field. The visibility of
 * the cancel button acts as the mode flag that the click listener, commitComment and
 * updateSubmitVisibility all read. Submit marks the stored record "Resolved", queues a close
 * upload and a session refresh, then returns RESULT_OK, which makes the detail screen finish as
 * well.
 */
package com.nortedor.mpost.ui2;

import app.listeners.StatusBarActivity;
import app.ids.StringIds;
import app.model4.AuditNonCompliance;
import app.model4.Session;
import app.bus.MPostHelper;
import app.sync.SessionManager;
import app.util.DeviceUtils;
import app.util.StringUtils;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.AuditRefreshQAE;
import com.nortedor.mpost.queued.action.CloseAuditNonComplianceQAE;

import java.util.Date;

public class frm_audit_noncompliance_close extends StatusBarActivity {
	public static final int unsetValue = 0;

	/**
	 * Each listener is created once and reused. Because the watcher is always the same instance,
	 * removing it before adding it keeps it from being registered twice.
	 */
	public final ViewCommentClickListener commentClickListener = new ViewCommentClickListener();
	public final CommentFocusListener commentFocusListener = new CommentFocusListener();
	public final CommentTextWatcher commentWatcher = new CommentTextWatcher();
	public final CommentCancelClickListener cancelClickListener = new CommentCancelClickListener();

	public View submitVisibilityView;
	public View submitButton;

	public AuditNonCompliance auditRecord;

	/**
	 * Holds the current comment. The watcher updates it on every keystroke and commitComment sets
	 * it again; it stays null until something is typed or restored.
	 */
	public String commentText;
	public View commentContainer;

	/**
	 * Shows the "more" icon for a null or empty comment and "more_full" otherwise.
	 */
	public static void updateCommentIcon(View commentView, String commentText) {
		((ImageView) commentView.findViewById(R.id.comment_icon)).setImageResource(
				StringUtils.isEmpty(commentText) ? R.drawable.more : R.drawable.more_full
		);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_audit_noncompliance_close);
		super.onCreate(savedInstanceState);
		setStatusResource(StringIds.mpost_audit_noncompliance_detail_close_confirm_title);

		submitVisibilityView = findViewById(R.id.bottom_container);
		submitButton = findViewById(R.id.submit_button);
		findViewById(R.id.location_course_container);
		commentContainer = findViewById(R.id.comment_container);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				final frm_audit_noncompliance_close activity = frm_audit_noncompliance_close.this;
				// The submit handler loads a fresh copy by id instead of using auditRecord. If
				// that load fails, nothing is updated or queued, but the screen still returns
				// RESULT_OK and finishes.
				AuditNonCompliance originalAudit = new AuditNonCompliance();

				if (originalAudit.loadByStringId(activity, activity.auditRecord.id)) {
					Date date = StringUtils.getCurrentDate(activity);
					originalAudit.status = "Resolved";
					// stateDate moves one second earlier than its stored value; for example,
					// 10:00:05 becomes 10:00:04. When no value is stored, it takes the current
					// date.
					originalAudit.stateDate = (originalAudit.stateDate != null)
							? new Date(originalAudit.stateDate.getTime() - 1000)
							: date;

					originalAudit.updateFromContext(activity);

					// The upload carries the audit id, the same close time used above, and
					// whatever comment is current.
					CloseAuditNonComplianceQAE payloadEntry = new CloseAuditNonComplianceQAE(0);
					payloadEntry.auditId = activity.auditRecord.id;
					payloadEntry.closedAt = date;
					payloadEntry.nonComplianceNote = activity.commentText;
					MPostHelper.requestUpload(payloadEntry);

					// The audit refresh is queued only when there is an active session.
					Session session = SessionManager.getSession();
					if (session != null) {
						MPostHelper.requestUpload(new AuditRefreshQAE(session.id));
					}
				}

				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		});

		BaseBundle extras = this.savedExtras;
		// auditRecord is cleared first, so any failed lookup leaves it null and the check below
		// closes the screen.
		this.auditRecord = null;
		String auditId = extras.getString("AuditNonComplianceID");
		if (!StringUtils.isEmpty(auditId)) {
			AuditNonCompliance audit = new AuditNonCompliance();
			if (audit.loadByStringId(this, auditId)) {
				this.auditRecord = audit;
			}
		}

		if (this.auditRecord == null) {
			finish();
			// Returning here skips the comment setup for a screen that is already finishing.
			return;
		}

		if (savedInstanceState != null) {
			this.commentText = extras.getString("CommentSaveInstance");
		}

		View commentView = this.commentContainer;
		TextView commentText = (TextView) commentView.findViewById(R.id.comment_text);
		EditText commentEditText = (EditText) commentView.findViewById(R.id.comment_input);
		View cancelButton = commentView.findViewById(R.id.comment_cancel_button);

		// The comment box starts in display mode: cancel and input hidden, text visible. This is
		// the state ViewCommentClickListener expects before it will switch to editing.
		String text = this.commentText;
		commentText.setText(text);
		cancelButton.setVisibility(View.GONE);
		commentEditText.setVisibility(View.GONE);
		commentText.setVisibility(View.VISIBLE);
		updateCommentIcon(commentView, text);

		commentView.setOnClickListener(this.commentClickListener);
		// Submit stays hidden until a non-empty comment has been committed.
		updateSubmitVisibility();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String text = this.commentText;
		// A null comment is not written, so restoring it reads back null.
		if (text != null) {
			outState.putString("CommentSaveInstance", text);
		}
	}

	@Override
	public final void onPopupClick(View clickedView) {
		finish();
	}

	/**
	 * Runs only in edit mode, which means the cancel button is visible. The watcher and focus
	 * listener are detached before the input is cleared and hidden. Otherwise setText(null) would
	 * reset commentText to an empty string through the watcher, and the loss of focus could call
	 * this method again.
	 */
	public final void commitComment(View commentView) {
		TextView commentText = (TextView) commentView.findViewById(R.id.comment_text);
		EditText commentEditText = (EditText) commentView.findViewById(R.id.comment_input);
		View cancelButton = commentView.findViewById(R.id.comment_cancel_button);

		if (cancelButton.getVisibility() == View.VISIBLE) {
			String editedText = commentEditText.getText().toString();
			commentText.setText(editedText);
			commentEditText.removeTextChangedListener(this.commentWatcher);
			commentEditText.setOnFocusChangeListener(null);
			commentEditText.setText(null);
			DeviceUtils.hideKeyboard(this, commentEditText);

			// commentText is assigned after the input is cleared, so it keeps the edited text
			// rather than the empty string.
			this.commentText = editedText;
			updateCommentIcon(commentView, editedText);

			cancelButton.setVisibility(View.GONE);
			commentEditText.setVisibility(View.GONE);
			commentText.setVisibility(View.VISIBLE);
			updateSubmitVisibility();
		}
	}

	// Submit is shown only when a comment exists and it is no longer being edited.
	public final void updateSubmitVisibility() {
		View commentView = this.commentContainer;
		boolean hasCommentText = !StringUtils.isEmpty(this.commentText);
		boolean cancelHidden = commentView.findViewById(R.id.comment_cancel_button).getVisibility() == View.GONE;
		// For example, a comment "ok" in display mode shows submit; the same comment while editing
		// hides it; an empty or null comment always hides it.
		boolean shouldHide = !(hasCommentText && cancelHidden);
		this.submitVisibilityView.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Switches to edit mode only from display mode. Taps on the container while editing do
	 * nothing.
	 */
	private final class ViewCommentClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View clickedView) {
			final frm_audit_noncompliance_close activity = frm_audit_noncompliance_close.this;
			View commentView = activity.commentContainer;
			TextView commentText = (TextView) commentView.findViewById(R.id.comment_text);
			EditText commentEditText = (EditText) commentView.findViewById(R.id.comment_input);
			View cancelButton = commentView.findViewById(R.id.comment_cancel_button);

			if (cancelButton.getVisibility() == View.GONE) {
				String text = activity.commentText;
				commentEditText.setText(text);
				commentText.setText(null);
				cancelButton.setVisibility(View.VISIBLE);
				commentEditText.setVisibility(View.VISIBLE);
				commentText.setVisibility(View.GONE);

				final TextWatcher watcher = activity.commentWatcher;
				// Removing before adding keeps a single watcher on the field even after repeated
				// edit sessions.
				commentEditText.removeTextChangedListener(watcher);
				commentEditText.addTextChangedListener(watcher);
				commentEditText.setOnFocusChangeListener(activity.commentFocusListener);

				// The cursor goes to the end of the existing text, for example selection 3 for
				// "abc" and 0 when there is no comment. The keyboard opens only if the field
				// actually took focus.
				if (commentEditText.requestFocus()) {
					int length = (text != null) ? text.length() : 0;
					commentEditText.setSelection(length);
					DeviceUtils.showKeyboard(activity, commentEditText);
				}

				cancelButton.setOnClickListener(activity.cancelClickListener);
				activity.updateSubmitVisibility();
			}
		}
	}

	/**
	 * Losing focus commits the comment, the same as pressing cancel.
	 */
	private final class CommentFocusListener implements View.OnFocusChangeListener {
		@Override
		public final void onFocusChange(View focusedView, boolean hasFocus) {
			final frm_audit_noncompliance_close activity = frm_audit_noncompliance_close.this;
			View commentView = activity.commentContainer;
			if (!hasFocus) {
				activity.commitComment(commentView);
			}
		}
	}

	/**
	 * Mirrors each change into commentText and the icon, so both match the field before any commit
	 * happens.
	 */
	private final class CommentTextWatcher implements TextWatcher {
		@Override
		public final void afterTextChanged(Editable text) {
			final frm_audit_noncompliance_close activity = frm_audit_noncompliance_close.this;
			String value = text.toString();
			activity.commentText = value;
			updateCommentIcon(activity.commentContainer, value);
		}

		@Override
		public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	}

	/**
	 * Cancel keeps the typed text, because the watcher has already copied it into commentText. It
	 * only returns the box to display mode.
	 */
	private final class CommentCancelClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View clickedView) {
			final frm_audit_noncompliance_close activity = frm_audit_noncompliance_close.this;
			activity.commitComment(activity.commentContainer);
		}
	}
}
