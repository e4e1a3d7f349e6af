/*
 * Converts JSON from the REST layer into RSE objects, and turns strings and field check answers
 * back into JSON. Each nested builder class has a typed build(JSONObject) that creates a new RSE
 * and copies named keys into its fields. Most also have an untyped build(Object) guard that passes
 * on only a JSONObject, and many have collection builders that loop over a JSONArray. Response
 * builders compose the smaller ones: rounds use RoundEntryInfo, visits and bunch events use
 * VisitorInfo, and event occurrences descend through sub forms, fields and field values.
 * Everything is static and no state is shared between calls, so builders can be called in any
 * order.
 */
package com.nortedor.mpost.remote.rest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nortedor.mpost.business.dom.FieldCheckValueBSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerActivityEventRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerLongLeaveRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerPostRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerProfileRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerTrainingRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportRequiredModuleRSE;
import com.nortedor.mpost.remote.rest.objectmodel.ApplicationUserRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventEntryRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventFieldInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventFieldValueInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventLogSearchResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventSubFormInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GPSLocationRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetAwsTokenResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetBunchEventResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetEventLogDataResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetEventOccurenceResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetMissionResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetPatrolResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetPostLogResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetRoundIncidentResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetRoundResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetShiftResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetVisitResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GuardroomRSE;
import com.nortedor.mpost.remote.rest.objectmodel.MaterialStateInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.MissionTaskInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.RoundEntryInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.VisitorInfoRSE;
import com.nortedor.shared.Tools.Json;
import com.nortedor.shared.remote.objectmodel.ContextUserRSE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only nested classes with static members live here, and the private constructor below keeps the
 * outer class from being instantiated. Several nested builders are private because only the
 * response builders in this class call them.
 */
public final class Helper
{
	private Helper()
	{}

	/*
	 * Application user
	 */

	public static class ApplicationUser
	{
		/**
		 * Returns null unless the value is a JSONObject, so an absent key, JSONObject.NULL, an
		 * array, a string or a number all give null instead of an exception. This lets callers
		 * pass the result of JSONObject.opt directly.
		 */
		@Nullable
		public static ApplicationUserRSE build(@Nullable Object json) throws JSONException
		{
			ApplicationUserRSE result = null;

			// The cast on the next line makes the compiler pick the JSONObject overload; without
			// it the call would resolve to this same Object overload and recurse forever.
			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		@Nullable
		public static ApplicationUserRSE build(@NonNull JSONObject json) throws JSONException
		{
			// A new RSE is created on each call and filled field by field from keys that must
			// match the server's spelling and case exactly, so renaming a key here silently
			// changes what is read.
			ApplicationUserRSE rse = new ApplicationUserRSE();

			rse.Id = Json.Strings.get(json, "Id");
			rse.Firstname = Json.Strings.get(json, "Firstname");
			rse.Lastname = Json.Strings.get(json, "Lastname");
			rse.Login = Json.Strings.get(json, "Login");

			return rse;
		}

		/**
		 * Returns null unless the value is a JSONArray, so a missing or non-array value yields
		 * null rather than an empty list; callers must handle both outcomes.
		 */
		@Nullable
	    public static List<ApplicationUserRSE> buildCollection(@Nullable Object json) throws JSONException
	    {
	        List<ApplicationUserRSE> result = null;

	        if (json != null && json instanceof JSONArray)
	            result = buildCollection((JSONArray)json);

	        return result;
	    }

	    @NonNull
	    public static List<ApplicationUserRSE> buildCollection(@NonNull JSONArray json) throws JSONException
	    {
	        // Capacity is set from the array length so the list does not grow while filling. The
	        // result keeps the input order, holds one entry per element, and is an empty list, not
	        // null, for an empty array.
	        List<ApplicationUserRSE> rse = new ArrayList<>(json.length());

	        for (int i = 0; i < json.length(); i++)
	        {
	            // getJSONObject throws JSONException when an element is not an object, for example
	            // a string or JSON null, and that aborts the whole list rather than skipping the
	            // element.
	            ApplicationUserRSE entry = ApplicationUser.build(json.getJSONObject(i));

	            rse.add(entry);
	        }

	        return rse;
	    }

	    private ApplicationUser()
		{}
	}

	/*
	 * Event entry
	 */

	public static class EventEntry
	{
		@Nullable
		public static EventEntryRSE build(@Nullable Object json) throws JSONException
		{
			EventEntryRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		@Nullable
		public static EventEntryRSE build(@NonNull JSONObject json) throws JSONException
		{
			// The RSE field Type is filled from the key "TypeStr", not "Type", so the JSON key and
			// the field name differ here. Priority is read as an integer and Date as a date
			// through the shared Json helper.
			EventEntryRSE rse = new EventEntryRSE();

			rse.Id = Json.Strings.get(json, "Id");
			rse.Type = Json.Strings.get(json, "TypeStr");
			rse.Priority = Json.Integers.get(json, "Priority");
			rse.Date = Json.Dates.get(json, "Date");
			rse.Username = Json.Strings.opt(json, "Username");
			rse.Description = Json.Strings.opt(json, "Description");

			return rse;
		}

		@Nullable
	    public static List<EventEntryRSE> buildCollection(@Nullable Object json) throws JSONException
	    {
	        List<EventEntryRSE> result = null;

	        if (json != null && json instanceof JSONArray)
	            result = buildCollection((JSONArray)json);

	        return result;
	    }

	    @NonNull
	    public static List<EventEntryRSE> buildCollection(@NonNull JSONArray json) throws JSONException
	    {
	        // Same pattern as ApplicationUser: one EventEntryRSE per array element, in array
	        // order, built by the typed overload in this class.
	        List<EventEntryRSE> rse = new ArrayList<>(json.length());

	        for (int i = 0; i < json.length(); i++)
	        {
	            EventEntryRSE entry = build(json.getJSONObject(i));

	            rse.add(entry);
	        }

	        return rse;
	    }

	    private EventEntry()
		{}
	}

	/*
	 * Search Response
	 */

	public static class SearchResponse
	{
		@Nullable
		public static EventLogSearchResponseRSE build(@Nullable Object json) throws JSONException
		{
			EventLogSearchResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		@Nullable
		public static EventLogSearchResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Entries is read with getJSONArray, which throws JSONException when the key is
			// missing or not an array. A response without an "Entries" array therefore fails as a
			// whole instead of producing a null list. HasMoreRow together with LastRowDateUtc
			// carries the paging state of the search.
			EventLogSearchResponseRSE rse = new EventLogSearchResponseRSE();

			rse.Entries = EventEntry.buildCollection(json.getJSONArray("Entries"));
			rse.HasMoreRow = Json.Booleans.get(json, "HasMoreRow");
			rse.LastRowDateUtc = Json.Dates.opt(json, "LastRowDateUtc");

			return rse;
		}

		private SearchResponse()
		{}
	}

	/*
	 * Guardroom
	 */

	public static class Guardroom
	{
		@Nullable
		public static GuardroomRSE build(@Nullable Object json) throws JSONException
		{
			GuardroomRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		@Nullable
		public static GuardroomRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Id is read with the get accessor and Name with opt; the other builders follow the
			// same split between the two accessors per key.
			GuardroomRSE rse = new GuardroomRSE();

			rse.Id = Json.Strings.get(json, "Id");
			rse.Name = Json.Strings.opt(json, "Name");

			return rse;
		}

		@Nullable
	    public static List<GuardroomRSE> buildCollection(@Nullable Object json) throws JSONException
	    {
	        List<GuardroomRSE> result = null;

	        if (json != null && json instanceof JSONArray)
	            result = buildCollection((JSONArray)json);

	        return result;
	    }

	    @NonNull
	    public static List<GuardroomRSE> buildCollection(@NonNull JSONArray json) throws JSONException
	    {
	        // Builds the list through the typed build in this class; an empty array gives an empty
	        // list, while a non-object element throws and stops the loop.
	        List<GuardroomRSE> rse = new ArrayList<>(json.length());

	        for (int i = 0; i < json.length(); i++)
	        {
	            GuardroomRSE entry = build(json.getJSONObject(i));

	            rse.add(entry);
	        }

	        return rse;
	    }

	    private Guardroom()
		{}
	}

	/*
	 * Context user
	 */

	public static class ContextUser
	{
		@Nullable
		public static ContextUserRSE build(@Nullable Object json) throws JSONException
		{
			ContextUserRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		@Nullable
		public static ContextUserRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Fills the shared ContextUserRSE type with only Id, Firstname and Lastname. There is
			// no collection builder here, so a list of context users cannot be built through this
			// class.
			ContextUserRSE rse = new ContextUserRSE();

			rse.Id = Json.Strings.get(json, "Id");
			rse.Firstname = Json.Strings.opt(json, "Firstname");
			rse.Lastname = Json.Strings.opt(json, "Lastname");

			return rse;
		}

		private ContextUser()
		{}
	}

	/*
	 * Get Patrol Data
	 */

	public static class GetPatrolResponse
	{
		/**
		 * Has no nullability annotation, but like the other guards it returns null for anything
		 * that is not a JSONObject, including null and JSONObject.NULL.
		 */
		public static GetPatrolResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetPatrolResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetPatrolResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Success is read first, then the two dates. StartDate and EndDate use the opt
			// accessor, so a patrol that has not ended can still be parsed.
			GetPatrolResponseRSE rse = new GetPatrolResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.StartDate = Json.Dates.opt(json, "StartDate");
			rse.EndDate = Json.Dates.opt(json, "EndDate");

			return rse;
		}

		private GetPatrolResponse()
		{}
	}

	/*
	 * Get Post Log Data
	 */

	public static class GetPostLogResponse
	{
		public static GetPostLogResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetPostLogResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetPostLogResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Name and StartComment are read with the get accessor here, while the dates use opt,
			// unlike the round and shift responses, which read their comments with opt.
			GetPostLogResponseRSE rse = new GetPostLogResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.Name = Json.Strings.get(json, "Name");
			rse.StartComment = Json.Strings.get(json, "StartComment");
			rse.StartDate = Json.Dates.opt(json, "StartDate");
			rse.EndDate = Json.Dates.opt(json, "EndDate");

			return rse;
		}

		private GetPostLogResponse()
		{}
	}

	/*
	 * Round Entry Info
	 */

	public static class RoundEntryInfo
	{
		@Nullable
		public static RoundEntryInfoRSE build(@Nullable Object json) throws JSONException
		{
			RoundEntryInfoRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		@Nullable
		public static RoundEntryInfoRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Only Type is read with get; Name, Date, both order values, Comment, PictureUrl and
			// AwsVideo all use opt. Order and PlannedOrder are kept apart, so a caller can compare
			// the actual position with the planned one.
			RoundEntryInfoRSE rse = new RoundEntryInfoRSE();

			rse.Type = Json.Integers.get(json, "Type");
			rse.Name = Json.Strings.opt(json, "Name");
			rse.Date = Json.Dates.opt(json, "Date");
			rse.Order = Json.Integers.opt(json, "Order");
			rse.PlannedOrder = Json.Integers.opt(json, "PlannedOrder");
			rse.Comment = Json.Strings.opt(json, "Comment");
			rse.PictureUrl = Json.Strings.opt(json, "PictureUrl");
			rse.AwsVideo = Json.Strings.opt(json, "AwsVideo");

			return rse;
		}

		@Nullable
		public static List<RoundEntryInfoRSE> buildCollection(@Nullable Object json) throws JSONException
		{
			List<RoundEntryInfoRSE> result = null;

			if (json != null && json instanceof JSONArray)
				result = buildCollection((JSONArray)json);

			return result;
		}

		/**
		 * Returns a non-null list for any array it finishes reading; an element that is not an
		 * object throws JSONException before the list is returned.
		 */
		@Nullable
		public static List<RoundEntryInfoRSE> buildCollection(@NonNull JSONArray json) throws JSONException
		{
			List<RoundEntryInfoRSE> rse = new ArrayList<>(json.length());

			for (int i = 0; i < json.length(); i++)
			{
				// Each built entry is appended straight away, so the list index matches the array
				// index: element 0 of the array becomes entry 0 of the list.
				rse.add(build(json.getJSONObject(i)));
			}

			return rse;
		}

		private RoundEntryInfo()
		{}
	}

	/*
	 * Get round response
	 */

	public static class GetRoundResponse
	{
		public static GetRoundResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetRoundResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetRoundResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// The four strip counters, Success and IsJustified are read with get, while course
			// name, durations, dates and comments use opt. Entries must be present as an array,
			// because getJSONArray throws otherwise.
			GetRoundResponseRSE rse = new GetRoundResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.CourseName = Json.Strings.opt(json, "CourseName");
			rse.CourseDurationMinutes = Json.Integers.opt(json, "CourseDurationMinutes");
			rse.CourseTimeoutMinutes = Json.Integers.opt(json, "CourseTimeoutMinutes");
			rse.CourseMinStripNumber = Json.Integers.get(json, "CourseMinStripNumber");
			rse.CourseStripCount = Json.Integers.get(json, "CourseStripCount");
			rse.CourseStripReaded = Json.Integers.get(json, "CourseStripReaded");
			rse.CourseStripMissed = Json.Integers.get(json, "CourseStripMissed");
			rse.StartDate = Json.Dates.opt(json, "StartDate");
			rse.EndDate = Json.Dates.opt(json, "EndDate");
			rse.StartComment = Json.Strings.opt(json, "StartComment");
			rse.EndComment = Json.Strings.opt(json, "EndComment");
			rse.IsJustified = Json.Booleans.get(json, "IsJustified");
			rse.JustifyReason = Json.Strings.opt(json, "JustifyReason");
			// Delegates to the JSONArray overload of RoundEntryInfo, so every round entry is
			// parsed with the same rules as a standalone entry.
			rse.Entries = RoundEntryInfo.buildCollection(json.getJSONArray("Entries"));

			return rse;
		}

		private GetRoundResponse()
		{}
	}

	/*
	 * Gps location
	 */

	private static class GPSLocation
	{
		/**
		 * Private helper used only by GetRoundIncidentResponse; returns null when the location
		 * value is absent or not an object.
		 */
		public static GPSLocationRSE build(@Nullable Object json) throws JSONException
		{
			GPSLocationRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GPSLocationRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Latitude and Longitude are both read as doubles with the get accessor, and no range
			// check is applied to either value.
			GPSLocationRSE rse = new GPSLocationRSE();

			rse.Latitude = Json.Doubles.get(json, "Latitude");
			rse.Longitude = Json.Doubles.get(json, "Longitude");

			return rse;
		}
	}

	/*
	 * Get round incident response
	 */

	public static class GetRoundIncidentResponse
	{
		public static GetRoundIncidentResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetRoundIncidentResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetRoundIncidentResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			GetRoundIncidentResponseRSE rse = new GetRoundIncidentResponseRSE();

			// DateLocale is filled from the key "Date", so the field name and the JSON key differ.
			rse.Success = Json.Booleans.get(json, "Success");
			rse.DateLocale = Json.Dates.opt(json, "Date");
			rse.Comment = Json.Strings.opt(json, "Comment");
			rse.PictureUrl = Json.Strings.opt(json, "PictureUrl");
			rse.AwsVideo = Json.Strings.opt(json, "AwsVideo");
			// JSONObject.opt returns null for a missing key, and the Object overload turns both
			// that and JSONObject.NULL into a null GpsLocation. An incident without coordinates
			// therefore still parses.
			rse.GpsLocation = GPSLocation.build(json.opt("GpsLocation"));

			return rse;
		}

		private GetRoundIncidentResponse()
		{}
	}

	/*
	 * Visitor info
	 */

	private static class VisitorInfo
	{
		/**
		 * Private helper shared by the bunch event and visit builders for the taker, the returner,
		 * the employee and each visitor.
		 */
		public static VisitorInfoRSE build(@Nullable Object json) throws JSONException
		{
			VisitorInfoRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static VisitorInfoRSE build(@NonNull JSONObject json) throws JSONException
		{
			// All three fields use opt, so an empty object {} yields a VisitorInfoRSE whose fields
			// come only from the helper's opt handling.
			VisitorInfoRSE rse = new VisitorInfoRSE();

			rse.Name = Json.Strings.opt(json, "Name");
			rse.Company = Json.Strings.opt(json, "Company");
			rse.PictureUrl = Json.Strings.opt(json, "PictureUrl");

			return rse;
		}

		/**
		 * Takes only a JSONArray, so callers must already hold the array; GetVisitResponse obtains
		 * it with getJSONArray, which throws when "Visitors" is missing.
		 */
		public static List<VisitorInfoRSE> buildCollection(@NonNull JSONArray json) throws JSONException
		{
			List<VisitorInfoRSE> result = new ArrayList<>(json.length());

			for (int i = 0; i < json.length(); i++)
			{
				VisitorInfoRSE visitor = build(json.getJSONObject(i));

				result.add(visitor);
			}

			return result;
		}
	}

	/*
	 * Get bunch event response
	 */

	public static class GetBunchEventResponse
	{
		public static GetBunchEventResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetBunchEventResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetBunchEventResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// MaxOutTimeMinutes and AccompaniementRequired use opt, while Success uses get. The
			// key "AccompaniementRequired" must keep this spelling to match the response.
			GetBunchEventResponseRSE rse = new GetBunchEventResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.Name = Json.Strings.opt(json, "Name");
			rse.MaxOutTimeMinutes = Json.Integers.opt(json, "MaxOutTimeMinutes");
			rse.AccompaniementRequired = Json.Booleans.opt(json, "AccompaniementRequired");
			rse.StartDate = Json.Dates.opt(json, "StartDate");
			rse.EndDate = Json.Dates.opt(json, "EndDate");
			// Taker and Returner are each optional. A missing key or JSON null gives null through
			// the Object overload, so a bunch event that has not been returned yet has a null
			// Returner.
			rse.Taker = VisitorInfo.build(json.opt("Taker"));
			rse.Returner = VisitorInfo.build(json.opt("Returner"));

			return rse;
		}

		private GetBunchEventResponse()
		{}
	}

	/*
	 * Get visit response
	 */

	public static class GetVisitResponse
	{
		public static GetVisitResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetVisitResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetVisitResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Guardroom names, memo fields and dates are all optional strings or dates, and only
			// Success and the Visitors array are read in a way that can fail.
			GetVisitResponseRSE rse = new GetVisitResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.VisitType = Json.Strings.opt(json, "VisitType");
			rse.Direction = Json.Strings.opt(json, "Direction");
			rse.StartGuardroom = Json.Strings.opt(json, "StartGuardroom");
			rse.EndGuardroom = Json.Strings.opt(json, "EndGuardroom");
			rse.MemoTitle = Json.Strings.opt(json, "MemoTitle");
			rse.Memo = Json.Strings.opt(json, "Memo");
			rse.StartDate = Json.Dates.opt(json, "StartDate");
			rse.EndDate = Json.Dates.opt(json, "EndDate");
			// Employee goes through the Object overload and may be null, whereas Visitors below is
			// read with getJSONArray and must be present, even if it is empty.
			rse.Employee= VisitorInfo.build(json.opt("Employee"));
			rse.Visitors = VisitorInfo.buildCollection(json.getJSONArray("Visitors"));

			return rse;
		}

		private GetVisitResponse()
		{}
	}

	/*
	 * Material state info
	 */

	private static class MaterialStateInfo
	{
		/**
		 * Exposes only typed builders and no Object guard, because its sole caller passes elements
		 * taken from arrays that were already read with getJSONArray.
		 */
		public static MaterialStateInfoRSE build(@NonNull JSONObject json) throws JSONException
		{
			MaterialStateInfoRSE rse = new MaterialStateInfoRSE();

			rse.Name = Json.Strings.opt(json, "Name");
			rse.Reference = Json.Strings.opt(json, "Reference");
			rse.State = Json.Strings.opt(json, "State");
			rse.Comment = Json.Strings.opt(json, "Comment");

			return rse;
		}

		public static List<MaterialStateInfoRSE> buildCollection(@NonNull JSONArray json) throws JSONException
		{
			// The local variable is named visitor but holds a material state; one entry is
			// produced per array element, in array order.
			List<MaterialStateInfoRSE> result = new ArrayList<>(json.length());

			for (int i = 0; i < json.length(); i++)
			{
				MaterialStateInfoRSE visitor = build(json.getJSONObject(i));

				result.add(visitor);
			}

			return result;
		}
	}

	/*
	 * Get shift response
	 */

	public static class GetShiftResponse
	{
		public static GetShiftResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetShiftResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetShiftResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// The planned and the real start and end dates are read separately with opt, so a
			// shift that has not started yet has null real dates.
			GetShiftResponseRSE rse = new GetShiftResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.PlannedStartDate = Json.Dates.opt(json, "PlannedStartDate");
			rse.PlannedEndDate = Json.Dates.opt(json, "PlannedEndDate");
			rse.RealStartDate = Json.Dates.opt(json, "RealStartDate");
			rse.RealEndDate = Json.Dates.opt(json, "RealEndDate");
			rse.StartComment = Json.Strings.opt(json, "StartComment");
			rse.EndComment = Json.Strings.opt(json, "EndComment");
			// The same MaterialStateInfo builder fills two lists from two different keys. Both
			// arrays must be present, because getJSONArray throws when either "UpdatedMaterials"
			// or "MaterialStates" is missing.
			rse.UpdatedMaterials = MaterialStateInfo.buildCollection(json.getJSONArray("UpdatedMaterials"));
			rse.MaterialStates = MaterialStateInfo.buildCollection(json.getJSONArray("MaterialStates"));

			return rse;
		}

		private GetShiftResponse()
		{}
	}

	/*
	 * Get event occurence response
	 */

	public static class GetEventOccurenceResponse
	{
		public static GetEventOccurenceResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetEventOccurenceResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetEventOccurenceResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Priority is read as a string here, while EventEntry reads its Priority as an
			// integer. CanStandby and MaxDuration use get, and the rest use opt.
			GetEventOccurenceResponseRSE rse = new GetEventOccurenceResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.Name = Json.Strings.opt(json, "Name");
			rse.Category = Json.Strings.opt(json, "Category");
			rse.Nature = Json.Strings.opt(json, "Nature");
			rse.Priority = Json.Strings.opt(json, "Priority");
			rse.CanStandby = Json.Booleans.get(json, "CanStandby");
			rse.MaxDuration = Json.Integers.get(json, "MaxDuration");
			rse.Reference = Json.Strings.opt(json, "Reference");
			rse.StartDate = Json.Dates.opt(json, "StartDate");
			rse.EndDate = Json.Dates.opt(json, "EndDate");
			rse.StartUsername = Json.Strings.opt(json, "StartUsername");
			rse.EndUsername = Json.Strings.opt(json, "EndUsername");
			// Starts the nested chain from occurrence to sub forms to fields to field values. A
			// malformed element at any depth, such as a sub form with no "Fields" array, throws
			// JSONException and loses the whole occurrence.
			rse.SubForms = EventSubFormInfo.buildCollection(json.getJSONArray("SubForms"));

			return rse;
		}

		private GetEventOccurenceResponse()
		{}
	}

	/*
	 * Event sub form info
	 */

	private static class EventSubFormInfo
	{
		public static EventSubFormInfoRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Fields must be an array, because getJSONArray throws otherwise. A sub form that has
			// no fields must therefore send an empty array rather than omit the key.
			EventSubFormInfoRSE rse = new EventSubFormInfoRSE();

			rse.Name = Json.Strings.opt(json, "Name");
			rse.Fields = EventFieldInfo.buildCollection(json.getJSONArray("Fields"));

			return rse;
		}

		public static List<EventSubFormInfoRSE> buildCollection(@NonNull JSONArray json) throws JSONException
		{
			// Builds sub forms in array order; the local variable name visitor is left over from
			// the same loop pattern used in the other builders.
			List<EventSubFormInfoRSE> result = new ArrayList<>(json.length());

			for (int i = 0; i < json.length(); i++)
			{
				EventSubFormInfoRSE visitor = build(json.getJSONObject(i));

				result.add(visitor);
			}

			return result;
		}
	}

	/*
	 * Event field info
	 */

	private static class EventFieldInfo
	{
		public static EventFieldInfoRSE build(@NonNull JSONObject json) throws JSONException
		{
			// FieldValue is read with opt and passed to the Object overload, so a field with no
			// value, or with JSON null as its value, gets a null FieldValue instead of failing.
			EventFieldInfoRSE rse = new EventFieldInfoRSE();

			rse.Name = Json.Strings.opt(json, "Name");
			rse.Type = Json.Strings.opt(json, "Type");
			rse.FieldValue = EventFieldValueInfo.build(json.opt("FieldValue"));

			return rse;
		}

		public static List<EventFieldInfoRSE> buildCollection(@NonNull JSONArray json) throws JSONException
		{
			// One EventFieldInfoRSE per array element; an element that is not an object throws
			// JSONException and aborts the enclosing sub form.
			List<EventFieldInfoRSE> result = new ArrayList<>(json.length());

			for (int i = 0; i < json.length(); i++)
			{
				EventFieldInfoRSE visitor = build(json.getJSONObject(i));

				result.add(visitor);
			}

			return result;
		}
	}

	/*
	 * Event field value info
	 */

	private static class EventFieldValueInfo
	{
		/**
		 * Returns null for a missing or non-object value, which is how unanswered fields are
		 * represented in EventFieldInfoRSE.
		 */
		public static EventFieldValueInfoRSE build(@Nullable Object json) throws JSONException
		{
			EventFieldValueInfoRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static EventFieldValueInfoRSE build(@NonNull JSONObject json) throws JSONException
		{
			// A field value can carry text, a picture URL and a video reference at the same time.
			// All three are read with opt and none is checked against the field's Type.
			EventFieldValueInfoRSE rse = new EventFieldValueInfoRSE();

			rse.Value = Json.Strings.opt(json, "Value");
			rse.PictureUrl = Json.Strings.opt(json, "PictureUrl");
			rse.AwsVideo = Json.Strings.opt(json, "AwsVideo");

			return rse;
		}
	}

	/*
	 * Event log data response
	 */

	public static class EventLogDataResponse
	{
		@Nullable
		public static GetEventLogDataResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetEventLogDataResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		@Nullable
		public static GetEventLogDataResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// TrueEventType is read with get, and ObjectId with opt.
			GetEventLogDataResponseRSE rse = new GetEventLogDataResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.TrueEventType = Json.Strings.get(json, "TrueEventType");
			rse.ObjectId = Json.Strings.opt(json, "ObjectId");

			return rse;
		}

		private EventLogDataResponse()
		{}
	}

	/*
	 * Get Mission Data
	 */

	public static class GetMissionResponse
	{
		public static GetMissionResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetMissionResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetMissionResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// PlannedStartDate, RealStartDate and PlannedEndDate are read with the get accessor,
			// while RealEndDate uses opt. The Tasks array must be present, because getJSONArray
			// throws when the key is missing.
			GetMissionResponseRSE rse = new GetMissionResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.Name = Json.Strings.get(json, "Name");
			rse.Description = Json.Strings.opt(json, "Description");
			rse.PlannedStartDate = Json.Dates.get(json, "PlannedStartDate");
			rse.RealStartDate = Json.Dates.get(json, "RealStartDate");
			rse.PlannedEndDate = Json.Dates.get(json, "PlannedEndDate");
			rse.RealEndDate = Json.Dates.opt(json, "RealEndDate");
			rse.Tasks = MissionTaskInfo.buildCollection(json.getJSONArray("Tasks"));

			return rse;
		}
	}

	/*
	 * Mission task info
	 */

	public static class MissionTaskInfo
	{
		/**
		 * Public, with no Object guard, and used by GetMissionResponse for each task. Type,
		 * Mandatory and Rank are read with get, and the completion and skip details with opt.
		 */
		public static MissionTaskInfoRSE build(@NonNull JSONObject json) throws JSONException
		{
			MissionTaskInfoRSE rse = new MissionTaskInfoRSE();

			rse.Name = Json.Strings.opt(json, "Name");
			rse.Type = Json.Strings.get(json, "Type");
			rse.CompleteDate = Json.Dates.opt(json, "CompleteDate");
			rse.SkipComment = Json.Strings.opt(json, "SkipComment");
			rse.SkipDate = Json.Dates.opt(json, "SkipDate");
			rse.Mandatory = Json.Booleans.get(json, "Mandatory");
			rse.Rank = Json.Integers.get(json, "Rank");
			rse.ObjectId = Json.Strings.opt(json, "ObjectId");

			return rse;
		}

		public static List<MissionTaskInfoRSE> buildCollection(@NonNull JSONArray json) throws JSONException
		{
			// Tasks are kept in array order and are not sorted by Rank here, so any ordering by
			// rank is left to the caller.
			List<MissionTaskInfoRSE> rse = new ArrayList<>(json.length());

			for (int i = 0; i < json.length(); i++)
			{
				MissionTaskInfoRSE taskInfo = MissionTaskInfo.build(json.getJSONObject(i));

				rse.add(taskInfo);
			}

			return rse;
		}

	}

	/*
	 * Get AWS token response
	 */

	public static class GetAwsTokenResponse
	{
		public static GetAwsTokenResponseRSE build(@Nullable Object json) throws JSONException
		{
			GetAwsTokenResponseRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject)json);

			return result;
		}

		public static GetAwsTokenResponseRSE build(@NonNull JSONObject json) throws JSONException
		{
			// The credentials are copied as plain strings into the RSE, and ExpirationTime is
			// parsed as a date. Nothing in this builder checks whether the token has expired.
			GetAwsTokenResponseRSE rse = new GetAwsTokenResponseRSE();

			rse.Success = Json.Booleans.get(json, "Success");
			rse.AccessKeyID = Json.Strings.opt(json, "AccessKeyID");
			rse.SecretKey = Json.Strings.opt(json, "SecretKey");
			rse.SessionToken = Json.Strings.opt(json, "SessionToken");
			rse.ExpirationTime = Json.Dates.opt(json, "ExpirationTime");

			return rse;
		}

		private GetAwsTokenResponse()
		{}
	}

	/*
	 * Arrays helper
	 */

	public static class Arrays
	{
		/**
		 * Serializes strings into a new JSONArray. A null collection gives null, an empty one
		 * gives an empty array, and the element order follows the collection's iteration order.
		 */
		@Nullable
		public static JSONArray toJSON(@Nullable Collection<String> dom)
		{
			JSONArray result = null;

			if (dom != null)
			{
				result = new JSONArray();

				for (String value : dom)
					result.put(value);
			}

			return result;
		}

		private Arrays()
		{}
	}

	/*
	 * Airport Officer profile
	 */

	public static class AirportOfficerProfile
	{
		public static AirportOfficerProfileRSE build(@Nullable Object json) throws JSONException
		{
			AirportOfficerProfileRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject) json);

			return result;
		}

		public static AirportOfficerProfileRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Unlike the other response builders, this one reads every list with optJSONArray, so
			// a missing or non-array list key yields null instead of throwing. Scalar keys mix get
			// and opt one by one; the key casing also varies, for example "isTIPCompliant" beside
			// "IsSemesterCompliant", and each must match the response exactly.
			AirportOfficerProfileRSE rse = new AirportOfficerProfileRSE();

			rse.BadgeNumber = Json.Strings.opt(json, "BadgeNumber");
			rse.BirthDate = Json.Dates.opt(json, "BirthDate");
			rse.HireDate = Json.Dates.opt(json, "HireDate");
			rse.PictureUrl = Json.Strings.opt(json, "PictureUrl");
			rse.Qualification = Json.Strings.opt(json, "Qualification");
			rse.IsSupervisor = Json.Booleans.get(json, "IsSupervisor");
			rse.SupervisorCertificationDateUtc = Json.Dates.opt(json, "SupervisorCertificationDateUtc");
			rse.AgencyName = Json.Strings.opt(json, "AgencyName");
			rse.MarketName = Json.Strings.opt(json, "MarketName");
			rse.ContractName = Json.Strings.opt(json, "ContractName");
			rse.HasWorkedLastYear = Json.Booleans.get(json, "HasWorkedLastYear");
			rse.LastYear = Json.Integers.opt(json, "LastYear");

			// optJSONArray returns a JSONArray, so the nullable JSONArray overload is chosen at
			// compile time. For example, no "LongLeaves" key gives null, then
			// buildCollection(null) returns null, so LongLeaves is null; "LongLeaves": [] gives an
			// empty list.
			rse.LongLeaves = AirportOfficerLongLeave.buildCollection(json.optJSONArray("LongLeaves"));

			rse.InitialTypologyName = Json.Strings.opt(json, "InitialTypologyName");
			rse.UsedTypologyName = Json.Strings.opt(json, "UsedTypologyName");

			rse.isTIPCompliant = Json.Booleans.opt(json, "isTIPCompliant");
			rse.TIPScore = Json.Integers.get(json, "TIPScore");

			rse.IsSemesterCompliant = Json.Booleans.opt(json, "IsSemesterCompliant");

			// The imaging, non-imaging and equipment groups are each read as a score, a compliance
			// flag, a target and a completed amount. The imaging and non-imaging groups count
			// minutes, while the equipment group counts items.
			rse.ImagingScore = Json.Integers.get(json, "ImagingScore");
			rse.isImagingCompliant = Json.Booleans.get(json, "isImagingCompliant");
			rse.ImagingTargetMinutes = Json.Integers.get(json, "ImagingTargetMinutes");
			rse.ImagingCompletedMinutes = Json.Integers.get(json, "ImagingCompletedMinutes");

			rse.NonImagingScore = Json.Integers.get(json, "NonImagingScore");
			rse.isNonImagingCompliant = Json.Booleans.get(json, "isNonImagingCompliant");
			rse.NonImagingTargetMinutes = Json.Integers.get(json, "NonImagingTargetMinutes");
			rse.NonImagingCompletedMinutes = Json.Integers.get(json, "NonImagingCompletedMinutes");

			rse.EquipmentScore = Json.Integers.get(json, "EquipmentScore");
			rse.isEquipmentCompliant = Json.Booleans.opt(json, "isEquipmentCompliant");
			rse.EquipmentTargetNumber = Json.Integers.get(json, "EquipmentTargetNumber");
			rse.EquipmentCompletedNumber = Json.Integers.get(json, "EquipmentCompletedNumber");

			// Completed trainings and required modules are optional lists, and each one is null
			// when its key is absent.
			rse.ImagingCompletedTrainings = AirportOfficerTraining.buildCollection(
					json.optJSONArray("ImagingCompletedTrainings"));
			rse.NonImagingRequiredModules = AirportRequiredModule.buildCollection(
					json.optJSONArray("NonImagingRequiredModules"));
			rse.NonImagingCompletedTrainings = AirportOfficerTraining.buildCollection(
					json.optJSONArray("NonImagingCompletedTrainings"));

			rse.CurrentPostID = Json.Strings.opt(json, "CurrentPostID");
			rse.CurrentPostName = Json.Strings.opt(json, "CurrentPostName");

			rse.CurrentShiftStartUtc = Json.Dates.opt(json, "CurrentShiftStartUtc");
			rse.CurrentShiftRealStartUtc = Json.Dates.opt(json, "CurrentShiftRealStartUtc");
			rse.CurrentShiftEndUtc = Json.Dates.opt(json, "CurrentShiftEndUtc");

			// The X-ray minutes and the minutes since the last break use opt, while their two
			// warning flags use get.
			rse.MinutesAsXRayOperator = Json.Integers.opt(json, "MinutesAsXRayOperator");
			rse.IsTooMuchAsXRayOperator = Json.Booleans.get(json, "IsTooMuchAsXRayOperator");

			rse.MinutesSinceLastBreak = Json.Integers.opt(json, "MinutesSinceLastBreak");
			rse.IsLateToNextBreak = Json.Booleans.get(json, "IsLateToNextBreak");

			rse.ShiftActivityEvents = AirportOfficerActivityEvent.buildCollection(
					json.optJSONArray("ShiftActivityEvents"));

			return rse;
		}

		private AirportOfficerProfile()
		{
		}
	}

	public static class AirportOfficerActivityEvent
	{
		/**
		 * Like the other Object guards, this returns null for anything that is not a JSONObject.
		 */
		public static AirportOfficerActivityEventRSE build(@Nullable Object json) throws JSONException
		{
			AirportOfficerActivityEventRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject) json);

			return result;
		}

		public static AirportOfficerActivityEventRSE build(@NonNull JSONObject json) throws JSONException
		{
			// TypeStr, Priority and DateUtc are read with get, and Description with opt.
			AirportOfficerActivityEventRSE rse = new AirportOfficerActivityEventRSE();

			rse.TypeStr = Json.Strings.get(json, "TypeStr");
			rse.Priority = Json.Integers.get(json, "Priority");
			rse.Description = Json.Strings.opt(json, "Description");
			rse.DateUtc = Json.Dates.get(json, "DateUtc");

			return rse;
		}

		/**
		 * Returns null when the value is absent or not a JSONArray; a real array is handed to the
		 * JSONArray overload below.
		 */
		public static List<AirportOfficerActivityEventRSE> buildCollection(@Nullable Object json) throws JSONException
		{
			List<AirportOfficerActivityEventRSE> rse = null;

			if (json != null && json instanceof JSONArray)
				rse = buildCollection((JSONArray) json);

			return rse;
		}

		/**
		 * Accepts null and returns null for it, unlike the NonNull collection builders above. A
		 * present array gives a list with one entry per element, in array order.
		 */
		public static List<AirportOfficerActivityEventRSE> buildCollection(@Nullable JSONArray json) throws JSONException
		{
			List<AirportOfficerActivityEventRSE> rse = null;

			if (json != null)
			{
				rse = new ArrayList<>(json.length());

				for (int i = 0; i < json.length(); i++)
				{
					AirportOfficerActivityEventRSE activity = build(json.getJSONObject(i));

					rse.add(activity);
				}
			}

			return rse;
		}

		private AirportOfficerActivityEvent()
		{
		}
	}

	public static class AirportOfficerLongLeave
	{
		public static AirportOfficerLongLeaveRSE build(@Nullable Object json) throws JSONException
		{
			AirportOfficerLongLeaveRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject) json);

			return result;
		}

		public static AirportOfficerLongLeaveRSE build(@NonNull JSONObject json) throws JSONException
		{
			// SemesterID is parsed with the date accessor, so the value sent for it must be in a
			// form that the shared Json helper reads as a date.
			AirportOfficerLongLeaveRSE rse = new AirportOfficerLongLeaveRSE();

			rse.SemesterID = Json.Dates.get(json, "SemesterID");

			return rse;
		}

		public static List<AirportOfficerLongLeaveRSE> buildCollection(@Nullable Object json) throws JSONException
		{
			List<AirportOfficerLongLeaveRSE> rse = null;

			if (json != null && json instanceof JSONArray)
				rse = buildCollection((JSONArray) json);

			return rse;
		}

		/**
		 * Null-tolerant like the activity event version; the profile builder relies on this when
		 * optJSONArray finds no "LongLeaves" array.
		 */
		public static List<AirportOfficerLongLeaveRSE> buildCollection(@Nullable JSONArray json) throws JSONException
		{
			List<AirportOfficerLongLeaveRSE> rse = null;

			if (json != null)
			{
				rse = new ArrayList<>(json.length());

				for (int i = 0; i < json.length(); i++)
				{
					AirportOfficerLongLeaveRSE longLeave = build(json.getJSONObject(i));

					rse.add(longLeave);
				}
			}

			return rse;
		}

		private AirportOfficerLongLeave()
		{
		}
	}

	public static class AirportOfficerTraining
	{
		public static AirportOfficerTrainingRSE build(@Nullable Object json) throws JSONException
		{
			AirportOfficerTrainingRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject) json);

			return result;
		}

		public static AirportOfficerTrainingRSE build(@NonNull JSONObject json) throws JSONException
		{
			// DurationMinutes is read with get, while Description, DateUtc and TrainerName use
			// opt.
			AirportOfficerTrainingRSE rse = new AirportOfficerTrainingRSE();

			rse.Description = Json.Strings.opt(json, "Description");
			rse.DateUtc = Json.Dates.opt(json, "DateUtc");
			rse.DurationMinutes = Json.Integers.get(json, "DurationMinutes");
			rse.TrainerName = Json.Strings.opt(json, "TrainerName");

			return rse;
		}

		public static List<AirportOfficerTrainingRSE> buildCollection(@Nullable Object json) throws JSONException
		{
			List<AirportOfficerTrainingRSE> rse = null;

			if (json != null && json instanceof JSONArray)
				rse = buildCollection((JSONArray) json);

			return rse;
		}

		/**
		 * Returns null for a null array and otherwise one training per element; the profile
		 * builder uses it for both the imaging and the non-imaging completed trainings.
		 */
		public static List<AirportOfficerTrainingRSE> buildCollection(@Nullable JSONArray json) throws JSONException
		{
			List<AirportOfficerTrainingRSE> rse = null;
			if (json != null)
			{
				rse = new ArrayList<>(json.length());

				for (int i = 0; i < json.length(); i++)
				{
					AirportOfficerTrainingRSE training = build(json.getJSONObject(i));

					rse.add(training);
				}
			}

			return rse;
		}

		private AirportOfficerTraining()
		{
		}
	}

	public static class AirportRequiredModule
	{
		public static AirportRequiredModuleRSE build(@Nullable Object json) throws JSONException
		{
			AirportRequiredModuleRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject) json);

			return result;
		}

		public static AirportRequiredModuleRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Name is the only field read, and it uses the get accessor.
			AirportRequiredModuleRSE rse = new AirportRequiredModuleRSE();

			rse.Name = Json.Strings.get(json, "Name");

			return rse;
		}

		public static List<AirportRequiredModuleRSE> buildCollection(@Nullable Object json) throws JSONException
		{
			List<AirportRequiredModuleRSE> rse = null;

			if (json != null && json instanceof JSONArray)
				rse = buildCollection((JSONArray) json);

			return rse;
		}

		/**
		 * Returns null for null input and otherwise one module per array element, in array order.
		 */
		public static List<AirportRequiredModuleRSE> buildCollection(@Nullable JSONArray json) throws JSONException
		{
			List<AirportRequiredModuleRSE> rse = null;
			if (json != null)
			{
				rse = new ArrayList<>(json.length());

				for (int i = 0; i < json.length(); i++)
				{
					AirportRequiredModuleRSE module = build(json.getJSONObject(i));

					rse.add(module);
				}
			}

			return rse;
		}

		private AirportRequiredModule()
		{
		}
	}

	public static class AirportOfficerPost
	{
		public static AirportOfficerPostRSE build(@Nullable Object json) throws JSONException
		{
			AirportOfficerPostRSE result = null;

			if (json != null && json instanceof JSONObject)
				result = build((JSONObject) json);

			return result;
		}

		public static AirportOfficerPostRSE build(@NonNull JSONObject json) throws JSONException
		{
			// Reads the same two keys that the profile builder reads with opt, but here both use
			// get.
			AirportOfficerPostRSE rse = new AirportOfficerPostRSE();

			rse.CurrentPostID = Json.Strings.get(json, "CurrentPostID");
			rse.CurrentPostName = Json.Strings.get(json, "CurrentPostName");

			return rse;
		}

		private AirportOfficerPost()
		{
		}
	}

	/*
	 * Field check values
	 */

	public static class FieldCheckValue
	{
		/**
		 * Returns null for a null value; otherwise it creates an object with the keys
		 * "FieldCheckItemGuid" and "Answer". It calls getStringID on the result of
		 * getFieldCheckItem, so each value must have a field check item. With org.json, putting a
		 * null answer removes the key, so the object then has no "Answer" entry.
		 */
		public static JSONObject toJSON(@Nullable FieldCheckValueBSE dom) throws JSONException
		{
			JSONObject result = null;

			if (dom != null)
			{
				result = new JSONObject();

				result.put("FieldCheckItemGuid", dom.getFieldCheckItem().getStringID());
				result.put("Answer", dom.getAnswer());
			}

			return result;
		}

		/**
		 * Calling toJSON(value) with a FieldCheckValueBSE argument selects the single-value
		 * overload above, not this one. A null collection gives null, and an empty one gives an
		 * empty array.
		 */
		public static JSONArray toJSON(@Nullable Collection<FieldCheckValueBSE> dom) throws JSONException
		{
			JSONArray result = null;

			if (dom != null)
			{
				result = new JSONArray();

				for (FieldCheckValueBSE value : dom)
					result.put(toJSON(value));
			}

			return result;
		}

		private FieldCheckValue()
		{}
	}
}
