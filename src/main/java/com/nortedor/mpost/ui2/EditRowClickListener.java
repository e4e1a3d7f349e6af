/*
 * Opens the inline editor for a text row when its edit view is tapped. It sets editingKey,
 * rebuilds the list, then scrolls that row to the centre.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import android.view.View;

import com.nortedor.widget.ASEventMainListView;

/**
 * Edit Click Handler Class.
 * <p>
 * Handle edit row click events.
 */
public final class EditRowClickListener
implements View.OnClickListener
{
	public final ItemAdapter adapter;

	public EditRowClickListener(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view)
	{
		Object tag = view.getTag();
		if ((tag instanceof ItemAdapter.TextRowTag))
		{
			ItemAdapter.TextRowTag row = (ItemAdapter.TextRowTag)tag;
			// Setting editingKey to this row's key makes rebuildRows give it ROW_EDITOR and turns
			// off list touch interception.
			adapter.editingKey = row.item.getRecordKey();
			adapter.rebuildRows();
			ASEventMainListView listView = adapter.activity.listView;
			int position = row.position;
			// Posted so the centring runs later on the UI thread, after rebuildRows has notified
			// the list of the new rows. row.position is the row's index in the adapter.
			listView.post(new CenterItemScrollTask(listView, position));
		}
	}
}
