package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.ItemAdapter;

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

	public EditorActionListener(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final boolean onEditorAction(TextView contentView, int actionId, KeyEvent event)
	{
		boolean success = true;
		switch (actionId)
		{
			// Next only hides the keyboard; the editor stays open and nothing is saved.
			case EditorInfo.IME_ACTION_NEXT:
			{
				DeviceUtils.hideKeyboard(adapter.activity, contentView);
			}
			break;
			case EditorInfo.IME_ACTION_DONE:
			{
				// Done saves the trimmed text and closes the editor.
				adapter.saveEditedText(contentView);
			}
			break;
			default:
			{
				// Other actions return false, so the default handling applies.
				success = false;
			}
		}
		return success;
	}
}
