/*
 * Fetches logbook records, and the pictures they point to, for display. Each record is read first
 * from JSON stored per id through LogbookVolatileData. If nothing usable is stored, it is fetched
 * from the MobileView API, turned into a model object and written back as JSON through
 * FormSyncHelper.saveJsonRecord. RecordLoader.loadRecord picks the kind of record from the
 * KeyValue name and hands post-log and event names to PostLogLoader and EventLoader, which follow
 * the same stored-then-API order. Branches whose records carry picture URLs then pass them to
 * downloadImages, which keeps files in the "mPost" directory and drops the record if any picture
 * cannot be stored and decoded. loadBitmap looks a picture up again by the file name derived from
 * its URL.
 */
package app.sync;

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
import app.model2.ContactModel;

import app.model4.LogbookVolatileData;
import app.model4.ApplicationUser;

import app.model3.ShiftRecord;
import app.model3.VisitRecord;
import app.model3.TimedRecord;
import app.model3.RoundRecord;
import app.model3.RoundIncidentRecord;
import app.model3.EventRecord;
import app.model3.PostLogRecord;
import app.model3.GpsLocation;
import app.model3.FieldRecord;
import app.model3.FormSheet;
import app.model3.CourseEntry;
import app.model3.PersonInfo;

import app.model3.FieldValue;

import app.dispatch.TaggedPair;

import app.util.NfcPayloadParser;

import app.util.StringUtils;

import net.valnelor.api.QualityApi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Exposes only static members: one picture lookup and the nested loaders, which share the "mPost"
 * directory and the StringUtils.toFileName naming of cached pictures.
 */
public final class PhotoCache {
    /**
     * Retourne le Bitmap a partir d'une Url, soit directement, si la facon dont il a ete appele rend l'image deja decodable, soit en
     * essayant de le retrouver depuis son chemin dans le systeme de fichier
     */
    public static Bitmap loadBitmap(String url) {
        // No Context is passed in, so the one held in AppBootstrap.appContext is used both for the
        // directory lookup and for the final load through FileCache.
        Context context = AppBootstrap.appContext;

        // Stays null for a blank URL, which skips the file check below; the method then returns
        // null.
        File destinationDirectory = null;
        if (!StringUtils.isBlank(url))
            destinationDirectory = FileCache.getOrCreateDirectory(context, "mPost");

        File destinationFile = null;
        if (destinationDirectory != null) {
            // The same StringUtils.toFileName derivation is used by downloadImages, so a picture
            // saved there lands under this name in the same "mPost" directory.
            String fileName = StringUtils.toFileName(url);
            destinationFile = new File(destinationDirectory, fileName);
        }
        Bitmap bitmap = null;

        // Si le fichier existe, on utilise celui-ci
        if (destinationFile != null && destinationFile.exists()) {
            // A file that exists but no longer decodes is deleted here, so it is not read again by
            // the FileCache call below.
            bitmap = BitmapFactory.decodeFile(destinationFile.getPath());
            if (bitmap == null)
                destinationFile.delete();
        }

        // For any non-blank URL the returned bitmap is whatever FileCache.loadPostBitmap gives for
        // the derived file name, replacing the bitmap decoded above; a blank URL keeps null.
        if (!StringUtils.isBlank(url))
            bitmap = FileCache.loadPostBitmap(context, StringUtils.toFileName(url));

        return bitmap;
    }

    /**
     * Construit des enregitrements du logbook depuis leur type et id
     */
    public static final class RecordLoader {
        /**
         * The KeyValue name picks the record kind and its type holds the record id, as the logbook
         * list fills them. Each branch first tries the JSON stored for the
         * id, then calls the MobileView API and stores what it gets. A branch returns null when
         * neither source yields a record, or when one of the record's photos could not be cached.
         */
        public static Object loadRecord(Context context, KeyValue keyValue) {
            // A null name becomes "" so the equals checks below cannot throw; "" matches no branch
            // and ends in the final return of true.
            String name = keyValue.name != null ? keyValue.name : "";

            // Shift branch: stored JSON is rebuilt by FormSyncHelper.parseRevision. Unlike Visit,
            // Bunch and Round, this branch has no picture step, so a found shift is always
            // returned.
            if (name.equals("Shift")) {
                String shiftId = keyValue.type;
                Timesheet shift = null;

                LogbookVolatileData toDeleteStorage = new LogbookVolatileData();
                // True when JSON is stored for this id; otherwise shift stays null and the API is
                // asked.
                if (toDeleteStorage.loadByStringId(context, shiftId)) {
                    try {
                        JSONTokener tokener = new JSONTokener(toDeleteStorage.json);
                        Object value = tokener.nextValue();
                        // A stored value that is not a JSON object leaves shift null and falls
                        // through to the API without deleting the stored entry.
                        if (value instanceof JSONObject)
                            shift = FormSyncHelper.parseRevision((JSONObject) value);
                    } catch (Exception e) {
                        // Only a failure while tokenizing or parsing removes the stored entry, so
                        // the API answer below can be saved in its place.
                        toDeleteStorage.deleteFromContext(context);
                    }
                }
                if (shift == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("shiftId", shiftId);

                    ShiftRecord result = null;
                    Object response = null;
                    try {
                        // Any failure of the call or of NfcPayloadParser is swallowed and leaves
                        // result null, so with no stored copy and no reachable server the branch
                        // returns null.
                        response = QualityApi.callApi(context, "MobileView", "GetShift", params);
                        result = NfcPayloadParser.parseWorkOrder(response);
                    } catch (Exception e) {
                    }

                    // A parsed answer whose success flag is false is treated like no answer, and
                    // shift stays null.
                    if (result != null && result.success) {
                        // The planned dates go to startDate and endDate, the real dates to
                        // createdDate and modifiedDate, and the start and end comments to title
                        // and notes.
                        shift = new Timesheet();
                        shift.startDate = result.plannedStartDate;
                        shift.endDate = result.plannedEndDate;
                        shift.createdDate = result.realStartDate;
                        shift.modifiedDate = result.realEndDate;
                        shift.title = result.startComment;
                        shift.notes = result.endComment;
                        shift.entries = result.updatedMaterials;
                        shift.extras = result.materialStates;

                        // On le convertit en JSON afin de le sauvegarder
                        JSONObject json = new JSONObject();
                        // Written under the keys PlannedStartDate, PlannedEndDate, RealStartDate,
                        // RealEndDate, StartComment, EndComment, UpdatedMaterials and
                        // MaterialStates; if any put throws, nothing is saved but the shift is
                        // still returned.
                        try {
                            StringUtils.putDate(json, "PlannedStartDate", shift.startDate);
                            StringUtils.putDate(json, "PlannedEndDate", shift.endDate);
                            StringUtils.putDate(json, "RealStartDate", shift.createdDate);
                            StringUtils.putDate(json, "RealEndDate", shift.modifiedDate);
                            json.putOpt("StartComment", shift.title);
                            json.putOpt("EndComment", shift.notes);
                            // The material lists are passed through raw ArrayList casts to
                            // FormSyncHelper.toStateArray; putOpt leaves a key out when its value
                            // is null.
                            json.putOpt("UpdatedMaterials", FormSyncHelper.toStateArray((ArrayList) shift.entries));
                            json.putOpt("MaterialStates", FormSyncHelper.toStateArray((ArrayList) shift.extras));
                        } catch (Exception e) {
                            json = null;
                        }
                        // On sauve l'enregistrement
                        if (json != null)
                            FormSyncHelper.saveJsonRecord(context, shiftId, json);
                    }
                }
                return shift;
            } else if (name.equals("Visit")) {
                // Visit branch: keyValue.type is the visit id; stored JSON is rebuilt by
                // FormSyncHelper.parseVisit.
                String visitId = keyValue.type;
                Task2 visit = null;

                LogbookVolatileData toDeleteStorage = new LogbookVolatileData();
                if (toDeleteStorage.loadByStringId(context, visitId)) {
                    try {
                        JSONTokener tokener = new JSONTokener(toDeleteStorage.json);
                        Object value = tokener.nextValue();
                        if (value instanceof JSONObject)
                            visit = FormSyncHelper.parseVisit((JSONObject) value);
                    } catch (Exception e) {
                        // Deletes the stored entry only when reading it throws, as in the Shift
                        // branch.
                        toDeleteStorage.deleteFromContext(context);
                    }
                }
                if (visit == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("visitId", visitId);

                    VisitRecord result = null;
                    Object response = null;
                    try {
                        // Any exception from the call or from parseVisit is swallowed, leaving
                        // result null.
                        response = QualityApi.callApi(context, "MobileView", "GetVisit", params);
                        result = NfcPayloadParser.parseVisit(response);
                    } catch (Exception e) {
                    }

                    if (result != null && result.success) {
                        visit = new Task2();
                        // The visit fields are filled from the answer in this order: type,
                        // direction, start and end guardroom, memo title, start and end dates,
                        // employee, visitors.
                        visit.name = result.visitType;
                        visit.description = result.direction;
                        visit.owner = result.startGuardroom;
                        visit.status = result.endGuardroom;
                        visit.priority = result.memoTitle;
                        visit.dueDate = result.startDate;
                        visit.completedDate = result.endDate;
                        visit.assignee = result.employee;
                        visit.attachments = result.visitors;

                        // On le convertit en JSON afin de le sauvegarder
                        JSONObject json = new JSONObject();
                        try {
                            // Each field is written under the API's key for it, such as Direction,
                            // StartGuardroom and EndGuardroom, so the stored JSON carries the same
                            // names as the answer.
                            json.putOpt("VisitType", visit.name);
                            json.putOpt("Direction", visit.description);
                            json.putOpt("StartGuardroom", visit.owner);
                            json.putOpt("EndGuardroom", visit.status);
                            json.putOpt("MemoTitle", visit.priority);

                            json.putOpt("VisitType", visit.name);
                            StringUtils.putDate(json, "StartDate", visit.dueDate);
                            StringUtils.putDate(json, "EndDate", visit.completedDate);
                            // The employee and every visitor are turned into JSON by
                            // FormSyncHelper.contactToJson.
                            json.putOpt("Employee", FormSyncHelper.contactToJson(visit.assignee));
                            JSONArray visitors = new JSONArray();
                            try {
                                // If visitors is null or holds something other than PersonInfo,
                                // the exception is caught here, visitors becomes null, and putOpt
                                // then leaves the Visitors key out while the rest of the record is
                                // still saved.
                                for (PersonInfo info : (ArrayList<PersonInfo>) visit.attachments)
                                    visitors.put(FormSyncHelper.contactToJson(info));
                            } catch (Exception e) {
                                visitors = null;
                            }
                            json.putOpt("Visitors", visitors);
                        } catch (Exception e) {
                            json = null;
                        }
                        // On sauve l'enregistrement
                        if (json != null)
                            FormSyncHelper.saveJsonRecord(context, visitId, json);
                    }
                }
                // Collects the employee's picture and each visitor's picture; null or blank URLs
                // are skipped inside downloadImages rather than here.
                if (visit != null) {
                    ArrayList<String> photoList = new ArrayList<String>();
                    if (visit.assignee != null)
                        photoList.add(visit.assignee.pictureUrl);
                    if (visit.attachments != null)
                        for (PersonInfo info : (ArrayList<PersonInfo>) visit.attachments)
                            photoList.add(info.pictureUrl);

                    // When any picture fails, the visit is dropped and null is returned; the JSON
                    // saved above is not removed here.
                    boolean allDownloaded = downloadImages(context, photoList);
                    if (!allDownloaded)
                        visit = null;
                }
                return visit;
            } else if (name.equals("Bunch")) {
                // Bunch branch: keyValue.type is the bunch event id; stored JSON is rebuilt by
                // FormSyncHelper.parseKeyHandover.
                String bunchEventId = keyValue.type;
                ScheduleEntry bunch = null;

                LogbookVolatileData toDeleteStorage = new LogbookVolatileData();
                if (toDeleteStorage.loadByStringId(context, bunchEventId)) {
                    try {
                        JSONTokener tokener = new JSONTokener(toDeleteStorage.json);
                        Object value = tokener.nextValue();
                        if (value instanceof JSONObject)
                            bunch = FormSyncHelper.parseKeyHandover((JSONObject) value);
                    } catch (Exception e) {
                        toDeleteStorage.deleteFromContext(context);
                    }
                }
                if (bunch == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("bunchEventId", bunchEventId);

                    TimedRecord result = null;
                    Object response = null;
                    try {
                        // The answer is parsed by NfcPayloadParser.parseLoanRecord into a
                        // TimedRecord, whose generic first to fourth slots are cast below.
                        response = QualityApi.callApi(context, "MobileView", "GetBunchEvent", params);
                        result = NfcPayloadParser.parseLoanRecord(response);
                    } catch (Exception e) {
                    }

                    if (result != null && result.success) {
                        bunch = new ScheduleEntry();
                        bunch.title = result.name;
                        // These casts are outside any try, so a slot holding another type throws
                        // out of loadRecord instead of yielding null.
                        bunch.priority = (Integer) result.first;
                        bunch.allDay = (Boolean) result.second;
                        bunch.startDate = result.firstDate;
                        bunch.endDate = result.secondDate;
                        bunch.startTime = (PersonInfo) result.third;
                        bunch.endTime = (PersonInfo) result.fourth;

                        // On le convertit en JSON afin de le sauvegarder
                        JSONObject json = new JSONObject();
                        try {
                            // Stored keys map as Name to title, MaxOutTimeMinutes to priority,
                            // AccompaniementRequired to allDay, Taker to startTime and Returner to
                            // endTime.
                            json.putOpt("Name", bunch.title);
                            json.putOpt("MaxOutTimeMinutes", bunch.priority);
                            json.putOpt("AccompaniementRequired", bunch.allDay);
                            StringUtils.putDate(json, "StartDate", bunch.startDate);
                            StringUtils.putDate(json, "EndDate", bunch.endDate);
                            json.putOpt("Taker", FormSyncHelper.contactToJson(bunch.startTime));
                            json.putOpt("Returner", FormSyncHelper.contactToJson(bunch.endTime));
                        } catch (Exception e) {
                            json = null;
                        }
                        // On sauve l'enregistrement
                        if (json != null)
                            FormSyncHelper.saveJsonRecord(context, bunchEventId, json);
                    }
                }
                // The taker's and returner's pictures are cached; if either one fails, the bunch
                // is dropped.
                if (bunch != null) {
                    ArrayList<String> photoList = new ArrayList<String>();
                    if (bunch.startTime != null)
                        photoList.add(bunch.startTime.pictureUrl);
                    if (bunch.endTime != null)
                        photoList.add(bunch.endTime.pictureUrl);

                    boolean allDownloaded = downloadImages(context, photoList);
                    if (!allDownloaded)
                        bunch = null;
                }
                return bunch;
            } else if (name.equals("Round")) {
                // Round branch: keyValue.type is the round id, and the record is an Activity2 held
                // in a variable named visit; stored JSON is rebuilt by FormSyncHelper.parseCourse.
                String roundId = keyValue.type;
                Activity2 visit = null;

                LogbookVolatileData toDeleteStorage = new LogbookVolatileData();
                if (toDeleteStorage.loadByStringId(context, roundId)) {
                    try {
                        JSONTokener tokener = new JSONTokener(toDeleteStorage.json);
                        Object value = tokener.nextValue();
                        if (value instanceof JSONObject)
                            visit = FormSyncHelper.parseCourse((JSONObject) value);
                    } catch (Exception e) {
                        toDeleteStorage.deleteFromContext(context);
                    }
                }
                if (visit == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("roundId", roundId);

                    RoundRecord result = null;
                    Object response = null;
                    try {
                        response = QualityApi.callApi(context, "MobileView", "GetRound", params);
                        // NfcPayloadParser.parseCourse yields a RoundRecord; exceptions are
                        // swallowed as in the other branches.
                        result = NfcPayloadParser.parseCourse(response);
                    } catch (Exception e) {
                    }

                    if (result != null && result.success) {
                        visit = new Activity2();
                        visit.title = result.courseName;
                        // Duration and timeout go to sequence and rank, and the four strip counts
                        // go to rowIndex, columnIndex, spanRows and spanCols.
                        visit.sequence = result.courseDurationMinutes;
                        visit.rank = result.courseTimeoutMinutes;
                        visit.rowIndex = result.courseMinStripNumber;
                        visit.columnIndex = result.courseStripCount;
                        visit.spanRows = result.courseStripRead;
                        visit.spanCols = result.courseStripMissed;
                        visit.startDate = result.startDate;
                        visit.endDate = result.endDate;
                        visit.location = result.startComment;
                        visit.notes = result.endComment;
                        visit.active = result.justified;
                        visit.code = result.justifyReason;
                        visit.tasks = result.entries;

                        // On le convertit en JSON afin de le sauvegarder
                        JSONObject json = new JSONObject();
                        try {
                            json.putOpt("CourseName", visit.title);
                            json.putOpt("CourseDurationMinutes", visit.sequence);
                            json.putOpt("CourseTimeoutMinutes", visit.rank);

                            // Written with put rather than putOpt, so these four keys are always
                            // present in the saved JSON.
                            json.put("CourseMinStripNumber", visit.rowIndex);
                            json.put("CourseStripCount", visit.columnIndex);
                            json.put("CourseStripReaded", visit.spanRows);
                            json.put("CourseStripMissed", visit.spanCols);
                            // A round without a start date throws here on purpose. The outer catch
                            // then sets json to null, so the round is returned but never saved.
                            Date startDate = visit.startDate;
                            if (startDate == null)
                                throw new JSONException("Cannot put null Date.");
                            json.put("StartDate", StringUtils.formatDate(startDate));
                            StringUtils.putDate(json, "EndDate", visit.endDate);
                            json.putOpt("StartComment", visit.location);
                            json.putOpt("EndComment", visit.notes);
                            json.put("IsJustified", visit.active);
                            json.putOpt("JustifyReason", visit.code);
                            List<CourseEntry> entries = visit.tasks;
                            JSONArray entriesArray = new JSONArray();
                            // A null entries list makes the loop throw; the inner catch sets the
                            // array to null and putOpt leaves Entries out, while the rest is still
                            // saved.
                            try {
                                for (CourseEntry entry : entries)
                                    entriesArray.put(FormSyncHelper.entryToJson(entry));
                            } catch (Exception e) {
                                entriesArray = null;
                            }
                            json.putOpt("Entries", entriesArray);
                        } catch (Exception e) {
                            json = null;
                        }
                        // On sauve l'enregistrement
                        if (json != null)
                            FormSyncHelper.saveJsonRecord(context, roundId, json);
                    }
                }
                if (visit != null) {
                    ArrayList<String> photoList = new ArrayList<String>();
                    // Each course entry contributes its pictureUrl; blank ones are skipped by
                    // downloadImages.
                    for (CourseEntry entry : visit.tasks)
                        photoList.add(entry.pictureUrl);
                    // The round is dropped if any entry's picture cannot be cached and decoded.
                    boolean allDownloaded = downloadImages(context, photoList);
                    if (!allDownloaded)
                        visit = null;
                }
                return visit;
            }
            // Entree de main courante
            else if (name.equals("StartPost") || name.equals("EndPost") || name.equals("StartPause")
                    || name.equals("EndPause") || name.equals("StartRotate") || name.equals("EndRotate")
                    || name.equals("WaiveBreak")) {
                // All seven post-log names share one loader; keyValue.type is the post-log id, and
                // no picture step follows.
                return PostLogLoader.loadPostLog(context, keyValue.type);
            } else if (name.equals("Event") || name.equals("Incident") || name.equals("Iaac")) {
                // Event, Incident and Iaac share EventLoader, which does its own picture step.
                return EventLoader.loadEvent(context, keyValue.type);
            }

            else if (name.equals("Patrol")) {
                // Patrol branch: the record is a two-slot TaggedPair holding the start date in
                // first and the end date in second.
                String patrolId = keyValue.type;
                TaggedPair patrol = null;

                LogbookVolatileData toDeleteStorage = new LogbookVolatileData();
                if (toDeleteStorage.loadByStringId(context, patrolId)) {
                    JSONObject json = null;
                    try {
                        JSONTokener tokener = new JSONTokener(toDeleteStorage.json);
                        Object value = tokener.nextValue();
                        if (value instanceof JSONObject)
                            json = (JSONObject) value;
                    } catch (Exception e) {
                        // Only a tokenizer failure deletes the stored entry; a failure while
                        // reading the dates below leaves it in place.
                        toDeleteStorage.deleteFromContext(context);
                    }
                    if (json != null) {
                        patrol = new TaggedPair(2);
                        try {
                            // If either date cannot be read, patrol becomes null and the API is
                            // asked, although the stored entry stays.
                            patrol.first = StringUtils.getDate(json, "StartDate");
                            patrol.second = StringUtils.getDate(json, "EndDate");
                        } catch (Exception e) {
                            patrol = null;
                        }
                    }
                }
                if (patrol == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("patrolId", patrolId);

                    LazyText result = null;
                    Object response = null;
                    try {
                        // The answer is read directly here rather than through NfcPayloadParser.
                        response = QualityApi.callApi(context, "MobileView", "GetPatrol", params);

                        // A response that is not a JSONObject, including null, leaves result null
                        // and patrol stays null.
                        JSONObject json = response != null && response instanceof JSONObject ? (JSONObject) response : null;
                        if (json != null) {
                            // The holder keeps Success in loaded, the start date in source and
                            // the end date in value.
                            result = new LazyText();
                            // getBoolean throws when Success is missing or not a boolean; the
                            // catch then sets result to null.
                            result.loaded = json.getBoolean("Success");
                            result.source = StringUtils.getDate(json, "StartDate");
                            result.value = StringUtils.getDate(json, "EndDate");
                        }
                    } catch (Exception e) {
                        result = null;
                    }

                    // Only an answer with Success true builds the patrol; it is saved with the
                    // same StartDate and EndDate keys the stored-entry path reads above.
                    if (result != null && result.loaded) {
                        patrol = new TaggedPair(2);
                        patrol.first = (Date) result.source;
                        patrol.second = (Date) result.value;

                        JSONObject json = new JSONObject();
                        try {
                            StringUtils.putDate(json, "StartDate", (Date) patrol.first);
                            StringUtils.putDate(json, "EndDate", (Date) patrol.second);
                        } catch (Exception e) {
                            json = null;
                        }
                        // On sauve l'enregistrement
                        if (json != null)
                            FormSyncHelper.saveJsonRecord(context, patrolId, json);
                    }
                }
                // Null when neither the stored entry nor the API gives a patrol; no picture step
                // follows.
                return patrol;
            }

            else if (name.equals("RoundIncident")) {
                // RoundIncident branch: keyValue.type is the round incident id, and the record is
                // a Reminder held in a variable named loan.
                String loanId = keyValue.type;
                Reminder loan = null;

                LogbookVolatileData toDeleteStorage = new LogbookVolatileData();
                if (toDeleteStorage.loadByStringId(context, loanId)) {
                    try {
                        JSONTokener tokener = new JSONTokener(toDeleteStorage.json);
                        Object value = tokener.nextValue();
                        if (value instanceof JSONObject)
                            loan = FormSyncHelper.parseLogEntry((JSONObject) value);
                    } catch (Exception e) {
                        toDeleteStorage.deleteFromContext(context);
                    }
                }
                if (loan == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("roundIncidentId", loanId);

                    RoundIncidentRecord result = null;
                    Object response = null;
                    try {
                        response = QualityApi.callApi(context, "MobileView", "GetRoundIncident", params);
                        // NfcPayloadParser.parseGpsResult yields a RoundIncidentRecord.
                        result = NfcPayloadParser.parseGpsResult(response);
                    } catch (Exception e) {
                    }

                    if (result != null && result.success) {
                        loan = new Reminder();
                        loan.date = result.date;
                        loan.title = result.comment;
                        // body holds the picture URL, url holds AwsVideo and recipient holds the
                        // GpsLocation.
                        loan.body = result.pictureUrl;
                        loan.url = result.awsVideo;
                        loan.recipient = result.gpsLocation;

                        // On le convertit en JSON afin de le sauvegarder
                        JSONObject json = new JSONObject();
                        try {
                            StringUtils.putDate(json, "Date", loan.date);
                            json.putOpt("Comment", loan.title);
                            json.putOpt("PictureUrl", loan.body);
                            json.putOpt("AwsVideo", loan.url);
                            GpsLocation location = loan.recipient;
                            JSONObject locationJson = new JSONObject();
                            try {
                                // With no location, loan.recipient is null and reading latitude
                                // throws; the inner catch then drops only the GpsLocation key. For
                                // example, an incident with a picture but no position is saved
                                // with Date, Comment, PictureUrl and AwsVideo only.
                                locationJson.put("Latitude", location.latitude);
                                locationJson.put("Longitude", location.longitude);
                            } catch (Exception e1) {
                                locationJson = null;
                            }
                            json.putOpt("GpsLocation", locationJson);
                        } catch (Exception e) {
                            json = null;
                        }
                        // On sauve l'enregistrement
                        if (json != null)
                            FormSyncHelper.saveJsonRecord(context, loanId, json);
                    }
                }
                if (loan != null) {
                    ArrayList<String> photoList = new ArrayList<String>();
                    // The single picture URL is taken from body; a blank one means downloadImages
                    // has nothing to fetch and returns true.
                    photoList.add(loan.body);

                    boolean allDownloaded = downloadImages(context, photoList);
                    if (!allDownloaded)
                        loan = null;
                }
                return loan;
            } else if (name.equals("EndMission") || name.equals("StartMission")) {
                // Mission branch: EndMission and StartMission both load a Schedule by mission
                // occurrence id, using FormSyncHelper.parseProject for stored JSON.
                String projectId = keyValue.type;
                Schedule project = null;

                LogbookVolatileData toDeleteStorage = new LogbookVolatileData();
                if (toDeleteStorage.loadByStringId(context, projectId)) {
                    try {
                        JSONTokener tokener = new JSONTokener(toDeleteStorage.json);
                        Object value = tokener.nextValue();
                        if (value instanceof JSONObject)
                            project = FormSyncHelper.parseProject((JSONObject) value);
                    } catch (Exception e) {
                        toDeleteStorage.deleteFromContext(context);
                    }
                }
                if (project == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("missionOccurrenceId", projectId);

                    TimedRecord result = null;
                    Object response = null;
                    try {
                        response = QualityApi.callApi(context, "MobileView", "GetMissionOccurrence", params);
                        // NfcPayloadParser.parseTaskList fills a TimedRecord whose slots are cast
                        // below.
                        result = NfcPayloadParser.parseTaskList(response);
                    } catch (Exception e) {
                    }

                    if (result != null && result.success) {
                        project = new Schedule();
                        project.name = result.name;
                        // The casts run outside any try, so a slot holding another type throws out
                        // of loadRecord.
                        project.notes = (String) result.first;
                        project.startDate = result.firstDate;
                        project.endDate = (Date) result.second;
                        project.createdDate = result.secondDate;
                        project.modifiedDate = (Date) result.third;
                        // slots comes from the fourth slot; it is not written to the JSON saved
                        // below.
                        project.slots = (ArrayList) result.fourth;

                        // On le convertit en JSON afin de le sauvegarder
                        JSONObject json = new JSONObject();
                        try {
                            json.putOpt("Name", project.name);
                            json.putOpt("Description", project.notes);
                            StringUtils.putDate(json, "PlannedStartDate", project.startDate);
                            StringUtils.putDate(json, "PlannedEndDate", project.endDate);
                            StringUtils.putDate(json, "RealStartDate", project.createdDate);
                            StringUtils.putDate(json, "RealEndDate", project.modifiedDate);
                        } catch (JSONException e1) {
                            json = null;
                        }
                        // On sauve l'enregistrement
                        if (json != null)
                            FormSyncHelper.saveJsonRecord(context, projectId, json);
                    }
                }
                // No picture step follows for missions.
                return project;
            }

            // Any name not matched above yields Boolean true rather than null, so callers must
            // check the returned object's type before using it as a record.
            return true;
        }

        /**
         * Verifie que chaque image de la liste est presente et valide en cache, et la telecharge sinon.
         * Retourne false des qu'une image ne peut etre obtenue.
         */
        public static boolean downloadImages(final Context context, ArrayList<String> photoList) {
            // The directory is looked up only once a non-blank URL is met, so a list that is empty
            // or holds only blank URLs returns true without touching storage.
            File destinationDirectory = null;
            // URLs are handled in order, and the first failure returns false at once; pictures
            // already handled stay cached and the rest are not tried.
            for (String photoUrl : photoList) {
                // Skip l'objet si on a rien a telecharger
                if (StringUtils.isBlank(photoUrl))
                    continue;

                // Validation / Creation de dossier de chargement
                if (destinationDirectory == null) {
                    destinationDirectory = FileCache.getOrCreateDirectory(context, "mPost");
                    // Without a usable cache directory, no picture can be checked or stored, so
                    // the whole list fails.
                    if (destinationDirectory == null)
                        return false;
                }

                // On verifie l'existence et si l'image ne serait pas
                // corrompue
                Bitmap bitmap = null;
                // The name is derived the same way as in loadBitmap, so a file saved here is found
                // there.
                String fileName = StringUtils.toFileName(photoUrl);
                File destinationFile = new File(destinationDirectory, fileName);
                if (destinationFile.exists()) {
                    // Decoding confirms that an existing file is a readable image; a file that
                    // does not decode is treated as missing.
                    bitmap = BitmapFactory.decodeFile(destinationFile.getPath());
                    if (bitmap == null) {
                        // A corrupt file that cannot be deleted fails the whole list.
                        if (!destinationFile.delete())
                            return false;
                        // Recharger le fichier si il a ete supprime (une IO a a
                        // forcement eu lieu)
                        destinationFile = new File(destinationFile.getPath());
                    }
                }

                // A cached file that decodes needs no download.
                if (bitmap != null)
                    continue;

                // Si on arrive jusqu'ici, aucune image valide n'a ete trouvee :
                // alors on telecharge
                if (photoUrl.toLowerCase(Locale.getDefault()).startsWith("/report/"))
                    photoUrl = "~" + photoUrl.substring(7);
                // A "~" URL is made absolute from the stored ServerHost and ServerBase values
                // joined with the rest of the path; any other URL is used as is.
                if (photoUrl.startsWith("~")) {
                    // Chemin final
                    photoUrl = StringUtils.joinPath(StringUtils.joinPath(FormSyncHelper.getSecureValue(context, "ServerHost"),
                            FormSyncHelper.getSecureValue(context, "ServerBase"), "/"), photoUrl.substring(1), "/");
                }

                ContactModel session = AppBootstrap.userSession;
                // session.entity is cast to ApplicationUser outside the try below, so a user of
                // another type throws here. With no session, the request goes out without a login.
                String username = session != null ? session.entity.login : null;

                HttpURLConnection connection = null;
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    // A malformed URL throws here and is handled by the catch below like any other
                    // download failure.
                    URL url = new URL(photoUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // The login header is sent only when a non-blank login is known.
                    if (!StringUtils.isBlank(username))
                        connection.setRequestProperty("X-User-Login", username);
                    connection.setDoInput(true);
                    connection.connect();

                    // The output file is created or truncated before the response body is
                    // requested. An error status makes getInputStream throw, and the catch below
                    // then removes this file.
                    fos = new FileOutputStream(destinationFile);
                    is = connection.getInputStream();
                    // Copies at most 4096 bytes per read. A body of 10000 bytes might arrive as
                    // 4096, 4096 and 1808 bytes, then read returns -1 and the loop ends.
                    byte[] data = new byte[4096];
                    int count = 0;
                    while ((count = is.read(data)) > 0)
                        fos.write(data, 0, count);

                    // Closing the stream before decoding below makes sure every byte is on disk
                    // when it is checked.
                    fos.close();
                    is.close();
                    connection.disconnect();
                } catch (Exception e) {
                    // Each close is tried on its own, so a failure closing the file still lets the
                    // network stream and connection be released.
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (Exception e2) {
                    }
                    try {
                        if (is != null)
                            is.close();
                    } catch (Exception e2) {
                    }
                    if (connection != null)
                        connection.disconnect();
                    // Suppression du fichier
                    String filePath = destinationFile.getPath();
                    // The partly written or empty file is removed, so the cache keeps no truncated
                    // download; any error while deleting is ignored and false is still returned.
                    try {
                        destinationFile = new File(filePath);
                        if (destinationFile.exists())
                            destinationFile.delete();
                    } catch (Exception e1) {
                    }
                    return false;
                }

                // Transformer en un Bitmap et valider qu'il est bien present
                if (BitmapFactory.decodeFile(destinationFile.getPath()) == null) {
                    // A body that is not an image, such as a text page sent with a success status,
                    // fails to decode; it is deleted so the next call downloads it again.
                    destinationFile.delete();
                    return false;
                }
            }
            // Reached only when every non-blank URL is now cached as a decodable file.
            return true;
        }

        /**
         * Loads one post-log entry as a Period, stored-then-API like the RecordLoader branches,
         * with no picture step.
         */
        public static final class PostLogLoader {
            public static Period loadPostLog(Context context, String logId) {

                Period mainCouranteEntry = null;

                // The stored entry is looked up by the post-log id passed as logId.
                LogbookVolatileData toDeleteStorage = new LogbookVolatileData();
                if (toDeleteStorage.loadByStringId(context, logId)) {
                    JSONObject json = null;
                    try {
                        JSONTokener tokener = new JSONTokener(toDeleteStorage.json);
                        Object value = tokener.nextValue();
                        if (value instanceof JSONObject)
                            json = (JSONObject) value;
                    } catch (Exception e) {
                        // En cas d'erreur, on supprime les donnees en cache
                        toDeleteStorage.deleteFromContext(context);
                    }
                    // Reads the same Name, StartComment, StartDate and EndDate keys written below,
                    // so a saved entry can be read back by this path.
                    if (json != null) {
                        mainCouranteEntry = new Period();
                        try {
                            mainCouranteEntry.title = StringUtils.getString(json, "Name");
                            mainCouranteEntry.description = StringUtils.getString(json, "StartComment");
                            mainCouranteEntry.startDate = StringUtils.getDate(json, "StartDate");
                            mainCouranteEntry.endDate = StringUtils.getDate(json, "EndDate");
                        } catch (Exception e) {
                            // A field that cannot be read sends the call to the API; the stored
                            // entry is not deleted in this case.
                            mainCouranteEntry = null;
                        }
                    }
                }
                if (mainCouranteEntry == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("postLogId", logId);

                    PostLogRecord result = null;
                    Object response = null;
                    try {
                        response = QualityApi.callApi(context, "MobileView", "GetPostLog", params);
                        // NfcPayloadParser.parseSimpleRecord yields a PostLogRecord; any failure
                        // is swallowed and leaves result null.
                        result = NfcPayloadParser.parseSimpleRecord(response);
                    } catch (Exception e) {
                    }

                    // With no answer or a false success flag, the method returns null.
                    if (result != null && result.success) {
                        mainCouranteEntry = new Period();
                        mainCouranteEntry.title = result.name;
                        mainCouranteEntry.description = result.startComment;
                        mainCouranteEntry.startDate = result.startDate;
                        mainCouranteEntry.endDate = result.endDate;

                        // On le convertit en JSON afin de le sauvegarder
                        JSONObject json = new JSONObject();
                        try {
                            json.putOpt("Name", mainCouranteEntry.title);
                            json.putOpt("StartComment", mainCouranteEntry.description);
                            StringUtils.putDate(json, "StartDate", mainCouranteEntry.startDate);
                            StringUtils.putDate(json, "EndDate", mainCouranteEntry.endDate);
                        } catch (Exception e) {
                            json = null;
                        }
                        // On sauve l'enregistrement
                        if (json != null)
                            FormSyncHelper.saveJsonRecord(context, logId, json);
                    }
                }
                return mainCouranteEntry;
            }
        }

        public static final class EventLoader {

            /**
             * Loads one event occurrence as a LogbookDetail, then caches every picture its
             * sub-forms refer to; the record is dropped if any picture fails.
             */
            public static LogbookDetail loadEvent(Context context, String eventId) {
                LogbookDetail event = null;

                LogbookVolatileData toDeleteStorage = new LogbookVolatileData();
                if (toDeleteStorage.loadByStringId(context, eventId)) {
                    try {
                        JSONTokener tokener = new JSONTokener(toDeleteStorage.json);
                        Object value = tokener.nextValue();
                        // A stored JSON object is rebuilt by FormSyncHelper.parseTicket; a read
                        // failure deletes the stored entry.
                        if (value instanceof JSONObject)
                            event = FormSyncHelper.parseTicket((JSONObject) value);
                    } catch (Exception e) {
                        // En cas d'erreur, on supprime les donnees en cache
                        toDeleteStorage.deleteFromContext(context);
                    }
                }
                if (event == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // The parameter key and API method name are spelled eventOccurenceId and
                    // GetEventOccurence, and are passed on as written.
                    params.put("eventOccurenceId", eventId);

                    EventRecord result = null;
                    Object response = null;
                    try {
                        response = QualityApi.callApi(context, "MobileView", "GetEventOccurence", params);
                        // NfcPayloadParser.parseFormSheet yields an EventRecord; exceptions are
                        // swallowed and leave result null.
                        result = NfcPayloadParser.parseFormSheet(response);
                    } catch (Exception e) {
                    }

                    if (result != null && result.success) {
                        event = new LogbookDetail();
                        event.name = result.name;
                        event.category = result.category;
                        event.nature = result.nature;
                        event.priority = result.priority;
                        event.canStandby = result.canStandby;
                        event.maxDuration = result.maxDuration;
                        event.reference = result.reference;
                        event.startDate = result.startDate;
                        event.endDate = result.endDate;
                        event.startUsername = result.startUsername;
                        event.endUsername = result.endUsername;
                        event.subForms = result.subForms;

                        // On le convertit en JSON afin de le sauvegarder
                        JSONObject json = new JSONObject();
                        try {
                            json.putOpt("Name", event.name);
                            json.putOpt("Category", event.category);
                            json.putOpt("Nature", event.nature);
                            json.putOpt("Priority", event.priority);
                            // CanStandby and MaxDuration use put, so they are always written; the
                            // other scalar fields use putOpt and are left out when null.
                            json.put("CanStandby", event.canStandby);
                            json.put("MaxDuration", event.maxDuration);

                            json.putOpt("Reference", event.reference);
                            StringUtils.putDate(json, "StartDate", event.startDate);
                            StringUtils.putDate(json, "EndDate", event.endDate);
                            json.putOpt("StartUsername", event.startUsername);
                            json.putOpt("EndUsername", event.endUsername);
                            JSONArray subForms = new JSONArray();
                            // Each sub-form is turned into JSON by FormSyncHelper.subFormToJson. A
                            // failure drops only the SubForms key, and the rest is still saved.
                            try {
                                for (FormSheet sheet : (ArrayList<FormSheet>) event.subForms)
                                    subForms.put(FormSyncHelper.subFormToJson(sheet));
                            } catch (Exception e) {
                                subForms = null;
                            }
                            json.putOpt("SubForms", subForms);
                        } catch (Exception e) {
                            json = null;
                        }
                        // On sauve l'enregistrement
                        if (json != null)
                            FormSyncHelper.saveJsonRecord(context, eventId, json);
                    }
                }
                if (event != null) {
                    ArrayList<String> photoList = new ArrayList<String>();
                    // Walks every field of every sub-form to gather picture URLs for
                    // downloadImages.
                    for (FormSheet sheet : (ArrayList<FormSheet>) event.subForms)
                        for (FieldRecord field : sheet.fields) {
                            // A field without a value contributes nothing.
                            FieldValue value = field.value;
                            if (value == null)
                                continue;
                            // For Signature, Picture and ImageCanvas fields, the value text is the
                            // picture URL. For example, a Signature field with text "~/sig.png"
                            // and a blank pictureUrl adds only "~/sig.png".
                            if (field.type != null
                                    && (field.type.equals("Signature") || field.type.equals("Picture") || field.type
                                    .equals("ImageCanvas")))
                                photoList.add(value.text);
                            // Any field with a non-blank pictureUrl also adds it, whatever the
                            // field's type.
                            if (!StringUtils.isBlank(value.pictureUrl))
                                photoList.add(value.pictureUrl);
                        }
                    // Duplicate URLs are checked again, but once a file is cached, later checks
                    // find it and skip the download.
                    boolean allDownloaded = RecordLoader.downloadImages(context, photoList);
                    if (!allDownloaded)
                        event = null;
                }
                // Null when neither source gave the event or when any of its pictures could not be
                // cached.
                return event;
            }
        }
    }
}
