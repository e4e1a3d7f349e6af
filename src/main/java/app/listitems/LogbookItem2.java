/*
 * Holds a mutable logbook or mission entry and binds it to a row with a title, a completion or
 * skip date, an optional comment and an icon. The holder builds the title from the type and title
 * fields. It formats the date through translated templates with two shared formatters and shows
 * the comment only for skipped entries.
 */
package app.listitems;

import com.nortedor.mpost.R;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ids.StringIds;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.util.StringUtils;
import androidx.core.content.ContextCompat;
import app.sync.TranslationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// --- Logbook/mission item ---
public final class LogbookItem2 implements ListItem {
	/**
	 * No constructor sets these; they are assigned directly and read in bind.
	 */
	public String title;
	public String subtitle;
	public String type;
	public int iconRes;
	public Date date;
	public boolean skipped;

	public static final class LogbookHolder extends ItemAdapter.BaseViewHolder {
		/**
		 * Static, so every holder shares one pair of formatters built with the device's default
		 * locale when the class loads.
		 */
		public static final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
		public static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
		public final TextView titleView;
		public final TextView dateView;
		public final TextView subtitleView;
		public final ImageView iconView;

		public LogbookHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(R.id.txt_logbook_title);
			dateView = (TextView) v.findViewById(R.id.txt_date);
			subtitleView = (TextView) v.findViewById(R.id.txt_comment);
			iconView = (ImageView) v.findViewById(R.id.img_icon);
		}

		@Override
		public void bind(Object item) {
			LogbookItem2 logbookItem = (LogbookItem2) item;

			// title
			String titleText;
			String subject = logbookItem.type;
			String predicate = logbookItem.title;
			// Example: type "Patrol" and title "Gate A" both go into the type-description
			// template; if either is empty the other is shown alone, and with both empty the title
			// value is shown as is.
			if(!StringUtils.isEmpty(subject) && !StringUtils.isEmpty(predicate))
				titleText = TranslationManager.getFormattedTranslation(StringIds.mpost_logbook_type_description, subject, predicate);
			else
				titleText = StringUtils.isEmpty(subject) ? predicate : subject;
			titleView.setText(titleText);

			// date & status
			Date date = logbookItem.date;
			boolean skipped = logbookItem.skipped;
			View itemView = root;
			TextView dateView = this.dateView;

			if(date != null) {
				String dateTimeStr = TranslationManager.getFormattedTranslation(skipped ? StringIds.mpost_missions_skipped_on_date : StringIds.mpost_missions_completed_on_date,
					dateFormat.format(date), timeFormat.format(date));
				dateView.setText(dateTimeStr);
				// Grey for skipped entries, orange for completed ones, matching the two templates
				// chosen above.
				dateView.setTextColor(ContextCompat.getColor(itemView.getContext(), skipped ? R.color.mpost_gray : R.color.mpost_orange));
				dateView.setVisibility(View.VISIBLE);
			} else {
				dateView.setVisibility(View.GONE);
			}

			// subtitle, only shown for skipped entries
			String subtitle = logbookItem.subtitle;
			subtitleView.setText(subtitle);
			subtitleView.setVisibility(!skipped || StringUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

			int iconRes = logbookItem.iconRes;
			// An id of 0 means no icon; setting a null drawable clears any icon left from a
			// previous row.
			Drawable icon = iconRes != 0 ? ContextCompat.getDrawable(itemView.getContext(), iconRes) : null;
			iconView.setImageDrawable(icon);
		}

	}
}
