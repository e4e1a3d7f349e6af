/*
 * Shows a client group header's title and removes any click listener the view held before, so the
 * header does nothing when tapped.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class ClientHeaderItemViewHolder extends ListItemView2<ClientGroupHeaderItemModel> {

    private final TextView title;

    public ClientHeaderItemViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.section_textview);
    }

    @Override
    public void bind(ClientGroupHeaderItemModel viewModel) {
        title.setText(viewModel.getTitle());
        view.setOnClickListener(null);
    }
}
