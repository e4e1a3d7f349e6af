/*
 * Models one form row that holds a scanned code's id and technology, plus the view holder that
 * draws it. Tapping the row flips a selection flag stored on the item, and the holder restyles the
 * row to match. While the row is selected, an edit button is shown, and it runs the supplied
 * onClick callback. setStripInfo replaces the id and technology and then passes them as a pair to
 * the change listener. The row counts as complete when the id is non-empty, and the status bullet
 * is coloured from that check and from the required flag.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.shared.Tools;

public class QRCodeFieldItem extends ListItem implements FormFieldFieldViewModel {

    /**
     * Called from setStripInfo with the new (id, technology) pair and never from the constructor,
     * so building the item does not report a change.
     */
    private final OnChangedListener<Pair<String, String>> onChangedListener;
    private         String                                qrCodeId;
    private         String                                qrCodeTechnology;
    private final   boolean                               required;
    /**
     * Selection is kept on the item rather than the holder, so bind can restore the right styling
     * when a recycled view is attached to this item.
     */
    private         boolean                               selected;

    private final Runnable onClick;

    public QRCodeFieldItem(String              qrCodeId,
                           String              qrCodeTechnology,
                           Runnable            onClick,
                           OnChangedListener<Pair<String, String>> onChangedListener,
                           boolean             required) {

        this.onChangedListener = onChangedListener;
        this.qrCodeId          = qrCodeId;
        this.qrCodeTechnology  = qrCodeTechnology;
        this.required          = required;
        this.selected          = false;
        this.onClick           = onClick;
    }

    /**
     * Returns the new state so the row click handler in bind can restyle the row straight away
     * without reading the flag a second time.
     */
    public boolean toggleSelected() {
        setSelected(!selected);
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //Getters and setters
    public boolean isSelected() {
        return selected;
    }

    public String getQrCodeId() {
        return qrCodeId;
    }


    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isComplete() {
        return !Tools.Strings.isEmpty(qrCodeId);
    }

    public Runnable getOnClick() {
        return onClick;
    }

    /**
     * Both fields are updated before the listener runs, so it sees the new pair. There is no null
     * check here, so this method needs a non-null listener from the constructor.
     */
    public void setStripInfo(String stripId, String stripTechnology) {
        qrCodeId = stripId;
        qrCodeTechnology = stripTechnology;
        this.onChangedListener.onChanged(new Pair<>(qrCodeId, qrCodeTechnology));
    }

    //ListItem overrides
    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_element_qrcode;
    }

    @Override
    public QRCodeFieldItemViewHolder getViewHolder(View view) {
        return new QRCodeFieldItemViewHolder(view);
    }

    public static class QRCodeFieldItemViewHolder extends ListItemAdapter3.ViewHolder<QRCodeFieldItem> {
        private final TextView nameText;
        private final TextView valueText;
        private final View     editButton;
        private final View     separator;
        private final View     statusIndicator;
        private final View backgroundLayout;
        /**
         * Both colours are resolved once from the view's context when the holder is created, and
         * setSelectedState reuses them on every bind.
         */
        private final int      defaultTextColor;
        private final int      activatedColor;

        public QRCodeFieldItemViewHolder(View view) {
            super(view);
            nameText         = view.findViewById(R.id.label_text);
            valueText        = view.findViewById(R.id.value_text);
            editButton       = view.findViewById(R.id.edit_button);
            separator        = view.findViewById(R.id.button_top_separator);
            statusIndicator  = view.findViewById(R.id.status_indicator);
            backgroundLayout = view.findViewById(R.id.default_layout);
            defaultTextColor = ContextCompat.getColor(getContext(), R.color.text_dark);
            activatedColor   = ContextCompat.getColor(getContext(), R.color.listrow_activated_border);
        }

        @Override
        public void bind(QRCodeFieldItem item) {
            // The click updates the item's stored flag and restyles this holder in one step, which
            // keeps the model and the view in agreement.
            getView().setOnClickListener(v -> setSelectedState(item.toggleSelected()));
            editButton.setOnClickListener(v -> item.getOnClick().run());
            // INVISIBLE rather than GONE keeps the value area's space reserved, so the row height
            // does not change when an id arrives.
            valueText.setVisibility(Tools.Strings.isEmpty(item.getQrCodeId()) ? View.INVISIBLE : View.VISIBLE);
            setStatusIndicator(!Tools.Strings.isEmpty(item.getQrCodeId()), item.isRequired());
            setSelectedState(item.isSelected());
        }

        /**
         * Both branches set the same four properties, so a recycled holder never keeps the
         * background, colour or button visibility of the item it showed before.
         */
        public void setSelectedState(boolean isSelected) {
            if (isSelected) {
                backgroundLayout.setBackgroundResource(R.drawable.listrow_grey_activated_background);
                nameText.setTextColor(activatedColor);
                editButton.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackgroundResource(R.drawable.listrow_event_field_collapsed_background);
                nameText.setTextColor(defaultTextColor);
                editButton.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
        }

        private void setStatusIndicator(boolean isComplete, boolean required) {
            // A non-empty id gives green whatever the required flag says. With an empty id,
            // required gives red and not required gives grey.
            statusIndicator.setBackground(ContextCompat.getDrawable(getContext(), isComplete ? R.drawable.bullet_green : required ? R.drawable.bullet_red : R.drawable.bullet_grey));
        }



    }
}
