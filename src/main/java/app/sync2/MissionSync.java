/*
 * Brings local mission data in line with the state dates returned by ServiceLocator.syncInfo.
 * syncTemplates compares stored task templates, then templates, with server dates, deletes
 * outdated rows that no occurrence references, and hands new or changed ids to the batch
 * downloaders. runSync reconciles mission occurrences while a shift is running and clears them
 * otherwise. Each nested sync class fills batches from an id list through addToBatch and fetches
 * them, syncing whatever a batch depends on first. It then writes the batch in one transaction,
 * removing each stored id from it. A failed fetch or a batch left non-empty ends the loop and
 * returns false.
 */
package app.sync2;

import android.content.Context;
import app.db.DatabaseManager;
import app.model4.MissionOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.MissionTaskTemplate;
import app.model4.MissionTemplate;
import app.sync.MissionAlerts;
import app.sync.ShiftManager;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.DataStore.Entitlement;
import app.util.DataStore.Job;
import app.util.DataStore.Ledger;
import app.util.DataStore.Plan2;
import app.util.DataStore.TemplateDates;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.view.ViewInflater;

public final class MissionSync
{
	//--------------------------------------------------------------------------------------------------
	// synchronization
	//--------------------------------------------------------------------------------------------------

	public static boolean syncTemplates(Context context)
	{
		// Returns false when the date lists cannot be fetched or a download step fails; a null
		// list for either kind of template counts as success for that kind.
		TemplateDates dates = ServiceLocator.syncInfo.fetchTemplateDates();
		boolean result = false;

		if (dates != null)
		{
			if (dates.taskTemplateDates != null)
			{
				// prepare task template date lookup
				Map<String, Date> dateById = new HashMap<>();
				for (Pair<String, Date> entry : dates.taskTemplateDates)
				{
					dateById.put(entry.first, entry.second);
				}

				// task templates still referenced by task occurrences
				Set<String> usedIds = new HashSet<>();
				// Ids of task templates that task occurrences still point to; such rows are never
				// deleted here, even when outdated.
				for (String id : DatabaseManager.queryStrings(context,
						"SELECT DISTINCT FK_MissionTaskTemplate FROM MissionTaskOccurrence WHERE FK_MissionTaskTemplate IS NOT NULL",
						null))
				{
					if (!StringUtils.isBlank(id))
					{
						usedIds.add(id);
					}
				}

				for (MissionTaskTemplate item : DatabaseManager.queryAllWith(context, MissionTaskTemplate.class, null, null, null))
				{
					// dateById.get yields null for ids the server no longer lists, and isSameDate
					// decides whether that counts as a change.
					if (!StringUtils.isSameDate(dateById.get(item.id), item.stateDate))
					{
						// outdated -- delete unless still referenced
						if (!usedIds.contains(item.id))
						{
							// A referenced outdated row is kept, and because the continue skips
							// the removal below, its id, if the server lists it, stays in dateById
							// and is downloaded again.
							item.deleteFromContext(context);
						}
						continue;
					}

					// up to date - skip
					dateById.remove(item.id);
				}

				// dateById now holds only ids that are new on the server or whose date differs;
				// syncTaskOccurrences fetches them and writes MissionTaskTemplate rows, replacing
				// any with the same id.
				result = TaskOccurrenceSync.syncTaskOccurrences(context, new ArrayList<>(dateById.keySet()));
			}
			else
			{
				result = true;
			}

			// Templates are only checked after the task template step succeeded, so a failure
			// there returns false without touching MissionTemplate rows.
			if (result)
			{
				if (dates.templateDates != null)
				{
					// prepare template date lookup
					Map<String, Date> dateById = new HashMap<>();
					for (Pair<String, Date> entry : dates.templateDates)
					{
						dateById.put(entry.first, entry.second);
					}

					// templates still referenced by occurrences
					Set<String> usedIds = new HashSet<>();
					for (String id : DatabaseManager.queryStrings(context,
							"SELECT DISTINCT FK_MissionTemplate FROM MissionOccurrence WHERE FK_MissionTemplate IS NOT NULL",
							null))
					{
						if (!StringUtils.isBlank(id))
						{
							usedIds.add(id);
						}
					}

					for (MissionTemplate item : DatabaseManager.queryAllWith(context, MissionTemplate.class, null, null, null))
					{
						if (!StringUtils.isSameDate(dateById.get(item.id), item.stateDate))
						{
							if (!usedIds.contains(item.id))
							{
								// delete the outdated template together with its task templates
								String[] args = {item.id};
								// The template's task templates are deleted by foreign key first,
								// then the template row itself.
								DatabaseManager.deleteWhere(context, MissionTaskTemplate.class, "FK_MissionTemplate=?", args);
								item.deleteFromContext(context);
							}
							continue;
						}

						// up to date - skip
						dateById.remove(item.id);
					}

					// syncTaskTemplates fetches the remaining ids as jobs and writes them as
					// MissionTemplate rows.
					result = TaskTemplateSync.syncTaskTemplates(context, new ArrayList<>(dateById.keySet()));
				}
				else
				{
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Being static synchronized, concurrent calls lock on the MissionSync class and run one at a
	 * time; no other method here takes that lock.
	 */
	public static synchronized boolean runSync(Context context)
	{
		if (!MissionAlerts.hasMissions(context))
		{
			// nothing to do without missions
			return true;
		}

		boolean result = true;

		// only fetch mission plans when a shift is running
		if (ShiftManager.isShiftStarted())
		{
			// A null date list means the fetch failed; the result is false, but notifications are
			// still refreshed below.
			List<Pair<String, Date>> entries = ServiceLocator.syncInfo.fetchPlanDates();
			if (entries != null)
			{
				result = MissionOccurrenceSync.syncMissionOccurrences(context, entries);
			}
			else
			{
				result = false;
			}
		}
		else
		{
			// Outside a shift, all occurrences and task occurrences are cleared locally and the
			// result stays true.
			DatabaseManager.deleteAllOf(context, MissionOccurrence.class);
			DatabaseManager.deleteAllOf(context, MissionTaskOccurrence.class);
		}

		MissionAlerts.MissionNotifications.refreshMissionNotifications(context, false);

		return result;
	}

	//--------------------------------------------------------------------------------------------------
	// mission occurrence synchronization
	//--------------------------------------------------------------------------------------------------

	public static final class MissionOccurrenceSync
	{
		/**
		 * Reconciles stored MissionOccurrence rows with the server's list of id and date pairs. It
		 * then downloads new or changed occurrences in batches of 30, along with their templates
		 * and task occurrences, and returns false on the first failed fetch or incomplete batch.
		 */
		public static boolean syncMissionOccurrences(Context context, List<Pair<String, Date>> entries)
		{
			boolean result = true;

			// prepare occurrence date lookup
			Map<String, Date> dateById = new HashMap<>();
			for (Pair<String, Date> entry : entries)
			{
				dateById.put(entry.first, entry.second);
			}

			// step 1 -- update or delete existing records

			// iterate over occurrences in database
			for (MissionOccurrence item : DatabaseManager.queryAllWith(context, MissionOccurrence.class, null, null, null))
			{
				// check whether the occurrence is on the server list
				if (dateById.containsKey(item.id))
				{
					// A listed occurrence with the same date is dropped from dateById; one with a
					// different date stays there and is downloaded in step 2.
					Date synced = dateById.get(item.id);

					if (StringUtils.isSameDate(synced, item.stateDate))
					{
						// up to date - skip
						dateById.remove(item.id);
					}
				}
				else
				{
					// Occurrences the server no longer lists are deactivated rather than deleted,
					// and only written when currently active.
					if (item.active)
					{
						// missing on server -- set occurrence to inactive
						item.active = false;
						item.updateFromContext(context);
					}
				}
			}

			// step 2 -- insert outdated or missing records

			int batchSize = 30;
			// Mission occurrences are requested 30 ids per call, and task occurrences
			// (entitlements) 100 per call.
			int taskBatchSize = 100;
			// Batching works on a copy of the pending ids, never on dateById's key set.
			ArrayList<String> remaining = new ArrayList<>(dateById.keySet());
			// The loop runs while ids remain and the previous batch was stored completely: each
			// stored plan is removed from batch, so any id the server did not return leaves batch
			// non-empty and sets result to false.
			ArrayList<String> batch;

			// prepare batches and iterate; stops as soon as a batch was not stored completely
			for (; !remaining.isEmpty() && result; result = batch.isEmpty())
			{
				// copy items into batch around current index
				int size = remaining.size() < batchSize ? remaining.size() : batchSize;
				// size is the smaller of the remaining count and the batch limit, e.g. 45 pending
				// ids give 30, and 12 give 12.
				batch = new ArrayList<>(size);

				// fromIndex starts at the last element and is replaced each round by the index
				// addToBatch returns; addToBatch is called exactly size times.
				for (int fromIndex = remaining.size() - 1, counter = 0; counter < size; counter++)
				{
					fromIndex = ViewInflater.addToBatch(batch, remaining.get(fromIndex), remaining, fromIndex, fromIndex, -1);
				}

				// if nothing to do, skip
				if (batch.isEmpty())
				{
					// continue still runs the loop's update clause, which sets result to true for
					// an empty batch, so the loop goes on.
					continue;
				}

				List<Plan2> synced = ServiceLocator.syncInfo.fetchPlans(batch);
				// A null response aborts the whole sync with false; batches stored earlier stay in
				// the database.
				if (synced == null)
				{
					result = false;
					break;
				}

				// list of templates required
				Set<String> templateIdSet = new HashSet<>();

				// list of task occurrences required
				Set<String> taskIdSet = new HashSet<>();

				for (Plan2 item : synced)
				{
					if (!StringUtils.isBlank(item.missionTemplateId))
					{
						templateIdSet.add(item.missionTemplateId);
					}

					if (item.taskIds != null)
					{
						taskIdSet.addAll(item.taskIds);
					}
				}

				// load or download required templates
				ArrayList<String> templateDownloadIds = new ArrayList<>();
				// One MissionTemplate instance is reused as a probe; loadByStringId returning
				// false marks the id for download.
				MissionTemplate token = new MissionTemplate();

				for (String templateId : templateIdSet)
				{
					// check if the template is currently in the database
					if (!token.loadByStringId(context, templateId))
					{
						// schedule for download
						templateDownloadIds.add(templateId);
					}
				}

				// Missing templates are fetched through syncTaskTemplates, which writes
				// MissionTemplate rows; its failure aborts before any occurrence of this batch is
				// stored.
				if (!TaskTemplateSync.syncTaskTemplates(context, templateDownloadIds))
				{
					result = false;
					break;
				}

				// load or download required task occurrences
				ArrayList<String> taskDownloadIds = new ArrayList<>();
				MissionTaskOccurrence token2 = new MissionTaskOccurrence();

				for (String taskItem : taskIdSet)
				{
					// check if the task occurrence is currently in the database
					if (!token2.loadByStringId(context, taskItem))
					{
						// schedule for download
						taskDownloadIds.add(taskItem);
					}
				}

				// prepare batches for entitlements (tasks) and iterate
				boolean tasksLoaded = true;
				ArrayList<String> batch2;
				// Same batching pattern as the outer loop, with tasksLoaded in place of result and
				// ids removed from batch2 as entitlements are stored.
				for (; !taskDownloadIds.isEmpty() && tasksLoaded; tasksLoaded = batch2.isEmpty())
				{
					// copy items into batch around current index
					int size2 = taskDownloadIds.size() < taskBatchSize ? taskDownloadIds.size() : taskBatchSize;
					batch2 = new ArrayList<>(size2);

					for (int fromIndex = taskDownloadIds.size() - 1, counter = 0;
					     counter < size2; counter++)
					{
						fromIndex = ViewInflater.addToBatch(batch2, taskDownloadIds.get(fromIndex), taskDownloadIds, fromIndex, fromIndex, -1);
					}

					// if nothing to do, skip
					if (batch2.isEmpty())
					{
						continue;
					}

					List<Entitlement> entitlements = ServiceLocator.syncInfo.fetchEntitlements(batch2);
					if (entitlements == null)
					{
						// A failed entitlement fetch leaves tasksLoaded false, which aborts the
						// outer loop below.
						tasksLoaded = false;
						break;
					}

					SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
					db.beginTransaction();

					try
					{
						for (Entitlement entitlement : entitlements)
						{
							MissionTaskOccurrence item = new MissionTaskOccurrence();
							// An existing row is deleted and a fresh object inserted, so every
							// column comes from the server and no local field carries over.
							if (item.findByStringId(db, entitlement.id))
							{
								item.delete(db);
								item = new MissionTaskOccurrence();
							}

							item.id = entitlement.id;
							item.missionTaskTemplateId = entitlement.missionTaskTemplateId;
							item.missionOccurrenceId = entitlement.missionOccurrenceId;
							item.completeDate = entitlement.completeDate;
							item.skipComment = entitlement.skipComment;
							item.skipDate = entitlement.skipDate;
							item.active = entitlement.active;
							item.stateDate = entitlement.stateDate;
							item.insert(db);

							batch2.remove(entitlement.id);
						}

						db.setTransactionSuccessful();
					}
					finally
					{
						db.endTransaction();
					}
				}

				// check that entitlements were properly loaded
				if (!tasksLoaded)
				{
					result = false;
					break;
				}

				// deploy mission occurrences to the database
				SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
				db.beginTransaction();

				try
				{
					for (Plan2 plan : synced)
					{
						MissionOccurrence item = new MissionOccurrence();
						// A new occurrence takes its real start and end dates from the plan; an
						// existing one keeps its stored real dates and only has the plan fields
						// and state date updated.
						if (!item.findByStringId(db, plan.id))
						{
							item.id = plan.id;
							item.missionTemplateId = plan.missionTemplateId;
							item.plannedStartDate = plan.plannedStartDate;
							item.plannedEndDate = plan.plannedEndDate;
							item.active = plan.active;
							item.stateDate = plan.stateDate;
							item.realStartDate = plan.realStartDate;
							item.realEndDate = plan.realEndDate;
							item.insert(db);
						}
						else
						{
							item.missionTemplateId = plan.missionTemplateId;
							item.plannedStartDate = plan.plannedStartDate;
							item.plannedEndDate = plan.plannedEndDate;
							item.active = plan.active;
							item.stateDate = plan.stateDate;
							item.update(db);
						}

						// prepare lookup of valid task ids
						Set<String> validIds = new HashSet<>();
						if (plan.taskIds != null)
						{
							validIds.addAll(plan.taskIds);
						}

						// iterate over stale task occurrences
						for (MissionTaskOccurrence task : DatabaseManager.queryAll(context, MissionTaskOccurrence.class,
								"FK_MissionOccurrence=?", plan.id, null))
						{
							// Stored task occurrences of this plan that the plan no longer lists
							// are deleted; a null taskIds list removes all of them.
							if (!validIds.contains(task.id))
							{
								task.delete(db);
							}
						}

						// Removing each stored plan empties batch when the server returned every
						// requested id, which keeps the outer loop going.
						batch.remove(plan.id);
					}

					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}

			return result;
		}
	}

	//--------------------------------------------------------------------------------------------------

	public static final class TaskTemplateSync
	{
		/**
		 * Downloads jobs for the given ids in batches of 30, first fetching any task templates
		 * they reference, and stores each job as a MissionTemplate row.
		 */
		public static boolean syncTaskTemplates(Context context, ArrayList<String> entries)
		{
			boolean result = true;

			int batchSize = 30;
			// remaining is the caller's list itself, not a copy, so whatever addToBatch does to it
			// is visible to the caller.
			ArrayList<String> remaining = entries;
			// The loop ends on an empty list, a failed fetch, or a batch holding ids the server
			// did not return.
			ArrayList<String> batch;

			// prepare batches and iterate; stops as soon as a batch was not stored completely
			for (; !remaining.isEmpty() && result; result = batch.isEmpty())
			{
				// copy items into batch around current index
				int size = remaining.size() < batchSize ? remaining.size() : batchSize;
				batch = new ArrayList<>(size);

				for (int fromIndex = remaining.size() - 1, counter = 0;
				     counter < size; counter++)
				{
					fromIndex = ViewInflater.addToBatch(batch, remaining.get(fromIndex), remaining, fromIndex, fromIndex, -1);
				}

				// if nothing to do, skip
				if (batch.isEmpty())
				{
					continue;
				}

				List<Job> synced = ServiceLocator.syncInfo.fetchJobs(batch);
				if (synced == null)
				{
					result = false;
					break;
				}

				// prepare required ids
				Set<String> taskIdSet = new HashSet<>();

				for (Job item : synced)
				{
					if (item.taskIds != null)
					{
						taskIdSet.addAll(item.taskIds);
					}
				}

				// load or download required task templates
				ArrayList<String> downloadIds = new ArrayList<>();
				// Referenced task template ids not yet stored are fetched before the templates are
				// written, so a failure here leaves this batch's templates unwritten.
				MissionTaskTemplate token = new MissionTaskTemplate();

				for (String taskItem : taskIdSet)
				{
					// check if the task template is currently in the database
					if (!token.loadByStringId(context, taskItem))
					{
						// schedule for download
						downloadIds.add(taskItem);
					}
				}

				if (!TaskOccurrenceSync.syncTaskOccurrences(context, downloadIds))
				{
					result = false;
					break;
				}

				// deploy templates to the database
				SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
				db.beginTransaction();

				try
				{
					for (Job item : synced)
					{
						MissionTemplate entry = new MissionTemplate();
						// Deleting then inserting replaces the whole row instead of merging into
						// it.
						if (entry.findByStringId(db, item.id))
						{
							entry.delete(db);
							entry = new MissionTemplate();
						}

						entry.id = item.id;
						entry.name = item.name;
						entry.description = item.description;
						entry.startTolerance = item.startTolerance;
						entry.endTolerance = item.endTolerance;
						entry.active = item.active;
						// Job dates are normalized, so they compare with the dates used in
						// syncTemplates.
						entry.stateDate = StringUtils.normalizeDate(item.stateDate);
						entry.insert(db);

						batch.remove(item.id);
					}

					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}

			return result;
		}
	}

	//--------------------------------------------------------------------------------------------------

	public static final class TaskOccurrenceSync
	{
		/**
		 * Downloads ledger entries for the given ids in batches of 100, first fetching the courses
		 * and events they point to, and stores each entry as a MissionTaskTemplate row.
		 */
		public static boolean syncTaskOccurrences(Context context, ArrayList<String> entries)
		{
			boolean result = true;

			int batchSize = 100;
			// As in syncTaskTemplates, the caller's list is used directly.
			ArrayList<String> remaining = entries;
			ArrayList<String> batch;

			// prepare batches and iterate; stops as soon as a batch was not stored completely
			for (; !remaining.isEmpty() && result; result = batch.isEmpty())
			{
				// copy items into batch around current index
				int size = remaining.size() < batchSize ? remaining.size() : batchSize;
				batch = new ArrayList<>(size);

				for (int fromIndex = remaining.size() - 1, counter = 0;
				     counter < size; counter++)
				{
					fromIndex = ViewInflater.addToBatch(batch, remaining.get(fromIndex), remaining, fromIndex, fromIndex, -1);
				}

				// if nothing to do, skip
				if (batch.isEmpty())
				{
					continue;
				}

				List<Ledger> synced = ServiceLocator.syncInfo.fetchLedgerEntries(batch);
				if (synced == null)
				{
					result = false;
					break;
				}

				// prepare required ids
				HashSet<String> eventIdSet = new HashSet<>();
				HashSet<String> courseIdSet = new HashSet<>();
				Set<String> keyIdSet = new HashSet<>();
				Set<String> equipmentIdSet = new HashSet<>();

				for (Ledger item : synced)
				{
					// Entries without an object id need no related download; a null type maps to
					// an empty string, which matches no case.
					if (StringUtils.isBlank(item.objectId))
					{
						continue;
					}

					String typeName = item.type == null ? "" : item.type;
					switch (typeName)
					{
						case "EquipmentCheckIn":
						case "EquipmentCheckOut":
							equipmentIdSet.add(item.objectId);
							break;
						case "KeyCheckIn":
						case "KeyCheckOut":
							keyIdSet.add(item.objectId);
							break;
						case "ActivityReport":
							eventIdSet.add(item.objectId);
							break;
						case "Tour":
							courseIdSet.add(item.objectId);
					}
				}

				// Courses are fetched before events, and both before any row is written, so a
				// failure returns false with this batch unstored.
				if (!CourseSync.fetchMissingCourses(context, courseIdSet))
				{
					result = false;
					break;
				}

				if (!EventSync.downloadEvents(context, eventIdSet))
				{
					result = false;
					break;
				}

				SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
				db.beginTransaction();
				try
				{
					for (Ledger item : synced)
					{
						MissionTaskTemplate entry = new MissionTaskTemplate();
						if (entry.findByStringId(db, item.id))
						{
							entry.delete(db);
							entry = new MissionTaskTemplate();
						}

						entry.id = item.id;
						entry.missionTemplateId = item.missionTemplateId;
						entry.text = item.text;
						entry.mandatory = item.mandatory;
						entry.type = item.type;
						// objectId is stored normalized, and the text state date is parsed and
						// then normalized like the MissionTemplate dates.
						entry.objectId = StringUtils.normalizeId(item.objectId);
						entry.rank = item.rank;
						entry.active = item.active;
						entry.stateDate = StringUtils.normalizeDate(StringUtils.parseDate(item.stateDate));
						entry.insert(db);

						// Ids still left in batch after this loop end the sync with false.
						batch.remove(item.id);
					}

					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}

			return result;
		}
	}
}
