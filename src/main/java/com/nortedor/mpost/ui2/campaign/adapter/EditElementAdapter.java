/*
 * Builds the rows of an element being edited from six kinds: section headers, editable attribute
 * fields, read-only text fields, images, a preview map and a QR code. getItemViewType(model)
 * chooses a code from the model's class. getItemView inflates the layout for that code and stores
 * a new holder as its tag, and setViewItemModel casts that tag and the listItems entry back and
 * binds them. To add a kind you need a new constant, a branch in all three methods and a higher
 * getViewTypeCount.
 */
package com.nortedor.mpost.ui2.campaign.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.listitem.EditTextFieldItemViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.EditTextFieldListItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.ImageFieldItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.ImageFieldViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.PreviewMapItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.PreviewMapViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.QRCodeFieldItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.QRCodeFieldItemViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.TextFieldItemViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.TextFieldListItemModel;
import com.nortedor.mpost.ui2.listitem.HeaderItemModel;
import com.nortedor.mpost.ui2.listitem.HeaderViewHolder;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

/**
 * Adapter for editable element
 */

public class EditElementAdapter extends ListItemAdapter<ListItemModel>{

    /**
     * Codes run from 1 to 6, and 0 is kept for a model of no listed class.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ATTRIBUTE = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_MAP = 4;
    private static final int TYPE_TEXT = 5;
    private static final int TYPE_QRCODE = 6;

    /**
     * Each of the six known types inflates a new row without attaching it to parent. convertView
     * is returned only when the type matches none of them.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                rowView = inflater.inflate(R.layout.ui2_listrow_section, parent, false);
                rowView.setTag(new HeaderViewHolder(rowView));
                break;
            case TYPE_ATTRIBUTE:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_field_editable, parent, false);
                rowView.setTag(new EditTextFieldItemViewHolder(rowView));
                break;
            case TYPE_IMAGE:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_field_image, parent, false);
                rowView.setTag(new ImageFieldViewHolder(rowView));
                break;
            case TYPE_MAP:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_preview_map, parent, false);
                rowView.setTag(new PreviewMapViewHolder(rowView));
                break;
            case TYPE_TEXT:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_field, parent, false);
                rowView.setTag(new TextFieldItemViewHolder(rowView));
                break;
            case TYPE_QRCODE:
                rowView = inflater.inflate(R.layout.ui2_listrow_campaign_element_qrcode, parent, false);
                rowView.setTag(new QRCodeFieldItemViewHolder(rowView));
                break;
            default:
                break;
        }

        return rowView;
    }

    /**
     * Hands each listItems entry to its holder's bind as the model class its view type stands for.
     */
    @Override
    protected void setViewItemModel(int position, View rowView) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ((HeaderViewHolder)rowView.getTag()).bind((HeaderItemModel) listItems.get(position));
                break;
            case TYPE_ATTRIBUTE:
                ((EditTextFieldItemViewHolder)rowView.getTag()).bind((EditTextFieldListItemModel) listItems.get(position));
                break;
            case TYPE_IMAGE:
                ((ImageFieldViewHolder)rowView.getTag()).bind((ImageFieldItemModel) listItems.get(position));
                break;
            case TYPE_MAP:
                ((PreviewMapViewHolder)rowView.getTag()).bind((PreviewMapItemModel) listItems.get(position));
                break;
            case TYPE_TEXT:
                ((TextFieldItemViewHolder)rowView.getTag()).bind((TextFieldListItemModel) listItems.get(position));
                break;
            case TYPE_QRCODE:
                ((QRCodeFieldItemViewHolder)rowView.getTag()).bind((QRCodeFieldItemModel) listItems.get(position));
            default:
                break;
        }
    }

    /**
     * The checks run in this order and the first match wins, so EditTextFieldListItemModel is
     * tested before TextFieldListItemModel. A model that is an instance of both is therefore shown
     * as an editable attribute, not as plain text. A model of no listed class gives 0.
     */
    @Override
    public int getItemViewType(ListItemModel model) {
        if(model instanceof HeaderItemModel) {
            return TYPE_HEADER;
        }
        else if(model instanceof EditTextFieldListItemModel) {
            return TYPE_ATTRIBUTE;
        }
        else if(model instanceof TextFieldListItemModel) {
            return TYPE_TEXT;
        }
        else if(model instanceof ImageFieldItemModel) {
            return TYPE_IMAGE;
        }
        else if(model instanceof PreviewMapItemModel) {
            return TYPE_MAP;
        }
        else if(model instanceof QRCodeFieldItemModel) {
            return TYPE_QRCODE;
        }

        return 0;
    }

    /**
     * There are seven codes, 0 to 6. TYPE_QRCODE is 6, and Android requires every type to be below
     * this count.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }
}
