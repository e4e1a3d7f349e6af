/*
 * Builds the rows of a logbook detail screen from several kinds of records and holds the screen's
 * observable state. Each nested builder is a Callable that turns one record (a tour, an attachment
 * set, a form section, a key record, a break, a visit, a scheduled mission or a mission's task
 * list) into a list of ListItem rows. EventLogLoader first resolves an event log id to its type
 * and loaded record, reading a locally cached JSON entry and falling back to a web API call whose
 * answer it then saves. Clickable rows get small Runnable listeners that keep a reference to their
 * builder and, when run, postValue a URL or a row index into the MutableLiveData that builder was
 * given. toggleSection edits the list held in items in place and relies on the
 * heading-then-ScannedItem layout that TourItemsBuilder produces.
 */
package app.logbook2;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.list.ActionItem;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.list.SpacedItem;
import app.listeners.AsyncViewModel;
import app.listitems.AvatarItem;
import app.listitems.DateRangeItem;
import app.listitems.ImageTextItem;
import app.listitems.LabeledItem;
import app.listitems.LogbookItem2;
import app.listitems.MarginItem;
import app.listitems.PhotoItem;
import app.listitems.RatingItem;
import app.listitems.ScannedItem;
import app.listitems.WebItem;

import app.model2.ScheduleEntry;
import app.model2.KeyValue;
import app.model2.LogbookDetail;
import app.model2.Schedule;
import app.model2.Period;
import app.model2.Activity2;
import app.model2.Reminder;
import app.model2.Timesheet;
import app.model2.Task2;
import app.model2.LazyText;

import app.model4.Course;
import app.model4.Event;
import app.model4.GuardroomMaterial;
import app.model4.BunchRecord;
import app.model4.LogbookDataCache;
import app.model4.LogbookVolatileData;

import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;
import app.sync.PhotoCache;
import app.sync.TranslationManager;

import app.util.StringUtils;

import app.model3.CourseEntry;
import app.model3.FieldRecord;
import app.model3.FormSheet;
import app.model3.MaterialItem;
import app.model3.PersonInfo;
import app.model3.TaskItem;

import app.model3.FieldValue;

import com.nortedor.mpost.ui2.logbook.LogbookUtils;

import net.valnelor.api.QualityApi;

import androidx.collection.LruCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state for the logbook detail view. The nested classes are static and take everything they
 * need through their constructors, such as the LiveData targets and the bitmap cache, so a builder
 * never reads this instance's fields on its own.
 */
public final class LogbookItemsViewModel extends AsyncViewModel {

    /**
     * The rows currently shown. toggleSection changes the list stored here and the items inside it
     * without setting a new value, so observers of this LiveData are not notified by a toggle.
     */
    public final MutableLiveData<List<ListItem>> items =
        new MutableLiveData<List<ListItem>>();

    public final MutableLiveData<String> toolbarTitle =
        new MutableLiveData<String>();

    public final MutableLiveData<String> toolbarSubtitle =
        new MutableLiveData<String>();

    /**
     * Bitmaps shared by the rows that show images. No sizeOf override is given, so each entry
     * counts as one and at most five bitmaps are kept; adding a sixth evicts the least recently
     * used one.
     */
    public final LruCache<String, Bitmap> bitmapCache =
        new LruCache<String, Bitmap>(5);

    public final MutableLiveData<ListItem> selectedItem =
        new MutableLiveData<ListItem>();

    public final MutableLiveData<Integer> selectedPosition =
        new MutableLiveData<Integer>();

    /**
     * Collapses or expands the tour steps under the heading at position: the heading's selected
     * flag flips and each ScannedItem after it, up to the next other row, takes the same state.
     * The list is changed in place, so the caller redraws it.
     */
    public final void toggleSection(int position) {
        // Works on the list already published, not on a copy, so the flags it sets are seen by
        // whoever holds that list.
        List<ListItem> list = items.getValue();
        // Returns when there is no list or when no row follows position. For example, with 5 rows
        // and position 4 the heading is last, has no steps under it, and nothing is flipped.
        if (list == null || position + 1 >= list.size()) {
            return;
        }
        // The row at position is read as an ActionItem. TourItemsBuilder places an ActionItem at
        // each index it hands to a ClickListener, and that index is what positionData carries.
        ActionItem heading = (ActionItem) list.get(position);
        // The new state is the inverse of the heading's current flag. All steps below are then set
        // to this same value rather than each being flipped, so steps that had drifted out of step
        // with the heading are brought back in line.
        boolean collapsed = !heading.selected;
        heading.selected = collapsed;
        // Worked case: heading at row 2, ScannedItems at rows 3 and 4, another ActionItem at row
        // 5. The heading and rows 3 and 4 get the new flag, and the loop stops at row 5, leaving
        // the next section as it was.
        for (int i = position + 1; i < list.size(); i++) {
            ListItem item = list.get(i);
            // The first row that is not a ScannedItem ends the section. The unscanned-tags block
            // also consists of ScannedItems under an ActionItem, so it toggles the same way.
            if (!(item instanceof ScannedItem)) {
                break;
            }
            ((ScannedItem) item).selected = collapsed;
        }
    }

    /**
     * Resolves an event log id to a KeyValue whose name is the event type, whose type is the
     * object id and whose value is the loaded record. The result is null when no type can be found
     * or the record itself cannot be loaded.
     */
    public static final class EventLogLoader 
    implements Callable<KeyValue> {

        /**
         * Used both as the cache lookup key and as the eventLogId parameter of the API call, and
         * as the key under which a fetched answer is saved.
         */
        public final String eventLogId;
        
        public EventLogLoader(String eventLogId) {
            this.eventLogId = eventLogId;
        }
            
        /**
         * Order of steps: clear the volatile logbook data, try the cache, fall back to the API and
         * save its answer, then load the record. The API is reached only when the cache gives no
         * usable type.
         */
        @Override
        public KeyValue call() {

            // Clear out any volatile logbook data.
            DatabaseManager.deleteAllOf(
                AppBootstrap.appContext, LogbookVolatileData.class
            );
            
            // The application context from AppBootstrap is used rather than any screen context, so
            // this task does not depend on a live view.
            Context context = AppBootstrap.appContext;
            // Stays null until a cached or fetched type is found. Every failure path below leaves
            // or sets it to null, which then skips the record load and makes call return null.
            KeyValue record = null;
                        
            // Try to load the TrueEventType and its ObjectId from our local 
            // database.
            LogbookDataCache cache = new LogbookDataCache();
            
            // The cache read is trusted only as far as its JSON parses into an object that holds
            // TrueEventType.
            boolean success = cache.loadByStringId(context, eventLogId);
            
            if (success) {
                JSONObject jsonObj = null;
                try {
                    // nextValue may yield an array, string or number for valid JSON; only a
                    // JSONObject is accepted, and any other kind leaves jsonObj null and falls
                    // through to the API.
                    Object json = new JSONTokener(cache.json).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObj = (JSONObject)json;
                    }
                }
                // If the cached JSON could not be parsed, clear it.
                catch (Exception e) {
                    // An entry that throws while parsing is removed from local storage. This call
                    // still gets its answer, because jsonObj stays null and the API path below
                    // runs.
                    cache.deleteFromContext(
                        context
                    );
                }
                // getString throws when TrueEventType is absent, and the catch below resets record
                // to null, so a cache entry without a type also leads to the API call.
                if (jsonObj != null) {
                    try {
                        KeyValue cached = new KeyValue();
                        cached.name = jsonObj.getString("TrueEventType");
                        // ObjectId is optional and may come back empty or null without failing the
                        // cache read.
                        cached.type = StringUtils.getOptionalString(
                            jsonObj, "ObjectId"
                        );
                        record = cached;
                    }
                    catch (Exception e) {
                        record = null;
                    }
                }
            }
            
            // Reached both when the cache had nothing and when its entry was unusable.
            if (record == null) {
                // Construct a parameters map and call the web API.
                HashMap<String, String> params = new HashMap<String, String>();
                // The request carries only the event log id.
                params.put("eventLogId", eventLogId);
                LazyText lazyRecord;
                try {
                    // The Logbook service's GetEventLogData method is called; any exception thrown
                    // by the call, including a network failure, is caught below and treated the
                    // same as an unusable reply.
                    Object json = QualityApi.callApi(
                        context, "Logbook", "GetEventLogData", params
                    );
                    // Any reply that is not a JSON object leaves lazyRecord null, so no record is
                    // built from it.
                    if (json != null && json instanceof JSONObject) {
                        JSONObject jsonObj = (JSONObject) json;
                        lazyRecord = new LazyText();
                        // getBoolean throws when Success is missing; the catch then sets
                        // lazyRecord to null. A reply with Success false still builds lazyRecord
                        // but is rejected just below.
                        lazyRecord.loaded = jsonObj.getBoolean("Success");
                        lazyRecord.value = jsonObj.getString("TrueEventType");
                        lazyRecord.source = StringUtils.getOptionalString(
                            jsonObj, "ObjectId"
                        );
                    }
                    else {
                        lazyRecord = null;
                    }
                }
                catch (Exception e) {
                    lazyRecord = null;
                }
                // Only a reply that parsed fully and reports Success true becomes a record;
                // otherwise record stays null and call returns null.
                if (lazyRecord != null && lazyRecord.loaded) {
                    record = new KeyValue();
                    // The LazyText fields are cast back to String because they were filled from
                    // getString and getOptionalString above.
                    record.name = (String) lazyRecord.value;
                    record.type = (String) lazyRecord.source;
                    // Convert the KeyValue record into a JSON object.
                    JSONObject jsonObj = new JSONObject();
                    try {
                        String eventType = record.name;
                        // JSONObject.put with a null value would drop the key instead of failing,
                        // so a null type is turned into an exception here; the catch then sets
                        // jsonObj to null and nothing is saved without TrueEventType.
                        if (eventType == null) {
                            throw new JSONException("Cannot put null String.");
                        }
                        jsonObj.put("TrueEventType", eventType);
                        // putOpt writes nothing when the value is null, so a missing object id is
                        // left out of the saved JSON instead of being stored.
                        jsonObj.putOpt("ObjectId", record.type);
                    }
                    catch (Exception e) {
                        jsonObj = null;
                    }
                    // Save it to the local database.
                    if (jsonObj != null) {
                        // The answer is saved under eventLogId with the same TrueEventType and
                        // ObjectId keys that the cache read above parses.
                        FormSyncHelper.saveRecord(
                            context, eventLogId, jsonObj
                        );
                    }
                }
            }
            
            // Load the logged record itself by its type/ID.
            if (record != null) {
                // The record is loaded by the type and object id held in the KeyValue, and the
                // result is kept in its value field.
                record.value = PhotoCache.RecordLoader.loadRecord(context, record);
            }
            // A type that was found but whose record failed to load still counts as failure, so
            // callers see null in both cases.
            return (record != null && record.value != null) 
                ? record : null;
        }
    }

    /**
     * A background task that builds a list of the steps in a tour.
     */
    public static final class TourItemsBuilder
    implements Callable<List<ListItem>> {

        /**
         * The tour whose dates, durations, notes and steps are listed.
         */
        public final Activity2 tour;

        /**
         * Passed on to each ScannedItem that shows media, so those rows share the view model's
         * bitmaps.
         */
        public final LruCache<String, Bitmap> bitmapCache;

        /**
         * Selects the end label, whether the durations and comments are shown, and whether steps
         * are grouped by day; when false, every step goes to the unscanned-tags block.
         */
        public final boolean ended;

        /**
         * Receives the row index of a clicked heading from ClickListener.
         */
        public final MutableLiveData<Integer> positionData;

        /**
         * Receives a step's awsVideo from EntryCallback kind 1.
         */
        public final MutableLiveData<String> commentData;

        /**
         * Receives a step's pictureUrl from EntryCallback kind 0.
         */
        public final MutableLiveData<String> labelData;

        public TourItemsBuilder(Activity2 tour, 
                         LruCache<String, Bitmap> bitmapCache, boolean ended, 
                         MutableLiveData<String> labelData, 
                         MutableLiveData<String> commentData, 
                         MutableLiveData<Integer> positionData) {
            this.tour = tour;
            this.bitmapCache = bitmapCache;
            this.ended = ended;
            this.positionData = positionData;
            this.commentData = commentData;
            this.labelData = labelData;
        }

        @Override
        public List<ListItem> call() {
            // Main list; the day-grouped steps are added to it in order, and the held-back entries
            // are appended after them.
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            // This secondary list of items is added to the end of the main one.
            ArrayList<ListItem> scannedTags = new ArrayList<ListItem>();
            // Add a date range item, which will show the range/status of the tour.
            int startLabelStringId = StringIds.mpost_logbook_time_label_tour_start;
            // An ended tour labels its end as the actual end; an open one labels it as the time by
            // which the tour must end.
            int endLabelStringId   = ((this.ended) 
                ? StringIds.mpost_logbook_time_label_tour_end
                : StringIds.mpost_logbook_time_label_tour_must_end);            
            // The last two flags are ended and its inverse, so exactly one of them is set for any
            // tour.
            items.add(
                new DateRangeItem(
                    startLabelStringId, endLabelStringId, 
                    this.tour.startDate, this.tour.endDate, 
                    this.ended, !this.ended)
            );
            // If the tour has ended, add the duration and comment items here.
            if (this.ended) {
                // Actual duration is computed from the tour's start and end dates, while the
                // scheduled one below is taken from tour.sequence as minutes.
                int actual = LogbookUtils.getDuration(tour.startDate, tour.endDate);
                // The scheduled duration shows tour.sequence passed through
                // minutesToDurationString, so sequence is read as a count of minutes here.
                items.add(new LabeledItem(
                    StringIds.mpost_logbook_label_scheduled_duration, 
                    LogbookUtils.minutesToDurationString(tour.sequence),
                    true
                ));
                items.add(new LabeledItem(
                    StringIds.mpost_logbook_label_actual_duration, 
                    LogbookUtils.minutesToDurationString(actual),
                    true
                ));
                // The end comment and the justification are each added only when non-empty, with
                // their margins cleared so they sit tightly under the duration rows.
                if (!StringUtils.isEmpty(tour.notes)) {
                    LabeledItem endComment = new LabeledItem(
                        StringIds.mpost_logbook_label_end_comment, 
                        tour.notes
                    );
                    endComment.clearMargins();
                    items.add(endComment);
                }
                if (!StringUtils.isEmpty(tour.code)) {
                    LabeledItem justification = new LabeledItem(
                        StringIds.mpost_logbook_label_justify, 
                        tour.code
                    );
                    justification.clearMargins();
                    items.add(justification);
                }
                // A zero-size margin row closes the summary block before the step rows.
                items.add(new MarginItem(0));
            }
            // Now build and add all the other per-tour step items.
            List<CourseEntry> entries = this.tour.tasks;
            // Starts at the number of summary rows and counts day headings as they are added.
            int position = items.size();
            EntryCallback locationCallback;
            EntryCallback activityReportCallback;
            // The formatted date of the last listed step; a new heading is added whenever the next
            // listed step's date differs from it.
            String currentStepDate = null;
            // Entries are visited in list order, so grouping only joins consecutive entries with
            // the same date; a day that reappears after another day gets a second heading.
            for (int i=0; i<entries.size(); i++) {
                CourseEntry entry = entries.get(i);
                // Only entries of kind 0 with a date are listed by day, and only for an ended tour.
                if (entry.type == 0 && 
                    entry.date != null && this.ended) {
                    // The date is formatted with LogbookUtils.dateFormat and compared as a string,
                    // so two entries fall under one heading whenever their formatted text matches,
                    // whatever time of day each holds.
                    String stepDate = LogbookUtils.dateFormat.format(entry.date);
                    // If this is the first step of a day, add a day heading.
                    String dayHeading;
                    // Worked case: entries dated A, A, B give heading A, step, step, heading B,
                    // step; the first listed entry always gets a heading because currentStepDate
                    // starts null.
                    if (currentStepDate == null || !currentStepDate.equals(stepDate)) {
                        currentStepDate = stepDate;
                        dayHeading = TranslationManager.getFormattedTranslation(
                            StringIds.mpost_logbook_tour_steps_for_date, currentStepDate
                        );
                        // The heading's listener index is the row the heading is added at, so
                        // entries held back below do not shift it.
                        ClickListener headingClickListener = new ClickListener(
                            this, items.size(), 0
                        );
                        // Headings start with selected false.
                        items.add(new ActionItem(dayHeading, false, headingClickListener));
                        position++;
                    }
                    // Each listed step gets two callbacks over the same entry: kind 0 for its
                    // picture and kind 1 for its video.
                    locationCallback         = new EntryCallback(this, entry, 0);
                    activityReportCallback   = new EntryCallback(this, entry, 1);
                    // Listed steps get the media constructor, with the cache and both callbacks.
                    ScannedItem entryItem     = new ScannedItem(
                        entry, bitmapCache, locationCallback, activityReportCallback
                    );
                    items.add(entryItem);
                }
                else {
                    // Entries of another kind, without a date, or from a tour that has not ended
                    // use the plain constructor, with no cache or callbacks.
                    ScannedItem unscannedEntryItem = new ScannedItem(entry);
                    scannedTags.add(unscannedEntryItem);
                }
            }
            // If there are entries that were not listed by day, append those under a heading.
            if (!scannedTags.isEmpty()) {
                // The block's heading lands at the current end of the list, and that same index
                // goes to its ClickListener, as for the day headings.
                position = items.size();
                String unscannedTagLabel = TranslationManager.getTranslation(
                    StringIds.mpost_logbook_label_unscanned_tags
                );
                // Kind 1 marks the unscanned-tags heading.
                ClickListener clickListener = new ClickListener(
                    this, position, 1
                );
                items.add(
                    new ActionItem(unscannedTagLabel, false, clickListener)
                );
                // The held-back entries follow their heading directly, so toggleSection treats
                // them as that heading's section.
                items.addAll(scannedTags);
            }
            // With no entries, the list holds only the summary rows.
            return items;
        }
    }

    /**
     * A tour heading's click: posts the heading's row to positionData. kind 0 is a day heading, 1
     * the unscanned-tags heading.
     */
    public static final class ClickListener implements Runnable {
        /**
         * The builder whose positionData receives the click; the listener keeps that builder, and
         * so its LiveData, reachable as long as the row holds the listener.
         */
        public final TourItemsBuilder builder;
        /**
         * The heading's row index in the built list, fixed when the listener is made.
         */
        public final int position;
        public final int kind;

        public ClickListener(TourItemsBuilder builder, int position, int kind) {
            this.builder = builder;
            this.position = position;
            this.kind = kind;
        }

        @Override
        public void run() {
            // postValue hands the value to the main thread, so run may be called from any thread.
            builder.positionData.postValue(position);
        }
    }

    /**
     * A tour step's media clicks: kind 0 posts the step's picture URL to labelData, 1 its video
     * to commentData.
     */
    public static final class EntryCallback implements Runnable {
        /**
         * Holds the builder only for its labelData and commentData.
         */
        public final TourItemsBuilder builder;
        /**
         * The step whose URLs are posted; the fields are read when the callback runs, not when it
         * is built.
         */
        public final CourseEntry entry;
        public final int kind;

        public EntryCallback(TourItemsBuilder builder, CourseEntry entry, int kind) {
            this.builder = builder;
            this.entry = entry;
            this.kind = kind;
        }

        @Override
        public void run() {
            // Any kind other than 0 posts the video.
            if (kind == 0) {
                builder.labelData.postValue(entry.pictureUrl);
            } else {
                builder.commentData.postValue(entry.awsVideo);
            }
        }
    }

    /**
     * A background task that builds the comment and media items of an 
     * event's attachments. 
     */
    public static final class AttachmentItemsBuilder
    implements Callable<List<ListItem>> {

        /**
         * The attachment record: title holds the comment text, body the photo URL and url the
         * video URL.
         */
        public final Reminder attachments;

        public final LruCache<String, Bitmap> bitmapCache;

        /**
         * Receives the video URL from an AttachmentActionListener of kind 1.
         */
        public final MutableLiveData<String> videoData;

        /**
         * Receives the photo URL from an AttachmentActionListener of kind 0.
         */
        public final MutableLiveData<String> photoData;

        public AttachmentItemsBuilder(Reminder attachments, 
                               LruCache<String, Bitmap> bitmapCache, 
                               MutableLiveData<String> videoData, 
                               MutableLiveData<String> photoData) {
            this.attachments = attachments;
            this.bitmapCache = bitmapCache;
            this.videoData = videoData;
            this.photoData = photoData;
        }

        @Override
        public List<ListItem> call() {
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            // The list always starts with a default margin and ends with a zero margin, so an
            // attachment with no comment, photo or video still yields those two rows.
            items.add(new MarginItem());
            // Add the attached comment text and media items, if any.              
            if (!StringUtils.isEmpty(
                    attachments.title)) {
                // The comment reuses the end-comment label.
                LabeledItem comment = new LabeledItem(
                    StringIds.mpost_logbook_label_end_comment, 
                    attachments.title
                );
                items.add(comment);
            }
            // Add link to photo if a body URL exists.
            if (!StringUtils.isEmpty(attachments.body)) {
                    // Photo row: body is the image URL, there is no thumbnail and no extra
                    // listeners, and the last flag false marks it as a picture.
                    PhotoItem photo = new PhotoItem(
                    TranslationManager.getTranslation(StringIds.mpost_logbook_label_photo), 
                    attachments.body, null, bitmapCache, 
                    new AttachmentActionListener(this, 0), 
                    null, null, false
                );
                items.add(photo);
            }
            // Add link to playable video if a URL exists.
            if (!StringUtils.isEmpty(attachments.url)) {
                // Video row: same layout as the photo row, with the last flag true marking it as a
                // video.
                PhotoItem video = new PhotoItem(
                    TranslationManager.getTranslation(StringIds.mpost_logbook_label_video), 
                    attachments.url, null, bitmapCache, 
                    new AttachmentActionListener(this, 1), 
                    null, null, true
                );
               items.add(video);
            }
            items.add(new MarginItem(0));
            return items;
        }
    }

    /**
     * An attachment's clicks: kind 0 posts the photo URL to photoData, 1 the video to videoData.
     */
    public static final class AttachmentActionListener implements Runnable {
        /**
         * Holds the builder for its attachments and its LiveData targets.
         */
        public final AttachmentItemsBuilder builder;
        public final int kind;

        public AttachmentActionListener(AttachmentItemsBuilder builder, int kind) {
            this.builder = builder;
            this.kind = kind;
        }

        @Override
        public void run() {
            if (kind == 0) {
                // The URL is read from builder.attachments when the click happens, so it reflects
                // that record's current body or url.
                builder.photoData.postValue(builder.attachments.body);
            } else {
                builder.videoData.postValue(builder.attachments.url);
            }
        }
    }

    /**
     * A background task that builds the sheet headers and field items 
     * of a logbook section. 
     */
    public static final class SectionItemsBuilder
    implements Callable<List<ListItem>> {

        /**
         * Used to read the stored ServerHost value.
         */
        public final Context context;

        /**
         * The section whose subForms are listed sheet by sheet.
         */
        public final LogbookDetail section;

        public final LruCache<String, Bitmap> bitmapCache;

        /**
         * Receives image and picture URLs from field clicks.
         */
        public final MutableLiveData<String> hostData;

        /**
         * Receives video URLs and video field text from field clicks.
         */
        public final MutableLiveData<String> commentData;

        public SectionItemsBuilder(Context context, LogbookDetail section, 
                            LruCache<String, Bitmap> bitmapCache, 
                            MutableLiveData<String> hostData, 
                            MutableLiveData<String> commentData) {
            this.context = context;
            this.section = section;
            this.bitmapCache = bitmapCache;
            this.hostData = hostData;
            this.commentData = commentData;
        }

        @Override
        public List<ListItem> call() {
            // One header row per sheet, followed by one row per field, in the order the sheets and
            // fields are stored.
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            // Get the server's host name from local storage.
            String host = FormSyncHelper.getSecureValue(this.context, "ServerHost");
            // Every sheet header after the first one gets a top margin.
            boolean topMargin = false;
            // subForms is cast to a list of FormSheet before iterating.
            for (FormSheet sheet : (ArrayList<FormSheet>) this.section.subForms) {
                String header = sheet.name;
                // The first header gets no top margin; topMargin is set after each sheet, so every
                // later header gets one.
                items.add(new SpacedItem(header, topMargin));
                for (FieldRecord field : sheet.fields) {
                    String label = field.name;
                    FieldValue val = field.value;
                    ListItem item;
                    // A field without a value is shown as a label with empty text, and margins[3]
                    // is set on it.
                    if (val == null) {
                        LabeledItem emptyItem = new LabeledItem(label, "", false);
                        emptyItem.margins[3] = true;
                        item = emptyItem;
                    }
                    else if (field.type != null && 
                             (field.type.equals("Signature") || field.type.equals("Picture") || field.type.equals("ImageCanvas") )) {
                        String fullUrl = val.text;
                        String thumbUrl = val.pictureUrl;
                        // The main listener is always made; the thumbnail and video listeners only
                        // when their URLs are non-empty, so a row gets no action for a link it
                        // lacks.
                        FieldActionListener listener = new FieldActionListener(this, field, 0);
                        FieldActionListener thumbListener = null;
                        if (!StringUtils.isEmpty(thumbUrl)) {
                            thumbListener = new FieldActionListener(this, field, 1);
                        }
                        FieldActionListener midListener = null;
                        if (!StringUtils.isEmpty(field.value.awsVideo)) {
                            midListener = new FieldActionListener(this, field, 2);
                        }
                        item = new PhotoItem(
                            label, fullUrl, thumbUrl, bitmapCache, listener, thumbListener, midListener, false
                        );
                    }
                    else {
                        // A text field is shown as web content if it contains 
                        // a "<" followed by a letter and a later ">".
                        boolean hasTag = false;
                        // Only fields typed Text are scanned for markup; for any other type hasTag
                        // stays false.
                        if (field.type != null && field.type.equals("Text")) {
                            String text = "";
                            String value = val.text;
                            if (value != null) {
                                text = value;
                            }
                            int length = text.length();
                            int index = 0;
                            // Worked cases: "a < b" skips past the '<' because a space follows it;
                            // "x<3" does the same for the digit; "<b>bold" finds the letter b and
                            // a later '>' and sets hasTag; "<p" with no '>' leaves it false.
                            while (index < length) {
                                int openBraceIndex = text.indexOf('<', index);
                                if (openBraceIndex < 0)
                                    break;
                                index = openBraceIndex + 1;
                                // A '<' as the last character cannot start a tag, so scanning
                                // stops.
                                if (index >= length)
                                    break;
                                char ch = text.charAt(index);
                                if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                                    // The '>' may be anywhere after the letter; the first '<'
                                    // followed by a letter decides the result, and the loop ends
                                    // there.
                                    hasTag = text.indexOf('>', index) >= 0;
                                    break;
                                }
                            }
                        }
                        if (hasTag) {
                            // For web content, pictureUrl and awsVideo are passed on as extra
                            // links with their own listeners, and host is passed so the row has
                            // the server host.
                            String linkUrl = field.value.pictureUrl;
                            String infoUrl = field.value.awsVideo;
                            FieldActionListener playListener = (!StringUtils.isEmpty(linkUrl)) 
                                    ? new FieldActionListener(this, field, 3) : null;
                            FieldActionListener linkListener = (!StringUtils.isEmpty(field.value.awsVideo)) 
                                    ? new FieldActionListener(this, field, 4): null;
                            item = new WebItem(
                                label, field.value.text, host, linkUrl, infoUrl, bitmapCache, playListener, linkListener
                            );
                        }
                        else if (field.type != null && field.type.equals("Video")) {
                            String thumbUrl = field.value.pictureUrl;
                            item = new PhotoItem(
                                label, field.value.text, thumbUrl, 
                                bitmapCache, 
                                new FieldActionListener(this, field, 5), 
                                (!StringUtils.isEmpty(thumbUrl)) ? new FieldActionListener(this, field, 6): null, 
                                (!StringUtils.isEmpty(field.value.awsVideo)) ? new FieldActionListener(this, field, 7): null, 
                                true
                            );
                        }
                        else {
                            // Any other field, including plain Text without markup, is shown as an
                            // image-and-text row with optional thumbnail and video actions.
                            String imageUrl = field.value.text;
                            String thumbUrl = field.value.pictureUrl;
                            FieldActionListener playListener = (!StringUtils.isEmpty(thumbUrl))
                                ? new FieldActionListener(this, field, 8) : null;
                            FieldActionListener linkListener = (!StringUtils.isEmpty(field.value.awsVideo))
                                ? new FieldActionListener(this, field, 9): null;
                            item = new ImageTextItem(
                                label, imageUrl, thumbUrl, bitmapCache, playListener, linkListener
                            );
                        }
                    }
                    items.add(item);
                }
                // Set after the first sheet, so only the first header is drawn without a top
                // margin.
                topMargin = true;
            }
            return items;
        }
    }

    /**
     * A field's clicks; each code is used at one place in SectionItemsBuilder. Image links go to
     * hostData and videos to commentData: code 0 the field text as an image, 5 the field text as a
     * video, 1, 3, 6 and 8 the picture URL, 2, 4, 7 and 9 the field's video.
     */
    public static final class FieldActionListener implements Runnable {
        /**
         * Holds the builder for its hostData and commentData.
         */
        public final SectionItemsBuilder builder;
        /**
         * The field whose value is read at click time. Listeners are only made in branches where
         * the value is non-null, which run relies on when it dereferences value.
         */
        public final FieldRecord field;
        public final int code;

        public FieldActionListener(SectionItemsBuilder builder, FieldRecord field, int code) {
            this.builder = builder;
            this.field = field;
            this.code = code;
        }

        @Override
        public void run() {
            FieldValue value = field.value;
            // Codes 2, 4, 7 and 9 all fall to default; any code not listed in a case also posts
            // the video.
            switch (code) {
                case 0:
                    builder.hostData.postValue(value.text);
                    break;
                case 5:
                    builder.commentData.postValue(value.text);
                    break;
                case 1:
                case 3:
                case 6:
                case 8:
                    builder.hostData.postValue(value.pictureUrl);
                    break;
                default:
                    builder.commentData.postValue(value.awsVideo);
                    break;
            }
        }
    }

    /**
     * Builds items for a key check-out or check-in. 
     */
    public static final class KeyItemsBuilder
    implements Callable<List<ListItem>> {

        /**
         * The key record: startDate and endDate are the out and in times, priority the maximum
         * time out in minutes, allDay the escort flag, title the key info, startTime the taker and
         * endTime the returner.
         */
        public final ScheduleEntry keyRecord;
        /**
         * Selects whether the check-in time and the actual duration are shown.
         */
        public final boolean ended;
        public final LruCache<String, Bitmap> bitmapCache;

        public KeyItemsBuilder(ScheduleEntry keyRecord,
                        boolean ended, 
                        LruCache<String, Bitmap> bitmapCache) {
            this.keyRecord = keyRecord;
            this.ended = ended;
            this.bitmapCache = bitmapCache;
        }

        @Override
        public List<ListItem> call() {
            // Row order: out time, in time if ended, maximum time out, escort, actual duration if
            // ended, key info, margin, taker, returner if recorded.
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            // Add a labeled item for the key check-out time
            LabeledItem keyOutItem = new LabeledItem(
                StringIds.mpost_logbook_label_asset_out_time, 
                LogbookUtils.dateTimeFormat.format(keyRecord.startDate), 
                this.ended
            );
            // The out-time row's flag follows ended.
            items.add(keyOutItem);
            if (this.ended) {
                LabeledItem keyInItem = new LabeledItem(
                    StringIds.mpost_logbook_label_asset_in_time, 
                    LogbookUtils.dateTimeFormat.format(keyRecord.endDate), 
                    true
                );
                items.add(keyInItem);
            }
            // priority is passed to minutesToDurationString, so it is read as a count of minutes.
            LabeledItem maxTimeOut = new LabeledItem(
                StringIds.mpost_logbook_label_max_time_out, 
                LogbookUtils.minutesToDurationString(keyRecord.priority), 
                true
            );
            items.add(maxTimeOut);
            // allDay is a Boolean; null or false shows No, and only true shows Yes.
            LabeledItem escortReq = new LabeledItem(
                StringIds.mpost_logbook_label_escort_required, 
                TranslationManager.getTranslation(
            		((keyRecord.allDay != null && keyRecord.allDay) ? StringIds.mpost_upper_yes : StringIds.mpost_upper_no)
        		), 
        		true
            );
            items.add(escortReq);
            if (this.ended) {
                // The actual duration comes from the same out and in dates shown above.
                int actual = LogbookUtils.getDuration(keyRecord.startDate, keyRecord.endDate);
                LabeledItem actualDuration = new LabeledItem(
                    StringIds.mpost_logbook_label_actual_duration, 
                    LogbookUtils.minutesToDurationString(actual));
                actualDuration.clearMargins();
                items.add(actualDuration);
            }
            // Add the key info item.
            LabeledItem keyItem = new LabeledItem(
                StringIds.mpost_logbook_label_key_info, 
                keyRecord.title
            );
            keyItem.clearMargins();
            items.add(keyItem);
            items.add(new MarginItem(0));
            // Add the key taker.
            AvatarItem keyTakerItem =
                new AvatarItem(StringIds.mpost_logbook_label_key_taker, 
                        keyRecord.startTime.name, 
                        keyRecord.startTime.company, 
                        keyRecord.startTime.pictureUrl, 
                        this.bitmapCache
                );
            items.add(keyTakerItem);
            // Key check-in
            if (keyRecord.endTime != null) {
                // Shown whenever a returner is recorded, whether or not the record has ended.
                AvatarItem keyReturnerItem = 
                    new AvatarItem(StringIds.mpost_logbook_label_key_returner, 
                            keyRecord.endTime.name,
                            keyRecord.endTime.company,
                            keyRecord.endTime.pictureUrl,
                            this.bitmapCache
                );
                items.add(keyReturnerItem);
            }
            return items;
        }
    }

    /**
     * Builds items for breaks/posts. 
     */
    public static final class BreakItemsBuilder
    implements Callable<List<ListItem>> {

        /**
         * The break record: description holds the waived reason, and startDate and endDate the
         * range.
         */
        public final Period breakRecord;
        /**
         * Selects the row kind; it must be non-null, since equals is called on it.
         */
        public final String reason;

        public BreakItemsBuilder(Period breakRecord, String reason) {
            this.breakRecord = breakRecord;
            this.reason = reason;
        }

        @Override
        public List<ListItem> call() {
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            ListItem breakItem;
            // A waived break shows its reason, any other a time range.
            if (reason.equals("BreakWaived")) {
                if (StringUtils.isEmpty(breakRecord.description)) {
                    return items;
                }
                breakItem = new LabeledItem(
                    StringIds.mpost_logbook_break_waived_reason, 
                    breakRecord.description
                );
            }
            else {
                int startLabel, endLabel;
                // BreakEnd uses the break labels; any other reason that is not BreakWaived uses
                // the post labels.
                if (reason.equals("BreakEnd")) {
                    startLabel = StringIds.mpost_logbook_type_break_start;
                    endLabel = StringIds.mpost_logbook_type_break_end;
                }
                else {
                    startLabel = StringIds.mpost_logbook_type_post_start;
                    endLabel = StringIds.mpost_logbook_type_post_end;
                }
                // Both flags are true for every break or post range.
                breakItem = new DateRangeItem(
                    startLabel, endLabel, 
                    breakRecord.startDate, breakRecord.endDate,
                    true, true
                );
            }
            items.add(breakItem);
            return items;
        }
    }

    /**
     * Builds items for a visit check-in or check-out. 
     */
    public static final class VisitorItemsBuilder
    implements Callable<List<ListItem>> {

        /**
         * The visit: owner is the heading, attachments the visitors, assignee the host, dueDate
         * the check-in and completedDate the check-out.
         */
        public final Task2 visit;
        public final LruCache<String, Bitmap> bitmapCache;
        /**
         * Selects whether the check-in, check-out and duration rows are added.
         */
        public final boolean ended;

        public VisitorItemsBuilder(Task2 visit,
                            LruCache<String, Bitmap> bitmapCache, 
                            boolean ended) {
            this.visit = visit;
            this.bitmapCache = bitmapCache;
            this.ended = ended;
        }

        @Override
        public List<ListItem> call() {
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            // Add the visit's heading.
            String owner = visit.owner;
            // The heading is the first row, drawn without a top margin.
            items.add(new SpacedItem(owner, false));
        	// Add visitor info, if any.
            for (PersonInfo attachment : (ArrayList<PersonInfo>) visit.attachments) {
                items.add(
                    new AvatarItem(StringIds.mpost_logbook_visitor, 
                            attachment.name, 
                            attachment.company,
                            attachment.pictureUrl, 
                            this.bitmapCache
                    )
                );
            }
            // Add the host info.
            PersonInfo hostContact = visit.assignee;
            // A visit with no host simply has no host row.
            if (hostContact != null) {
                items.add(
                        new AvatarItem(StringIds.mpost_logbook_host, 
                                hostContact.name, 
                                hostContact.company,
                                hostContact.pictureUrl, 
                                this.bitmapCache
                        )
                );
            }
            // Add times for an ended visit only.
            if (this.ended) {
                // Add the visit check-in time.
                Date checkedIn = visit.dueDate;
                // Each time row is added only when its date is present.
                if (checkedIn != null) {
                    LabeledItem checkInItem =
                        new LabeledItem(StringIds.mpost_logbook_label_checked_in, LogbookUtils.dateTimeFormat.format(checkedIn));
                    items.add(checkInItem);
                }
            	// Add the visit check-out time.
                Date checkedOut = visit.completedDate;
                if (checkedOut != null) {
                    LabeledItem checkOutItem =
                        new LabeledItem(StringIds.mpost_logbook_label_checked_out, LogbookUtils.dateTimeFormat.format(checkedOut));
                    items.add(checkOutItem);
                }
                // Calculate actual visit duration, if possible; it is shown as at least one.
                int actual = LogbookUtils.getDuration(visit.dueDate, visit.completedDate);
                if (actual >= 0) {
                    // A zero result is shown as 1, so a visit that was checked in and out at once
                    // still shows a non-zero duration.
                    if (actual == 0)
                        actual = 1;
                    LabeledItem actualDuration = new LabeledItem(
                        StringIds.mpost_logbook_label_actual_duration, 
                        LogbookUtils.minutesToDurationString(actual)
                    );
                    items.add(actualDuration);
                }
            }
            return items;
        }
    }

    /**
     * Build the items for the view that shows a scheduled mission.
     */
    public static final class ScheduleItemsBuilder
    implements Callable<List<ListItem>> {

        /**
         * The mission: startDate and endDate are the scheduled times, createdDate and modifiedDate
         * the actual ones, title the start comment, notes the end comment, and entries and extras
         * the material lists.
         */
        public final Timesheet mission;
        /**
         * Selects between the full scheduled-and-actual layout and the scheduled-only layout.
         */
        public final boolean ended;

        public ScheduleItemsBuilder(Timesheet mission,
                boolean ended) {
            this.mission = mission;
            this.ended = ended;
        }

        @Override
        public List<ListItem> call() {
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            int scheduledDuration;
            int actualDuration;
            // The scheduled duration is computed once and used by both layouts.
            scheduledDuration = LogbookUtils.getDuration(mission.startDate, mission.endDate);
            items.add(new MarginItem());
            LabeledItem scheduledStart;
            LabeledItem actualStart;
            LabeledItem scheduledEnd;
            LabeledItem actualEnd;
            LabeledItem scheduledDurationItem;
            LabeledItem actualDurationItem;
            // Time fields layout.
            if (ended) {
                // When the actual times are missing, the scheduled ones stand in, so a mission
                // with neither actual date gets an actual duration equal to the scheduled one.
                Date actualModified = (mission.modifiedDate != null) ? mission.modifiedDate : mission.endDate;
                Date actualCreated = (mission.createdDate != null) ? mission.createdDate : mission.startDate;
                // The six time rows are added only when the actual duration is positive; an ended
                // mission with a zero or negative actual duration shows no time rows at all.
                if ((actualDuration = LogbookUtils.getDuration(actualCreated, actualModified)) > 0) {
                    scheduledStart = new LabeledItem(
                        StringIds.mpost_logbook_scheduled_start, 
                        LogbookUtils.dateTimeFormat.format(mission.startDate), 
                        true
                    );
                    items.add(scheduledStart);
                    actualStart = new LabeledItem(
                        StringIds.mpost_logbook_actual_start, 
                        LogbookUtils.dateTimeFormat.format(actualCreated), 
                        true
                    );
                    items.add(actualStart);
                    scheduledEnd = new LabeledItem(
                        StringIds.mpost_logbook_scheduled_end, 
                        LogbookUtils.dateTimeFormat.format(mission.endDate), 
                        true
                    );
                    items.add(scheduledEnd);
                    actualEnd = new LabeledItem(
                        StringIds.mpost_logbook_actual_end, 
                        LogbookUtils.dateTimeFormat.format(actualModified), 
                        true
                    );
                    items.add(actualEnd);
                    scheduledDurationItem = new LabeledItem(
                        StringIds.mpost_logbook_label_scheduled_duration, 
                        LogbookUtils.minutesToDurationString(scheduledDuration), 
                        true
                    );
                    items.add(scheduledDurationItem);
                    actualDurationItem = new LabeledItem(
                        StringIds.mpost_logbook_label_actual_duration, 
                        LogbookUtils.minutesToDurationString(actualDuration), 
                        true
                    );
                    // These were the last fields.
                    items.add(actualDurationItem);
                }
            }
            else {
                // The not-ended layout shows only the scheduled start, end and duration, with the
                // flag false.
                scheduledStart = new LabeledItem(
                    StringIds.mpost_logbook_scheduled_start, 
                    LogbookUtils.dateTimeFormat.format(mission.startDate), 
                    false
                );
                items.add(scheduledStart);
                scheduledEnd = new LabeledItem(
                    StringIds.mpost_logbook_scheduled_end, 
                    LogbookUtils.dateTimeFormat.format(mission.endDate),
                    false
                );
                items.add(scheduledEnd);
                scheduledDurationItem = new LabeledItem(
                    StringIds.mpost_logbook_label_scheduled_duration, 
                    LogbookUtils.minutesToDurationString(scheduledDuration),
                    false
                );
                // This was the last field displayed.
                items.add(scheduledDurationItem);
            }
            // Start comment field.
            if (mission.title != null) {
                LabeledItem startCommentItem = new LabeledItem(
                    StringIds.mpost_logbook_label_start_comment, 
                    mission.title
                );
                startCommentItem.clearMargins();
                items.add(startCommentItem);
            }
            // The end comment is shown only for an ended mission.
            if (ended && mission.notes != null) {
                // End comment field.
                LabeledItem endCommentItem = new LabeledItem(
                    StringIds.mpost_logbook_label_end_comment, 
                    mission.notes
                );
                endCommentItem.clearMargins();
                items.add(endCommentItem);
            }
            // A default margin separates the times and comments from the material blocks.
            items.add(new MarginItem());
            // View mission data.
            List<MaterialItem> materials;
            // Each material block and its heading are added only when its list is non-null and
            // non-empty.
            if ((materials = mission.entries) != null && !materials.isEmpty()) {
                items.add(new SpacedItem(StringIds.mpost_logbook_updated_materials));
                for (MaterialItem material : mission.entries) {
                    // One rating row per material, in stored order.
                    RatingItem item = new RatingItem(material);
                    items.add(item);
                }
            }
            if ((materials = mission.extras) != null && !materials.isEmpty()) {
                // The extras block follows the entries block under its own heading.
                items.add(new SpacedItem(StringIds.mpost_logbook_material_condition));
                for (MaterialItem material : mission.extras) {
                    RatingItem item = new RatingItem(material);
                    items.add(item);
                }
            }
            return items;
        }
    }

    /**
     * Builds items for a scheduled mission and its tasks.
     */
    public static final class TaskItemsBuilder
            implements Callable<List<ListItem>> {

        /**
         * The schedule: startDate and endDate are the scheduled times, createdDate and
         * modifiedDate the actual ones, and slots the tasks.
         */
        public final Schedule scheduleRecord;
        public final boolean ended;

        public TaskItemsBuilder(Schedule scheduleRecord,
                boolean ended) {
            this.scheduleRecord = scheduleRecord;
            this.ended = ended;
        }

        @Override
        public List<ListItem> call() {
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            // A new formatter is made on each call in the device's default locale; it is used only
            // for these time rows.
            DateFormat dateTimeFormat = new SimpleDateFormat("h:mm a, d MMM yyyy", Locale.getDefault());
            items.add(new MarginItem());
            LabeledItem scheduledEventStart;
            LabeledItem scheduledEventEnd;
            LabeledItem actualEventEnd;
            LabeledItem scheduledEventDuration;
            LabeledItem actualEventDuration;
            LabeledItem eventTrackScan;
            LabeledItem eventJobScan;
            // Time fields layout.
            if (ended && scheduleRecord.modifiedDate != null) {
                // Despite its name, eventTrackScan holds the scheduled start row in this branch.
                eventTrackScan = new LabeledItem(
                        StringIds.mpost_logbook_scheduled_start,
                        dateTimeFormat.format(scheduleRecord.startDate),
                        true
                );
                items.add(eventTrackScan);
                eventJobScan = new LabeledItem(
                        StringIds.mpost_logbook_actual_start,
                        dateTimeFormat.format(scheduleRecord.createdDate),
                        true
                );
                items.add(eventJobScan);
                scheduledEventEnd = new LabeledItem(
                        StringIds.mpost_logbook_scheduled_end,
                        dateTimeFormat.format(scheduleRecord.endDate),
                        true
                );
                items.add(scheduledEventEnd);
                // The actual end row reads modifiedDate, which the condition above guarantees is
                // non-null.
                actualEventEnd = new LabeledItem(
                        StringIds.mpost_logbook_actual_end,
                        dateTimeFormat.format(scheduleRecord.modifiedDate),
                        true
                );
                items.add(actualEventEnd);
                scheduledEventDuration = new LabeledItem(
                        StringIds.mpost_logbook_label_scheduled_duration,
                        LogbookUtils.minutesToDurationString(LogbookUtils.getDuration(scheduleRecord.startDate, scheduleRecord.endDate)),
                        true
                );
                items.add(scheduledEventDuration);
                // The actual duration runs from createdDate to modifiedDate.
                actualEventDuration = new LabeledItem(
                        StringIds.mpost_logbook_label_actual_duration,
                        LogbookUtils.minutesToDurationString(LogbookUtils.getDuration(scheduleRecord.createdDate, scheduleRecord.modifiedDate)),
                        true
                );
                // These were the last fields.
                items.add(actualEventDuration);

            } else {
                // The other branch shows scheduled start, actual start, scheduled end and
                // scheduled duration, without the actual end row; the flag is true in both
                // branches.
                scheduledEventStart = new LabeledItem(
                        StringIds.mpost_logbook_scheduled_start,
                        dateTimeFormat.format(scheduleRecord.startDate),
                        true
                );
                items.add(scheduledEventStart);
                eventJobScan = new LabeledItem(
                        StringIds.mpost_logbook_actual_start,
                        dateTimeFormat.format(scheduleRecord.createdDate),
                        true
                );
                items.add(eventJobScan);
                scheduledEventEnd = new LabeledItem(
                        StringIds.mpost_logbook_scheduled_end,
                        dateTimeFormat.format(scheduleRecord.endDate),
                        true
                );
                items.add(scheduledEventEnd);
                // Here eventTrackScan holds the scheduled duration row.
                eventTrackScan = new LabeledItem(
                        StringIds.mpost_logbook_label_scheduled_duration,
                        LogbookUtils.minutesToDurationString(LogbookUtils.getDuration(scheduleRecord.startDate, scheduleRecord.endDate)),
                        true
                );
                // These were the last fields.
                items.add(eventTrackScan);
            }
            items.add(new MarginItem(0));
            // View mission data.
            List<TaskItem> tasks = scheduleRecord.slots;
            // slots must be non-null, since its size is read without a check; an empty list adds
            // no Tasks block.
            if (tasks.size() > 0) {
                // The heading text is a fixed literal, not a translated string.
                items.add(new SpacedItem("Tasks", false));
                for (TaskItem task : tasks) {
                    // Each task gets a fresh row with no date, not skipped and an empty subtitle;
                    // the switch and the ended block then fill in the rest.
                    LogbookItem2 item = new LogbookItem2();
                    item.date = null;
                    item.skipped = false;
                    item.subtitle = "";

                    Context context = AppBootstrap.appContext;
                    // task.type must be non-null, since a switch on a null String throws
                    // NullPointerException. Each case sets the title from a record looked up by
                    // task.reference, a translated type label and an icon id.
                    switch (task.type) {
                        case "Manual":
                            // Manual tasks take their title from the task name and set no type
                            // label.
                            item.title = task.name;
                            item.iconRes = 2131165495;
                            break;
                        case "ActivityReport":
                            // A missing Event gives an empty title instead of failing.
                            Event activityReportEvent = DatabaseManager.findById(context, Event.class, task.reference);
                            item.title = (activityReportEvent != null) ? activityReportEvent.name : "";
                            item.type = TranslationManager.getTranslation(StringIds.mpost_logbook_type_activity_report);
                            item.iconRes = 2131165496;
                            break;
                        case "KeyCheckIn":
                            BunchRecord bunchRecordCheckIn = new BunchRecord();
                            // The load result is not checked, so the title is whatever name the
                            // record holds after the load.
                            bunchRecordCheckIn.loadByStringId(context, task.reference);
                            item.title = bunchRecordCheckIn.name;
                            item.type = TranslationManager.getTranslation(StringIds.mpost_missions_check_in_key);
                            item.iconRes = 2131165733;
                            break;
                        case "KeyCheckOut":
                            BunchRecord bunchRecordCheckOut = new BunchRecord();
                            bunchRecordCheckOut.loadByStringId(context, task.reference);
                            item.title = bunchRecordCheckOut.name;
                            item.type = TranslationManager.getTranslation(StringIds.mpost_missions_check_out_key);
                            item.iconRes = 2131165734;
                            break;
                        case "EquipmentCheckOut":
                            GuardroomMaterial equipmentObjectCheckOut = new GuardroomMaterial();
                            equipmentObjectCheckOut.loadByStringId(context, task.reference);
                            item.title = equipmentObjectCheckOut.name;
                            item.type = TranslationManager.getTranslation(StringIds.mpost_missions_check_out_equipment);
                            item.iconRes = 2131165415;
                            break;
                        case "EquipmentCheckIn":
                            GuardroomMaterial equipmentObjectCheckIn = new GuardroomMaterial();
                            equipmentObjectCheckIn.loadByStringId(context, task.reference);
                            item.title = equipmentObjectCheckIn.name;
                            item.type = TranslationManager.getTranslation(StringIds.mpost_missions_check_in_equipment);
                            item.iconRes = 2131165414;
                            break;
                        case "Tour":
                            // A missing Course gives an empty title.
                            Course tour = DatabaseManager.findById(context, Course.class, task.reference);
                            item.title = (tour != null) ? tour.name : "";
                            item.type = TranslationManager.getTranslation(StringIds.mpost_logbook_type_tour);
                            item.iconRes = 2131165726;
                            break;
                        default:
                            // Any other type is only logged; title, type and icon are not set by
                            // this switch.
                            Log.e("LogbookMissionTaskItem", "initMissionTaskObjectData: Unknown Mission Type");
                    }

                    if (ended) {
                        // A completed task shows its completion date, else a skipped one its date and reason.
                        if (task.completeDate != null) {
                            item.date = task.completeDate;
                            item.iconRes = 2131165715;
                            item.skipped = false;
                        } else if (task.skipDate != null) {
                            item.date = task.skipDate;
                            item.skipped = true;
                            item.subtitle = task.skipComment;
                        }
                    }
                    // Tasks with neither date, or any task of an open schedule, are added with no
                    // date.
                    items.add(item);
                }

            }
            return items;
        }

    }
}
