/*
 * List row that only adds spacing between cards. The item carries one flag, and its view holder
 * turns that flag into a bottom margin on the row's RecyclerView layout params when it is bound.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

public class CardPaddingItem implements ListItem {

    private final boolean bottomMargin;


    public CardPaddingItem() {
        bottomMargin = false;
    }

    public CardPaddingItem(boolean bottomMargin) {
        this.bottomMargin = bottomMargin;
    }
    public static class CardPaddingItemViewHolder extends MPostRecyclerViewAdapter.ViewHolder<CardPaddingItem> {

        public CardPaddingItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(CardPaddingItem item) {
            ViewGroup.LayoutParams params = getView().getLayoutParams();
            // The cast requires the row to sit directly in a RecyclerView; any other layout params
            // type throws ClassCastException.
            RecyclerView.LayoutParams recyclerViewLP = (RecyclerView.LayoutParams) params;
            // Margins are set again on every bind, so a recycled row that had 8dp goes back to 0
            // when the flag is false.
            recyclerViewLP.setMargins(0, 0, 0, item.bottomMargin ? (int) Tools.Android.pxFromDp(8, getContext()) : 0);
        }
    }
}
