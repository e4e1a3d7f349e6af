/*
 * Builds a screen for choosing an event: it loads every event from the database, gives each a
 * lowercased, normalized search string, and groups the events into section chips whose buckets
 * feed one list adapter. Chip taps, the live search box and the first-chip reset in
 * refreshEmptyState each hand the adapter a new EventBuckets and call rebuildRows. That method
 * flattens activities and incidents into header, divider and event rows. The screen is left by a
 * row tap, the pending button, a scanned tag or QR code, back, or auto close; all but the scan
 * path unregister rightsReceiver before finishing, and onDestroy unregisters whatever is still
 * registered.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.EventQueries;
import app.sync.FormSyncHelper;
import app.sync.SoundPlayer;
import app.sync.SyncedEntity;
import app.sync.TranslationManager;

import app.model4.Event;
import app.model4.StripRecord;

import app.model2.ItemKind;
import app.model2.SectionEntry;

import app.util.DeviceUtils;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.ids.UiUtils;
import app.util.NfcPayloadParser;

import app.listeners.FocusOnAnimationEndListener;
import app.listeners.HideOnAnimationEndListener;
import app.listeners.StatusBarActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick an event or incident to report on.
 *
 * <p>The events are grouped into section chips and can be narrowed with the search box.
 * Tapping a row opens {@link frm_event_start}; scanning an event tag or QR code opens
 * {@link frm_event_main} directly.
 */
public class frm_event_select extends StatusBarActivity {

    /** One chip in the section bar: all events, one section, or the untitled ones. */
    public static final class SectionGroup {
        public final int kind;     // TITLE_KIND_ALL, TITLE_KIND_NONE or TITLE_KIND_TEXT
        public final String title; // only used for TITLE_KIND_TEXT
        public final EventBuckets items;

        public SectionGroup(int kind, String title, List<SearchEntry> entries) {
            this.kind = kind;
            this.title = title;
            // The buckets are filled once here from the given entries, so each chip keeps the
            // split it had when loadSections built it.
            this.items = new EventBuckets(entries);
        }
    }

    /** The events of one chip, split into the two kinds, kept in their incoming order. */
    public static final class EventBuckets {
        /**
         * Both lists hold SectionEntry objects, not SearchEntry, because the constructor adds
         * entry.event.
         */
        public final ArrayList events = new ArrayList<>();
        public final ArrayList incidents = new ArrayList<>();

        /** Splits the entries by kind; a null list gives empty buckets. */
        public EventBuckets(List<SearchEntry> source) {
            // A null source is used in onCreate to give the adapter empty data before any events
            // are loaded.
            if (source == null) {
                return;
            }
            // Each entry's kind is matched against the string form of the two item kinds, compared
            // with equals, so a null note falls through to the skip branch.
            String eventKind = ItemKind.Event.toString();
            String incidentKind = ItemKind.Incident.toString();
            for (SearchEntry entry : source) {
                ArrayList bucket;
                // The note field carries the item kind; the same check in getView picks the row
                // icon.
                String kind = entry.event.getNote();
                if (eventKind.equals(kind)) {
                    bucket = events;
                } else if (incidentKind.equals(kind)) {
                    bucket = incidents;
                } else {
                    // Entries whose note matches neither kind are left out of both lists, so they
                    // never get a list row even though they are still counted in allEvents.
                    continue; // other kinds are skipped
                }
                bucket.add(entry.event);
            }
        }
    }

    /** An event plus the text the search matches against. */
    public static final class SearchEntry {
        public SectionEntry event;
        /**
         * Built in loadSections from the event code; a missing code becomes an empty string, which
         * contains no non-blank token, so such an entry drops out of any real query.
         */
        public String searchText;   // normalized, lowercased code
    }

    /**
     * Converted once per instance when the field is initialised, so later density changes are not
     * picked up.
     */
    public final int dividerWidth = UiUtils.dpToPx(1.0F);
    public final int chipPadding  = UiUtils.dpToPx(8.0F);
    public final int chipMinWidth = UiUtils.dpToPx(48.0F);

    /**
     * Index 0 is always the "All" group; loadSections adds it before the per-title groups.
     */
    public ArrayList sections;    // ArrayList<SectionGroup>
    /**
     * The full, unfiltered list; applyFilter always starts from a copy of it, so clearing the
     * query brings every event back.
     */
    public ArrayList allEvents;   // ArrayList<SearchEntry>
    public EventSelectAdapter adapter;
    public boolean qrEnabled;
    /**
     * Non-null only while registered; each exit path sets it back to null after unregistering,
     * which keeps a second unregister from running.
     */
    public RightsChangeReceiver rightsReceiver;

    public ViewGroup chipContainer;
    public EditText searchInput;
    public ListView resultList;
    public View emptyView;

    public static final int ZERO_ARG = 0;

    // SectionGroup kinds
    private static final int TITLE_KIND_ALL = 0;
    private static final int TITLE_KIND_NONE = 1;
    private static final int TITLE_KIND_TEXT = 2;

    /** Selects the tapped chip. */
    public final View.OnClickListener chipClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The chip's tag carries its SectionGroup; onChipSelected reads it back.
            onChipSelected(v);
        }
    };
    public View sectionBar;
    public View searchPanel;
    public View qrButton;

    public View pendingButton;
    public ViewGroup drawerPanel;
    public ImageButton drawerButton;
    public View dimOverlay;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(2131427517);
        // The layout is set before the superclass's onCreate runs.
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_reports);
        setTimerIcon(2131165586);
        timerIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setTimerIconVisibility(View.VISIBLE);

        sectionBar = findViewById(2131231760);
        chipContainer = (ViewGroup) findViewById(2131231761);
        searchPanel = findViewById(2131231324);
        searchInput = (EditText) findViewById(2131231323);
        resultList = (ListView) findViewById(2131231517);
        emptyView = findViewById(2131231174);

        adapter = new EventSelectAdapter();
        // The adapter is wired up with empty buckets and both groups expanded; rebuildRows then
        // yields zero rows until loadSections supplies data.
        adapter.rows = new ArrayList<>();
        adapter.owner = this;
        adapter.data = new EventBuckets(null);
        adapter.showActivities = true;
        adapter.showIncidents = true;
        adapter.rebuildRows();
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                EventSelectAdapter listAdapter = frm_event_select.this.adapter;
                // Positions map directly onto adapter rows, so row.type decides the action.
                EventSelectAdapter.AdapterRow row = listAdapter.rows.get(position);

                switch (row.type) {
                case EventSelectAdapter.GROUP_EVENT:
                    // Tapping a header expands or collapses its group
                    listAdapter.showActivities = !listAdapter.showActivities;
                    // Both header cases fall out of the switch to rebuildRows below, which adds or
                    // drops that group's event rows.
                    break;

                case EventSelectAdapter.GROUP_INCIDENT:
                    listAdapter.showIncidents = !listAdapter.showIncidents;
                    break;

                case EventSelectAdapter.ROW_KIND_EVENT: {
                    // Rows only hold SectionEntry data, so the activity is reached through the
                    // adapter's owner field.
                    frm_event_select screen = listAdapter.owner;

                    // Stop listening for rights changes before leaving
                    if (screen.rightsReceiver != null) {
                        StringUtils.unregisterReceiver(screen, screen.rightsReceiver);
                        screen.rightsReceiver = null;
                    }

                    // Carry the selected material and job over to the event screen
                    BaseBundle incomingExtras = screen.savedExtras;
                    // getString returns null when the key is absent, so the extras below may carry
                    // null values.
                    String materialId = incomingExtras.getString("MaterialID");
                    String materialName = incomingExtras.getString("MaterialName");

                    Intent startIntent = new Intent(screen, frm_event_start.class);
                    startIntent.putExtra("EventId", row.event.getId());
                    startIntent.putExtra("ReturnToSelect", true);
                    startIntent.putExtra("MaterialID", materialId);
                    startIntent.putExtra("MaterialName", materialName);
                    // The job ID is copied only when present; otherwise the next screen gets no
                    // TripJobID key at all.
                    if (incomingExtras.containsKey("TripJobID")) {
                        startIntent.putExtra("TripJobID", incomingExtras.getLong("TripJobID", -1L));
                    }
                    screen.startActivity(startIntent);
                    screen.finish();
                    // Returns instead of breaking, because the screen is finishing and the list
                    // does not need rebuilding.
                    return;
                }

                default:
                    // Divider rows do nothing on tap.
                    return;
                }
                listAdapter.rebuildRows();
            }
        });

        // The IME's done/enter actions just close the keyboard: the filter already
        // runs live, so nothing else has to happen on submit.
        EditText keyboardInput = searchInput;
        keyboardInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME done action and a hardware enter key; any other action
                // returns false so the default handling still runs.
                if (actionId != EditorInfo.IME_ACTION_DONE
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                DeviceUtils.hideKeyboard(frm_event_select.this, searchInput);
                searchInput.clearFocus();
                return true;
            }
        });

        // Live filter: every keystroke re-filters the loaded events
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // unused
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // unused
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Setting the text to null in onPttStateChanged also lands here, so opening the
                // search panel shows every event at once.
                applyFilter(frm_event_select.this);
            }
        });

        qrButton = findViewById(2131231257);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startBarcodeScan();
            }
        });
        // Only the presence of the key is checked; its stored value is not read.
        qrEnabled = ServiceLocator.persistentConfig.hasKey(this, "QRCODE_ENABLED");
        // GONE rather than INVISIBLE, so the button takes no space when scanning is off;
        // toggleDrawer uses INVISIBLE instead.
        qrButton.setVisibility(qrEnabled ? View.VISIBLE : View.GONE);

        drawerPanel = (ViewGroup) findViewById(2131231241);

        // The dim overlay swallows touches so they don't reach the views behind it
        dimOverlay = findViewById(2131231243);
        dimOverlay.setOnTouchListener(new TouchConsumer());

        drawerButton = (ImageButton) findViewById(2131231252);
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleDrawer();
            }
        });

        pendingButton = findViewById(2131231245);
        pendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Same order as a row tap: unregister, then start the next screen and finish.
                if (rightsReceiver != null) {
                    StringUtils.unregisterReceiver(frm_event_select.this, rightsReceiver);
                    rightsReceiver = null;
                }
                // The drawer is closed without animation, since the screen is about to go.
                hideDrawer(false);
                Intent intent = new Intent(frm_event_select.this, frm_pending_events.class);
                BaseBundle extras = savedExtras;
                if (extras.containsKey("TripJobID")) {
                    intent.putExtra("TripJobID", extras.getLong("TripJobID", -1L));
                }
                startActivity(intent);
                finish();
            }
        });

        rightsReceiver = new RightsChangeReceiver();
        // Registered in onCreate and reloading through loadSections on each matching broadcast.
        StringUtils.registerReceiver(this, "Broadcast.RIGHTS_CHANGE", rightsReceiver);

        // The idle-close delay comes from persistent config; onCreate starts the countdown once,
        // before the first load.
        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));

        loadSections();
    }

    /** Keeps only the events whose search text contains every word of the query. */
    public static void applyFilter(frm_event_select screen) {
        // The query is trimmed and lowercased, then normalized the same way searchText was built,
        // so both sides compare in one form.
        String query = StringUtils.normalize(screen.searchInput.getText().toString().trim().toLowerCase());
        ArrayList hits = new ArrayList<>();
        if (screen.allEvents != null) {
            // Copies the full list so removals never touch allEvents.
            hits.addAll(screen.allEvents);
        }
        // A blank query skips all filtering, so every loaded event stays in the hits.
        if (!StringUtils.isBlank(query) && !hits.isEmpty()) {
            // Splitting on a single space can give empty tokens, for example "fire  door" gives
            // "fire", "" and "door"; the blank middle token is skipped below.
            String[] tokens = query.split(" ");
            for (String token : tokens) {
                if (!StringUtils.isBlank(token)) {
                    // Runs from the end so that removing index i does not shift the entries still
                    // to be checked.
                    for (int i = hits.size() - 1; i >= 0; i--) {
                        // Each token must occur somewhere in the search text: with "fire door",
                        // "fire-door-2" stays while "fire-exit" is dropped at the "door" token.
                        if (!((SearchEntry) hits.get(i)).searchText.contains(token)) {
                            hits.remove(i);
                        }
                    }
                }
                // Once nothing is left, the remaining tokens cannot add hits back, so the loop
                // stops early.
                if (hits.isEmpty()) {
                    break;
                }
            }
        }
        boolean empty = hits.isEmpty();
        // The empty message and the list swap visibility on the filtered result, not on the
        // selected chip.
        screen.resultList.setVisibility(empty ? View.GONE : View.VISIBLE);
        screen.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        EventSelectAdapter listAdapter = screen.adapter;
        EventBuckets buckets = new EventBuckets(hits);
        // A freshly built EventBuckets is never the same object as the current data, so every call
        // rebuilds the rows, and the results span all events whatever chip was selected.
        if (buckets != listAdapter.data) {
            listAdapter.data = buckets;
            listAdapter.rebuildRows();
        }
    }

    /**
     * Loads all events, groups them into chips ("All", then one per section title, untitled
     * events under "None") and selects the first chip.
     */
    public final void loadSections() {
        allEvents = new ArrayList<>();
        ArrayList allSections = new ArrayList<>();
        // The SQL text comes from EventQueries and runs through DatabaseManager against the
        // application context.
        String sql = EventQueries.buildEventQuery(null, false, false);
        Iterator it = DatabaseManager.queryList(AppBootstrap.appContext, Event.class, sql).iterator();
        while (it.hasNext()) {
            // Each Event is turned into a SectionEntry; a null result is dropped, so allEvents may
            // be shorter than the query result.
            SectionEntry convertedObject = (SectionEntry) MPostHelper.instantiateWithEntity(SectionEntry.class, (Event) it.next());
            if (convertedObject != null) {
                allSections.add(convertedObject);
            }
        }
        Iterator sectionIt = allSections.iterator();
        while (sectionIt.hasNext()) {
            SectionEntry event = (SectionEntry) sectionIt.next();
            SearchEntry entry = new SearchEntry();
            entry.event = event;
            // A null code is treated as empty before lowercasing and normalizing.
            String code = event != null ? event.getCode() : null;
            entry.searchText = StringUtils.normalize((code != null ? code : "").toLowerCase());
            allEvents.add(entry);
        }

        ArrayList sectionGroups = new ArrayList<>();

        int kind = TITLE_KIND_ALL;
        // The "All" group is built from the complete list, so its buckets hold every activity and
        // incident.
        sectionGroups.add(new SectionGroup(kind, null, (List) allEvents));

        // Group the events by their lowercased, trimmed title
        HashMap duplicatedList = new HashMap<>();
        for (SearchEntry event : (ArrayList<SearchEntry>) allEvents) {
            String section = event.event.getTitle();
            if (section == null) {
                // Untitled events share the empty key and end up in one group.
                section = "";
            }
            // Titles that differ only in case or outer spaces share a group: "Gate", "gate " and
            // "GATE" all go under "gate".
            section = section.trim().toLowerCase();
            List sectionList = (List) duplicatedList.get(section);
            if (sectionList == null) {
                sectionList = new ArrayList<>();
                duplicatedList.put(section, sectionList);
            }
            sectionList.add(event);
        }

        ArrayList sectionNames = new ArrayList<>(duplicatedList.keySet());
        // Sorting puts the empty key, when present, before every other name, so a "None" chip
        // comes straight after "All".
        Collections.sort(sectionNames);
        Iterator sectionNameIt = sectionNames.iterator();
        while (sectionNameIt.hasNext()) {
            SectionGroup sectionGroup = null;
            String name = (String) sectionNameIt.next();
            // The key is already trimmed, so a whitespace-only title has become empty here and is
            // given the "None" kind.
            if (StringUtils.isBlank(name)) {
                kind = TITLE_KIND_NONE;
            } else {
                kind = TITLE_KIND_TEXT;
            }

            List sectionEvents = (List) duplicatedList.get(name);
            // The key is lowercased, so the chip shows the first event's own title
            String sectionName = ((SearchEntry) sectionEvents.get(0)).event.getTitle();
            if (sectionName == null) {
                sectionName = "";
            }
            // With "Gate" and "gate " under one key, a chip shows "Gate" if that event came first
            // in allEvents.
            sectionName = sectionName.trim();
            sectionGroup = new SectionGroup(kind, sectionName, sectionEvents);
            sectionGroups.add(sectionGroup);
        }

        this.sections = sectionGroups;
        // Old chips are removed first, so a reload after a rights change does not stack duplicate
        // chips.
        chipContainer.removeAllViews();
        boolean dividerPlaced = false;
        Iterator sectionIterator = sections.iterator();
        while (sectionIterator.hasNext()) {
            SectionGroup section = (SectionGroup) sectionIterator.next();
            // The flag is false only for the first chip, so dividers sit between chips and child 0
            // of the container is always the "All" chip.
            if (dividerPlaced) {
                // Thin divider between two chips
                View divider = new View(this);
                divider.setLayoutParams(new ViewGroup.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                divider.setBackgroundColor(-5589822);
                chipContainer.addView(divider);
            }
            TextView chip = new TextView(this);
            String sectionText = null;
            chip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            chip.setBackgroundResource(2131165810);
            chip.setMinWidth(chipMinWidth);
            chip.setPadding(chipPadding, chipPadding, chipPadding, chipPadding);
            chip.setGravity(Gravity.CENTER);
            chip.setMaxLines(1);
            chip.setTextSize(14.0F);
            chip.setTextColor(-11972512);
            chip.setClickable(true);
            // The tag is what onChipSelected reads; dividers get no tag and are skipped there.
            chip.setTag(section);
            chip.setOnClickListener(chipClickListener);
            int sectionKind = section.kind;
            if (TITLE_KIND_ALL == sectionKind) {
                sectionText = TranslationManager.getTranslation(StringIds.mpost_upper_all);
            } else if (TITLE_KIND_NONE == sectionKind) {
                // The untitled group is set in italics to tell it apart from real titles.
                chip.setTypeface(chip.getTypeface(), Typeface.ITALIC);
                sectionText = TranslationManager.getTranslation(StringIds.mpost_upper_none);
            } else if (TITLE_KIND_TEXT == sectionKind) {
                sectionText = section.title;
            }
            chip.setText(sectionText);

            chipContainer.addView(chip);
            dividerPlaced = true;
        }

        // The section bar only shows when there is more than one chip besides "All"
        int defaultSectionVisibility = View.VISIBLE;
        // Example: events with titles "Gate" and "Yard" give All, Gate and Yard, three chips, and
        // the bar shows; if all events share one title there are two chips and the bar is hidden.
        if (sections.size() <= 2) {
            defaultSectionVisibility = View.GONE;
        }
        sectionBar.setVisibility(defaultSectionVisibility);

        // The non-short-circuit & evaluates both sides; the button shows only when the extra flag
        // is true and the user holds the OPEN_EVENT right.
        drawerButton.setVisibility((savedExtras.getBoolean("frm_event_select.CAN_ACCESS_PENDING") & FormSyncHelper.hasRight("OPEN_EVENT") ? View.VISIBLE : View.GONE));

        // This selects the "All" chip, so a reload always returns to the full list.
        refreshEmptyState();
        hideDrawer(false);

        // Start with the search panel closed
        hideSearchPanel();
    }

    /** Selects a chip and shows its events. */
    public final void onChipSelected(View chip) {
        // Only children tagged with a SectionGroup are chips; the untagged dividers are left
        // alone.
        for (int i = 0, count = chipContainer.getChildCount(); i < count; i++) {
            View v = chipContainer.getChildAt(i);
            if (v.getTag() instanceof SectionGroup) {
                v.setSelected(false);
            }
        }
        Object tag = chip.getTag();
        if (tag instanceof SectionGroup) {
            chip.setSelected(true);
            SectionGroup section = (SectionGroup) tag;
            EventSelectAdapter listAdapter = adapter;
            // Tapping the chip already shown skips the rebuild; the expand flags live in the
            // adapter and stay as they were either way.
            if (section.items != listAdapter.data) {
                listAdapter.data = section.items;
                listAdapter.rebuildRows();
            }
        }
    }

    /** Selects the first chip and shows either the list or the empty message. */
    public final void refreshEmptyState() {
        // Child 0 is only read when there is at least one section; in practice there always is,
        // since "All" is added even with no events.
        boolean hasSections = !sections.isEmpty();
        boolean hasEvents = !allEvents.isEmpty();
        if (hasSections) {
            onChipSelected(chipContainer.getChildAt(0));
        }

        // Visibility follows allEvents, not the chosen chip's buckets, so entries dropped by
        // EventBuckets still count as events here.
        resultList.setVisibility(hasEvents ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasEvents ? View.GONE : View.VISIBLE);
    }

    /** Hides the search panel with a slide-up animation and goes back to the first chip. */
    public final void hideSearchPanel() {
        // Moves the panel up by its own height, from 0 to -1 of itself, while fading out.
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(slide);
        animationSet.addAnimation(fade);
        animationSet.setDuration(250);
        searchPanel.startAnimation(animationSet);
        // Visibility is set right after starting the animation; the animation still plays over the
        // now-gone view.
        searchPanel.setVisibility(View.GONE);
        setTimerIcon(2131165586);
        searchInput.clearFocus();
        DeviceUtils.hideKeyboard(this, searchInput);

        boolean prevBrOpenEvent = savedExtras.getBoolean("frm_event_select.CAN_ACCESS_PENDING");
        // The drawer button was hidden when the search panel opened; the same flag-and-right test
        // brings it back.
        drawerButton.setVisibility(prevBrOpenEvent & FormSyncHelper.hasRight("OPEN_EVENT") ? View.VISIBLE : View.GONE);

        // Closing the search hands the adapter the first chip's buckets again, undoing any
        // filtered result.
        refreshEmptyState();
    }

    /** Opens the drawer with a slide and fade, or closes it when it is open. */
    public final void toggleDrawer() {
        // The open state is read from the panel's visibility; no separate flag is kept.
        if (drawerPanel.getVisibility() == View.GONE) {
            // The panel rises from the bottom edge while the overlay fades in
            Animation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slide.setDuration(200);

            // Timing source is the slide animation to keep both in lockstep
            long duration = slide.getDuration();
            Animation fade = new AlphaAnimation(0.0f, 1.0f);
            fade.setDuration(duration);
            dimOverlay.startAnimation(fade);
            // The panel's first child is animated while the panel itself is made visible straight
            // away.
            drawerPanel.getChildAt(0).startAnimation(slide);
            // INVISIBLE keeps the QR button's space in the layout while the drawer is open; when
            // scanning is off it stays GONE.
            qrButton.setVisibility(qrEnabled ? View.INVISIBLE : View.GONE);
            dimOverlay.setVisibility(View.VISIBLE);

            drawerPanel.setVisibility(View.VISIBLE);

            // The drawer button's image is swapped to show the open state; hideDrawer puts the
            // other image back.
            drawerButton.setImageResource(2131165418);
        } else {
            hideDrawer(true);
        }
    }

    /** Closes the drawer, animated or at once. */
    public final void hideDrawer(boolean animate) {
        if (animate) {
            // Slide back down and fade out together
            Animation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            // In this branch drawerPanel's visibility is not changed by this method; the slide
            // carries a HideOnAnimationEndListener built on this screen.
            slide.setAnimationListener(new HideOnAnimationEndListener(this));
            slide.setDuration(200);
            long duration = slide.getDuration();
            Animation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(duration);
            dimOverlay.startAnimation(fade);
            drawerPanel.getChildAt(0).startAnimation(slide);
        } else {
            // Without animation the panel is hidden at once; loadSections and the pending button
            // use this form.
            drawerPanel.setVisibility(View.GONE);
        }
        qrButton.setVisibility(qrEnabled ? View.VISIBLE : View.GONE);
        // The overlay is hidden straight away in both branches, while its fade-out animation may
        // still be running.
        dimOverlay.setVisibility(View.GONE);

        drawerButton.setImageResource(2131165425);
    }

    @Override
    public final void onBackPressed() {
        // Close the drawer first, then the search panel, then the screen
        if (drawerPanel.getVisibility() == View.GONE) {
            boolean hidden = searchPanel.getVisibility() == View.GONE;
            if (hidden) {
                // Leaving goes through onPopupClick, so the receiver is unregistered before
                // finish.
                onPopupClick(null);
            } else {
                hideSearchPanel();
            }
        } else {
            toggleDrawer();
        }
    }

    @Override
    public final void onTagDiscovered(String tagId, String tagSource) {
        PrefStore config = ServiceLocator.persistentConfig;
        // When the setting allows it, the reversed tag ID is tried as well
        StripRecord record = MPostHelper.findUserTag(tagId);
        if (record == null && config.hasKey(this, "AcceptReversedTagID")) {
            record = MPostHelper.findUserTag(NfcPayloadParser.reverseHexPairs(tagId));
        }

        String stripType = null;
        if (record != null) {
            stripType = record.stripType;
        }
        // A null stripType is compared as an empty string; the tag is acted on only for an
        // EventStrip, with reporting enabled and the action allowed.
        if ((stripType == null ? "" : stripType).equals("EventStrip") && config.hasKey(this, "REPORT_ENABLED") && AppBootstrap.isActionAllowed(this)) {
            SyncedEntity event = EventQueries.findFirstEvent(record.objectId);
            // When no event matches, the scan does nothing and the screen stays open.
            if (event != null) {
                SoundPlayer.playAlert(this);

                // Carry the selected material over to the event screen
                BaseBundle extras = savedExtras;
                String materialId = extras.getString("MaterialID");
                String materialName = extras.getString("MaterialName");

                // Unlike a row tap, this opens frm_event_main directly and passes no TripJobID or
                // ReturnToSelect; the receiver is left for onDestroy to unregister.
                Intent intent = new Intent(this, frm_event_main.class);
                intent.putExtra("EventId", event.getId());
                intent.putExtra("MaterialID", materialId);
                intent.putExtra("MaterialName", materialName);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public final void onPttStateChanged() {
        int visibility = searchPanel.getVisibility();
        if (visibility == View.GONE) {
            // Open the search panel with an empty query
            searchInput.setText(null);
            // The drawer button is hidden while the search panel is open; hideSearchPanel shows it
            // again if allowed.
            drawerButton.setVisibility(View.GONE);
            Animation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(slide);
            animationSet.addAnimation(fade);
            animationSet.setDuration(250);
            // A FocusOnAnimationEndListener built on this screen is attached to the set, so it
            // runs when the opening animation ends.
            animationSet.setAnimationListener(new FocusOnAnimationEndListener(this));

            searchPanel.startAnimation(animationSet);
            searchPanel.setVisibility(View.VISIBLE);

            // The timer icon is swapped while searching; hideSearchPanel restores the first image.
            setTimerIcon(2131165488);
        } else {
            hideSearchPanel();
        }
    }

    @Override
    public final void onAutoClose() {
        // The auto-close countdown leaves through the same path as back, so the receiver is
        // unregistered.
        onPopupClick(null);
    }

    @Override
    public final void onBarcodeScanned() {
        startBarcodeScan();
    }

    @Override
    public final void onPopupClick(View v) {
        // Both back and auto close end up here.
        if (rightsReceiver != null) {
            StringUtils.unregisterReceiver(this, rightsReceiver);
            rightsReceiver = null;
        }
        finish();
    }

    public final void startBarcodeScan() {
        Intent intent = new Intent(this, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A missing result intent gives a null ID, which is still passed on to the tag
            // handler.
            String userTagID = data != null ? data.getStringExtra("GenuineTFCodeID") : null;
            // The source string is passed in, but onTagDiscovered does not read it.
            onTagDiscovered(userTagID, "QRCODE");
        }
    }

    @Override
    public final void onDestroy() {
        // Covers exits that finish without unregistering, such as a successful scan.
        if (rightsReceiver != null) {
            StringUtils.unregisterReceiver(this, rightsReceiver);
            rightsReceiver = null;
        }
        super.onDestroy();
    }

    /** Reloads the events when the user's rights change. */
    public final class RightsChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The action is checked again, so an intent with any other action is ignored.
            if (StringUtils.isAction(intent, "Broadcast.RIGHTS_CHANGE")) {
                // Reloading rebuilds the chips, closes the drawer and search panel and selects
                // "All" again.
                loadSections();
            }
        }
    }

    /** Shows a chip's activities and incidents under headers that expand and collapse. */
    public static final class EventSelectAdapter extends BaseAdapter {

        // Row kinds (AdapterRow.type)
        private static final int GROUP_EVENT = 0;
        /**
         * Row kinds and view types are separate numbering schemes; rowType maps the four kinds
         * onto the three views.
         */
        private static final int GROUP_INCIDENT = 1;
        private static final int ROW_KIND_DIVIDER = 2;
        private static final int ROW_KIND_EVENT = 3;

        // View types (AdapterRow.rowType())
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_DIVIDER = 1;
        private static final int VIEW_TYPE_EVENT = 2;

        /**
         * One flattened list entry: a group header, a divider, or an event row.
         */
        public static final class AdapterRow {
            // One of the row kinds above
            public int type;

            // Whether a header's group is expanded
            public boolean expanded;

            public SectionEntry event;

            public AdapterRow(int type, boolean expanded) {
                this.type = type;
                this.expanded = expanded;
            }

            public final int rowType() {
                if (type == GROUP_EVENT || type == GROUP_INCIDENT) {
                    return VIEW_TYPE_HEADER;
                } else if (type == ROW_KIND_EVENT) {
                    return VIEW_TYPE_EVENT;
                }

                // Only ROW_KIND_DIVIDER reaches this fallback.
                return VIEW_TYPE_DIVIDER;
            }

            /**
             * Event rows leave expanded at false; only headers use that flag.
             */
            public AdapterRow(SectionEntry event) {
                this.type = ROW_KIND_EVENT;
                this.event = event;
            }

            /**
             * Fields keep their defaults, so type is 0, which is GROUP_EVENT, until the caller
             * sets it.
             */
            public AdapterRow() {
                super();
            }

        }

        public frm_event_select owner;

        public EventBuckets data;

        public boolean showActivities;
        public boolean showIncidents;

        public ArrayList<AdapterRow> rows;

        /**
         * Example: two activities and one incident, both expanded, give header, event, event,
         * divider, header, incident, six rows; with activities collapsed it is two headers and no
         * divider.
         */
        public final void rebuildRows() {
            rows.clear();

            // A kind with no entries gets no header at all, so a chip with only incidents starts
            // with the incidents header.
            if (data.events.isEmpty()) {
                // Do nothing
            } else {
                AdapterRow row = new AdapterRow(GROUP_EVENT, showActivities);
                rows.add(row);

                // The activities follow their header while the group is expanded
                if (showActivities) {
                    for (SectionEntry event : (ArrayList<SectionEntry>) data.events) {
                        rows.add(new AdapterRow(event));
                    }
                }
            }

            if (data.incidents.isEmpty()) {
                // Do nothing
            } else {
                // A divider separates the expanded activities from the incidents header
                if (!data.events.isEmpty() && showActivities) {
                    AdapterRow row = new AdapterRow();
                    // Set after construction because the no-argument constructor leaves type at
                    // GROUP_EVENT.
                    row.type = ROW_KIND_DIVIDER;
                    rows.add(row);
                }

                // Incidents header
                rows.add(new AdapterRow(GROUP_INCIDENT, showIncidents));

                if (showIncidents) {
                    for (SectionEntry event : (ArrayList<SectionEntry>) data.incidents) {
                        rows.add(new AdapterRow(event));
                    }
                }

            }

            // Called on every rebuild, so the list redraws after a chip change, a filter or a
            // header toggle.
            notifyDataSetChanged();
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            View row = view;
            // A recycled view always matches this row's view type, because getItemViewType reports
            // rowType for each position.
            AdapterRow data = rows.get(position);
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                int layout = 0;
                switch (data.rowType()) {
                case VIEW_TYPE_HEADER:
                    layout = 2131427705;
                    row = inflater.inflate(layout, parent, false);
                    break;
                case VIEW_TYPE_DIVIDER:
                    layout = 2131427675;
                    row = inflater.inflate(layout, parent, false);
                    break;
                case VIEW_TYPE_EVENT:
                    layout = 2131427704;
                    row = inflater.inflate(layout, parent, false);
                    break;
                }

            }

            // Divider rows need no data, so they are returned as inflated.
            if (row != null) {
                switch (data.rowType()) {

                case VIEW_TYPE_EVENT: {
                    // The holder caches the three child views in the row's tag, so findViewById
                    // runs once per inflated view.
                    RowViewHolder holder = (RowViewHolder) row.getTag();
                    if (holder == null) {
                        holder = new RowViewHolder();
                        holder.icon = (ImageView) row.findViewById(2131231199);
                        holder.title = (TextView) row.findViewById(2131231229);
                        holder.subtitle = (TextView) row.findViewById(2131231193);
                        row.setTag(holder);
                    }
                    // The icon follows the same note check as EventBuckets: incidents get one
                    // image and everything else the other.
                    int icon = ItemKind.Incident.toString().equals(data.event.getNote())
                            ? 2131165396
                            : 2131165404;
                    holder.icon.setImageResource(icon);
                    holder.title.setText(data.event.getCode());
                    MPostHelper.setTextOrNone(holder.subtitle, data.event.getTitle());

                }
                    break;
                case VIEW_TYPE_HEADER: {
                    ImageView expander = (ImageView) row.findViewById(2131231521);
                    TextView text = (TextView) row.findViewById(2131231523);

                    String title = null;
                    // The header text comes from its group type, and the expander image from
                    // whether the group is expanded.
                    title = TranslationManager.getTranslation( (data.type == GROUP_EVENT? StringIds.mpost_event_select_header_activites : StringIds.mpost_event_select_header_incidents));
                    text.setText(title);

                    expander.setImageResource(data.expanded ? 2131165314 : 2131165312);
                }
                    break;

                }
            }
            return row;
        }

        @Override
        public final int getCount() {
            return rows.size();
        }

        @Override
        public final Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Positions stand in as IDs; they change whenever rows are rebuilt.
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            return rows.get(position).rowType();
        }

        @Override
        public final int getViewTypeCount() {
            // Must cover the three VIEW_TYPE values, 0 to 2, that getItemViewType can return.
            return 3;
        }

        public static final class RowViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView subtitle;
        }
    }

}
