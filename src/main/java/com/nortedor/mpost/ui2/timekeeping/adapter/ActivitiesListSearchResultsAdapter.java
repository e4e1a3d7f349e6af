/*
 * Shows search results as rows of a single type. Each row is inflated from one layout with a
 * SearchResultViewHolder stored as its tag, and later bound to the SearchResultItemModel at the
 * given index.
 */
package com.nortedor.mpost.ui2.timekeeping.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;
import com.nortedor.mpost.ui2.timekeeping.listitem.SearchResultItemModel;
import com.nortedor.mpost.ui2.timekeeping.listitem.SearchResultViewHolder;

public class ActivitiesListSearchResultsAdapter extends ListItemAdapter<SearchResultItemModel> {
    @Override
    protected View getItemView(int type, View view, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        view = inflater.inflate(R.layout.ui2_listrow_timekeeping_search_result_item, parent, false);
        view.setTag(new SearchResultViewHolder(view));
        return view;
    }

    @Override
    protected void setViewItemModel(int type, View view) {
        SearchResultViewHolder holder = (SearchResultViewHolder) view.getTag();
        // The int argument is used as the position passed to getItem.
        holder.bind(getItem(type));
    }
}
