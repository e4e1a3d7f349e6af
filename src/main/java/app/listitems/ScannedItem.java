/*
 * Holds one course entry as a scan row: title, scan date or a not-scanned label, tour and planned
 * order, a check state, an optional photo, an action button and a note. The short constructor
 * fills only name, date and planned order, leaving every URL empty and the cache and callbacks
 * null. The full constructor also copies the entry's picture, video, comment and order. The holder
 * turns these into view text and visibility, loads the photo from the cache or PhotoCache, and
 * wires clicks through RowClickListener.
 */
package app.listitems;

import com.nortedor.mpost.R;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ids.StringIds;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.util.StringUtils;
import androidx.collection.LruCache;
import app.model3.CourseEntry;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import app.sync.PhotoCache;
import app.sync.TranslationManager;

import java.util.Date;

public final class ScannedItem implements ListItem {
	public final String title;
	public final Date scanDate;
	public final String note;
	public final String actionUrl;
	public final String imageUrl;
	public final boolean checked;
	public final int tourOrder;
	public final int scheduledOrder;
	public final LruCache<String, Bitmap> imageCache;
	public boolean selected;
	public final Runnable onImageClick;
	public final Runnable onActionClick;

	public ScannedItem(CourseEntry courseEntry) {
		title = courseEntry.name;
		scanDate = courseEntry.date;
		note = "";
		actionUrl = "";
		imageUrl = "";
		checked = false;
		// -1 marks a missing order; bind treats it as absent.
		tourOrder = -1;

		Integer scheduled = courseEntry.plannedOrder;
		scheduledOrder = (scheduled != null) ? scheduled.intValue() : -1;
		// Left null; with an empty imageUrl, bind never reads the cache.
		imageCache = null;
		selected = false;
		onImageClick = null;
		onActionClick = null;
	}

	/**
	 * Full variant. The raw LruCache becomes the typed image cache.
	 */
	public ScannedItem(CourseEntry courseEntry, LruCache bitmapCache, Runnable imageClick, Runnable actionClick) {
		title = courseEntry.name;
		scanDate = courseEntry.date;

		Integer scheduled = courseEntry.plannedOrder;
		scheduledOrder = (scheduled != null) ? scheduled.intValue() : -1;
		imageUrl = courseEntry.pictureUrl;
		actionUrl = courseEntry.awsVideo;
		// A row counts as checked exactly when the entry has a scan date.
		checked = scanDate != null;
		selected = false;
		note = courseEntry.comment;

		Integer tour = courseEntry.order;
		tourOrder = (tour != null) ? tour.intValue() : -1;
		// The raw type is assigned to the typed field unchecked; bind needs it non-null whenever
		// pictureUrl is non-empty.
		imageCache = bitmapCache;
		onImageClick = imageClick;
		onActionClick = actionClick;
	}

	public static final class ScannedHolder extends ItemAdapter.BaseViewHolder {
		public final TextView titleView;
		public final TextView dateView;
		public final TextView orderView;
		public final ImageView checkView;
		public final ImageView imageView;
		public final ImageView actionView;
		public final TextView noteView;

		public ScannedHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(R.id.txt_scan_title);
			dateView = (TextView) v.findViewById(R.id.txt_scan_date);
			orderView = (TextView) v.findViewById(R.id.txt_order);
			checkView = (ImageView) v.findViewById(R.id.img_check);
			imageView = (ImageView) v.findViewById(R.id.img_scan_photo);
			actionView = (ImageView) v.findViewById(R.id.img_select);
			noteView = (TextView) v.findViewById(R.id.txt_note);
		}

		@Override
		public void bind(Object item) {
			ScannedItem scannedItem = (ScannedItem) item;
			titleView.setText(scannedItem.title);

			String date = scannedItem.scanDate != null ? LogbookUtils.dateFormat.format(scannedItem.scanDate) : TranslationManager.getTranslation(StringIds.mpost_logbook_not_scanned);
			dateView.setText(date);

			int tourOrder = scannedItem.tourOrder;
			int scheduledOrder = scannedItem.scheduledOrder;
			String orderText = "";
			// Example: tour 3 and planned 5 use the tour-order template with both numbers; planned
			// 5 alone uses the scheduled template; a tour order without a planned one leaves the
			// text empty and hides the view.
			if(tourOrder != -1) {
				if(scheduledOrder != -1)
					orderText = TranslationManager.getFormattedTranslation(StringIds.mpost_logbook_tour_order, tourOrder, scheduledOrder);
			}
			else if(scheduledOrder != -1)
				orderText = TranslationManager.getFormattedTranslation(StringIds.mpost_logbook_tour_scheduled_order, scheduledOrder);
			orderView.setText(orderText);
			orderView.setVisibility(!StringUtils.isEmpty(orderText) ? View.VISIBLE : View.GONE);

			int checkRes = (scannedItem.checked) ? R.drawable.check_bg : R.drawable.progress_bg;
			checkView.setImageResource(checkRes);

			Bitmap bitmap;
			String imageUrl;
			if(StringUtils.isEmpty(imageUrl = scannedItem.imageUrl) == false) {
				bitmap = scannedItem.imageCache.get(imageUrl);
				if(bitmap == null)
					bitmap = PhotoCache.loadBitmap(imageUrl);
			}
			else
				bitmap = null;
			imageView.setImageBitmap(bitmap);
			int visibility = (bitmap != null) ? View.VISIBLE : View.GONE;
			imageView.setVisibility(visibility);
			// A null listener is set when there is no callback, so a reused holder does not keep
			// the previous row's listener.
			imageView.setOnClickListener(scannedItem.onImageClick != null ? new RowClickListener(scannedItem, 0) : null);

			String actionUrl = scannedItem.actionUrl;
			// Visibility follows actionUrl while the listener follows onActionClick, so the two
			// are set independently.
			visibility = (!StringUtils.isEmpty(actionUrl)) ? View.VISIBLE : View.GONE;
			actionView.setVisibility(visibility);
			actionView.setOnClickListener(scannedItem.onActionClick != null ? new RowClickListener(scannedItem, 1) : null);

			String note = scannedItem.note;
			visibility = (StringUtils.isEmpty(note)) ? View.GONE : View.VISIBLE;
			noteView.setVisibility(visibility);
			noteView.setText(note);
			// The selected flag is passed to the base holder's setCollapsed on each bind.
			setCollapsed(scannedItem.selected);
		}
	}
}
