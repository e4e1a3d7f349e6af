/*
 * Connects the corrective-action text row to the correctiveAction field of the adapter's current
 * record, which is cast to NonCompliance. The key it returns is the value that editingKey and
 * selectedKeys hold for this row.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import app.model4.NonCompliance;
import app.ids.StringIds;

public final class CorrectiveActionField extends ItemAdapter.TextItem
{
	public final ItemAdapter adapter;

	public CorrectiveActionField(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final String getRecordKey()
	{
		return "correctiveActionField";
	}

	@Override
	public final int getLabelResId()
	{
		return StringIds.mpost_noncompliance_correctiveaction;
	}

	@Override
	public final String getText()
	{
		String text = null;
		if (adapter.record != null)
		{
			text = ((NonCompliance) adapter.record.entity).correctiveAction;
		}
		return text;
	}

	@Override
	public final void setText(String value)
	{
		// With no record the value is dropped. Otherwise the entity field is set and sync is
		// called after each write, so a confirmed edit reaches the record immediately.
		if (adapter.record != null)
		{
			((NonCompliance) adapter.record.entity).correctiveAction = value;
			adapter.record.sync();
		}
	}
}
