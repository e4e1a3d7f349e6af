/*
 * Holds the state of one form field row: a label, lists of value ids and display values, a click
 * action, enabled and required flags, and an optional listener for id changes. The constructors
 * build single-value, empty or list-backed fields. The setValue overloads replace the current
 * content, and those with a single display value then pass the id list to the listener.
 * TextFieldItemViewHolder reads the getters when it binds, and isComplete looks only at the first
 * display value.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.campaign.tools.SelectorResult;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class TextFieldListItemModel extends ListItemModel implements FormFieldFieldViewModel {

    private String label;
    private List<String> valueIds;
    private List<String> values;
    private Runnable onClick;
    private boolean enabled;
    private OnChangedListener<List<String>> onChangedListener;
    private boolean required;
    private String type;

    /**
     * Wraps the single id and value in new one-element lists, so even a null value gives a list of
     * size one.
     */
    public TextFieldListItemModel(String type, String label, String valueId, String value, Runnable onClick,
                                  OnChangedListener<List<String>> onChangedListener, boolean enabled, boolean required) {
        this.type = type;
        this.onChangedListener = onChangedListener;
        this.label = label;
        this.values = new ArrayList<>(1);
        this.values.add(value);
        this.valueIds = new ArrayList<>(1);
        this.valueIds.add(valueId);
        this.onClick = onClick;
        this.enabled = enabled;
        this.required = required;
    }

    /**
     * Display-only form: valueIds, the click action and the listener stay null, and required stays
     * false.
     */
    public TextFieldListItemModel(String label, String value) {
        this.label = label;
        this.values = new ArrayList<>(1);
        this.values.add(value);
        this.enabled = true;
    }

    public TextFieldListItemModel(String label, String valueId, String value, Runnable onClick,
                                  OnChangedListener<List<String>> onChangedListener, boolean enabled, boolean required) {
        this.onChangedListener = onChangedListener;
        this.label = label;
        this.values = new ArrayList<>(1);
        this.values.add(value);
        this.valueIds = new ArrayList<>(1);
        this.valueIds.add(valueId);
        this.onClick = onClick;
        this.enabled = enabled;
        this.required = required;
    }

    /**
     * Starts with empty value and id lists, so isComplete is false until a setValue call fills
     * them.
     */
    public TextFieldListItemModel(String label, Runnable onClick, boolean enabled) {
        this.label = label;
        this.values = new ArrayList<>(1);
        this.valueIds = new ArrayList<>(1);
        this.onClick = onClick;
        this.enabled = enabled;
    }

    /**
     * Keeps the caller's lists themselves, so later setValue calls clear and refill those same
     * lists.
     */
    public TextFieldListItemModel(String label, List<String> valueIds, List<String> values, Runnable onClick,
                                  OnChangedListener<List<String>> onChangedListener, boolean enabled, boolean required) {
        this.onChangedListener = onChangedListener;
        this.label = label;
        this.values = values;
        this.valueIds = valueIds;
        this.onClick = onClick;
        this.enabled = enabled;
        this.required = required;
    }

    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The name is trimmed here and again in the overload below; the id passes through unchanged.
     */
    public void setValue(SelectorResult result) {
        this.setValue(result.id, result.name.trim());
    }

    /**
     * Clearing both lists first leaves exactly one entry in each; the listener receives the live
     * id list, not a copy.
     */
    public void setValue(String valueId, String value) {
        this.values.clear();
        this.valueIds.clear();
        this.values.add(value.trim());
        this.valueIds.add(valueId);

        if(this.onChangedListener != null) {
            this.onChangedListener.onChanged(this.valueIds);
        }
    }

    /**
     * Adopts the given id list by reference and pairs it with a single display value, so the lists
     * can differ in length, for example three ids against one value.
     */
    public void setValue(List<String> valueIds, String value) {
        this.values.clear();
        this.valueIds = valueIds;
        this.values.add(value.trim());

        if (this.onChangedListener != null) {
            this.onChangedListener.onChanged(this.valueIds);
        }
    }

    /**
     * Fills both lists in the order of the results, so an empty list leaves the field incomplete;
     * this overload does not call the listener.
     */
    public void setValue(List<SelectorResult> list) {
        this.values.clear();
        this.valueIds.clear();

        for(SelectorResult result : list) {
            this.valueIds.add(result.id);
            this.values.add(result.name.trim());
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getValueIds() {
        return valueIds;
    }

    public List<String> getValues() {
        return values;
    }

    public Runnable getOnClick() {
        return onClick;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Only the first value is tested, through Tools.Strings.isEmpty; a null or empty list is
     * incomplete.
     */
    public boolean isComplete() {
        return !(this.values == null || this.values.isEmpty() || Tools.Strings.isEmpty(this.values.get(0)));
    }
}
