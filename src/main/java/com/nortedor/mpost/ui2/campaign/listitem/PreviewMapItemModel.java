/*
 * Model for a map preview: a bitmap, the element markers to draw on it, an optional click action
 * and an optional coordinate listener. The constructors cover a single-marker preview, an empty
 * model, a form field that skips invalid markers, and a sized map with scale limits. The field is
 * complete only with exactly one marker whose x0 and y0 are both non-negative. setMapElement
 * replaces the markers with one and reports its coordinates.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Bitmap;

import com.nortedor.mpost.ui2.campaign.map.CampaignMapElementModel;
import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

import java.util.ArrayList;
import java.util.List;

public class PreviewMapItemModel extends ListItemModel implements FormFieldFieldViewModel
{
    private Bitmap map;
    private List<CampaignMapElementModel> mapElements;
    private Runnable onClick;
    private OnChangedListener<float[]> onCoordinatesChanged;
    private boolean required;
    /**
     * Set only by the sized constructor; any other constructor leaves them at 0.
     */
    private float imageLimitScaleFactorX, imageLimitScaleFactorY, width, height;

    /**
     * Adds the element without checks, so a null element or one with negative coordinates is kept.
     */
    public PreviewMapItemModel(Bitmap map, CampaignMapElementModel mapElement)
    {
        this.map = map;
        this.mapElements = new ArrayList<>(1);
        this.mapElements.add(mapElement);
    }

    /**
     * Starts with an empty list, so isComplete is false until markers are set.
     */
    public PreviewMapItemModel()
    {
        this.mapElements = new ArrayList<>(0);
    }

    public PreviewMapItemModel(Bitmap map, CampaignMapElementModel mapElement, Runnable onClick, OnChangedListener<float[]> onCoordinatesChanged, boolean mandatory)
    {
        this.map = map;
        this.mapElements = new ArrayList<>();
        // A null element or one with a negative x0 or y0 is left out: x0=-1, y0=5 is dropped,
        // leaving an empty, incomplete field.
        if (mapElement != null && mapElement.getX0() >= 0 && mapElement.getY0() >= 0)
            this.mapElements.add(mapElement);

        this.onClick = onClick;
        this.required = mandatory;
        this.onCoordinatesChanged = onCoordinatesChanged;
    }

    public PreviewMapItemModel(Bitmap map, float width, float height, float imageLimitScaleFactorX, float imageLimitScaleFactorY)
    {
        this.map = map;
        this.height = height;
        this.width = width;
        this.imageLimitScaleFactorX = imageLimitScaleFactorX;
        this.imageLimitScaleFactorY = imageLimitScaleFactorY;
        this.mapElements = new ArrayList<>();
    }

    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    public void setMap(Bitmap map)
    {
        this.map = map;
    }

    /**
     * Replaces the list by reference and sends no coordinate notification, unlike setMapElement.
     */
    public void setMapElements(List<CampaignMapElementModel> mapElements)
    {
        this.mapElements = mapElements;
    }

    /**
     * The listener gets [x0, y0] before the list is swapped, so getMapElements still returns the
     * old list during the callback.
     */
    public void setMapElement(CampaignMapElementModel mapElement)
    {
        List<CampaignMapElementModel> list = new ArrayList<>();
        list.add(mapElement);

        if(this.onCoordinatesChanged != null)
            this.onCoordinatesChanged.onChanged(new float[]{mapElement.getX0(), mapElement.getY0()});

        this.mapElements = list;
    }

    public Runnable getOnClick() {
        return onClick;
    }

    public Bitmap getMap()
    {
        return map;
    }

    public float getHeight()
    {
        return height;
    }

    public float getWidth()
    {
        return width;
    }

    public float getImageLimitScaleFactorX()
    {
        return imageLimitScaleFactorX;
    }

    public float getImageLimitScaleFactorY()
    {
        return imageLimitScaleFactorY;
    }

    public List<CampaignMapElementModel> getMapElements()
    {
        return mapElements;
    }

    public boolean isRequired()
    {
        return required;
    }

    @Override
    public boolean isComplete()
    {
        // One marker at (10, 20) is complete; two markers, or one at (-1, 20), are not.
        return mapElements.size() == 1 &&
                mapElements.get(0).getX0() >= 0 &&
                mapElements.get(0).getY0()>=0;
    }
}
