/*
 * Lists pending events, filters them by search words, and opens a chosen one for reporting.
 * onCreate either builds the list at once from locally stored assigned open events or starts
 * LoadEventsTask, which reads the task ledger in the background, syncs the events and ids it
 * references and keeps tasks whose event is updatable; either way each Task becomes a PendingEvent
 * and the list goes through showResults and applyFilter into EventListAdapter. openEvent runs
 * OpenEventTask, which stores the occurrence locally before frm_event_main starts. Across a
 * configuration change SavedState carries the running tasks and lists, with each task's owner
 * cleared and then reattached.
 */
package com.nortedor.mpost.ui2;

import app.db.DatabaseManager;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.ids.StringIds;
import app.listeners.EditorActionDispatcher;
import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;
import app.listeners.TextViewFactory;
import app.missions.ClickDispatcher;
import app.model2.Answer;
import app.model2.Attachment2;
import app.model2.FormItem;
import app.model2.ItemBundle;
import app.model2.ItemKind;
import app.model4.AssignedOpenEvent;
import app.model4.CompanyUser;
import app.model4.Event;
import app.model4.EventField;
import app.model4.EventFieldValue;
import app.model4.EventOccurrence;
import app.sync.EventQueries;
import app.sync.ReportManager;
import app.sync.AppBootstrap;
import app.sync.TranslationManager;
import app.sync2.EventSync;
import app.sync2.MissingIdSync;
import app.sync3.FormEventSaver;
import app.bus.MPostHelper;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.DataStore.Order;
import app.util.DataStore.Product;
import app.util.DataStore.OrderResult;
import app.util.DataStore.Task;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class frm_pending_events extends StatusBarActivity {

    public ListView resultsList;
    public EditText searchBox;
    public View progressPanel, emptyView, loadingIndicator, messagePanel;
    public TextView messageText;
    public TextSwitcher statusSwitcher;

    /**
     * 0 while the list or its loading is shown, STATE_OPENING while an event is being opened;
     * showResults and loadEvents reset it to 0.
     */
    public int state;

    /**
     * Full, unfiltered result set; applyFilter copies a subset into the adapter, so this list must
     * keep every event for later searches. It is final, so it is cleared and refilled rather than
     * replaced.
     */
    public final ArrayList<PendingEvent> allEvents = new ArrayList<>();
    /**
     * Event passed to openEvent; OpenEventTask reads its occurrence id from here when starting the
     * next screen, and showResults clears it.
     */
    public PendingEvent selectedEvent;
    /**
     * The tasks clear these references themselves in onPostExecute, so a non-null value means work
     * is still running and may be cancelled.
     */
    public LoadEventsTask eventLoadTask;
    public OpenEventTask openTask;
    public EventListAdapter adapter;

    /**
     * Read from the UseAssigned extra. When true the list comes from the local database, the
     * search panel is hidden and applyFilter ignores the search box.
     */
    public boolean useAssigned;

    /**
     * One row of the list, built from a Task. Display strings are copied once, and lowercase
     * normalized copies are kept in the six key fields so applyFilter can match search words with
     * plain contains checks.
     */
    public static final class PendingEvent {

        public final String occurrenceId;
        public final Date startDate;
        public final Date endDate;
        public final String title;
        public final String subtitle;
        public final String location;
        public final String contact;
        public final String reference;
        public final String dateRange;
        public final String notes;
        public final ArrayList<DetailLine> details;

        public final String titleKey;
        public final String locationKey;
        public final String contactKey;
        public final String referenceKey;
        public final String dateRangeKey;
        public final String notesKey;

        /**
         * The formItems map is shared by every PendingEvent built in one pass, so each field id
         * gets one FormItem, created on first use and reused for later tasks. Detail lines are
         * built from task.products in sortOrder order; a null products list yields an empty
         * details list.
         */
        public PendingEvent(
            HashMap<String, FormItem> formItems,
            Task task
        ) {
            this.occurrenceId = task.occurrenceId;
            this.startDate = task.startDate;
            // endDate takes the task's overdue date; the adapter pads rows whose endDate is
            // already past.
            this.endDate = task.overdueDate;
            this.title = task.eventName;
            this.subtitle = task.eventType;
            this.location = task.eventCategory;
            this.contact = task.firstName;
            this.reference = task.lastName;
            // dateRange holds whatever findUserCode returns for the affiliation id; the adapter
            // shows it in parentheses after the contact names.
            this.dateRange = MPostHelper.findUserCode(task.affiliationId);
            this.notes = task.customFieldValue;

            List<Product> taskProducts = task.products;
            ArrayList<DetailLine> detailLines = new ArrayList<>();
            if (taskProducts != null) {
                for (Product product : taskProducts) {
                    DetailLine detailLine = new DetailLine();
                    if (product != null) {
                        // A null field id falls back to the empty string so it can still key the
                        // map.
                        String formItemId = product.fieldId != null ? product.fieldId : "";
                        FormItem formItem = formItems.get(formItemId);
                        if (formItem == null) {
                            formItem = new FormItem(formItemId);
                            formItems.put(formItemId, formItem);
                        }
                        detailLine.label = formItem.getTitle();
                        // formItem.entity must be an EventField, or this cast throws.
                        Integer customFieldOrder = ((EventField) formItem.entity).customFieldOrder;
                        // Fields without a custom order get Integer.MAX_VALUE and so sort after
                        // all ordered fields.
                        detailLine.sortOrder = (customFieldOrder != null)
                            ? customFieldOrder
                            : Integer.MAX_VALUE;

                        // A fresh Answer wraps the form item; its entity is filled according to
                        // the field type below and then rendered by getDisplayText. Types not
                        // listed in the switch leave the entity untouched.
                        Answer answer = new Answer(formItem, null);
                        EventFieldValue value = answer.entity;
                        switch (formItem.getType()) {
                            case CustomList:
                            case PredefinedList:
                            case Radio3:
                            case EmailForNotification:
                            case Barcode:
                            case Characters:
                                value.value = product.textValue;
                                break;
                            case Text:
                                String textValue = product.textValue;
                                // values containing markup are stored as HTML
                                if (textValue != null
                                    && Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>").matcher(textValue).find()) {
                                    // The pattern finds a < followed by quoted runs or characters
                                    // other than quotes and >, then a closing >, so "<b>bold</b>"
                                    // matches and is reduced to the plain text "bold", while "3 <
                                    // 4" has no closing > and is kept as is.
                                    textValue = Html.fromHtml(textValue).toString();
                                }
                                value.value = textValue;
                                break;
                            case Number:
                                // valueType 2 takes numberValue. Any other type takes
                                // numberFallback.
                                new Answer(value).setNumber((product.valueType == 2) ? product.numberValue : product.numberFallback);
                                break;
                            case Radio2:
                            case Boolean:
                                // Sets valueType to 1 or 0 and value to the matching "1" or "0" in one
                                // expression.
                                value.value = (value.valueType = product.boolValue ? 1 : 0) != 0 ? "1" : "0";
                                break;
                            case Date:
                            case Time:
                                value.timestamp = product.dateValue;
                                break;
                        }

                        // getDisplayText(true) gives the shown value; its lowercase normalized
                        // form feeds the search. A null display text gives an empty search string.
                        String displayText = answer.getDisplayText(true);
                        detailLine.value = displayText;
                        detailLine.searchText = (displayText != null)
                            ? StringUtils.normalize(displayText.toLowerCase())
                            : "";
                    }

                    // keep the detail lines ordered by sortOrder
                    int index = 0;
                    // Inserts before the first line whose sortOrder is not smaller. With sort
                    // orders [1, 5] a new 5 stops at index 1, giving [1, new 5, old 5], so lines
                    // with equal order end up in reverse arrival order. A null product leaves
                    // sortOrder at 0 and lands near the front.
                    while (index < detailLines.size()
                        && detailLine.sortOrder > detailLines.get(index).sortOrder) {
                        index++;
                    }
                    detailLines.add(index, detailLine);
                }
            }
            this.details = detailLines;

            // Null strings become empty keys, so the contains checks in applyFilter never see
            // null.
            this.titleKey = (title != null) ? StringUtils.normalize(title.toLowerCase()) : "";
            this.locationKey = (location != null) ? StringUtils.normalize(location.toLowerCase()) : "";
            this.contactKey = (contact != null) ? StringUtils.normalize(contact.toLowerCase()) : "";
            this.referenceKey = (reference != null) ? StringUtils.normalize(reference.toLowerCase()) : "";
            this.dateRangeKey = (dateRange != null) ? StringUtils.normalize(dateRange.toLowerCase()) : "";
            this.notesKey = (notes != null) ? StringUtils.normalize(notes.toLowerCase()) : "";
        }
    }

    /**
     * Label and value shown in one row of an event's details, with sortOrder for placement and
     * searchText as the lowercase normalized value matched by applyFilter.
     */
    public static final class DetailLine {
        public String label;
        public String value;
        public int sortOrder;
        public String searchText;
    }

    /**
     * Keeps the progress panel up but swaps the spinner for the message panel, hiding both the
     * list and the empty view; used for offline and failed-load states. The text is looked up
     * through TranslationManager by id.
     */
    public final void showMessage(int textId) {
        progressPanel.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        messagePanel.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        messageText.setText(TranslationManager.getTranslation(textId));
    }

    /**
     * Resets to the list state, replaces allEvents with the given events, then filters. allEvents
     * is cleared before addAll, so onPopupClick passes a copy: passing allEvents itself would
     * empty it before it is read back. A null list gives an empty result.
     */
    public final void showResults(ArrayList<PendingEvent> events) {
        state = 0;
        selectedEvent = null;
        allEvents.clear();
        if (events != null) {
            allEvents.addAll(events);
        }
        progressPanel.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
        applyFilter();
    }

    /**
     * Rebuilds the adapter from allEvents using the current search text, trimmed, lowercased and
     * normalized like the keys, then split on single spaces. An event stays only if each word
     * appears in one of its six keys or in some detail line's searchText. For "north smith", an
     * event with "north" in locationKey and "smith" in contactKey stays; one missing either word
     * is dropped.
     */
    public final void applyFilter() {
        ArrayList<PendingEvent> filteredEvents;
        String normalizedQuery;

        if (useAssigned) {
            normalizedQuery = "";
        } else {
            normalizedQuery = StringUtils.normalize(searchBox.getText().toString().trim().toLowerCase());
        }

        filteredEvents = new ArrayList(allEvents);
        if (!StringUtils.isBlank(normalizedQuery)) {
            if (!filteredEvents.isEmpty()) {
                // every token must match one of the keys or a detail line
                for (String token : normalizedQuery.split(" ")) {
                    if (!StringUtils.isBlank(token)) {
                        // Walks backwards so removing an entry does not shift the ones still to be
                        // checked.
                        int index = filteredEvents.size() - (1);
                        while (index >= 0) {
                            PendingEvent event = filteredEvents.get(index);
                            if (!event.titleKey.contains(token)
                                && !event.locationKey.contains(token)
                                && !event.contactKey.contains(token)
                                && !event.referenceKey.contains(token)
                                && !event.dateRangeKey.contains(token)
                                && !event.notesKey.contains(token)) {
                                boolean matchesDetail = false;
                                ArrayList<DetailLine> details = event.details;
                                if (details != null) {
                                    Iterator<DetailLine> iterator = details.iterator();
                                    while (iterator.hasNext()) {
                                        if (iterator.next().searchText.contains(token)) {
                                            matchesDetail = true;
                                            break;
                                        }
                                    }
                                }

                                if (!matchesDetail) {
                                    filteredEvents.remove(index);
                                }
                            }
                            index += (-1);
                        }
                    }
                    // Once nothing is left, later words cannot change the result, so the loop
                    // stops.
                    if (filteredEvents.isEmpty()) {
                        break;
                    }
                }
            }
        }

        // Refilled in place; notifyDataSetChanged then redraws the rows from the new contents.
        adapter.items.clear();
        adapter.items.addAll(filteredEvents);
        adapter.notifyDataSetChanged();

        // The empty view replaces the list whenever no event passes the filter, including when
        // allEvents itself is empty.
        boolean hasResults = (adapter.getCount() > 0);
        resultsList.setVisibility(hasResults ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts a fresh background load, cancelling any load still running so only one task can
     * report back. Without a network connection it shows the no-internet message and starts
     * nothing.
     */
    public final void loadEvents() {
        if (eventLoadTask != null) {
            eventLoadTask.cancel(true);
            eventLoadTask = null;
        }

        state = 0;
        statusSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));
        if (!DeviceUtils.isNetworkConnected(this)) {
            showMessage(StringIds.mpost_no_internet);
            return;
        }

        progressPanel.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
        messagePanel.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // The task's result list, flag and error id are set before execute; onPostExecute shows
        // either the events or that error message.
        eventLoadTask = new LoadEventsTask();
        eventLoadTask.errorMessageId = StringIds.mpost_loading_error;
        eventLoadTask.events = new ArrayList<>();
        eventLoadTask.success = false;
        // owner is set before execute, so the first progress update reaches this screen.
        eventLoadTask.owner = this;
        eventLoadTask.execute();
    }

    @Override
    public final void onPopupClick(View view) {
        if (eventLoadTask != null) {
            eventLoadTask.cancel(true);
            eventLoadTask = null;
        }
        if (openTask != null) {
            openTask.cancel(true);
            openTask = null;
        }

        if (state == STATE_OPENING) {
            showResults(new ArrayList(allEvents));
        } else {
            finish();
        }
    }

    /**
     * Begins opening one event. Any earlier open is cancelled, the event is remembered in
     * selectedEvent for OpenEventTask's onPostExecute, and the spinner replaces the list until the
     * task reports back.
     */
    public final void openEvent(PendingEvent event) {
        if (openTask != null) {
            openTask.cancel(true);
            openTask = null;
        }

        // onPopupClick uses STATE_OPENING to decide between returning to the list and finishing.
        // An offline failure below keeps STATE_OPENING, so back still returns to the list.
        state = STATE_OPENING;
        selectedEvent = event;
        statusSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));
        if (!DeviceUtils.isNetworkConnected(this)) {
            showMessage(StringIds.mpost_no_internet);
            return;
        }

        progressPanel.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
        messagePanel.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        openTask = new OpenEventTask();
        openTask.errorMessageId = StringIds.mpost_loading_error;
        openTask.event = event;
        openTask.canOpen = false;
        openTask.owner = this;
        openTask.execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_pending_events);
        super.onCreate(savedInstanceState);

        useAssigned = this.savedExtras.getBoolean("UseAssigned");
        // The status title names either assigned open events or pending events, following the
        // UseAssigned extra.
        setStatusResource(useAssigned
            ? StringIds.mpost_menu_assignedopenevents_title
            : StringIds.mpost_menu_leftdrawer_pending);

        progressPanel = findViewById(R.id.progress_panel);
        loadingIndicator = findViewById(R.id.loading_indicator);
        statusSwitcher = findViewById(R.id.status_switcher);
        messagePanel = findViewById(R.id.message_panel);
        messageText = findViewById(R.id.message_text);

        Button publishButton = (Button) findViewById(R.id.publish_button);
        View searchPanel = findViewById(R.id.search_panel);
        searchBox = (EditText) findViewById(R.id.search_box);
        resultsList = (ListView) findViewById(R.id.results_list);
        emptyView = findViewById(R.id.empty_view);

        // The adapter starts with an empty list that applyFilter fills later; the search panel is
        // hidden for assigned events because applyFilter ignores the box then.
        adapter = new EventListAdapter();
        adapter.owner = this;
        adapter.items = new ArrayList<>();
        resultsList.setAdapter(adapter);
        searchPanel.setVisibility(useAssigned ? View.GONE : View.VISIBLE);

        statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        statusSwitcher.setFactory(new TextViewFactory(this, 3));

        publishButton.setOnClickListener(new ClickDispatcher(13, this));
        searchBox.setOnEditorActionListener(new EditorActionDispatcher(5, this));
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-runs the filter over the full list, so results follow the typed
                // text without pressing search.
                applyFilter();
            }
        });
        resultsList.setOnItemClickListener(new ItemClickDispatcher(11, this));

        // A retained SavedState means the screen is being recreated after a configuration change:
        // tasks, lists, state and panel visibility come back as they were, and each running task
        // gets this new screen as its owner so its later callbacks reach the visible views.
        SavedState savedState = (SavedState) getLastCustomNonConfigurationInstance();
        if (savedState != null) {
            eventLoadTask = savedState.loadTask;
            openTask = savedState.openTask;
            allEvents.clear();
            if (savedState.events != null) {
                allEvents.addAll(savedState.events);
            }
            state = savedState.state;
            selectedEvent = savedState.selectedEvent;
            progressPanel.setVisibility(savedState.progressPanelVisibility);
            resultsList.setVisibility(savedState.resultsVisibility);
            emptyView.setVisibility(savedState.emptyViewVisibility);
            messagePanel.setVisibility(savedState.messagePanelVisibility);
            loadingIndicator.setVisibility(savedState.loadingVisibility);
            adapter.items.clear();
            if (savedState.shownEvents != null) {
                adapter.items.addAll(savedState.shownEvents);
            }
            adapter.notifyDataSetChanged();
            if (eventLoadTask != null) {
                eventLoadTask.owner = this;
            }
            if (openTask != null) {
                openTask.owner = this;
            }
        } else if (savedInstanceState == null) {
            if (useAssigned) {
                // Assigned events are read synchronously from the local database, ordered by start
                // date, and turned into Task objects so they share the PendingEvent building code
                // with the ledger path.
                ArrayList<Task> tasks = new ArrayList<>();
                ArrayList<AssignedOpenEvent> assignedEvents =
                    DatabaseManager.queryAllWith(this, AssignedOpenEvent.class, null, null, "StartDate ASC");

                // Each distinct non-blank start user is loaded once and cached, so many events
                // from one user cost one lookup.
                HashMap<String, CompanyUser> users = new HashMap<>();
                for (AssignedOpenEvent assignedEvent : assignedEvents) {
                    String startUserId = assignedEvent.startUserId;
                    if (!StringUtils.isBlank(startUserId) && !users.containsKey(startUserId)) {
                        CompanyUser user = new CompanyUser();
                        user.loadByStringId(this, startUserId);
                        users.put(startUserId, user);
                    }
                }

                // Events are cached by id in the same way, all loaded through one database handle.
                HashMap<String, Event> events = new HashMap<>();
                SupportSQLiteDatabase db = DatabaseManager.getDatabase(this);
                for (AssignedOpenEvent assignedEvent : assignedEvents) {
                    String eventId = assignedEvent.eventId;
                    if (!StringUtils.isBlank(eventId) && !events.containsKey(eventId)) {
                        Event event = new Event(eventId);
                        event.load(db);
                        events.put(eventId, event);
                    }
                }

                for (AssignedOpenEvent assignedEvent : assignedEvents) {
                    Task task = new Task();
                    task.occurrenceId = assignedEvent.id;
                    task.startDate = assignedEvent.startDate;
                    task.overdueDate = assignedEvent.overdueDate;
                    task.eventId = assignedEvent.eventId;

                    // A blank id or a missing cache entry leaves the event name, type and category
                    // null on the task.
                    Event event = !StringUtils.isBlank(assignedEvent.eventId) ? events.get(assignedEvent.eventId) : null;
                    if (event != null) {
                        task.eventName = event.name;
                        task.eventType = event.type;
                        task.eventCategory = event.category;
                    }

                    task.startUserId = assignedEvent.startUserId;
                    CompanyUser user = !StringUtils.isBlank(assignedEvent.startUserId) ? users.get(assignedEvent.startUserId) : null;
                    if (user != null) {
                        task.firstName = user.firstname;
                        task.lastName = user.lastname;
                        task.affiliationId = user.affiliationId;
                    }

                    task.customFieldValue = assignedEvent.customFieldValue;
                    ItemBundle fieldValues = assignedEvent.extraData;
                    List<Attachment2> attachments = (fieldValues != null)
                        ? fieldValues.items
                        : null;

                    // Each stored attachment becomes one Product: name gives the field id, kind
                    // the value type, mimeType the text value, size the number value, addedDate
                    // the date and synced the boolean. A null or empty attachment list leaves
                    // products null, so the event gets no detail lines.
                    ArrayList<Product> products = null;
                    if (attachments != null && !attachments.isEmpty()) {
                        products = new ArrayList<>();
                        for (Attachment2 attachment : attachments) {
                            Product product = new Product();
                            product.fieldId = attachment.name;
                            product.valueType = attachment.kind;
                            product.textValue = attachment.mimeType;
                            product.numberValue = attachment.size;
                            product.dateValue = attachment.addedDate;
                            product.boolValue = attachment.synced;
                            products.add(product);
                        }
                    }
                    task.products = products;

                    tasks.add(task);
                }

                // One shared map caches form items across all tasks, as LoadEventsTask does for
                // the ledger.
                HashMap<String, FormItem> formItems = new HashMap<>();
                ArrayList<PendingEvent> pendingEvents = new ArrayList<>();
                for (Task task : tasks) {
                    pendingEvents.add(new PendingEvent(formItems, task));
                }
                showResults(pendingEvents);
            } else {
                loadEvents();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        onPopupClick(null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Tasks retained for the recreated screen are left running.
        if (eventLoadTask != null && !isChangingConfigurations()) {
            eventLoadTask.cancel(true);
            eventLoadTask = null;
        }
        if (openTask != null && !isChangingConfigurations()) {
            openTask.cancel(true);
            openTask = null;
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        if (eventLoadTask != null) {
            eventLoadTask.owner = null;
        }
        if (openTask != null) {
            openTask.owner = null;
        }

        SavedState savedState = new SavedState();
        savedState.loadTask = eventLoadTask;
        savedState.openTask = openTask;
        savedState.events = allEvents;
        savedState.state = state;
        savedState.selectedEvent = selectedEvent;
        savedState.progressPanelVisibility = progressPanel.getVisibility();
        savedState.resultsVisibility = resultsList.getVisibility();
        savedState.emptyViewVisibility = emptyView.getVisibility();
        savedState.messagePanelVisibility = messagePanel.getVisibility();
        savedState.loadingVisibility = loadingIndicator.getVisibility();
        // The shown subset is copied so the new screen can restore the filtered view without
        // running the filter again.
        savedState.shownEvents = new ArrayList(adapter.items);
        return savedState;
    }

    /**
     * Carries what is needed to rebuild the screen after a configuration change: running tasks,
     * full and shown lists, state, selection and five panel visibilities.
     */
    public static final class SavedState {

        public LoadEventsTask loadTask;
        public OpenEventTask openTask;
        public ArrayList<PendingEvent> events;
        public int state;
        public PendingEvent selectedEvent;
        public int progressPanelVisibility;
        public int resultsVisibility;
        public int emptyViewVisibility;
        public int messagePanelVisibility;
        public int loadingVisibility;
        public ArrayList<PendingEvent> shownEvents;
    }

    /**
     * Shows PendingEvent rows from items, which applyFilter fills; owner supplies the context for
     * the overdue check and sizes.
     */
    public static final class EventListAdapter extends BaseAdapter {

        public ArrayList<PendingEvent> items;
        public frm_pending_events owner;

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Row ids are positions, so they change whenever the filter changes.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            PendingEvent event = items.get(position);
            if (convertView == null) {
                convertView = ViewInflater.inflate(parent, R.layout.template_pending_event_item, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.rowView = convertView.findViewById(R.id.item_layout);
                holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.titleText = (TextView) convertView.findViewById(R.id.lblEventTitle);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.lblEventType);
                holder.locationText = (TextView) convertView.findViewById(R.id.lblEventLocation);
                holder.startText = (TextView) convertView.findViewById(R.id.lblStartDate);
                holder.endText = (TextView) convertView.findViewById(R.id.lblStartTime);
                holder.notesDivider = convertView.findViewById(R.id.notes_separator);
                holder.notesText = (TextView) convertView.findViewById(R.id.notes);
                holder.detailsContainer = (ViewGroup) convertView.findViewById(R.id.details);
                convertView.setTag(holder);
            }

            String subtitle = (event.subtitle != null) ? event.subtitle : "";
            // The icon follows the subtitle: the ItemKind.Event string gets the event flag,
            // ItemKind.Incident the incident flag, anything else, including a null subtitle, the
            // dropdown arrow.
            int iconResource = subtitle.equals(ItemKind.Event.toString())
                ? R.drawable.place_holder_flag_event_250
                : R.drawable.ic_dropdown_arrow;
            if (subtitle.equals(ItemKind.Incident.toString())) {
                iconResource = R.drawable.place_holder_flag_incident_250;
            }
            holder.icon.setImageResource(iconResource);

            // rows whose end date has passed get a padded frame
            int paddingPx = 0;
            Date endDate = event.endDate;
            // Padding goes back to 0 when the end date is missing or not yet past, so a recycled
            // row does not keep an earlier frame.
            if (endDate != null && endDate.getTime() < StringUtils.currentDate(owner).getTime()) {
                paddingPx = Math.round(DeviceUtils.dpToPx(2.0F, owner));
            }
            holder.rowView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

            holder.titleText.setText(event.title);
            MPostHelper.setTextOrNone(holder.subtitleText, event.location);

            // Contact and reference are joined by StringUtils.join with a space, and a non-blank
            // dateRange is appended in parentheses, so a dateRange of C adds " (C)".
            String locationText = StringUtils.join(event.contact, event.reference, " ");
            String dateRange = event.dateRange;
            if (!StringUtils.isBlank(dateRange)) {
                locationText = locationText + " (" + dateRange + ")";
            }
            holder.locationText.setText(locationText);

            Date startDate = event.startDate;
            // Both texts come from startDate: its short date and its time of day.
            holder.startText.setText(MPostHelper.formatDateShort(startDate));
            holder.endText.setText(MPostHelper.formatTime(startDate));

            String notes = event.notes;
            holder.notesText.setText(notes);
            // The divider shows only when there are notes.
            holder.notesDivider.setVisibility(StringUtils.isBlank(notes) ? View.GONE : View.VISIBLE);

            ArrayList<DetailLine> details = event.details;
            if (details == null || details.isEmpty()) {
                holder.detailsContainer.setVisibility(View.GONE);
            } else {
                // add label/value rows until there is one per detail line
                ViewGroup container = holder.detailsContainer;
                // Missing rows are built in code: a horizontal row with a bold label on the left
                // and a right-aligned value filling the rest.
                while (container.getChildCount() < details.size()) {
                    Context context = container.getContext();
                    LinearLayout rowLayout = new LinearLayout(context);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams rowParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowParams.setMargins(0, (int) DeviceUtils.dpToPx(4.0F, context), 0, 0);
                    rowLayout.setLayoutParams(rowParams);

                    TextView labelView = new TextView(context);
                    LinearLayout.LayoutParams labelParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    labelParams.setMargins(0, 0, (int) DeviceUtils.dpToPx(8.0F, context), 0);
                    labelView.setLayoutParams(labelParams);
                    labelView.setGravity(Gravity.LEFT);
                    labelView.setTypeface(null, Typeface.BOLD);
                    labelView.setTextColor(0xFF495060);
                    labelView.setTextSize(12.0F);
                    rowLayout.addView(labelView);

                    TextView valueView = new TextView(context);
                    valueView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    valueView.setGravity(Gravity.RIGHT);
                    valueView.setTextColor(0xFF495060);
                    valueView.setTextSize(12.0F);
                    rowLayout.addView(valueView);

                    container.addView(rowLayout);
                }

                // Rows beyond this event's count are hidden, since a recycled container can hold
                // more; a view that showed 4 details and now shows 2 hides rows 2 and 3.
                for (int index = details.size(); index < container.getChildCount(); index++) {
                    container.getChildAt(index).setVisibility(View.GONE);
                }

                container = holder.detailsContainer;
                // Each used row is filled from its detail line and made visible again in case an
                // earlier event hid it.
                for (int index = 0; index < details.size(); index++) {
                    DetailLine detail = details.get(index);
                    ViewGroup rowLayout = (ViewGroup) container.getChildAt(index);
                    TextView labelView = (TextView) rowLayout.getChildAt(0);
                    TextView valueView = (TextView) rowLayout.getChildAt(1);
                    labelView.setText(detail.label);
                    valueView.setText(detail.value);
                    rowLayout.setVisibility(View.VISIBLE);
                }
                holder.detailsContainer.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public final class ViewHolder {

            public View rowView;
            public ImageView icon;
            public TextView titleText;
            public TextView subtitleText;
            public TextView locationText;
            public TextView startText;
            public TextView endText;
            public View notesDivider;
            public TextView notesText;
            public ViewGroup detailsContainer;
        }
    }

    /**
     * Loads pending events from the task ledger in the background. doInBackground fills events and
     * sets success; onPostExecute runs on the main thread and hands the outcome to owner if one is
     * attached.
     */
    public static final class LoadEventsTask extends AsyncTask<Void, Void, Void> {

        public frm_pending_events owner;
        public boolean success;
        public int phase;
        public int errorMessageId;
        public ArrayList<PendingEvent> events;

        /**
         * Collects the distinct non-blank event ids and affiliation ids of the tasks and requires
         * both syncs to report true. The && skips the id sync when the event download fails.
         */
        public static boolean isOfflineDataReady(Context context, List<Task> tasks) {
            HashSet<String> eventIds = new HashSet<>();
            HashSet<String> affiliationIds = new HashSet<>();
            for (Task task : tasks) {
                if (!StringUtils.isBlank(task.eventId)) {
                    eventIds.add(task.eventId);
                }
                if (!StringUtils.isBlank(task.affiliationId)) {
                    affiliationIds.add(task.affiliationId);
                }
            }
            return EventSync.downloadEvents(context, eventIds)
                && MissingIdSync.syncMissingIds(context, affiliationIds);
        }

        @Override
        public final Void doInBackground(Void... params) {
            events.clear();
            phase = 1;
            publishProgress();

            // owner is null while a turned screen is being recreated.
            Context context = AppBootstrap.appContext;
            if (context == null) {
                return null;
            }

            try {
                List<Task> tasks = ServiceLocator.syncInfo.getLedger();
                if (tasks != null && isOfflineDataReady(context, tasks)) {
                    HashSet<String> updatableEventIds = EventQueries.getUpdatableEventIds();
                    HashMap<String, FormItem> formItems = new HashMap<>();
                    for (Task task : tasks) {
                        if (updatableEventIds.contains(task.eventId)) {
                            events.add(new PendingEvent(formItems, task));
                        }
                    }
                    success = true;
                }
            } catch (Exception exception) {
                AppBootstrap.getLogger().severe(exception.toString());
            }

            return null;
        }

        @Override
        public final void onProgressUpdate(Void... progress) {
            int messageId = 0;
            if (phase == 1) {
                messageId = StringIds.mpost_loading_action;
            }
            if (messageId != 0 && owner != null) {
                owner.statusSwitcher.setText(TranslationManager.getTranslation(messageId));
            }
        }

        @Override
        public final void onPostExecute(Void result) {
            if (owner != null) {
                owner.eventLoadTask = null;
                if (success) {
                    owner.showResults(events);
                } else {
                    owner.showMessage(errorMessageId);
                }
            }
        }
    }

    /**
     * Prepares one event for editing in the background and opens frm_event_main when that
     * succeeds.
     */
    public static final class OpenEventTask extends AsyncTask<Void, Void, Void> {

        public frm_pending_events owner;
        public PendingEvent event;
        public boolean canOpen;
        public int phase;
        public int errorMessageId;

        @Override
        public final Void doInBackground(Void... params) {
            PendingEvent currentEvent = event;
            phase = 1;
            publishProgress();

            try {
                // refreshAll runs before the local lookup; an exception from it or any later step
                // is logged and leaves canOpen false.
                ReportManager.refreshAll();
                Context context = AppBootstrap.appContext;
                // canOpen becomes true only when the occurrence is not yet in the local database,
                // its server order has no endDateUtc, and FormEventSaver stores it. Every other
                // path ends in the error message.
                if (DatabaseManager.findById(context, EventOccurrence.class, currentEvent.occurrenceId) == null) {
                    OrderResult snapshot =
                        ServiceLocator.syncInfo.getOrder(currentEvent.occurrenceId);
                    Order rankItem =
                        (snapshot != null) ? snapshot.order : null;
                    if (rankItem != null
                        && rankItem.endDateUtc == null
                        && FormEventSaver.saveEvent(context, rankItem)) {
                        canOpen = true;
                    }
                }
            } catch (Exception exception) {
                AppBootstrap.getLogger().severe(exception.toString());
            }

            return null;
        }

        @Override
        public final void onProgressUpdate(Void... progress) {
            int messageId = 0;
            if (phase == 1) {
                messageId = StringIds.mpost_loading_action;
            }
            if (messageId != 0 && owner != null) {
                owner.statusSwitcher.setText(TranslationManager.getTranslation(messageId));
            }
        }

        @Override
        public final void onPostExecute(Void result) {
            if (owner != null) {
                owner.openTask = null;
                if (canOpen) {
                    Intent intent = new Intent(owner, frm_event_main.class);
                    intent.putExtra("EventOccurrenceId", owner.selectedEvent.occurrenceId);
                    intent.putExtra("IsPendingReport", true);
                    if (owner.savedExtras.containsKey("TripJobID")) {
                        intent.putExtra("TripJobID", owner.savedExtras.getLong("TripJobID", -1L));
                    }
                    owner.startActivity(intent);
                    owner.finish();
                } else {
                    owner.showMessage(errorMessageId);
                }
            }
        }
    }

    // state value while an event is being opened
    private static final int STATE_OPENING = 1;
}
