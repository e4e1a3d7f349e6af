/*
 * Ties an edit box to ListFilter. After each text change the full item list is filtered again
 * against the new text, which refreshes the list view and the dialog's positive button. The before
 * and during callbacks do nothing.
 */
package com.nortedor.mpost.ui2;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public final class SearchTextWatcher
	implements TextWatcher
{
	public final List items;
	public final ListView listView;
	public final AlertDialog dialog;
	
	public SearchTextWatcher(
		ArrayList items,
		ListView listView,
		AlertDialog dialog) 
	{
		this.items = items;
		this.listView = listView;
		this.dialog = dialog;
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public final void afterTextChanged(Editable s) {
		ListFilter.applyFilter(s, (ArrayList)items, listView, dialog);
	}
}
