package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import com.nortedor.widget.VehicleSketchView;

import android.view.View;
import android.view.ViewGroup;

public final class SignatureClearListener implements View.OnClickListener
{
	public final ItemAdapter adapter;

	public SignatureClearListener(ItemAdapter adapter)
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
			// Acts only while the signature editor is open.
			if ("signatureField".equals(adapter.editingKey))
			{
				ViewGroup dock = (ViewGroup)row.view.findViewById(2131231811);
				VehicleSketchView sketch = (VehicleSketchView)dock.getChildAt(0);
				// Paints the on-screen sketch white; the stored image changes only on save. A sketch
				// with no canvas yet is left as it is.
				sketch.reset();
			}
		}
	}
}
