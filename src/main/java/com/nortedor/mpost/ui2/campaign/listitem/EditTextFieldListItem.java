/*
 * Models one editable text field in a campaign form and binds it to a row with three looks: a
 * read-only value, a selected state with an edit button, and an inline editor with save and cancel
 * buttons. The item holds the value and two linked flags, selected and editing. The view holder
 * reads these flags on bind and writes them back from its click handlers, so a recycled row shows
 * the same state again. Saving trims the input, stores it on the item, passes it to the item's
 * change listener and recolours the status bullet.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.campaign.tools.UIUtils;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.shared.Tools;

public class EditTextFieldListItem extends ListItem implements FormFieldFieldViewModel {

    private final String name;
    private final String id;
    private String value;
    private boolean selected;
    private boolean editing;
    private final OnChangedListener<String> onChangedListener;
    /**
     * Shared with the caller; it receives this item's id each time the item becomes selected, so
     * its observers learn which field was selected last.
     */
    private final MutableLiveData<String> listItemEditingLiveData;
    private final boolean required;

    /**
     * Starts neither selected nor editing; an empty value leaves isComplete false and gives a red
     * or grey bullet.
     */
    public EditTextFieldListItem(String id, String name, String value, boolean required, OnChangedListener<String> onChangedListener, MutableLiveData<String> listItemEditingLiveData) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.onChangedListener = onChangedListener;
        this.listItemEditingLiveData = listItemEditingLiveData;
        this.required = required;
        selected = false;
    }

    /**
     * Flips selection through setSelected, so deselecting also ends editing and selecting
     * publishes the id again; returns the new state.
     */
    public boolean toggleSelected()
    {
        setSelected(!selected);
        return selected;
    }

    /**
     * Selecting posts the id with LiveData.setValue, which must run on the main thread;
     * deselecting also clears editing but leaves the value untouched.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        if (selected)
            listItemEditingLiveData.setValue(id);
        else editing = false;
    }

    /**
     * Leaving edit mode also drops the selection, so a saved or cancelled row goes back to its
     * plain look; entering edit mode does not change selection.
     */
    public void setEditing(boolean editing)
    {
        this.editing = editing;
        if (!editing)
            selected = false;
    }

    /**
     * Stores the value only; unlike saving from the row, it does not call the change listener.
     */
    public void setTextValue(String value)
    {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEditing() {
        return editing;
    }

    public String getValue() {
        return value;
    }

    public OnChangedListener<String> getOnChangedListener() {
        return onChangedListener;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Complete when Tools.Strings.isEmpty reports the stored value as not empty; the row's status
     * bullet uses the same test.
     */
    @Override
    public boolean isComplete()
    {
        return !Tools.Strings.isEmpty(value);
    }
    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_field_editable;
    }

    @Override
    public EditTextFieldItemViewHolder getViewHolder(View view) {
        return new EditTextFieldItemViewHolder(view);
    }

    public static class EditTextFieldItemViewHolder extends ListItemAdapter3.ViewHolder<EditTextFieldListItem>
    {

        private final TextView nameText;
        private final View editButton;
        private final View statusIndicator;
        private final TextView valueText;
        private final EditText valueEditText;
        private final View cancelButton;
        private final View saveButton;
        private final View backgroundLayout;
        private final View saveButtonsLayout;
        private final View separator;
        /**
         * Resolved once per holder; the label uses the activated colour while selected or editing
         * and the dark text colour otherwise.
         */
        private final int activatedColor;
        private final int defaultTextColor;

        public EditTextFieldItemViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.label_text);
            editButton = view.findViewById(R.id.edit_button);
            statusIndicator = view.findViewById(R.id.status_indicator);
            valueText = view.findViewById(R.id.value_text);
            valueEditText = view.findViewById(R.id.value_edittext);
            cancelButton = view.findViewById(R.id.cancel_edit_button);
            saveButton = view.findViewById(R.id.save_edit_button);
            backgroundLayout = view.findViewById(R.id.default_layout);
            saveButtonsLayout = view.findViewById(R.id.save_buttons_layout);
            separator = view.findViewById(R.id.button_top_separator);
            activatedColor = ContextCompat.getColor(getContext(), R.color.listrow_activated_border);
            defaultTextColor = ContextCompat.getColor(getContext(), R.color.text_dark);
        }
        @Override
        public void bind(EditTextFieldListItem item)
        {
            nameText.setText(item.getName());

            // Editing state is applied before selection. setSelectedState(false) falls back to
            // setEditingState(false), and setSelectedState(true) shows the edit button, which the
            // next check hides again while editing.
            setEditingState(item.isEditing());
            setSelectedState(item.isSelected());
            if (item.isEditing())
                editButton.setVisibility(View.GONE);

            // Row taps toggle selection only outside edit mode, so tapping the row while typing
            // does not close the editor.
            getView().setOnClickListener(v -> {
                if (!item.isEditing())
                    setSelectedState(item.toggleSelected());
            });

            // IMPROVEMENT: See a better way to handle the event on tap
            editButton.setOnClickListener(v -> {
                // The editor is shown and filled with the stored value before the item flag is
                // set, so it always starts from the last saved text.
                setEditingState(true);
                valueEditText.setText(item.getValue());
                item.setEditing(true);
            });

            saveButton.setOnClickListener(v -> {
                setEditingState(false);
                // Input is trimmed before it is stored and shown, so "  abc " is saved as "abc"
                // and input made only of spaces is saved as an empty string.
                String val = valueEditText.getText().toString().trim();
                valueText.setText(val);
                item.setTextValue(val);
                // The listener runs after the item already holds the new value, so reading the
                // item back from the listener gives the same text.
                item.getOnChangedListener().onChanged(val);
                item.setEditing(false);
                // The editor is emptied after save, as on cancel, so its text does not carry over
                // into the next edit session.
                valueEditText.setText("");
                setStatusIndicator(!Tools.Strings.isEmpty(val), item.isRequired());
            });

            // Cancel leaves both the item value and the displayed value as they were; only the
            // editor content is discarded.
            cancelButton.setOnClickListener(v -> {
                setEditingState(false);
                valueEditText.setText("");
                item.setEditing(false);
            });

            // Both texts are refreshed from the item only when a change listener is attached;
            // otherwise they keep what they showed before.
            if(item.getOnChangedListener() != null) {
                valueEditText.setText(item.getValue());
                valueText.setText(item.getValue());
            }
            setStatusIndicator(!Tools.Strings.isEmpty(item.getValue()), item.isRequired());
        }

        public void setSelectedState(boolean selected)
        {
            if(selected)
            {
                backgroundLayout.setBackgroundResource(R.drawable.listrow_grey_activated_background);
                nameText.setTextColor(activatedColor);
                editButton.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            }
            else{
                setEditingState(false);
                editButton.setVisibility(View.GONE);
            }
        }

        /**
         * Entering edit mode swaps the read-only value for the editor and opens the soft keyboard
         * on it; leaving clears the editor's focus and hides the keyboard. Both branches hide the
         * edit button, which only setSelectedState(true) shows.
         */
        public void setEditingState(boolean editing)
        {
            if(editing)
            {
                backgroundLayout.setBackgroundResource(R.drawable.listrow_grey_activated_background);
                nameText.setTextColor(activatedColor);
                valueText.setVisibility(View.GONE);
                valueEditText.setVisibility(View.VISIBLE);
                saveButtonsLayout.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                UIUtils.showKeyboard(getContext(), valueEditText);
            }
            else{
                backgroundLayout.setBackgroundResource(R.drawable.listrow_event_field_collapsed_background);
                nameText.setTextColor(defaultTextColor);
                valueText.setVisibility(View.VISIBLE);
                valueEditText.setVisibility(View.GONE);
                saveButtonsLayout.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                valueEditText.clearFocus();
                UIUtils.hideKeyboard(getContext(), getView());
            }
        }

        /**
         * Green whenever there is a value; otherwise red for required fields and grey for optional
         * ones.
         */
        private void setStatusIndicator(boolean hasAnyValue, boolean required)
        {
            statusIndicator.setBackground(ContextCompat.getDrawable(getContext(), hasAnyValue ? R.drawable.bullet_green :
                    required ? R.drawable.bullet_red : R.drawable.bullet_grey));
        }
    }


}
