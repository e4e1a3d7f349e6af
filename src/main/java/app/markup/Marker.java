/*
 * A map overlay item holding a bitmap, status, badge count, optional click action and hidden flag.
 * getX and getY report the mutable posX and posY, so assigning those fields is enough to move a
 * marker.
 */
package app.markup;

import android.graphics.Bitmap;

import app.campaign2.ElementNameUpdater;
import com.nortedor.widget.mapview.OverlayItem;
import app.util.StringUtils;

public final class Marker extends OverlayItem {

	public Marker(final Bitmap bitmap, final float x, final float y) {
		super(StringUtils.newId(), x, y);

		// Markers built this way have the status none, a count of zero and no click action.
		this.status = "none";

		this.bitmap = bitmap;
		this.posX = x;
		this.posY = y;
	}

	public Marker(final String status, final int count, final Bitmap bitmap, final float x, final float y, final ElementNameUpdater onClick) {
		super(StringUtils.newId(), x, y);

		this.status = status;
		this.count = count;

		this.bitmap = bitmap;
		this.posX = x;
		this.posY = y;
		this.onClick = onClick;
	}

	@Override
	public final float getX() {
		return this.posX;
	}

	@Override
	public final float getY() {
		return this.posY;
	}

	public final String status;
	public final Bitmap bitmap;
	public float posX;
	public float posY;
	public int count;
	public Runnable onClick;
	public boolean hidden;
}
