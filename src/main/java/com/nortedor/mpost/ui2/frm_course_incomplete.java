/*
 * Handles ending a course as incomplete: the user picks a numbered reason and may enter a comment.
 * updateViews redraws the status icons and the reason label, and shows either confirm or back
 * depending on isValid. A reason is always required, and reasons 5 and 6 also need a non-blank
 * comment. The chosen reason and the comment survive recreation under Reason and Comment in the
 * saved bundle. The screen closes at once when no current tour loads, and clicks go through
 * CourseIncompleteClickListener with indices 0 confirm, 1 back and 2 reason panel.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.sync.TourManager;
import app.sync.TranslationManager;

import app.model2.RoundStrips;

import app.ids.StringIds;

import app.listeners.CourseIncompleteClickListener;
import app.listeners.StatusBarActivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.StringUtils;

public class frm_course_incomplete
	extends StatusBarActivity
{
	public View confirmButton;
	public View backButton;
	public ImageView reasonIcon;
	public TextView reasonText;
	public ImageView commentIcon;
	public EditText commentEdit;

	public String missionTaskOccurrenceId;
	/**
	 * null means no reason has been chosen. A value outside 0 to 6 gets no label but still counts
	 * as a reason in isValid.
	 */
	public Integer selectedReason;

	/**
	 * A comment of only whitespace counts as empty. Example: reason 2 with no comment is valid,
	 * while reason 5 with "  " is not.
	 */
	public final boolean isValid()
	{
		boolean hasReason = (selectedReason != null);
		boolean hasComment = !StringUtils
			.isEmpty(commentEdit.getText().toString().trim());
		// reasons 5 and 6 require a comment
		boolean isReasonComment = ((selectedReason != null) &&
			((selectedReason == 5) ||
				(selectedReason == 6)));

		return (hasReason && (hasComment || !isReasonComment));
	}

	public final void updateViews()
	{
		boolean hasReason = (selectedReason != null);
		boolean hasComment = !StringUtils
			.isEmpty(commentEdit.getText().toString().trim());
		boolean isReasonComment = ((selectedReason != null) &&
			((selectedReason == 5) ||
				(selectedReason == 6)));

		reasonIcon.setImageResource(hasReason ?
			R.drawable.status_active : R.drawable.status_empty);

		String reasonTextValue = null;
		if(selectedReason != null)
		{
			int stringId = -1;

			switch(selectedReason)
			{
				case 0:
					stringId = StringIds.mpost_course_incomplete_reason_missing_defective;
					break;

				case 1:
					stringId = StringIds.mpost_course_incomplete_reason_area_inaccessible;
					break;

				case 2:
					stringId = StringIds.mpost_course_incomplete_reason_started_tour_error;
					break;

				case 3:
					stringId = StringIds.mpost_course_incomplete_reason_test_training;
					break;

				case 4:
					stringId = StringIds.mpost_course_incomplete_reason_call_out_emergency;
					break;

				case 5:
					stringId = StringIds.mpost_course_incomplete_reason_other;
					break;

				case 6:
					stringId = StringIds.mpost_course_incomplete_reason_other_justified;
					break;
			}

			if(stringId >= 0)
			{
				reasonTextValue = TranslationManager
					.getTranslation(stringId);
			}
		}

		reasonText.setText(reasonTextValue);
		// The comment icon is active when a comment is written, empty when one is required but
		// missing, and ignore when it is optional and missing.
		commentIcon.setImageResource(hasComment ?
			R.drawable.status_active : (isReasonComment ?
			R.drawable.status_empty : R.drawable.status_ignore));

		// Exactly one of confirm and back is visible at a time.
		boolean isValid = isValid();
		confirmButton.setVisibility(isValid ? View.VISIBLE : View.GONE);
		backButton.setVisibility(isValid ? View.GONE : View.VISIBLE);
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.frm_course_incomplete);
		super.onCreate(savedInstanceState);

		setStatusResource(StringIds.mpost_course_main_end_title);

		featureFlags.reset();

		confirmButton = findViewById(R.id.btn_confirm);
		backButton = findViewById(R.id.btn_back);
		View reasonPanel = findViewById(R.id.reasonpanel);
		reasonIcon = (ImageView)findViewById(R.id.imgreason);
		reasonText = (TextView)findViewById(R.id.txtreason);
		commentIcon = (ImageView)findViewById(R.id.imgcomment);
		commentEdit = (EditText)findViewById(R.id.commentedit);

		confirmButton.setOnClickListener(new CourseIncompleteClickListener(this, 0));
		backButton.setOnClickListener(new CourseIncompleteClickListener(this, 1));
		reasonPanel.setOnClickListener(new CourseIncompleteClickListener(this, 2));

		commentEdit.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					updateViews();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
					int before, int count)
				{
				}
			});

		// Without a current tour the block breaks out and finish runs. With one, the state is
		// restored or reset and the method returns before finish.
		RoundStrips tour = TourManager
			.loadCurrentTour();
		brk: {
			missionTaskOccurrenceId = savedExtras
				.getString("MissionTaskOccurrenceID");

			if(tour == null)
				break brk;

			// does it matter if we were actually scheduled for the current task?

			if(savedInstanceState != null)
			{
				// getInt is only read when the key exists, because its default of 0 would look
				// like a real reason.
				if(savedInstanceState.containsKey("Reason"))
				{
					selectedReason = savedInstanceState
						.getInt("Reason");
				}

				// Setting the text fires the watcher, which calls updateViews as well.
				commentEdit.setText(savedInstanceState
					.getString("Comment"));
			}
			else
			{
				selectedReason = null;
				commentEdit.setText(null);
			}

			updateViews();
			return;
		}

		finish();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The reason is saved only when one is chosen, which matches the containsKey check in
		// onCreate; the comment is saved trimmed.
		if(selectedReason != null)
		{
			outState.putInt("Reason", selectedReason);
		}

		outState.putString("Comment", commentEdit
			.getText().toString().trim());
	}

	@Override
	public final void onPopupClick(View view)
	{
		// A popup click behaves like the back key.
		onBackPressed();
	}
}
