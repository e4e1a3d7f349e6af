/*
 * Binds a single-choice option row: shows the model's name and runs the model's click action when
 * tapped.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class SelectorItemViewHolder extends ListItemView2<SelectorItemModel>
{
    private TextView nameText;

    public SelectorItemViewHolder(View view)
    {
        super(view);
        this.nameText = view.findViewById(R.id.selector_item_textview);
    }

    public void bind(SelectorItemModel model)
    {
        this.nameText.setText(model.getName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is looked up at click time on the model captured at bind; a rebind
                // replaces this listener.
                model.getOnClick().run();
            }
        });
    }
}
