/*
 * Connects the description text row to the description field of the adapter's current record,
 * which is cast to NonCompliance. Its key is compared with editingKey and stored in selectedKeys
 * to pick the row's display state.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import app.model4.NonCompliance;
import app.ids.StringIds;

public final class DescriptionField extends ItemAdapter.TextItem
{
	public final ItemAdapter adapter;

	public DescriptionField(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final String getRecordKey()
	{
		return "descriptionField";
	}

	@Override
	public final int getLabelResId()
	{
		return StringIds.mpost_noncompliance_description;
	}

	@Override
	public final String getText()
	{
		String text = null;
		if (adapter.record != null)
		{
			text = ((NonCompliance) adapter.record.entity).description;
		}
		return text;
	}

	@Override
	public final void setText(String value)
	{
		// A null record makes this a no-op, and getText returns null in that case. Each write is
		// followed by sync on the record.
		if (adapter.record != null)
		{
			((NonCompliance) adapter.record.entity).description = value;
			adapter.record.sync();
		}
	}
}
