/*
 * Loads the data the app shows about events and their linked records, and manages the local work
 * directory that holds downloaded pictures and videos. Each getter first reads a stored JSON entry
 * (DataCacheDAE for tokens and event log data, VolatileDataDAE for dependency records) and parses
 * it with the matching Helper converter. If the entry will not parse, the getter deletes it. If no
 * usable object results, it asks Server, copies the response fields into a business object and
 * stores its JSON under the same key. getEventLogData chooses a DataDependencies subclass from the
 * event type, and several of those also make sure every referenced picture is present and
 * decodable in the work directory before returning.
 */
package com.nortedor.mview.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nortedor.mview.MViewTools;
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
import com.nortedor.mview.dataaccess.DataContext;
import com.nortedor.mview.dataaccess.objectmodel.AccountDAE;
import com.nortedor.mview.dataaccess.objectmodel.DataCacheDAE;
import com.nortedor.mview.dataaccess.objectmodel.VolatileDataDAE;
import com.nortedor.mview.remote.Server;
import com.nortedor.mview.remote.objectmodel.EventFieldInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventFieldValueInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventSubFormInfoRSE;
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
import com.nortedor.mview.remote.objectmodel.RoundEntryInfoRSE;
import com.nortedor.mview.remote.objectmodel.VisitorInfoRSE;
import com.nortedor.shared.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Only static members; the private constructor at the end prevents instances.
 */
final public class Application
{
	/**
	 * Returns whatever DataContext.findFirst yields for AccountDAE, with no server fallback.
	 */
	public static AccountDAE getAccount(Context context)
	{
		return DataContext.findFirst(context, AccountDAE.class);
	}

	/**
	 * Returns a stored token while it is unexpired, otherwise fetches a new one from Server and
	 * stores it under "AwsTokenCurrent". Returns null when there is no valid stored token and the
	 * server call fails or reports no Success.
	 */
	public static AwsTokenBSE getAwsToken(Context context)
	{
		AwsTokenBSE current = null;
		DataCacheDAE cache = new DataCacheDAE();

		// A failed load falls straight through to the server request below.
		if (cache.load(context, "AwsTokenCurrent")) {
			try {
				// Only a JSON object is accepted; any other parsed value leaves current null,
				// which also triggers a server request.
				Object stored_value = new JSONTokener(cache.getJson()).nextValue();
				if (stored_value instanceof JSONObject)
					current = Helper.AwsToken.get((JSONObject) stored_value);
			} catch (Exception e) {
				// An unparsable entry is removed so the next call does not hit the same error.
				// current stays null, so a fresh token is fetched below.
				cache.delete(context);
			}
			if (current != null) {
				// An expired cached token is dropped so that a new one is requested
				try {
					// If ExpirationTime is null this throws. The catch below then deletes the
					// stored entry but keeps current, so the token in hand is still returned for
					// this call.
					if (current.ExpirationTime.before(new Date())) {
						cache.delete(context);
						current = null;
					}
				} catch (Exception e) {
					cache.delete(context);
				}
			}
		}

		// Reached on a cache miss, a parse failure, a non-object value or an expired token.
		if (current == null) {
			GetAwsTokenResponseRSE server_result = Server.getAwsToken(context);
			if ((server_result != null) && server_result.Success) {
				current = new AwsTokenBSE();
				current.AccessKeyID = server_result.AccessKeyID;
				current.SecretKey = server_result.SecretKey;
				current.SessionToken = server_result.SessionToken;
				current.ExpirationTime = server_result.ExpirationTime;

				// The entry is only written when Helper can serialise the token; otherwise the
				// token is still returned but will be requested again next time.
				JSONObject json = Helper.AwsToken.json(current);
				if (json != null) Cache.put(context, "AwsTokenCurrent", json);
			}
		}

		return current;
	}

	/**
	 * object_id is used both as the cache key and as the server lookup id. The result is non-null
	 * only when the base record is found and its dependency object loads. For event types with no
	 * dependencies that object is Boolean true, so those still succeed.
	 */
	public static EventLogDataBSE getEventLogData(Context context, String object_id)
	{
		EventLogDataBSE data = null;
		DataCacheDAE cache = new DataCacheDAE();

		// Same cache-then-server pattern as getAwsToken, without any expiry check.
		if (cache.load(context, object_id)) {
			try {
				Object stored_value = new JSONTokener(cache.getJson()).nextValue();
				if (stored_value instanceof JSONObject)
					data = Helper.EventLogData.get((JSONObject) stored_value);
			} catch (Exception e) {
				cache.delete(context);
			}
		}

		// Only TrueEventType and ObjectId come from the server; Success is checked but not kept.
		if (data == null) {
			GetEventLogDataResponseRSE server_result = Server.getEventLogData(context, object_id);
			if ((server_result != null) && server_result.Success) {
				data = new EventLogDataBSE();
				data.TrueEventType = server_result.TrueEventType;
				data.ObjectId = server_result.ObjectId;

				// The JSON is built before DependencyData is assigned. The cached entry therefore
				// remains even if the dependency load below fails and this method returns null.
				JSONObject json = Helper.EventLogData.json(data);
				if (json != null) Cache.put(context, object_id, json);
			}
		}

		// Dependencies are resolved on every call, whether data came from the cache or the server.
		if (data != null)
			data.DependencyData = DataDependencies.getEventLogDataDependencies(context, data);

		// A null DependencyData means a dependency record or one of its pictures could not be
		// obtained, so the whole result is discarded.
		return ((data != null) && (data.DependencyData != null)) ? data : null;
	}

	/**
	 * Maps a picture URI to a file in the work directory named by
	 * MViewTools.Strings.getUriFilename. Distinct URIs that yield the same file name share one
	 * file. Returns null for an empty URI or a missing work directory, and the returned file need
	 * not exist.
	 */
	public static File getPictureFile(Context context, String picture_uri)
	{
		File path = null;
		if (! Tools.Strings.isEmpty(picture_uri)) {
			File work_directory = MViewTools.Android.getWorkDirectory(context);
			if (work_directory != null) {
				String picture_filename = MViewTools.Strings.getUriFilename(picture_uri);
				// Only the path is built here; nothing is created or downloaded.
				path = new File(work_directory, picture_filename);
			}
		}
		return path;
	}

	/**
	 * Returns null when the file is absent or cannot be decoded.
	 */
	public static Bitmap getLoadedPicture(Context context, String picture_uri)
	{
		Bitmap picture = null;
		File picture_file = getPictureFile(context, picture_uri);
		if ((picture_file != null) && picture_file.exists()) {
			picture = BitmapFactory.decodeFile(picture_file.getPath());
			// An undecodable file is deleted so a later download through getPictureUrlDependencies
			// can replace it instead of reusing it.
			if (picture == null) picture_file.delete();
		}
		return picture;
	}

	/**
	 * Deletes top-level plain files whose modification time is more than two days old.
	 * Subdirectories and their contents are not touched.
	 */
	public static void cleanWorkDirectory(Context context)
	{
		File work_directory = MViewTools.Android.getWorkDirectory(context);
		File[] files = (work_directory != null) ? work_directory.listFiles() : null;
		if (files != null) {
			// Files older than two days are removed
			long two_days = 1000L * 60L * 60L * 24L * 2L;
			// two_days is 1000 × 60 × 60 × 24 × 2 = 172,800,000 ms. With a current time of
			// 200,000,000 ms, max_date is 27,200,000 and only files modified before that are
			// deleted.
			long max_date = (new Date()).getTime() - two_days;
			// Delete results are ignored; a file that cannot be removed stays until a later pass.
			for (File f : files)
				if (f.isFile() && (f.lastModified() < max_date))
					f.delete();
		}
	}

	/**
	 * Removes the whole legacy directory, but only when WRITE_EXTERNAL_STORAGE permission is
	 * granted; without it the method does nothing.
	 */
	public static void removeLegacyWorkDirectory(Context context)
	{
		File legacy_work_directory = MViewTools.Android.getLegacyWorkDirectory();
		if ((legacy_work_directory != null) && Tools.Android.Permission.check(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			try {
				// Any exception during the recursive delete is swallowed, so a partial deletion
				// leaves the remaining files in place without signalling the caller.
				Tools.Files.recursiveDeleteDirectory(legacy_work_directory);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Computes where a video for the given S3 URL would live, using the same work-directory and
	 * file-name rule as getPictureFile. It uses MViewTools.Strings.isEmpty rather than
	 * Tools.Strings.isEmpty.
	 */
	public static File getExpectedLocalAwsVideoFile(Context context, String s3_video_url)
	{
		File path = null;

		if (!MViewTools.Strings.isEmpty(s3_video_url)) {
			File work_directory = MViewTools.Android.getWorkDirectory(context);
			if (work_directory != null) {
				String video_filename = MViewTools.Strings.getUriFilename(s3_video_url);
				path = new File(work_directory, video_filename);
			}
		}

		return path;
	}

	/**
	 * Returns the expected file only if it is already on disk, otherwise null. Nothing is
	 * downloaded here.
	 */
	public static File getExistingLocalAwsVideo(Context context, String s3_video_url)
	{
		File path = getExpectedLocalAwsVideoFile(context, s3_video_url);
		return ((path == null) || ! path.exists()) ? null : path;
	}

	/**
	 * Groups the per-event-type loaders used by getEventLogData. Each nested class reads or
	 * fetches its record keyed by the event's ObjectId in VolatileDataDAE storage.
	 */
	private static class DataDependencies
	{
		/**
		 * Returns the dependency object for the event type, or null on failure. Any type not
		 * listed returns Boolean true, so callers treat it as loaded with nothing extra.
		 */
		private static Object getEventLogDataDependencies(Context context, EventLogDataBSE data)
		{
			if (data == null) return null;

			// A null type becomes an empty string, which matches no branch and so yields true.
			// Matching is exact and case-sensitive, so "shift" would also fall through to true.
			String true_event_type = MViewTools.Strings.emptyIfNull(data.TrueEventType);

			if (true_event_type.equals("Shift"))
				return DataDependencies.Shift.getDependencies(context, data.ObjectId);

			if (true_event_type.equals("Visit"))
				return DataDependencies.Visit.getDependencies(context, data.ObjectId);

			if (true_event_type.equals("Bunch"))
				return DataDependencies.Bunch.getDependencies(context, data.ObjectId);

			if (true_event_type.equals("Round"))
				return DataDependencies.Round.getDependencies(context, data.ObjectId);

			if (true_event_type.equals("StartPost")
			||  true_event_type.equals("EndPost")
			||  true_event_type.equals("StartPause")
			||  true_event_type.equals("EndPause")
			||  true_event_type.equals("StartRotate")
			||  true_event_type.equals("EndRotate"))
				return DataDependencies.PostLog.getDependencies(context, data.ObjectId);

			if (true_event_type.equals("Event")
			||  true_event_type.equals("Incident")
			||  true_event_type.equals("Iaac"))
				return DataDependencies.EventOccurence.getDependencies(context, data.ObjectId);

			if (true_event_type.equals("Patrol"))
				return DataDependencies.Patrol.getDependencies(context, data.ObjectId);

			if (true_event_type.equals("RoundIncident"))
				return DataDependencies.RoundIncident.getDependencies(context, data.ObjectId);

			// Other event types have no dependencies to load
			return true;
		}

		/**
		 * Makes sure each non-empty URL has a decodable picture file in the work directory,
		 * downloading it when needed. Returns false at the first failure, leaving files already
		 * fetched for earlier URLs in place. A null list, or one with only empty entries, returns
		 * true.
		 */
		private static boolean getPictureUrlDependencies(Context context, List<String> picture_url)
		{
			if (picture_url == null) return true;

			File work_directory = null;
			for (String url : picture_url) {
				if (MViewTools.Strings.isEmpty(url)) continue;

				// The work directory is looked up lazily, so a list with no non-empty URL succeeds
				// even when no work directory is available.
				if (work_directory == null) {
					work_directory = MViewTools.Android.getWorkDirectory(context);
					if (work_directory == null) return false;
				}

				String filename = MViewTools.Strings.getUriFilename(url);

				File file = new File(work_directory, filename);
				Bitmap picture = null;
				// The bitmap is decoded only to check that the file is usable; it is not kept.
				if (file.exists()) {
					picture = BitmapFactory.decodeFile(file.getPath());
					if (picture == null) {
						if (! file.delete()) return false;
						// After a successful delete, file refers to the same path again, and the
						// download below writes a fresh copy there.
						file = new File(file.getPath());
					}
				}
				// picture is still null either because the file never existed or because the
				// broken copy was just deleted.
				if (picture == null) {
					// A download that succeeds but yields an undecodable file is deleted and
					// treated as failure, so no broken file is left for the next attempt.
					if (! Server.downloadFile(context, url, file)) return false;
					picture = BitmapFactory.decodeFile(file.getPath());
					if (picture == null) {
						file.delete();
						return false;
					}
				}
			}

			return true;
		}

		/**
		 * Shift records have no picture dependencies; only the record itself is loaded.
		 */
		private static class Shift
		{
			/**
			 * Returns null when neither stored volatile data nor the server provides the shift.
			 */
			public static ShiftBSE getDependencies(Context context, String object_id)
			{
				ShiftBSE data = null;
				VolatileDataDAE volatile_data = new VolatileDataDAE();

				// A corrupt stored entry is deleted and the shift is refetched from the server.
				if (volatile_data.load(context, object_id)) {
					try {
						Object stored_value = new JSONTokener(volatile_data.getJson()).nextValue();
						if (stored_value instanceof JSONObject)
							data = Helper.Shift.get((JSONObject) stored_value);
					} catch (Exception e) {
						volatile_data.delete(context);
					}
				}

				if (data == null) {
					GetShiftResponseRSE server_result = Server.getShift(context, object_id);
					if ((server_result != null) && server_result.Success) {
						data = new ShiftBSE();
						data.PlannedStartDate = server_result.PlannedStartDate;
						data.PlannedEndDate = server_result.PlannedEndDate;
						data.RealStartDate = server_result.RealStartDate;
						data.RealEndDate = server_result.RealEndDate;
						data.StartComment = server_result.StartComment;
						data.EndComment = server_result.EndComment;
						data.UpdatedMaterials = server_result.UpdatedMaterials;
						data.MaterialStates = server_result.MaterialStates;

						JSONObject json = Helper.Shift.json(data);
						if (json != null) Volatile.put(context, object_id, json);
					}
				}

				return data;
			}
		}

		/**
		 * Visit loading adds a picture check for the employee and the visitors.
		 */
		private static class Visit
		{
			public static VisitBSE getDependencies(Context context, String object_id)
			{
				VisitBSE data = null;
				VolatileDataDAE volatile_data = new VolatileDataDAE();

				if (volatile_data.load(context, object_id)) {
					try {
						Object stored_value = new JSONTokener(volatile_data.getJson()).nextValue();
						if (stored_value instanceof JSONObject)
							data = Helper.Visit.get((JSONObject) stored_value);
					} catch (Exception e) {
						volatile_data.delete(context);
					}
				}

				if (data == null) {
					GetVisitResponseRSE server_result = Server.getVisit(context, object_id);
					if ((server_result != null) && server_result.Success) {
						data = new VisitBSE();
						data.VisitType = server_result.VisitType;
						data.Direction = server_result.Direction;
						data.StartGuardroom = server_result.StartGuardroom;
						data.EndGuardroom = server_result.EndGuardroom;
						data.MemoTitle = server_result.MemoTitle;
						data.Memo = server_result.Memo;
						data.StartDate = server_result.StartDate;
						data.EndDate = server_result.EndDate;
						data.Employee = server_result.Employee;
						data.Visitors = server_result.Visitors;

						JSONObject json = Helper.Visit.json(data);
						if (json != null) Volatile.put(context, object_id, json);
					}
				}

				// Even a visit that was read from storage fails, returning null, if any of its
				// pictures cannot be made available locally. When data is null the check passes
				// and null is returned anyway.
				if (! getPicturesDependencies(context, data))
					return null;

				return data;
			}

			/**
			 * Collects the employee picture URL and each visitor's picture URL. Entries that
			 * isEmpty reports as empty are skipped by getPictureUrlDependencies.
			 */
			private static boolean getPicturesDependencies(Context context, VisitBSE visit)
			{
				if (visit == null) return true;

				List<String> picture_url = new ArrayList<String>();

				if (visit.Employee != null) picture_url.add(visit.Employee.PictureUrl);

				if (visit.Visitors != null)
					for (VisitorInfoRSE visitor : visit.Visitors)
						picture_url.add(visitor.PictureUrl);

				return getPictureUrlDependencies(context, picture_url);
			}
		}

		/**
		 * Bunch events depend on the pictures of the taker and the returner.
		 */
		private static class Bunch
		{
			public static BunchEventBSE getDependencies(Context context, String object_id)
			{
				BunchEventBSE data = null;
				VolatileDataDAE volatile_data = new VolatileDataDAE();

				if (volatile_data.load(context, object_id)) {
					try {
						Object stored_value = new JSONTokener(volatile_data.getJson()).nextValue();
						if (stored_value instanceof JSONObject)
							data = Helper.BunchEvent.get((JSONObject) stored_value);
					} catch (Exception e) {
						volatile_data.delete(context);
					}
				}

				if (data == null) {
					GetBunchEventResponseRSE server_result = Server.getBunchEvent(context, object_id);
					if ((server_result != null) && server_result.Success) {
						data = new BunchEventBSE();
						data.Name = server_result.Name;
						data.MaxOutTimeMinutes = server_result.MaxOutTimeMinutes;
						data.AccompaniementRequired = server_result.AccompaniementRequired;
						data.StartDate = server_result.StartDate;
						data.EndDate = server_result.EndDate;
						data.Taker = server_result.Taker;
						data.Returner = server_result.Returner;

						JSONObject json = Helper.BunchEvent.json(data);
						if (json != null) Volatile.put(context, object_id, json);
					}
				}

				// A missing taker or returner picture makes the whole bunch event unavailable,
				// returning null.
				if (! getPicturesDependencies(context, data))
					return null;

				return data;
			}

			private static boolean getPicturesDependencies(Context context, BunchEventBSE bunch)
			{
				if (bunch == null) return true;

				List<String> picture_url = new ArrayList<String>();

				// A missing Taker or Returner adds nothing, so an event with neither has no
				// pictures to fetch.
				if (bunch.Taker != null) picture_url.add(bunch.Taker.PictureUrl);
				if (bunch.Returner != null) picture_url.add(bunch.Returner.PictureUrl);

				return getPictureUrlDependencies(context, picture_url);
			}
		}

		/**
		 * Round loading copies the course statistics and entries, then requires each entry's
		 * picture.
		 */
		private static class Round
		{
			public static RoundBSE getDependencies(Context context, String object_id)
			{
				RoundBSE data = null;
				VolatileDataDAE volatile_data = new VolatileDataDAE();

				if (volatile_data.load(context, object_id)) {
					try {
						Object stored_value = new JSONTokener(volatile_data.getJson()).nextValue();
						if (stored_value instanceof JSONObject)
							data = Helper.Round.get((JSONObject) stored_value);
					} catch (Exception e) {
						volatile_data.delete(context);
					}
				}

				if (data == null) {
					GetRoundResponseRSE server_result = Server.getRound(context, object_id);
					if ((server_result != null) && server_result.Success) {
						data = new RoundBSE();
						data.CourseName = server_result.CourseName;
						data.CourseDurationMinutes = server_result.CourseDurationMinutes;
						data.CourseTimeoutMinutes = server_result.CourseTimeoutMinutes;
						data.CourseMinStripNumber = server_result.CourseMinStripNumber;
						data.CourseStripCount = server_result.CourseStripCount;
						data.CourseStripReaded = server_result.CourseStripReaded;
						data.CourseStripMissed = server_result.CourseStripMissed;
						data.StartDate = server_result.StartDate;
						data.EndDate = server_result.EndDate;
						data.StartComment = server_result.StartComment;
						data.EndComment = server_result.EndComment;
						data.IsJustified = server_result.IsJustified;
						data.JustifyReason = server_result.JustifyReason;
						data.Entries = server_result.Entries;

						JSONObject json = Helper.Round.json(data);
						if (json != null) Volatile.put(context, object_id, json);
					}
				}

				if (! getPicturesDependencies(context, data))
					return null;

				return data;
			}

			private static boolean getPicturesDependencies(Context context, RoundBSE round)
			{
				if (round == null) return true;

				List<String> picture_url = new ArrayList<String>();

				// Adds one URL per entry in order, so the first entry whose picture fails stops
				// the check.
				for (RoundEntryInfoRSE entry : round.Entries)
					picture_url.add(entry.PictureUrl);

				return getPictureUrlDependencies(context, picture_url);
			}
		}

		/**
		 * Post log events (start/end of post, pause or rotation) carry only dates and have no
		 * pictures.
		 */
		private static class PostLog
		{
			public static PostLogBSE getDependencies(Context context, String object_id)
			{
				PostLogBSE data = null;
				VolatileDataDAE volatile_data = new VolatileDataDAE();

				if (volatile_data.load(context, object_id)) {
					try {
						Object stored_value = new JSONTokener(volatile_data.getJson()).nextValue();
						if (stored_value instanceof JSONObject)
							data = Helper.PostLog.get((JSONObject) stored_value);
					} catch (Exception e) {
						volatile_data.delete(context);
					}
				}

				if (data == null) {
					GetPostLogResponseRSE server_result = Server.getPostLog(context, object_id);
					if ((server_result != null) && server_result.Success) {
						data = new PostLogBSE();
						data.StartDate = server_result.StartDate;
						data.EndDate = server_result.EndDate;

						JSONObject json = Helper.PostLog.json(data);
						if (json != null) Volatile.put(context, object_id, json);
					}
				}

				return data;
			}
		}

		/**
		 * Covers the Event, Incident and Iaac types; pictures come from the fields of every
		 * subform.
		 */
		private static class EventOccurence
		{
			public static EventOccurenceBSE getDependencies(Context context, String object_id)
			{
				EventOccurenceBSE data = null;
				VolatileDataDAE volatile_data = new VolatileDataDAE();

				if (volatile_data.load(context, object_id)) {
					try {
						Object stored_value = new JSONTokener(volatile_data.getJson()).nextValue();
						if (stored_value instanceof JSONObject)
							data = Helper.EventOccurence.get((JSONObject) stored_value);
					} catch (Exception e) {
						volatile_data.delete(context);
					}
				}

				if (data == null) {
					GetEventOccurenceResponseRSE server_result = Server.getEventOccurence(context, object_id);
					if ((server_result != null) && server_result.Success) {
						data = new EventOccurenceBSE();
						data.Name = server_result.Name;
						data.Category = server_result.Category;
						data.Nature = server_result.Nature;
						data.Priority = server_result.Priority;
						data.CanStandby = server_result.CanStandby;
						data.MaxDuration = server_result.MaxDuration;
						data.Reference = server_result.Reference;
						data.StartDate = server_result.StartDate;
						data.EndDate = server_result.EndDate;
						data.StartUsername = server_result.StartUsername;
						data.EndUsername = server_result.EndUsername;
						data.SubForms = server_result.SubForms;

						JSONObject json = Helper.EventOccurence.json(data);
						if (json != null) Volatile.put(context, object_id, json);
					}
				}

				if (! getPicturesDependencies(context, data))
					return null;

				return data;
			}

			private static boolean getPicturesDependencies(Context context, EventOccurenceBSE event_occurence)
			{
				if (event_occurence == null) return true;

				List<String> picture_url = new ArrayList<String>();

				// Walks every field of every subform and adds one URL candidate per field.
				for (EventSubFormInfoRSE subform : event_occurence.SubForms) {
					for (EventFieldInfoRSE field : subform.Fields) {
						EventFieldValueInfoRSE field_value = field.FieldValue;
						// Signature, Picture and ImageCanvas fields keep their image URL in Value;
						// other types use PictureUrl. For example, a "Signature" field whose Value
						// is a URL adds that Value, while a text field adds its PictureUrl. A
						// field without a FieldValue adds null, which is left to the isEmpty
						// check.
						picture_url.add(((field_value != null)
								? (((field.Type != null)
								&& (field.Type.equals("Signature")
								||	field.Type.equals("Picture")
								||	field.Type.equals("ImageCanvas")))
									? field_value.Value
									: field_value.PictureUrl)
								: null));
					}
				}

				return getPictureUrlDependencies(context, picture_url);
			}
		}

		/**
		 * Patrol records carry only a start and end date and need no pictures.
		 */
		private static class Patrol
		{
			public static PatrolBSE getDependencies(Context context, String object_id)
			{
				PatrolBSE data = null;
				VolatileDataDAE volatile_data = new VolatileDataDAE();

				if (volatile_data.load(context, object_id)) {
					try {
						Object stored_value = new JSONTokener(volatile_data.getJson()).nextValue();
						if (stored_value instanceof JSONObject)
							data = Helper.Patrol.get((JSONObject) stored_value);
					} catch (Exception e) {
						volatile_data.delete(context);
					}
				}

				if (data == null) {
					GetPatrolResponseRSE server_result = Server.getPatrol(context, object_id);
					if ((server_result != null) && server_result.Success) {
						data = new PatrolBSE();
						data.StartDate = server_result.StartDate;
						data.EndDate = server_result.EndDate;

						JSONObject json = Helper.Patrol.json(data);
						if (json != null) Volatile.put(context, object_id, json);
					}
				}

				return data;
			}
		}

		/**
		 * Round incidents reference a single picture, plus a video and GPS location that are only
		 * copied here.
		 */
		private static class RoundIncident
		{
			public static RoundIncidentBSE getDependencies(Context context, String object_id)
			{
				RoundIncidentBSE data = null;
				VolatileDataDAE volatile_data = new VolatileDataDAE();

				if (volatile_data.load(context, object_id)) {
					try {
						Object stored_value = new JSONTokener(volatile_data.getJson()).nextValue();
						if (stored_value instanceof JSONObject)
							data = Helper.RoundIncident.get((JSONObject) stored_value);
					} catch (Exception e) {
						volatile_data.delete(context);
					}
				}

				if (data == null) {
					GetRoundIncidentResponseRSE server_result = Server.getRoundIncident(context, object_id);
					if ((server_result != null) && server_result.Success) {
						data = new RoundIncidentBSE();
						data.DateLocale = server_result.DateLocale;
						data.Comment = server_result.Comment;
						data.PictureUrl = server_result.PictureUrl;
						// AwsVideo is stored with the record, but no video is downloaded by this
						// loader; getExistingLocalAwsVideo only checks the disk.
						data.AwsVideo = server_result.AwsVideo;
						data.GpsLocation = server_result.GpsLocation;

						JSONObject json = Helper.RoundIncident.json(data);
						if (json != null) Volatile.put(context, object_id, json);
					}
				}

				if (! getPicturesDependencies(context, data))
					return null;

				return data;
			}

			private static boolean getPicturesDependencies(Context context, RoundIncidentBSE round_incident)
			{
				if (round_incident == null) return true;

				List<String> picture_url = new ArrayList<String>();

				// A single URL is checked; an empty PictureUrl is skipped, so the incident loads
				// without a picture.
				picture_url.add(round_incident.PictureUrl);

				return getPictureUrlDependencies(context, picture_url);
			}
		}
	}

	/**
	 * Blocks instantiation so the class is used only through its static methods.
	 */
	private Application() {}
}
