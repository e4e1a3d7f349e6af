/*
 * Forwards taps on the confirm view of an open text editor to saveEditedText. That method stores
 * the trimmed text and closes the editor only when the tagged row is the one being edited.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import android.view.View;

/**
 * Editor Confirm Handler Class.
 * <p>
 * Save edited text.
 */
public final class EditButtonListener
implements View.OnClickListener
{
	public final ItemAdapter adapter;

	public EditButtonListener(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view)
	{
		adapter.saveEditedText(view);
	}
}
