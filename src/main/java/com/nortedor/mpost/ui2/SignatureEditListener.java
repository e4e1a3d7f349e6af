/*
 * Opens the signature editor when the edit view of a ROW_SIGNATURE_EDIT row is tapped. It sets
 * editingKey to the signature key, rebuilds the rows, and centres the row.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import android.view.View;

import com.nortedor.widget.ASEventMainListView;

public final class SignatureEditListener implements View.OnClickListener
{
	public final ItemAdapter adapter;

	public SignatureEditListener(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view)
	{
		Object tag = view.getTag();
		// The tag is the SignatureRowTag set in getView; views carrying any other tag are ignored.
		if ((tag instanceof ItemAdapter.SignatureRowTag))
		{
			ItemAdapter.SignatureRowTag row = (ItemAdapter.SignatureRowTag)tag;
			// Must match SignatureField.getRecordKey() so the row rebuilds as ROW_SIGNATURE_EDITOR;
			// it is then centered after layout.
			adapter.editingKey = "signatureField";
			adapter.rebuildRows();
			ASEventMainListView listView = adapter.activity.listView;
			int position = row.position;
			listView.post(new CenterItemScrollTask(listView, position));
		}
	}
}
