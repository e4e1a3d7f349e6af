/*
 * Shows a section header row by copying the model's header text into the row's section text view
 * each time a model is bound.
 */
package com.nortedor.mpost.ui2.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class HeaderViewHolder extends ListItemView2<HeaderItemModel> {

    private TextView headerText;

    public HeaderViewHolder(View view) {
        super(view);

        this.headerText = (TextView) view.findViewById(R.id.section_textview);
    }

    @Override
    public void bind(HeaderItemModel model) {
        this.headerText.setText(model.getHeader());
    }
}
