package app.markup;

import com.nortedor.mpost.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nortedor.widget.mapview.OverlayItem;
import com.nortedor.widget.mapview.OverlayLayout;
import com.nortedor.widget.mapview.OverlayRenderer;

public final class MarkerItemBinder extends OverlayLayout {

	public MarkerItemBinder(final FrameLayout layout) {
		super(layout);
	}

	/**
	 * A new marker view for each item, with its MarkerViewHolder as tag; itemView is the latest.
	 */
	@Override
	public final View createView() {
		final FrameLayout root = this.layout;
		final LayoutInflater inflater = LayoutInflater.from(root.getContext());

		// Not attaching still takes FrameLayout.LayoutParams from root, which updatePosition
		// casts to.
		this.itemView = inflater.inflate(R.layout.marker_view, root, false);
		this.itemView.setTag(new MarkerViewHolder(this.itemView));
		return this.itemView;
	}

	@Override
	public final void bindView(final OverlayItem item, final OverlayRenderer renderer) {
		((MarkerViewHolder) renderer).bind((Marker) item);
	}

	public View itemView;
	/**
	 * Shared with MarkerTouchListener, which toggles it across touch events.
	 */
	public boolean dragging;

	// implemented by handlers that receive marker position changes
	public interface MarkerCallback {
	}
}
