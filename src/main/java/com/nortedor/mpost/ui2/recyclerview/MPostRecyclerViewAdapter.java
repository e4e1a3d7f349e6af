/*
 * A generic RecyclerView adapter over a plain list of items. RecyclerView reads the row count and
 * view types from the list, then calls onBindViewHolder, which hands the item at that position to
 * the holder's bind method. Subclasses only create holders and, if they need several layouts, map
 * each item to a view type. The nested ViewHolder keeps the root view and adds helpers that hide a
 * row or make it clickable.
 */
package com.nortedor.mpost.ui2.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class MPostRecyclerViewAdapter<T, V extends MPostRecyclerViewAdapter.ViewHolder<T>> extends RecyclerView.Adapter<V> {

    private final LayoutInflater inflater;
    /**
     * Starts empty, so the adapter shows zero rows until setListData is called. The caller's list
     * is stored as is, not copied.
     */
    private List<T> listData = new ArrayList<>();

    public MPostRecyclerViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public abstract V onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(V holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public T getItem(int position){
        return listData.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Routes the position-based call to the item-based overload, so subclasses choose layouts
        // by item content. The default of 0 gives every row the same type.
        return getItemViewType(getItem(position));
    }

    public int getItemViewType(T item) {
        return 0;
    }

    /**
     * notifyDataSetChanged rebinds every visible row and gives no per-item animations. Any change
     * to the list from outside needs another call here to show up.
     */
    public void setListData(List<T> listData) {
        this.listData = listData;
        this.notifyDataSetChanged();
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }


    /**
     * ViewHolder for the MPostRecyclerViewAdapter.
     * @param <T> The item type of the list item to bind to.
     */
    public static abstract class ViewHolder<T> extends RecyclerView.ViewHolder {

        private final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public Context getContext() {
            return view.getContext();
        }

        public abstract void bind(T item);

        /**
         * Setting the height to 0 together with GONE makes a hidden row take no space. Showing it
         * again restores wrap-content height. Both branches replace the layout params with new
         * ones that carry no margins.
         */
        public void hideItem(boolean hide) {
            if(hide){
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
                view.setLayoutParams(params);
                view.setVisibility(View.GONE);
            }else {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Replaces any click listener set earlier on the root view, including one set in a bind
         * method.
         */
        public void setOnItemClick(Runnable onItemClick) {
            view.setOnClickListener((view)-> onItemClick.run());
        }
    }
}
