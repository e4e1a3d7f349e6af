/*
 * Runs the tour map screen: a map viewer with an overlay, a list bottom sheet capped at half the
 * screen height, and an info bottom sheet whose panel can expand and collapse. onCreate binds the
 * views, attaches numbered click listeners and LiveData observers for DorlaTecViewModel, hides
 * both sheets, and asks the view model to load only when the current tour has a round. Tour
 * broadcasts reach one inner receiver class through two instances. One lives from onCreate to
 * onDestroy and handles strip checks and the tour's end. The other lives from onStart to onStop
 * and handles incidents, events and unknown tags. A checked strip, or a successful result for
 * request 1, clears the tour's cached strips and reloads.
 */
package com.nortedor.mpost.ui2.dorlatec;

import app.sync.TourManager;
import app.sync.TranslationManager;

import app.model2.AttachmentRef;
import app.model2.Report;
import app.model2.RoundStrips;
import app.model2.ChecklistEntry;

import app.model4.Event;

import app.util.ServiceLocator;
import app.util.StringUtils;

import app.dorlatec.SheetSlideCallback;
import app.dorlatec.SheetStateCallback;
import app.dorlatec.DorlaTecClickListener;
import app.dorlatec.DorlaTecObserver;
import app.dorlatec.DorlaTecViewModel;

import app.telrilix.FloorItem;

import app.ui.list.ListRow;
import app.ui.list.ListRowAdapter;
import app.ui.list.ListRowHolder;

import app.ids.StringIds;

import app.db.DatabaseManager;

import app.listeners.StatusBarActivity;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import ui.expandable.ExpandToggleListener;
import ui.expandable.ExpandableText;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_darentry_main;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.widget.mapview.MapViewer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class frm_tour_map extends StatusBarActivity {

    public static final int REQUEST_NONE = 0;

    public MapViewer<ListRow, ListRowHolder> mapView;
    public DorlaTecViewModel viewModel;
    public ListItemAdapter3<FloorItem> listAdapter;
    public ListRowAdapter overlayLayout;

    public View infoSheetView;
    /**
     * Registered in onCreate for strip-checked and tour-ended actions and released in onDestroy,
     * so it stays registered while the screen is stopped.
     */
    public TourBroadcastReceiver stripCheckedReceiver;
    /**
     * Registered in onStart and released in onStop, so incident, event and unknown-tag actions are
     * handled only while the screen is started.
     */
    public TourBroadcastReceiver roundIncidentReceiver;
    public boolean isTourRunning;
    public BottomSheetBehavior<View> infoSheetBehavior;
    public BottomSheetBehavior<View> listSheetBehavior;
    /**
     * Built in onCreate. Its collapsed flag decides one step of the back-press order, and
     * hideInfoSheet collapses it.
     */
    public ExpandableText infoPanel;

    // Views
    public View loadingView;
    public FloatingActionButton startTourFab;
    public FloatingActionButton addFab;
    public TextView statusText;
    public View closeButton;
    public View contentView;


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a result that is not RESULT_OK, leaves the map as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Drop the cached strips and reload the map
            RoundStrips tour = TourManager.loadCurrentTour();
            // Without a loaded tour nothing is cleared and no reload is requested.
            if (tour != null) {
                tour.strips = null;
                viewModel.loadDorlaTec(false);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // the content view in place.
        setContentView(R.layout.frm_tour_map);
        super.onCreate(savedInstanceState);

        // Scoped to this activity, so the same view model instance is returned across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(DorlaTecViewModel.class);

        View bottomSheet = findViewById(R.id.bottomSheet);
        ListView listView = bottomSheet.findViewById(R.id.listView1);
        mapView = findViewById(R.id.mapImage);
        infoSheetView = findViewById(R.id.infoSheet);
        startTourFab = findViewById(R.id.startTourButton);
        addFab = findViewById(R.id.fab);
        statusText = findViewById(R.id.statusText);
        closeButton = findViewById(R.id.dialogCloseButton);
        loadingView = findViewById(R.id.loadingText);
        contentView = findViewById(R.id.contents);
        // BottomSheetBehavior.from requires the view to carry a bottom sheet behavior inside a
        // CoordinatorLayout; otherwise it throws.
        infoSheetBehavior = BottomSheetBehavior.from(infoSheetView);
        listSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        FrameLayout overlayFrame = findViewById(R.id.overlayLayout);
        // hideInfoSheet calls updateSelection on this adapter, so it must exist before
        // hideInfoSheet runs further down in onCreate.
        overlayLayout = new ListRowAdapter(overlayFrame);
        mapView.setOverlayLayout(overlayLayout);

        listAdapter = new ListItemAdapter3<>();
        listView.setAdapter(listAdapter);

        // The field is always null on a fresh instance. The check keeps onCreate from registering
        // a second receiver under the same field.
        if (stripCheckedReceiver == null) {
            stripCheckedReceiver = new TourBroadcastReceiver();
            StringUtils.registerAction(this, "TourManager.BROADCAST_TOUR_STRIPCHECKED", stripCheckedReceiver);
            StringUtils.registerAction(this, "TourManager.BROADCAST_TOUR_ENDED", stripCheckedReceiver);
        }

        // set events
        closeButton.setOnClickListener(new DorlaTecClickListener(this, 1));

        startTourFab.setOnClickListener(new DorlaTecClickListener(this, 2));

        addFab.setOnClickListener(new DorlaTecClickListener(this, 3));

        mapView.setOnImageTouchListener(new DorlaTecObserver(this, 2));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Half the display height in pixels; a 1920 px tall display caps the list sheet at 960 px.
        int maxHeight = size.y / 2;

        listSheetBehavior.setMaxHeight(maxHeight);

        SheetSlideCallback slideCallback = new SheetSlideCallback(this);
        // The slide callback goes on the list sheet, and the state callback below goes on the info
        // sheet.
        listSheetBehavior.addBottomSheetCallback(slideCallback);

        SheetStateCallback stateCallback = new SheetStateCallback(this);
        infoSheetBehavior.addBottomSheetCallback(stateCallback);

        // LiveData delivers to these observers only while this activity is at least started, and
        // drops them when it is destroyed.
        viewModel.stripsLiveData.observe(this, new DorlaTecObserver(this, 3));
        viewModel.tagsLiveData.observe(this, new DorlaTecObserver(this, 4));
        viewModel.selectedStripLiveData.observe(this, new DorlaTecObserver(this, 5));
        viewModel.selectedTagLiveData.observe(this, new DorlaTecObserver(this, 6));
        viewModel.messageLiveData.observe(this, new DorlaTecObserver(this, 7));
        viewModel.stringData.observe(this, new DorlaTecObserver(this, 0));
        viewModel.booleanData.observe(this, new DorlaTecObserver(this, 1));

        // Initialize the info panel
        DorlaTecClickListener clickListener = new DorlaTecClickListener(this, 0);

        ExpandableText expandableText = new ExpandableText();
        expandableText.text = "";

        // Both patterns use the default locale and format the panel's date and time strings.
        expandableText.dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
        expandableText.timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

        View view = infoSheetView;

        // Set close button click listener
        view.findViewById(2131230992).setOnClickListener(clickListener);

        // Bind the panel views
        expandableText.titleView = (TextView) view.findViewById(R.id.ackTitle);
        expandableText.summaryLine = (TextView) view.findViewById(R.id.ackTime);
        expandableText.bodyText = (TextView) view.findViewById(R.id.ackText);
        expandableText.firstRow = view.findViewById(R.id.ackFromRow);
        expandableText.secondRow = view.findViewById(R.id.ackSubjectRow);
        expandableText.toggleButton = (TextView) view.findViewById(R.id.textButton);
        expandableText.fifthRow = view.findViewById(R.id.ackMetadataRow);
        expandableText.sixthRow = view.findViewById(R.id.ackAttachmentsRow);

        // Bind the fields inside the schedule row
        View scheduleRow = view.findViewById(R.id.scheduleRow);
        expandableText.thirdRow = scheduleRow.findViewById(R.id.statusText7);
        expandableText.fourthRow = scheduleRow.findViewById(R.id.statusView);
        View titleButton = scheduleRow.findViewById(R.id.myTitleButton);
        // The title button inside the schedule row is never shown on this screen.
        titleButton.setVisibility(View.GONE);

        // Resource values for the panel
        expandableText.minSize = view.getContext().getResources().getDimensionPixelSize(2131034993);
        expandableText.maxSize = view.getContext().getResources().getDimensionPixelSize(2131034995);
        expandableText.padding = view.getContext().getResources().getDimensionPixelSize(2131034994);

        // Set up toggle button click listener
        ExpandToggleListener toggleListener = new ExpandToggleListener(expandableText);
        // Each click on the toggle button goes to ExpandToggleListener, which holds this panel.
        expandableText.toggleButton.setOnClickListener(toggleListener);

        this.infoPanel = expandableText;

        // The loading view stays visible, and the FAB and both sheets start hidden, until the view
        // model's observers change them.
        loadingView.setVisibility(View.VISIBLE);

        // This needs both overlayLayout and infoPanel to be assigned first, because hideInfoSheet
        // uses both.
        hideInfoSheet();
        startTourFab.hide();
        hideListSheet();

        // Load the current tour, if any
        RoundStrips tour = TourManager.loadCurrentTour();
        // With no current tour, or a tour without a round, no message is posted and the map is not
        // loaded; loadDorlaTec gets true here and false on every refresh path.
        ChecklistEntry round = (tour != null) ? tour.getRound() : null;
        if (round != null) {
            viewModel.messageLiveData.setValue(round.getTitle());
            viewModel.loadDorlaTec(true);
        }
    }

    @Override
    public void onDestroy() {
        // Normally onStop has already released this receiver and set it to null, so this check
        // only matters if onStop did not run.
        if (roundIncidentReceiver != null) {
            StringUtils.unregisterAction(this, roundIncidentReceiver);
            roundIncidentReceiver = null;
        }

        if (stripCheckedReceiver != null) {
            StringUtils.unregisterAction(this, stripCheckedReceiver);
            stripCheckedReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPopupClick(View view) {
        // Any popup click closes the whole screen.
        finish();
    }

    /**
     * Handles actions in a fixed order, and the first action that matches returns. Being an inner
     * class lets it start activities and finish this screen. Both receiver fields hold instances
     * of it.
     */
    public class TourBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent startIntent;

            if (StringUtils.hasAction(intent, "TourManager.BROADCAST_TOUR_ROUNDINCIDENT")) {
                // Incident entries are created only when the DAR_ENABLED key exists in persistent
                // config.
                if (!ServiceLocator.persistentConfig.hasKey(context, "DAR_ENABLED")) {
                    return;
                }

                String roundIncidentId = intent.getStringExtra("TourManager.EXTRA_ROUNDINCIDENT_ID");
                RoundStrips tour = TourManager.loadCurrentTour();
                // A null or blank incident id leaves ref null, so the method returns without
                // saving anything.
                AttachmentRef ref = (StringUtils.isBlank(roundIncidentId)) ? null : new AttachmentRef(roundIncidentId);

                if (tour == null || ref == null) {
                    return;
                }

                // The report is saved before the entry screen starts, so the id passed along in
                // the intent already belongs to a stored report.
                Report darEntry = new Report(ref, tour, StringUtils.loadSignature(context));
                darEntry.save();

                startIntent = new Intent(frm_tour_map.this, frm_darentry_main.class);
                startIntent.putExtra("RoundIncidentOccurrenceId", darEntry.getId());
                startActivity(startIntent);

                return;
            }

            if (StringUtils.hasAction(intent, "TourManager.BROADCAST_TOUR_EVENT")) {
                // Event screens open only when the REPORT_ENABLED key exists, and only for an
                // event id found in the database.
                if (!ServiceLocator.persistentConfig.hasKey(context, "REPORT_ENABLED")) {
                    return;
                }

                String eventId = intent.getStringExtra("TourManager.EXTRA_EVENT_ID");
                String stripCheckedId = intent.getStringExtra("TourManager.EXTRA_STRIPCHECKED_ID");
                Event event = (StringUtils.isBlank(eventId)) ? null : DatabaseManager.findById(context, Event.class, eventId);

                if (event == null) {
                    return;
                }

                startIntent = new Intent(frm_tour_map.this, frm_event_main.class);
                startIntent.putExtra("EventId", eventId);
                // Always passed as true, together with the strip-checked id that came with the
                // broadcast; the extra may be null.
                startIntent.putExtra("IsMandatory", true);
                startIntent.putExtra("StripCheckedId", stripCheckedId);
                startActivity(startIntent);

                return;
            }

            if (StringUtils.hasAction(intent, "TourManager.BROADCAST_TOUR_STRIPCHECKED")) {
                // Drop the cached strips and reload the map
                RoundStrips tour = TourManager.loadCurrentTour();
                if (tour != null) {
                    // Takes the same reload path as onActivityResult: clear the cached strips,
                    // then call loadDorlaTec(false).
                    tour.strips = null;
                    viewModel.loadDorlaTec(false);
                }
                return;
            }

            if (StringUtils.hasAction(intent, "TourManager.BROADCAST_TOUR_UNKNOWNTAG")) {
                Toast.makeText(frm_tour_map.this, TranslationManager.getTranslation(StringIds.mpost_course_main_unknown_tag), Toast.LENGTH_LONG).show();
                return;
            }

            if (StringUtils.hasAction(intent, "TourManager.BROADCAST_TOUR_ENDED")) {
                // A tour-ended broadcast closes the screen, and onDestroy then releases both
                // receivers.
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Setting the field back to null in onStop lets every onStart register a new receiver.
        if (roundIncidentReceiver == null) {
            roundIncidentReceiver = new TourBroadcastReceiver();
            StringUtils.registerAction(this, "TourManager.BROADCAST_TOUR_ROUNDINCIDENT", roundIncidentReceiver);
            StringUtils.registerAction(this, "TourManager.BROADCAST_TOUR_EVENT", roundIncidentReceiver);
            StringUtils.registerAction(this, "TourManager.BROADCAST_TOUR_UNKNOWNTAG", roundIncidentReceiver);
        }
    }

    @Override
    public void onStop() {
        if (roundIncidentReceiver != null) {
            StringUtils.unregisterAction(this, roundIncidentReceiver);
            roundIncidentReceiver = null;
        }

        super.onStop();
    }

    public void hideInfoSheet() {
        // The overlay selection is cleared on every call, even when the sheet is already hidden.
        overlayLayout.updateSelection("");

        // The panel is collapsed only when the sheet actually changes to hidden, so a later open
        // starts collapsed.
        if (infoSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            infoSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            infoPanel.collapse();
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling works in order: a visible list sheet is hidden first, then an expanded
        // panel is collapsed, then an expanded info sheet is hidden, and only after that does the
        // screen close. With the list sheet shown and the panel expanded, the first press hides
        // only the list sheet.
        if (listSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || listSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            hideListSheet();
        } else if (infoPanel.collapsed == false) {
            infoPanel.collapse();
        } else if (infoSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            hideInfoSheet();
        } else {
            super.onBackPressed();
        }
    }

    public void hideListSheet() {
        // A sheet that is already hidden is left alone, so calling this again does nothing.
        if (listSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            listSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
