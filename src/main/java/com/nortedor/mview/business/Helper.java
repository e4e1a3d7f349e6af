/*
 * Converts a set of field-holder records to and from org.json objects, with one pair of static
 * methods per record: get or opt reads a JSONObject into a new record, and json builds a new
 * JSONObject from one. The public nested classes handle whole records and pass nested structures
 * to private converters, which call their collection counterparts for arrays. For example, an
 * event occurrence is read as sub forms, each sub form as fields, and each field as one field
 * value. Scalar values go through the project's Json and Dates helpers under fixed property names,
 * and the reader and writer of each pair must use the same names. Failures are caught instead of
 * thrown: a whole record becomes null, a nested object becomes a null field that is left out of
 * the output, and an array keeps only the elements read before the first bad one. No state is
 * shared, and every call builds and returns new objects.
 */
package com.nortedor.mview.business;

import com.nortedor.mview.MViewTools.Dates;
import com.nortedor.mview.MViewTools.Json;
import com.nortedor.mview.business.objectmodel.AwsTokenBSE;
import com.nortedor.mview.business.objectmodel.BunchEventBSE;
import com.nortedor.mview.business.objectmodel.EventLogDataBSE;
import com.nortedor.mview.business.objectmodel.EventOccurenceBSE;
import com.nortedor.mview.business.objectmodel.PatrolBSE;
import com.nortedor.mview.business.objectmodel.PostLogBSE;
import com.nortedor.mview.business.objectmodel.RoundBSE;
import com.nortedor.mview.business.objectmodel.RoundIncidentBSE;
import com.nortedor.mview.business.objectmodel.ShiftBSE;
import com.nortedor.mview.business.objectmodel.VisitBSE;
import com.nortedor.mview.remote.objectmodel.EventFieldInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventFieldValueInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventSubFormInfoRSE;
import com.nortedor.mview.remote.objectmodel.GPSLocationRSE;
import com.nortedor.mview.remote.objectmodel.MaterialStateInfoRSE;
import com.nortedor.mview.remote.objectmodel.RoundEntryInfoRSE;
import com.nortedor.mview.remote.objectmodel.VisitorInfoRSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A totally static class to centralize serialization and deserialization of business and remote entities.
 */
public class Helper {

    /**
     * The private constructor stops the class from being instantiated, so all use goes through the
     * static nested converters.
     */
    private Helper() {
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class GPSLocation {

        /**
         * Returns null for a null input, so callers can pass json.optJSONObject(...) straight in;
         * that call yields null when the key is absent. Both coordinates use the get-style double
         * reader. If either read throws, the partial object is discarded and null is returned, so
         * a location with only one coordinate set never reaches the caller.
         */
        public static GPSLocationRSE opt(JSONObject json) {
            if (json == null) {
                return null;
            }

            try {
                GPSLocationRSE o = new GPSLocationRSE();
                o.Latitude = Json.Doubles.get(json, "Latitude");
                o.Longitude = Json.Doubles.get(json, "Longitude");

                return o;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * There is no null guard here. A null location throws on object.Latitude, the catch
         * returns null, and the caller's putOpt then leaves the GpsLocation key out of the parent.
         */
        public static JSONObject json(GPSLocationRSE object) {
            try {
                JSONObject result = new JSONObject();
                Json.Doubles.put(result, "Latitude", object.Latitude);
                Json.Doubles.put(result, "Longitude", object.Longitude);
                return result;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class VisitorInfo {

        /**
         * All three strings use the optional reader. The result is null only for a null input or
         * when a reader throws. It is used for single people (Taker, Returner, Employee) and for
         * each element of a visitor array.
         */
        public static VisitorInfoRSE opt(JSONObject json) {
            if (json == null) {
                return null;
            }

            try {
                VisitorInfoRSE o = new VisitorInfoRSE();
                o.Name = Json.Strings.opt(json, "Name");
                o.Company = Json.Strings.opt(json, "Company");
                o.PictureUrl = Json.Strings.opt(json, "PictureUrl");

                return o;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * A null record throws on object.Name and null is returned. BunchEvent and Visit therefore
         * omit the Taker, Returner or Employee key when that field is unset.
         */
        public static JSONObject json(VisitorInfoRSE object) {
            try {
                JSONObject result = new JSONObject();
                Json.Strings.putOpt(result, "Name", object.Name);
                Json.Strings.putOpt(result, "Company", object.Company);
                Json.Strings.putOpt(result, "PictureUrl", object.PictureUrl);

                return result;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class VisitorInfoCollection {

        /**
         * Never returns null. An absent or non-array key gives an empty list, and a null parent
         * throws inside the try, which also gives an empty list. Elements rejected by
         * VisitorInfo.opt are skipped instead of being stored as nulls.
         */
        public static List<VisitorInfoRSE> opt(JSONObject parent, String collectionName) {
            List<VisitorInfoRSE> results = new ArrayList<VisitorInfoRSE>();
            try {
                JSONArray jarray = parent.optJSONArray(collectionName);
                if (jarray == null) {
                    return results;
                }

                for (int i = 0; i < jarray.length(); i++) {
                    // getJSONObject throws for an element that is not an object, and that
                    // exception ends the loop early. The catch then returns what was collected so
                    // far. For example, [{Name:A}, 5, {Name:C}] yields a list holding only A,
                    // because C is never reached.
                    JSONObject json = jarray.getJSONObject(i);
                    VisitorInfoRSE data = VisitorInfo.opt(json);
                    if (data != null) {
                        results.add(data);
                    }
                }

                return results;
            } catch (Exception x) {
                return results;
            }
        }

        /**
         * A null list throws in the for-each and null is returned, so the caller's putOpt drops
         * the key. An empty list gives an empty array. Because opt turns an absent key into an
         * empty list, a key that was missing when read is written back as [].
         */
        public static JSONArray json(List<VisitorInfoRSE> collection) {
            try {
                JSONArray jarray = new JSONArray();
                for (VisitorInfoRSE data : collection) {
                    JSONObject json = VisitorInfo.json(data);
                    jarray.put(json);
                }

                return jarray;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class MaterialStateInfo {

        /**
         * Works like VisitorInfo.opt: a null input gives null, and otherwise all four strings are
         * read optionally. Only an exception from a reader makes the result null.
         */
        public static MaterialStateInfoRSE opt(JSONObject json) {
            if (json == null) {
                return null;
            }

            try {
                MaterialStateInfoRSE o = new MaterialStateInfoRSE();
                o.Name = Json.Strings.opt(json, "Name");
                o.Reference = Json.Strings.opt(json, "Reference");
                o.State = Json.Strings.opt(json, "State");
                o.Comment = Json.Strings.opt(json, "Comment");

                return o;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * A null record throws on its first field and null is returned. Every key is written with
         * putOpt, so an unset string is left out of the object.
         */
        public static JSONObject json(MaterialStateInfoRSE object) {
            try {
                JSONObject result = new JSONObject();
                Json.Strings.putOpt(result, "Name", object.Name);
                Json.Strings.putOpt(result, "Reference", object.Reference);
                Json.Strings.putOpt(result, "State", object.State);
                Json.Strings.putOpt(result, "Comment", object.Comment);

                return result;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class MaterialStateInfoCollection {

        /**
         * Shift calls this twice on the same parent with two different keys, and each call returns
         * its own list. The list is empty when the key is missing. Reading stops at the first
         * non-object element, and the items before it are kept.
         */
        public static List<MaterialStateInfoRSE> opt(JSONObject parent, String collectionName) {
            List<MaterialStateInfoRSE> results = new ArrayList<MaterialStateInfoRSE>();
            try {
                JSONArray jarray = parent.optJSONArray(collectionName);
                if (jarray == null) {
                    return results;
                }

                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject json = jarray.getJSONObject(i);
                    MaterialStateInfoRSE data = MaterialStateInfo.opt(json);
                    if (data != null) {
                        results.add(data);
                    }
                }

                return results;
            } catch (Exception x) {
                return results;
            }
        }

        /**
         * Array positions follow list order, so the item at index i in the list is element i in
         * the output.
         */
        public static JSONArray json(List<MaterialStateInfoRSE> collection) {
            try {
                JSONArray jarray = new JSONArray();
                for (MaterialStateInfoRSE data : collection) {
                    JSONObject json = MaterialStateInfo.json(data);
                    jarray.put(json);
                }

                return jarray;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class EventFieldValueInfo {

        /**
         * Reached only through EventFieldInfo with its FieldValue sub-object. A missing FieldValue
         * key arrives here as null, which leaves the field's value null without failing the field
         * itself.
         */
        public static EventFieldValueInfoRSE opt(JSONObject json) {
            if (json == null) {
                return null;
            }

            try {
                EventFieldValueInfoRSE o = new EventFieldValueInfoRSE();
                o.Value = Json.Strings.opt(json, "Value");
                o.PictureUrl = Json.Strings.opt(json, "PictureUrl");
                o.AwsVideo = Json.Strings.opt(json, "AwsVideo");

                return o;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * The explicit null check returns before the try. The outcome is the same null that the
         * sibling writers reach through their catch, and EventFieldInfo.json relies on putOpt to
         * skip the FieldValue key in that case.
         */
        public static JSONObject json(EventFieldValueInfoRSE object) {
            if (object == null) {
                return null;
            }

            try {
                JSONObject result = new JSONObject();
                Json.Strings.putOpt(result, "Value", object.Value);
                Json.Strings.putOpt(result, "PictureUrl", object.PictureUrl);
                Json.Strings.putOpt(result, "AwsVideo", object.AwsVideo);

                return result;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class EventFieldInfo {

        /**
         * This is the second level of the event form tree. The nested value reader catches its own
         * errors, so a malformed FieldValue leaves o.FieldValue null while Type and Name are still
         * kept.
         */
        public static EventFieldInfoRSE opt(JSONObject json) {
            if (json == null) {
                return null;
            }

            try {
                EventFieldInfoRSE o = new EventFieldInfoRSE();
                o.Type = Json.Strings.opt(json, "Type");
                o.Name = Json.Strings.opt(json, "Name");
                // optJSONObject returns null for a missing key or a non-object value, so this line
                // itself does not throw on bad input.
                o.FieldValue = EventFieldValueInfo.opt(json.optJSONObject("FieldValue"));

                return o;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Writes Type and Name, then the nested value. result.putOpt skips null values, so a field
         * with no value is written with only its two strings.
         */
        public static JSONObject json(EventFieldInfoRSE object) {
            try {
                JSONObject result = new JSONObject();
                Json.Strings.putOpt(result, "Type", object.Type);
                Json.Strings.putOpt(result, "Name", object.Name);
                result.putOpt("FieldValue", EventFieldValueInfo.json(object.FieldValue));

                return result;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class EventFieldInfoCollection {

        /**
         * Reads the Fields array of one sub form. A missing key gives an empty list, unreadable
         * fields are skipped, and reading stops at the first non-object element, as in the other
         * collection readers.
         */
        public static List<EventFieldInfoRSE> opt(JSONObject parent, String collectionName) {
            List<EventFieldInfoRSE> results = new ArrayList<EventFieldInfoRSE>();
            try {
                JSONArray jarray = parent.optJSONArray(collectionName);
                if (jarray == null) {
                    return results;
                }

                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject json = jarray.getJSONObject(i);
                    EventFieldInfoRSE data = EventFieldInfo.opt(json);
                    if (data != null) {
                        results.add(data);
                    }
                }

                return results;
            } catch (Exception x) {
                return results;
            }
        }

        /**
         * Writes each field through EventFieldInfo.json, keeping list order. A null list makes the
         * method return null, so the Fields key is left out.
         */
        public static JSONArray json(List<EventFieldInfoRSE> collection) {
            try {
                JSONArray jarray = new JSONArray();
                for (EventFieldInfoRSE data : collection) {
                    JSONObject json = EventFieldInfo.json(data);
                    jarray.put(json);
                }

                return jarray;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class EventSubFormInfo {

        /**
         * This is the middle level of the tree: a sub form's name plus its Fields array. After a
         * successful read Fields is never null, because the collection reader returns an empty
         * list for a missing key.
         */
        public static EventSubFormInfoRSE opt(JSONObject json) {
            if (json == null) {
                return null;
            }

            try {
                EventSubFormInfoRSE o = new EventSubFormInfoRSE();
                o.Name = Json.Strings.opt(json, "Name");
                o.Fields = EventFieldInfoCollection.opt(json, "Fields");

                return o;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * A null Fields list makes the collection writer return null, and putOpt then omits the
         * Fields key instead of writing an empty array.
         */
        public static JSONObject json(EventSubFormInfoRSE object) {
            try {
                JSONObject result = new JSONObject();
                Json.Strings.putOpt(result, "Name", object.Name);
                result.putOpt("Fields", EventFieldInfoCollection.json(object.Fields));

                return result;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class EventSubFormInfoCollection {

        /**
         * This is the top of the event form tree, read from the SubForms key by
         * EventOccurence.get. A sub form whose own read throws is dropped from the list. A failing
         * field inside a sub form only drops that field, and the rest of the sub form is kept.
         */
        public static List<EventSubFormInfoRSE> opt(JSONObject parent, String collectionName) {
            List<EventSubFormInfoRSE> results = new ArrayList<EventSubFormInfoRSE>();
            try {
                JSONArray jarray = parent.optJSONArray(collectionName);
                if (jarray == null) {
                    return results;
                }

                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject json = jarray.getJSONObject(i);
                    EventSubFormInfoRSE data = EventSubFormInfo.opt(json);
                    if (data != null) {
                        results.add(data);
                    }
                }

                return results;
            } catch (Exception x) {
                return results;
            }
        }

        /**
         * A null list gives null, which EventOccurence.json's putOpt turns into an absent SubForms
         * key.
         */
        public static JSONArray json(List<EventSubFormInfoRSE> collection) {
            try {
                JSONArray jarray = new JSONArray();
                for (EventSubFormInfoRSE data : collection) {
                    JSONObject json = EventSubFormInfo.json(data);
                    jarray.put(json);
                }

                return jarray;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class RoundEntryInfo {

        /**
         * Type is the only member read with the get-style integer reader; all the others use
         * optional readers. An exception from any read, Type included, returns null, and
         * RoundEntryInfoCollection then leaves that entry out of the round.
         */
        public static RoundEntryInfoRSE opt(JSONObject json) {
            if (json == null) {
                return null;
            }

            try {
                RoundEntryInfoRSE o = new RoundEntryInfoRSE();
                o.Type = Json.Integers.get(json, "Type");
                o.Name = Json.Strings.opt(json, "Name");
                o.Date = Json.Dates.opt(json, "Date");
                o.Order = Json.Integers.opt(json, "Order");
                o.PlannedOrder = Json.Integers.opt(json, "PlannedOrder");
                o.Comment = Json.Strings.opt(json, "Comment");
                o.PictureUrl = Json.Strings.opt(json, "PictureUrl");
                o.AwsVideo = Json.Strings.opt(json, "AwsVideo");

                return o;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Uses the same keys as opt, with Type written by put and the rest by putOpt. An exception
         * from any writer makes the whole entry null.
         */
        public static JSONObject json(RoundEntryInfoRSE object) {
            try {
                JSONObject result = new JSONObject();
                Json.Integers.put(result, "Type", object.Type);
                Json.Strings.putOpt(result, "Name", object.Name);
                Json.Dates.putOpt(result, "Date", object.Date);
                Json.Integers.putOpt(result, "Order", object.Order);
                Json.Integers.putOpt(result, "PlannedOrder", object.PlannedOrder);
                Json.Strings.putOpt(result, "Comment", object.Comment);
                Json.Strings.putOpt(result, "PictureUrl", object.PictureUrl);
                Json.Strings.putOpt(result, "AwsVideo", object.AwsVideo);

                return result;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Class used by other static helper classes. It's never used directly.
     */
    private static class RoundEntryInfoCollection {

        /**
         * Used by Round.get with the Entries key. Entries keep their array order. For example, in
         * [{Type:1}, {}, {Type:2}], the second element fails inside RoundEntryInfo.opt only if its
         * Type read throws; it is then skipped and the third entry is still read.
         */
        public static List<RoundEntryInfoRSE> opt(JSONObject parent, String collectionName) {
            List<RoundEntryInfoRSE> results = new ArrayList<RoundEntryInfoRSE>();
            try {
                JSONArray jarray = parent.optJSONArray(collectionName);
                if (jarray == null) {
                    return results;
                }

                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject json = jarray.getJSONObject(i);
                    RoundEntryInfoRSE data = RoundEntryInfo.opt(json);
                    if (data != null) {
                        results.add(data);
                    }
                }

                return results;
            } catch (Exception x) {
                return results;
            }
        }

        /**
         * Writes each entry in list order. A null list returns null, and Round.json then omits
         * Entries.
         */
        public static JSONArray json(List<RoundEntryInfoRSE> collection) {
            try {
                JSONArray jarray = new JSONArray();
                for (RoundEntryInfoRSE data : collection) {
                    JSONObject json = RoundEntryInfo.json(data);
                    jarray.put(json);
                }

                return jarray;
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Public converter for a single incident. Its JSON key Date maps to the DateLocale field in
     * both directions, so renaming either side alone breaks the pairing.
     */
    public static class RoundIncident {

        private RoundIncident() {
        }

        /**
         * There is no explicit null check. A null input throws by the optJSONObject call at the
         * latest, and the catch turns the result into null. The embedded location is read by
         * GPSLocation.opt, which catches its own errors, so a bad location only leaves GpsLocation
         * null.
         */
        public static RoundIncidentBSE get(JSONObject json) {
            // The record is created before the try so the catch can replace it with null, and
            // callers never receive a half-filled record.
            RoundIncidentBSE bse = new RoundIncidentBSE();
            try {
                bse.DateLocale = Json.Dates.opt(json, "Date");
                bse.Comment = Json.Strings.opt(json, "Comment");
                bse.PictureUrl = Json.Strings.opt(json, "PictureUrl");
                bse.AwsVideo = Json.Strings.opt(json, "AwsVideo");
                bse.GpsLocation = GPSLocation.opt(json.optJSONObject("GpsLocation"));
            } catch (Exception ex) {
                bse = null;
            }

            return bse;
        }

        /**
         * A null record throws on its first field access, and null is returned. A null GpsLocation
         * is left out of the output, because GPSLocation.json returns null and putOpt skips it.
         */
        public static JSONObject json(RoundIncidentBSE bse) {
            // The result is filled in place and set to null in the catch, so partly written JSON
            // never reaches the caller.
            JSONObject json = new JSONObject();
            try {
                Json.Dates.putOpt(json, "Date", bse.DateLocale);
                Json.Strings.putOpt(json, "Comment", bse.Comment);
                Json.Strings.putOpt(json, "PictureUrl", bse.PictureUrl);
                Json.Strings.putOpt(json, "AwsVideo", bse.AwsVideo);
                json.putOpt("GpsLocation", GPSLocation.json(bse.GpsLocation));
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }

    /**
     * Converts a record with two embedded people, Taker and Returner, each handled by the private
     * VisitorInfo converter.
     */
    public static class BunchEvent {

        private BunchEvent() {
        }

        /**
         * Either person may be absent: optJSONObject returns null, VisitorInfo.opt passes that
         * null through, and the field stays null. The whole record becomes null only when a scalar
         * reader throws, or when a null input reaches optJSONObject.
         */
        public static BunchEventBSE get(JSONObject json) {
            BunchEventBSE bse = new BunchEventBSE();
            try {
                bse.Name = Json.Strings.opt(json, "Name");
                bse.MaxOutTimeMinutes = Json.Integers.opt(json, "MaxOutTimeMinutes");
                bse.AccompaniementRequired = Json.Booleans.opt(json, "AccompaniementRequired");
                bse.StartDate = Json.Dates.opt(json, "StartDate");
                bse.EndDate = Json.Dates.opt(json, "EndDate");
                bse.Taker = VisitorInfo.opt(json.optJSONObject("Taker"));
                bse.Returner = VisitorInfo.opt(json.optJSONObject("Returner"));

            } catch (Exception ex) {
                bse = null;
            }

            return bse;
        }

        /**
         * Each key written here is the one get reads, so renaming a key means changing both
         * methods together.
         */
        public static JSONObject json(BunchEventBSE bse) {
            JSONObject json = new JSONObject();
            try {
                Json.Strings.putOpt(json, "Name", bse.Name);
                Json.Integers.putOpt(json, "MaxOutTimeMinutes", bse.MaxOutTimeMinutes);
                Json.Booleans.putOpt(json, "AccompaniementRequired", bse.AccompaniementRequired);
                Json.Dates.putOpt(json, "StartDate", bse.StartDate);
                Json.Dates.putOpt(json, "EndDate", bse.EndDate);
                json.putOpt("Taker", VisitorInfo.json(bse.Taker));
                json.putOpt("Returner", VisitorInfo.json(bse.Returner));
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }

    /**
     * Converts a record with one embedded person (Employee) and a list of people (Visitors).
     */
    public static class Visit {

        private Visit() {
        }

        /**
         * After a successful read, Visitors is never null, because the collection reader always
         * returns a list, empty when the key is missing. Employee, by contrast, is null when its
         * key is absent.
         */
        public static VisitBSE get(JSONObject json) {
            VisitBSE bse = new VisitBSE();
            try {
                bse.VisitType = Json.Strings.opt(json, "VisitType");
                bse.Direction = Json.Strings.opt(json, "Direction");
                bse.StartGuardroom = Json.Strings.opt(json, "StartGuardroom");
                bse.EndGuardroom = Json.Strings.opt(json, "EndGuardroom");
                bse.MemoTitle = Json.Strings.opt(json, "MemoTitle");
                bse.Memo = Json.Strings.opt(json, "Memo");
                bse.StartDate = Json.Dates.opt(json, "StartDate");
                bse.EndDate = Json.Dates.opt(json, "EndDate");
                bse.Employee = VisitorInfo.opt(json.optJSONObject("Employee"));
                bse.Visitors = VisitorInfoCollection.opt(json, "Visitors");
            } catch (Exception ex) {
                bse = null;
            }

            return bse;
        }

        /**
         * A null Visitors list is written as no Visitors key at all, while an empty list is
         * written as an empty array.
         */
        public static JSONObject json(VisitBSE bse) {
            JSONObject json = new JSONObject();
            try {
                Json.Strings.putOpt(json, "VisitType", bse.VisitType);
                Json.Strings.putOpt(json, "Direction", bse.Direction);
                Json.Strings.putOpt(json, "StartGuardroom", bse.StartGuardroom);
                Json.Strings.putOpt(json, "EndGuardroom", bse.EndGuardroom);
                Json.Strings.putOpt(json, "MemoTitle", bse.MemoTitle);
                Json.Strings.putOpt(json, "Memo", bse.Memo);
                Json.Dates.putOpt(json, "StartDate", bse.StartDate);
                Json.Dates.putOpt(json, "EndDate", bse.EndDate);
                json.putOpt("Employee", VisitorInfo.json(bse.Employee));
                json.putOpt("Visitors", VisitorInfoCollection.json(bse.Visitors));
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }

    public static class Shift {

        private Shift() {
        }

        /**
         * The same MaterialStateInfo reader fills two separate lists from two keys, and neither
         * list is null after a successful read.
         */
        public static ShiftBSE get(JSONObject json) {
            ShiftBSE bse = new ShiftBSE();
            try {
                bse.PlannedStartDate = Json.Dates.opt(json, "PlannedStartDate");
                bse.PlannedEndDate = Json.Dates.opt(json, "PlannedEndDate");
                bse.RealStartDate = Json.Dates.opt(json, "RealStartDate");
                bse.RealEndDate = Json.Dates.opt(json, "RealEndDate");
                bse.StartComment = Json.Strings.opt(json, "StartComment");
                bse.EndComment = Json.Strings.opt(json, "EndComment");
                bse.UpdatedMaterials = MaterialStateInfoCollection.opt(json, "UpdatedMaterials");
                bse.MaterialStates = MaterialStateInfoCollection.opt(json, "MaterialStates");

            } catch (Exception ex) {
                bse = null;
            }

            return bse;
        }

        /**
         * Each material list is written under its own key. A null list omits that key, while an
         * empty list writes [].
         */
        public static JSONObject json(ShiftBSE bse) {
            JSONObject json = new JSONObject();
            try {
                Json.Dates.putOpt(json, "PlannedStartDate", bse.PlannedStartDate);
                Json.Dates.putOpt(json, "PlannedEndDate", bse.PlannedEndDate);
                Json.Dates.putOpt(json, "RealStartDate", bse.RealStartDate);
                Json.Dates.putOpt(json, "RealEndDate", bse.RealEndDate);
                Json.Strings.putOpt(json, "StartComment", bse.StartComment);
                Json.Strings.putOpt(json, "EndComment", bse.EndComment);
                json.putOpt("UpdatedMaterials", MaterialStateInfoCollection.json(bse.UpdatedMaterials));
                json.putOpt("MaterialStates", MaterialStateInfoCollection.json(bse.MaterialStates));
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }

    public static class EventOccurence {

        private EventOccurence() {
        }

        /**
         * StartDate is read with json.getString, which throws a JSONException when the key is
         * missing, so an occurrence without a start date comes back as null as a whole. EndDate
         * uses optString, which does not throw for a missing key, and what follows depends on
         * Dates.sqlStringToDate. Both dates are parsed with Dates.sqlStringToDate, not with the
         * Json.Dates reader used by the other converters.
         */
        public static EventOccurenceBSE get(JSONObject json) {
            EventOccurenceBSE bse = new EventOccurenceBSE();
            try {
                bse.Name = Json.Strings.opt(json, "Name");
                bse.Category = Json.Strings.opt(json, "Category");
                bse.Nature = Json.Strings.opt(json, "Nature");
                bse.Priority = Json.Strings.opt(json, "Priority");
                // CanStandby and MaxDuration go through get-style readers, and an exception from
                // either makes the whole occurrence null.
                bse.CanStandby = Json.Booleans.get(json, "CanStandby");
                bse.MaxDuration = Json.Integers.get(json, "MaxDuration");
                bse.Reference = Json.Strings.opt(json, "Reference");
                bse.StartDate = Dates.sqlStringToDate(json.getString("StartDate"));
                bse.EndDate = Dates.sqlStringToDate(json.optString("EndDate"));
                bse.StartUsername = Json.Strings.opt(json, "StartUsername");
                bse.EndUsername = Json.Strings.opt(json, "EndUsername");
                // The SubForms tree is read last. Its reader catches all of its own errors, so it
                // cannot null an occurrence whose other fields were read.
                bse.SubForms = EventSubFormInfoCollection.opt(json, "SubForms");
            } catch (Exception ex) {
                bse = null;
            }

            return bse;
        }

        /**
         * Dates are written with Json.Dates.putOpt, while get parses them with
         * Dates.sqlStringToDate. Reading this output back therefore relies on those two helpers
         * agreeing on the date text.
         */
        public static JSONObject json(EventOccurenceBSE bse) {
            JSONObject json = new JSONObject();
            try {
                Json.Strings.putOpt(json, "Name", bse.Name);
                Json.Strings.putOpt(json, "Category", bse.Category);
                Json.Strings.putOpt(json, "Nature", bse.Nature);
                Json.Strings.putOpt(json, "Priority", bse.Priority);
                Json.Booleans.put(json, "CanStandby", bse.CanStandby);
                Json.Integers.put(json, "MaxDuration", bse.MaxDuration);
                Json.Strings.putOpt(json, "Reference", bse.Reference);
                Json.Dates.putOpt(json, "StartDate", bse.StartDate);
                Json.Dates.putOpt(json, "EndDate", bse.EndDate);
                Json.Strings.putOpt(json, "StartUsername", bse.StartUsername);
                Json.Strings.putOpt(json, "EndUsername", bse.EndUsername);
                json.putOpt("SubForms", EventSubFormInfoCollection.json(bse.SubForms));
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }

    public static class Round {

        private Round() {
        }

        /**
         * The four strip counters and IsJustified use get-style readers, and the durations and
         * dates use optional ones. An exception from any read makes the round null. The Entries
         * list is read last; it catches its own errors and keeps the entries before a bad element.
         */
        public static RoundBSE get(JSONObject json) {
            RoundBSE bse = new RoundBSE();
            try {
                bse.CourseName = Json.Strings.opt(json, "CourseName");
                bse.CourseDurationMinutes = Json.Integers.opt(json, "CourseDurationMinutes");
                bse.CourseTimeoutMinutes = Json.Integers.opt(json, "CourseTimeoutMinutes");
                bse.CourseMinStripNumber = Json.Integers.get(json, "CourseMinStripNumber");
                bse.CourseStripCount = Json.Integers.get(json, "CourseStripCount");
                bse.CourseStripReaded = Json.Integers.get(json, "CourseStripReaded");
                bse.CourseStripMissed = Json.Integers.get(json, "CourseStripMissed");
                bse.StartDate = Json.Dates.opt(json, "StartDate");
                bse.EndDate = Json.Dates.opt(json, "EndDate");
                bse.StartComment = Json.Strings.opt(json, "StartComment");
                bse.EndComment = Json.Strings.opt(json, "EndComment");
                bse.IsJustified = Json.Booleans.get(json, "IsJustified");
                bse.JustifyReason = Json.Strings.opt(json, "JustifyReason");
                bse.Entries = RoundEntryInfoCollection.opt(json, "Entries");
            } catch (Exception ex) {
                bse = null;
            }
            return bse;
        }

        /**
         * StartDate is the one date written with Json.Dates.put instead of putOpt. As with every
         * writer here, an exception from it makes the method return null instead of a partly
         * filled object.
         */
        public static JSONObject json(RoundBSE bse) {
            JSONObject json = new JSONObject();
            try {
                Json.Strings.putOpt(json, "CourseName", bse.CourseName);
                Json.Integers.putOpt(json, "CourseDurationMinutes", bse.CourseDurationMinutes);
                Json.Integers.putOpt(json, "CourseTimeoutMinutes", bse.CourseTimeoutMinutes);
                Json.Integers.put(json, "CourseMinStripNumber", bse.CourseMinStripNumber);
                Json.Integers.put(json, "CourseStripCount", bse.CourseStripCount);
                Json.Integers.put(json, "CourseStripReaded", bse.CourseStripReaded);
                Json.Integers.put(json, "CourseStripMissed", bse.CourseStripMissed);
                Json.Dates.put(json, "StartDate", bse.StartDate);
                Json.Dates.putOpt(json, "EndDate", bse.EndDate);
                Json.Strings.putOpt(json, "StartComment", bse.StartComment);
                Json.Strings.putOpt(json, "EndComment", bse.EndComment);
                Json.Booleans.put(json, "IsJustified", bse.IsJustified);
                Json.Strings.putOpt(json, "JustifyReason", bse.JustifyReason);
                json.putOpt("Entries", RoundEntryInfoCollection.json(bse.Entries));
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }

    /**
     * Converts a record that has only a start and an end date, both read and written with the
     * optional date helpers.
     */
    public static class PostLog {

        private PostLog() {
        }

        public static PostLogBSE get(JSONObject json) {
            PostLogBSE bse = new PostLogBSE();
            try {
                bse.StartDate = Json.Dates.opt(json, "StartDate");
                bse.EndDate = Json.Dates.opt(json, "EndDate");
            } catch (Exception ex) {
                bse = null;
            }

            return bse;
        }

        /**
         * A null record throws on its first field access, so null is returned instead of an empty
         * object.
         */
        public static JSONObject json(PostLogBSE bse) {
            JSONObject json = new JSONObject();
            try {
                Json.Dates.putOpt(json, "StartDate", bse.StartDate);
                Json.Dates.putOpt(json, "EndDate", bse.EndDate);
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }

    /**
     * Has the same two-date shape and logic as PostLog, applied to a different record type.
     */
    public static class Patrol {

        private Patrol() {
        }

        public static PatrolBSE get(JSONObject json) {
            PatrolBSE bse = new PatrolBSE();
            try {
                bse.StartDate = Json.Dates.opt(json, "StartDate");
                bse.EndDate = Json.Dates.opt(json, "EndDate");
            } catch (Exception ex) {
                bse = null;
            }

            return bse;
        }

        /**
         * A null record returns null, as in PostLog.json.
         */
        public static JSONObject json(PatrolBSE bse) {
            JSONObject json = new JSONObject();
            try {
                Json.Dates.putOpt(json, "StartDate", bse.StartDate);
                Json.Dates.putOpt(json, "EndDate", bse.EndDate);
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }

    public static class EventLogData {

        private EventLogData() {
        }

        /**
         * TrueEventType uses the get-style string reader and ObjectId the optional one. An
         * exception from either makes the whole result null.
         */
        public static EventLogDataBSE get(JSONObject json) {
            EventLogDataBSE bse = new EventLogDataBSE();
            try {
                bse.TrueEventType = Json.Strings.get(json, "TrueEventType");
                bse.ObjectId = Json.Strings.opt(json, "ObjectId");
            } catch (Exception ex) {
                bse = null;
            }
            return bse;
        }

        /**
         * TrueEventType is written with put and ObjectId with putOpt, matching the get/opt split
         * in the reader.
         */
        public static JSONObject json(EventLogDataBSE bse) {
            JSONObject json = new JSONObject();
            try {
                Json.Strings.put(json, "TrueEventType", bse.TrueEventType);
                Json.Strings.putOpt(json, "ObjectId", bse.ObjectId);
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }

    /**
     * Converts a temporary credential record made of three strings and an expiry date, all read
     * and written with the optional helpers.
     */
    public static class AwsToken {

        private AwsToken() {
        }

        /**
         * Missing keys are left to the optional readers, and the record becomes null only when one
         * of them throws.
         */
        public static AwsTokenBSE get(JSONObject json) {
            AwsTokenBSE bse = new AwsTokenBSE();
            try {
                bse.AccessKeyID = Json.Strings.opt(json, "AccessKeyID");
                bse.SecretKey = Json.Strings.opt(json, "SecretKey");
                bse.SessionToken = Json.Strings.opt(json, "SessionToken");
                bse.ExpirationTime = Json.Dates.opt(json, "ExpirationTime");
            } catch (Exception ex) {
                bse = null;
            }

            return bse;
        }

        /**
         * The output holds the secret key and session token as plain JSON string values, so
         * wherever this object is stored or sent, those values go with it.
         */
        public static JSONObject json(AwsTokenBSE bse) {
            JSONObject json = new JSONObject();
            try {
                Json.Strings.putOpt(json, "AccessKeyID", bse.AccessKeyID);
                Json.Strings.putOpt(json, "SecretKey", bse.SecretKey);
                Json.Strings.putOpt(json, "SessionToken", bse.SessionToken);
                Json.Dates.putOpt(json, "ExpirationTime", bse.ExpirationTime);
            } catch (Exception x) {
                json = null;
            }
            return json;
        }
    }


}
