/*
 * Gathers static helpers that connect the app's local database, a secure preference store and the
 * upload queue, plus converters between JSON objects and model records. Rights are read from the
 * Right table into the static rightsCache on the first hasRight call and then served from memory,
 * while addRight and clearRights change both the table and any loaded cache. Shift, star and trace
 * changes are written locally where needed and then turned into queued actions passed to
 * MPostHelper.requestUpload. The parse methods build records field by field, with parseContact,
 * parseTask, parseEntry, parseFormField and parseStateList handling child objects and arrays. The
 * toJson methods write the same key names back out. An instance only carries the code that
 * isAllowed and checkValidity switch on.
 */
package app.sync;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model3.FieldValue;
import app.model3.CourseEntry;
import app.model3.FieldRecord;
import app.model3.FormSheet;
import app.model3.GpsLocation;
import app.model3.MaterialItem;
import app.model3.PersonInfo;
import app.model3.TaskItem;
import app.model2.Activity2;
import app.model2.EventState;
import app.model2.LogbookDetail;
import app.model2.MailFolder;
import app.model2.Reminder;
import app.model2.Schedule;
import app.model2.ScheduleEntry;
import app.model2.SectionEntry;
import app.model2.Task2;
import app.model2.Timesheet;
import app.model4.ActionLog;
import app.model4.ActivityClient;
import app.model4.ActivityContract;
import app.model4.GdprPolicy;
import app.model4.LogbookDataCache;
import app.model4.LogbookVolatileData;
import app.model4.Mail;
import app.model4.RightRecord;
import app.model4.Session;
import app.model4.VisitType;
import app.survey.logic.RuleChecker;
import app.survey.logic.Validity;
import app.util.PreferenceStore;
import app.util.SecurePrefs;
import app.util.StringCallback;
import app.util.StringUtils;

import com.nortedor.mpost.queued.action.LoadSessionShiftQAE;
import com.nortedor.mpost.queued.action.MarkMailAsStarredQAE;
import com.nortedor.mpost.queued.action.StopUserActivityQAE;
import com.nortedor.mpost.queued.action.TraceQAE;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FormSyncHelper implements StringCallback, RuleChecker
{
   public static byte[]                payloadBuffer;
   public static int                   retryCount     = 0;
   public static int                   pendingCount   = 0;
   /**
    * Maps each right code to Boolean.TRUE; null means the table has not been read yet, while an
    * empty map means it was read or cleared and holds no rights.
    */
   public static HashMap               rightsCache    = null;
   public static boolean               rightsLoaded   = false;
   /**
    * Fixed at construction; only the value 26 makes isAllowed and checkValidity succeed.
    */
   public final int                    code;
   /**
    * Created on the first getSecureClient call and reused afterwards.
    */
   public static SecurePrefs           secureClient   = null;
   public static Method                reflectedMethod= null;

   /**
    * Writes through the shared client from getSecureClient, casting it back to SecurePrefs, so the
    * first call also creates the store.
    */
   public static void postToSecureService(Context context, String key, String value)
   {
      SecurePrefs client = (SecurePrefs) getSecureClient();
      client.putStringValue(context, key, value);
   }

   /**
    * Creates the store named "secure.mview" on first use and returns the same instance later; the
    * declared return type is the wider PreferenceStore, which is why callers cast.
    */
   public static PreferenceStore getSecureClient()
   {
      if (secureClient == null)
      {
         secureClient = new SecurePrefs("secure.mview");
      }

      return secureClient;
   }

   /**
    * The value parameter is used as the lookup key, and the empty string is passed as the default.
    */
   public static String getSecureValue(Context context, String value)
   {
      SecurePrefs client = (SecurePrefs) getSecureClient();
      return client.loadString(context, value, "");
   }

   /**
    * Ignores both arguments and answers from code alone: a helper built with 26 allows everything,
    * and any other code allows nothing.
    */
   @Override
   public boolean isAllowed(EventState taskType, String rightCode)
   {
      switch (code)
      {
         case 26:
            return true;
         default:
            return false;
      }
   }

   /**
    * Same rule as isAllowed: code 26 gives Validity.Valid for every entry, and any other code
    * gives Validity.Invalid.
    */
   @Override
   public Validity checkValidity(SectionEntry value)
   {
      switch (code)
      {
         case 26:
            return Validity.Valid;
         default:
            return Validity.Invalid;
      }
   }

   /**
    * Closes the newest open log of LogType 1, meaning no EndDate and latest StartDate first, and
    * announces the change. Nothing happens unless the log, the application context and the current
    * session all exist.
    */
   public static void endActiveShift()
   {
      Context context = AppBootstrap.appContext;
      ActionLog log = DatabaseManager.queryOne(context, ActionLog.class, "EndDate IS NULL AND LogType=?", String.valueOf(1), "StartDate DESC");
      Session session = SessionManager.getSession();

      if (log != null && (context != null && session != null))
      {
         // endDate and stateDate get the same timestamp, and the row is updated before any queued
         // action is built, so local state already shows the shift closed.
         log.endDate = StringUtils.currentDate(context);
         log.stateDate = log.endDate;
         log.updateFromContext(context);

         // Two uploads follow in this order: stopping the user activity for this log id, then
         // reloading the session shift with a new sequence number from SessionManager.
         StopUserActivityQAE qae = new StopUserActivityQAE(log.logId);
         MPostHelper.requestUpload(qae);

         LoadSessionShiftQAE qae2 = new LoadSessionShiftQAE(session.id, SessionManager.nextSequence());
         MPostHelper.requestUpload(qae2);

         // Listeners are told only after both uploads are queued.
         StringUtils.sendBroadcast(context, "Broadcast.SHIFTINFO_CHANGE", null);
      }
   }

   /**
    * Empties the Right table. The cache is cleared rather than set to null, so hasRight does not
    * reread the table and answers false for every code until addRight is called again.
    */
   public static void clearRights()
   {
      Context context = AppBootstrap.appContext;
      DatabaseManager.deleteAll(context, "Right");

      if (rightsCache != null)
      {
         rightsCache.clear();
      }
   }

   /**
    * Inserts a RightRecord only when none exists for this code, so repeated calls leave a single
    * row. The cache is updated only if it is already loaded; otherwise the next hasRight call
    * picks the new row up from the table.
    */
   public static void addRight(String rightCode)
   {
      Context context = AppBootstrap.appContext;
      RightRecord record = DatabaseManager.findById(context, RightRecord.class, rightCode);

      if (record == null)
      {
         record = new RightRecord(rightCode);
         DatabaseManager.save(context, record, true);
      }

      if (rightsCache != null)
      {
         rightsCache.put(rightCode, Boolean.TRUE);
      }
   }

   public static boolean hasRight(String rightCode)
   {
      boolean result = false;

      // Rights are loaded from the database once and then served from the cache
      if (rightsCache == null)
      {
         rightsCache = new HashMap();
         Context context = AppBootstrap.appContext;
         List<RightRecord> queriedRights = DatabaseManager.queryList(context, RightRecord.class, "SELECT * FROM Right");

         for (RightRecord rightRecord : queriedRights)
         {
            rightsCache.put(rightRecord.key, Boolean.TRUE);
         }
      }

      // A code absent from the cache yields false; every loaded entry is Boolean.TRUE, so a
      // present code yields true.
      Boolean rightValue = (Boolean) rightsCache.get(rightCode);
      if (rightValue != null)
      {
         result = rightValue.booleanValue();
      }

      return result;
   }

   /**
    * Splits on "-" and takes the first part as party and the last as category, so "A-B-C" checks
    * party "A" with category "C" and ignores "B". A code without "-", such as "A", gives an empty
    * category and a single lookup, and a code made only of dashes leaves both empty.
    */
   public static boolean hasRightForCode(String code)
   {
      String[] parts = code.split("-");

      String party = "";
      if (parts.length > 0)
      {
         party = parts[0];
      }

      String category = "";
      if (parts.length > 1)
      {
         category = parts[parts.length - 1];
      }

      // Fall back to the lookup without a category when the specific one is missing
      boolean found = MPostHelper.hasGdprPolicy(party, category);
      if (!found && !StringUtils.isEmpty(category))
      {
         found = MPostHelper.hasGdprPolicy(party, null);
      }

      return found;
   }

   /**
    * Looks up one ActivityClient row by Id, with no sort order.
    */
   public static ActivityClient findCategoryById(String deviceId)
   {
      Context context = AppBootstrap.appContext;
      return DatabaseManager.queryOne(context, ActivityClient.class, "Id=?", deviceId, null);
   }

   /**
    * Uses the same split and fallback as hasRightForCode but returns the policy itself. For "A-C"
    * it tries party "A" with category "C", then party "A" with a null category if the first lookup
    * returns null.
    */
   public static GdprPolicy findTerminalByCode(String accountCode)
   {
      String[] parts = accountCode.split("-");

      String party = "";
      if (parts.length > 0)
      {
         party = parts[0];
      }

      String category = "";
      if (parts.length > 1)
      {
         category = parts[parts.length - 1];
      }

      GdprPolicy policy = MPostHelper.findGdprPolicy(party, category);
      if (policy == null && !StringUtils.isEmpty(category))
      {
         policy = MPostHelper.findGdprPolicy(party, null);
      }

      return policy;
   }

   public static ActivityContract findTypeById(String contractId)
   {
      Context context = AppBootstrap.appContext;
      return DatabaseManager.queryOne(context, ActivityContract.class, "Id=?", contractId, null);
   }

   /**
    * Uses the fully qualified model4 Activity2 because the imported Activity2 comes from model2
    * and is a different type; returns one row by Id.
    */
   public static app.model4.Activity2 findEntityById(String activityId)
   {
      Context context = AppBootstrap.appContext;
      return DatabaseManager.queryOne(context, app.model4.Activity2.class, "Id=?", activityId, null);
   }

   /**
    * Returns VisitType rows that are active and have none of the group, badge printing or
    * validation flags, sorted by Name.
    */
   public static ArrayList listActiveUsers()
   {
      Context context = AppBootstrap.appContext;
      return DatabaseManager.queryAllWith(context, VisitType.class, "Active=1 AND IsGroup=0 AND IsBadgePrinting=0 AND IsRequireValidation=0", null, "Name ASC");
   }

   /**
    * Stores the submission as JSON text under label as the cache id, stamped with the current
    * time. The insert is tried first, and a constraint violation turns it into an update, so
    * saving twice under one label leaves the latest JSON and date.
    */
   public static void saveRecord(Context context, String label, JSONObject submission)
   {
      LogbookDataCache entry = new LogbookDataCache();
      entry.cacheId = label;
      entry.dateUtc = new Date();
      entry.json = submission.toString();

      try
      {
         entry.insertFromContext(context);
      }
      catch (SQLiteConstraintException ignore)
      {
         entry.updateFromContext(context);
      }
   }

   /**
    * Same insert-then-update pattern as saveRecord, keyed by volatileId, but without a date.
    */
   public static void saveJsonRecord(Context context, String label, JSONObject submission)
   {
      LogbookVolatileData entry = new LogbookVolatileData();
      entry.volatileId = label;
      entry.json = submission.toString();

      try
      {
         entry.insertFromContext(context);
      }
      catch (SQLiteConstraintException ignore)
      {
         entry.updateFromContext(context);
      }
   }

   // Largest distance from the given point to any of the four corners
   public static float maxCornerDistance(float tapX, float tapY, float viewW, float viewH)
   {
      float topLeft = distance(tapX, tapY, 0.0F, 0.0F);
      float topRight = distance(tapX, tapY, viewW, 0.0F);
      float bottomRight = distance(tapX, tapY, viewW, viewH);
      float bottomLeft = distance(tapX, tapY, 0.0F, viewH);
      float result;

      // Strict comparisons mean a later corner wins on ties, which still has the maximal distance.
      // Example: a tap at (10, 20) in a 100 by 50 view gives about 22.4, 92.2, 94.9 and 31.6 for
      // top-left, top-right, bottom-right and bottom-left, so the first two tests fail and 94.9 is
      // returned.
      if (topLeft > topRight && topLeft > bottomRight && topLeft > bottomLeft)
      {
         result = topLeft;
      }
      else if (topRight > bottomRight && topRight > bottomLeft)
      {
         result = topRight;
      }
      else if (bottomRight > bottomLeft)
      {
         result = bottomRight;
      }
      else
      {
         result = bottomLeft;
      }

      return result;
   }

   /**
    * Euclidean distance via Math.hypot, narrowed back to float.
    */
   public static float distance(float x1, float y1, float x2, float y2)
   {
      float dx = x2 - x1;
      float dy = y2 - y1;
      return (float) Math.hypot(dx, dy);
   }

   /**
    * Linear interpolation: deltaT 0 gives startRadius, 1 gives endRadius, and values outside 0..1
    * extrapolate. For start 10, end 50 and deltaT 0.25: 0.25 * 50 + 0.75 * 10 = 20.
    */
   public static float lerp(float startRadius, float endRadius, float deltaT)
   {
      return deltaT * endRadius + (1.0F - deltaT) * startRadius;
   }

   /**
    * Sets the starred flag on the stored mail and queues the change for upload. A null item or an
    * empty message id does nothing.
    */
   public static void queueStarUpdate(MailFolder item, boolean starred)
   {
      if (item != null)
      {
         Mail persistedMail = item.source;
         String msgId = persistedMail.id;

         if (!StringUtils.isEmpty(msgId))
         {
            Context ctx = AppBootstrap.appContext;

            Mail newMail = new Mail();
            // A fresh Mail is loaded by id so the update works on the stored row; if loading fails
            // the row is left untouched, but the upload below is still queued.
            boolean loaded = newMail.loadByStringId(ctx, persistedMail.id);
            if (loaded)
            {
               newMail.starred = starred;
               newMail.updateFromContext(ctx);
            }

            String currentUserId = SessionManager.getUserId();
            // Without a current user id no action is queued, though the local flag may already
            // have changed.
            if (!StringUtils.isEmpty(currentUserId))
            {
               java.util.Date currentDate = StringUtils.currentDate(ctx);

               MarkMailAsStarredQAE qae = new MarkMailAsStarredQAE(0);
               qae.mailId = msgId;
               qae.userId = currentUserId;
               qae.starred = starred;
               // The timestamp is the current date converted with StringUtils.dateToInt.
               qae.timestamp = StringUtils.dateToInt(currentDate);

               MPostHelper.requestUpload(qae);
            }
         }
      }
   }

   /**
    * The code passed here is the only per-instance state.
    */
   public FormSyncHelper(int code)
   {
      this.code = code;
   }

   /**
    * Maps a key handover object onto a ScheduleEntry, using parseContact for the "Taker" and
    * "Returner" objects; any exception while reading makes the whole result null.
    */
   public static ScheduleEntry parseKeyHandover(JSONObject json)
   {
      ScheduleEntry handover = new ScheduleEntry();
      try
      {
         handover.title = StringUtils.getString(json, "Name");
         handover.priority = StringUtils.getInteger(json, "MaxOutTimeMinutes");
         handover.allDay = StringUtils.getBoolean(json, "AccompaniementRequired");
         handover.startDate = StringUtils.getDate(json, "StartDate");
         handover.endDate = StringUtils.getDate(json, "EndDate");
         handover.startTime = parseContact(json.optJSONObject("Taker"));
         handover.endTime = parseContact(json.optJSONObject("Returner"));
      }
      catch (Exception e)
      {
         handover = null;
      }

      return handover;
   }

   /**
    * Builds a Task2 from visit JSON. A failure in the top-level fields returns null, whereas a
    * failure inside the "Visitors" array only stops that loop and keeps the visitors parsed so
    * far.
    */
   public static Task2 parseVisit(JSONObject json)
   {
      Task2 visitInfo = new Task2();
      try
      {
         visitInfo.name = StringUtils.getString(json, "VisitType");
         visitInfo.description = StringUtils.getString(json, "Direction");
         visitInfo.owner = StringUtils.getString(json, "StartGuardroom");
         visitInfo.status = StringUtils.getString(json, "EndGuardroom");
         visitInfo.priority = StringUtils.getString(json, "MemoTitle");
         StringUtils.getString(json, "Memo");
         visitInfo.dueDate = StringUtils.getDate(json, "StartDate");
         visitInfo.completedDate = StringUtils.getDate(json, "EndDate");
         visitInfo.assignee = parseContact(json.optJSONObject("Employee"));

         ArrayList<PersonInfo> attachments = new ArrayList();
         try
         {
            JSONArray array = json.optJSONArray("Visitors");
            if (array != null)
            {
               int index = 0;
               while (true)
               {
                  if (index >= array.length())
                  {
                     break;
                  }

                  // getJSONObject throws when an element is not an object, which ends the loop
                  // through the inner catch.
                  JSONObject visitor = array.getJSONObject(index);
                  PersonInfo visitorInfo = parseContact(visitor);
                  // Null contacts are skipped, so the list can be shorter than the array.
                  if (visitorInfo != null)
                  {
                     attachments.add(visitorInfo);
                  }

                  ++index;
               }
            }
         }
         catch (Exception ignore)
         {
         }
         visitInfo.attachments = attachments;
      }
      catch (Exception e)
      {
         visitInfo = null;
      }

      return visitInfo;
   }

   /**
    * Reads planned and real start and end dates plus both comments. The two material lists come
    * from parseStateList, which catches its own exceptions, so only the date and string reads can
    * make the result null.
    */
   public static Timesheet parseRevision(JSONObject json)
   {
      Timesheet revision = new Timesheet();
      try
      {
         revision.startDate = StringUtils.getDate(json, "PlannedStartDate");
         revision.endDate = StringUtils.getDate(json, "PlannedEndDate");
         revision.createdDate = StringUtils.getDate(json, "RealStartDate");
         revision.modifiedDate = StringUtils.getDate(json, "RealEndDate");
         revision.title = StringUtils.getString(json, "StartComment");
         revision.notes = StringUtils.getString(json, "EndComment");
         revision.entries = parseStateList(json, "UpdatedMaterials");
         revision.extras = parseStateList(json, "MaterialStates");
      }
      catch (Exception e)
      {
         revision = null;
      }

      return revision;
   }

   /**
    * Unlike the other parsers, this one has no try around the scalar fields, so an exception from
    * them reaches the caller instead of producing null. Tasks come from parseTask; null tasks are
    * skipped, and a failure partway keeps the tasks read so far.
    */
   public static Schedule parseProject(JSONObject json)
   {
      Schedule project = new Schedule();
      project.name = StringUtils.getString(json, "Name");
      project.notes = StringUtils.getString(json, "Description");
      project.startDate = StringUtils.getDate(json, "PlannedStartDate");
      project.endDate = StringUtils.getDate(json, "PlannedEndDate");
      project.createdDate = StringUtils.getDate(json, "RealStartDate");
      project.modifiedDate = StringUtils.getDate(json, "RealEndDate");

      ArrayList<TaskItem> tasks = new ArrayList();
      try
      {
         JSONArray array = json.optJSONArray("Tasks");
         if (array != null)
         {
            int index = 0;
            while (true)
            {
               if (index >= array.length())
               {
                  break;
               }

               JSONObject task = array.getJSONObject(index);

               TaskItem taskInfo = parseTask(task);
               if (taskInfo != null)
               {
                  tasks.add(taskInfo);
               }

               ++index;
            }
         }
      }
      catch (Exception ignore)
      {
      }
      project.slots = tasks;

      return project;
   }

   /**
    * The strip counters and "IsJustified" use JSONObject.getInt and getBoolean, which throw when a
    * key is missing or not convertible, so any one of them absent makes the whole course null.
    * Entries are handled like visitors: null results of parseEntry are skipped, and an error ends
    * the list early.
    */
   public static Activity2 parseCourse(JSONObject json)
   {
      Activity2 course = new Activity2();
      try
      {
         course.title = StringUtils.getString(json, "CourseName");
         course.sequence = StringUtils.getInteger(json, "CourseDurationMinutes");
         course.rank = StringUtils.getInteger(json, "CourseTimeoutMinutes");
         course.rowIndex = json.getInt("CourseMinStripNumber");
         course.columnIndex = json.getInt("CourseStripCount");
         course.spanRows = json.getInt("CourseStripReaded");
         course.spanCols = json.getInt("CourseStripMissed");
         course.startDate = StringUtils.getDate(json, "StartDate");
         course.endDate = StringUtils.getDate(json, "EndDate");
         course.location = StringUtils.getString(json, "StartComment");
         course.notes = StringUtils.getString(json, "EndComment");
         course.active = json.getBoolean("IsJustified");
         course.code = StringUtils.getString(json, "JustifyReason");

         ArrayList<CourseEntry> entries = new ArrayList();
         try
         {
            JSONArray array = json.optJSONArray("Entries");
            if (array != null)
            {
               int index = 0;
               while (true)
               {
                  if (index >= array.length())
                  {
                     break;
                  }

                  JSONObject entry = array.getJSONObject(index);
                  CourseEntry entryInfo = parseEntry(entry);
                  if (entryInfo != null)
                  {
                     entries.add(entryInfo);
                  }

                  ++index;
               }
            }
         }
         catch (Exception ignore)
         {
         }
         course.tasks = entries;
      }
      catch (Exception e)
      {
         course = null;
      }

      return course;
   }

   /**
    * The location stays null when "GpsLocation" is missing, and is reset to null if either
    * coordinate cannot be read, without failing the reminder.
    */
   public static Reminder parseLogEntry(JSONObject json)
   {
      Reminder alarm = new Reminder();
      try
      {
         alarm.date = StringUtils.getDate(json, "Date");
         alarm.title = StringUtils.getString(json, "Comment");
         alarm.body = StringUtils.getString(json, "PictureUrl");
         alarm.url = StringUtils.getString(json, "AwsVideo");
         JSONObject geo = json.optJSONObject("GpsLocation");

         GpsLocation location = null;
         if (geo != null)
         {
            location = new GpsLocation();
            try
            {
               location.latitude = geo.getDouble("Latitude");
               location.longitude = geo.getDouble("Longitude");
            }
            catch (Exception e)
            {
               location = null;
            }
         }
         alarm.recipient = location;
      }
      catch (Exception e)
      {
         alarm = null;
      }

      return alarm;
   }

   /**
    * "CanStandby", "MaxDuration" and "StartDate" are read with throwing getters, so a ticket
    * lacking any of them is null. "EndDate" uses optString, which yields an empty string when
    * absent. Sub-forms come from parseSubForms.
    */
   public static LogbookDetail parseTicket(JSONObject json)
   {
      LogbookDetail ticket = new LogbookDetail();
      try
      {
         ticket.name = StringUtils.getString(json, "Name");
         ticket.category = StringUtils.getString(json, "Category");
         ticket.nature = StringUtils.getString(json, "Nature");
         ticket.priority = StringUtils.getString(json, "Priority");
         ticket.canStandby = json.getBoolean("CanStandby");
         ticket.maxDuration = json.getInt("MaxDuration");
         ticket.reference = StringUtils.getString(json, "Reference");
         ticket.startDate = StringUtils.parseDate(json.getString("StartDate"));
         ticket.endDate = StringUtils.parseDate(json.optString("EndDate"));
         ticket.startUsername = StringUtils.getString(json, "StartUsername");
         ticket.endUsername = StringUtils.getString(json, "EndUsername");
         ticket.subForms = parseSubForms(json);
      }
      catch (Exception e)
      {
         ticket = null;
      }

      return ticket;
   }

   /**
    * Returns null for null input and also when any read throws, since task is assigned only after
    * every field has been read.
    */
   public static TaskItem parseTask(JSONObject json)
   {
      TaskItem task = null;
      if (json == null)
      {
         return null;
      }

      TaskItem taskInfo = new TaskItem();
      try
      {
         taskInfo.name = StringUtils.getString(json, "Name");
         taskInfo.type = StringUtils.getString(json, "Type");
         taskInfo.completeDate = StringUtils.getDate(json, "CompleteDate");
         taskInfo.skipComment = StringUtils.getString(json, "SkipComment");
         taskInfo.skipDate = StringUtils.getDate(json, "SkipDate");
         StringUtils.getBoolean(json, "Mandatory");
         StringUtils.getInteger(json, "Rank");
         taskInfo.reference = StringUtils.getString(json, "ObjectId");

         task = taskInfo;
      }
      catch (Exception e)
      {
      }

      return task;
   }

   /**
    * Same pattern as parseTask; "Type" is read with getInt, so an entry without a numeric Type
    * comes back null.
    */
   public static CourseEntry parseEntry(JSONObject json)
   {
      CourseEntry entry = null;
      if (json == null)
      {
         return null;
      }

      CourseEntry taskInfo = new CourseEntry();
      try
      {
         taskInfo.type = json.getInt("Type");
         taskInfo.name = StringUtils.getString(json, "Name");
         taskInfo.date = StringUtils.getDate(json, "Date");
         taskInfo.order = StringUtils.getInteger(json, "Order");
         taskInfo.plannedOrder = StringUtils.getInteger(json, "PlannedOrder");
         taskInfo.comment = StringUtils.getString(json, "Comment");
         taskInfo.pictureUrl = StringUtils.getString(json, "PictureUrl");
         taskInfo.awsVideo = StringUtils.getString(json, "AwsVideo");

         entry = taskInfo;
      }
      catch (Exception e)
      {
      }

      return entry;
   }

   /**
    * Null input or a failed read gives null; otherwise the result holds name, company and picture
    * URL.
    */
   public static PersonInfo parseContact(JSONObject json)
   {
      PersonInfo person = null;
      if (json == null)
      {
         return null;
      }

      PersonInfo personInfo = new PersonInfo();
      try
      {
         personInfo.name = StringUtils.getString(json, "Name");
         personInfo.company = StringUtils.getString(json, "Company");
         personInfo.pictureUrl = StringUtils.getString(json, "PictureUrl");

         person = personInfo;
      }
      catch (Exception e)
      {
      }

      return person;
   }

   /**
    * Returns null for null input or a failed Type or Name read. A missing or unreadable
    * "FieldValue" object does not fail the field; it only leaves value null.
    */
   public static FieldRecord parseFormField(JSONObject fieldJson)
   {
      FieldRecord field = null;
      if (fieldJson == null)
      {
         return null;
      }

      FieldRecord fieldInfo = new FieldRecord();
      try
      {
         fieldInfo.type = StringUtils.getString(fieldJson, "Type");
         fieldInfo.name = StringUtils.getString(fieldJson, "Name");

         FieldValue value = null;
         JSONObject valueJson = fieldJson.optJSONObject("FieldValue");
         if (valueJson != null)
         {
            value = new FieldValue();
            try
            {
               value.text = StringUtils.getString(valueJson, "Value");
               value.pictureUrl = StringUtils.getString(valueJson, "PictureUrl");
               value.awsVideo = StringUtils.getString(valueJson, "AwsVideo");
            }
            catch (Exception e)
            {
               value = null;
            }
         }
         fieldInfo.value = value;

         field = fieldInfo;
      }
      catch (Exception e)
      {
      }

      return field;
   }

   /**
    * Always returns a list, possibly empty. Fields that parse to null are skipped, and an error in
    * one sub-form's field array keeps the fields read so far. An error in the outer array stops at
    * that element but keeps the earlier sub-forms.
    */
   public static ArrayList parseSubForms(JSONObject json)
   {
      ArrayList<FormSheet> subForms = new ArrayList();
      try
      {
         JSONArray array = json.optJSONArray("SubForms");
         if (array != null)
         {
            int index = 0;
            while (true)
            {
               if (index >= array.length())
               {
                  break;
               }

               JSONObject subFormJson = array.getJSONObject(index);

               FormSheet subForm = null;
               if (subFormJson != null)
               {
                  FormSheet subFormInfo = new FormSheet();
                  try
                  {
                     subFormInfo.name = StringUtils.getString(subFormJson, "Name");
                     ArrayList<FieldRecord> fields = new ArrayList();
                     try
                     {
                        JSONArray fieldArray = subFormJson.optJSONArray("Fields");
                        if (fieldArray != null)
                        {
                           int fieldIndex = 0;
                           while (true)
                           {
                              if (fieldIndex >= fieldArray.length())
                              {
                                 break;
                              }

                              JSONObject fieldJson = fieldArray.getJSONObject(fieldIndex);
                              FieldRecord field = parseFormField(fieldJson);
                              if (field != null)
                              {
                                 fields.add(field);
                              }

                              ++fieldIndex;
                           }
                        }
                     }
                     catch (Exception ignore)
                     {
                     }
                     subFormInfo.fields = fields;
                     subForm = subFormInfo;
                  }
                  catch (Exception e)
                  {
                     subForm = null;
                  }
               }

               if (subForm != null)
               {
                  subForms.add(subForm);
               }

               ++index;
            }
         }
      }
      catch (Exception ignore)
      {
      }

      return subForms;
   }

   /**
    * Returns an empty list when the key is absent. Items are added in array order, and a thrown
    * error ends the loop while the earlier items stay.
    */
   public static ArrayList parseStateList(JSONObject json, String key)
   {
      ArrayList items = new ArrayList();
      try
      {
         JSONArray array = json.optJSONArray(key);
         if (array != null)
         {
            int index = 0;
            while (true)
            {
               if (index >= array.length())
               {
                  break;
               }

               JSONObject state = array.getJSONObject(index);

               MaterialItem item = null;
               if (state != null)
               {
                  MaterialItem itemInfo = new MaterialItem();
                  try
                  {
                     itemInfo.name = StringUtils.getString(state, "Name");
                     itemInfo.reference = StringUtils.getString(state, "Reference");
                     itemInfo.state = StringUtils.getString(state, "State");
                     itemInfo.comment = StringUtils.getString(state, "Comment");
                     item = itemInfo;
                  }
                  catch (Exception e)
                  {
                     item = null;
                  }
               }

               if (item != null)
               {
                  items.add(item);
               }

               ++index;
            }
         }
      }
      catch (Exception ignore)
      {
      }

      return items;
   }

   /**
    * putOpt skips null values, so null fields are left out rather than written as JSON null. A
    * null contact throws inside the try and yields null.
    */
   public static JSONObject contactToJson(PersonInfo contact)
   {
      JSONObject json = new JSONObject();
      try
      {
         json.putOpt("Name", contact.name);
         json.putOpt("Company", contact.company);
         json.putOpt("PictureUrl", contact.pictureUrl);
      }
      catch (Exception e)
      {
         json = null;
      }

      return json;
   }

   /**
    * Type is always written with put, while the other values use putOpt and are omitted when null;
    * the date goes through StringUtils.putDate. The keys match those read by parseEntry.
    */
   public static JSONObject entryToJson(CourseEntry entry)
   {
      JSONObject entryJs = new JSONObject();
      try
      {
         entryJs.put("Type", entry.type);
         entryJs.putOpt("Name", entry.name);
         StringUtils.putDate(entryJs, "Date", entry.date);
         entryJs.putOpt("Order", entry.order);
         entryJs.putOpt("PlannedOrder", entry.plannedOrder);
         entryJs.putOpt("Comment", entry.comment);
         entryJs.putOpt("PictureUrl", entry.pictureUrl);
         entryJs.putOpt("AwsVideo", entry.awsVideo);
      }
      catch (Exception e)
      {
         entryJs = null;
      }

      return entryJs;
   }

   /**
    * Reverse of parseStateList with the same keys. Any element that is not a MaterialItem, or a
    * null list, triggers the outer catch and returns null instead of a partial array.
    */
   public static JSONArray toStateArray(ArrayList items)
   {
      JSONArray itemsJs = new JSONArray();
      try
      {
         Iterator it = items.iterator();
         while (it.hasNext())
         {
            MaterialItem materialInfo = (MaterialItem) it.next();
            JSONObject itemJs = new JSONObject();
            try
            {
               itemJs.putOpt("Name", materialInfo.name);
               itemJs.putOpt("Reference", materialInfo.reference);
               itemJs.putOpt("State", materialInfo.state);
               itemJs.putOpt("Comment", materialInfo.comment);
            }
            catch (Exception e)
            {
               itemJs = null;
            }
            // An item whose fields fail is still put, as null, so positions stay aligned with the
            // list.
            itemsJs.put(itemJs);
         }
      }
      catch (Exception e)
      {
         itemsJs = null;
      }

      return itemsJs;
   }

   /**
    * If iterating the fields fails, the array becomes null and putOpt then leaves "Fields" out of
    * the object.
    */
   public static JSONObject subFormToJson(FormSheet subForm)
   {
      JSONObject subFormJs = new JSONObject();
      try
      {
         subFormJs.putOpt("Name", subForm.name);
         ArrayList<FieldRecord> fields = subForm.fields;
         JSONArray fieldsJs = new JSONArray();
         try
         {
            Iterator it = fields.iterator();
            while (it.hasNext())
            {
               FieldRecord fieldInfo = (FieldRecord) it.next();
               JSONObject fieldJs = fieldToJson(fieldInfo);
               fieldsJs.put(fieldJs);
            }
         }
         catch (Exception e)
         {
            fieldsJs = null;
         }
         subFormJs.putOpt("Fields", fieldsJs);
      }
      catch (Exception e)
      {
         subFormJs = null;
      }

      return subFormJs;
   }

   /**
    * Inverse of parseFormField: "FieldValue" is written only when the record has a value, and null
    * text, picture or video entries are omitted by putOpt.
    */
   public static JSONObject fieldToJson(FieldRecord field)
   {
      JSONObject fieldJs = new JSONObject();
      try
      {
         fieldJs.putOpt("Type", field.type);
         fieldJs.putOpt("Name", field.name);
         FieldValue fieldVal = field.value;
         JSONObject valueJs = null;
         if (fieldVal != null)
         {
            valueJs = new JSONObject();
            try
            {
               valueJs.putOpt("Value", fieldVal.text);
               valueJs.putOpt("PictureUrl", fieldVal.pictureUrl);
               valueJs.putOpt("AwsVideo", fieldVal.awsVideo);
            }
            catch (Exception e)
            {
               valueJs = null;
            }
         }
         fieldJs.putOpt("FieldValue", valueJs);
      }
      catch (Exception e)
      {
         fieldJs = null;
      }

      return fieldJs;
   }

   /**
    * Queues each non-empty result as a trace action for upload; empty results are dropped.
    */
   @Override
   public void onResult(String result)
   {
      if (!StringUtils.isEmpty(result))
      {
         TraceQAE qae = new TraceQAE(result);
         MPostHelper.requestUpload(qae);
      }
   }
}
