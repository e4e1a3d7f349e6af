package com.nortedor.mpost.ui2.listitem.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** {@link BaseAdapter} that simplifies the use of view holders*/
public abstract class ListItemAdapter2<T extends ListItemModel> extends BaseAdapter {
    /**
     * Backing list that all lookups read. The list constructor stores the caller's list as given,
     * so later changes to it show here once notifyDataSetChanged() is called.
     */
    protected List<T> listItems;

    public ListItemAdapter2() {
        listItems = new ArrayList<>(0);
    }

    public ListItemAdapter2(List<T> items) {
        listItems = items;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public T getItem(int position) {
        return listItems.get(position);
    }

    /**
     * Ids are positions, so an item's id changes whenever items are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds on every call, reused or new. The view's tag must hold a ListItemView2, which is cast
     * for binding.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // If there is no view to reuse, build it from scratch
        if (view == null) {
            view = getItemView(getItemViewType(position), view, parent);
        }

        // getItemView may return null, in which case nothing is bound and null is returned.
        if (view != null) {
            bindViewItemModel(getItemViewType(position), getItem(position), (ListItemView2) view.getTag());
        }

        return view;
    }

    /**
     * Creates and returns the view given the type
     * @param type view type
     * @param view view to reuse, may be null
     * @param parent parent element view
     * @return the inflated view
     */
    protected abstract View getItemView(int type, View view, ViewGroup parent);

    /** {@inheritDoc} */
    @Override
    public int getItemViewType(int position) {
        return getItemViewType(getItem(position));
    }

    protected int getItemViewType(T item) {
        return 0;
    }

    /**
     * Populates the provided view with the provided item model.
     * @param type type of the view being used
     * @param itemModel defines the data required for the view to be drawn
     * @param viewHolder provides access to the view's internals
     * @return the bound (populated) view
     */
    protected abstract View bindViewItemModel(int type, ListItemModel itemModel, ListItemView2 viewHolder);

    /**
     * Replaces the list reference rather than copying it, then asks the list to redraw.
     */
    public void setItems(List<T> items) {
        this.listItems = items;
        notifyDataSetChanged();
    }

    /**
     * Found with equals(); returns -1 when the item is not present.
     */
    protected int getItemPosition(ListItemModel item) {
        return listItems.indexOf(item);
    }

    /**
     * attachToRoot is false so the parent's layout params apply but the list, not the inflater,
     * adds the view. The holder is stored as the tag for later binding.
     */
    protected <V extends ListItemView2> View inflateView(int resourceId, ViewGroup parent, V viewHolder) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(resourceId, parent, false);

        view.setTag(viewHolder);
        return view;
    }
}
