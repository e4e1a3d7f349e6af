/*
 * Shows one labelled form field in a list row. bind copies the model's label, its values joined by
 * new lines and its enabled state onto the row. It colours a status dot by whether a first value
 * is present and whether the field is required, and it forwards row clicks to the model's click
 * action.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.tools.UIUtils;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

import java.util.List;

public class TextFieldItemViewHolder extends ListItemView2<TextFieldListItemModel> {

    private final TextView label;
    private final TextView value;
    private final View statusIndicator;

    public TextFieldItemViewHolder(View view) {
        super(view);

        label = (TextView) view.findViewById(R.id.label_text);
        value = (TextView) view.findViewById(R.id.value_text);
        statusIndicator = view.findViewById(R.id.status_indicator);
    }

    @Override
    public void bind(final TextFieldListItemModel model) {

        // A new listener is set on every bind, so a recycled row always runs the click action of
        // the model it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.getOnClick().run();
            }
        });

        label.setText(model.getLabel());
        List<String> values = model.getValues();
        // A value counts as present only when the first entry is non-empty; for example, values
        // ["", "b"] show empty text and a grey or red dot.
        if(values != null && values.size() > 0 && !TextUtils.isEmpty(values.get(0))) {
            setStatusIndicator(true, model.isRequired());
            value.setText(UIUtils.getNewLineSeparatedString(values));
        } else {
            setStatusIndicator(false, model.isRequired());
            value.setText("");
        }

        // Both branches are needed because the row may be reused from a disabled one; 0.6 alpha
        // dims a disabled field.
        if(!model.isEnabled()) {
            view.setAlpha(0.6f);
            view.setEnabled(false);
        } else {
            view.setAlpha(1.0f);
            view.setEnabled(true);
        }
    }

    private void setStatusIndicator(boolean hasValue, boolean required) {
        // Having a value wins over required: a filled field is green, an empty required field red,
        // and an empty optional field grey.
        int resId = hasValue ? R.drawable.bullet_green : (required ? R.drawable.bullet_red : R.drawable.bullet_grey);
        statusIndicator.setBackground(ContextCompat.getDrawable(context, resId));
    }
}
