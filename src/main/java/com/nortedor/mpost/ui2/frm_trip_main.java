/*
 * Shows the current trip as a list, with its start and end controls, and lets the user expand
 * rows, open jobs and events, and start, end or abort the trip. onStart registers a
 * TripChangeReceiver and calls refreshTrip, which reloads the trip, its jobs and its events into
 * the shared TripItemAdapter. refreshTrip also closes the activity when no trip remains and
 * decides which start and end buttons to show. The adapter keeps collapse state as a list of
 * record keys and turns the data into typed TripRow entries that getView draws; list taps change
 * that state and then call rebuildRows. The three click listeners reach this activity through the
 * adapter's owner field, which onCreate sets.
 */
package com.nortedor.mpost.ui2;

import app.sync.EventQueries;
import app.sync.LabelProvider;
import app.sync.TranslationManager;

import app.model2.SectionEntry;

import app.model4.Trip;
import app.model4.TripJob;

import app.ids.StringIds;

import app.util.DeviceUtils;
import app.util.StringUtils;

import app.bus.MPostHelper;

import app.listeners.DialogCancelListener2;
import app.listeners.StatusBarActivity;
import app.listeners.TripMainPositiveListener;

import androidx.core.content.ContextCompat;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class frm_trip_main extends StatusBarActivity {

    /**
     * Container found by the txtProgress id; refreshTrip shows it whenever either trip button is
     * visible.
     */
    public View startContainer;
    public TextView startTripButton;
    public TextView endTripButton;
    public TripChangeReceiver tripChangeReceiver;
    public TripItemAdapter adapter;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.frm_trip_main);
        super.onCreate(savedInstanceState);

        // obtain references to views
        this.startContainer = findViewById(R.id.txtProgress);
        this.startTripButton = (TextView) findViewById(R.id.btnStartTrip);
        this.endTripButton = (TextView) findViewById(R.id.btnEndTrip);
        final ListView listView = (ListView) findViewById(R.id.listView);

        // hook up listeners

        this.startTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Trip trip = adapter.trip;
                // Only a trip that exists and has not started can be started; otherwise the tap
                // does nothing. The checklist gets StartCheck true, the opposite of
                // startChecklist.
                if (trip != null && trip.realStartDate == null) {
                    final Intent startTripIntent = new Intent(
                            frm_trip_main.this, frm_trip_checklist.class);
                    startTripIntent.putExtra("StartCheck", true);
                    frm_trip_main.this.startActivity(startTripIntent);
                }
            }
        });

        this.endTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // abort false marks the normal end path; startChecklist itself checks that the
                // trip is running.
                startChecklist(frm_trip_main.this, false);
            }
        });

        // init adapter
        this.adapter = new TripItemAdapter();
        // owner must be set before any row is drawn or tapped, because getView, the dialogs and
        // the three click listeners use it as their Context.
        this.adapter.owner = frm_trip_main.this;
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    final long id) {
                final TripItemAdapter a = frm_trip_main.this.adapter;
                // position indexes adapter.rows as built by the last rebuildRows.
                final TripItemAdapter.TripRow row = (TripItemAdapter.TripRow) a.getItem(position);

                switch (row.type) {
                    case TripItemAdapter.TripRow.TYPE_JOB:
                        // Toggles with only one row expanded. row.unchecked is the state captured
                        // when the row was built, so tapping a collapsed job collapses everything
                        // and then expands just that job. Tapping an expanded job leaves every row
                        // collapsed.
                        a.uncheckAll();
                        if (row.unchecked) {
                            a.setChecked(row.job, true);
                        }

                        a.rebuildRows();
                        break;

                    case TripItemAdapter.TripRow.TYPE_EVENT:
                        // Event rows store no collapse flag, so the state is read here, before
                        // uncheckAll would make every event look collapsed and an expanded event
                        // could never be collapsed by a tap.
                        final boolean wasChecked = a.isChecked(row.event);

                        // uncheck all first
                        a.uncheckAll();
                        if (!wasChecked) {
                            a.setChecked(row.event, true);
                        }

                        a.rebuildRows();
                        break;

                    case TripItemAdapter.TripRow.TYPE_ABORT_BUTTON: {
                        // show confirm message
                        final AlertDialog.Builder builder = new AlertDialog.Builder(a.owner);
                        // The abort row only asks for confirmation: yes hands the owner activity
                        // to TripMainPositiveListener, and no goes to DialogCancelListener2.
                        builder.setCancelable(true);
                        builder.setMessage(TranslationManager.getTranslation(
                                StringIds.mpost_trip_abort_confirm));
                        builder.setTitle(TranslationManager.getTranslation(
                                StringIds.mpost_trip_end));
                        builder.setPositiveButton(TranslationManager.getTranslation(
                                        StringIds.mpost_yes),
                                new TripMainPositiveListener(a.owner));
                        builder.setNegativeButton(TranslationManager.getTranslation(
                                        StringIds.mpost_no),
                                new DialogCancelListener2());

                        final AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    }

                    // Taps on the progress row change nothing.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens the checklist for ending the trip, but only while the trip is running, meaning
     * realStartDate is set and realEndDate is not. StartCheck false selects the end path, and
     * abort is passed on as NeedAbortReason. A missing, unstarted or already ended trip makes the
     * call do nothing.
     */
    public static void startChecklist(frm_trip_main activity, boolean abort) {
        // check trip status
        final Trip trip = activity.adapter.trip;
        if (trip != null && trip.realStartDate != null && trip.realEndDate == null) {
            Intent startTripIntent = new Intent(activity, frm_trip_checklist.class);
            startTripIntent.putExtra("StartCheck", false);
            startTripIntent.putExtra("NeedAbortReason", abort);
            activity.startActivity(startTripIntent);
        }
    }

    @Override
    public final void onPopupClick(View v) {
        finish();
    }

    @Override
    public final void onBackPressed() {
        final TripItemAdapter a = this.adapter;
        // Back first collapses every expanded job. Only job rows are examined, so an expanded
        // event on its own does not stop the activity from finishing.
        boolean collapsed = false;

        // collapse expanded job rows first, leave only when nothing was expanded
        if (a.jobs != null) {
            for (final TripJob job : a.jobs) {
                if (a.isChecked(job)) {
                    a.setChecked(job, false);
                    // Rows are rebuilt after each job is collapsed so they match the new state;
                    // collapsed stays true and the back press is consumed.
                    a.rebuildRows();
                    collapsed = true;
                }
            }
        }

        if (!collapsed) {
            finish();
        }
    }

    /**
     * adapter.refresh resets every row to collapsed, so each onStart and each TRIP_CHANGE
     * broadcast discards whatever the user had expanded.
     */
    public final void refreshTrip() {
        // refresh
        this.adapter.refresh();

        // enforce existence
        if (this.adapter.trip == null) {
            // With no current trip there is nothing to show. The activity closes, and the rest of
            // the method, which reads trip fields, is skipped.
            finish();
            return;
        }

        // update primary status bar text
        final Trip trip = this.adapter.trip;
        String status = TranslationManager.getTranslation(
                StringIds.mpost_menu_trip_title);
        if (!StringUtils.isBlank(trip.name)) {
            // For a trip named North, the status becomes the translated title followed by "
            // (North)"; a blank name leaves the title unchanged.
            status += " (" + trip.name + ")";
        }
        setStatusText(status);

        // refresh trip start/end container, start/end buttons
        final boolean showStart = (trip.realStartDate == null);
        // End is offered only for a running trip whose work is all done, as computed by refresh. A
        // started, unended trip with one unmarked event gives showEnd false, and rebuildRows adds
        // the abort row instead.
        final boolean showEnd = (trip.realStartDate != null
                && trip.realEndDate == null
                && this.adapter.allJobsDone);
        // With neither button shown, for example for an ended trip, the whole container is hidden.
        final boolean showProgressContainer = (showStart || showEnd);

        this.startContainer.setVisibility(showProgressContainer ? View.VISIBLE : View.GONE);
        this.startTripButton.setVisibility(showStart ? View.VISIBLE : View.GONE);
        this.endTripButton.setVisibility(showEnd ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // register trip change receiver
        if (this.tripChangeReceiver == null) {
            // The null check keeps a second onStart without an intervening onStop from registering
            // twice; a non-null field means the receiver is registered.
            this.tripChangeReceiver = new TripChangeReceiver();
            StringUtils.registerReceiver(this, "Broadcast.TRIP_CHANGE",
                    this.tripChangeReceiver);
        }

        // refresh trip
        refreshTrip();
    }

    @Override
    public final void onStop() {
        // Releasing the receiver and clearing the field lets the next onStart register a fresh
        // one. Changes made while the activity is stopped are picked up by the refreshTrip call in
        // onStart.
        if (this.tripChangeReceiver != null) {
            StringUtils.unregisterReceiver(this, this.tripChangeReceiver);
            this.tripChangeReceiver = null;
        }

        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // The null check makes this a no-op when onStop has already released the receiver.
        if (this.tripChangeReceiver != null) {
            StringUtils.unregisterReceiver(this, this.tripChangeReceiver);
            this.tripChangeReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Builds the trip list from the current trip, its jobs and its events. An entry counts as
     * expanded ("checked") unless its getRecordKey key is in uncheckedKeys, so entries sharing a key
     * share one state.
     */
    public static final class TripItemAdapter extends BaseAdapter {
        /**
         * Activity used as the Context for inflation, colors, dialogs and intents; onCreate sets
         * it.
         */
        public frm_trip_main owner;
        public Trip trip;
        /**
         * Participants of the trip, loaded by refresh through trip.participantIds.
         */
        public ArrayList<SectionEntry> events;
        public ArrayList<TripJob> jobs;

        /**
         * Computed in refresh. It is true when no non-lunch-break job has fewer done than
         * scheduled occurrences and every event is marked. refreshTrip reads it for the end button
         * and rebuildRows for the abort row.
         */
        public boolean allJobsDone;

        /**
         * Flat list shown by the ListView; rebuildRows clears and refills it.
         */
        public ArrayList<TripRow> rows;
        // keys of entries whose rows are collapsed
        public ArrayList<String> uncheckedKeys;

        /**
         * Each listener is created once per adapter and shared by all rows; it learns which item
         * was clicked from the clicked view's tag.
         */
        public JobClickListener jobClickListener;
        public LunchBreakClickListener lunchClickListener;
        public EventClickListener eventClickListener;

        public TripItemAdapter() {
            this.rows = new ArrayList<TripRow>();
            this.uncheckedKeys = new ArrayList<String>();

            this.jobClickListener = new JobClickListener(this);
            this.lunchClickListener = new LunchBreakClickListener(this);
            this.eventClickListener = new EventClickListener(this);
        }

        /**
         * Reloads the trip, its jobs and its events and resets all state. Clearing uncheckedKeys
         * and then marking each job and event unchecked leaves every row collapsed.
         */
        void refresh() {
            // refresh data
            this.trip = MPostHelper.findCurrentTrip();
            this.uncheckedKeys.clear();

            this.jobs = MPostHelper.getTripJobs(true);
            // Starts true and is turned false by any open item; with no jobs and no events it
            // stays true.
            this.allJobsDone = true;
            if (this.jobs != null) {
                for (final TripJob job : this.jobs) {
                    final String jobType = (job.type != null) ? job.type : "";
                    // lunch breaks do not count as open jobs
                    if (!jobType.equals("LunchBreak")
                            && job.doneOccurrenceCount < job.scheduledOccurrenceCount) {
                        // Only the counts decide here, not status: a job with 2 of 3 occurrences
                        // done keeps allJobsDone false whatever its status.
                        this.allJobsDone = false;
                    }
                    this.setChecked(job, false);
                }
            }

            // Without a trip, null is passed in place of participant ids.
            this.events = EventQueries.getEventsByIds(
                    this.trip != null ? this.trip.participantIds : null);
            // An event counts as done when its record key is in trip.markedIds; without a trip,
            // the empty set leaves every event open.
            final Set<String> marks = (this.trip != null
                    ? this.trip.markedIds : new HashSet<String>());
            for (final SectionEntry ev : this.events) {
                if (!marks.contains(ev.getRecordKey())) {
                    this.allJobsDone = false;
                }
                this.setChecked(ev, false);
            }

            // rebuild item list
            this.rebuildRows();
        }

        /**
         * Rows are built in display order: progress row, open alarm jobs, other open jobs,
         * unmarked events, done jobs, marked events, then the abort row. For example, alarm job A
         * (status 0), job B (status 5, 2 of 2 done) and job C (status 5, 1 of 2 done) give
         * progress, A, C, unmarked events, B, marked events.
         */
        public final void rebuildRows() {
            this.rows.clear();
            if (this.trip == null) {
                // hide all rows when no trip exists anymore
                notifyDataSetChanged();
                return;
            }

            // canEdit means the trip has started. It keeps events out before the start and is
            // stored in each job row as tripStarted.
            final boolean canEdit = (this.trip.realStartDate != null);

            // add progress row
            this.rows.add(new TripRow(TripRow.TYPE_PROGRESS));

            // add jobs
            final ArrayList<TripJob> alarmJobs = new ArrayList<TripJob>();
            final ArrayList<TripJob> otherJobs = new ArrayList<TripJob>();
            final ArrayList<TripJob> doneJobs = new ArrayList<TripJob>();

            // Left null before the trip starts, so both event loops are skipped.
            final List<SectionEntry> allEvents = (canEdit ? this.events : null);
            final HashSet<String> marks = this.trip.markedIds;

            if (this.jobs != null) {
                for (final TripJob job : this.jobs) {
                    final String jobType = (job.type != null) ? job.type : "";
                    // Status 5 is treated as finished, so such a job is never an alarm even when
                    // its type is Alarm.
                    final boolean isAlarm = (job.status != 5
                            && jobType.equals("Alarm"));
                    final boolean isDone = (job.status == 5);

                    // Done needs both status 5 and all scheduled occurrences; a status-5 job still
                    // short of its count goes among the other open jobs.
                    if (isDone && job.doneOccurrenceCount >= job.scheduledOccurrenceCount) {
                        doneJobs.add(job);
                    } else {
                        if (isAlarm) {
                            alarmJobs.add(job);
                        } else {
                            otherJobs.add(job);
                        }
                    }
                }
            }

            // add alarm jobs
            for (final TripJob job : alarmJobs) {
                // The collapse state is captured now and the item click handler reads this
                // snapshot, so rows must be rebuilt after any setChecked.
                this.rows.add(new TripRow(job, canEdit, !isChecked(job)));
            }

            // add other jobs
            for (final TripJob job : otherJobs) {
                this.rows.add(new TripRow(job, canEdit, !isChecked(job)));
            }

            // add events
            if (canEdit && allEvents != null) {
                for (final SectionEntry ev : allEvents) {
                    if (!marks.contains(ev.getRecordKey())) {
                        this.rows.add(new TripRow(ev));
                    }
                }
            }

            // add done jobs
            for (final TripJob job : doneJobs) {
                this.rows.add(new TripRow(job, canEdit, !isChecked(job)));
            }

            // add done events
            if (canEdit && allEvents != null) {
                for (final SectionEntry ev : allEvents) {
                    if (marks.contains(ev.getRecordKey())) {
                        this.rows.add(new TripRow(ev));
                    }
                }
            }

            // add trip abort button if necessary
            if (this.trip.realStartDate != null
                    && this.trip.realEndDate == null
                    && !this.allJobsDone) {
                // Abort is offered for a running trip with work left, the case where refreshTrip
                // hides the end button.
                this.rows.add(new TripRow(TripRow.TYPE_ABORT_BUTTON));
            }

            // notify
            notifyDataSetChanged();
        }

        /**
         * Collapses every current job and event. Followed by at most one setChecked(true), as the
         * item click handler does, it leaves a single row expanded.
         */
        public final void uncheckAll() {
            if (this.jobs != null) {
                for (final TripJob job : this.jobs) {
                    setChecked(job, false);
                }
            }

            if (this.events != null) {
                for (final SectionEntry ev : this.events) {
                    setChecked(ev, false);
                }
            }
        }

        /**
         * Any entry whose key is absent counts as expanded, including an entry never passed to
         * setChecked.
         */
        public final boolean isChecked(final LabelProvider entry) {
            return !this.uncheckedKeys.contains(entry.getRecordKey());
        }

        public final void setChecked(final LabelProvider entry, final boolean isChecked) {
            // Removing first keeps each key in the list at most once, so one later remove fully
            // expands it; calling setChecked(x, false) twice still leaves one copy.
            this.uncheckedKeys.remove(entry.getRecordKey());
            if (!isChecked) {
                this.uncheckedKeys.add(entry.getRecordKey());
            }
        }

        @Override
        public int getCount() {
            return this.rows.size();
        }

        @Override
        public Object getItem(int position) {
            return this.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions and change whenever rows are rebuilt.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every TripRow type, 0 through 3, because getItemViewType returns row.type
            // directly. ListView then passes getView only a convertView of the same type, which is
            // why an existing view is reused without checking its layout.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            final TripRow row = this.rows.get(position);
            return row.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // get trip row
            final TripRow row = this.rows.get(position);

            // inflate view if needed
            if (v == null) {
                // Stays 0 for an unknown type; nothing is then inflated and getView returns null.
                int layoutId = 0;
                switch (row.type) {
                    case TripRow.TYPE_PROGRESS:
                        layoutId = R.layout.row_trip_progress;
                        break;

                    case TripRow.TYPE_JOB:
                        layoutId = R.layout.row_trip_job;
                        break;

                    case TripRow.TYPE_EVENT:
                        layoutId = R.layout.row_trip_event;
                        break;

                    case TripRow.TYPE_ABORT_BUTTON:
                        layoutId = R.layout.row_trip_abort;
                        break;
                }

                if (layoutId != 0) {
                    v = ViewInflater.inflate(parent, layoutId, parent, false);
                }
            }

            if (v == null) {
                return null;
            }

            // display data according to view type
            switch (row.type) {
                case TripRow.TYPE_PROGRESS: {
                    final TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
                    final TextView txtStart = (TextView) v.findViewById(R.id.txtStart);
                    final TextView txtEnd = (TextView) v.findViewById(R.id.txtEnd);

                    if (this.trip != null) {
                        // The row shows the short date of the scheduled start, then the scheduled
                        // start and end times.
                        final Date start = this.trip.scheduledStartDate;
                        final Date end = this.trip.scheduledEndDate;

                        txtDate.setText(MPostHelper.formatDateShort(start));
                        txtStart.setText(MPostHelper.formatTime(start));
                        txtEnd.setText(MPostHelper.formatTime(end));
                    }

                    break;
                }

                case TripRow.TYPE_JOB: {
                    final Context ctx = this.owner;

                    final View vStartIndent = v.findViewById(R.id.vStartIndent);
                    final View vStatusBar = v.findViewById(R.id.vStatusBar);
                    final ImageView imgStatus = (ImageView) v.findViewById(R.id.imgStatus);
                    final TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
                    final View vAlarmWarning = v.findViewById(R.id.vAlarmWarning);
                    final TextView txtDestination = (TextView) v.findViewById(R.id.txtDestination);
                    final TextView txtOccurrenceCount = (TextView) v.findViewById(R.id.txtOccurrenceCount);
                    final TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
                    final TextView txtDuration = (TextView) v.findViewById(R.id.txtDuration);

                    final View vOccIndicatorContainer = v.findViewById(R.id.vMarker);
                    final View vButton = v.findViewById(R.id.vButton);
                    final TextView txtButton = (TextView) v.findViewById(R.id.txtButton);

                    // get data
                    final TripJob job = row.job;
                    // A null type is treated as empty, so it matches none of the special types.
                    final String jobType = (job.type != null) ? job.type : "";

                    final boolean isLunchBreak = (jobType.equals("LunchBreak"));
                    final boolean isBatteryChange = (jobType.equals("BatteryChange"));
                    final boolean isAlarm = (job.status != 5 && jobType.equals("Alarm"));
                    final boolean isDone = (job.status == 5
                            && job.doneOccurrenceCount >= job.scheduledOccurrenceCount);

                    final boolean isUnchecked = row.unchecked;
                    // Alarm rows always get the indent, even when collapsed; only expanded rows
                    // get top and bottom padding.
                    final boolean needIndent = (isAlarm || !isUnchecked);

                    // set row highlight if alarm
                    vStartIndent.setBackgroundColor(isAlarm ? Color.RED : 0xff07b2d8);

                    // apply fixed padding to expanded row
                    final int dp8 = Math.round(DeviceUtils.dpToPx(8.0f, ctx));
                    final int dp6 = Math.round(DeviceUtils.dpToPx(6.0f, ctx));
                    final int dp2 = Math.round(DeviceUtils.dpToPx(2.0f, ctx));

                    // A collapsed alarm gets indent dp2, horizontal dp6 and vertical 0. A
                    // collapsed plain job gets 0, dp8 and 0. Any expanded job gets dp2, dp6 and
                    // dp8.
                    final int pV = needIndent ? dp2 : 0;
                    final int pH = needIndent ? dp6 : dp8;
                    final int pTopBottom = isUnchecked ? 0 : dp8;
                    vStartIndent.setPadding(pV, pV, pV, pV);
                    v.setPadding(pH, pTopBottom, pH, pTopBottom);

                    // set colors
                    final int statusColorRes = !isUnchecked ? R.color.mpost_darkgray
                            : (isLunchBreak ? R.color.mpost_due
                                : (isBatteryChange ? R.color.mpost_battery
                                    : R.color.mpost_scheduled));
                    // Expanded rows use dark gray whatever their type; collapsed rows are colored
                    // by type as lunch break, battery change or scheduled.
                    final int statusColor = ContextCompat.getColor(ctx, statusColorRes);
                    vStatusBar.setBackgroundColor(statusColor);

                    // set status image
                    int imageRes;
                    // Status 0 shows the alarm or scheduled icon. Any other status shows the done
                    // icon only when isDone holds, so a status-5 job with occurrences left shows
                    // the started icon.
                    if (job.status == 0) {
                        imageRes = isAlarm ? R.drawable.ic_alarm : R.drawable.ic_scheduled;
                    } else {
                        imageRes = isDone ? R.drawable.ic_done : R.drawable.ic_started;
                    }
                    imgStatus.setImageResource(imageRes);

                    int textColor;
                    // Red for alarms comes first; otherwise done jobs are grey before the
                    // collapsed or expanded color applies.
                    if (isAlarm) {
                        textColor = Color.RED;
                    } else {
                        textColor = isDone ? 0xffaaaaaa
                                : (isUnchecked ? 0xff495060 : 0xff07b2d8);
                    }

                    txtTitle.setText(job.name);
                    final Typeface tf = isUnchecked ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
                    txtTitle.setTypeface(tf);
                    // Collapsed titles are cut at two lines with an ellipsis, while expanded
                    // titles show in full.
                    txtTitle.setMaxLines(isUnchecked ? 2 : Integer.MAX_VALUE);
                    txtTitle.setEllipsize(isUnchecked ? TextUtils.TruncateAt.END : null);
                    txtTitle.setTextColor(textColor);

                    // Address and phone are joined with a newline and trimmed, and a null result
                    // becomes empty. The warning block shows only on expanded rows with non-blank
                    // text, but txtDestination is always filled.
                    final String warningText = StringUtils.join(job.siteAddress, job.sitePhone,
                            "\n");
                    final String clearedWarningText = (warningText != null)
                            ? warningText.trim() : "";
                    vAlarmWarning.setVisibility(!isUnchecked && !StringUtils
                            .isBlank(clearedWarningText)
                                    ? View.VISIBLE : View.GONE);
                    txtDestination.setText(clearedWarningText);

                    // Shown for expanded rows once the trip has started, except for a lunch break
                    // that is done.
                    vOccIndicatorContainer.setVisibility((!isUnchecked && row.tripStarted
                            && (!isLunchBreak || !isDone)) ? View.VISIBLE : View.GONE);

                    // The job travels in the button tag, which JobClickListener reads. Lunch
                    // breaks get the confirm dialog of LunchBreakClickListener instead of the job
                    // screen.
                    vButton.setTag(job);
                    vButton.setOnClickListener(isLunchBreak ? this.lunchClickListener
                            : this.jobClickListener);
                    txtButton.setText(TranslationManager.getTranslation(
                            isLunchBreak ? StringIds.mpost_tripmain_lunchbreak_taken
                                    : StringIds.mpost_tripmain_job_view));

                    // For 1 done of 3 scheduled, the text is "1 / 3"; single-occurrence jobs and
                    // lunch breaks hide it.
                    final boolean showOccIndicator = (job.scheduledOccurrenceCount > 1
                            && !isLunchBreak);
                    txtOccurrenceCount.setVisibility(showOccIndicator ? View.VISIBLE : View.GONE);
                    txtOccurrenceCount.setText(
                            job.doneOccurrenceCount + " / " + job.scheduledOccurrenceCount);

                    // set time and duration
                    txtTime.setText(MPostHelper.formatTime(
                            job.scheduledStartDate) + " - "
                            + MPostHelper.formatTime(job.scheduledEndDate));
                    // Integer division truncates to whole minutes: 150 seconds becomes 2.
                    txtDuration.setText(MPostHelper.formatSignedDuration(job.durationSeconds / 60));

                    break;
                }

                case TripRow.TYPE_EVENT: {
                    final Context ctx = this.owner;

                    final View vStartIndent = v.findViewById(R.id.vStartIndent);
                    final View vStatusBar = v.findViewById(R.id.vStatusBar);
                    final ImageView imgStatus = (ImageView) v.findViewById(R.id.imgStatus);
                    final TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
                    final View vMarker = v.findViewById(R.id.vMarker);
                    final View vButton = v.findViewById(R.id.vEventButton);

                    // get data
                    final SectionEntry event = row.event;
                    // Event rows store no collapse flag, so the live state is read from the
                    // adapter.
                    final boolean isUnchecked = !this.isChecked(event);

                    // apply fixed padding to expanded row
                    final int dp8 = Math.round(DeviceUtils.dpToPx(8.0f, ctx));
                    final int dp6 = Math.round(DeviceUtils.dpToPx(6.0f, ctx));
                    final int dp2 = Math.round(DeviceUtils.dpToPx(2.0f, ctx));

                    // An expanded event gets indent dp2, horizontal dp6 and vertical dp8; a
                    // collapsed one gets 0, dp8 and 0.
                    final int pIndent = isUnchecked ? 0 : dp2;
                    vStartIndent.setPadding(pIndent, pIndent, pIndent, pIndent);

                    final int pH = isUnchecked ? dp8 : dp6;
                    final int pTopBottom = isUnchecked ? 0 : dp8;
                    v.setPadding(pH, pTopBottom, pH, pTopBottom);

                    // set colors
                    final int statusColorRes = !isUnchecked ? R.color.mpost_darkgray
                            : R.color.mpost_scheduled;
                    final int statusColor = ContextCompat.getColor(ctx, statusColorRes);
                    vStatusBar.setBackgroundColor(statusColor);

                    // trip is non-null here because rebuildRows creates no rows without a trip.
                    final boolean isMarked = this.trip.markedIds.contains(event.getRecordKey());

                    // The title comes from getCode, while getRecordKey serves as the event's key.
                    txtTitle.setText(event.getCode());
                    final Typeface tf = isUnchecked ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
                    txtTitle.setTypeface(tf);
                    txtTitle.setMaxLines(isUnchecked ? 2 : Integer.MAX_VALUE);
                    txtTitle.setEllipsize(isUnchecked ? TextUtils.TruncateAt.END : null);
                    txtTitle.setTextColor(
                            isMarked ? 0xffaaaaaa : (isUnchecked ? 0xff495060 : 0xff07b2d8));

                    // set status image
                    imgStatus.setImageResource(isMarked ? R.drawable.ic_done
                            : R.drawable.ic_alarm);

                    // Marked events show the done icon and a grey title, and unmarked ones the
                    // alarm icon. The marker appears only on expanded, unmarked events.
                    vMarker.setVisibility((!isUnchecked && !isMarked) ? View.VISIBLE : View.GONE);

                    // hook up event
                    vButton.setTag(event);
                    // EventClickListener reads the SectionEntry from the button tag and opens the
                    // event screen for the current trip.
                    vButton.setOnClickListener(this.eventClickListener);

                    break;
                }
            }

            // return inflated view
            return v;
        }

        /**
         * One list entry, whose type picks both its layout and its tap behaviour. Event rows set
         * only event, job rows set job plus two snapshot flags, and progress and abort rows carry
         * only the type.
         */
        public static final class TripRow {
            /**
             * These values double as ListView view types and must stay below getViewTypeCount.
             */
            static final int TYPE_PROGRESS = 0;
            static final int TYPE_JOB = 1;
            static final int TYPE_EVENT = 2;
            static final int TYPE_ABORT_BUTTON = 3;

            public final int type;
            public SectionEntry event;
            public TripJob job;

            /**
             * A copy of canEdit taken when the row was built.
             */
            public boolean tripStarted;
            /**
             * The collapse state when the row was built; it is not updated by later setChecked
             * calls.
             */
            public boolean unchecked;

            public TripRow(final int type) {
                this.type = type;
            }

            public TripRow(final SectionEntry event) {
                this.type = TYPE_EVENT;
                this.event = event;
            }

            public TripRow(final TripJob job, final boolean tripStarted, final boolean unchecked) {
                this.type = TYPE_JOB;
                this.job = job;

                this.tripStarted = tripStarted;
                this.unchecked = unchecked;
            }
        }
    }

    /**
     * Registered in onStart and released in onStop or onDestroy. Each matching broadcast runs
     * refreshTrip, which reloads the data, collapses all rows and closes the activity if the trip
     * is gone.
     */
    public final class TripChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isAction(intent, "Broadcast.TRIP_CHANGE")) {
                refreshTrip();
            }
        }
    }
}
