/*
 * Converts logbook records between org.json objects and the business entities (BSE) and REST value
 * objects (RSE) that carry them, in both directions. Each public nested class handles one kind of
 * record with a get (JSON to entity) and a json (entity to JSON) method. These methods hand
 * embedded values, such as visitors, materials, GPS points, round entries, mission tasks and event
 * sub-forms, to the private nested converters, which nest in turn: an event occurrence's SubForms
 * hold Fields, and each field holds one FieldValue. Most methods catch failures and return null
 * for a single object or, for a list, the items read so far. Nothing is stored between calls;
 * every method works only on its arguments.
 */
package com.nortedor.mpost.business;

import com.nortedor.mpost.business.dom.LogbookAwsTokenBSE;
import com.nortedor.mpost.business.dom.LogbookBunchEventBSE;
import com.nortedor.mpost.business.dom.LogbookEventLogDataBSE;
import com.nortedor.mpost.business.dom.LogbookEventOccurenceBSE;
import com.nortedor.mpost.business.dom.LogbookMissionBSE;
import com.nortedor.mpost.business.dom.LogbookPatrolBSE;
import com.nortedor.mpost.business.dom.LogbookPostLogBSE;
import com.nortedor.mpost.business.dom.LogbookRoundBSE;
import com.nortedor.mpost.business.dom.LogbookRoundIncidentBSE;
import com.nortedor.mpost.business.dom.LogbookShiftBSE;
import com.nortedor.mpost.business.dom.LogbookVisitBSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventFieldInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventFieldValueInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventSubFormInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GPSLocationRSE;
import com.nortedor.mpost.remote.rest.objectmodel.MaterialStateInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.MissionTaskInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.RoundEntryInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.VisitorInfoRSE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static namespace only: public nested classes are the entry points for whole logbook records, and
 * private ones convert the values embedded in those records.
 */
public class LogbookHelper
{
	/**
	 * Private so the holder cannot be instantiated; every member is reached through a static
	 * nested class.
	 */
	private LogbookHelper() { 	}
	
	/**
	 * Converts a latitude/longitude pair; used only for the GpsLocation member of a round
	 * incident.
	 */
	private static class GPSLocation
	{
		/**
		 * A null input, which is what optJSONObject yields for a missing member, gives null. Both
		 * coordinates are read with get rather than the opt used for most other fields, and any
		 * exception discards the whole location, so the caller gets null rather than a half-filled
		 * point.
		 */
		public static GPSLocationRSE opt(JSONObject jsonObject)
		{
			if (jsonObject == null)
				return null;
			
			GPSLocationRSE GpsLocation = new GPSLocationRSE();
			try
			{
				GpsLocation.Latitude = Tools.Json.Doubles.get(jsonObject, "Latitude");
				GpsLocation.Longitude = Tools.Json.Doubles.get(jsonObject, "Longitude");
			}
			catch (Exception e) 
			{
				return null;
			}
			return GpsLocation;
		}
		/**
		 * There is no null check: a null location throws NullPointerException on the first field
		 * access, which is caught and turned into null. RoundIncident.json then passes that null
		 * to JSONObject.putOpt, which leaves the GpsLocation key out.
		 */
		public static JSONObject json(GPSLocationRSE gpsLocation)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Doubles.put(jsonObject, "Latitude", gpsLocation.Latitude);
				Tools.Json.Doubles.put(jsonObject, "Longitude", gpsLocation.Longitude);
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonObject;
		}
	}
	
	/**
	 * Converts one person entry with three optional string fields. BunchEvent uses it for Taker
	 * and Returner, Visit uses it for Employee, and VisitorInfoCollection uses it for each element
	 * of an array.
	 */
	private static class VisitorInfo
	{
		public static VisitorInfoRSE opt(JSONObject jsonObject)
		{
			if (jsonObject == null)
				return null;
			
			VisitorInfoRSE result = new VisitorInfoRSE();
			try
			{
				result.Name = Tools.Json.Strings.opt(jsonObject, "Name");
				result.Company = Tools.Json.Strings.opt(jsonObject, "Company");
				result.PictureUrl = Tools.Json.Strings.opt(jsonObject, "PictureUrl");
			}
			catch (Exception e) 
			{
				return null;
			}
			return result;
		}
		/**
		 * A null argument fails on the first field access and returns null through the catch, so
		 * callers that use putOpt drop the key instead of writing an empty object.
		 */
		public static JSONObject json(VisitorInfoRSE visitorInfo)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Name", visitorInfo.Name);
				Tools.Json.Strings.putOpt(jsonObject, "Company", visitorInfo.Company);
				Tools.Json.Strings.putOpt(jsonObject, "PictureUrl", visitorInfo.PictureUrl);
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonObject;
		}
	}
	
	private static class VisitorInfoCollection
	{
		/**
		 * Reads the array under memberName and always returns a list, never null. A missing or
		 * non-array member makes optJSONArray return null, which gives an empty list. A null
		 * jsonObject throws inside the try and also gives an empty list.
		 */
		public static List<VisitorInfoRSE> opt(JSONObject jsonObject, String memberName)
		{
			List<VisitorInfoRSE> resultList = new ArrayList<VisitorInfoRSE>();
			
			try
			{
				JSONArray jsonArray = jsonObject.optJSONArray(memberName);
				if (jsonArray != null)
				{
					// Walks the array by index, so the list keeps the array's order.
					for(int i=0;i<jsonArray.length();i++)
					{
						// getJSONObject throws when an element is not an object. For [{A}, "x",
						// {B}], element 1 throws, the catch returns [A], and B is never read.
						VisitorInfoRSE item = VisitorInfo.opt(jsonArray.getJSONObject(i));
						// An element whose conversion failed is left out rather than added as
						// null, so the list can be shorter than the array.
						if (item != null)
							resultList.add(item);
					}
				}
			}
			catch (Exception e) 
			{
				// Returns whatever was collected before the failure, not an empty list.
				return resultList;
			}
			return resultList;
		}
		/**
		 * An empty list gives an empty array. A null list throws in the for-each, and the catch
		 * returns null, which the callers' putOpt turns into an omitted key.
		 */
		public static JSONArray json(List<VisitorInfoRSE> list)
		{
			JSONArray jsonArray = new JSONArray();
			try
			{
				for(VisitorInfoRSE item: list)
				{
					jsonArray.put(VisitorInfo.json(item));
				}
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonArray;
		}
	}
	
	/**
	 * Converts one material entry made of four optional strings. Shift uses it, through the
	 * collection below, for both of its material lists.
	 */
	private static class MaterialStateInfo
	{
		public static MaterialStateInfoRSE opt(JSONObject jsonObject)
		{
			if (jsonObject == null)
				return null;
			
			MaterialStateInfoRSE result = new MaterialStateInfoRSE();
			try
			{
				result.Name = Tools.Json.Strings.opt(jsonObject, "Name");
				result.Reference = Tools.Json.Strings.opt(jsonObject, "Reference");
				result.State = Tools.Json.Strings.opt(jsonObject, "State");
				result.Comment = Tools.Json.Strings.opt(jsonObject, "Comment");
			}
			catch (Exception e) 
			{
				return null;
			}
			return result;
		}
		public static JSONObject json(MaterialStateInfoRSE materialStateInfo)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Name", materialStateInfo.Name);
				Tools.Json.Strings.putOpt(jsonObject, "Reference", materialStateInfo.Reference);
				Tools.Json.Strings.putOpt(jsonObject, "State", materialStateInfo.State);
				Tools.Json.Strings.putOpt(jsonObject, "Comment", materialStateInfo.Comment);
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonObject;
		}
	}
	
	private static class MaterialStateInfoCollection
	{
		/**
		 * Same pattern as VisitorInfoCollection.opt: never null, empty when the member is absent,
		 * failed elements skipped, and a partial list when an element is not an object.
		 */
		public static List<MaterialStateInfoRSE> opt(JSONObject jsonObject, String memberName)
		{
			List<MaterialStateInfoRSE> resultList = new ArrayList<MaterialStateInfoRSE>();
			
			try
			{
				JSONArray jsonArray = jsonObject.optJSONArray(memberName);
				if (jsonArray != null)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						MaterialStateInfoRSE item = MaterialStateInfo.opt(jsonArray.getJSONObject(i));
						if (item != null)
							resultList.add(item);
					}
				}
			}
			catch (Exception e) 
			{
				return resultList;
			}
			return resultList;
		}
		/**
		 * Returns null for a null list, and Shift.json then omits that member.
		 */
		public static JSONArray json(List<MaterialStateInfoRSE> list)
		{
			JSONArray jsonArray = new JSONArray();
			try
			{
				for(MaterialStateInfoRSE item: list)
				{
					jsonArray.put(MaterialStateInfo.json(item));
				}
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonArray;
		}
	}
	
	/**
	 * Converts the value held by one form field: a text value plus optional picture and video
	 * references.
	 */
	private static class EventFieldValueInfo
	{
		public static EventFieldValueInfoRSE opt(JSONObject jsonObject)
		{
			if (jsonObject == null)
				return null;
			
			EventFieldValueInfoRSE result = new EventFieldValueInfoRSE();
			try
			{
				result.Value = Tools.Json.Strings.opt(jsonObject, "Value");
				result.PictureUrl = Tools.Json.Strings.opt(jsonObject, "PictureUrl");
				result.AwsVideo = Tools.Json.Strings.opt(jsonObject, "AwsVideo");
			}
			catch (Exception e) 
			{
				return null;
			}
			return result;
		}
		/**
		 * The explicit null check matters because EventFieldInfo.json passes FieldValue straight
		 * in. A field without a value then yields null, and putOpt omits the FieldValue key.
		 */
		public static JSONObject json(EventFieldValueInfoRSE eventFieldValueInfo)
		{
			if (eventFieldValueInfo == null)
				return null;

			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Value", eventFieldValueInfo.Value);
				Tools.Json.Strings.putOpt(jsonObject, "PictureUrl", eventFieldValueInfo.PictureUrl);
				Tools.Json.Strings.putOpt(jsonObject, "AwsVideo", eventFieldValueInfo.AwsVideo);
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonObject;
		}
	}
	
	private static class EventFieldInfo
	{
		/**
		 * Converts one form field, with its Type and Name strings and a single nested value
		 * object.
		 */
		public static EventFieldInfoRSE opt(JSONObject jsonObject)
		{
			if (jsonObject == null)
				return null;
			
			EventFieldInfoRSE result = new EventFieldInfoRSE();
			try
			{
				result.Type = Tools.Json.Strings.opt(jsonObject, "Type");
				result.Name = Tools.Json.Strings.opt(jsonObject, "Name");
				// optJSONObject returns null when FieldValue is missing or is not an object.
				// EventFieldValueInfo.opt then returns null, and the field is still kept with a
				// null FieldValue.
				JSONObject valueJson = jsonObject.optJSONObject("FieldValue");
				result.FieldValue = EventFieldValueInfo.opt(valueJson);
			}
			catch (Exception e) 
			{
				return null;
			}
			return result;
		}
		/**
		 * Writes the nested value through EventFieldValueInfo.json. Because that method returns
		 * null for a null value, a valueless field serializes without the FieldValue key.
		 */
		public static JSONObject json(EventFieldInfoRSE eventFieldInfo)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Type", eventFieldInfo.Type);
				Tools.Json.Strings.putOpt(jsonObject, "Name", eventFieldInfo.Name);
				jsonObject.putOpt("FieldValue", EventFieldValueInfo.json(eventFieldInfo.FieldValue));
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonObject;
		}
	}
	
	/**
	 * Converts the Fields array of a sub-form, using the same skip-on-null and partial-on-error
	 * rules as the other collection readers.
	 */
	private static class EventFieldInfoCollection
	{
		public static List<EventFieldInfoRSE> opt(JSONObject jsonObject, String memberName)
		{
			List<EventFieldInfoRSE> resultList = new ArrayList<EventFieldInfoRSE>();
			
			try
			{
				JSONArray jsonArray = jsonObject.optJSONArray(memberName);
				if (jsonArray != null)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						EventFieldInfoRSE item = EventFieldInfo.opt(jsonArray.getJSONObject(i));
						if (item != null)
							resultList.add(item);
					}
				}
			}
			catch (Exception e) 
			{
				return resultList;
			}
			return resultList;
		}
		public static JSONArray json(List<EventFieldInfoRSE> list)
		{
			JSONArray jsonArray = new JSONArray();
			try
			{
				for(EventFieldInfoRSE item: list)
				{
					jsonArray.put(EventFieldInfo.json(item));
				}
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonArray;
		}
	}
	
	/**
	 * Converts one named sub-form together with its list of fields.
	 */
	private static class EventSubFormInfo
	{
		public static EventSubFormInfoRSE opt(JSONObject jsonObject)
		{
			if (jsonObject == null)
				return null;
			
			EventSubFormInfoRSE result = new EventSubFormInfoRSE();
			try
			{
				result.Name = Tools.Json.Strings.opt(jsonObject, "Name");
				// Fields is always a list after this call, empty when the member is absent,
				// because the collection reader never returns null.
				result.Fields = EventFieldInfoCollection.opt(jsonObject, "Fields");
			}
			catch (Exception e) 
			{
				return null;
			}
			return result;
		}
		public static JSONObject json(EventSubFormInfoRSE eventSubFormInfo)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Name", eventSubFormInfo.Name);
				// A null Fields list makes the collection writer return null, so putOpt omits
				// Fields instead of writing an empty array.
				jsonObject.putOpt("Fields", EventFieldInfoCollection.json(eventSubFormInfo.Fields));
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonObject;
		}
	}
	
	/**
	 * Reads and writes the SubForms array of an event occurrence, one sub-form per element.
	 */
	private static class EventSubFormInfoCollection
	{
		public static List<EventSubFormInfoRSE> opt(JSONObject jsonObject, String memberName)
		{
			List<EventSubFormInfoRSE> resultList = new ArrayList<EventSubFormInfoRSE>();
			
			try
			{
				JSONArray jsonArray = jsonObject.optJSONArray(memberName);
				if (jsonArray != null)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						EventSubFormInfoRSE item = EventSubFormInfo.opt(jsonArray.getJSONObject(i));
						if (item != null)
							resultList.add(item);
					}
				}
			}
			catch (Exception e) 
			{
				return resultList;
			}
			return resultList;
		}
		public static JSONArray json(List<EventSubFormInfoRSE> list)
		{
			JSONArray jsonArray = new JSONArray();
			try
			{
				for(EventSubFormInfoRSE item: list)
				{
					jsonArray.put(EventSubFormInfo.json(item));
				}
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonArray;
		}
	}
	
	/**
	 * Converts one entry of a round: its type, name, date, actual and planned order, comment and
	 * media references.
	 */
	private static class RoundEntryInfo
	{
		public static RoundEntryInfoRSE opt(JSONObject jsonObject)
		{
			if (jsonObject == null)
				return null;
			
			RoundEntryInfoRSE result = new RoundEntryInfoRSE();
			try
			{
				// Type is read with get while every other field uses opt. Any exception here
				// discards the whole entry, and RoundEntryInfoCollection then leaves it out of the
				// list.
				result.Type = Tools.Json.Integers.get(jsonObject, "Type");
				result.Name = Tools.Json.Strings.opt(jsonObject, "Name");
				result.Date = Tools.Json.Dates.opt(jsonObject, "Date");
				result.Order = Tools.Json.Integers.opt(jsonObject, "Order");
				result.PlannedOrder = Tools.Json.Integers.opt(jsonObject, "PlannedOrder");
				result.Comment = Tools.Json.Strings.opt(jsonObject, "Comment");
				result.PictureUrl = Tools.Json.Strings.opt(jsonObject, "PictureUrl");
				result.AwsVideo = Tools.Json.Strings.opt(jsonObject, "AwsVideo");
			}
			catch (Exception e) 
			{
				return null;
			}
			return result;
		}
		public static JSONObject json(RoundEntryInfoRSE roundEntryInfo)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				// Type is written with put to match the get used when reading. The remaining
				// fields go through putOpt.
				Tools.Json.Integers.put(jsonObject, "Type", roundEntryInfo.Type);
				Tools.Json.Strings.putOpt(jsonObject, "Name", roundEntryInfo.Name);
				Tools.Json.Dates.putOpt(jsonObject, "Date", roundEntryInfo.Date);
				Tools.Json.Integers.putOpt(jsonObject, "Order", roundEntryInfo.Order);
				Tools.Json.Integers.putOpt(jsonObject, "PlannedOrder", roundEntryInfo.PlannedOrder);
				Tools.Json.Strings.putOpt(jsonObject, "Comment", roundEntryInfo.Comment);
				Tools.Json.Strings.putOpt(jsonObject, "PictureUrl", roundEntryInfo.PictureUrl);
				Tools.Json.Strings.putOpt(jsonObject, "AwsVideo", roundEntryInfo.AwsVideo);
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonObject;
		}
	}
	
	/**
	 * Converts the Entries array of a round; order follows the JSON array.
	 */
	private static class RoundEntryInfoCollection
	{
		public static List<RoundEntryInfoRSE> opt(JSONObject jsonObject, String memberName)
		{
			List<RoundEntryInfoRSE> resultList = new ArrayList<RoundEntryInfoRSE>();
			
			try
			{
				JSONArray jsonArray = jsonObject.optJSONArray(memberName);
				if (jsonArray != null)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						RoundEntryInfoRSE item = RoundEntryInfo.opt(jsonArray.getJSONObject(i));
						if (item != null)
							resultList.add(item);
					}
				}
			}
			catch (Exception e) 
			{
				return resultList;
			}
			return resultList;
		}
		public static JSONArray json(List<RoundEntryInfoRSE> list)
		{
			JSONArray jsonArray = new JSONArray();
			try
			{
				for(RoundEntryInfoRSE item: list)
				{
					jsonArray.put(RoundEntryInfo.json(item));
				}
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonArray;
		}
	}
	
	
	/**
	 * Converts one mission task. All eight fields, including the Mandatory flag, the Rank number
	 * and two dates, are read with opt.
	 */
	private static class MissionTaskInfo
	{
		public static MissionTaskInfoRSE opt(JSONObject jsonObject)
		{
			if (jsonObject == null)
				return null;
			
			MissionTaskInfoRSE result = new MissionTaskInfoRSE();
			try
			{
				result.Name = Tools.Json.Strings.opt(jsonObject, "Name");
				result.Type = Tools.Json.Strings.opt(jsonObject, "Type");
				result.CompleteDate = Tools.Json.Dates.opt(jsonObject, "CompleteDate");
				result.SkipComment = Tools.Json.Strings.opt(jsonObject, "SkipComment");
				result.SkipDate = Tools.Json.Dates.opt(jsonObject, "SkipDate");
				result.Mandatory = Tools.Json.Booleans.opt(jsonObject, "Mandatory");
				result.Rank = Tools.Json.Integers.opt(jsonObject, "Rank");
				result.ObjectId = Tools.Json.Strings.opt(jsonObject, "ObjectId");
			}
			catch (Exception e) 
			{
				return null;
			}
			return result;
		}
		/**
		 * The parameter has the same name as the enclosing class. Inside this method,
		 * MissionTaskInfo refers to the parameter, because Java resolves a simple name in that
		 * position to the variable before the type.
		 */
		public static JSONObject json(MissionTaskInfoRSE MissionTaskInfo)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Name", MissionTaskInfo.Name);
				Tools.Json.Strings.putOpt(jsonObject, "Type", MissionTaskInfo.Type);
				Tools.Json.Dates.putOpt(jsonObject, "CompleteDate", MissionTaskInfo.CompleteDate);
				Tools.Json.Strings.putOpt(jsonObject, "SkipComment", MissionTaskInfo.SkipComment);
				Tools.Json.Dates.putOpt(jsonObject, "SkipDate", MissionTaskInfo.SkipDate);
				Tools.Json.Booleans.putOpt(jsonObject, "Mandatory", MissionTaskInfo.Mandatory);
				Tools.Json.Integers.putOpt(jsonObject, "Rank", MissionTaskInfo.Rank);
				Tools.Json.Strings.putOpt(jsonObject, "ObjectId", MissionTaskInfo.ObjectId);
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonObject;
		}
	}
	
	/**
	 * Converts the Tasks array of a mission using the same list rules as the other collections.
	 */
	private static class MissionTaskInfoCollection
	{
		public static List<MissionTaskInfoRSE> opt(JSONObject jsonObject, String memberName)
		{
			List<MissionTaskInfoRSE> resultList = new ArrayList<MissionTaskInfoRSE>();
			
			try
			{
				JSONArray jsonArray = jsonObject.optJSONArray(memberName);
				if (jsonArray != null)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						MissionTaskInfoRSE item = MissionTaskInfo.opt(jsonArray.getJSONObject(i));
						if (item != null)
							resultList.add(item);
					}
				}
			}
			catch (Exception e) 
			{
				return resultList;
			}
			return resultList;
		}
		public static JSONArray json(List<MissionTaskInfoRSE> list)
		{
			JSONArray jsonArray = new JSONArray();
			try
			{
				for(MissionTaskInfoRSE item: list)
				{
					jsonArray.put(MissionTaskInfo.json(item));
				}
			}
			catch (Exception e) 
			{
				return null;
			}
			return jsonArray;
		}
	}
	
	public static class Mission
	{
		/**
		 * Unlike the other get methods, this one has no try block. An exception from a Tools
		 * reader reaches the caller instead of becoming a null result. Tasks is always set to a
		 * list, empty when absent.
		 */
		public static LogbookMissionBSE get(JSONObject jsonObject)
		{
			LogbookMissionBSE bse = new LogbookMissionBSE();

			bse.setName(Tools.Json.Strings.opt(jsonObject, "Name"));
			bse.setDescription(Tools.Json.Strings.opt(jsonObject, "Description"));
			bse.setPlannedStartDate(Tools.Json.Dates.opt(jsonObject, "PlannedStartDate"));
			bse.setPlannedEndDate(Tools.Json.Dates.opt(jsonObject, "PlannedEndDate"));
			bse.setRealStartDate(Tools.Json.Dates.opt(jsonObject, "RealStartDate"));
			bse.setRealEndDate(Tools.Json.Dates.opt(jsonObject, "RealEndDate"));
			bse.setTasks(MissionTaskInfoCollection.opt(jsonObject, "Tasks"));

			return bse;
		}

		/**
		 * Only JSONException is caught here. A NullPointerException from a null bse therefore
		 * propagates to the caller. A null task list leaves the Tasks key out.
		 */
		public static JSONObject json(LogbookMissionBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Name", bse.getName());
				Tools.Json.Strings.putOpt(jsonObject, "Description", bse.getDescription());
				Tools.Json.Dates.putOpt(jsonObject, "PlannedStartDate", bse.getPlannedStartDate());
				Tools.Json.Dates.putOpt(jsonObject, "PlannedEndDate", bse.getPlannedEndDate());
				Tools.Json.Dates.putOpt(jsonObject, "RealStartDate", bse.getRealStartDate());
				Tools.Json.Dates.putOpt(jsonObject, "RealEndDate", bse.getRealEndDate());
				jsonObject.putOpt("Tasks", MissionTaskInfoCollection.json(bse.getTasks()));
			}
			catch (JSONException e)
			{
				return null;
			}
			return jsonObject;
		}
	}

	public static class Shift
	{
		/**
		 * Converts a shift: planned and real start and end dates, two comments, and two material
		 * lists.
		 */
		public static LogbookShiftBSE get(JSONObject jsonObject)
		{
			LogbookShiftBSE bse = new LogbookShiftBSE();
			try
			{
				bse.setPlannedStartDate(Tools.Json.Dates.opt(jsonObject, "PlannedStartDate"));
				bse.setPlannedEndDate(Tools.Json.Dates.opt(jsonObject, "PlannedEndDate"));
				bse.setRealStartDate(Tools.Json.Dates.opt(jsonObject, "RealStartDate"));
				bse.setRealEndDate(Tools.Json.Dates.opt(jsonObject, "RealEndDate"));
				bse.setStartComment(Tools.Json.Strings.opt(jsonObject, "StartComment"));
				bse.setEndComment(Tools.Json.Strings.opt(jsonObject, "EndComment"));
				// UpdatedMaterials and MaterialStates are separate members read by the same
				// converter, and each becomes its own list, empty when absent.
				bse.setUpdatedMaterials(MaterialStateInfoCollection.opt(jsonObject, "UpdatedMaterials"));
				bse.setMaterialStates(MaterialStateInfoCollection.opt(jsonObject, "MaterialStates"));
			}
			catch (Exception e)
			{
				return null;
			}
			
			return bse;
		}
		
		public static JSONObject json(LogbookShiftBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Dates.putOpt(jsonObject, "PlannedStartDate", bse.getPlannedStartDate());
				Tools.Json.Dates.putOpt(jsonObject, "PlannedEndDate", bse.getPlannedEndDate());
				Tools.Json.Dates.putOpt(jsonObject, "RealStartDate", bse.getRealStartDate());
				Tools.Json.Dates.putOpt(jsonObject, "RealEndDate", bse.getRealEndDate());
				Tools.Json.Strings.putOpt(jsonObject, "StartComment", bse.getStartComment());
				Tools.Json.Strings.putOpt(jsonObject, "EndComment", bse.getEndComment());
				// Each list that is null makes the collection writer return null, and putOpt then
				// skips that key independently of the other list.
				jsonObject.putOpt("UpdatedMaterials", MaterialStateInfoCollection.json(bse.getUpdatedMaterials()));
				jsonObject.putOpt("MaterialStates", MaterialStateInfoCollection.json(bse.getMaterialStates()));
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}
	}
	
	public static class RoundIncident
	{
		/**
		 * Converts an incident recorded during a round, with an optional nested GPS point.
		 */
		public static LogbookRoundIncidentBSE get(JSONObject jsonObject)
		{
			LogbookRoundIncidentBSE bse = new LogbookRoundIncidentBSE();
			
			try
			{
				// The JSON member is named Date but is stored in the DateLocale field. json writes
				// it back under Date, so both directions use the same key.
				bse.DateLocale = Tools.Json.Dates.opt(jsonObject, "Date");
				bse.Comment = Tools.Json.Strings.opt(jsonObject, "Comment");
				bse.PictureUrl = Tools.Json.Strings.opt(jsonObject, "PictureUrl");
				bse.AwsVideo = Tools.Json.Strings.opt(jsonObject, "AwsVideo");
				// A missing or incomplete GpsLocation sets the field to null, and the incident
				// itself is still returned.
				bse.GpsLocation = GPSLocation.opt(jsonObject.optJSONObject("GpsLocation"));
			}
            catch (Exception e)
            {
                return null;
            }
			return bse;
		}

		public static JSONObject json(LogbookRoundIncidentBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Dates.putOpt(jsonObject, "Date", bse.DateLocale);
				Tools.Json.Strings.putOpt(jsonObject, "Comment", bse.Comment);
				Tools.Json.Strings.putOpt(jsonObject, "PictureUrl", bse.PictureUrl);
				Tools.Json.Strings.putOpt(jsonObject, "AwsVideo", bse.AwsVideo);
				jsonObject.putOpt("GpsLocation", GPSLocation.json(bse.GpsLocation));
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}

		private RoundIncident() { };
	}
	
	public static class BunchEvent
	{
		/**
		 * Converts a bunch event: name, maximum out time in minutes, an accompaniment flag, start
		 * and end dates, and the two people involved.
		 */
		public static LogbookBunchEventBSE get(JSONObject jsonObject)
		{
			LogbookBunchEventBSE bse = new LogbookBunchEventBSE();
			
			try
			{
				bse.Name = Tools.Json.Strings.opt(jsonObject, "Name");
				bse.MaxOutTimeMinutes = Tools.Json.Integers.opt(jsonObject, "MaxOutTimeMinutes");
				bse.AccompaniementRequired = Tools.Json.Booleans.opt(jsonObject, "AccompaniementRequired");
				bse.StartDate = Tools.Json.Dates.opt(jsonObject, "StartDate");
				bse.EndDate = Tools.Json.Dates.opt(jsonObject, "EndDate");
				// Taker and Returner are separate optional objects. Either can be null when its
				// member is absent or not an object, and the other is unaffected.
				bse.Taker = VisitorInfo.opt(jsonObject.optJSONObject("Taker"));
				bse.Returner = VisitorInfo.opt(jsonObject.optJSONObject("Returner"));
			}
            catch (Exception e)
            {
                return null;
            }
			return bse;
		}

		public static JSONObject json(LogbookBunchEventBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Name", bse.Name);
				Tools.Json.Integers.putOpt(jsonObject, "MaxOutTimeMinutes", bse.MaxOutTimeMinutes);
				Tools.Json.Booleans.putOpt(jsonObject, "AccompaniementRequired", bse.AccompaniementRequired);
				Tools.Json.Dates.putOpt(jsonObject, "StartDate", bse.StartDate);
				Tools.Json.Dates.putOpt(jsonObject, "EndDate", bse.EndDate);
				// A null Taker or Returner gives null from VisitorInfo.json, so putOpt leaves that
				// key out.
				jsonObject.putOpt("Taker", VisitorInfo.json(bse.Taker));
				jsonObject.putOpt("Returner", VisitorInfo.json(bse.Returner));
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}

		private BunchEvent() { };
	}
	
	public static class Visit
	{
		/**
		 * Converts a visit: its type and direction, start and end guardrooms, memo, dates, the
		 * employee, and the visitors.
		 */
		public static LogbookVisitBSE get(JSONObject jsonObject)
		{
			LogbookVisitBSE bse = new LogbookVisitBSE();
			
			try
			{
				bse.VisitType = Tools.Json.Strings.opt(jsonObject, "VisitType");
				bse.Direction = Tools.Json.Strings.opt(jsonObject, "Direction");
				bse.StartGuardroom = Tools.Json.Strings.opt(jsonObject, "StartGuardroom");
				bse.EndGuardroom = Tools.Json.Strings.opt(jsonObject, "EndGuardroom");
				bse.MemoTitle = Tools.Json.Strings.opt(jsonObject, "MemoTitle");
				bse.Memo = Tools.Json.Strings.opt(jsonObject, "Memo");
				bse.StartDate = Tools.Json.Dates.opt(jsonObject, "StartDate");
				bse.EndDate = Tools.Json.Dates.opt(jsonObject, "EndDate");
				// Employee is a single nested person object. Visitors is an array read by the
				// collection converter, so it is never null after this call.
				bse.Employee = VisitorInfo.opt(jsonObject.optJSONObject("Employee"));
				bse.Visitors = VisitorInfoCollection.opt(jsonObject, "Visitors");
			}
            catch (Exception e)
            {
                return null;
            }
			return bse;
		}

		public static JSONObject json(LogbookVisitBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "VisitType", bse.VisitType);
				Tools.Json.Strings.putOpt(jsonObject, "Direction", bse.Direction);
				Tools.Json.Strings.putOpt(jsonObject, "StartGuardroom", bse.StartGuardroom);
				Tools.Json.Strings.putOpt(jsonObject, "EndGuardroom", bse.EndGuardroom);
				Tools.Json.Strings.putOpt(jsonObject, "MemoTitle", bse.MemoTitle);
				Tools.Json.Strings.putOpt(jsonObject, "Memo", bse.Memo);
				Tools.Json.Dates.putOpt(jsonObject, "StartDate", bse.StartDate);
				Tools.Json.Dates.putOpt(jsonObject, "EndDate", bse.EndDate);
				jsonObject.putOpt("Employee", VisitorInfo.json(bse.Employee));
				jsonObject.putOpt("Visitors", VisitorInfoCollection.json(bse.Visitors));
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}

		private Visit() { };
	}
	
	public static class EventOccurence
	{
		/**
		 * Converts one event occurrence, including its nested sub-forms, fields and field values.
		 */
		public static LogbookEventOccurenceBSE get(JSONObject jsonObject)
		{
			LogbookEventOccurenceBSE bse = new LogbookEventOccurenceBSE();
			
			try
			{
				bse.Name = Tools.Json.Strings.opt(jsonObject, "Name");
				bse.Category = Tools.Json.Strings.opt(jsonObject, "Category");
				bse.Nature = Tools.Json.Strings.opt(jsonObject, "Nature");
				bse.Priority = Tools.Json.Strings.opt(jsonObject, "Priority");
				// CanStandby and MaxDuration are read with get, unlike the surrounding opt reads.
				// A failure in either makes the whole occurrence null.
				bse.CanStandby = Tools.Json.Booleans.get(jsonObject, "CanStandby");
				bse.MaxDuration = Tools.Json.Integers.get(jsonObject, "MaxDuration"); 
				bse.Reference = Tools.Json.Strings.opt(jsonObject, "Reference");
				// StartDate is read with getString, which throws JSONException when the key is
				// missing; the catch then returns null for the whole occurrence. Unlike the other
				// dates in this file, this one is parsed by Tools.Dates.sqlStringToDate rather
				// than Tools.Json.Dates.opt.
				bse.StartDate = Tools.Dates.sqlStringToDate(jsonObject.getString("StartDate"));
				// optString does not throw on a missing key, so an absent EndDate does not make
				// the occurrence fail at this call.
				bse.EndDate = Tools.Dates.sqlStringToDate(jsonObject.optString("EndDate"));
				bse.StartUsername = Tools.Json.Strings.opt(jsonObject, "StartUsername");
				bse.EndUsername = Tools.Json.Strings.opt(jsonObject, "EndUsername");
				bse.SubForms = EventSubFormInfoCollection.opt(jsonObject, "SubForms");
			}
            catch (Exception e)
            {
                return null;
            }
			return bse;
		}

		public static JSONObject json(LogbookEventOccurenceBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Name", bse.Name);
				Tools.Json.Strings.putOpt(jsonObject, "Category", bse.Category);
				Tools.Json.Strings.putOpt(jsonObject, "Nature", bse.Nature);
				Tools.Json.Strings.putOpt(jsonObject, "Priority", bse.Priority);
				// The two members read with get are written with put; the rest use putOpt.
				Tools.Json.Booleans.put(jsonObject, "CanStandby", bse.CanStandby);
				Tools.Json.Integers.put(jsonObject, "MaxDuration", bse.MaxDuration);
				Tools.Json.Strings.putOpt(jsonObject, "Reference", bse.Reference);
				// Dates are written with Tools.Json.Dates but parsed in get by
				// Tools.Dates.sqlStringToDate. Reading this output back depends on those two using
				// the same text format.
				Tools.Json.Dates.putOpt(jsonObject, "StartDate", bse.StartDate);
				Tools.Json.Dates.putOpt(jsonObject, "EndDate", bse.EndDate);
				Tools.Json.Strings.putOpt(jsonObject, "StartUsername", bse.StartUsername);
				Tools.Json.Strings.putOpt(jsonObject, "EndUsername", bse.EndUsername);
				jsonObject.putOpt("SubForms", EventSubFormInfoCollection.json(bse.SubForms));
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}

		private EventOccurence() { };
	}
	
	public static class Round
	{
		/**
		 * Converts a round: its course settings, strip counters, dates, comments, justification,
		 * and the list of entries.
		 */
		public static LogbookRoundBSE get(JSONObject jsonObject)
		{
			LogbookRoundBSE bse = new LogbookRoundBSE();

			try
			{
				bse.setCourseName(Tools.Json.Strings.opt(jsonObject, "CourseName"));
				bse.setCourseDurationMinutes(Tools.Json.Integers.opt(jsonObject, "CourseDurationMinutes"));
				bse.setCourseTimeoutMinutes(Tools.Json.Integers.opt(jsonObject, "CourseTimeoutMinutes"));
				// The four strip counters and IsJustified are read with get, so an exception from
				// any of them makes the whole round null. The duration and timeout are optional.
				bse.setCourseMinStripNumber(Tools.Json.Integers.get(jsonObject, "CourseMinStripNumber"));
				bse.setCourseStripCount(Tools.Json.Integers.get(jsonObject, "CourseStripCount"));
				bse.setCourseStripReaded(Tools.Json.Integers.get(jsonObject, "CourseStripReaded"));
				bse.setCourseStripMissed(Tools.Json.Integers.get(jsonObject, "CourseStripMissed"));
				bse.setStartDate(Tools.Json.Dates.opt(jsonObject, "StartDate"));
				bse.setEndDate(Tools.Json.Dates.opt(jsonObject, "EndDate"));
				bse.setStartComment(Tools.Json.Strings.opt(jsonObject, "StartComment"));
				bse.setEndComment(Tools.Json.Strings.opt(jsonObject, "EndComment"));
				// The JSON key is IsJustified while the entity uses setJustified and isJustified;
				// json writes the same key back.
				bse.setJustified(Tools.Json.Booleans.get(jsonObject, "IsJustified"));
				bse.setJustifyReason(Tools.Json.Strings.opt(jsonObject, "JustifyReason"));
				bse.setEntries(RoundEntryInfoCollection.opt(jsonObject, "Entries"));
			}
            catch (Exception e)
            {
                return null;
            }
			return bse;
		}

		public static JSONObject json(LogbookRoundBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "CourseName", bse.getCourseName());
				Tools.Json.Integers.putOpt(jsonObject, "CourseDurationMinutes", bse.getCourseDurationMinutes());
				Tools.Json.Integers.putOpt(jsonObject, "CourseTimeoutMinutes", bse.getCourseTimeoutMinutes());
				Tools.Json.Integers.put(jsonObject, "CourseMinStripNumber", bse.getCourseMinStripNumber());
				Tools.Json.Integers.put(jsonObject, "CourseStripCount", bse.getCourseStripCount());
				Tools.Json.Integers.put(jsonObject, "CourseStripReaded", bse.getCourseStripReaded());
				Tools.Json.Integers.put(jsonObject, "CourseStripMissed", bse.getCourseStripMissed());
				// StartDate is written with put although get reads it with opt. EndDate uses
				// putOpt.
				Tools.Json.Dates.put(jsonObject, "StartDate", bse.getStartDate());
				Tools.Json.Dates.putOpt(jsonObject, "EndDate", bse.getEndDate());
				Tools.Json.Strings.putOpt(jsonObject, "StartComment", bse.getStartComment());
				Tools.Json.Strings.putOpt(jsonObject, "EndComment", bse.getEndComment());
				Tools.Json.Booleans.put(jsonObject, "IsJustified", bse.isJustified());
				Tools.Json.Strings.putOpt(jsonObject, "JustifyReason", bse.getJustifyReason());
				jsonObject.putOpt("Entries", RoundEntryInfoCollection.json(bse.getEntries()));
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}

		private Round() { };
	}
	
	public static class PostLog
	{
		/**
		 * Converts a post log entry: a name, a start comment and the start and end dates, all read
		 * with opt.
		 */
		public static LogbookPostLogBSE get(JSONObject jsonObject)
		{
			LogbookPostLogBSE bse = new LogbookPostLogBSE();
			
			try
			{
				bse.Name = Tools.Json.Strings.opt(jsonObject, "Name");
				bse.StartComment = Tools.Json.Strings.opt(jsonObject, "StartComment");
				bse.StartDate = Tools.Json.Dates.opt(jsonObject, "StartDate");
				bse.EndDate = Tools.Json.Dates.opt(jsonObject, "EndDate");
			}
            catch (Exception e)
            {
                return null;
            }
			return bse;
		}

		public static JSONObject json(LogbookPostLogBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Strings.putOpt(jsonObject, "Name", bse.Name);
				Tools.Json.Strings.putOpt(jsonObject, "StartComment", bse.StartComment);
				Tools.Json.Dates.putOpt(jsonObject, "StartDate", bse.StartDate);
				Tools.Json.Dates.putOpt(jsonObject, "EndDate", bse.EndDate);
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}

		private PostLog() { };
	}
	

	public static class Patrol
	{
		/**
		 * Converts a patrol, which carries only a start and an end date.
		 */
		public static LogbookPatrolBSE get(JSONObject jsonObject)
		{
			LogbookPatrolBSE bse = new LogbookPatrolBSE();
			
			try
			{
				bse.StartDate = Tools.Json.Dates.opt(jsonObject, "StartDate");
				bse.EndDate = Tools.Json.Dates.opt(jsonObject, "EndDate");
			}
            catch (Exception e)
            {
                return null;
            }
			return bse;
		}

		public static JSONObject json(LogbookPatrolBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				Tools.Json.Dates.putOpt(jsonObject, "StartDate", bse.StartDate);
				Tools.Json.Dates.putOpt(jsonObject, "EndDate", bse.EndDate);
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}

		private Patrol() { };
	}
	
	public static class EventLogData
	{
		/**
		 * Converts event log data: a type string and an optional object identifier.
		 */
		public static LogbookEventLogDataBSE get(JSONObject jsonObject)
		{
			LogbookEventLogDataBSE bse = new LogbookEventLogDataBSE();
			try
			{
				// TrueEventType is read with get, so a failure on it returns null. ObjectId is
				// optional.
				bse.setTrueEventType(Tools.Json.Strings.get(jsonObject, "TrueEventType"));
				bse.setObjectId(Tools.Json.Strings.opt(jsonObject, "ObjectId"));
			}
            catch (Exception e)
            {
                return null;
            }
			return bse;
		}

		public static JSONObject json(LogbookEventLogDataBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				// TrueEventType is written with put to match the get used when reading; ObjectId
				// goes through putOpt.
				Tools.Json.Strings.put(jsonObject, "TrueEventType", bse.getTrueEventType());
				Tools.Json.Strings.putOpt(jsonObject, "ObjectId", bse.getObjectId());
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}

		private EventLogData() {}
	}
	
	public static class AwsToken
	{
		/**
		 * Converts a temporary credential set: three optional strings and an expiration date, each
		 * read with opt.
		 */
		public static LogbookAwsTokenBSE get(JSONObject jsonObject)
		{
			LogbookAwsTokenBSE bse = new LogbookAwsTokenBSE();

			try
			{
				bse.AccessKeyID = Tools.Json.Strings.opt(jsonObject, "AccessKeyID");
				bse.SecretKey = Tools.Json.Strings.opt(jsonObject, "SecretKey");
				bse.SessionToken = Tools.Json.Strings.opt(jsonObject, "SessionToken");
				bse.ExpirationTime = Tools.Json.Dates.opt(jsonObject, "ExpirationTime");
			}
            catch (Exception e)
            {
                return null;
            }
			return bse;
		}

		public static JSONObject json(LogbookAwsTokenBSE bse)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				// The four members are written with putOpt, mirroring the opt reads in get.
				Tools.Json.Strings.putOpt(jsonObject, "AccessKeyID", bse.AccessKeyID);
				Tools.Json.Strings.putOpt(jsonObject, "SecretKey", bse.SecretKey);
				Tools.Json.Strings.putOpt(jsonObject, "SessionToken", bse.SessionToken);
				Tools.Json.Dates.putOpt(jsonObject, "ExpirationTime", bse.ExpirationTime);
			}
			catch (Exception e)
			{
				return null;
			}
			return jsonObject;
		}

		private AwsToken() { };
	}
}
