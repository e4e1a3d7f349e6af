/*
 * Binds a checkable option in a multi-select list: text, checked state and enabled state come from
 * the model, and a tap toggles the model's selection and refreshes the check mark in place.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.CheckedTextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class MultiSelectorViewHolder extends ListItemView2<MultiSelectorItemModel>
{
    private CheckedTextView checkBoxText;

    public MultiSelectorViewHolder(View view)
    {
        super(view);
        this.checkBoxText = view.findViewById(R.id.selector_checked_textview);
    }

    public void bind(final MultiSelectorItemModel model)
    {
        this.checkBoxText.setText(model.getName());
        this.checkBoxText.setChecked(model.isSelected());
        this.view.setEnabled(model.isEnabled());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.toggleSelected();
                // The check mark is set from the model after toggling, so view and model agree
                // without a rebind.
                checkBoxText.setChecked(model.isSelected());
            }
        });
    }
}
