/*
 * Lays out a hierarchy screen from four row kinds: text fields, a preview map, a filter box and a
 * header. The constructor takes a filter listener, and each filter-box holder receives it when
 * getItemView creates that holder, so filter changes in that row reach whoever built the adapter.
 * getItemViewType(model) picks a code by class, getItemView inflates a row and tags it with a
 * holder, and setViewItemModel casts the tag and the model back and binds them.
 */
package com.nortedor.mpost.ui2.campaign.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.listitem.PreviewMapItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.PreviewMapViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.TextFieldItemViewHolder;
import com.nortedor.mpost.ui2.campaign.listitem.TextFieldListItemModel;
import com.nortedor.mpost.ui2.campaign.widget.FilterBoxModel;
import com.nortedor.mpost.ui2.campaign.widget.FilterBoxViewHolder;
import com.nortedor.mpost.ui2.listitem.HeaderItemModel;
import com.nortedor.mpost.ui2.listitem.HeaderViewHolder;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

/**
 * Adapter for hierarchy view
 */
public class HierarchyListAdapter extends ListItemAdapter<ListItemModel> {

    /**
     * Codes run from 1 to 4, and 0 is for models of no listed class.
     */
    private static final int TYPE_TEXT_FIELD = 1;
    private static final int TYPE_MAP = 2;
    private static final int TYPE_FILTERS = 3;
    private static final int TYPE_HEADER = 4;

    /**
     * Set once in the constructor and handed to every FilterBoxViewHolder that getItemView
     * creates, so all filter rows report to the same listener.
     */
    FilterBoxViewHolder.FilterChangedListener filterChangedListener;
    public HierarchyListAdapter(FilterBoxViewHolder.FilterChangedListener changedListener) {
        filterChangedListener = changedListener;
    }

    /**
     * Text-field rows use the editable field layout, and header rows use the guide-text layout.
     * Each known type gets a new row, and convertView is returned only for an unknown type.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        switch (getItemViewType(position)) {
            case TYPE_TEXT_FIELD:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui2_listrow_campaign_field_editable, parent, false);
                rowView.setTag(new TextFieldItemViewHolder(rowView));
                break;
            case TYPE_MAP:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui2_listrow_campaign_preview_map, parent, false);
                rowView.setTag(new PreviewMapViewHolder(rowView));
                break;
            case TYPE_FILTERS:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui2_listrow_campaign_filters_box, parent, false);
                rowView.setTag(new FilterBoxViewHolder(rowView, filterChangedListener));
                break;
            case TYPE_HEADER:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui2_listrow_campaign_guide_text, parent, false);
                rowView.setTag(new HeaderViewHolder(rowView));
            default:
                break;
        }

        return rowView;
    }

    /**
     * Each branch casts the tag that getItemView set for the same code and the model from
     * getItem(position). The filter box gets its FilterBoxModel here, while its listener came in
     * when the holder was created.
     */
    @Override
    protected void setViewItemModel(int position, View rowView) {
        switch (getItemViewType(position)) {
            case TYPE_TEXT_FIELD:
                TextFieldItemViewHolder fieldItemViewHolder = (TextFieldItemViewHolder) rowView.getTag();
                TextFieldListItemModel textFieldListItemModel = (TextFieldListItemModel) getItem(position);
                fieldItemViewHolder.bind(textFieldListItemModel);
                break;
            case TYPE_MAP:
                PreviewMapViewHolder previewMapViewHolder = (PreviewMapViewHolder) rowView.getTag();
                PreviewMapItemModel previewMapItemModel = (PreviewMapItemModel) getItem(position);
                previewMapViewHolder.bind(previewMapItemModel);
                break;
            case TYPE_FILTERS:
                FilterBoxViewHolder filterBoxViewHolder = (FilterBoxViewHolder) rowView.getTag();
                FilterBoxModel model = (FilterBoxModel) getItem(position);
                filterBoxViewHolder.bind(model);
                break;
            case TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) rowView.getTag();
                HeaderItemModel headerItemModel = (HeaderItemModel) getItem(position);
                headerViewHolder.bind(headerItemModel);
                break;
            default:
                break;
        }
    }

    /**
     * The first matching class wins, and a model that is none of the four gives 0.
     */
    @Override
    public int getItemViewType(ListItemModel model) {
        if (model instanceof TextFieldListItemModel) {
            return TYPE_TEXT_FIELD;
        } else if (model instanceof PreviewMapItemModel) {
            return TYPE_MAP;
        } else if (model instanceof FilterBoxModel) {
            return TYPE_FILTERS;
        } else if (model instanceof HeaderItemModel) {
            return TYPE_HEADER;
        }
        return 0;
    }

    /**
     * There are five codes, 0 to 4, and all of them must lie below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }
}
