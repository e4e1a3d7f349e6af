/*
 * Holds the state of one editable text field in a campaign form list: its id, label, current text,
 * required flag, and a pair of selected and editing flags. Selecting the item publishes its id to
 * a LiveData passed in from outside, so anything observing it learns which field was picked.
 * Deselecting clears editing, and ending editing clears selection, so the two flags never disagree
 * in that direction. Completeness depends only on whether the stored text is non-empty.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;
import com.nortedor.shared.Tools;

public class EditTextFieldListItemModel extends ListItemModel implements FormFieldFieldViewModel
{
    private String id;
    private String name;
    private String value;
    private boolean required;
    private boolean selected;
    private boolean editing;
    /**
     * Receives this item's id on selection; it comes from the constructor, so several items can
     * share one instance.
     */
    private MutableLiveData<String> listItemEditingLiveData;
    private OnChangedListener<String> onChangedListener;

    public EditTextFieldListItemModel(String id, String name, String value, boolean required, OnChangedListener<String> onChangedListener, MutableLiveData<String> listItemEditingLiveData)
    {
        this.id = id;
        this.name = name;
        this.value = value;
        this.onChangedListener = onChangedListener;
        this.listItemEditingLiveData = listItemEditingLiveData;
        this.required = required;
        this.selected = false;
    }

    /**
     * Goes through setSelected so the LiveData publish and the editing reset still happen, then
     * returns the new state.
     */
    public boolean toggleSelected()
    {
        setSelected(!selected);
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        // Selecting publishes the id but does not turn editing on; LiveData.setValue must be
        // called on the main thread.
        if(selected)
            listItemEditingLiveData.setValue(id);
        else
            this.editing = false;
    }

    public void setEditing(boolean editing)
    {
        this.editing = editing;
        // Leaving edit mode also deselects, but nothing is published to the LiveData on this path.
        if (!editing)
            this.selected = false;
    }

    /**
     * Stores the text only; the change listener is not called here.
     */
    public void setTextValue(String value){
        this.value = value;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean isEditing()
    {
        return editing;
    }

    public String getValue()
    {
        return value;
    }

    public OnChangedListener<String> getOnChangedListener()
    {
        return onChangedListener;
    }

    public boolean isRequired()
    {
        return required;
    }

    @Override
    public boolean isComplete()
    {
        // Complete when the text is non-empty as judged by Tools.Strings.isEmpty; the required
        // flag plays no part.
        return !Tools.Strings.isEmpty(value);
    }
}
