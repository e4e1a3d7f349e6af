/*
 * Models an editable form row that pairs a label with parallel lists of display values and value
 * ids, plus the holder that draws it. The holder joins the values with
 * UIUtils.getNewLineSeparatedString and colours a status bullet. Completeness depends only on the
 * first value being non-empty. Each setValue variant replaces the stored values. The single-id and
 * id-list variants report the id list to the change listener, while the SelectorResult-list
 * variant does not call it. A disabled item is drawn at 0.6 alpha with its row view disabled.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.campaign.tools.SelectorResult;
import com.nortedor.mpost.ui2.campaign.tools.UIUtils;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class TextFieldItem extends ListItem  implements FormFieldFieldViewModel {

    private OnChangedListener<List<String>> onChangedListener;
    private final String       label;
    private final List<String> values;
    private       List<String> valueIds;
    private       String       type;
    private       boolean      enabled;
    private       boolean      required;
    private       Runnable     onClick;

    /**
     * Sets only the label and one value. valueIds, onClick and the listener stay null, and
     * required stays false.
     */
    public TextFieldItem(String label, String value) {
        this.label = label;
        values = new ArrayList<>(1);
        this.values.add(value);
        enabled = true;
    }

    public TextFieldItem(String                                 label,
                         String                                 valueId,
                         String                                 value,
                         Runnable                               onClick,
                         OnChangedListener<List<String>> onChangedListener,
                         boolean                                enabled,
                         boolean                                required) {

        this.onChangedListener = onChangedListener;

        this.label = label;

        // A single value and id are wrapped in one-element lists, so the same list-based code
        // serves both single-value and multi-value fields.
        this.values = new ArrayList<>(1);
        this.values.add(value);

        this.valueIds = new ArrayList<>(1);
        this.valueIds.add(valueId);

        this.onClick  = onClick;
        this.enabled  = enabled;
        this.required = required;
    }

    public TextFieldItem(String                                 type,
                         String                                 label,
                         String                                 valueId,
                         String                                 value,
                         Runnable                               onClick,
                         OnChangedListener<List<String>> onChangedListener,
                         boolean                                enabled,
                         boolean                                required) {

        // Same setup as the previous constructor, but it also stores the type.
        this.type                     = type;
        this.onChangedListener        = onChangedListener;

        this.label = label;

        this.values = new ArrayList<>(1);
        this.values.add(value);

        this.valueIds = new ArrayList<>(1);
        this.valueIds.add(valueId);

        this.onClick  = onClick;
        this.enabled  = enabled;
        this.required = required;
    }

    /**
     * Starts with empty value and id lists, so isComplete is false until a setValue call fills
     * them. The listener stays null and required stays false.
     */
    public TextFieldItem(String   label,
                         Runnable onClick,
                         boolean  enabled) {
        this.label = label;

        this.values   = new ArrayList<>(1);
        this.valueIds = new ArrayList<>(1);

        this.onClick = onClick;
        this.enabled = enabled;
    }

    public TextFieldItem(String                                 label,
                         List<String>                           valueIds,
                         List<String>                           values,
                         Runnable                               onClick,
                         OnChangedListener<List<String>>        onChangedListener,
                         boolean                                enabled,
                         boolean                                required) {

        this.onChangedListener = onChangedListener;

        this.label = label;

        // The caller's lists are stored as they are, not copied, so later setValue calls change
        // those same list objects.
        this.values   = values;
        this.valueIds = valueIds;

        this.onClick  = onClick;
        this.enabled  = enabled;
        this.required = required;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_field_editable;
    }

    @Override
    public TextFieldItemViewHolder getViewHolder(View view) {
        return new TextFieldItemViewHolder(view);
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Only the first entry is checked. For example, values ["", "B"] counts as incomplete, and
     * ["A", ""] counts as complete.
     */
    @Override
    public boolean isComplete() {
        return values != null
               &&
               !values.isEmpty()
               &&
               !Tools.Strings.isEmpty(values.get(0));
    }

    //Setters
    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValue(SelectorResult selectorResult) {
        setValue(selectorResult.id, selectorResult.name.trim());
    }

    /**
     * Both lists are cleared and then given one entry each, so they stay parallel. The listener
     * receives the ids, not the display text.
     */
    public void setValue(String id, String value) {
        values.clear();
        valueIds.clear();
        values.add(value.trim());
        valueIds.add(id);
        if (onChangedListener != null) {
            onChangedListener.onChanged(valueIds);
        }
    }

    /**
     * The id list is replaced by the caller's list, while values gets a single entry holding all
     * the names as one string. For example, ids [a, b] with names "A, B" leave two ids but only
     * one value.
     */
    public void setValue(List<String> ids, String names) {
        values.clear();
        valueIds = ids;
        values.add(names.trim());
        if (onChangedListener != null) {
            onChangedListener.onChanged(valueIds);
        }
    }

    /**
     * Rebuilds both lists together, one id and one trimmed name per result, so index i of each
     * list matches. An empty input leaves both lists empty, which makes isComplete false.
     */
    public void setValue(List<SelectorResult> selectorResults) {
        values.clear();
        valueIds.clear();

        for (SelectorResult selectorResult : selectorResults) {
            valueIds.add(selectorResult.id);
            values.add(selectorResult.name.trim());
        }
    }

    public boolean isEnabled() {
        return enabled;
    }


    //Getters
    public String getLabel() {
        return label;
    }

    /**
     * Returns the live internal list, so a caller that edits it changes this item's state.
     */
    public List<String> getValueIds() {
        return valueIds;
    }

    public List<String> getValues() {
        return values;
    }

    public Runnable getOnClick() {
        return onClick;
    }


    public static class TextFieldItemViewHolder extends ListItemAdapter3.ViewHolder<TextFieldItem> {
        private final TextView label;
        private final TextView value;
        private final View     statusIndicator;

        public TextFieldItemViewHolder(View view) {
            super(view);
            this.label           = view.findViewById(R.id.label_text);
            this.value           = view.findViewById(R.id.value_text);
            this.statusIndicator = view.findViewById(R.id.status_indicator);
        }

        @Override
        public void bind(TextFieldItem item) {
            // The callback is read when the tap happens, so setOnClick after binding still
            // applies.
            getView().setOnClickListener(v -> item.getOnClick().run());
            label.setText(item.getLabel());

            List<String> values = item.getValues();

            // This repeats the isComplete rule using TextUtils.isEmpty, which treats both null and
            // "" as empty.
            if (values != null && values.size() > 0 && !TextUtils.isEmpty(values.get(0))) {
                setStatusIndicator(true, item.isRequired());
                value.setText(UIUtils.getNewLineSeparatedString(values));
            } else {
                setStatusIndicator(false, item.isRequired());
                // Setting the text to empty explicitly clears any text left by the item this
                // recycled holder showed before.
                value.setText("");
            }

            // Both branches set alpha and the enabled state, so a recycled row never stays dimmed
            // or disabled from an earlier item.
            if (!item.isEnabled()) {
                getView().setAlpha(0.6f);
                getView().setEnabled(false);
            } else {
                getView().setAlpha(1);
                getView().setEnabled(true);
            }
        }

        private void setStatusIndicator(boolean isComplete, boolean required) {
            // Uses the same mapping as the QR code row: green when complete, otherwise red if
            // required and grey if not.
            statusIndicator.setBackground(ContextCompat.getDrawable(getContext(), isComplete ? R.drawable.bullet_green : required ? R.drawable.bullet_red : R.drawable.bullet_grey));
        }
    }
}
