/*
 * Turns touch gestures on the marker layer into one draggable marker position. The dragging flag
 * it reads and writes lives on the MarkerItemBinder. A down event starts a drag and an up or
 * cancel ends it. The starting down and each move during a drag produce a position. That position
 * is scaled, clamped and written into the first marker of the view model's preview, which is then
 * published again through its LiveData.
 */
package app.markup;

import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import app.campaign2.MapElementViewModel;
import app.events.CampaignMapHandler;
import app.items.ImagePreview;
import app.model4.CampaignIcon;
import app.sync.CampaignData;

import java.util.List;

public final class MarkerTouchListener implements View.OnTouchListener {

	public MarkerTouchListener(final MarkerItemBinder holder, final CampaignMapHandler listener) {
		this.holder = holder;
		this.listener = listener;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {

		// ignore gestures that are not started by the first pointer
		if (event.getPointerId(0) != 0) {
			// A gesture whose first pointer isn't id 0 also ends any drag in progress.
			this.holder.dragging = false;
			return false;
		}

		switch (event.getAction()) {
		// Returning false when no drag is active leaves the move event unconsumed for other
		// handlers.
		case MotionEvent.ACTION_MOVE:
			// track marker position only while dragging
			if (!this.holder.dragging) {
				return false;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			// toggle drag behavior
			if (this.holder.dragging) {
				this.holder.dragging = false;
				return false;
			}
			this.holder.dragging = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// stop drag behavior
			if (!this.holder.dragging) {
				return false;
			}
			this.holder.dragging = false;
			return true;

		default:
			return false;
		}

		// calculate current marker position
		final float posX = event.getX() / this.holder.width * 2.0f;
		final float posY = event.getY() / this.holder.height * 2.0f;

		// ensure coordinates are within allowed range
		final float newX = Math.max(posX, 0.0f);
		final float newY = Math.max(posY, 0.0f);

		// The touch point is divided by the holder's size and doubled, so x 150 on a width of 300
		// gives 1.0. It is then clamped to between zero and the holder's extent on each axis.
		final float finalX = Math.min(newX, this.holder.extentX);
		final float finalY = Math.min(newY, this.holder.extentY);

		// trigger marker update
		if (this.listener != null) {
			// The listener is cast to CampaignMapHandler to reach the map's view model. If the
			// preview has no marker list, nothing changes but the event is still consumed.
			final MapElementViewModel viewModel = ((CampaignMapHandler) this.listener).map.viewModel;
			final MutableLiveData<ImagePreview> markerData = viewModel.bitmapData;
			final ImagePreview data = markerData.getValue();
			final List<Marker> markers = data.markers;

			if (markers != null) {
				final Marker marker;
				// Only the first marker is moved. When the list is empty, a marker is created with
				// the thumbnail found through the element, its category and that category's icon.
				if (markers.size() > 0) {
					// move the existing marker
					marker = markers.get(0);
					marker.posX = finalX;
					marker.posY = finalY;
				} else {
					// create a new marker with the element's icon
					final CampaignIcon icon = CampaignData.loadIcon(CampaignData.loadCategory(CampaignData.loadElement(viewModel.elementId).campaignCategoryId).campaignIconId);
					marker = new Marker(CampaignData.loadThumbnailBitmap(icon.pictureUrl), finalX, finalY);
				}
				data.setMarker(marker);
				// Setting the same mutated object again makes LiveData notify its observers.
				markerData.setValue(data);
			}
		}
		return true;
	}

	public final MarkerItemBinder holder;
	public final MarkerItemBinder.MarkerCallback listener;
}
