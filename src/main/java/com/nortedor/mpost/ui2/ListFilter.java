/*
 * Filters a list of named levels by the text typed in an alert dialog. applyFilter normalizes the
 * typed text and enables the positive button only when that text is not blank. It then refills the
 * ListView's FilterListAdapter with the items whose search key contains every space-separated
 * word. FilterItem turns a LockInstallationLevel into a label and a lower-cased, normalized search
 * key, so the typed words and the keys are compared in the same form.
 */
package com.nortedor.mpost.ui2;

import app.model4.LockInstallationLevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

public final class ListFilter
{
	public interface FilterListener {}
	
	public static void applyFilter(
			Editable s, 
			ArrayList items, 
			ListView listView,
			AlertDialog dialog) {
		
		String filterValue = s.toString().trim().toLowerCase();
		filterValue = StringUtils.normalize(filterValue);
		boolean filterEnabled = !StringUtils.isBlank(filterValue);
		// The button depends only on the text, so it stays enabled even when no item matches.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(filterEnabled);
		
		ArrayList filterItems = filterItems(filterValue, items);
		// An empty result hides the list view instead of showing it with no rows.
		listView.setVisibility(filterItems.isEmpty() ? View.GONE : View.VISIBLE);
		// The list view's adapter must be a FilterListAdapter; its items list is refilled in place
		// and then notified.
		FilterListAdapter adapter = (FilterListAdapter)listView.getAdapter();
		ArrayList adapterItems = adapter.items;
		adapterItems.clear();
		adapterItems.addAll(filterItems);
		adapter.notifyDataSetChanged();
	}
	
	public static ArrayList filterItems(String filterValue, ArrayList items) {
		ArrayList filterItems = new ArrayList<>();
		// The method filters a copy, so the caller's list is never changed; a blank filter returns
		// every item.
		filterItems.addAll(items);
		if(StringUtils.isBlank(filterValue) || filterItems.isEmpty())
			return filterItems;
		
		String[] filterNames = filterValue.split(" ");
		for(String nextName : filterNames) {
			if(StringUtils.isBlank(nextName))
				continue;
			
			// Walking backwards keeps indexes valid while removing. Example: the filter "north
			// gate" keeps only items whose key contains both "north" and "gate".
			for(int i = filterItems.size() - 1; i >= 0; i--) {
				FilterItem item = (FilterItem)filterItems.get(i);
				if(!item.searchKey.contains(nextName))
					filterItems.remove(i);
			}
			if(filterItems.isEmpty())
				break;
		}
		return filterItems;
	}
	
	public static final class FilterItem
	{
		public final Long id;
		public final String label;
		public final String searchKey;
		
		public FilterItem(LockInstallationLevel level) {
			// A negative row id is stored as a null id.
			id = level.rowId < 0 ? null : level.rowId;
			label = level.name == null ? "" : level.name;
			this.searchKey = StringUtils.normalize(label.trim().toLowerCase());
		}
	}
	
	public static final class FilterListAdapter
		extends BaseAdapter
	{
		public final ArrayList items = new ArrayList<>();

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final int getItemViewType(int position) {
			return 0;
		}

		@Override
		public final int getViewTypeCount() {
			return 1;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			FilterItem dataItem = (FilterItem)getItem(position);
			View view = convertView;
			if(view == null) {
				view = ViewInflater.inflate(parent, R.layout.mpost_list_item_1, parent, false);
			}
			
			if(view != null) {
				TextView label = (TextView)view.findViewById(R.id.list_item_text);
				label.setText(dataItem.label);
			}
			
			return view;
		}
	}
}
