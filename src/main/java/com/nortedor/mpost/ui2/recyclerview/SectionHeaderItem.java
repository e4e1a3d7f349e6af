/*
 * A list row for a plain, non-clickable section title with optional spacing above and below. The
 * title can be passed as text or as a resource id, which is resolved through TranslationManager.
 * On bind, the holder sets the text and the top and bottom margins.
 */
package com.nortedor.mpost.ui2.recyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.shared.Tools;

public class SectionHeaderItem implements ListItem {

    private final String title;
    private final boolean topMargin;
    private final boolean bottomMargin;

    public SectionHeaderItem(String title, boolean topMargin, boolean bottomMargin) {
        this.title = title;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    /**
     * The id is turned into a string once, here, so the item keeps that text for its whole life.
     */
    public SectionHeaderItem(int titleId, boolean topMargin, boolean bottomMargin){
        this(TranslationManager.getString(titleId), topMargin, bottomMargin);
    }

    public static class SectionHeaderItemViewHolder extends MPostRecyclerViewAdapter.ViewHolder<SectionHeaderItem> {

        private final TextView titleText;

        public SectionHeaderItemViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.section_textview);
        }

        @Override
        public void bind(SectionHeaderItem item) {
            // Set title text.
            titleText.setText(item.title);

            // Set margins.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getView().getLayoutParams();
            // The 8 dp value is passed through Tools.Android.pxFromDp and then cut to an int.
            int margin = (int)Tools.Android.pxFromDp(8, getContext());

            // Both margins are written on every bind, including 0 when a flag is off. Without
            // this, a recycled view would keep the margins of the item it showed before. Left and
            // right margins are always 0.
            params.setMargins(0, item.topMargin ? margin : 0,0, item.bottomMargin ?margin : 0);
        }
    }
}
