/*
 * Screen that starts or ends a break, chosen by the boolean "ShouldCloseBreak" extra. In start
 * mode it loads break templates and still-unused occurrences from the database, narrows and
 * filters them, and hands them to a sectioned list adapter with a default selection. In end mode
 * it takes the mandatory minimum duration from the active template and the shift's break start,
 * and while that deadline is still ahead a timer task polls every 900 ms, clears the deadline once
 * it passes and posts a refresh. updateBreakView turns these fields into the
 * fulfilled/not-fulfilled panel and the end button state. NFC strips can also start or end a break
 * directly.
 */
package com.nortedor.mpost.ui2;

import app.listeners.BreakClickListener;
import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;
import app.model4.BreakBucketOccurrence;
import app.model4.BreakTemplate;
import app.model4.ShiftInfo;
import app.model4.StripRecord;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.util.NfcPayloadParser;
import app.sync.AppBootstrap;
import app.sync.BreakManager;
import app.sync.SessionManager;
import app.sync.ShiftManager;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.tasks.PostLayoutTask;
import app.view.ViewInflater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class frm_break extends StatusBarActivity {

	/**
	 * Flattens occurrences and templates into typed rows; callers fill occurrences, buckets,
	 * referenceTime, selectedItem and bucketsExpanded, then call rebuildRows before the list reads
	 * from the adapter.
	 */
	public static final class BreakListAdapter extends BaseAdapter {
		/**
		 * Only the payload field that matches type is set; header and footer rows carry none.
		 */
		public static final class RowItem {
			public final int type;
			public BreakBucketOccurrence occurrence;
			public BreakTemplate bucket;
			public boolean current;
			public RowItem(final int type) {
				this.type = type;
			}
			public RowItem(final BreakBucketOccurrence occurrence, final Date now) {
				this.type = MENU_BREAK_ITEM_OCCURRENCE;
				this.occurrence = occurrence;
				// Date.after and before are strict, so a time exactly equal to the window start or
				// end does not count as current.
				this.current = now.after(occurrence.startWindowTime) && now.before(occurrence.endWindowTime);
			}
			public RowItem(final BreakTemplate bucket) {
				this.type = MENU_BREAK_ITEM_BUCKET;
				this.bucket = bucket;
				// Template rows are marked current unconditionally; getView does not read the flag
				// for them.
				this.current = true;
			}
		}

		/**
		 * These values double as view types, so they must stay within 0 to 4 to agree with
		 * getViewTypeCount.
		 */
		private static final int MENU_BREAK_ITEM_HEADER = 0;
		private static final int MENU_BREAK_ITEM_OCCURRENCE = 1;
		private static final int MENU_BREAK_ITEM_BUCKETS_HEADER = 2;
		private static final int MENU_BREAK_ITEM_BUCKET = 3;
		private static final int MENU_BREAK_ITEM_OCCURRENCES_FOOTER = 4;

		public final Activity activity;
		public final ArrayList rows;
		public final ArrayList buckets;
		public final ArrayList occurrences;

		/**
		 * Must be set before rebuildRows whenever occurrences is non-empty, because each
		 * occurrence row is built against it.
		 */
		public Date referenceTime;
		public boolean bucketsExpanded;
		/**
		 * Holds either a BreakBucketOccurrence or a BreakTemplate; getView compares it with equals
		 * to activate the matching row.
		 */
		public Object selectedItem;

		/**
		 * Example: 2 occurrences and 3 templates, expanded, give header, 2 occurrence rows,
		 * footer, templates header and 3 template rows, 8 in all; collapsed gives 5. With no
		 * occurrences the templates header is left out, so template rows appear only when
		 * bucketsExpanded is already true.
		 */
		public final void rebuildRows() {
			final ArrayList targetRows = this.rows;
			targetRows.clear();

			final ArrayList occurrenceList = this.occurrences;
			if (!(occurrenceList.isEmpty())) {
				targetRows.add(new RowItem(BreakListAdapter.MENU_BREAK_ITEM_HEADER));
				final Iterator occurrenceIterator = occurrenceList.iterator();
				while (occurrenceIterator.hasNext()) {
					targetRows.add(new RowItem((BreakBucketOccurrence) occurrenceIterator.next(), this.referenceTime));
				}
				if (!(this.buckets.isEmpty())) {
					targetRows.add(new RowItem(BreakListAdapter.MENU_BREAK_ITEM_OCCURRENCES_FOOTER));
				}
			}

			final ArrayList bucketList = this.buckets;
			if (!bucketList.isEmpty()) {
				if (!(occurrenceList.isEmpty())) {
					targetRows.add(new RowItem(BreakListAdapter.MENU_BREAK_ITEM_BUCKETS_HEADER));
				}
				if (this.bucketsExpanded) {
					final Iterator bucketIterator = bucketList.iterator();
					while (bucketIterator.hasNext()) {
						targetRows.add(new RowItem((BreakTemplate) bucketIterator.next()));
					}
				}
			}

			// Makes the ListView re-read getCount and rebind its rows after the list is replaced.
			this.notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return ((RowItem) this.rows.get(position)).type;
		}

		@Override
		public int getViewTypeCount() {
			// One view type for each of the five MENU_BREAK_ITEM_ constants.
			return 5;
		}

		@Override
		public boolean isEnabled(int position) {
			// The occurrence header and footer are not clickable; the templates header stays
			// enabled so its clicks reach the item click listener.
			final int type = ((RowItem) this.rows.get(position)).type;
			return type == BreakListAdapter.MENU_BREAK_ITEM_BUCKET
					|| type == BreakListAdapter.MENU_BREAK_ITEM_OCCURRENCE
					|| type == BreakListAdapter.MENU_BREAK_ITEM_BUCKETS_HEADER;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes ListView ask isEnabled for each row instead of treating them
			// all as clickable.
			return false;
		}

		@Override
		public int getCount() {
			return this.rows.size();
		}

		@Override
		public Object getItem(final int position) {
			return this.rows.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// Ids are positions, so they change whenever rebuildRows reorders the rows.
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final RowItem item = (RowItem) this.getItem(position);
			final int type = item.type;
			// A recycled view arrives only for a row of the same view type, so it can be bound
			// without re-inflating.
			View rowView = convertView;
			if (rowView == null) {
				final int layoutId;
				switch (type) {
					case MENU_BREAK_ITEM_BUCKET:
						layoutId = 2131427640;
						break;
					case MENU_BREAK_ITEM_BUCKETS_HEADER:
						layoutId = 2131427641;
						break;
					case MENU_BREAK_ITEM_HEADER:
						layoutId = 2131427639;
						break;
					case MENU_BREAK_ITEM_OCCURRENCE:
						layoutId = 2131427638;
						break;
					case MENU_BREAK_ITEM_OCCURRENCES_FOOTER:
						layoutId = 2131427818;
						break;
					default:
						layoutId = 0;
						break;
				}
				// Inflated without attaching; the parent is passed so the row gets proper layout
				// parameters.
				rowView = layoutId == 0 ? null : ViewInflater.inflate(parent, layoutId, parent, false);
			}
			if (rowView != null) {
				// Header and footer rows need no binding beyond inflation.
				if (type != BreakListAdapter.MENU_BREAK_ITEM_OCCURRENCE) {
					if (type != BreakListAdapter.MENU_BREAK_ITEM_BUCKETS_HEADER) {
						if (type == BreakListAdapter.MENU_BREAK_ITEM_BUCKET) {
							((TextView) rowView.findViewById(2131231478)).setText(item.bucket.name);
							rowView.setActivated(item.bucket.equals(this.selectedItem));
						}
					} else {
						((ImageView) rowView.findViewById(2131231235)).setImageResource(this.bucketsExpanded ? 2131165315 : 2131165313);
					}
				} else {
					final TextView nameView = (TextView) rowView.findViewById(2131231759);
					final TextView minutesView = (TextView) rowView.findViewById(2131231147);
					final TextView rangeView = (TextView) rowView.findViewById(2131232242);
					final BreakBucketOccurrence occurrence = item.occurrence;
					final String startText = MPostHelper.formatTime(occurrence.startWindowTime);
					final String endText = MPostHelper.formatTime(occurrence.endWindowTime);

					nameView.setText(occurrence.name);
					minutesView.setText(String.valueOf(occurrence.durationMinutes));
					rangeView.setText(startText + " - " + endText);

					// The colour shows whether the occurrence window contains the reference time;
					// name and range change colour, the minutes text does not.
					final int color = item.current ? -16751104 : -11972512;

					nameView.setTextColor(color);
					rangeView.setTextColor(color);
					rowView.setActivated(occurrence.equals(this.selectedItem));
				}
			}
			return rowView;
		}

		public BreakListAdapter(final Activity activity) {
			this.rows = new ArrayList();
			this.buckets = new ArrayList();
			this.occurrences = new ArrayList();
			this.activity = activity;
		}
	}

	public static final int INITIAL_STATE = 0;

	public View startBreakButton;
	public View endBreakButton;
	public ImageView statusIcon;
	public TextView titleText;
	public View dateRow;
	public TextView dateText;
	public TextView timeText2;
	public View durationRow;
	public TextView durationText;
	public View discrepancyPanel;
	public View discrepancyBackground;
	public TextView discrepancyMessage;
	public View justificationRow;
	public ImageView justificationIcon;
	public TextView justificationText;

	/**
	 * Templates loaded in onCreate, ordered by BreakDuration ascending, so index 0 is the
	 * shortest.
	 */
	public ArrayList breakBuckets;
	public ArrayList breakOccurrences;
	public BreakListAdapter adapter;
	public ListView occurrenceList;

	/**
	 * Mandatory minimum break length in minutes for the active break; stays null in start mode or
	 * when no mandatory positive duration applies.
	 */
	public Integer breakMinutes;
	/**
	 * Break start plus breakMinutes, kept only while it is still in the future; RefreshTask sets
	 * it to null once it passes.
	 */
	public Date breakDeadline;
	public Timer refreshTimer;
	/**
	 * Reason entered for ending a break early; kept across recreation through onSaveInstanceState.
	 */
	public String discrepancyJustification;

	/**
	 * Three states: no minimum duration hides the panel; a pending deadline shows the unfulfilled
	 * message and requires a justification; a passed deadline shows the fulfilled message.
	 */
	public final void updateBreakView() {
		boolean actionEnabled = true;

		if (this.breakMinutes != null) {
			this.discrepancyPanel.setVisibility(View.VISIBLE);
			if (this.breakDeadline != null) {
				this.discrepancyMessage.setText(TranslationManager.getTranslation(StringIds.mpost_break_duration_constraint_not_fulfilled));
				this.discrepancyPanel.setBackgroundColor(Color.RED);
				this.discrepancyMessage.setTextColor(Color.RED);
				this.discrepancyBackground.setBackgroundColor(-6940);
				this.justificationRow.setVisibility(View.VISIBLE);
				this.justificationText.setText(this.discrepancyJustification);
				// While the deadline is ahead, the end button is enabled only when a non-blank
				// justification has been entered.
				actionEnabled = !(StringUtils.isBlank(this.discrepancyJustification));
				this.justificationIcon.setImageResource(actionEnabled ? 2131165334 : 2131165337);
			} else {
				this.discrepancyMessage.setText(TranslationManager.getTranslation(StringIds.mpost_break_duration_constraint_fulfilled));
				this.discrepancyPanel.setBackgroundColor(-16734464);
				this.discrepancyMessage.setTextColor(-16734464);
				this.discrepancyBackground.setBackgroundColor(-1769500);
				this.justificationRow.setVisibility(View.GONE);
				// A justification is no longer needed once the minimum duration is met, so it is
				// dropped and not saved.
				this.discrepancyJustification = null;
			}
		} else {
			this.discrepancyPanel.setVisibility(View.GONE);
			this.justificationRow.setVisibility(View.GONE);
		}

		// Outside the pending-deadline case actionEnabled stays true, so the button is enabled.
		this.endBreakButton.setEnabled(actionEnabled);
	}

	/**
	 * Runs on the Timer's background thread every 900 ms while a deadline is pending.
	 */
	public final class RefreshTask extends TimerTask {
		@Override
		public void run() {
			final frm_break activity = frm_break.this;
			if (activity.breakMinutes != null && activity.breakDeadline != null) {
				final Date now = StringUtils.currentDate(activity);
				final Date deadline = activity.breakDeadline;
				// Example: with a deadline at 10:30:00, a run at 10:29:59.5 keeps it; the next run
				// at 10:30:00.4 sets it to null.
				activity.breakDeadline = now.getTime() < deadline.getTime() ? deadline : null;
			} else {
				// Without a minimum duration there is nothing to wait for, so the deadline is
				// cleared and polling stops below.
				activity.breakDeadline = null;
			}

			// Once the minimum break duration is reached, stop polling and refresh the view
			if (activity.breakDeadline == null) {
				this.cancel();
				// The task cancels itself here, so this post happens at most once per started
				// timer.
				activity.discrepancyPanel.post(new PostLayoutTask(10, activity));
			}
		}
	}

	@Override
	public final void onTagDiscovered(final String uid, final String reversedUid) {
		StripRecord strip = MPostHelper.findReference(uid);
		if (strip == null && ServiceLocator.persistentConfig.hasKey(this, "AcceptReversedTagID")) {
			strip = MPostHelper.findReference(NfcPayloadParser.reverseHexPairs(uid));
		}
		final String stripType = strip != null ? strip.stripType : null;
		// A missing strip or strip type becomes an empty string, so the comparisons below need no
		// null check and simply match nothing.
		final String normalizedType = stripType != null ? stripType : "";

		if (normalizedType.equals("StartPauseStrip")) {
			// The strip's extraThree and objectId are passed to startBreak, while extraOne becomes
			// the notification text.
			BreakManager.startBreak(strip.extraThree, strip.objectId);
			SoundPlayer.playAlert(this);
			final Intent notificationIntent = new Intent(this, frm_notification.class);
			notificationIntent.putExtra("IconResourceID", 2131165391);
			notificationIntent.putExtra("Text", strip.extraOne);
			notificationIntent.putExtra("Title", TranslationManager.getTranslation(StringIds.mview_log_entry_break_start));
			this.startActivity(notificationIntent);
			this.finish();
		} else if (normalizedType.equals("EndPauseStrip")) {
			// The sound plays before the check, so a scan is acknowledged even when canStartBreak
			// returns false and the break is not ended.
			SoundPlayer.playAlert(this);
			if (BreakManager.canStartBreak()) {
				BreakManager.endBreak(null);
				final Intent notificationIntent = new Intent(this, frm_notification.class);
				notificationIntent.putExtra("IconResourceID", 2131165392);
				notificationIntent.putExtra("Text", TranslationManager.getTranslation(StringIds.mview_log_entry_break_end));
				notificationIntent.putExtra("Title", TranslationManager.getTranslation(StringIds.mview_log_entry_break_end));
				this.startActivity(notificationIntent);
				this.finish();
			}
		}
	}

	@Override
	public final void onPopupClick(final View clickedView) {
		final ShiftInfo shiftInfo = ShiftManager.getCurrentShift(this);
		if (shiftInfo == null || !shiftInfo.breakStatusKnown) {
			final Intent intent = new Intent(this, frm_break_menu.class);
			this.startActivity(intent);
		}

		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		this.setContentView(2131427493);
		super.onCreate(savedInstanceState);
		this.featureFlags.breakDialog = false;
		this.featureFlags.breakPopup = false;

		this.startBreakButton = this.findViewById(2131232240);
		this.endBreakButton = this.findViewById(2131231180);
		final View closeButton = this.findViewById(2131230941);
		this.statusIcon = (ImageView) this.findViewById(2131230787);
		this.titleText = (TextView) this.findViewById(2131232499);
		this.dateRow = this.findViewById(2131232239);
		this.dateText = (TextView) this.findViewById(2131232242);
		this.timeText2 = (TextView) this.findViewById(2131232235);
		this.occurrenceList = (ListView) this.findViewById(2131230905);
		this.durationRow = this.findViewById(2131231237);
		this.durationText = (TextView) this.findViewById(2131231238);
		this.discrepancyPanel = this.findViewById(2131231142);
		this.discrepancyBackground = this.findViewById(2131231141);
		this.discrepancyMessage = (TextView) this.findViewById(2131231143);
		this.justificationRow = this.findViewById(2131231144);
		this.justificationIcon = (ImageView) this.findViewById(2131231145);
		this.justificationText = (TextView) this.findViewById(2131231146);

		closeButton.setOnClickListener(new BreakClickListener(this, 0));
		this.startBreakButton.setOnClickListener(new BreakClickListener(this, 1));
		this.endBreakButton.setOnClickListener(new BreakClickListener(this, 2));
		this.occurrenceList.setOnItemClickListener(new ItemClickDispatcher(1, this));
		this.justificationRow.setOnClickListener(new BreakClickListener(this, 3));

		// Restores a justification typed before the activity was recreated.
		if (savedInstanceState != null) {
			this.discrepancyJustification = savedInstanceState.getString("frm_break.DURATION_DISCREPANCY_JUSTIFICATION");
		}

		final Bundle extras = this.savedExtras;
		// getBoolean yields false for a missing extra, so the screen then opens in start mode.
		final boolean shouldCloseBreak = extras.getBoolean("ShouldCloseBreak");
		this.setStatusResource(shouldCloseBreak ? StringIds.mpost_menu_leftdrawer_break_end : StringIds.mpost_menu_leftdrawer_break_start);
		this.statusIcon.setImageResource(shouldCloseBreak ? 2131165392 : 2131165391);
		this.titleText.setText(StatusBarActivity.currentUserLabel());

		this.startBreakButton.setVisibility(shouldCloseBreak ? View.GONE : View.VISIBLE);
		this.endBreakButton.setVisibility(shouldCloseBreak ? View.VISIBLE : View.GONE);

		if (!shouldCloseBreak) {
			// An optional template id that can narrow the list to one occurrence below.
			final String specificOccurrenceId = extras.getString("BreakBucketTemplateID");
			final Date now = StringUtils.currentDate(this);
			this.breakBuckets = DatabaseManager.queryAllWith(this, BreakTemplate.class, null, null, "BreakDuration ASC");
			final ArrayList queriedOccurrences;
			final Context appContext = AppBootstrap.appContext;
			// Occurrences are loaded only with a session and a shift whose break status is known
			// and not in a break: unused rows whose MaxStartTime is after now, earliest first;
			// otherwise the list is empty.
			if (SessionManager.getSession() != null) {
				final ShiftInfo shiftInfo = ShiftManager.getCurrentShift(appContext);
				if (shiftInfo != null && shiftInfo.breakStatusKnown && !(shiftInfo.inBreak)) {
					queriedOccurrences = DatabaseManager.queryListRaw(
							appContext,
							BreakBucketOccurrence.class,
							"SELECT bbo.*\nFROM BreakBucketOccurrence bbo\nWHERE bbo.Used = 0\nAND bbo.MaxStartTime > ?\nORDER BY bbo.MaxStartTime ASC",
							new String[] { StringUtils.formatIsoDate(now) });
				} else {
					queriedOccurrences = null;
				}
			} else {
				queriedOccurrences = null;
			}

			this.breakOccurrences = queriedOccurrences != null ? queriedOccurrences : new ArrayList();

			// If an occurrence belongs to the given template id, the list shrinks to that
			// occurrence and all templates are dropped; if none matches, both lists stay
			// unchanged.
			if (!(StringUtils.isBlank(specificOccurrenceId))) {
				final Iterator iterator = this.breakOccurrences.iterator();
				while (iterator.hasNext()) {
					final BreakBucketOccurrence occurrence = (BreakBucketOccurrence) iterator.next();
					if (specificOccurrenceId.equals(occurrence.breakTemplateId)) {
						this.breakOccurrences.clear();
						this.breakOccurrences.add(occurrence);
						this.breakBuckets.clear();
						// Leaving the loop right after changing the list keeps the iterator from
						// being advanced over it, which ArrayList would reject with
						// ConcurrentModificationException.
						break;
					}
				}
			}

			// Hide the bucket that belongs to an occurrence which is currently open
			final Iterator occurrenceIterator = this.breakOccurrences.iterator();
			while (occurrenceIterator.hasNext()) {
				final BreakBucketOccurrence occurrence = (BreakBucketOccurrence) occurrenceIterator.next();
				// Same strict window test as RowItem.current, so the template hidden here is the
				// one behind an occurrence shown as current.
				if (now.after(occurrence.startWindowTime) && now.before(occurrence.endWindowTime)) {
					final ArrayList buckets = this.breakBuckets;
					final String bucketId = occurrence.breakBucketTemplateId;
					if (buckets != null && !StringUtils.isBlank(bucketId)) {
						// Walks from the end and removes only the last template with that id.
						for (int index = buckets.size() - 1; index >= 0; index--) {
							if (bucketId.equals(((BreakTemplate) buckets.get(index)).id)) {
								buckets.remove(index);
								break;
							}
						}
					}
				}
			}

			// With nothing to choose the list is hidden and no adapter is created.
			if (this.breakBuckets.isEmpty() && this.breakOccurrences.isEmpty()) {
				this.occurrenceList.setVisibility(View.GONE);
			} else {
				this.adapter = new BreakListAdapter(this);
				final BreakListAdapter adapter = this.adapter;
				adapter.referenceTime = now;
				adapter.buckets.clear();
				if (this.breakBuckets != null) {
					adapter.buckets.addAll(this.breakBuckets);
				}
				adapter.occurrences.clear();
				if (this.breakOccurrences != null) {
					adapter.occurrences.addAll(this.breakOccurrences);
				}
				adapter.selectedItem = null;
				// Default selection is the first occurrence, in MaxStartTime order, whose window
				// has already begun; otherwise the first, shortest template.
				if (!(adapter.occurrences.isEmpty())) {
					final Iterator selectionIterator = adapter.occurrences.iterator();
					while (selectionIterator.hasNext()) {
						final BreakBucketOccurrence occurrence = (BreakBucketOccurrence) selectionIterator.next();
						if (adapter.referenceTime.after(occurrence.startWindowTime)) {
							adapter.selectedItem = occurrence;
							break;
						}
					}
				}
				if (adapter.selectedItem == null && !(adapter.buckets.isEmpty())) {
					adapter.selectedItem = adapter.buckets.get(0);
				}
				// Template rows start expanded only when a template is selected, so a selected
				// occurrence leaves them folded under their header.
				adapter.bucketsExpanded = adapter.selectedItem instanceof BreakTemplate;
				adapter.rebuildRows();
				this.occurrenceList.setVisibility(View.VISIBLE);
				this.occurrenceList.setAdapter(this.adapter);
			}
		} else {
			this.occurrenceList.setVisibility(View.GONE);
		}

		// Both start as null so start mode and non-mandatory breaks show no duration panel.
		this.breakMinutes = null;
		this.breakDeadline = null;

		final ShiftInfo shiftInfo = ShiftManager.getCurrentShift(this);
		Date foundBreakStart = null;
		if (shouldCloseBreak) {
			if (shiftInfo != null && shiftInfo.breakStatusKnown) {
				foundBreakStart = shiftInfo.breakStart;
			}

			final BreakTemplate activeBreak = BreakManager.findActiveBreak(this, shiftInfo);
			// Only a mandatory template with a positive duration imposes a minimum.
			if (activeBreak != null && activeBreak.mandatory && activeBreak.breakDuration > 0) {
				this.breakMinutes = activeBreak.breakDuration;
				if (foundBreakStart != null) {
					// Example: start 12:00 with 30 minutes gives 30 × 60000 = 1,800,000 ms, a
					// deadline of 12:30; the long cast keeps the product from overflowing int.
					final Date expectedDeadline = new Date(foundBreakStart.getTime() + ((long) activeBreak.breakDuration * 60000L));
					// A deadline already in the past is not stored, so the panel opens in the
					// fulfilled state.
					if (StringUtils.currentDate(this).getTime() < expectedDeadline.getTime()) {
						this.breakDeadline = expectedDeadline;
					}
				}
			}
		} else {
			// In start mode the break would begin now, so the current time is shown as the start.
			foundBreakStart = StringUtils.currentDate(this);
		}

		this.dateRow.setVisibility(foundBreakStart != null ? View.VISIBLE : View.GONE);
		if (foundBreakStart != null) {
			this.dateText.setText(MPostHelper.formatTime(foundBreakStart));
			this.timeText2.setText(MPostHelper.formatDateShort(foundBreakStart));
		}

		this.durationRow.setVisibility(this.breakMinutes != null ? View.VISIBLE : View.GONE);
		if (this.breakMinutes != null) {
			this.durationText.setText(TranslationManager.getFormattedTranslation(StringIds.mpost_break_duration_minutes, this.breakMinutes));
		}
	}

	@Override
	public void onDestroy() {
		// Stops the poller so no task runs after the activity is destroyed.
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.updateBreakView();
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
		if (this.breakDeadline != null) {
			this.refreshTimer = new Timer();
			// First run after 900 ms, then every 900 ms until the task cancels itself or the timer
			// is cancelled.
			this.refreshTimer.schedule(new RefreshTask(), 900L, 900L);
		}
	}

	@Override
	public void onStop() {
		// Polling stops while the screen is hidden; onStart recreates the timer if the deadline is
		// still ahead.
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the popup close, including the hand-off to frm_break_menu when the
		// break status is unknown.
		this.onPopupClick(null);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key matches the one read in onCreate, so the justification survives recreation.
		outState.putString("frm_break.DURATION_DISCREPANCY_JUSTIFICATION", this.discrepancyJustification);
	}

}
