/*
 * Shows one search result as a row with a name and a group name, and passes a click listener
 * supplied by the creator to the row's root view.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class SearchResultItem extends ListItem {

    private String id;
    private String name;
    private String groupName;
    private View.OnClickListener onClickListener;

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getId() {
        return id;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Stores the values as given; id is only returned by getId and is not shown by the holder.
     */
    public SearchResultItem(String id, String name, String groupName,
                            View.OnClickListener onClickListener) {
        this.name = name;
        this.groupName = groupName;
        this.id = id;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_timekeeping_search_result_item;
    }

    @Override
    public SearchResultViewHolder getViewHolder(View v) {
        return new SearchResultViewHolder(v);
    }

    public static class SearchResultViewHolder extends ListItemAdapter3.ViewHolder<SearchResultItem>{

        private final TextView name;
        private final TextView groupName;
        private final View rootView;

        /**
         * Looks up the two text views and the view with the rootview id once, for reuse by bind.
         */
        public SearchResultViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.search_result_name);
            groupName = (TextView) itemView.findViewById(R.id.search_result_group);
            rootView = itemView.findViewById(R.id.rootview);
        }

        @Override
        public void bind(SearchResultItem item) {
            name.setText(item.getName());
            groupName.setText(item.getGroupName());
            rootView.setOnClickListener(item.getOnClickListener());
        }
    }
}
