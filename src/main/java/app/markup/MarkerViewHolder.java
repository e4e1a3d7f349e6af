/*
 * Renders a Marker in an inflated marker view. bind applies visibility, bitmap, status tint, count
 * badge and click action, while updatePosition places the view by margins inside the overlay's
 * extent.
 */
package app.markup;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ids.UiUtils;
import com.nortedor.widget.mapview.OverlayRenderer;
import androidx.core.content.ContextCompat;

public final class MarkerViewHolder extends OverlayRenderer<Marker> {

	public MarkerViewHolder(final View view) {
		super(view);

		this.image = view.findViewById(R.id.image);
		this.badge = view.findViewById(R.id.badge);
		this.statusIcon = view.findViewById(R.id.status);
	}

	@Override
	public final void bind(final Marker item) {
		super.bind(item);

		// A hidden marker only has its view set to GONE; image, tint and click listener keep
		// whatever was bound before.
		if (item.hidden) {
			this.view.setVisibility(View.GONE);
		} else {
			this.image.setImageBitmap(item.bitmap);

			int statusColor = ContextCompat.getColor(this.context, R.color.app_light);

			// Any status other than inspected and uninspected, such as the none set by the simple
			// Marker constructor, keeps the light color.
			switch (item.status) {
			case "inspected":
				statusColor = ContextCompat.getColor(this.context, R.color.app_green);
				break;
			case "uninspected":
				statusColor = ContextCompat.getColor(this.context, R.color.app_accent);
				break;
			}
			this.statusIcon.setColorFilter(statusColor);

			// set/show count
			this.badge.setVisibility(item.count > 0 ? View.VISIBLE : View.GONE);

			if (item.onClick != null) {
				this.view.setOnClickListener(v -> item.onClick.run());
			} else {
				this.view.setOnClickListener(null);
				this.view.setClickable(false);
			}
			this.view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void updatePosition(final float extentX, final float extentY) {
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.view.getLayoutParams();

		// increase offset for centering at defined position
		final int offset = UiUtils.dpToPx(16.0f);
		// Each margin is the relative position times the extent, so 0.5 of 800 px gives 400 px,
		// minus the 16 dp offset.
		params.leftMargin = (int) (this.x * extentX) - offset;
		params.topMargin = (int) (this.y * extentY) - offset;

		this.view.setLayoutParams(params);
	}

	public final ImageView image;
	public final ImageView badge;
	public final ImageView statusIcon;
}
