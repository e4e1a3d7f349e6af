/*
 * Shows an image with reference markers laid over it. The item holds the bitmap, four float
 * bounds, a marker list, a tap Runnable and a listener for marker positions, and setMarker swaps
 * in a single marker and reports its position. Binding shows the bitmap, empties the marker layer
 * and defers marker placement to a one-shot pre-draw listener, because the image view's measured
 * size is only known after layout.
 */
package app.items;

import app.R;
import app.markup.Marker;
import app.markup.MarkerViewHolder;
import app.missions.ClickDispatcher;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3.ViewHolder;
import common.ValueCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public final class ImagePreview extends ListItem {
    public Bitmap image;
    public float originX;
    public float originY;
    public float extentX;
    public float extentY;
    public Runnable onTap;
    public List<Marker> markers;
    public ValueCallback<float[]> pointListener;

    public ImagePreview() {
        // Starts empty so the pre-draw pass can loop over markers even when none were set.
        this.markers = new ArrayList<>(0);
    }

    public ImagePreview(Bitmap image, float originX, float originY, float extentX, float extentY) {
        this.image = image;
        this.originX = originX;
        this.originY = originY;
        this.extentX = extentX;
        this.extentY = extentY;
        this.markers = new ArrayList<>();
    }

    public ImagePreview(int ignored) {}

    /**
     * Replaces any earlier markers with a new list holding only this one; pointListener, if set,
     * receives the marker's {posX, posY} before the list is swapped.
     */
    public void setMarker(Marker marker) {
        List<Marker> newMarkers = new ArrayList<>();
        newMarkers.add(marker);
        if (this.pointListener != null) {
            this.pointListener.accept(new float[]{marker.posX, marker.posY});
        }
        this.markers = newMarkers;
    }

    public int getLayoutResource() {
        return R.layout.image_preview;
    }

    public ViewHolder getViewHolder(View v) {
        return new ImagePreviewHolder(v);
    }

    public static final class ImagePreviewHolder extends ViewHolder<ImagePreview> {
        public final ImageView imageView;
        public final FrameLayout markerLayer;

        public ImagePreviewHolder(View v) {
            super(v);
            this.imageView = v.findViewById(R.id.log_image2);
            this.markerLayer = v.findViewById(R.id.log_image);
        }

        @Override
        public void bind(ImagePreview preview) {
            if (preview.image != null)
            {
                itemView.setVisibility(View.VISIBLE);
                // A click listener is attached only when a tap action exists, and the dispatcher
                // is given the preview itself.
                if (preview.onTap != null) {
                    this.itemView.setOnClickListener(new ClickDispatcher(23, preview));
                }
                this.imageView.setImageBitmap(preview.image);
                // Markers from an earlier bind are removed here and added again in onPreDraw.
                this.markerLayer.removeAllViews();
                this.imageView.getViewTreeObserver().addOnPreDrawListener(new PreMarkerDrawListener(preview));
            }
            else {
                itemView.setVisibility(View.GONE);
            }
        }

        // places the markers once the image has been measured
        private class PreMarkerDrawListener implements ViewTreeObserver.OnPreDrawListener {
            private PreMarkerDrawListener(ImagePreview preview) {
                this.preview = preview;
            }

            private final ImagePreview preview;

            @Override public boolean onPreDraw() {
                // Removing the listener first makes it fire once per registration; left in place,
                // it would add the markers again before every frame.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                int previewHeight = imageView.getMeasuredHeight();
                int previewWidth = imageView.getMeasuredWidth();
                Context ctx = itemView.getContext();
                for (Marker m : preview.markers) {
                    // Inflated against the marker layer to get its layout params but not attached,
                    // then added explicitly on the next line.
                    View v = LayoutInflater.from(ctx).inflate(R.layout.image_reference_marker, markerLayer, false);
                    MarkerViewHolder markerView = new MarkerViewHolder(v);
                    markerLayer.addView(v);
                    markerView.bind(m);
                    // Each axis receives half of the view-to-bitmap scale; for example, a 600x400
                    // view over a 1200x800 bitmap gives 600/1200/2 = 0.25 for both axes.
                    markerView.updatePosition(previewWidth / (float) preview.image.getWidth() / 2,
                            previewHeight / (float) preview.image.getHeight() / 2);
                }

                // Returning true lets the current draw go ahead.
                return true;
            }
        }
    }

}
