/*
 * Models a map image with element markers on it, used as a form field whose value is a single
 * marked position. It binds to a row that draws the markers in an overlay above the image. Markers
 * can be placed only after layout, so binding waits for the image's pre-draw pass to read its
 * measured size and scales each marker by the ratio of displayed size to bitmap size. Setting a
 * single element reports its coordinates to an optional listener.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.map.CampaignMapElementModel;
import com.nortedor.mpost.ui2.campaign.map.CampaignMapElementViewHolder;
import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import java.util.ArrayList;
import java.util.List;

public class PreviewMapItem extends ListItem implements FormFieldFieldViewModel {

    private Bitmap map;
    private Runnable onClick;
    private List<CampaignMapElementModel> mapElements;
    /**
     * Set only by the first constructor and zero otherwise; this class only stores and returns
     * them.
     */
    private float width, height, imageLimitScaleFactorX, imageLimitScaleFactorY;
    private OnChangedListener<float[]> onCoordinatesChanged;
    private boolean required;

    public PreviewMapItem(Bitmap map, float width, float height, float imageLimitScaleFactorX, float imageLimitScaleFactorY) {
        this.map = map;
        this.height = height;
        this.width = width;
        this.imageLimitScaleFactorX = imageLimitScaleFactorX;
        this.imageLimitScaleFactorY = imageLimitScaleFactorY;
        this.mapElements = new ArrayList<>();
    }

    public PreviewMapItem(Bitmap map, CampaignMapElementModel element){
        this.map = map;
        this.mapElements = new ArrayList<>(1);
        this.mapElements.add(element);
    }

    public PreviewMapItem(){
        this.mapElements = new ArrayList<>(0);
    }

    /**
     * An element is kept only if x0 and y0 are both non-negative, so a negative coordinate leaves
     * the list empty and the field incomplete.
     */
    public PreviewMapItem(Bitmap img, CampaignMapElementModel elem, Runnable onClick, OnChangedListener<float[]> onChangedListener, boolean required){
        this.map = img;
        this.mapElements = new ArrayList<>();
        if (elem != null) {
            if (elem.getX0() >= 0 && elem.getY0() >= 0)
                this.mapElements.add(elem);
        }
        this.onClick = onClick;
        this.required = required;
        this.onCoordinatesChanged = onChangedListener;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isComplete()
    {
        // Complete only with exactly one element at non-negative coordinates; no element, several
        // elements, or one with x0 or y0 below zero all count as incomplete.
        return this.mapElements.size() == 1 && this.mapElements.get(0).getX0() >= 0 && this.mapElements.get(0).getY0() >= 0;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_preview_map;
    }

    public void setOnClick(Runnable onClick){
        this.onClick = onClick;
    }

    public void setMap(Bitmap map) {
        this.map = map;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up on the next bind.
     */
    public void setMapElements(List<CampaignMapElementModel> mapElements) {
        this.mapElements = mapElements;
    }

    /**
     * Replaces all elements with this one; the listener receives {x0, y0} before the list is
     * swapped.
     */
    public void setMapElement(CampaignMapElementModel mapElement){
        List<CampaignMapElementModel> list = new ArrayList<>();
        list.add(mapElement);
        if (this.onCoordinatesChanged != null)
            this.onCoordinatesChanged.onChanged(new float[] { mapElement.getX0(), mapElement.getY0() });
        this.mapElements = list;
    }

    public Runnable getOnClick() {
        return onClick;
    }

    public Bitmap getMap() {
        return map;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public float getImageLimitScaleFactorX() {
        return imageLimitScaleFactorX;
    }

    public float getImageLimitScaleFactorY() {
        return imageLimitScaleFactorY;
    }

    public List<CampaignMapElementModel> getMapElements() {
        return mapElements;
    }

    @Override
    public PreviewMapViewHolder getViewHolder(View view) {
        return new PreviewMapViewHolder(view);
    }

    public static class PreviewMapViewHolder extends ListItemAdapter3.ViewHolder<PreviewMapItem> {

        private final ImageView mapImage;
        private final FrameLayout overlay;

        public PreviewMapViewHolder(View view) {
            super(view);
            mapImage = view.findViewById(R.id.map_image);
            overlay = view.findViewById(R.id.map_overlay);
        }

        @Override
        public void bind(PreviewMapItem model) {

            // Without a bitmap the whole row is hidden and nothing else is bound.
            if (model.getMap() != null) {
                getView().setVisibility(View.VISIBLE);

                // The handler is cleared when there is no action, so a recycled row does not keep
                // the previous item's click.
                if (model.getOnClick() != null)
                    getView().setOnClickListener(v -> model.getOnClick().run());
                else
                    getView().setOnClickListener(null);


                mapImage.setImageBitmap(model.getMap());
                // Old markers are removed before new ones are added; otherwise they would pile up
                // across rebinds.
                overlay.removeAllViews();
                // Measured sizes are valid only after layout, so marker placement waits for the
                // next pre-draw.
                mapImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so it runs only once per bind.
                        mapImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        int mapHeight = mapImage.getMeasuredHeight();
                        int mapWidth = mapImage.getMeasuredWidth();
                        for (CampaignMapElementModel mapElement : model.getMapElements()) {

                            // Inflated with the overlay as parent so it gets matching layout
                            // params, then attached by the next call.
                            View iconView = LayoutInflater.from(getContext()).inflate(R.layout.v_campaign_element_map_icon, overlay, false);
                            CampaignMapElementViewHolder holder = new CampaignMapElementViewHolder(iconView);
                            overlay.addView(iconView);

                            holder.bind(mapElement);
                            // Each factor is displayed size over bitmap size, halved: an image
                            // measured 540 wide for a bitmap 1080 wide gives 540 / 1080 / 2 =
                            // 0.25.
                            holder.scaleMargin(
                                    (float) mapWidth / (float) model.getMap().getWidth() / 2,
                                    (float) mapHeight / (float) model.getMap().getHeight()/ 2
                            );
                        }
                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });

            } else {
                getView().setVisibility(View.GONE);
            }
        }

        public void setOnClickListener(View.OnClickListener clickListener) {
            getView().setOnClickListener(clickListener);
        }
    }

}
