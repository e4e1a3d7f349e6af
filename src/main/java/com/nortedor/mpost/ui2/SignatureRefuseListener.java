/*
 * Records that the officer refused to sign. It sets the refuse flag to 1, drops any stored
 * signature image, syncs the record, and closes the signature editor.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import app.model4.NonCompliance;
import app.model2.ReportEntry;

import android.view.View;

public final class SignatureRefuseListener implements View.OnClickListener
{
	public final ItemAdapter adapter;

	public SignatureRefuseListener(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view)
	{
		Object tag = view.getTag();
		if ((tag instanceof ItemAdapter.SignatureRowTag))
		{
			ItemAdapter.SignatureItem signatureItem = ((ItemAdapter.SignatureRowTag)tag).item;
			if ("signatureField".equals(adapter.editingKey))
			{
				// The row's SignatureField holds the adapter; for rows built by rebuildRows this
				// is the same adapter this listener was created with.
				ItemAdapter fieldAdapter = ((SignatureField)signatureItem).adapter;
				ReportEntry record = fieldAdapter.record;
				if (record != null)
				{
					((NonCompliance)record.entity).officerRefuseToSign = 1;
					record.getSignature().setBitmap(null);
					fieldAdapter.record.sync();
				}
				// Runs whether or not a record exists, so the editor closes even when nothing was
				// written.
				adapter.finishEditing();
			}
		}
	}
}
