/*
 * Models one campaign element as a collapsible list row with a status, a zone, a category,
 * attribute lines and an optional photo, and supports text search over a normalised name. Binding
 * fills the collapsed row and its status colours. Expanding fills the detail texts and starts a
 * background photo load, and collapsing drops the photo. A token kept per expansion in the view
 * holder ensures that a photo arriving late is shown only if that same expansion is still current.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.async.LoadElementPhotoTask;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.shared.Tools;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ElementListItem extends CollapsibleListItem {

    private final String uniqueId;
    private final List<String> attributes;
    private final String zone;
    private final String category;
    private final String elementImageUrl;
    /**
     * Lower-cased, diacritic-free copy of the subtitle, built once in the constructor; empty when
     * the subtitle is null.
     */
    private String m_matchableName;

    /**
     * Plain substring test against the normalised name, so callers must lower-case the query and
     * strip its diacritics themselves; an empty query matches every item, including those with a
     * null subtitle.
     */
    public boolean match(String text)
    {
        return m_matchableName.contains(text);
    }

    public ElementListItem(String id, String title, String subtitle, final String uniqueId, String zone, final List<String> attributes, String category, String imageUrl, boolean hidden, CollapseState collapseState) {
        super(id, subtitle, title, hidden, collapseState);
        this.uniqueId = uniqueId;
        this.attributes = attributes;
        this.zone = zone;
        this.elementImageUrl = imageUrl;
        this.category = category;
        m_matchableName = subtitle != null ? Tools.Strings.noDiacritic(subtitle.toLowerCase()) : "";
    }

    public List<String> getAttributes() {
        return attributes;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getZone() {
        return zone;
    }

    public String getCategory() {
        return category;
    }

    public String getElementImageUrl() {
        return elementImageUrl;
    }

    /**
     * Runs LoadElementPhotoTask for the image URL on a new single-thread executor for each call
     * and hands the bitmap to the listener; onError is empty, so a failed load calls no listener.
     */
    public void loadElementImage(OnChangedListener<Bitmap> onChangedListener) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        TaskRunner runner = new TaskRunner();

        try {
            runner.execute(executorService, new LoadElementPhotoTask(elementImageUrl), new Callback<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    onChangedListener.onChanged(result);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        finally {
            // shutdown lets a task already handed to the executor finish but accepts no new work,
            // so the thread ends once the load completes.
            executorService.shutdown();
        }
    }


    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_element;
    }

    @Override
    public ElementListItemViewHolder getViewHolder(View view) {
        return new ElementListItemViewHolder(view);
    }

    public static class ElementListItemViewHolder extends CollapsibleListItem.CollapsibleListItemViewHolder<ElementListItem>
    {
        private final TextView currentStatusText;
        private final TextView uniqueId;
        private final TextView attributesText;
        private final TextView zoneText;
        private final ImageView itemImage;
        private final TextView categoriesText;
        /**
         * Last bound model, read again by onExpand.
         */
        private ElementListItem itemModel;
        /**
         * Identity token of the current expansion; null means no incoming photo should be
         * displayed.
         */
        private Object photoLoadToken;

        public ElementListItemViewHolder(View view) {
            super(view);
            currentStatusText = (TextView) view.findViewById(R.id.status_text);
            uniqueId = (TextView) view.findViewById(R.id.unique_id_value);
            attributesText = (TextView) view.findViewById(R.id.attributes_value);
            zoneText = (TextView) view.findViewById(R.id.zone_value);
            itemImage = (ImageView) view.findViewById(R.id.element_image);
            categoriesText = (TextView) view.findViewById(R.id.category_value);
        }

        @Override
        public void bind(ElementListItem itemModel) {
            this.itemModel = itemModel;
            // Clearing the token on rebind makes any photo still loading for the previous item in
            // this recycled holder be ignored.
            photoLoadToken = null;
            super.bind(itemModel);

            if (itemModel.isHidden()){
                // Hidden elements keep a row but are shrunk to one pixel and set gone; the else
                // branch restores wrap-content height and visibility, which a recycled view may
                // have lost.
                getView().setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                getView().setVisibility(View.GONE);
            }
            else {
                getView().setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                getView().setVisibility(View.VISIBLE);
                itemName.setText(itemModel.getName());

                currentStatusText.setVisibility(View.VISIBLE);
                // Each known status string sets the indicator colour and a translated label. For
                // inactive the indicator is hidden, and for any other status the status text is
                // hidden.
                switch (itemModel.status){
                    case "uninspected":
                        currentStatusIndicator.setVisibility(View.VISIBLE);
                        currentStatusIndicator.setBackgroundColor(statusInProgressColor);
                        currentStatusText.setTextColor(statusInProgressColor);
                        currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_uninspected));
                        break;
                    case "inspected":
                        currentStatusIndicator.setVisibility(View.VISIBLE);
                        currentStatusIndicator.setBackgroundColor(statusReadyColor);
                        currentStatusText.setTextColor(statusReadyColor);
                        currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_inspected));
                        break;
                    case "inactive":
                        currentStatusIndicator.setVisibility(View.GONE);
                        currentStatusText.setTextColor(statusClosedColor);
                        currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_inactive));
                        break;
                    default:
                        currentStatusText.setVisibility(View.GONE);
                }

                // An anomaly overrides the colour set by the status, though for inactive elements
                // the indicator stays hidden.
                if (itemModel.isAnomaly()){
                    currentStatusIndicator.setBackgroundColor(statusAnomaliesColor);
                }

                // The photo view is shown only when there is an image URL; the picture itself is
                // loaded on expand.
                itemImage.setVisibility(Tools.Strings.isEmpty(itemModel.getElementImageUrl()) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        protected void onCollapse() {
            // Nulling the token makes any load still running for this expansion be ignored, and
            // the image is cleared at once.
            photoLoadToken = null;
            itemImage.setImageBitmap(null);
        }

        @Override
        protected void onExpand() {
            // A new object for each expansion, compared by identity in the callback. For example,
            // after expand, collapse, expand, the first load's bitmap arrives under the first
            // token, which no longer matches, so it is skipped.
            final Object token = new Object();
            photoLoadToken = token;
            itemModel.loadElementImage(bitmap -> {
                if (photoLoadToken == token) {
                    itemImage.setImageBitmap(bitmap);
                }
            });

            StringBuilder attributesValueBuilder = new StringBuilder();
            for (String attribute : itemModel.getAttributes()) {
                attributesValueBuilder.append(attribute);
                attributesValueBuilder.append("\n");
            }
            // Each attribute is followed by a newline and the trailing one is trimmed off, so a
            // list of A and B shows as two lines and an empty list shows as empty text.
            attributesText.setText(attributesValueBuilder.toString().trim());
            zoneText.setText(itemModel.getZone());
            categoriesText.setText(itemModel.getCategory());
        }
    }
}
