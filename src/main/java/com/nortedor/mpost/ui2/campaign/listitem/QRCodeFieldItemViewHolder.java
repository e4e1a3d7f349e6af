/*
 * Row view for a code field. Tapping the row toggles the model's selection and restyles it; a
 * selected row shows an edit button whose tap runs the model's click action. The value text is
 * visible only when an id is present, and a bullet reports state: green when present, red when
 * missing and required, grey when missing and optional.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;
import com.nortedor.shared.Tools;

public class QRCodeFieldItemViewHolder extends ListItemView2<QRCodeFieldItemModel>
{
    private TextView nameText;
    private TextView valueText;
    private View editButton;
    private View separator;
    private View statusIndicator;
    private View backgroundLayout;
    /**
     * Resolved once in the constructor and reused on every selection change.
     */
    private int defaultTextColor, activatedColor;

    public QRCodeFieldItemViewHolder(View view)
    {
        super(view);
        this.nameText = view.findViewById(R.id.label_text);
        this.valueText = view.findViewById(R.id.value_text);
        this.editButton = view.findViewById(R.id.edit_button);
        this.separator = view.findViewById(R.id.button_top_separator);
        this.statusIndicator = view.findViewById(R.id.status_indicator);
        this.backgroundLayout = view.findViewById(R.id.default_layout);
        this.defaultTextColor = ContextCompat.getColor(context, R.color.text_dark);
        this.activatedColor = ContextCompat.getColor(context, R.color.listrow_activated_border);
    }

    public void bind(final QRCodeFieldItemModel model)
    {
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses toggleSelected's returned state so the style follows the model without a
                // rebind.
                setSelectedState(model.toggleSelected());
            }
        });

        this.editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                model.getOnClick().run();
            }
        });

        // INVISIBLE rather than GONE keeps the value's space in the layout when there is no id.
        this.valueText.setVisibility(
                !Tools.Strings.isEmpty(model.getQrCodeId()) ? View.VISIBLE : View.INVISIBLE);

        setStatusIndicator(!Tools.Strings.isEmpty(model.getQrCodeId()), model.isRequired());

        // Applied last so a reused row takes on this model's selection style.
        setSelectedState(model.isSelected());
    }

    /**
     * Changes only the view, not the model; public so the row can be restyled without a full bind.
     */
    public void setSelectedState(boolean selected)
    {
        if (selected)
        {
            this.backgroundLayout.setBackgroundResource(R.drawable.listrow_grey_activated_background);
            this.nameText.setTextColor(activatedColor);
            this.editButton.setVisibility(View.VISIBLE);
            this.separator.setVisibility(View.VISIBLE);
        }
        else
        {
            this.backgroundLayout.setBackgroundResource(R.drawable.listrow_event_field_collapsed_background);
            this.nameText.setTextColor(defaultTextColor);
            this.editButton.setVisibility(View.GONE);
            this.separator.setVisibility(View.GONE);
        }
    }

    private void setStatusIndicator(boolean complete, boolean required){
        // Complete takes precedence over required, as in the other field rows.
        this.statusIndicator.setBackground(ContextCompat.getDrawable(context, complete ? R.drawable.bullet_green : required ? R.drawable.bullet_red : R.drawable.bullet_grey));
    }
}
