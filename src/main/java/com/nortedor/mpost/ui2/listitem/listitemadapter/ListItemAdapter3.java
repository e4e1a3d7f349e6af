/*
 * Adapts a list of ListItem objects to an AdapterView, with each item choosing its own layout and
 * view holder. A fresh row inflates the item's layout and stores the holder as the view's tag.
 * Every call, including for a reused row, then binds the current item through that tag.
 */
package com.nortedor.mpost.ui2.listitem.listitemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ListItemAdapter3<T extends ListItem> extends BaseAdapter {
	protected List<T> listItems = new ArrayList<>(0);

	public static abstract class ViewHolder<T> extends RecyclerView.ViewHolder {
		private final View view;

		public ViewHolder(View v) {
			super(v);
			this.view = v;
		}

		public abstract void bind(T item);

		public View getView() {
			return view;
		}

		public Context getContext() {
			return view.getContext();
		}

		/**
		 * Hiding shrinks the row to 1x1 and sets GONE, while showing restores full width with
		 * wrapped height; both replace any existing layout params.
		 */
		public void hideItem(boolean shouldHide) {
			if (shouldHide) {
				view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
				view.setVisibility(View.GONE);
			} else {
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public T getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup viewGroup) {
		// A recycled row keeps the layout and holder of the item it was inflated for, so under the
		// single view type reported below all items must share a compatible layout and holder
		// class.
		if (rowView == null) {
			rowView = getItemView(position, viewGroup);
		}

		if (rowView != null) {
			setViewItemModel(position, rowView);
		}
		return rowView;
	}

	public void setItems(List<T> items) {
		// Keeps a reference to the given list itself, so later changes to that list appear only
		// after another notify.
		this.listItems = items;
		notifyDataSetChanged();
	}

	protected View getItemView(int position, ViewGroup viewGroup) {
		T listItem = getItem(position);

		View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(listItem.getLayoutResource(),
				viewGroup, false);
		rowView.setTag(listItem.getViewHolder(rowView));

		return rowView;
	}

	protected void setViewItemModel(int position, View rowView) {
		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		T listItem = getItem(position);

		if (viewHolder != null) {
			viewHolder.bind(listItem);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
}
