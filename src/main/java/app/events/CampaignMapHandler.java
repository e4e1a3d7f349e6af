/*
 * Links the campaign map screen's LiveData and filter chips to its image viewer and marker
 * overlay. The type fixed at construction decides what an observed value means. A preview image
 * resets the overlay's markers and sizes it to the image, an element id opens that element's
 * details, and any other value reapplies a marker list. Filter selection hides markers in place on
 * the view model's current bitmap data and then republishes that list through elementsData.
 */
package app.events;

import app.campaign.ui.FilterItem;
import app.campaign2.MapElementViewModel;
import app.items.ImagePreview;
import app.markup.Marker;
import app.markup.MarkerItemBinder;
import com.nortedor.widget.mapview.OverlayLayout;

import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.campaign.frm_campaign_map;

import java.util.List;

public final class CampaignMapHandler implements FilterItem.FilterViewHolder.FilterSelectListener, MarkerItemBinder.MarkerCallback, Observer
{
    public final int type;
    public final frm_campaign_map map;

    public CampaignMapHandler(frm_campaign_map map, int type)
    {
        this.type = type;
        this.map = map;
    }

    @Override
    public void onChanged(Object data)
    {
        frm_campaign_map map = this.map;

        switch ( type )
        {
            case 2:

                ImagePreview preview = (ImagePreview) data;

                map.mapViewer.setImageBitmap(preview.image);
                map.overlayController.resetItems(preview.markers);

                OverlayLayout overlay = map.overlayController;

                // The overlay's height and width come from the preview's originY and originX. Its
                // layout params then get the same values cast to int.
                overlay.height = preview.originY;
                overlay.width = preview.originX;

                // Resize the overlay view to the map size.
                View overlayView = overlay.layout;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlayView.getLayoutParams();

                layoutParams.height = (int) overlay.height;
                layoutParams.width = (int) overlay.width;
                overlayView.setLayoutParams(layoutParams);

                overlay.extentX = preview.extentX;
                overlay.extentY = preview.extentY;

                map.infoPanel.bind( map.viewModel.filterState );

                // The pin button is enabled only when the bitmap data holds at least one marker.
                map.addPinButton.setEnabled( !map.viewModel.bitmapData.getValue().markers.isEmpty() );

                break;

            case 3:

                String elementId = (String) data;

                frm_campaign_map.openElementDetails(map, elementId);

                break;

            default:

                List<Marker> markerList = (List<Marker>) data;

                map.overlayController.applyItems(markerList);
        }
    }

    @Override
    public void onFilterSelected(FilterItem.FilterState state)
    {
        frm_campaign_map map = this.map;
        MapElementViewModel viewModel = map.viewModel;
        List<Marker> markerList = viewModel.bitmapData.getValue().markers;

        // A null marker list skips filtering, but null is still published to elementsData.
        if ( markerList != null )
        {
            switch ( state )
            {
                case FILTER_GREEN:

                    // Green shows only "inspected" markers, yellow only "uninspected", and red
                    // only markers with a count above zero. Any other state unhides all markers.
                    for ( Marker marker : markerList )
                        marker.hidden = !marker.status.equals("inspected");

                    break;

                case FILTER_YELLOW:

                    for ( Marker marker : markerList )
                        marker.hidden = !marker.status.equals("uninspected");

                    break;

                case FILTER_RED:

                    for ( Marker marker : markerList )
                        marker.hidden = marker.count <= 0;

                    break;

                default:

                    for ( Marker marker : markerList )
                        marker.hidden = false;
            }
        }

        viewModel.elementsData.setValue(markerList);
    }
}
