package app.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db.DatabaseManager;
import app.model4.Map2;
import app.model4.MapElement;
import app.sync.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tag-id helpers of the tag readers: a discovered NFC tag is broadcast as a hex id, ids are
 * compared in reversed byte order, and beacon ids are read out of tag values. Also holds the full
 * sync's map stage (syncBadgeRecords).
 */
public final class NfcPayloadParser implements MessageSink {

    private static long lastTagDiscoveredMillis;

    /**
     * The default sink before start-up installs the one that queues feature-use notes: the message
     * is dropped.
     */
    @Override
    public void accept(String message) {
    }

    /**
     * Swaps the order of two-character groups, so "A1B2C3" becomes "C3B2A1". Null, empty or
     * odd-length input is returned unchanged.
     */
    public static String reverseHexPairs(String hex) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
            return hex;
        }
        StringBuilder result = new StringBuilder(hex.length());
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            result.append(hex, i, i + 2);
        }
        return result.toString();
    }

    public static String reverseTagId(String hex) {
        return reverseHexPairs(hex);
    }

    public static String reverseByteArrayAsString(String hex) {
        return reverseHexPairs(hex);
    }

    /**
     * The first count hex digits of value, upper case, skipping any other characters. When
     * consumed is given, consumed[0] gets the number of digits taken and consumed[1] the index of
     * the last one.
     */
    public static String extractHex(String value, int count, int[] consumed) {
        StringBuilder result = new StringBuilder(count);
        int last = -1;
        for (int i = 0; i < value.length() && result.length() < count; i++) {
            char ch = value.charAt(i);
            if (Character.digit(ch, 16) >= 0) {
                result.append(Character.toUpperCase(ch));
                last = i;
            }
        }
        if (consumed != null) {
            consumed[0] = result.length();
            consumed[1] = last;
        }
        return result.toString();
    }

    /**
     * Broadcasts the tag's id as "Broadcast.TAG_DISCOVERED" with extra "NFCManager.ExtraTagId".
     * A tag seen within one second of the previous one is ignored, and so is a tag whose id is
     * missing or all zero. NfcV ids are read in reversed byte order, at most 8 bytes.
     */
    public static void scanTag(Context context, Tag tag) {
        long now = System.currentTimeMillis();
        if (now - lastTagDiscoveredMillis <= 1000) {
            return;
        }
        lastTagDiscoveredMillis = now;
        if (tag == null || context == null) {
            return;
        }
        byte[] id = tag.getId();
        if (id != null && NfcV.get(tag) != null) {
            byte[] reversed = new byte[Math.min(id.length, 8)];
            for (int i = 0; i < reversed.length; i++) {
                reversed[i] = id[id.length - 1 - i];
            }
            id = reversed;
        }
        if (id == null || isZero(id)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("NFCManager.ExtraTagId", StringUtils.toHex(id, 0, id.length));
        StringUtils.sendBroadcast(context, "Broadcast.TAG_DISCOVERED", extras);
    }

    /**
     * The full sync's map stage: mirrors the site's maps, then the strip elements placed on them.
     * A stored row whose date differs from the server's, or that the server no longer lists, is
     * deleted; new and changed rows are fetched by id. False when a list can't be fetched or a
     * batch comes back incomplete; the elements are not synced when the maps fail.
     */
    public static boolean syncBadgeRecords(Context context) {
        return syncMaps(context) && syncMapElements(context);
    }

    private static boolean syncMaps(Context context) {
        List<Pair<String, Date>> remote = ServiceLocator.syncInfo.getMapDates();
        if (remote == null) {
            return false;
        }
        Map<String, Date> missing = toIndex(remote);
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
        db.beginTransaction();
        try {
            for (Map2 map : DatabaseManager.queryAllWith(context, Map2.class, null, null, null)) {
                if (StringUtils.sameDate(missing.get(map.id), map.stateDate)) {
                    missing.remove(map.id);
                } else {
                    map.delete(db);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        List<String> ids = new ArrayList<>(missing.keySet());
        boolean ok = true;
        while (ok && !ids.isEmpty()) {
            ArrayList<String> batch = nextBatch(ids, 50);
            List<DataStore.MapInfo> maps = ServiceLocator.syncInfo.fetchMaps(new ArrayList<>(batch));
            // Every map picture of the batch is downloaded before any map row is written: the
            // row's width and height are read from it.
            if (maps != null && ensureMapPictures(context, maps)) {
                db = DatabaseManager.getDatabase(context);
                db.beginTransaction();
                try {
                    for (DataStore.MapInfo info : maps) {
                        Map2 map = new Map2();
                        if (!map.findByStringId(db, info.id)) {
                            int[] size = pictureSize(context, info.imageUrl);
                            map.id = info.id;
                            map.imageUrl = info.imageUrl;
                            map.width = size[0];
                            map.height = size[1];
                            map.isRoot = info.isRoot;
                            map.name = info.name;
                            map.rank = info.rank;
                            map.stateDate = info.stateDate;
                            map.insert(db);
                        }
                        batch.remove(info.id);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            ok = batch.isEmpty();
        }
        return ok;
    }

    private static boolean syncMapElements(Context context) {
        // Without maps there is nothing to place elements on.
        if (DatabaseManager.countRecords(context, Map2.class, null, null) == 0) {
            return true;
        }
        ArrayList<String> types = new ArrayList<>();
        types.add("Strip");
        List<Pair<String, Date>> remote = ServiceLocator.syncInfo.getMapElementDates(types);
        if (remote == null) {
            return false;
        }
        Map<String, Date> missing = toIndex(remote);
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
        db.beginTransaction();
        try {
            for (MapElement element : DatabaseManager.queryAllWith(context, MapElement.class, null, null, null)) {
                if (StringUtils.sameDate(missing.get(element.id), element.stateDate)) {
                    missing.remove(element.id);
                } else {
                    element.delete(db);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        List<String> ids = new ArrayList<>(missing.keySet());
        boolean ok = true;
        while (ok && !ids.isEmpty()) {
            ArrayList<String> batch = nextBatch(ids, 100);
            List<DataStore.MapPart> parts = ServiceLocator.syncInfo.fetchMapElements(new ArrayList<>(batch));
            if (parts != null) {
                db = DatabaseManager.getDatabase(context);
                db.beginTransaction();
                try {
                    for (DataStore.MapPart part : parts) {
                        MapElement element = new MapElement();
                        if (!element.findByStringId(db, part.id)) {
                            element.id = part.id;
                            element.mapId = part.mapId;
                            element.elementType = part.elementType;
                            element.objectId = part.objectId;
                            element.stateDate = part.stateDate;
                            if (part.coordinates != null) {
                                element.coordinates.addAll(part.coordinates);
                            }
                            element.insert(db);
                        }
                        batch.remove(part.id);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            ok = batch.isEmpty();
        }
        return ok;
    }

    private static Map<String, Date> toIndex(List<Pair<String, Date>> pairs) {
        Map<String, Date> index = new HashMap<>();
        for (Pair<String, Date> pair : pairs) {
            index.put(pair.first, pair.second);
        }
        return index;
    }

    /**
     * Moves up to size ids from the end of the list into a new batch.
     */
    private static ArrayList<String> nextBatch(List<String> ids, int size) {
        ArrayList<String> batch = new ArrayList<>();
        while (batch.size() < size && !ids.isEmpty()) {
            batch.add(ids.remove(ids.size() - 1));
        }
        return batch;
    }

    private static boolean ensureMapPictures(Context context, List<DataStore.MapInfo> maps) {
        for (DataStore.MapInfo map : maps) {
            if (!StringUtils.isEmpty(map.imageUrl) && !FileCache.ensureSiteFile(context, map.imageUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Width and height of the cached map picture, -1 each when it can't be read.
     */
    private static int[] pictureSize(Context context, String url) {
        File file = StringUtils.isEmpty(url) ? null : FileCache.getCachedSiteFile(context, url);
        if (file != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                return new int[] {opts.outWidth, opts.outHeight};
            }
        }
        return new int[] {-1, -1};
    }

    private static boolean isZero(byte[] id) {
        for (byte value : id) {
            if (value != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a user from the server's JSON answer. Missing keys leave the field null.
     */
    public static app.model3.UserSearchItem parseUser(org.json.JSONObject json) {
        app.model3.UserSearchItem item = new app.model3.UserSearchItem();
        item.userId = StringUtils.getString(json, "Id");
        item.firstname = StringUtils.getString(json, "Firstname");
        item.lastname = StringUtils.getString(json, "Lastname");
        item.login = StringUtils.getString(json, "Login");
        return item;
    }

    /**
     * The answers of a field check as the quality API takes them: one object per value with the
     * item's id and the answer code (0 no, 1 yes, 2 n/a).
     */
    public static org.json.JSONArray toFieldAnswersJson(java.util.Collection<app.model2.YesNoField> values)
            throws org.json.JSONException {
        org.json.JSONArray answers = new org.json.JSONArray();
        for (app.model2.YesNoField value : values) {
            org.json.JSONObject answer = new org.json.JSONObject();
            answer.put("FieldCheckItemGuid", value.entity.fieldCheckItemId);
            answer.put("Answer", value.entity.answer);
            answers.put(answer);
        }
        return answers;
    }

    /**
     * The objects of a JSON array, each read by the given parser; an element that is not an
     * object stops the list there, one the parser refuses (null) is skipped.
     */
    private static ArrayList parseObjects(org.json.JSONArray array, int kind) {
        ArrayList items = new ArrayList();
        if (array != null) {
            try {
                for (int index = 0; index < array.length(); index++) {
                    org.json.JSONObject item = array.getJSONObject(index);
                    Object parsed = kind == 0 ? app.sync.FormSyncHelper.parseContact(item)
                            : kind == 1 ? app.sync.FormSyncHelper.parseEntry(item)
                            : app.sync.FormSyncHelper.parseTask(item);
                    if (parsed != null) {
                        items.add(parsed);
                    }
                }
            } catch (org.json.JSONException ignored) {
            }
        }
        return items;
    }

    /**
     * The MobileView GetShift answer; null unless it is a JSON object. Success is required.
     */
    public static app.model3.ShiftRecord parseWorkOrder(Object response) throws org.json.JSONException {
        if (!(response instanceof org.json.JSONObject)) return null;
        org.json.JSONObject json = (org.json.JSONObject) response;
        app.model3.ShiftRecord record = new app.model3.ShiftRecord();
        record.success = json.getBoolean("Success");
        record.plannedStartDate = StringUtils.getDate(json, "PlannedStartDate");
        record.plannedEndDate = StringUtils.getDate(json, "PlannedEndDate");
        record.realStartDate = StringUtils.getDate(json, "RealStartDate");
        record.realEndDate = StringUtils.getDate(json, "RealEndDate");
        record.startComment = StringUtils.getString(json, "StartComment");
        record.endComment = StringUtils.getString(json, "EndComment");
        record.updatedMaterials = app.sync.FormSyncHelper.parseStateList(json, "UpdatedMaterials");
        record.materialStates = app.sync.FormSyncHelper.parseStateList(json, "MaterialStates");
        return record;
    }

    /**
     * The MobileView GetVisit answer; null unless it is a JSON object. Success is required.
     */
    public static app.model3.VisitRecord parseVisit(Object response) throws org.json.JSONException {
        if (!(response instanceof org.json.JSONObject)) return null;
        org.json.JSONObject json = (org.json.JSONObject) response;
        app.model3.VisitRecord record = new app.model3.VisitRecord();
        record.success = json.getBoolean("Success");
        record.visitType = StringUtils.getString(json, "VisitType");
        record.direction = StringUtils.getString(json, "Direction");
        record.startGuardroom = StringUtils.getString(json, "StartGuardroom");
        record.endGuardroom = StringUtils.getString(json, "EndGuardroom");
        record.memoTitle = StringUtils.getString(json, "MemoTitle");
        record.startDate = StringUtils.getDate(json, "StartDate");
        record.endDate = StringUtils.getDate(json, "EndDate");
        record.employee = app.sync.FormSyncHelper.parseContact(json.optJSONObject("Employee"));
        record.visitors = parseObjects(json.optJSONArray("Visitors"), 0);
        return record;
    }

    /**
     * The MobileView GetBunchEvent answer; null unless it is a JSON object. first holds the
     * maximum out time in minutes, second the accompaniment flag, third the taker and fourth the
     * returner; firstDate and secondDate the start and end.
     */
    public static app.model3.TimedRecord parseLoanRecord(Object response) throws org.json.JSONException {
        if (!(response instanceof org.json.JSONObject)) return null;
        org.json.JSONObject json = (org.json.JSONObject) response;
        app.model3.TimedRecord record = new app.model3.TimedRecord();
        record.success = json.getBoolean("Success");
        record.name = StringUtils.getString(json, "Name");
        record.first = StringUtils.getInteger(json, "MaxOutTimeMinutes");
        record.second = StringUtils.getBoolean(json, "AccompaniementRequired");
        record.firstDate = StringUtils.getDate(json, "StartDate");
        record.secondDate = StringUtils.getDate(json, "EndDate");
        record.third = app.sync.FormSyncHelper.parseContact(json.optJSONObject("Taker"));
        record.fourth = app.sync.FormSyncHelper.parseContact(json.optJSONObject("Returner"));
        return record;
    }

    /**
     * The MobileView GetRound answer; null unless it is a JSON object. The strip counts and the
     * justification flag are required.
     */
    public static app.model3.RoundRecord parseCourse(Object response) throws org.json.JSONException {
        if (!(response instanceof org.json.JSONObject)) return null;
        org.json.JSONObject json = (org.json.JSONObject) response;
        app.model3.RoundRecord record = new app.model3.RoundRecord();
        record.success = json.getBoolean("Success");
        record.courseName = StringUtils.getString(json, "CourseName");
        record.courseDurationMinutes = StringUtils.getInteger(json, "CourseDurationMinutes");
        record.courseTimeoutMinutes = StringUtils.getInteger(json, "CourseTimeoutMinutes");
        record.courseMinStripNumber = json.getInt("CourseMinStripNumber");
        record.courseStripCount = json.getInt("CourseStripCount");
        record.courseStripRead = json.getInt("CourseStripReaded");
        record.courseStripMissed = json.getInt("CourseStripMissed");
        record.startDate = StringUtils.getDate(json, "StartDate");
        record.endDate = StringUtils.getDate(json, "EndDate");
        record.startComment = StringUtils.getString(json, "StartComment");
        record.endComment = StringUtils.getString(json, "EndComment");
        record.justified = json.getBoolean("IsJustified");
        record.justifyReason = StringUtils.getString(json, "JustifyReason");
        record.entries = parseObjects(json.optJSONArray("Entries"), 1);
        return record;
    }

    /**
     * The MobileView GetRoundIncident answer; null unless it is a JSON object. Invalid
     * coordinates leave the position null.
     */
    public static app.model3.RoundIncidentRecord parseGpsResult(Object response) throws org.json.JSONException {
        if (!(response instanceof org.json.JSONObject)) return null;
        org.json.JSONObject json = (org.json.JSONObject) response;
        app.model3.RoundIncidentRecord record = new app.model3.RoundIncidentRecord();
        record.success = json.getBoolean("Success");
        record.date = StringUtils.getDate(json, "Date");
        record.comment = StringUtils.getString(json, "Comment");
        record.pictureUrl = StringUtils.getString(json, "PictureUrl");
        record.awsVideo = StringUtils.getString(json, "AwsVideo");
        org.json.JSONObject geo = json.optJSONObject("GpsLocation");
        if (geo != null) {
            try {
                app.model3.GpsLocation location = new app.model3.GpsLocation();
                location.latitude = geo.getDouble("Latitude");
                location.longitude = geo.getDouble("Longitude");
                record.gpsLocation = location;
            } catch (org.json.JSONException ignored) {
            }
        }
        return record;
    }

    /**
     * The MobileView GetMissionOccurrence answer; null unless it is a JSON object. first holds
     * the description, second the planned end, third the real end and fourth the tasks;
     * firstDate and secondDate the planned and real starts.
     */
    public static app.model3.TimedRecord parseTaskList(Object response) throws org.json.JSONException {
        if (!(response instanceof org.json.JSONObject)) return null;
        org.json.JSONObject json = (org.json.JSONObject) response;
        app.model3.TimedRecord record = new app.model3.TimedRecord();
        record.success = json.getBoolean("Success");
        record.name = StringUtils.getString(json, "Name");
        record.first = StringUtils.getString(json, "Description");
        record.firstDate = StringUtils.getDate(json, "PlannedStartDate");
        record.second = StringUtils.getDate(json, "PlannedEndDate");
        record.secondDate = StringUtils.getDate(json, "RealStartDate");
        record.third = StringUtils.getDate(json, "RealEndDate");
        record.fourth = parseObjects(json.optJSONArray("Tasks"), 2);
        return record;
    }

    /**
     * The MobileView GetPostLog answer; null unless it is a JSON object.
     */
    public static app.model3.PostLogRecord parseSimpleRecord(Object response) throws org.json.JSONException {
        if (!(response instanceof org.json.JSONObject)) return null;
        org.json.JSONObject json = (org.json.JSONObject) response;
        app.model3.PostLogRecord record = new app.model3.PostLogRecord();
        record.success = json.getBoolean("Success");
        record.name = StringUtils.getString(json, "Name");
        record.startComment = StringUtils.getString(json, "StartComment");
        record.startDate = StringUtils.getDate(json, "StartDate");
        record.endDate = StringUtils.getDate(json, "EndDate");
        return record;
    }

    /**
     * The MobileView GetEventOccurence answer with its sub-forms; null unless it is a JSON object.
     * CanStandby, MaxDuration and StartDate are required.
     */
    public static app.model3.EventRecord parseFormSheet(Object response) throws org.json.JSONException {
        if (!(response instanceof org.json.JSONObject)) return null;
        org.json.JSONObject json = (org.json.JSONObject) response;
        app.model3.EventRecord record = new app.model3.EventRecord();
        record.success = json.getBoolean("Success");
        record.name = StringUtils.getString(json, "Name");
        record.category = StringUtils.getString(json, "Category");
        record.nature = StringUtils.getString(json, "Nature");
        record.priority = StringUtils.getString(json, "Priority");
        record.canStandby = json.getBoolean("CanStandby");
        record.maxDuration = json.getInt("MaxDuration");
        record.reference = StringUtils.getString(json, "Reference");
        record.startDate = StringUtils.parseDate(json.getString("StartDate"));
        record.endDate = StringUtils.parseDate(json.optString("EndDate"));
        record.startUsername = StringUtils.getString(json, "StartUsername");
        record.endUsername = StringUtils.getString(json, "EndUsername");
        record.subForms = app.sync.FormSyncHelper.parseSubForms(json);
        return record;
    }
}
