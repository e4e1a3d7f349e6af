/*
 * Holds one list row showing a translated title and body, a start date and time and, when present,
 * an end date and time. Both labels are translated in the constructor. The holder formats the
 * dates with the shared LogbookUtils date and time formats and hides the end row and its divider
 * when there is no end. It also colours the end date by validity and gives the last row a bottom
 * margin.
 */
package app.listitems;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.TextView;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.util.DeviceUtils;
import androidx.core.content.ContextCompat;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import app.sync.TranslationManager;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Date;

// --- Date range item (start date + optional end date) ---
public final class DateRangeItem implements ListItem {
	public final String title;
	public final String body;
	public final Date start;
	public final Date end;
	public final boolean valid;
	public final boolean isLast;
	public final boolean showEnd;

	/**
	 * end may be null, but start is formatted in bind without a null check, so it must be set.
	 */
	public DateRangeItem(int startLabelId, int endLabelId, Date start, Date end,
	                     boolean valid, boolean isLast) {
		title = TranslationManager.getTranslation(startLabelId);
		body = TranslationManager.getTranslation(endLabelId);
		this.start = start;
		this.end = end;
		this.valid = valid;
		this.isLast = isLast;
		// Always true here, so in bind only a null end hides the end row.
		showEnd = true;
	}

	public static final class DateRangeHolder extends ItemAdapter.BaseViewHolder {
		public final TextView titleView;
		public final TextView startDateView;
		public final TextView startTimeView;
		public final TextView endDateView;
		public final TextView endTimeView;
		public final TextView bodyView;
		public final View endRow;
		public final View endDivider;
		public final int positiveColor;
		public final int negativeColor;

		public DateRangeHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(R.id.txt_range_title);
			startDateView = (TextView) v.findViewById(R.id.txt_start_date);
			startTimeView = (TextView) v.findViewById(R.id.txt_end_time);
			endDateView = (TextView) v.findViewById(R.id.txt_end_date);
			endTimeView = (TextView) v.findViewById(R.id.txt_end_time2);
			bodyView = (TextView) v.findViewById(R.id.txt_range_body);
			endRow = v.findViewById(R.id.container_end_row);
			endDivider = v.findViewById(R.id.divider_end);
			// Both colours are read once per holder and reused on every bind: blue for a valid
			// range, orange otherwise.
			positiveColor = ContextCompat.getColor(root.getContext(), R.color.mpost_blue);
			negativeColor = ContextCompat.getColor(root.getContext(), R.color.mpost_orange);
		}

		@Override
		public void bind(Object item) {
			DateRangeItem rangeItem = (DateRangeItem) item;

			titleView.setText(rangeItem.title);

			DateFormat dateFormat = LogbookUtils.dateFormat
				, timeFormat = LogbookUtils.timeFormat;
			Date start = rangeItem.start;
			startDateView.setText(dateFormat.format(start));
			startTimeView.setText(timeFormat.format(start));

			Date end;
			View endRowView = this.endRow;
			View endDividerView = this.endDivider;
			// The assignment inside the condition runs only when showEnd is true, so end is read
			// only when it may be shown.
			if(rangeItem.showEnd && (end = rangeItem.end) != null) {
				endRowView.setVisibility(View.VISIBLE);
				endDividerView.setVisibility(View.VISIBLE);
				endDateView.setText(dateFormat.format(end));
				endTimeView.setText(timeFormat.format(end));
			} else {
				endRowView.setVisibility(View.GONE);
				endDividerView.setVisibility(View.GONE);
			}

			boolean isValid = rangeItem.valid;
			// Set on every bind, even when the end row is hidden, so a recycled holder never keeps
			// a previous row's colour.
			endDateView.setTextColor(isValid ? positiveColor : negativeColor);

			bodyView.setText(rangeItem.body);

			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) root.getLayoutParams();
			// Only the last item gets an 8dp bottom margin; other rows explicitly get 0 so a
			// reused holder drops a margin left over from an earlier last row.
			int margin = (rangeItem.isLast) ? (int) DeviceUtils.dpToPx(8f, root.getContext()) : 0;
			lp.setMargins(0,0,0,margin);
		}
	}
}
