/*
 * Reacts to the soft keyboard's action key in an inline text editor. One instance serves either
 * the non-compliance ItemAdapter or a TaskStepAdapter, depending on which constructor built it.
 * The other adapter field stays null, and onEditorAction checks taskStepAdapter first to choose
 * the path.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;
import com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter;

import app.util.DeviceUtils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Editor Action Listener Class.
 * <p>
 * Save edited text on input editor.
 */
public final class EditorActionListener
implements TextView.OnEditorActionListener
{
	public final ItemAdapter adapter;
	public final TaskStepAdapter taskStepAdapter;

	/**
	 * Used by ItemAdapter; taskStepAdapter stays null so the non-compliance path runs.
	 */
	public EditorActionListener(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
		this.taskStepAdapter = null;
	}

	/**
	 * Used for task steps; adapter stays null and every action goes to onTaskStepEditorAction.
	 */
	public EditorActionListener(TaskStepAdapter adapter) {
		this.adapter = null;
		this.taskStepAdapter = adapter;
	}

	@Override
	public final boolean onEditorAction(TextView contentView, int actionId, KeyEvent event)
	{
		if (taskStepAdapter != null)
		{
			return onTaskStepEditorAction(contentView, actionId);
		}
		boolean success = true;
		switch (actionId)
		{
			// NEXT only hides the keyboard and leaves the editor open with its text unsaved.
			case EditorInfo.IME_ACTION_NEXT:
			{
				DeviceUtils.hideKeyboard(adapter.activity, contentView);
			}
			break;
			// DONE saves through saveEditedText, which also hides the keyboard and ends editing
			// for the matching row.
			case EditorInfo.IME_ACTION_DONE:
			{
				adapter.saveEditedText(contentView);
			}
			break;
			// Returning false for other actions lets the text view apply its default handling.
			default:
			{
				success = false;
			}
		}
		return success;
	}

	/**
	 * Same mapping as the ItemAdapter path: NEXT hides the keyboard, DONE passes the view to
	 * commitEdit, and anything else returns false.
	 */
	private boolean onTaskStepEditorAction(TextView view, int actionId) {
		final TaskStepAdapter adapter = this.taskStepAdapter;
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			DeviceUtils.hideKeyboard(adapter.activity, view);
		} else if (actionId == EditorInfo.IME_ACTION_DONE) {
			adapter.commitEdit(view);
		} else {
			return false;
		}
		return true;
	}
}
