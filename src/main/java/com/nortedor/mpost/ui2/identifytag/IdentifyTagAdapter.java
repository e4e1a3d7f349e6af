/*
 * Adapter for the tag list that takes all list handling from ItemAdapter and, for every view type,
 * builds an IdentifyTagViewHolder from the row_tag_in_out layout.
 */
package com.nortedor.mpost.ui2.identifytag;

import app.list.ItemAdapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortedor.mpost.R;

public final class IdentifyTagAdapter extends ItemAdapter {

    public IdentifyTagAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IdentifyTagItem.IdentifyTagViewHolder(inflater.inflate(R.layout.row_tag_in_out, parent, false));
    }
}
