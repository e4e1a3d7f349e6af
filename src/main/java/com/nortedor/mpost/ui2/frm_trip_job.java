/*
 * Shows one trip job as a list screen and moves it through statuses 0 to 5 in response to buttons,
 * dialogs and scanned tags. refreshState reloads the job, its contract and the contract keys from
 * storage, refills the JobAdapter and enables buttons for the current status. It runs on every
 * resume, after every status change, and on each TRIP_CHANGE broadcast while the screen is
 * resumed. In this class, only setTripStatus writes a new status: it queues an upload with a
 * timestamp and an optional GPS fix, persists the job and broadcasts the change. JobAdapter turns
 * the job into typed rows and keeps the state of its collapsible groups in its selectedKeys list,
 * while CountdownTask drives a five-second progress bar from a timer thread.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.EventQueries;
import app.sync.JobNotifications;
import app.sync.LabelProvider;
import app.sync.SoundPlayer;
import app.sync.TourManager;
import app.sync.TranslationManager;

import app.model2.AttachmentRef;
import app.model2.ChecklistEntry;
import app.model2.Flag;
import app.model2.Label;
import app.model2.LocationFix;
import app.model2.Report;
import app.model2.SectionEntry;

import app.model4.StripRecord;
import app.model4.TripContract;
import app.model4.TripContractKey;
import app.model4.TripJob;

import app.util.DeviceUtils;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.bus.MPostHelper;
import app.util.NfcPayloadParser;
import location.gps.GpsManager;

import app.ui.callbacks.DialogDismissListener;
import app.missions.ClickDispatcher;
import app.listeners.StatusBarActivity;
import app.listeners.TripJobCancelListener;
import app.listeners.TripJobClickListener;
import app.listeners.TripJobDialogListener;
import app.listeners.TripJobDismissListener;
import app.listeners.TripJobProgressListener;
import app.listeners.ProgressUpdater;

import app.view.ViewInflater;
import androidx.core.content.ContextCompat;
import app.tasks.PostLayoutTask;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.mpost.queued.action.SetTripJobStatusQAE;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the loaded job and contract, the dialog currently tracked, the trip-change receiver and
 * the status buttons. Lifecycle callbacks, listeners and refreshState reassign these fields.
 */
public class frm_trip_job extends StatusBarActivity {
    public static final int ZERO = 0;
    /**
     * Each refreshState call replaces this with a fresh instance, so a reference kept elsewhere
     * goes stale after a refresh. The adapter receives the new instance in the same step.
     */
    public TripJob tripJob;
    public TripContract tripSite;
    /**
     * The one dialog that dismissActiveDialog can close. startOrResume sets it, and it is null
     * when no dialog is tracked.
     */
    public AlertDialog activeDialog;
    public Timer refreshTimer;
    public TripChangeReceiver tripChangeReceiver;
    public View arriveButton;
    public View onsiteView;
    public View completeButton;
    public View pauseButton;
    public TextView statusText6;
    public View endButton;
    public View reportButton;
    public View tourButton;
    public View statusToggleButton;
    /**
     * True when a stored MobilePatrol strip record has an ObjectID equal to the contract guid.
     * When true, start and resume wait for a scan of that tag instead of changing status at once.
     */
    public boolean hasPatrolTag;
    public JobAdapter jobAdapter;

    @Override
    public final void onPopupClick(View anchorView) {
        finish();
    }

    @Override
    public final void onTagDiscovered(String tagContent, String tagTechnology) {
        StripRecord tagRecord;
        PrefStore prefStore = ServiceLocator.persistentConfig;
        StripRecord findUserTag = MPostHelper.findUserTag(tagContent);
        if (findUserTag == null && prefStore.hasKey(this, "AcceptReversedTagID")) {
            findUserTag = MPostHelper.findUserTag(NfcPayloadParser.reverseHexPairs(tagContent));
        }
        String tagType = findUserTag != null ? findUserTag.stripType : null;
        if (tagType == null) {
            tagType = "";
        }
        // A course strip starts a round only while the status is 3 and TOUR_ENABLED is stored. Its
        // non-empty objectId must resolve to a ChecklistEntry, and TourManager.startRound must
        // return non-null, before the course screen opens. NFC is the fallback for the technology
        // extra.
        if (tagType.equals("CourseStrip")) {
            if (this.tripJob.status == 3 && prefStore.hasKey(this, "TOUR_ENABLED")) {
                if (findUserTag == null) {
                    tagRecord = new StripRecord();
                } else {
                    tagRecord = findUserTag;
                }
                ChecklistEntry checklistEntry = !StringUtils.isEmpty(tagRecord.objectId) ? (ChecklistEntry) MPostHelper.instantiateWithString(ChecklistEntry.class, tagRecord.objectId) : null;
                if (checklistEntry != null && TourManager.startRound(checklistEntry, null) != null) {
                    Intent launchIntent = new Intent(this, frm_course_main.class);
                    launchIntent.putExtra("AutomaticTagScanId", findUserTag.reference);
                    String technology = findUserTag.technology;
                    launchIntent.putExtra("AutomaticTagScanTech", StringUtils.isEmpty(technology) ? "NFC" : technology);
                    startActivity(launchIntent);
                }
            }
        } else if (tagType.equals("IncidentStrip")) {
            if (prefStore.hasKey(this, "DAR_ENABLED")) {
                SoundPlayer.playAlert(this);
                if (findUserTag == null) {
                    tagRecord = new StripRecord();
                } else {
                    tagRecord = findUserTag;
                }
                AttachmentRef attachmentRef = !StringUtils.isEmpty(tagRecord.objectId) ? (AttachmentRef) MPostHelper.instantiateWithString(AttachmentRef.class, tagRecord.objectId) : null;
                if (attachmentRef != null) {
                    Report report = new Report(attachmentRef, null, StringUtils.getCurrentTime(this));
                    report.save();
                    Intent incidentIntent = new Intent(this, frm_darentry_main.class);
                    incidentIntent.putExtra("RoundIncidentOccurrenceId", report.getId());
                    startActivity(incidentIntent);
                }
            }
        } else if (tagType.equals("MobilePatrol")) {
            SoundPlayer.playAlert(this);
            if ((this.tripJob.status == 2 || this.tripJob.status == 4) && this.hasPatrolTag) {
                String tripSiteGuid = this.tripSite != null ? this.tripSite.guid : null;
                if (tripSiteGuid == null) {
                    tripSiteGuid = "";
                }
                if (tripSiteGuid.equals(findUserTag.objectId)) {
                    dismissActiveDialog();
                    AppBootstrap.broadcastTripJobStatus(this.tripJob.id);
                    Flag resumeFlag = new Flag();
                    resumeFlag.enabled = true;
                    setTripStatus(3, resumeFlag);
                } else {
                    Toast.makeText(AppBootstrap.appContext, TranslationManager.getTranslation(StringIds.mpost_tag_unexpected), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            int fallbackStringId = StringUtils.isEmpty(tagType) ? StringIds.mpost_menu_unknown_tag : StringIds.mpost_tag_unexpected;
            Toast.makeText(AppBootstrap.appContext, TranslationManager.getTranslation(fallbackStringId), Toast.LENGTH_LONG).show();
            SoundPlayer.playAlert(this);
        }
    }

    /**
     * Clears the field before calling dismiss, so anything that runs during dismissal already sees
     * no tracked dialog, and a second call returns at once.
     */
    public final void dismissActiveDialog() {
        if (this.activeDialog == null) {
            return;
        }
        AlertDialog dialog = this.activeDialog;
        this.activeDialog = null;
        dialog.dismiss();
    }

    /**
     * Asks for confirmation before ending. The yes button passes code 3 to TripJobDialogListener,
     * and the no button passes code 23 to DialogDismissListener.
     */
    public final void showEndConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_tripjob_end_confirm_message));
        builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_tripjob_end_confirm_title));
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new TripJobDialogListener(this, 3));
        builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(23));
        builder.create().show();
    }

    /**
     * Sets the status back to 1, broadcasting before the write. Coming from status 5, it also
     * clears signedOff and the selected ids. This matters because refreshState enables the status
     * toggle only when every tag is in selectedIds, so those choices start over.
     */
    public final void cancelOnsite() {
        AppBootstrap.broadcastTripJobStatus(this.tripJob.id);
        if (this.tripJob.status == 5) {
            this.tripJob.signedOff = false;
            this.tripJob.selectedIds.clear();
        }
        setTripStatus(1, null);
    }

    /**
     * Builds a confirmation dialog whose message depends on which of customer name and site
     * address are non-blank after trimming, picking one of four translated templates. Each present
     * value is HTML-escaped before it is wrapped in bold coloured markup, so characters such as <
     * or & in the data display literally instead of being read as tags.
     */
    public final void showOnsiteDialog() {
        String textTripJobName;
        String textCustomerName = this.tripJob.customerName;
        if (textCustomerName == null) {
            textTripJobName = "";
        } else {
            textTripJobName = textCustomerName;
        }
        String trimmedCustomerName = textTripJobName.trim();
        String textTripSiteName = this.tripJob.siteAddress;
        if (textTripSiteName == null) {
            textTripSiteName = "";
        }
        String trimmedTripSiteName = textTripSiteName.trim();
        boolean hasCustomerName = !StringUtils.isEmpty(trimmedCustomerName);
        boolean hasSiteName = !StringUtils.isEmpty(trimmedTripSiteName);
        String customerSnippet = "";
        String siteSnippet = "";
        if (hasCustomerName) {
            customerSnippet = "<b><font color='#00008c'>" + Html.escapeHtml(trimmedCustomerName) + "</font></b>";
        }
        if (hasSiteName) {
            siteSnippet = "<b><font color='#00008c'>" + Html.escapeHtml(trimmedTripSiteName) + "</font></b>";
        }
        String messageHtml;
        // Example: a customer name of "  North Depot " with a null address gives hasCustomerName
        // true and hasSiteName false. The customer-only template is then filled with the escaped
        // text "North Depot".
        if (hasCustomerName) {
            if (hasSiteName) {
                messageHtml = TranslationManager.getHtmlString(StringIds.mpost_tripjob_onsite_confirm_customer_address, customerSnippet, siteSnippet);
            } else {
                messageHtml = TranslationManager.getHtmlString(StringIds.mpost_tripjob_onsite_confirm_customer_only, customerSnippet);
            }
        } else if (hasSiteName) {
            messageHtml = TranslationManager.getHtmlString(StringIds.mpost_tripjob_onsite_confirm_address_only, siteSnippet);
        } else {
            messageHtml = TranslationManager.getHtmlString(StringIds.mpost_tripjob_onsite_confirm_no_info);
        }
        Spanned htmlMessage = Html.fromHtml(messageHtml);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setIcon(2131165620)
                .setTitle(TranslationManager.getTranslation(StringIds.mpost_tripjob_status_onsite))
                .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new TripJobDialogListener(this, 0))
                .setNeutralButton(TranslationManager.getTranslation(StringIds.mpost_cancel), new DialogDismissListener(21))
                .setOnCancelListener(new TripJobCancelListener(this, 0));
        // The progress bar's maximum of 5000 equals the 5000 ms span that CountdownTask measures
        // from its start to its deadline. The bar starts at 0 and TripJobProgressListener receives
        // it when the dialog is shown.
        View inflatedView = LayoutInflater.from(this).inflate(2131427392, null);
        ProgressBar countdownProgress = (ProgressBar) inflatedView.findViewById(2131231976);
        countdownProgress.setMax(5000);
        countdownProgress.setProgress(0);
        ((TextView) inflatedView.findViewById(2131231688)).setText(htmlMessage);
        builder.setView(inflatedView);
        AlertDialog alarmDialog = builder.create();
        // The show listener is attached before show is called, so it fires for this showing.
        alarmDialog.setOnShowListener(new TripJobProgressListener(this, countdownProgress));
        alarmDialog.show();
    }

    /**
     * Reloads everything from storage and redraws. The job id comes from the TripJobID long in
     * savedExtras; if no job loads, the activity finishes and nothing below runs. The adapter's
     * job, contract, keys and sections are replaced and every section id is marked in
     * selectedKeys. Rows are rebuilt before the buttons are updated from the fresh status.
     */
    public final void refreshState() {
        this.tripJob = new TripJob();
        if (!this.tripJob.loadByStringId(this, String.valueOf(this.savedExtras.getLong("TripJobID")))) {
            finish();
            return;
        }
        this.tripSite = new TripContract();
        this.tripSite.loadById(this, this.tripJob.tripContractId);
        // Requires a non-empty contract guid and a stored strip of Type MobilePatrol whose
        // ObjectID is that guid. The query result is only checked against null.
        this.hasPatrolTag = this.tripSite != null && !StringUtils.isEmpty(this.tripSite.guid) && DatabaseManager.queryOneWith(AppBootstrap.appContext, StripRecord.class, "Type=? AND ObjectID=?", new String[]{"MobilePatrol", this.tripSite.guid}, null) != null;
        JobAdapter adapter = this.jobAdapter;
        TripJob job = this.tripJob;
        TripContract contract = this.tripSite;
        adapter.tripJob = job;
        adapter.tripSite = contract;
        // The old keys are cleared before the new query is added, so rows from an earlier load
        // never stay behind.
        adapter.keys.clear();
        adapter.keys.addAll(DatabaseManager.queryAll(adapter.owner, TripContractKey.class, "FK_TripContract=?", String.valueOf(adapter.tripJob.tripContractId), null));
        adapter.sections = EventQueries.getEventsByIds(adapter.tripJob != null ? adapter.tripJob.tags : null);
        // Every section id is marked again after each reload. Because setRowSelected removes a key
        // before adding it, repeated refreshes never create duplicates.
        Iterator<SectionEntry> sectionIterator = adapter.sections.iterator();
        while (sectionIterator.hasNext()) {
            SectionEntry section = sectionIterator.next();
            adapter.setRowSelected(section.getId(), true);
        }
        adapter.rebuildRows();
        TripJob tripJob = this.tripJob;
        boolean isStatusAssigned = tripJob.status == 0;
        boolean isStatusRouting = tripJob.status == 1;
        boolean isStatusRunning = tripJob.status == 2;
        boolean isStatusRunningWork = tripJob.status == 3;
        boolean isStatusDaydream = tripJob.status == 4;
        boolean isStatusSigning = tripJob.status == 5;
        boolean hasSiteDriving = tripJob.siteLatitude != null && tripJob.siteLongitude != null;
        PrefStore prefStore = ServiceLocator.persistentConfig;
        // Arrive is enabled for status 0 or 4, or for status 5 while fewer occurrences are done
        // than scheduled. For example, done 2 of 3 leaves it enabled, and done 3 of 3 disables it.
        this.arriveButton.setEnabled(isStatusAssigned || isStatusDaydream || (isStatusSigning && tripJob.doneOccurrenceCount < tripJob.scheduledOccurrenceCount));
        // Exactly one of onsiteView and arriveButton is visible. onsiteView shows only for status
        // 1 with both site coordinates set, and arriveButton shows in every other case.
        this.onsiteView.setVisibility(isStatusRouting && hasSiteDriving ? View.VISIBLE : View.GONE);
        this.arriveButton.setVisibility((!isStatusRouting || !hasSiteDriving) ? View.VISIBLE : View.GONE);
        this.completeButton.setEnabled(isStatusRouting);
        this.pauseButton.setEnabled(isStatusRunning || isStatusDaydream);
        this.endButton.setEnabled(isStatusRunningWork);
        this.reportButton.setEnabled(isStatusRunningWork);
        this.tourButton.setEnabled(isStatusRunningWork && prefStore.hasKey(this, "TOUR_ENABLED"));

        // The toggle can be enabled only in status 3 and only when every tag of the job is in
        // selectedIds; a job with null tags passes the tag check. Example: tags A and B with only
        // A selected leave it disabled.
        boolean statusToggleEnabled;
        if (isStatusRunningWork) {
            statusToggleEnabled = true;
            TripJob currentJob = this.tripJob;
            if (currentJob != null && currentJob.tags != null) {
                HashSet selectedTags = currentJob.selectedIds;
                for (String tag : currentJob.tags) {
                    if (!selectedTags.contains(tag)) {
                        statusToggleEnabled = false;
                        break;
                    }
                }
            }
            // A closed job stays blocked until it is signed off
            if (statusToggleEnabled && this.tripJob.closed && !this.tripJob.signedOff) {
                statusToggleEnabled = false;
            }
        } else {
            statusToggleEnabled = false;
        }
        this.statusToggleButton.setEnabled(statusToggleEnabled);
        // The start label reads "resume" only in status 4.
        this.statusText6.setText(TranslationManager.getTranslation(isStatusDaydream ? StringIds.mpost_tripjob_status_resume : StringIds.mpost_tripjob_status_start));
    }

    /**
     * Writes newStatus into the job and queues a SetTripJobStatusQAE with the job id, done count,
     * status, current time, an optional location fix and the given Flag, which may be null. For
     * status 5 the queued count is the value before the increment that follows, so the third
     * completion sends 2 and stores 3. The job is then persisted and TRIP_CHANGE is broadcast. For
     * status 5 the alarm notification is also updated before the final refresh.
     */
    public final void setTripStatus(int newStatus, Flag selectedStatus) {
        this.tripJob.status = newStatus;
        Date statusDate = StringUtils.getCurrentTime(this);
        TrackPoint freshFix = GpsManager.getFreshFix(null);
        LocationFix fix = null;
        // With no fresh GPS fix the upload carries a null location. Otherwise the fix takes the
        // track point's coordinates and uses its end time as the fix time.
        if (freshFix != null) {
            fix = new LocationFix();
            fix.latitude = freshFix.latitude;
            fix.longitude = freshFix.longitude;
            fix.time = freshFix.endTime;
        }
        MPostHelper.requestUpload(new SetTripJobStatusQAE(this.tripJob.id, this.tripJob.doneOccurrenceCount, this.tripJob.status, statusDate, fix, selectedStatus));
        if (newStatus == 5) {
            TripJob tripJob = this.tripJob;
            tripJob.doneOccurrenceCount++;
        }
        // Persisting before the broadcast and refresh is needed because refreshState reloads the
        // job from storage and would otherwise read the old status and count.
        this.tripJob.updateFromContext(this);
        StringUtils.sendBroadcast(this, "Broadcast.TRIP_CHANGE", null);
        if (newStatus == 5) {
            JobNotifications.updateAlarmNotification(false);
        }
        // refreshState also runs from TripChangeReceiver while that receiver is registered, so a
        // status change made while resumed redraws more than once.
        refreshState();
    }

    /**
     * Without a patrol tag, the job moves straight to status 3. With one, a cancelable scan prompt
     * is shown and kept in activeDialog. The status changes only when onTagDiscovered sees the
     * matching MobilePatrol tag and closes this prompt. The prompt's two buttons pass codes 1 and
     * 2 to TripJobDialogListener.
     */
    public final void startOrResume() {
        if (this.hasPatrolTag) {
            // Any earlier prompt is closed first, so activeDialog tracks at most one dialog.
            dismissActiveDialog();
            int startLabelId = this.tripJob.status == 4 ? StringIds.mpost_tripjob_status_resume : StringIds.mpost_tripjob_status_start;
            View dialogView = LayoutInflater.from(this).inflate(2131427393, null);
            this.activeDialog = new AlertDialog.Builder(this).setCancelable(true)
                    .setTitle(TranslationManager.getTranslation(startLabelId))
                    .setView(dialogView)
                    .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_cancel), new TripJobDialogListener(this, 1))
                    .setNeutralButton(TranslationManager.getTranslation(StringIds.mpost_tripjob_cannot_scan), new TripJobDialogListener(this, 2))
                    .setOnCancelListener(new TripJobCancelListener(this, 1))
                    .setOnDismissListener(new TripJobDismissListener(this))
                    .create();
            this.activeDialog.show();
        } else {
            AppBootstrap.broadcastTripJobStatus(this.tripJob.id);
            setTripStatus(3, null);
        }
    }

    /**
     * Unregisters the receiver and nulls the field so that onResume registers a fresh one.
     * Broadcasts sent while paused are therefore missed, which the unconditional refresh in
     * onResume makes up for.
     */
    @Override
    public final void onPause() {
        if (this.tripChangeReceiver != null) {
            StringUtils.unregisterReceiver(this, this.tripChangeReceiver);
            this.tripChangeReceiver = null;
        }
        super.onPause();
    }

    /**
     * Refreshes before registering the receiver, so the screen matches storage on return even when
     * changes happened while paused.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshState();
        if (this.tripChangeReceiver == null) {
            this.tripChangeReceiver = new TripChangeReceiver();
            StringUtils.registerReceiver(this, "Broadcast.TRIP_CHANGE", this.tripChangeReceiver);
        }
    }

    /**
     * Looks up the status buttons, gives each a TripJobClickListener with its own code from 0 to
     * 7, and attaches a JobAdapter to the list. No job is loaded here. The first refreshState call
     * comes from onResume and needs jobAdapter to be set already.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(2131427601);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_tripjob_title);
        this.arriveButton = findViewById(2131232254);
        this.onsiteView = findViewById(2131232253);
        this.completeButton = findViewById(2131232255);
        this.pauseButton = findViewById(2131232258);
        this.statusText6 = (TextView) findViewById(2131232259);
        this.endButton = findViewById(2131232260);
        this.reportButton = findViewById(2131232256);
        this.tourButton = findViewById(2131232262);
        this.statusToggleButton = findViewById(2131232248);
        ListView jobListView = (ListView) findViewById(2131231517);
        this.arriveButton.setOnClickListener(new TripJobClickListener(this, 0));
        this.onsiteView.setOnClickListener(new TripJobClickListener(this, 1));
        this.completeButton.setOnClickListener(new TripJobClickListener(this, 2));
        this.pauseButton.setOnClickListener(new TripJobClickListener(this, 3));
        this.endButton.setOnClickListener(new TripJobClickListener(this, 4));
        this.reportButton.setOnClickListener(new TripJobClickListener(this, 5));
        this.tourButton.setOnClickListener(new TripJobClickListener(this, 6));
        this.statusToggleButton.setOnClickListener(new TripJobClickListener(this, 7));
        this.jobAdapter = new JobAdapter(this);
        jobListView.setAdapter(this.jobAdapter);
        // Only group headers (kind 2) and section rows (kind 12) react to taps. Every other kind
        // returns before the rows are rebuilt.
        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JobAdapter adapter = frm_trip_job.this.jobAdapter;
                JobAdapter.ListItem listItem = (JobAdapter.ListItem) adapter.items.get(position);
                switch (listItem.kind) {
                    // Every section id is put back into selectedKeys, and then the tapped group
                    // key is flipped: a key in the list is removed, and an absent key is added.
                    // rebuildRows shows a group's content only when its key is absent, so a tap on
                    // a collapsed Description header expands it.
                    case 2: {
                        ArrayList<String> selectedKeys = adapter.selectedKeys;
                        if (adapter.sections != null) {
                            for (SectionEntry section : (ArrayList<SectionEntry>) adapter.sections) {
                                adapter.setRowSelected(section.getId(), true);
                            }
                        }
                        if (listItem.section != null) {
                            JobAdapter.SelectableItem selectableItem = listItem.section;
                            adapter.setRowSelected(selectableItem.getRecordKey(), !selectedKeys.contains(selectableItem.getRecordKey()));
                            break;
                        }
                        break;
                    }
                    // sectionSelected is read before the reset, so it records whether the tapped
                    // id was absent. After every section is marked, a tapped id that had been
                    // present is removed, and a tapped id that was absent stays marked. Example:
                    // with X absent and Y present, tapping Y leaves X present and Y absent.
                    case 12: {
                        SectionEntry contractItem = listItem.contractItem;
                        boolean sectionSelected = !adapter.selectedKeys.contains(contractItem.getId());
                        if (adapter.sections != null) {
                            Iterator<SectionEntry> sectionIterator = adapter.sections.iterator();
                            while (sectionIterator.hasNext()) {
                                SectionEntry section = sectionIterator.next();
                                adapter.setRowSelected(section.getId(), true);
                            }
                        }
                        if (!sectionSelected) {
                            adapter.setRowSelected(contractItem.getId(), false);
                            break;
                        }
                        break;
                    }
                    default:
                        return;
                }
                // Only the two handled kinds reach this rebuild, which also calls
                // notifyDataSetChanged.
                adapter.rebuildRows();
            }
        });
    }

    /**
     * Timer task for a fixed five-second countdown measured from construction. Each run posts a
     * ProgressUpdater with the elapsed milliseconds to the main looper, because Timer runs tasks
     * on its own thread and views belong to the main thread. Once the deadline is reached, it
     * posts PostLayoutTask with code 11 instead and cancels itself, so no further runs follow.
     */
    public static final class CountdownTask extends TimerTask {
        public final Button button;
        public final ProgressBar progressBar;
        public final long startMillis;
        public final long deadlineMillis;

        public CountdownTask(Button completeButton, ProgressBar progressBar) {
            this.button = completeButton;
            this.progressBar = progressBar;
            this.startMillis = System.currentTimeMillis();
            this.deadlineMillis = this.startMillis + 5000L;
        }

        @Override
        public final void run() {
            long currentMillis = System.currentTimeMillis();
            if (currentMillis >= this.deadlineMillis) {
                new Handler(Looper.getMainLooper()).post(new PostLayoutTask(11, this));
                cancel();
                return;
            }
            // Example: a run 1200 ms after construction posts 1200, which is 24 percent of the
            // 5000 ms span.
            long elapsedMillis = currentMillis - this.startMillis;
            new Handler(Looper.getMainLooper()).post(new ProgressUpdater(this, elapsedMillis));
        }
    }

    /**
     * Flattens the job into ListItem rows whose kind is also the view type. Collapsible groups are
     * tracked by key in selectedKeys: rebuildRows shows a group's content only when its key is
     * absent. The same list marks section rows as selected for styling. The five click listeners
     * forward to the owning activity.
     */
    public static final class JobAdapter extends BaseAdapter {
        /**
         * TripContractKey records for the job's contract, refilled by refreshState.
         */
        public final ArrayList keys;
        public final View.OnClickListener endListener;
        public final View.OnClickListener onsiteListener;
        public final ArrayList items;
        /**
         * Holds each key at most once; see setRowSelected.
         */
        public final ArrayList<String> selectedKeys;
        /**
         * SectionEntry list for the job's tags, replaced on each refresh. It may be null, which
         * the item click handler checks.
         */
        public ArrayList sections;
        public final frm_trip_job owner;
        public TripJob tripJob;
        public TripContract tripSite;
        public final View.OnClickListener pauseListener;
        public final View.OnClickListener startListener;
        public final View.OnClickListener arriveListener;
        /**
         * Shared by the select button of every section row; each row's SectionEntry is stored as
         * that button's tag.
         */
        public final ClickDispatcher rowClickListener;

        /**
         * A group header row. It holds the key stored in selectedKeys, the translated title, and
         * checked, which rebuildRows sets to true when the key is absent, meaning the group is
         * expanded.
         */
        public static final class SelectableItem implements LabelProvider {
            public final String key;
            public final String title;
            public final boolean checked;

            public SelectableItem(String key, String title, boolean checked) {
                this.key = key;
                this.title = title;
                this.checked = checked;
            }

            @Override
            public final String getRecordKey() {
                return this.key;
            }
        }

        /**
         * One row of the list. Only the field matching kind is set: keyItem for 8, taskItem for
         * 10, contractItem for 12 and section for 2.
         */
        public static final class ListItem {
            public int kind;
            public TripContractKey keyItem;
            public Label taskItem;
            public SectionEntry contractItem;
            public SelectableItem section;

            public ListItem(int kind) {
                this.kind = kind;
            }

            public ListItem(SelectableItem section) {
                this.kind = 2;
                this.section = section;
            }

            public ListItem() {
            }
        }

        /**
         * Starts with Description, Tasks, Contract, Alarm, Site, Keys and Assets in selectedKeys,
         * so those groups begin collapsed. AlarmInfos is absent and therefore begins expanded.
         * owner is assigned after the listeners are created, which works because the listeners
         * read it only when clicked.
         */
        public JobAdapter(frm_trip_job ownerActivity) {
            this.keys = new ArrayList();
            this.items = new ArrayList();
            this.selectedKeys = new ArrayList<>();
            this.arriveListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    JobAdapter.this.owner.cancelOnsite();
                }
            };
            this.onsiteListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    JobAdapter.this.owner.showOnsiteDialog();
                }
            };
            this.startListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    JobAdapter.this.owner.startOrResume();
                }
            };
            this.pauseListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    JobAdapter.this.owner.setTripStatus(4, null);
                }
            };
            this.endListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    JobAdapter.this.owner.showEndConfirmDialog();
                }
            };
            this.rowClickListener = new ClickDispatcher(15, this);
            this.owner = ownerActivity;
            setRowSelected("Description", true);
            setRowSelected("Tasks", true);
            setRowSelected("Contract", true);
            setRowSelected("Alarm", true);
            setRowSelected("Site", true);
            setRowSelected("Keys", true);
            setRowSelected("Assets", true);
        }

        /**
         * Removing first and then adding only when selected keeps each key at most once. Re-adding
         * a key that is present moves it to the end, and removing an absent key does nothing.
         */
        public final void setRowSelected(String key, boolean selected) {
            this.selectedKeys.remove(key);
            if (selected) {
                this.selectedKeys.add(key);
            }
        }

        /**
         * Rebuilds all rows from tripJob in a fixed order: the kind 0 header, then description,
         * tasks, sections, alarm infos, summary, keys and alarm details. Each group starts with a
         * kind 1 row and appears only when its data is present. With a null tripJob the list stays
         * empty. Example: a fresh adapter and a status 0 job with a description and two tasks
         * yield five rows, with both groups collapsed.
         */
        public final void rebuildRows() {
            boolean isDone;
            this.items.clear();
            if (this.tripJob != null) {
                this.items.add(new ListItem(0));
                if (!StringUtils.isEmpty(this.tripJob.description)) {
                    this.items.add(new ListItem(1));
                    boolean selectedDescription = !this.selectedKeys.contains("Description");
                    this.items.add(new ListItem(new SelectableItem("Description", TranslationManager.getTranslation(StringIds.mpost_tripjob_description), selectedDescription)));
                    if (selectedDescription) {
                        this.items.add(new ListItem(3));
                    }
                }
                List<Label> attachedItems = this.tripJob.attachedItems;
                if (attachedItems != null && !attachedItems.isEmpty()) {
                    this.items.add(new ListItem(1));
                    boolean selectedTasks = !this.selectedKeys.contains("Tasks");
                    this.items.add(new ListItem(new SelectableItem("Tasks", TranslationManager.getTranslation(StringIds.mpost_tripjob_tasks), selectedTasks)));
                    if (selectedTasks) {
                        Iterator task = attachedItems.iterator();
                        while (task.hasNext()) {
                            Label taskItem = (Label) task.next();
                            ListItem listItem = new ListItem();
                            listItem.kind = 10;
                            listItem.taskItem = taskItem;
                            this.items.add(listItem);
                        }
                    }
                }
                boolean showTagInfo;
                // Section rows appear only in status 1, 2 or 3. They have no collapsible header
                // and are always listed in full.
                if (this.tripJob.status == 1 || this.tripJob.status == 2 || this.tripJob.status == 3) {
                    showTagInfo = true;
                } else {
                    showTagInfo = false;
                }
                ArrayList tagItems = showTagInfo ? this.sections : null;
                if (showTagInfo && tagItems != null && !tagItems.isEmpty()) {
                    this.items.add(new ListItem(1));
                    Iterator tagIterator = tagItems.iterator();
                    while (tagIterator.hasNext()) {
                        SectionEntry section = (SectionEntry) tagIterator.next();
                        ListItem sectionRow = new ListItem();
                        sectionRow.kind = 12;
                        sectionRow.contractItem = section;
                        this.items.add(sectionRow);
                    }
                }
                // Alarm infos need the type to be exactly "Alarm" plus at least one of a
                // description, a receive date or a receiver. Putting the literal on the left of
                // equals lets a null type pass without error.
                if ((!StringUtils.isEmpty(this.tripJob.alarmDescription) || this.tripJob.alarmReceiveDate != null || !StringUtils.isEmpty(this.tripJob.alarmReceivedBy)) && "Alarm".equals(this.tripJob.type)) {
                    this.items.add(new ListItem(1));
                    boolean selectedAlarmInfo = !this.selectedKeys.contains("AlarmInfos");
                    this.items.add(new ListItem(new SelectableItem("AlarmInfos", TranslationManager.getTranslation(StringIds.mpost_tripjob_alarm_infos), selectedAlarmInfo)));
                    if (selectedAlarmInfo) {
                        this.items.add(new ListItem(9));
                    }
                }
                // The summary group uses the Assets key, so it starts collapsed.
                if (!StringUtils.isEmpty(this.tripJob.summary)) {
                    this.items.add(new ListItem(1));
                    boolean selectedSummary = !this.selectedKeys.contains("Assets");
                    this.items.add(new ListItem(new SelectableItem("Assets", TranslationManager.getTranslation(StringIds.mpost_tripjob_assets), selectedSummary)));
                    if (selectedSummary) {
                        this.items.add(new ListItem(11));
                    }
                }
                if (!this.keys.isEmpty()) {
                    this.items.add(new ListItem(1));
                    boolean selectedKeys = !this.selectedKeys.contains("Keys");
                    this.items.add(new ListItem(new SelectableItem("Keys", TranslationManager.getTranslation(StringIds.mpost_tripjob_keys), selectedKeys)));
                    if (selectedKeys) {
                        Iterator keyIterator = this.keys.iterator();
                        while (keyIterator.hasNext()) {
                            TripContractKey tripContractKey = (TripContractKey) keyIterator.next();
                            ListItem keyRow = new ListItem();
                            keyRow.kind = 8;
                            keyRow.keyItem = tripContractKey;
                            this.items.add(keyRow);
                        }
                    }
                }
                // Alarm details need at least one alarm text field set or non-zero flags, and in
                // addition status 3. In any other status the group is skipped even when data
                // exists.
                if (!StringUtils.isEmpty(this.tripJob.alarmCentral) || this.tripJob.alarmTypeFlags != 0 || !StringUtils.isEmpty(this.tripJob.alarmSystem) || !StringUtils.isEmpty(this.tripJob.alarmLocation) || !StringUtils.isEmpty(this.tripJob.alarmKeyboardLocation) || !StringUtils.isEmpty(this.tripJob.alarmCodeArm) || !StringUtils.isEmpty(this.tripJob.alarmCodeDisarm) || !StringUtils.isEmpty(this.tripJob.alarmResetCode) || !StringUtils.isEmpty(this.tripJob.alarmAccessCode)) {
                    if (this.tripJob.status == 3) {
                        isDone = true;
                    } else {
                        isDone = false;
                    }
                    if (isDone) {
                        this.items.add(new ListItem(1));
                        boolean selectedAlarmInfo2 = !this.selectedKeys.contains("Alarm");
                        this.items.add(new ListItem(new SelectableItem("Alarm", TranslationManager.getTranslation(StringIds.mpost_tripjob_alarm), selectedAlarmInfo2)));
                        if (selectedAlarmInfo2) {
                            this.items.add(new ListItem(5));
                        }
                    }
                }
            }
            // Called even when tripJob is null, so an attached list is cleared.
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Returning kind means ListView hands back only recycled views of the same kind. This
         * requires every kind to be below getViewTypeCount.
         */
        @Override
        public final int getItemViewType(int position) {
            return ((ListItem) this.items.get(position)).kind;
        }

        /**
         * 13 covers kinds 0 through 12.
         */
        @Override
        public final int getViewTypeCount() {
            return 13;
        }

        /**
         * Reuses the recycled view when one is given; otherwise it inflates the layout for the
         * row's kind. An unknown kind gives layout 0, no inflation and a null return. The view is
         * then filled from the ListItem or from the adapter's job and contract, with each optional
         * field's container hidden when its value is empty.
         */
        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            View techCellBox;
            View techValue;
            View validTillBox;
            int layoutId;
            ListItem listItem = (ListItem) this.items.get(position);
            int itemType = listItem.kind;
            if (view != null) {
                techCellBox = view;
            } else {
                switch (itemType) {
                    case 0:
                        layoutId = 2131427873;
                        break;
                    case 1:
                        layoutId = 2131427675;
                        break;
                    case 2:
                        layoutId = 2131427870;
                        break;
                    case 3:
                        layoutId = 2131427867;
                        break;
                    case 4:
                        layoutId = 2131427866;
                        break;
                    case 5:
                        layoutId = 2131427862;
                        break;
                    case 6:
                        layoutId = 2131427871;
                        break;
                    case 7:
                        layoutId = 2131427865;
                        break;
                    case 8:
                        layoutId = 2131427869;
                        break;
                    case 9:
                        layoutId = 2131427863;
                        break;
                    case 10:
                        layoutId = 2131427872;
                        break;
                    case 11:
                        layoutId = 2131427864;
                        break;
                    case 12:
                        layoutId = 2131427868;
                        break;
                    default:
                        layoutId = 0;
                        break;
                }
                if (layoutId != 0) {
                    techCellBox = ViewInflater.inflate(parent, layoutId, parent, false);
                } else {
                    techCellBox = view;
                }
            }
            if (techCellBox != null) {
                switch (itemType) {
                    case 0:
                        TextView tripJobNameView = (TextView) techCellBox.findViewById(2131231759);
                        TextView tripJobDetailsView = (TextView) techCellBox.findViewById(2131231104);
                        TextView tripJobTimeView = (TextView) techCellBox.findViewById(2131232393);
                        TextView tripJobDurationView = (TextView) techCellBox.findViewById(2131231147);
                        // Duration is shown in whole minutes by integer division, so 150 seconds
                        // shows as 2.
                        if (this.tripJob != null) {
                            tripJobNameView.setText(this.tripJob.name);
                            String contractInfo = this.tripSite != null ? StringUtils.joinWith(this.tripSite.number, this.tripSite.taskId, " - ") : null;
                            String tripJobDetails = StringUtils.joinWith(StringUtils.joinWith(StringUtils.joinWith(this.tripJob.customerName, contractInfo, "\n"), this.tripJob.siteAddress, "\n\n"), this.tripJob.sitePhone, "\n\n");
                            tripJobDetailsView.setText(tripJobDetails);
                            tripJobDetailsView.setVisibility(StringUtils.isEmpty(tripJobDetails) ? View.GONE : View.VISIBLE);
                            tripJobTimeView.setText(MPostHelper.formatTime(this.tripJob.scheduledStartDate) + " - " + MPostHelper.formatTime(this.tripJob.scheduledEndDate));
                            tripJobDurationView.setText(MPostHelper.formatSignedDuration(this.tripJob.durationSeconds / 60));
                            break;
                        }
                        break;
                    case 2:
                        ImageView selectionMarkerImage = (ImageView) techCellBox.findViewById(2131231235);
                        TextView selectableLabel = (TextView) techCellBox.findViewById(2131232126);
                        SelectableItem selectableItem = listItem.section;
                        if (selectableItem != null) {
                            // The marker image follows checked, so it shows whether the group is
                            // expanded or collapsed.
                            selectionMarkerImage.setImageResource(selectableItem.checked ? 2131165315 : 2131165313);
                            selectableLabel.setText(selectableItem.title);
                            break;
                        }
                        break;
                    case 3:
                        TextView descriptionView = (TextView) techCellBox.findViewById(2131231098);
                        if (this.tripJob != null) {
                            descriptionView.setText(this.tripJob.description);
                        }
                        break;
                    case 4:
                        validTillBox = techCellBox.findViewById(2131231068);
                        TextView validTillValueRef1 = (TextView) techCellBox.findViewById(2131231069);
                        View techValueAbrirale = techCellBox.findViewById(2131231045);
                        TextView techValueRef1 = (TextView) techCellBox.findViewById(2131231046);
                        techValue = techCellBox.findViewById(2131231047);
                        TextView techValueRef2 = (TextView) techCellBox.findViewById(2131231048);
                        if (this.tripJob != null) {
                            validTillBox.setVisibility(StringUtils.isEmpty(this.tripJob.customerName) ? View.GONE : View.VISIBLE);
                            validTillValueRef1.setText(this.tripJob.customerName);
                            String contractCustomerNumber = this.tripSite != null ? this.tripSite.number : null;
                            String contractTaskId = this.tripSite != null ? this.tripSite.taskId : null;
                            techValueAbrirale.setVisibility(StringUtils.isEmpty(contractCustomerNumber) ? View.GONE : View.VISIBLE);
                            techValueRef1.setText(contractCustomerNumber);
                            techValue.setVisibility(StringUtils.isEmpty(contractTaskId) ? View.GONE : View.VISIBLE);
                            techValueRef2.setText(contractTaskId);
                            break;
                        }
                        break;
                    case 5:
                        validTillBox = techCellBox.findViewById(2131230952);
                        TextView techValueRef3 = (TextView) techCellBox.findViewById(2131230953);
                        View validTillValue2 = techCellBox.findViewById(2131232481);
                        TextView validTillValueRef2 = (TextView) techCellBox.findViewById(2131232483);
                        View techValue2 = techCellBox.findViewById(2131232283);
                        TextView techValueRef4 = (TextView) techCellBox.findViewById(2131232284);
                        techValue = techCellBox.findViewById(2131231544);
                        TextView techValueRef5 = (TextView) techCellBox.findViewById(2131231545);
                        View techValueAbrirale2 = techCellBox.findViewById(2131231487);
                        TextView techValueRef6 = (TextView) techCellBox.findViewById(2131231488);
                        View techValueAbrir = techCellBox.findViewById(2131230999);
                        TextView techValueRef7 = (TextView) techCellBox.findViewById(2131231000);
                        View techValueAlarma = techCellBox.findViewById(2131231001);
                        TextView techValueRef8 = (TextView) techCellBox.findViewById(2131231002);
                        View techValueClose = techCellBox.findViewById(2131231003);
                        TextView techValueRef9 = (TextView) techCellBox.findViewById(2131231004);
                        View techValueAlarmClose = techCellBox.findViewById(2131230997);
                        TextView techValueRef10 = (TextView) techCellBox.findViewById(2131230998);
                        if (this.tripJob != null) {
                            validTillBox.setVisibility(StringUtils.isEmpty(this.tripJob.alarmCentral) ? View.GONE : View.VISIBLE);
                            techValueRef3.setText(this.tripJob.alarmCentral);
                            validTillValue2.setVisibility(this.tripJob.alarmTypeFlags != 0 ? View.VISIBLE : View.GONE);
                            // Flags are shown as their decimal number, and their container is
                            // visible only when the value is non-zero.
                            validTillValueRef2.setText(String.valueOf(this.tripJob.alarmTypeFlags));
                            techValue2.setVisibility(StringUtils.isEmpty(this.tripJob.alarmSystem) ? View.GONE : View.VISIBLE);
                            techValueRef4.setText(this.tripJob.alarmSystem);
                            techValue.setVisibility(StringUtils.isEmpty(this.tripJob.alarmLocation) ? View.GONE : View.VISIBLE);
                            techValueRef5.setText(this.tripJob.alarmLocation);
                            techValueAbrirale2.setVisibility(StringUtils.isEmpty(this.tripJob.alarmKeyboardLocation) ? View.GONE : View.VISIBLE);
                            techValueRef6.setText(this.tripJob.alarmKeyboardLocation);
                            techValueAbrir.setVisibility(StringUtils.isEmpty(this.tripJob.alarmCodeArm) ? View.GONE : View.VISIBLE);
                            techValueRef7.setText(this.tripJob.alarmCodeArm);
                            techValueAlarma.setVisibility(StringUtils.isEmpty(this.tripJob.alarmCodeDisarm) ? View.GONE : View.VISIBLE);
                            techValueRef8.setText(this.tripJob.alarmCodeDisarm);
                            techValueClose.setVisibility(StringUtils.isEmpty(this.tripJob.alarmResetCode) ? View.GONE : View.VISIBLE);
                            techValueRef9.setText(this.tripJob.alarmResetCode);
                            techValueAlarmClose.setVisibility(StringUtils.isEmpty(this.tripJob.alarmAccessCode) ? View.GONE : View.VISIBLE);
                            techValueRef10.setText(this.tripJob.alarmAccessCode);
                            break;
                        }
                        break;
                    case 6:
                        View siteNameBox = techCellBox.findViewById(2131231756);
                        TextView siteNameValue = (TextView) techCellBox.findViewById(2131231759);
                        View addressBox = techCellBox.findViewById(2131230818);
                        TextView techValueRef11 = (TextView) techCellBox.findViewById(2131230819);
                        View techValueAbrir2 = techCellBox.findViewById(2131231941);
                        TextView techValueRef12 = (TextView) techCellBox.findViewById(2131231942);
                        if (this.tripJob != null) {
                            siteNameBox.setVisibility(StringUtils.isEmpty(this.tripJob.siteName) ? View.GONE : View.VISIBLE);
                            siteNameValue.setText(this.tripJob.siteName);
                            addressBox.setVisibility(StringUtils.isEmpty(this.tripJob.siteAddress) ? View.GONE : View.VISIBLE);
                            techValueRef11.setText(this.tripJob.siteAddress);
                            techValueAbrir2.setVisibility(StringUtils.isEmpty(this.tripJob.sitePhone) ? View.GONE : View.VISIBLE);
                            techValueRef12.setText(this.tripJob.sitePhone);
                            break;
                        }
                        break;
                    case 7:
                        View tripJobArriveButton = techCellBox.findViewById(2131232254);
                        View tripJobOnsiteButton = techCellBox.findViewById(2131232255);
                        View tripJobStartButton = techCellBox.findViewById(2131232258);
                        TextView tripJobStatusText = (TextView) techCellBox.findViewById(2131232259);
                        View tripJobEndButton = techCellBox.findViewById(2131232260);
                        View tripJobStatusButton = techCellBox.findViewById(2131232248);
                        if (this.tripJob != null) {
                            boolean statusAssigned = this.tripJob.status == 0;
                            boolean statusRouting = this.tripJob.status == 1;
                            boolean statusRunning = this.tripJob.status == 2;
                            boolean statusRunningWork = this.tripJob.status == 3;
                            boolean statusDaydream = this.tripJob.status == 4;
                            boolean statusSigning = this.tripJob.status == 5;
                            tripJobArriveButton.setEnabled(statusAssigned || statusDaydream || (statusSigning && this.tripJob.doneOccurrenceCount < this.tripJob.scheduledOccurrenceCount));
                            tripJobOnsiteButton.setEnabled(statusRouting);
                            tripJobStartButton.setEnabled(statusRunning || statusDaydream);
                            tripJobEndButton.setEnabled(statusRunningWork);
                            tripJobStatusButton.setEnabled(statusRunningWork);
                            tripJobStatusText.setText(TranslationManager.getTranslation(statusDaydream ? StringIds.mpost_tripjob_status_resume : StringIds.mpost_tripjob_status_start));
                        }
                        tripJobArriveButton.setOnClickListener(this.arriveListener);
                        tripJobOnsiteButton.setOnClickListener(this.onsiteListener);
                        tripJobStartButton.setOnClickListener(this.startListener);
                        tripJobEndButton.setOnClickListener(this.pauseListener);
                        tripJobStatusButton.setOnClickListener(this.endListener);
                        break;
                    case 8:
                        TextView tripContractKeyValueView = (TextView) techCellBox.findViewById(2131231080);
                        TripContractKey key = listItem.keyItem;
                        String keyLocationName = key.locationName;
                        String keyLocationStreet = StringUtils.joinWith(key.locationStreetNr, key.locationStreet, " ");
                        String keyLocationZipCity = StringUtils.joinWith(key.locationZipCode, key.locationCity, " ");
                        String keyLocation = StringUtils.joinWith(StringUtils.joinWith(keyLocationName, keyLocationStreet, "\n"), keyLocationZipCity, "\n");
                        // The cabinet number and key position are numeric and pass through
                        // String.valueOf, so they always contribute text even when the string
                        // fields are empty.
                        String keyVault = StringUtils.joinWith(key.vaultName, StringUtils.joinWith(StringUtils.joinWith(StringUtils.joinWith(key.vaultNumber, String.valueOf(key.vaultCabinetNr), ", "), String.valueOf(key.vaultKeyPosition), ", "), key.number, ", "), "\n");
                        tripContractKeyValueView.setText(StringUtils.joinWith(StringUtils.joinWith(key.name, keyLocation, "\n\n"), keyVault, "\n\n"));
                        break;
                    case 9:
                        TextView tripJobAlarmInfosDescriptionView = (TextView) techCellBox.findViewById(2131231098);
                        TextView tripJobAlarmInfosTimeView = (TextView) techCellBox.findViewById(2131231998);
                        TextView tripJobAlarmInfosReceiverView = (TextView) techCellBox.findViewById(2131231999);
                        if (this.tripJob != null) {
                            tripJobAlarmInfosDescriptionView.setText(this.tripJob.alarmDescription);
                            Date alarmDate = this.tripJob.alarmReceiveDate;
                            // A missing date or receiver sets null text, which clears any value
                            // left in a recycled view.
                            tripJobAlarmInfosTimeView.setText(alarmDate != null ? TranslationManager.getTranslation(StringIds.mpost_tripjob_alarm_received_at) + " " + MPostHelper.formatDateShort(alarmDate) + " " + MPostHelper.formatTime(alarmDate) : null);
                            tripJobAlarmInfosReceiverView.setText(StringUtils.isEmpty(this.tripJob.alarmReceivedBy) ? null : TranslationManager.getTranslation(StringIds.mpost_tripjob_alarm_received_by) + " " + this.tripJob.alarmReceivedBy);
                            break;
                        }
                        break;
                    case 10:
                        ((TextView) techCellBox.findViewById(2131232351)).setText(listItem.taskItem.text);
                        break;
                    case 11:
                        TextView summaryView = (TextView) techCellBox.findViewById(2131230847);
                        if (this.tripJob != null) {
                            summaryView.setText(this.tripJob.summary);
                        }
                        break;
                    case 12:
                        // Styles a section row by two states. It is selected when its id is in
                        // selectedKeys, and locked when the job's selectedIds contains that id.
                        // Locked sets the lock image and overrides the text colour, and either
                        // state hides the divider.
                        View techCell = techCellBox.findViewById(2131230893);
                        View techStripe = techCellBox.findViewById(2131230882);
                        ImageView techLock = (ImageView) techCellBox.findViewById(2131232250);
                        TextView techCode = (TextView) techCellBox.findViewById(2131231759);
                        final View techDivider = techCellBox.findViewById(2131230923);
                        final View techSelectButton = techCellBox.findViewById(2131230785);
                        SectionEntry contractItem = listItem.contractItem;
                        final String contractStripMapKey = contractItem.getId();
                        final boolean isSelected = this.selectedKeys.contains(contractStripMapKey);
                        final boolean isUnselected = !isSelected;
                        int scrollToCellTop = Math.round(DeviceUtils.dpToPx(8.0f, this.owner));
                        final int padY = Math.round(DeviceUtils.dpToPx(6.0f, this.owner));
                        final int cellPadding = Math.round(DeviceUtils.dpToPx(2.0f, this.owner));
                        // An unselected row gets 2 dp inner padding on all sides, plus 6 dp
                        // horizontal and 8 dp vertical padding on the outer box. A selected row
                        // gets no inner padding and 8 dp horizontal outer padding.
                        int padX = isUnselected ? cellPadding : 0;
                        techCell.setPadding(padX, padX, padX, padX);
                        // Selected rows get wider side padding and no vertical padding
                        int containerPadX = isSelected ? scrollToCellTop : padY;
                        if (isSelected) {
                            scrollToCellTop = 0;
                        }
                        techCellBox.setPadding(containerPadX, scrollToCellTop, containerPadX, scrollToCellTop);
                        techStripe.setBackgroundColor(ContextCompat.getColor(this.owner, isUnselected ? 2131034997 : 2131034999));
                        boolean isLocked = this.tripJob.selectedIds.contains(contractItem.getId());
                        techCode.setText(contractItem.getCode());
                        techCode.setTypeface(isSelected ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
                        // A selected row clips the code to two lines with an ending ellipsis in a
                        // regular face. An unselected row shows all lines in bold.
                        techCode.setMaxLines(isUnselected ? Integer.MAX_VALUE : 2);
                        techCode.setEllipsize(isSelected ? TextUtils.TruncateAt.END : null);
                        TextView textView = techCode;
                        textView.setTextColor(isLocked ? -5592406 : isSelected ? -11972512 : -16272680);
                        techLock.setImageResource(isLocked ? 2131165334 : 2131165337);
                        techDivider.setVisibility(isSelected || isLocked ? View.GONE : View.VISIBLE);
                        // The SectionEntry goes on the button as its tag, so the shared
                        // rowClickListener receives it along with the clicked view.
                        techSelectButton.setTag(contractItem);
                        techSelectButton.setOnClickListener(this.rowClickListener);
                        break;
                }
            }
            return techCellBox;
        }
    }

    /**
     * Non-static so it can call refreshState on the enclosing activity. It ignores any intent
     * whose action is not TRIP_CHANGE, and it is registered only between onResume and onPause.
     */
    public final class TripChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (StringUtils.isAction(intent, "Broadcast.TRIP_CHANGE")) {
                refreshState();
            }
        }
    }
}
