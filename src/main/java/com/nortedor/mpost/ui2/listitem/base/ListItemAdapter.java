/*
 * Base Android list adapter over a list of row models. getView asks the subclass to create a row
 * only when no recycled view is supplied, then always has it bind the model at that position.
 * setItems swaps in a new list and notifies the list to redraw.
 */
package com.nortedor.mpost.ui2.listitem.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListItemAdapter<T extends ListItemModel> extends BaseAdapter {

    protected List<T> listItems;

    public ListItemAdapter() {
        this.listItems = new ArrayList<>(0);
    }

    public ListItemAdapter(List<T> data) {
        // Keeps the caller's list itself, so changes to it appear after notifyDataSetChanged.
        this.listItems = data;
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
        // The position is used as the id, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.getItemView(position, convertView, parent);
        }

        if(convertView != null) {
            setViewItemModel(position, convertView);
        }
        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        return getItemViewType(getItem(position));
    }

    /**
     * Subclasses with several row layouts override this; every returned type must be below
     * BaseAdapter's getViewTypeCount.
     */
    public int getItemViewType(T viewModel) {
        return 0;
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected abstract void setViewItemModel(int position, View convertView);

    public void setItems(List<T> items) {
        this.listItems = items;
        this.notifyDataSetChanged();
    }
}
