/*
 * Handles taps on the cancel view of an open text editor row by closing the editor without writing
 * the typed text to the record. getView attaches it to that view along with a TextRowTag.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import app.util.DeviceUtils;

import android.view.View;

/**
 * Editor Cancel Handler Class.
 * <p>
 * Hide the keyboard and leave the text editor without saving.
 */
public final class ConfirmEditListener
implements View.OnClickListener
{
	public final ItemAdapter adapter;

	public ConfirmEditListener(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view)
	{
		if ((view.getTag() instanceof ItemAdapter.TextRowTag))
		{
			Object tag = view.getTag();
			ItemAdapter.TextRowTag row = (tag instanceof ItemAdapter.TextRowTag) ? (ItemAdapter.TextRowTag)tag : null;
			ItemAdapter.TextItem item = row.item;
			// Only the row whose key equals editingKey reacts. finishEditing then clears
			// editingKey and rebuilds the rows, so the row goes back to showing the stored text.
			if (item.getRecordKey().equals(adapter.editingKey))
			{
				DeviceUtils.hideKeyboard(adapter.activity, view);
				adapter.finishEditing();
			}
		}
	}
}
