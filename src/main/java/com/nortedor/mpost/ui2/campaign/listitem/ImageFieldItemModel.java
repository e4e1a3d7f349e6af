/*
 * Model for a form field holding one bitmap, with a label, a click action and a required flag.
 * setImage stores the bitmap and notifies the optional change listener; the field is complete when
 * a bitmap is present.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Bitmap;

import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class ImageFieldItemModel extends ListItemModel implements FormFieldFieldViewModel
{
    private String label;
    private Bitmap image;
    /**
     * Stays null when the four-argument constructor is used, so setImage then notifies no one.
     */
    private OnChangedListener<Bitmap> onChangedListener;
    private Runnable onClick;
    private boolean required;


    public ImageFieldItemModel(String label, Bitmap image, Runnable onClick, OnChangedListener<Bitmap> onChangedListener, boolean required)
    {
        this.label = label;
        this.image = image;
        this.onChangedListener = onChangedListener;
        this.onClick = onClick;
        this.required = required;
    }

    public ImageFieldItemModel(String label, Bitmap image, Runnable onClick, boolean required)
    {
        this.label = label;
        this.image = image;
        this.onClick = onClick;
        this.required = required;
    }

    public String getLabel()
    {
        return label;
    }

    public Bitmap getImage()
    {
        return image;
    }

    /**
     * Stores first and notifies second, so getImage() already returns the new bitmap inside the
     * callback.
     */
    public void setImage(Bitmap image){
        this.image = image;
        if(this.onChangedListener != null)
            this.onChangedListener.onChanged(image);
    }

    public Runnable getOnClick() {
        return onClick;
    }

    public boolean isRequired()
    {
        return required;
    }

    @Override
    public boolean isComplete() {
        // A null bitmap means incomplete; required is not considered here.
        return image != null;
    }
}
