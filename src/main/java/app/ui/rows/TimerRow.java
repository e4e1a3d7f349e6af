package app.ui.rows;

import com.nortedor.mpost.R;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.model4.ActionLog;
import app.model4.Activity2;
import app.model4.ActivityClient;
import app.model4.ActivityContract;
import app.model4.BreakTemplate;
import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;
import app.sync.TranslationManager;
import app.util.StringUtils;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

/**
 * Single row in the activity list showing time tracking status (on break, in activity, or ready).
 * Uses the Chronometer view to show a live elapsed time since the log start date. Renders
 * differently depending on the content of a {@link app.model4.ActionLog}.
 */
public final class TimerRow extends ListItem {

	/**
	 * bind() treats only state 0 as ready and hides the row for it. Values 1 and 2 differ
	 * only in the icon, label and title set alongside them.
	 */
	public int state = 0;   // {0: ready, 1: on break, 2: in activity}
	public int iconRes = 0;
	public int labelRes = 0;
	public String title = "";
	public Date startTime = null;

	@Override
	public int getLayoutResource() {
		return R.layout.row_timer;
	}

	@Override
	public ListItemAdapter3.ViewHolder getViewHolder(View itemView) {
		return new TimerRowHolder(itemView);
	}

	/**
	 * Binds the row state to the current active {@link app.model4.ActionLog} for the logged-in
	 * person. If no log is active, the row shows the "ready" state. Otherwise it resolves whether
	 * the person is on break or in an activity. Log types other than activity and break leave
	 * the row unchanged apart from the start time.
	 *
	 * @param activeLog The current {@link app.model4.ActionLog} for the person, or null if idle
	 */
	public void bindState(ActionLog activeLog) {
		// if there is any action log given, then load it
		if (activeLog != null) {
			// The start time is taken before the type checks. A log type other than 1 or 2 still
			// drives the chronometer while keeping the previous icon, label and title.
			this.startTime = activeLog.startDate;
			// update the list item state based on the log type
			if (activeLog.logType == 1) {
				// whenever an activity log is active, update the row with the data for an activity
				ActivityContract contract = FormSyncHelper.findTypeById(activeLog.loggedAction);
				// handle the case where the contract status is outdated
				if(contract == null) {
					// The row is reset to the ready state before throwing. A caller that catches
					// the exception then holds an empty row, not the previous log's values.
					this.state = 0;
					this.iconRes = 0;
					this.labelRes = 0;
					this.title = "";
					this.startTime = null;
					Exception exception = new Exception(
							"Contract with id " + activeLog.loggedAction + " was not found");
					Log.e(TimerRow.class.getName(), "setInProgress: ", exception);
					// sneakyThrow never returns. Writing it after throw only tells the compiler
					// this branch ends here.
					throw sneakyThrow(exception);
				}
				// load the corresponding activity linked to the contract
				Activity2 activity = FormSyncHelper.findEntityById(contract.activityId);
				// load the category (client) of the activity
				ActivityClient category = FormSyncHelper.findCategoryById(contract.clientId);
				// update the list state
				this.state = 2;
				// A missing category contributes an empty string. A missing activity is replaced
				// by the translated unknown-activity text, so the title is never left without an
				// activity part.
				this.title = StringUtils.join((category != null ? category.name : ""),
						(activity != null ? activity.activityName :
								TranslationManager.getTranslation(StringIds.mpost_timekeeping_unknown_activity)), " - ");
				this.iconRes = R.drawable.icon_check;
				this.labelRes = StringIds.mpost_timekeeping_activity_timer;
			} else if (activeLog.logType == 2) {
				// whenever a break log is active, update the row with the data for the break
				if (activeLog.loggedAction != null&&!activeLog.loggedAction.isEmpty()) {
					// The break name is only looked up when loggedAction is non-empty. Otherwise
					// the title is the generic break label.
					BreakTemplate template = DatabaseManager.queryOne(AppBootstrap.appContext,BreakTemplate.class,"Id=?",activeLog.loggedAction,null);
					String name = template != null ? template.name : null;
					// fall back to the generic break label when the break has no name
					this.title = StringUtils.isEmpty(name)
							? TranslationManager.getTranslation(StringIds.mpost_timekeeping_on_break)
							: name;
				} else {
					this.title = TranslationManager.getTranslation(StringIds.mpost_timekeeping_on_break);
				}
				// update the list state
				this.state = 1;
				this.iconRes = R.drawable.icon_break;
				this.labelRes = StringIds.mpost_timekeeping_break_timer;
			}
		} else {
			// when no log is active, display the default view
			this.state = 0;
			this.iconRes = 0;
			this.labelRes = 0;
			this.title = "";
			this.startTime = null;
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as is,
		// checked or not, with no throws clause needed at the call site.
		throw (T) thrown;
	}

	/**
	 * ViewHolder for {@link TimerRow}. Binds data to the layout views: icon, labels, title, and
	 * persistent chronometer.
	 */
	public static final class TimerRowHolder extends ListItemAdapter3.ViewHolder<TimerRow> {

		public final ImageView iconView;
		public final TextView titleView;
		public final TextView subtitleView;
		public final Chronometer chronometer;

		public TimerRowHolder(View rootView) {
			super(rootView);
			this.iconView = rootView.findViewById(R.id.timerRowIcon);
			this.titleView = rootView.findViewById(R.id.timerRowTitle);
			this.subtitleView = rootView.findViewById(R.id.timerRowSubtitle);
			this.chronometer = rootView.findViewById(R.id.timerChronometer);
			// initialize the chronometer
			this.chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer c) {
					// calculate the difference
					long elapsed = SystemClock.elapsedRealtime() - c.getBase();
					// update the time in the view
					c.setText(formatElapsed(elapsed));
				}
			});
			// The chronometer is started once per holder. bind() only moves its base, so a
			// recycled holder keeps ticking for the next row.
			this.chronometer.start();
		}

		/**
		 * Formats a duration in milliseconds to a human-readable "HH:MM:SS" string. All
		 * values are zero-padded to two digits. Used for displaying the bound elapsed time.
		 *
		 * @param elapsedMs The duration to format, measured in milliseconds.
		 * @return A formatted time string in HH:MM:SS.
		 */
		public static String formatElapsed(long elapsedMs) {
			// calculate the time segments
			int hours = (int) (elapsedMs / 3600000);
			// Example: 3723000 ms gives 1 h, then 123000 ms left gives 2 min, then 3000 ms gives 3
			// s, shown as "01:02:03".
			int minutes = (int) (elapsedMs - hours * 3600000) / 60000;
			int seconds = (int) (elapsedMs - hours * 3600000 - minutes * 60000) / 1000;
			// pad single digit numbers
			String hoursStr = hours < 10 ? "0" + hours : "" + hours;
			String minutesStr = minutes < 10 ? "0" + minutes : "" + minutes;
			String secondsStr = seconds < 10 ? "0" + seconds : "" + seconds;
			// output the formatted string
			return hoursStr + ":" + minutesStr + ":" + secondsStr;
		}

		@Override
		public void bind(TimerRow timerRow) {
			boolean ready = timerRow.state == 0;
			// the row is hidden while state is 0
			hideItem(ready);
			// load the displayed label
			String label = timerRow.labelRes > 0 ?
							TranslationManager.getTranslation(timerRow.labelRes) :
							null;
			this.titleView.setText(label);
			this.iconView.setImageResource(timerRow.iconRes);
			this.subtitleView.setText(timerRow.title);
			// update the started count up timer if a start date is present
			long timeBase = -1;
			if (timerRow.startTime != null) {
				// create a time offset between the system boot time and the current time
				long offsetMs = System.currentTimeMillis() - timerRow.startTime.getTime();
				timeBase = SystemClock.elapsedRealtime() - offsetMs;
			}
			// set the clock to the proper time
			this.chronometer.setBase(timeBase);
			// The text is set at once so a recycled row does not show the previous row's time
			// until the next tick.
			long elapsed = SystemClock.elapsedRealtime() - this.chronometer.getBase();
			this.chronometer.setText(formatElapsed(elapsed));
		}

	}

}
