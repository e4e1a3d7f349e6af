/*
 * Binds an element item to its row in a collapsible list. bind sets row size and visibility from
 * the hidden flag, then fills the name and maps the status string to an indicator colour and a
 * translated label, with the anomaly flag overriding the indicator colour. Expanding fills
 * attributes, zone and category and starts an image load; collapsing drops the pending listener
 * and clears the image. A listener identity check keeps late image results out of a row that has
 * since collapsed or been rebound.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.shared.Tools;

public class ElementListItemViewHolder extends CollapsibleListItemViewHolder<ElementListItemModel>
{
    private TextView uniqueId;
    private TextView zoneText;
    private TextView categoriesText;
    private ImageView itemImage;
    private TextView attributesText;
    private TextView currentStatusText;

    /**
     * The model last passed to bind; onExpand and the image callback both read it.
     */
    private ElementListItemModel itemModel;

    /**
     * The only listener whose result may set the image; replaced on each expand and cleared on
     * collapse.
     */
    private OnChangedListener<Bitmap> pendingImageListener;

    public ElementListItemViewHolder(View view)
    {
        super(view);
        this.currentStatusText = view.findViewById(R.id.status_text);
        this.uniqueId = view.findViewById(R.id.unique_id_value);
        this.attributesText = view.findViewById(R.id.attributes_value);
        this.zoneText = view.findViewById(R.id.zone_value);
        this.itemImage = view.findViewById(R.id.element_image);
        this.categoriesText = view.findViewById(R.id.category_value);
    }

    public void bind(ElementListItemModel viewModel)
    {
        // Stored before the base bind so itemModel is already current if the base class calls back
        // into onExpand or onCollapse.
        this.itemModel = viewModel;
        super.bind(itemModel);

        if (itemModel.isHidden())
        {
            // Hidden rows are shrunk to one pixel as well as set to GONE; the visible branch
            // resets both because a holder is bound again with other models.
            this.view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            this.view.setVisibility(View.GONE);
        }
        else
        {
            this.view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            this.view.setVisibility(View.VISIBLE);
            itemName.setText(itemModel.getName());
            currentStatusText.setVisibility(View.VISIBLE);
            // 'inspected' uses the ready colour, 'uninspected' the in-progress colour, 'inactive'
            // hides the indicator and uses the closed colour; any other string hides the status
            // text and leaves the indicator as it was. A null status throws NullPointerException
            // in a string switch.
            switch (itemModel.status)
            {
                case "inspected":
                    currentStatusIndicator.setVisibility(View.VISIBLE);
                    currentStatusIndicator.setBackgroundColor(this.statusReadyColor);
                    currentStatusText.setTextColor(this.statusReadyColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_inspected));
                break;
                case "uninspected":
                    currentStatusIndicator.setVisibility(View.VISIBLE);
                    currentStatusIndicator.setBackgroundColor(this.statusInProgressColor);
                    currentStatusText.setTextColor(this.statusInProgressColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_uninspected));
                break;
                case "inactive":
                    currentStatusIndicator.setVisibility(View.GONE);
                    currentStatusText.setTextColor(this.statusClosedColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_inactive));
                break;
                default:
                    currentStatusText.setVisibility(View.GONE);
            }

            // Runs after the switch so an anomaly always wins the indicator colour.
            if(itemModel.isAnomaly())
                currentStatusIndicator.setBackgroundColor(this.statusAnomaliesColor);

            // Only visibility is decided here; the bitmap itself is loaded in onExpand.
            itemImage.setVisibility(
                    (Tools.Strings.isEmpty(itemModel.getElementImageUrl()) ? View.GONE : View.VISIBLE));
        }
    }

    @Override
    protected void onCollapse()
    {
        // Nulling the listener makes any image still loading fail the identity check in its
        // callback.
        this.pendingImageListener = null;
        this.itemImage.setImageBitmap(null);
    }

    @Override
    protected void onExpand()
    {
        final ElementListItemModel model = itemModel;
        // Each expand makes a new listener; a result is shown only if that listener is still
        // pending and the holder still binds the same model, so results from an earlier expand or
        // another model are ignored.
        pendingImageListener = new OnChangedListener<Bitmap>()
        {
            @Override
            public void onChanged(Bitmap value)
            {
                if (pendingImageListener != this || itemModel != model)
                    return;
                itemImage.setImageBitmap(value);
            }
        };
        itemModel.loadElementImage(pendingImageListener);

        StringBuilder attList = new StringBuilder();
        for (String attribute : itemModel.getAttributes())
        {
            // One attribute per line, and trim drops the trailing newline: [a, b] gives "a\nb\n",
            // trimmed to "a\nb". An empty list gives empty text.
            attList.append(attribute).append("\n");
        }

        this.attributesText.setText(attList.toString().trim());
        this.zoneText.setText(itemModel.getZone());
        this.categoriesText.setText(itemModel.getCategory());
    }
}
