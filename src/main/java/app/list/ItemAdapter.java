/*
 * Generic RecyclerView adapter over a replaceable list. Positions map to items by index, each item
 * picks its view type through getItemType, and binding is handed to the holder's bind method.
 * Subclasses create the holders, and each holder keeps its root view for binding and collapsing.
 */
package app.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter<T, V extends ItemAdapter.BaseViewHolder<T>> extends RecyclerView.Adapter<V> {
	public final LayoutInflater inflater;
	public List<T> items;

	public ItemAdapter(Context context) {
		super();
		items = new ArrayList<>();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The default of 0 puts every item in one view type; overriding it lets rows choose a layout
	 * from their data rather than their position.
	 */
	public int getItemType(T data) {
		return 0;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public final int getItemViewType(int position) {
		T data = getItem(position);
		return getItemType(data);
	}

	@Override
	public final void onBindViewHolder(V viewHolder, int position) {
		viewHolder.bind(getItem(position));
	}

	public T getItem(int position) {
		return items.get(position);
	}

	@SuppressLint("NotifyDataSetChanged")
	public final void setItems(List<T> items) {
		// Keeps the caller's list object itself, so later in-place edits to that list show after
		// refresh().
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Rebinds every row of the current list, for changes made to the items in place.
	 */
	@SuppressLint("NotifyDataSetChanged")
	public final void refresh() {
		notifyDataSetChanged();
	}

	public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
		public final View root;

		public BaseViewHolder(View view) {
			super(view);
			this.root = view;
		}

		/**
		 * New layout params replace the old ones, so margins set on them are lost. A collapsed row
		 * has zero height and visibility GONE.
		 */
		public final void setCollapsed(boolean isCollapsed) {
			if (isCollapsed) {
				root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
				root.setVisibility(View.GONE);
				return;
			}
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			root.setVisibility(View.VISIBLE);
		}

		public abstract void bind(T data);
	}
}
