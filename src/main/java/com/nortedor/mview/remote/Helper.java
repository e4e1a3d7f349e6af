/*
 * Turns parsed org.json trees from the remote service into the RSE object-model classes, with one
 * static nested builder class per RSE type. Each response builder copies scalar fields through the
 * MViewTools.Json readers and passes nested objects and arrays to the builders of its child types.
 * A single call on a response therefore walks the whole tree, for example from an event occurrence
 * down through its sub-forms, their fields and each field value. Most builders have two overloads:
 * one taking Object that yields null unless the value is a JSONObject (or a JSONArray for
 * collections), and one taking JSONObject that always creates a new instance. The classes hold no
 * state.
 */
package com.nortedor.mview.remote;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.remote.objectmodel.AuthenticateResponseRSE;
import com.nortedor.mview.remote.objectmodel.ContextUserRSE;
import com.nortedor.mview.remote.objectmodel.EventEntryRSE;
import com.nortedor.mview.remote.objectmodel.EventFieldInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventFieldValueInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventLogSearchResponseRSE;
import com.nortedor.mview.remote.objectmodel.EventSubFormInfoRSE;
import com.nortedor.mview.remote.objectmodel.GPSLocationRSE;
import com.nortedor.mview.remote.objectmodel.GetAwsTokenResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetBunchEventResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetEventLogDataResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetEventOccurenceResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetPatrolResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetPostLogResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetRoundIncidentResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetRoundResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetShiftResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetVisitResponseRSE;
import com.nortedor.mview.remote.objectmodel.GuardroomRSE;
import com.nortedor.mview.remote.objectmodel.MaterialStateInfoRSE;
import com.nortedor.mview.remote.objectmodel.RoundEntryInfoRSE;
import com.nortedor.mview.remote.objectmodel.VisitorInfoRSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container with only static members; the private constructor keeps it from being instantiated,
 * and the private nested classes can only be called from inside Helper.
 */
public final class Helper {

    private Helper() {

    }

    /**
     * Builds a GPSLocationRSE from an object with Latitude and Longitude, both read with the
     * Doubles get reader; only GetRoundIncidentResponse uses it.
     */
    private static class GPSLocation {
        public static GPSLocationRSE build(Object json) throws JSONException {
            GPSLocationRSE result = null;

            // The instanceof test rejects a Java null, which opt returns for an absent key, and
            // also the JSONObject.NULL marker that org.json stores for an explicit JSON null. So
            // "GpsLocation": null in the payload yields a null result instead of a
            // ClassCastException.
            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        /**
         * Used when the caller already holds a JSONObject; it always returns a new instance and
         * never null.
         */
        public static GPSLocationRSE build(JSONObject json) throws JSONException {
            GPSLocationRSE result = new GPSLocationRSE();

            result.Latitude = MViewTools.Json.Doubles.get(json, "Latitude");
            result.Longitude = MViewTools.Json.Doubles.get(json, "Longitude");

            return result;
        }
    }

    /**
     * Reads the captured Value, PictureUrl and AwsVideo strings of one event field;
     * EventFieldInfo.build reaches it through json.opt, so the Object overload is the one chosen.
     */
    private static class EventFieldValueInfo {
        public static EventFieldValueInfoRSE build(Object json) throws JSONException {
            EventFieldValueInfoRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static EventFieldValueInfoRSE build(JSONObject json) throws JSONException {
            EventFieldValueInfoRSE result = new EventFieldValueInfoRSE();

            result.Value = MViewTools.Json.Strings.opt(json, "Value");
            result.PictureUrl = MViewTools.Json.Strings.opt(json, "PictureUrl");
            result.AwsVideo = MViewTools.Json.Strings.opt(json, "AwsVideo");

            return result;
        }
    }

    /**
     * Shared by GetBunchEventResponse (Taker, Returner) and GetVisitResponse (Employee, Visitors),
     * so changing the keys read here affects both responses.
     */
    private static class VisitorInfo {
        public static VisitorInfoRSE build(Object json) throws JSONException {
            VisitorInfoRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static VisitorInfoRSE build(JSONObject json) throws JSONException {
            VisitorInfoRSE result = new VisitorInfoRSE();

            result.Name = MViewTools.Json.Strings.opt(json, "Name");
            result.Company = MViewTools.Json.Strings.opt(json, "Company");
            result.PictureUrl = MViewTools.Json.Strings.opt(json, "PictureUrl");

            return result;
        }

        /**
         * getJSONObject throws JSONException for any element that is not a JSON object, so one bad
         * entry aborts the whole response instead of being skipped. The list is presized to the
         * array length and keeps source order; an empty array gives an empty list.
         */
        public static List<VisitorInfoRSE> buildCollection(JSONArray jsonArray) throws JSONException {
            List<VisitorInfoRSE> result = new ArrayList<VisitorInfoRSE>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                result.add(build(json));
            }

            return result;
        }
    }

    /**
     * Has only a JSONObject overload, so it always returns a new instance; it is reached only
     * through buildCollection below.
     */
    private static class MaterialStateInfo {
        public static MaterialStateInfoRSE build(JSONObject json) throws JSONException {
            MaterialStateInfoRSE result = new MaterialStateInfoRSE();

            result.Name = MViewTools.Json.Strings.opt(json, "Name");
            result.Reference = MViewTools.Json.Strings.opt(json, "Reference");
            result.State = MViewTools.Json.Strings.opt(json, "State");
            result.Comment = MViewTools.Json.Strings.opt(json, "Comment");

            return result;
        }

        /**
         * GetShiftResponse calls this twice, once for UpdatedMaterials and once for
         * MaterialStates, and each call produces its own independent list.
         */
        public static List<MaterialStateInfoRSE> buildCollection(JSONArray jsonArray) throws JSONException {
            List<MaterialStateInfoRSE> result = new ArrayList<MaterialStateInfoRSE>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                result.add(build(json));
            }

            return result;
        }
    }

    /**
     * Middle level of the event-occurrence tree: a sub-form holds fields, and each field holds an
     * optional value object.
     */
    private static class EventFieldInfo {
        public static EventFieldInfoRSE build(JSONObject json) throws JSONException {
            EventFieldInfoRSE result = new EventFieldInfoRSE();

            result.Name = MViewTools.Json.Strings.opt(json, "Name");
            result.Type = MViewTools.Json.Strings.opt(json, "Type");
            // json.opt gives null for an absent key and the NULL marker for a JSON null, and the
            // Object overload maps both to a null FieldValue. A present value that is not an
            // object, such as a plain string, also becomes null rather than failing.
            result.FieldValue = EventFieldValueInfo.build(json.opt("FieldValue"));

            return result;
        }

        /**
         * Same element rule as VisitorInfo.buildCollection: every element must be a JSON object or
         * the whole call throws.
         */
        public static List<EventFieldInfoRSE> buildCollection(JSONArray jsonArray) throws JSONException {
            List<EventFieldInfoRSE> result = new ArrayList<EventFieldInfoRSE>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                result.add(build(json));
            }

            return result;
        }
    }

    private static class EventSubFormInfo {
        public static EventSubFormInfoRSE build(JSONObject json) throws JSONException {
            EventSubFormInfoRSE result = new EventSubFormInfoRSE();

            result.Name = MViewTools.Json.Strings.opt(json, "Name");
            // getJSONArray throws JSONException when Fields is absent, null or not an array. So,
            // unlike FieldValue, this key must be present on every sub-form.
            result.Fields = EventFieldInfo.buildCollection(json.getJSONArray("Fields"));

            return result;
        }

        public static List<EventSubFormInfoRSE> buildCollection(JSONArray jsonArray) throws JSONException {
            List<EventSubFormInfoRSE> result = new ArrayList<EventSubFormInfoRSE>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                result.add(build(json));
            }

            return result;
        }
    }

    /**
     * Parses the credential response: Success through the Booleans get reader, the access key,
     * secret key and session token through Strings opt readers, and ExpirationTime through the
     * Dates opt reader.
     */
    public static class GetAwsTokenResponse {
        private GetAwsTokenResponse() {

        }

        /**
         * Entry point for a value typed as Object, such as what RestManager.request returns. A
         * JSONArray, string or null result yields null here instead of a cast failure.
         */
        public static GetAwsTokenResponseRSE build(Object json) throws JSONException {
            GetAwsTokenResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetAwsTokenResponseRSE build(JSONObject json) throws JSONException  {
            GetAwsTokenResponseRSE result = new GetAwsTokenResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            result.AccessKeyID = MViewTools.Json.Strings.opt(json, "AccessKeyID");
            result.SecretKey = MViewTools.Json.Strings.opt(json, "SecretKey");
            result.SessionToken = MViewTools.Json.Strings.opt(json, "SessionToken");
            result.ExpirationTime = MViewTools.Json.Dates.opt(json, "ExpirationTime");

            return result;
        }
    }

    /**
     * Builds the incident reported on a round, with its text, media references and optional
     * location.
     */
    public static class GetRoundIncidentResponse {
        private GetRoundIncidentResponse() {

        }

        public static GetRoundIncidentResponseRSE build(Object json) throws JSONException {
            GetRoundIncidentResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetRoundIncidentResponseRSE build(JSONObject json) throws JSONException  {
            GetRoundIncidentResponseRSE result = new GetRoundIncidentResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            // The DateLocale field is filled from the JSON key "Date", so a rename on either side
            // must keep this pairing.
            result.DateLocale = MViewTools.Json.Dates.opt(json, "Date");
            result.Comment = MViewTools.Json.Strings.opt(json, "Comment");
            result.PictureUrl = MViewTools.Json.Strings.opt(json, "PictureUrl");
            result.AwsVideo = MViewTools.Json.Strings.opt(json, "AwsVideo");
            // Goes through json.opt and the Object overload, so an absent or null GpsLocation
            // leaves the field null while the rest of the incident still parses.
            result.GpsLocation = GPSLocation.build(json.opt("GpsLocation"));

            return result;
        }
    }

    /**
     * Builds the bunch-event response, with two independent visitor objects for Taker and
     * Returner.
     */
    public static class GetBunchEventResponse {
        private GetBunchEventResponse() {

        }

        public static GetBunchEventResponseRSE build(Object json) throws JSONException {
            GetBunchEventResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetBunchEventResponseRSE build(JSONObject json) throws JSONException  {
            GetBunchEventResponseRSE result = new GetBunchEventResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            result.Name = MViewTools.Json.Strings.opt(json, "Name");
            result.MaxOutTimeMinutes = MViewTools.Json.Integers.opt(json, "MaxOutTimeMinutes");
            result.AccompaniementRequired = MViewTools.Json.Booleans.opt(json, "AccompaniementRequired");
            result.StartDate = MViewTools.Json.Dates.opt(json, "StartDate");
            result.EndDate = MViewTools.Json.Dates.opt(json, "EndDate");
            // Both Taker and Returner pass through json.opt, so each may be null on its own. For
            // example, a payload with a Taker object and "Returner": null yields a built Taker and
            // a null Returner.
            result.Taker = VisitorInfo.build(json.opt("Taker"));
            result.Returner = VisitorInfo.build(json.opt("Returner"));

            return result;
        }
    }

    /**
     * Builds the visit response: strings for type, direction and guardrooms, the visit dates, one
     * Employee and a list of Visitors.
     */
    public static class GetVisitResponse {
        private GetVisitResponse() {

        }

        public static GetVisitResponseRSE build(Object json) throws JSONException {
            GetVisitResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetVisitResponseRSE build(JSONObject json) throws JSONException  {
            GetVisitResponseRSE result = new GetVisitResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            result.VisitType = MViewTools.Json.Strings.opt(json, "VisitType");
            result.Direction = MViewTools.Json.Strings.opt(json, "Direction");
            result.StartGuardroom = MViewTools.Json.Strings.opt(json, "StartGuardroom");
            result.EndGuardroom = MViewTools.Json.Strings.opt(json, "EndGuardroom");
            result.MemoTitle = MViewTools.Json.Strings.opt(json, "MemoTitle");
            result.Memo = MViewTools.Json.Strings.opt(json, "Memo");
            result.StartDate = MViewTools.Json.Dates.opt(json, "StartDate");
            result.EndDate = MViewTools.Json.Dates.opt(json, "EndDate");
            // Employee is read through opt and the Object overload, so it may be absent or null
            // without failing.
            result.Employee = VisitorInfo.build(json.opt("Employee"));
            // Visitors goes through getJSONArray, so a payload without a Visitors array throws
            // JSONException. An empty array gives an empty list.
            result.Visitors = VisitorInfo.buildCollection(json.getJSONArray("Visitors"));

            return result;
        }
    }

    /**
     * Builds the shift response with planned and real dates, start and end comments, and two
     * material lists.
     */
    public static class GetShiftResponse {
        private GetShiftResponse() {

        }

        public static GetShiftResponseRSE build(Object json) throws JSONException {
            GetShiftResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetShiftResponseRSE build(JSONObject json) throws JSONException  {
            GetShiftResponseRSE result = new GetShiftResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            result.PlannedStartDate = MViewTools.Json.Dates.opt(json, "PlannedStartDate");
            result.PlannedEndDate = MViewTools.Json.Dates.opt(json, "PlannedEndDate");
            result.RealStartDate = MViewTools.Json.Dates.opt(json, "RealStartDate");
            result.RealEndDate = MViewTools.Json.Dates.opt(json, "RealEndDate");
            result.StartComment = MViewTools.Json.Strings.opt(json, "StartComment");
            result.EndComment = MViewTools.Json.Strings.opt(json, "EndComment");
            // Both material arrays must be present: a missing or null UpdatedMaterials or
            // MaterialStates makes getJSONArray throw, and the whole shift response is lost.
            result.UpdatedMaterials = MaterialStateInfo.buildCollection(json.getJSONArray("UpdatedMaterials"));
            result.MaterialStates = MaterialStateInfo.buildCollection(json.getJSONArray("MaterialStates"));

            return result;
        }
    }

    /**
     * Builds the event occurrence, the deepest tree in this file, through EventSubFormInfo,
     * EventFieldInfo and EventFieldValueInfo.
     */
    public static class GetEventOccurenceResponse {
        private GetEventOccurenceResponse() {

        }

        public static GetEventOccurenceResponseRSE build(Object json) throws JSONException {
            GetEventOccurenceResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetEventOccurenceResponseRSE build(JSONObject json) throws JSONException  {
            GetEventOccurenceResponseRSE result = new GetEventOccurenceResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            result.Name = MViewTools.Json.Strings.opt(json, "Name");
            result.Category = MViewTools.Json.Strings.opt(json, "Category");
            result.Nature = MViewTools.Json.Strings.opt(json, "Nature");
            result.Priority = MViewTools.Json.Strings.opt(json, "Priority");
            // CanStandby and MaxDuration use the get readers, like Success, while the descriptive
            // strings and dates use opt readers.
            result.CanStandby = MViewTools.Json.Booleans.get(json, "CanStandby");
            result.MaxDuration = MViewTools.Json.Integers.get(json, "MaxDuration");
            result.Reference = MViewTools.Json.Strings.opt(json, "Reference");
            result.StartDate = MViewTools.Json.Dates.opt(json, "StartDate");
            result.EndDate = MViewTools.Json.Dates.opt(json, "EndDate");
            result.StartUsername = MViewTools.Json.Strings.opt(json, "StartUsername");
            result.EndUsername = MViewTools.Json.Strings.opt(json, "EndUsername");
            // Starts the three-level walk: each sub-form's Fields array, then each field's
            // optional FieldValue. A JSONException at any depth propagates out of this build, and
            // no partial result is returned.
            result.SubForms = EventSubFormInfo.buildCollection(json.getJSONArray("SubForms"));

            return result;
        }
    }

    /**
     * Public, unlike the other element builders, and it offers both collection overloads.
     */
    public static class RoundEntryInfo {
        private RoundEntryInfo() {

        }

        public static RoundEntryInfoRSE build(Object json) throws JSONException {
            RoundEntryInfoRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static RoundEntryInfoRSE build(JSONObject json) throws JSONException  {
            RoundEntryInfoRSE result = new RoundEntryInfoRSE();

            // Type uses the Integers get reader, while Order and PlannedOrder use the opt reader.
            result.Type = MViewTools.Json.Integers.get(json, "Type");
            result.Name = MViewTools.Json.Strings.opt(json, "Name");
            result.Date = MViewTools.Json.Dates.opt(json, "Date");
            result.Order = MViewTools.Json.Integers.opt(json, "Order");
            result.PlannedOrder = MViewTools.Json.Integers.opt(json, "PlannedOrder");
            result.Comment = MViewTools.Json.Strings.opt(json, "Comment");
            result.PictureUrl = MViewTools.Json.Strings.opt(json, "PictureUrl");
            result.AwsVideo = MViewTools.Json.Strings.opt(json, "AwsVideo");

            return result;
        }

        /**
         * Returns null, not an empty list, for anything other than a JSONArray, including null and
         * the JSONObject.NULL marker. Callers that iterate the result have to handle null.
         */
        public static List<RoundEntryInfoRSE> buildCollection(Object json) throws JSONException {
            List<RoundEntryInfoRSE> result = null;

            if (json != null && json instanceof JSONArray) {
                result = buildCollection((JSONArray) json);
            }

            return result;
        }

        /**
         * Each element must be a JSON object; an empty array gives an empty list.
         */
        public static List<RoundEntryInfoRSE> buildCollection(JSONArray jsonArray) throws JSONException {
            List<RoundEntryInfoRSE> result = new ArrayList<RoundEntryInfoRSE>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                result.add(build(json));
            }

            return result;
        }
    }

    /**
     * Builds the round response: course settings, strip counters, dates, comments, justification
     * and the list of round entries.
     */
    public static class GetRoundResponse {
        private GetRoundResponse() {

        }

        public static GetRoundResponseRSE build(Object json) throws JSONException {
            GetRoundResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetRoundResponseRSE build(JSONObject json) throws JSONException  {
            GetRoundResponseRSE result = new GetRoundResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            result.CourseName = MViewTools.Json.Strings.opt(json, "CourseName");
            result.CourseDurationMinutes = MViewTools.Json.Integers.opt(json, "CourseDurationMinutes");
            result.CourseTimeoutMinutes = MViewTools.Json.Integers.opt(json, "CourseTimeoutMinutes");
            // The four strip counters (min, count, readed, missed) use the get reader, while the
            // course duration and timeout use opt.
            result.CourseMinStripNumber = MViewTools.Json.Integers.get(json, "CourseMinStripNumber");
            result.CourseStripCount = MViewTools.Json.Integers.get(json, "CourseStripCount");
            result.CourseStripReaded = MViewTools.Json.Integers.get(json, "CourseStripReaded");
            result.CourseStripMissed = MViewTools.Json.Integers.get(json, "CourseStripMissed");
            result.StartDate = MViewTools.Json.Dates.opt(json, "StartDate");
            result.EndDate = MViewTools.Json.Dates.opt(json, "EndDate");
            result.StartComment = MViewTools.Json.Strings.opt(json, "StartComment");
            result.EndComment = MViewTools.Json.Strings.opt(json, "EndComment");
            result.IsJustified = MViewTools.Json.Booleans.get(json, "IsJustified");
            result.JustifyReason = MViewTools.Json.Strings.opt(json, "JustifyReason");
            // getJSONArray returns a JSONArray, so the JSONArray overload of
            // RoundEntryInfo.buildCollection is chosen. Entries is therefore required here and
            // never null on success, unlike with the null-tolerant Object overload.
            result.Entries = RoundEntryInfo.buildCollection(json.getJSONArray("Entries"));

            return result;
        }
    }

    /**
     * Reads only Success and the start and end dates; GetPatrolResponse reads the same keys into a
     * separate RSE type.
     */
    public static class GetPostLogResponse {
        private GetPostLogResponse() {

        }

        public static GetPostLogResponseRSE build(Object json) throws JSONException {
            GetPostLogResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetPostLogResponseRSE build(JSONObject json) throws JSONException  {
            GetPostLogResponseRSE result = new GetPostLogResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            result.StartDate = MViewTools.Json.Dates.opt(json, "StartDate");
            result.EndDate = MViewTools.Json.Dates.opt(json, "EndDate");

            return result;
        }
    }

    /**
     * Same three keys as GetPostLogResponse, built into GetPatrolResponseRSE.
     */
    public static class GetPatrolResponse {
        private GetPatrolResponse() {

        }

        public static GetPatrolResponseRSE build(Object json) throws JSONException {
            GetPatrolResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetPatrolResponseRSE build(JSONObject json) throws JSONException  {
            GetPatrolResponseRSE result = new GetPatrolResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            result.StartDate = MViewTools.Json.Dates.opt(json, "StartDate");
            result.EndDate = MViewTools.Json.Dates.opt(json, "EndDate");

            return result;
        }
    }

    /**
     * Builds a GetEventLogDataResponseRSE from Success, TrueEventType and ObjectId.
     */
    public static class EventLogDataResponse {
        private EventLogDataResponse() {

        }

        public static GetEventLogDataResponseRSE build(Object json) throws JSONException {
            GetEventLogDataResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GetEventLogDataResponseRSE build(JSONObject json) throws JSONException  {
            GetEventLogDataResponseRSE result = new GetEventLogDataResponseRSE();

            result.Success = MViewTools.Json.Booleans.get(json, "Success");
            // TrueEventType uses the Strings get reader, while ObjectId uses opt.
            result.TrueEventType = MViewTools.Json.Strings.get(json, "TrueEventType");
            result.ObjectId = MViewTools.Json.Strings.opt(json, "ObjectId");

            return result;
        }
    }

    /**
     * Builds one row of an event-log search; SearchResponse reaches it through its JSONArray
     * collection overload.
     */
    public static class EventEntry {
        private EventEntry() {

        }

        public static EventEntryRSE build(Object json) throws JSONException {
            EventEntryRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static EventEntryRSE build(JSONObject json) throws JSONException  {
            EventEntryRSE result = new EventEntryRSE();

            // Id, Type, Priority and Date all use get readers; only Username and Description use
            // opt readers.
            result.Id = MViewTools.Json.Strings.get(json, "Id");
            // Type is read as a long through the Longs reader, whereas Priority is an int.
            result.Type = MViewTools.Json.Longs.get(json, "Type");
            result.Priority = MViewTools.Json.Integers.get(json, "Priority");
            result.Date = MViewTools.Json.Dates.get(json, "Date");
            result.Username = MViewTools.Json.Strings.opt(json, "Username");
            result.Description = MViewTools.Json.Strings.opt(json, "Description");

            return result;
        }

        /**
         * Like RoundEntryInfo, this yields null rather than an empty list for a null, a NULL
         * marker or any non-array value.
         */
        public static List<EventEntryRSE> buildCollection(Object json) throws JSONException {
            List<EventEntryRSE> result = null;

            if (json != null && json instanceof JSONArray) {
                result = buildCollection((JSONArray) json);
            }

            return result;
        }

        public static List<EventEntryRSE> buildCollection(JSONArray jsonArray) throws JSONException {
            List<EventEntryRSE> result = new ArrayList<EventEntryRSE>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                result.add(build(json));
            }

            return result;
        }
    }

    /**
     * Builds one page of event-log search results, together with the HasMoreRow flag and
     * LastRowDateUtc.
     */
    public static class SearchResponse {
        private SearchResponse() {

        }

        public static EventLogSearchResponseRSE build(Object json) throws JSONException {
            EventLogSearchResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static EventLogSearchResponseRSE build(JSONObject json) throws JSONException  {
            EventLogSearchResponseRSE result = new EventLogSearchResponseRSE();

            // getJSONArray picks the JSONArray overload of EventEntry.buildCollection, so a
            // missing Entries key throws instead of producing a null list.
            result.Entries = EventEntry.buildCollection(json.getJSONArray("Entries"));
            result.HasMoreRow = MViewTools.Json.Booleans.get(json, "HasMoreRow");
            result.LastRowDateUtc = MViewTools.Json.Dates.opt(json, "LastRowDateUtc");

            return result;
        }
    }

    /**
     * Builds a guardroom from its Id, read with the get reader, and its Name, read with an opt
     * reader; collection overloads are offered in both forms.
     */
    public static class Guardroom {
        private Guardroom() {

        }

        public static GuardroomRSE build(Object json) throws JSONException {
            GuardroomRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static GuardroomRSE build(JSONObject json) throws JSONException {
            GuardroomRSE result = new GuardroomRSE();

            result.Id = MViewTools.Json.Strings.get(json, "Id");
            result.Name = MViewTools.Json.Strings.opt(json, "Name");

            return result;
        }

        /**
         * Returns null for a null, a NULL marker or any non-array value; an empty array gives an
         * empty list.
         */
        public static List<GuardroomRSE> buildCollection(Object json) throws JSONException {
            List<GuardroomRSE> result = null;

            if (json != null && json instanceof JSONArray) {
                result = buildCollection((JSONArray) json);
            }

            return result;
        }

        public static List<GuardroomRSE> buildCollection(JSONArray jsonArray) throws JSONException {
            List<GuardroomRSE> result = new ArrayList<GuardroomRSE>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                result.add(build(json));
            }

            return result;
        }
    }

    /**
     * Builds the login result: ResultCode, the nested User, and the token and password-hash
     * strings.
     */
    public static class AuthenticateResponse {
        private AuthenticateResponse() {

        }

        public static AuthenticateResponseRSE build(Object json) throws JSONException {
            AuthenticateResponseRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static AuthenticateResponseRSE build(JSONObject json) throws JSONException {
            AuthenticateResponseRSE result = new AuthenticateResponseRSE();

            result.ResultCode = MViewTools.Json.Integers.get(json, "ResultCode");
            // json.get throws JSONException when User is absent, but an explicit JSON null returns
            // the NULL marker, which the Object overload turns into a null User. So {"User": null}
            // parses, while a payload without any User key fails.
            result.User = ContextUser.build(json.get("User"));
            result.AuthenticateToken = MViewTools.Json.Strings.opt(json, "AuthenticateToken");
            result.PasswordHash = MViewTools.Json.Strings.opt(json, "PasswordHash");

            return result;
        }
    }

    /**
     * Builds the user returned by AuthenticateResponse: Id through the get reader, and the first
     * and last names through opt readers.
     */
    public static class ContextUser {
        private ContextUser() {

        }

        public static ContextUserRSE build(Object json) throws JSONException {
            ContextUserRSE result = null;

            if (json != null && json instanceof JSONObject) {
                result = build((JSONObject) json);
            }

            return result;
        }

        public static ContextUserRSE build(JSONObject json) throws JSONException {
            ContextUserRSE result = new ContextUserRSE();

            result.Id = MViewTools.Json.Strings.get(json, "Id");
            result.Firstname = MViewTools.Json.Strings.opt(json, "Firstname");
            result.Lastname = MViewTools.Json.Strings.opt(json, "Lastname");

            return result;
        }
    }
}
