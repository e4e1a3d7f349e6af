/*
 * Binds an editable text field row with three visual states. Plain shows the value. Selected
 * highlights the row and shows the edit button. Editing swaps the value text for an input field
 * with save and cancel buttons and opens the keyboard. bind restores these states from the model,
 * and each click listener changes view and model together. Saving trims the input, stores it,
 * notifies the model's change listener and redraws the bullet that marks whether the field has a
 * value or is required.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.tools.UIUtils;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;
import com.nortedor.shared.Tools;

public class EditTextFieldItemViewHolder extends ListItemView2<EditTextFieldListItemModel> {
    private TextView nameText;
    private View editButton;
    private View statusIndicator;
    private TextView valueText;
    private EditText valueEditText;
    private View cancelButton;
    private View saveButton;
    private View backgroundLayout;
    private View saveButtonsLayout;
    private View separator;

    /**
     * Resolved once; the activated color tints the label in selected and editing states, the
     * default color restores it.
     */
    private int activatedColor;
    private int defaultTextColor;

    public EditTextFieldItemViewHolder(final View view) {
        super(view);

        nameText = (TextView) view.findViewById(R.id.label_text);
        editButton = view.findViewById(R.id.edit_button);
        statusIndicator = view.findViewById(R.id.status_indicator);
        valueText = (TextView) view.findViewById(R.id.value_text);
        valueEditText = (EditText) view.findViewById(R.id.value_edittext);
        cancelButton = view.findViewById(R.id.cancel_edit_button);
        saveButton = view.findViewById(R.id.save_edit_button);
        backgroundLayout = view.findViewById(R.id.default_layout);
        saveButtonsLayout = view.findViewById(R.id.save_buttons_layout);
        separator = view.findViewById(R.id.button_top_separator);

        activatedColor = ContextCompat.getColor(context, R.color.listrow_activated_border);
        defaultTextColor = ContextCompat.getColor(context, R.color.text_dark);
    }

    @Override
    public void bind(final EditTextFieldListItemModel model) {

        nameText.setText(model.getName());
        // Editing is applied before selection; when the model is unselected,
        // setSelectedState(false) calls setEditingState(false) again, so the row ends up shown
        // outside edit mode.
        setEditingState(model.isEditing());
        setSelectedState(model.isSelected());
        // Needed because setSelectedState(true) makes the edit button visible again after
        // setEditingState(true) hid it.
        if (model.isEditing()) {
            editButton.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, a row click does nothing; otherwise the return value of
                // toggleSelected is used as the new selected state.
                if (model.isEditing()) {
                    // if editing, don't do anything, since it's already open.
                } else {
                    setSelectedState(model.toggleSelected());
                }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is filled from the model's stored value, not from the text shown in
                // the row.
                setEditingState(true);
                valueEditText.setText(model.getValue());
                model.setEditing(true);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingState(false);

                // Trimmed, so leading and trailing spaces are dropped; input of only spaces is
                // stored as an empty string.
                String value = valueEditText.getText().toString().trim();

                // Shown text, model and listener all get the same trimmed value before the input
                // is cleared and the bullet redrawn.
                valueText.setText(value);
                model.setTextValue(value);
                model.getOnChangedListener().onChanged(value);
                model.setEditing(false);
                valueEditText.setText("");
                setStatusIndicator(!Tools.Strings.isEmpty(value), model.isRequired());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingState(false);
                // Cancel discards the typed text; the model value and the shown text stay
                // unchanged.
                valueEditText.setText("");
                model.setEditing(false);
            }
        });

        // Only with a change listener set are both text views filled from the model; otherwise
        // they keep their current text.
        if (model.getOnChangedListener() != null) {
            valueEditText.setText(model.getValue());
            valueText.setText(model.getValue());
        }

        setStatusIndicator(!Tools.Strings.isEmpty(model.getValue()), model.isRequired());

    }

    /**
     * Deselecting hides the separator only through setEditingState(false), which also resets
     * background and label color.
     */
    public void setSelectedState(final boolean selected) {
        // If selected, highlight the row and show the edit button, otherwise leave edit mode.
        if (selected) {
            backgroundLayout.setBackgroundResource(R.drawable.listrow_grey_activated_background);
            nameText.setTextColor(activatedColor);
            editButton.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        } else {
            // if this item was selected, but now not, disable edit mode and hide the edit button.
            setEditingState(false);
            editButton.setVisibility(View.GONE);
        }
    }

    public void setEditingState(final boolean editing) {
        if (editing) {
            backgroundLayout.setBackgroundResource(R.drawable.listrow_grey_activated_background);
            nameText.setTextColor(activatedColor);
            valueText.setVisibility(View.GONE);
            valueEditText.setVisibility(View.VISIBLE);
            saveButtonsLayout.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            UIUtils.showKeyboard(context, valueEditText);
        } else {
            // Leaving edit mode restores the collapsed background and default label color, hides
            // every edit control, and clears focus before hiding the keyboard from the row view.
            backgroundLayout.setBackgroundResource(R.drawable.listrow_event_field_collapsed_background);
            nameText.setTextColor(defaultTextColor);
            valueText.setVisibility(View.VISIBLE);
            valueEditText.setVisibility(View.GONE);
            saveButtonsLayout.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            valueEditText.clearFocus();
            UIUtils.hideKeyboard(context, view);
        }
    }

    /**
     * Green bullet when there is a value, else red for a required field and grey for an optional
     * one; an empty required field stays red until a non-empty value is saved.
     */
    private void setStatusIndicator(boolean hasValue, boolean mandatory) {
        statusIndicator.setBackground(ContextCompat.getDrawable(context, hasValue ? R.drawable.bullet_green : mandatory ? R.drawable.bullet_red : R.drawable.bullet_grey));
    }


}
