/*
 * Model for a form field holding a scanned code id and its technology, plus a click action, a
 * required flag and a selection flag. setStripInfo updates both values and passes them as a pair
 * to the change listener. The field is complete when the id is non-empty. Selection here is a
 * plain flag with no side effects.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import androidx.core.util.Pair;

import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;
import com.nortedor.shared.Tools;

public class QRCodeFieldItemModel extends ListItemModel implements FormFieldFieldViewModel
{
    private String qrCodeId;
    private Runnable onClick;
    /**
     * Receives (id, technology) from setStripInfo.
     */
    private OnChangedListener<Pair<String,String>> onChangedListener;
    private boolean required;
    private boolean selected;
    private String qrCodeTechnology;

    public QRCodeFieldItemModel(String qrCodeId,
                                String technology,
                                Runnable onClick,
                                OnChangedListener<Pair<String,String>> onChangedListener,
                                boolean required)
    {
        this.onChangedListener = onChangedListener;
        this.qrCodeId = qrCodeId;
        this.qrCodeTechnology = technology;
        this.required = required;
        this.selected = false;
        this.onClick = onClick;
    }

    public boolean toggleSelected()
    {
        // Returns the new state so a view can restyle without reading it back.
        setSelected(!selected);
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setStripInfo(String qrCodeId, String qrCodeTechnology)
    {
        this.qrCodeId = qrCodeId;
        this.qrCodeTechnology = qrCodeTechnology;
        // Called after both fields are stored, so getQrCodeId() already holds the new id in the
        // callback; it fires on every call, even when nothing changed.
        this.onChangedListener.onChanged(new Pair<>(qrCodeId, qrCodeTechnology));
    }

    public boolean isSelected()
    {
        return selected;
    }

    public String getQrCodeId()
    {
        return qrCodeId;
    }

    public Runnable getOnClick()
    {
        return onClick;
    }

    @Override
    public boolean isRequired()
    {
        return required;
    }

    @Override
    public boolean isComplete()
    {
        // Only the id decides completeness; an empty technology still counts as complete.
        return !Tools.Strings.isEmpty(this.qrCodeId);
    }
}
