/*
 * Binds a search result row by showing the model's name and group and attaching the model's
 * listener to the child view with id rootview.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class SearchResultViewHolder extends ListItemView2<SearchResultItemModel> {
    private final TextView name;
    private final TextView groupName;
    private final View rootView;
    public SearchResultViewHolder(View view) {
        super(view);
        this.name = (TextView) view.findViewById(R.id.search_result_name);
        this.groupName = (TextView) view.findViewById(R.id.search_result_group);
        rootView  =  view.findViewById(R.id.rootview);
    }

    @Override
    public void bind(SearchResultItemModel viewModel) {
        this.name.setText(viewModel.getName());
        this.groupName.setText(viewModel.getGroupName());
        // Set on every bind, so a recycled row drops the listener of the result it showed before.
        rootView.setOnClickListener(viewModel.getOnClickListener());
    }
}
