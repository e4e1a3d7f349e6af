/*
 * Stores the drawing from the open signature editor. It reads the bitmap from the sketch view that
 * getView placed in the row, writes it to the record's signature with the refuse flag cleared,
 * syncs, and closes the editor.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import com.nortedor.widget.VehicleSketchView;
import app.model4.NonCompliance;
import app.model2.ReportEntry;
import app.util.BitmapUtils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

public final class SignatureSaveListener implements View.OnClickListener
{
	public final ItemAdapter adapter;

	public SignatureSaveListener(ItemAdapter adapter)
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
			ItemAdapter.SignatureRowTag row = (ItemAdapter.SignatureRowTag)tag;
			ItemAdapter.SignatureItem signatureItem = row.item;
			// Acts only while the signature editor is open; this literal must match
			// SignatureField.getRecordKey().
			if ("signatureField".equals(adapter.editingKey))
			{
				// getView gives the dock exactly one VehicleSketchView per bind, so child 0 is the
				// sketch the user drew on.
				ViewGroup dock = (ViewGroup)row.view.findViewById(2131231811);
				Bitmap bitmap = ((VehicleSketchView)dock.getChildAt(0)).getBitmap();
				ItemAdapter fieldAdapter = ((SignatureField)signatureItem).adapter;
				if (fieldAdapter.record != null)
				{
					// A fully transparent canvas is stored as no image, so saving without drawing
					// leaves no signature bitmap.
					Bitmap image = BitmapUtils.isTransparent(bitmap) ? null : bitmap;
					ReportEntry record = fieldAdapter.record;
					((NonCompliance)record.entity).officerRefuseToSign = 0;
					record.getSignature().setBitmap(image);
					fieldAdapter.record.sync();
				}
				// Closes the editor even when there is no record; the rebuilt row then shows the
				// signature as read or edit.
				adapter.finishEditing();
			}
		}
	}
}
