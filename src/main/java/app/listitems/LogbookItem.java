/*
 * A logbook row built from a LogbookEventLog entry. Its view holder shows the event type's name
 * and icon, the description, a translated line with the user name, and the date. It renders the
 * priority as a tint and a count of opaque status icons. Row taps go to a ClickDispatcher built
 * with code 28 and the item itself.
 */
package app.listitems;

import com.nortedor.mpost.R;

import app.dispatch.DispatchRunnable;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import app.ids.StringIds;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.logbook.LogbookEvents;
import app.missions.ClickDispatcher;
import app.model4.LogbookEventLog;

import androidx.core.content.ContextCompat;

import app.sync.TranslationManager;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class LogbookItem implements ListItem {
	/**
	 * Holds the log's description; the holder shows it in officerView, while officer, the
	 * username, goes into the translated line in descriptionView.
	 */
	public final String title;
	public final String officer;
	public final Date date;
	/**
	 * Holds the event type key, never null, which the holder uses for both the type name and the
	 * icon resource.
	 */
	public final String comment;
	public final int status;
	public boolean highlighted;
	public final Runnable onClick;
	/**
	 * Copied from the log's rowPosition.
	 */
	public final int count;

	public LogbookItem (LogbookEventLog logbookEventLog, boolean highlighted, DispatchRunnable onClick) {
		title = logbookEventLog.description;
		officer = logbookEventLog.username;
		date = logbookEventLog.date;
		String eventType = logbookEventLog.eventType;
		// A null event type becomes empty, so comment is always a string when it reaches the type
		// lookups.
		if (eventType == null) {
			eventType = "";
		}
		comment = eventType;
		status = logbookEventLog.priority;
		count = logbookEventLog.rowPosition;
		this.highlighted = highlighted;
		this.onClick = onClick;
	}

	public static final class LogbookViewHolder extends ItemAdapter.BaseViewHolder {
		public final ImageView icon;
		public final TextView titleView;
		public final TextView officerView;
		public final TextView descriptionView;
		public final TextView dateView;
		public final ImageView firstStatusIcon;
		public final ImageView secondStatusIcon;
		public final ImageView thirdStatusIcon;

		public LogbookViewHolder (View view) {
			super(view);
			icon = view.findViewById(R.id.iv_log);
			titleView = view.findViewById(R.id.tv_log_title);
			officerView = view.findViewById(R.id.tv_log_officer);
			descriptionView = view.findViewById(R.id.tv_log_descr);
			dateView = view.findViewById(R.id.tv_log_date);
			firstStatusIcon = view.findViewById(R.id.iv_success1);
			secondStatusIcon = view.findViewById(R.id.iv_success2);
			thirdStatusIcon = view.findViewById(R.id.iv_success);
		}

		@Override
		public final void bind (Object listItem) {
			LogbookItem logbookItem = (LogbookItem) listItem;
			// The item's highlighted flag is passed to setCollapsed of the base holder on every
			// bind.
			setCollapsed(logbookItem.highlighted);
			ClickDispatcher dispatch = new ClickDispatcher(28, listItem);
			View root = this.root;
			root.setOnClickListener(dispatch);
			String type = logbookItem.comment;
			String typeName = LogbookEvents.getTypeName(type);
			titleView.setText(typeName);
			officerView.setText(logbookItem.title);
			// The username is inserted into the translated mpost_logbook_officer template rather
			// than shown on its own.
			String string = TranslationManager.getFormattedTranslation(StringIds.mpost_logbook_officer, logbookItem.officer);
			descriptionView.setText(string);
			String formattedDate = "";
			// A null date shows empty text instead of being passed to the shared date format.
			if (logbookItem.date != null) {
				formattedDate = LogbookUtils.dateFormat.format(logbookItem.date);
			}
			dateView.setText(formattedDate);
			int color;
			// Priority sets the tint and how many status icons are fully opaque: 0 is green with
			// one lit, 1 is light red with two, 2 is red with all three, and any other value is
			// gray with none. Dimmed icons get alpha 0.2, and every case sets all three alphas so
			// a recycled row keeps none from an earlier bind.
			switch (logbookItem.status) {
				case 0:
					color = ContextCompat.getColor(root.getContext(), R.color.pfs_green);
					firstStatusIcon.setAlpha(0.2f);
					secondStatusIcon.setAlpha(0.2f);
					thirdStatusIcon.setAlpha(1.0f);
					break;
				case 1:
					color = ContextCompat.getColor(root.getContext(), R.color.pfs_red_light);
					firstStatusIcon.setAlpha(0.2f);
					secondStatusIcon.setAlpha(1.0f);
					thirdStatusIcon.setAlpha(1.0f);
					break;
				case 2:
					color = ContextCompat.getColor(root.getContext(), R.color.pfs_red);
					firstStatusIcon.setAlpha(1.0f);
					secondStatusIcon.setAlpha(1.0f);
					thirdStatusIcon.setAlpha(1.0f);
					break;
				default:
					color = ContextCompat.getColor(root.getContext(), R.color.light_gray);
					firstStatusIcon.setAlpha(0.2f);
					secondStatusIcon.setAlpha(0.2f);
					thirdStatusIcon.setAlpha(0.2f);
			}
			// One tinted drawable is set on all three status icons, so they always share the same
			// color.
			Drawable drawable = ContextCompat.getDrawable(root.getContext(), R.drawable.ic_logbook_white);
			LogbookUtils.tintIcon(drawable, color);
			firstStatusIcon.setImageDrawable(drawable);
			secondStatusIcon.setImageDrawable(drawable);
			thirdStatusIcon.setImageDrawable(drawable);
			Drawable iconDrawable = ContextCompat.getDrawable(root.getContext(), LogbookEvents.getIconRes(type));
			// Any color filter on the type icon is cleared before it is shown, so the icon appears
			// untinted.
			iconDrawable.clearColorFilter();
			iconDrawable.invalidateSelf();
			icon.setImageDrawable(iconDrawable);
		}
	}
}
