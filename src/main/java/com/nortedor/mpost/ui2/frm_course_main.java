/*
 * Runs the current tour on screen. onCreate loads the tour from TourManager, clears any hold and
 * tells the server, then wires the checkpoint list, the buttons and the side panel, and shows the
 * map button only when the course has a map. Scans, whether from the barcode screen or the tag
 * that started the tour, go to TourManager.onTagScanned. The list is not updated directly after a
 * scan: TourReceiver gets TourManager's broadcasts and refreshes the list, shows an unknown-tag
 * toast, opens the event or DAR screen, or closes the screen. onDestroy unregisters the receiver
 * and releases the sound player.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.ConsumeTouchListener;
import app.listeners.CourseLongClickListener;
import app.listeners.CourseMainClickListener;
import app.listeners.CourseMainDialogListener;
import app.listeners.ItemClickDispatcher;
import app.listeners.ListScrollRunnable;
import app.listeners.StatusBarActivity;
import app.model2.AttachmentRef;
import app.model2.Report;
import app.model2.RoundStrips;
import app.model4.Event;
import app.sync.AppBootstrap;
import app.sync.TourManager;
import app.sync.TranslationManager;
import app.ui.callbacks.DialogDismissListener;
import app.util.ServiceLocator;
import app.util.StringUtils;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.NotifyTourProgressChangeQAE;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The running tour: its checkpoint list, the end button and the side panel with the map, DAR,
 * post order, event and pending-event buttons. Checkpoints are checked by TourManager from the
 * scanned tags; this screen follows its broadcasts.
 */
public class frm_course_main extends StatusBarActivity {

    /**
     * Row that refreshStrips scrolls to when the index of the next row is past the end of the
     * list, as it is once every checkpoint is done.
     */
    public static final int ZERO_INDEX = 0;

    /**
     * The tour loaded in onCreate; refreshStrips drops its cached strips on each call so the
     * adapter rebuilds from the current checks.
     */
    public RoundStrips tourData;
    /**
     * Only carried on to frm_course_incomplete when the tour ends with checkpoints still to do.
     */
    public String missionTaskOccurrenceId;
    public StripAdapter stripAdapter;
    public ListView stripList;
    public TextView nameView;
    public TextView progressView;
    public View panel;
    public MediaPlayer mediaPlayer;
    /**
     * Non-null only while registered; the check in onCreate keeps it from being registered twice,
     * and onDestroy nulls it after unregistering.
     */
    public TourReceiver tourReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_course_main);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_tours);

        tourData = TourManager.loadCurrentTour();
        // With no current tour the screen closes before any view or listener is bound, so
        // onDestroy must cope with a null receiver and a null player.
        if (tourData == null) {
            finish();
            return;
        }
        missionTaskOccurrenceId = savedExtras.getString("MissionTaskOccurrenceID");
        // Runs before the views are bound, which is fine because it only writes the preference and
        // queues the upload.
        resumeTour();

        nameView = (TextView) findViewById(R.id.Name);
        progressView = (TextView) findViewById(R.id.Progress);
        stripList = (ListView) findViewById(R.id.List);
        panel = findViewById(R.id.Panel);
        panel.setOnTouchListener(new ConsumeTouchListener(0));

        // The second argument picks the action CourseMainClickListener runs; each button has its
        // own index, from 0 for End to 8 for Pending.
        findViewById(R.id.EndButton).setOnClickListener(new CourseMainClickListener(this, 0));
        findViewById(R.id.ScanButton).setOnClickListener(new CourseMainClickListener(this, 1));
        findViewById(R.id.PanelButton).setOnClickListener(new CourseMainClickListener(this, 2));
        findViewById(R.id.MapButton).setOnClickListener(new CourseMainClickListener(this, 3));
        // The map is offered when a map holds a checkpoint of this tour's course (the count of
        // DOMServices.Course.getMapCount, whose context these screens never set).
        String courseId = tourData.getRound() != null ? tourData.getRound().getRecordKey() : null;
        // The && skips the query when there is no course id. Otherwise it counts the maps with a
        // 'Strip' element that points at a Strip of this course. For example, one map holding two
        // of the course's checkpoints counts as 1 because of DISTINCT, so the button shows.
        boolean hasMap = !StringUtils.isNullOrEmpty(courseId) && DatabaseManager.queryIntWith(this,
                "SELECT Count(*) FROM Map WHERE Id IN (SELECT DISTINCT FK_Map FROM MapElement WHERE ElementType = 'Strip' "
                        + "AND ObjectID IN (SELECT Id FROM Strip WHERE ObjectID = ?))", new String[]{courseId}) > 0;
        findViewById(R.id.MapButton).setVisibility(hasMap ? View.VISIBLE : View.GONE);
        findViewById(R.id.BarcodeButton).setOnClickListener(new CourseMainClickListener(this, 4));
        findViewById(R.id.DarButton).setOnClickListener(new CourseMainClickListener(this, 5));
        findViewById(R.id.OrderButton).setOnClickListener(new CourseMainClickListener(this, 6));
        findViewById(R.id.EventButton).setOnClickListener(new CourseMainClickListener(this, 7));
        findViewById(R.id.PendingButton).setOnClickListener(new CourseMainClickListener(this, 8));
        findViewById(R.id.AssistButton).setOnLongClickListener(new CourseLongClickListener(0, this));

        // MediaPlayer.create returns null when the sound cannot be prepared, which is why
        // onDestroy checks before release.
        mediaPlayer = MediaPlayer.create(this, R.raw.confirm);

        // Without a round the title is set to null, which the TextView shows as empty.
        nameView.setText(tourData.getRound() != null ? tourData.getRound().getTitle() : null);
        stripAdapter = new StripAdapter(this);
        stripList.setAdapter(stripAdapter);
        // As with the buttons, index 5 picks the row action inside ItemClickDispatcher.
        stripList.setOnItemClickListener(new ItemClickDispatcher(5, this));
        // A long press on a checkpoint offers to read its tag by hand; the row's tag is its holder.
        final CourseLongClickListener rowLongClick = new CourseLongClickListener(1, stripAdapter);
        // The list's long-click callback gives the row view to the shared listener; its return
        // value tells the list whether the press was consumed.
        stripList.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                return rowLongClick.onLongClick(view);
            }
        });
        // Needs stripAdapter and progressView, so it must stay after both are set.
        refreshStrips();

        if (tourReceiver == null) {
            tourReceiver = new TourReceiver();
            StringUtils.registerAction(this, TourManager.BROADCAST_TOUR_STRIPCHECKED, tourReceiver);
            StringUtils.registerAction(this, TourManager.BROADCAST_TOUR_UNKNOWNTAG, tourReceiver);
            StringUtils.registerAction(this, TourManager.BROADCAST_TOUR_EVENT, tourReceiver);
            StringUtils.registerAction(this, TourManager.BROADCAST_TOUR_ROUNDINCIDENT, tourReceiver);
            // The ended action is registered under this literal string, and TourReceiver matches
            // the same literal; the two must stay identical.
            StringUtils.registerAction(this, "TourManager.BROADCAST_TOUR_ENDED", tourReceiver);
        }

        // The tag that started the tour is also its first scan.
        String automaticTagId = savedExtras.getString("AutomaticTagScanId");
        // savedInstanceState is null only on first creation, so a screen re-created after rotation
        // does not replay the starting scan.
        if (savedInstanceState == null && !StringUtils.isBlank(automaticTagId)) {
            TourManager.onTagScanned(automaticTagId, savedExtras.getString("AutomaticTagScanTech"));
        }

        // BLE checkpoints need bluetooth: offer to turn it on.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, so the prompt only appears
        // when an adapter exists and is off. Yes goes to CourseMainDialogListener action 2.
        if (TourManager.hasBleStrips(tourData.getRound()) && bluetooth != null && !bluetooth.isEnabled()) {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_tours))
                    .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new CourseMainDialogListener(this, 2))
                    .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(9))
                    .create()
                    .show();
        }
    }

    /**
     * A tour that was put on hold runs again once its screen is open: the hold is cleared and the
     * server told.
     */
    public final void resumeTour() {
        if (TourManager.isTourOnHold(tourData)) {
            Context ctx = AppBootstrap.appContext;
            ServiceLocator.preferences.putStringValue(ctx, TourManager.PREF_ON_HOLD_TOUR, null);
            MPostHelper.requestUpload(new NotifyTourProgressChangeQAE(tourData.getRecordKey(), StringUtils.now(ctx), false));
        }
    }

    public final void refreshStrips() {
        // Dropping the cached strips before the rebuild makes the list read the tour's checks
        // again.
        tourData.strips = null;
        stripAdapter.rebuild(tourData);
        // The stops are the course's checkpoints; one is done once TourManager no longer has it to
        // do, so an unknown tag's row or a checkpoint checked again counts for none.
        int stops = tourData.getRound().getItems().size();
        // For example, a course of 5 checkpoints with 2 still listed by TourManager gives done = 3
        // and shows "3 / 5".
        int done = stops - TourManager.buildStripList(tourData).size();
        progressView.setText(done + " / " + stops);
        // Bring the first checkpoint still to do, the row after the checks made, into view.
        int next = tourData.getStrips().size();
        // With 3 checks and 5 rows, next is 3 and that row scrolls into view. With 5 checks, 5 is
        // not below 5, so the list goes back to row 0. Posting delays the scroll until the list
        // has handled the rebuilt rows.
        stripList.post(new ListScrollRunnable(stripList, next < stripAdapter.getCount() ? next : ZERO_INDEX, 1));
    }

    /**
     * With every checkpoint checked, the end is confirmed; otherwise the reason is asked on
     * frm_course_incomplete, which ends the tour itself.
     */
    public final void confirmEndTour() {
        // Hidden without a fade because a dialog or another screen follows at once.
        hidePanel(false);
        if (TourManager.getRemainingStrips().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle(TranslationManager.getTranslation(StringIds.mpost_course_main_end_title))
                    .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new CourseMainDialogListener(this, 0))
                    .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(8))
                    .create()
                    .show();
        } else {
            Intent intent = new Intent(this, frm_course_incomplete.class);
            intent.putExtra("MissionTaskOccurrenceID", missionTaskOccurrenceId);
            // Request code 2: a RESULT_OK from the incomplete screen closes this screen in
            // onActivityResult.
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Scans a QR tag, and 1D barcodes too when scan1D is set; the code is handed to TourManager
     * like a scanned tag.
     */
    public final void startBarcodeScan(boolean scan1D) {
        hidePanel(false);
        Intent intent = new Intent(this, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        intent.putExtra("Scan1DBarcodes", scan1D);
        // Request code 1; the result is read from "GenuineTFCodeID" in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the comment of a check made on the tour; a changed comment refreshes the list.
     */
    public final void openComment(app.model2.InspectionItem check) {
        Intent intent = new Intent(this, frm_stripchecked_comment.class);
        intent.putExtra("StripCheckedId", check.getId());
        // Request code 3; the list refreshes on RESULT_OK only while a tour is still current.
        startActivityForResult(intent, 3);
    }

    public final void togglePanel() {
        if (panel.getVisibility() == View.VISIBLE) {
            hidePanel(true);
        } else {
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * animate only chooses a fade; the panel is hidden either way.
     */
    public final void hidePanel(boolean animate) {
        // An already hidden panel is left alone, so no fade plays on a panel that is not shown.
        if (panel.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animate) {
            android.view.animation.AlphaAnimation fade = new android.view.animation.AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(250);
            panel.startAnimation(fade);
        }
        panel.setVisibility(View.GONE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra("GenuineTFCodeID");
            if (!StringUtils.isBlank(code)) {
                // Goes through the same TourManager path as a tag read, so the list changes only
                // when the resulting broadcast arrives.
                TourManager.onTagScanned(code, "QRCODE");
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            finish();
        }
        // The tour may have ended while the comment screen was open; refreshing then would use a
        // tour that is no longer current.
        if (requestCode == 3 && resultCode == RESULT_OK && TourManager.loadCurrentTour() != null) {
            refreshStrips();
        }
    }

    /**
     * Back asks whether to end the tour or put it on hold and leave.
     */
    @Override
    public final void onPopupClick(View view) {
        // An open panel is closed first, so it takes a second back press to reach the end prompt.
        if (panel.getVisibility() == View.VISIBLE) {
            hidePanel(true);
            return;
        }
        // Three choices (end, standby, cancel), handled by CourseMainDialogListener action 1 by
        // their position.
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(TranslationManager.getTranslation(StringIds.mpost_course_main_end_title))
                .setItems(new CharSequence[] {
                        TranslationManager.getTranslation(StringIds.mpost_course_main_end_title),
                        TranslationManager.getTranslation(StringIds.mpost_event_main_done_standby),
                        TranslationManager.getTranslation(StringIds.mpost_cancel)
                }, new CourseMainDialogListener(this, 1))
                .create()
                .show();
    }

    @Override
    public final void onBackPressed() {
        onPopupClick(null);
    }

    @Override
    public final void onDestroy() {
        // Both fields may still be null when onCreate returned early, hence the checks.
        if (tourReceiver != null) {
            StringUtils.unregisterAction(this, tourReceiver);
            tourReceiver = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Follows TourManager: a checked strip refreshes the list, a strip's form or incident opens
     * its screen, an unknown tag is told, and an ended tour closes the screen.
     */
    public final class TourReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch returns, so one intent triggers at most one action.
            if (StringUtils.hasAction(intent, TourManager.BROADCAST_TOUR_STRIPCHECKED)) {
                // refreshStrips reads tourData's round and strips, so it only runs while a tour is
                // loaded.
                if (TourManager.loadCurrentTour() != null) {
                    refreshStrips();
                }
                return;
            }
            if (StringUtils.hasAction(intent, TourManager.BROADCAST_TOUR_UNKNOWNTAG)) {
                Toast.makeText(frm_course_main.this, TranslationManager.getTranslation(StringIds.mpost_course_main_unknown_tag), Toast.LENGTH_LONG).show();
                return;
            }
            if (StringUtils.hasAction(intent, TourManager.BROADCAST_TOUR_EVENT)) {
                // Without the REPORT_ENABLED key the form attached to a checkpoint is not opened.
                if (!ServiceLocator.persistentConfig.hasKey(context, "REPORT_ENABLED")) {
                    return;
                }
                String eventId = intent.getStringExtra(TourManager.EXTRA_EVENT_ID);
                // A blank id skips the database lookup; an unknown event is ignored.
                Event event = StringUtils.isBlank(eventId) ? null : DatabaseManager.findById(context, Event.class, eventId);
                if (event == null) {
                    return;
                }
                Intent start = new Intent(frm_course_main.this, frm_event_main.class);
                start.putExtra("EventId", eventId);
                start.putExtra("IsMandatory", true);
                // frm_event_main links the new report to this check through StripCheckedId, and
                // removes that link again if the report is cancelled.
                start.putExtra("StripCheckedId", intent.getStringExtra(TourManager.EXTRA_STRIPCHECKED_ID));
                startActivity(start);
                return;
            }
            if (StringUtils.hasAction(intent, TourManager.BROADCAST_TOUR_ROUNDINCIDENT)) {
                if (!ServiceLocator.persistentConfig.hasKey(context, "DAR_ENABLED")) {
                    return;
                }
                String roundIncidentId = intent.getStringExtra(TourManager.EXTRA_ROUNDINCIDENT_ID);
                RoundStrips tour = TourManager.loadCurrentTour();
                if (tour == null || StringUtils.isBlank(roundIncidentId)) {
                    return;
                }
                // The DAR entry is created and saved here, so frm_darentry_main opens an existing
                // record by its id.
                Report darEntry = new Report(new AttachmentRef(roundIncidentId), tour, StringUtils.loadSignature(context));
                darEntry.save();
                Intent start = new Intent(frm_course_main.this, frm_darentry_main.class);
                start.putExtra("RoundIncidentOccurrenceId", darEntry.getId());
                startActivity(start);
                return;
            }
            if (StringUtils.hasAction(intent, "TourManager.BROADCAST_TOUR_ENDED")) {
                // The tour ended elsewhere, so the screen closes without asking.
                finish();
            }
        }
    }
}
