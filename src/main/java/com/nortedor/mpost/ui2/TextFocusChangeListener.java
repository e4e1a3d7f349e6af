/*
 * Caches the text of an inline editor when it loses focus, together with a nanoTime stamp, in the
 * row's TextItem. When getView rebinds a ROW_EDITOR within 250 ms of that stamp, it shows this
 * cached value instead of the stored text and gives the field focus again.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import android.view.View;
import android.widget.EditText;

/**
 * Text Editor Focus Listener Class.
 * <p>
 * Cache edited text when the editor loses focus.
 */
public final class TextFocusChangeListener
implements View.OnFocusChangeListener
{
	public final ItemAdapter adapter;

	public TextFocusChangeListener(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		if (!hasFocus)
		{
			Object tag = view.getTag();
			if ((tag instanceof ItemAdapter.TextRowTag))
			{
				ItemAdapter.TextRowTag textRow = (ItemAdapter.TextRowTag)tag;
				ItemAdapter.TextItem description = textRow.item;
				String text = null;
				// For any view that is not an EditText the cache becomes null, though the
				// timestamp is still refreshed.
				if ((view instanceof EditText))
				{
					text = ((EditText)view).getText().toString();
				}
				// The timestamp is set before the value; getView compares it with nanoTime to
				// decide whether the cache is recent enough to use.
				description.timestamp = System.nanoTime();
				description.value = text;
			}
		}
	}
}
