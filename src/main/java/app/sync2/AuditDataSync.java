/*
 * Mirrors server-side audit data into the local SQLite database through ServiceLocator.syncInfo.
 * syncAuditData reconciles the reference tables (centers of operation, domains of expertise,
 * operation categories, properties, vendors, auditors and their link tables): it compares each
 * local row's stateDate with the server's, deletes rows that differ and fetches the rest through
 * the nested store classes. syncAuditTree does the same for audits and then for their change
 * records, non-compliances and actions, first fetching any referenced rows that are missing
 * locally. Each store method consumes the id list it is given, removing every id the server
 * returns, and reports success only when none remain. Steps run in a fixed order and later steps
 * are skipped once one fails, since rows stored later point at rows stored earlier.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.model4.Audit;
import app.model4.AuditChangeRecord;
import app.model4.AuditNonCompliance;
import app.model4.AuditNonComplianceAction;
import app.model4.Auditor;
import app.model4.AuditorCenterOfOperation;
import app.model4.AuditorDomainOfExpertise;
import app.model4.CenterOfOperation;
import app.model4.DomainOfExpertise;
import app.model4.DomainOfExpertiseOperationCategory;
import app.model4.NonComplianceTopicPropertyVendor;
import app.model4.OperationCategory;
import app.model4.Property;
import app.model4.Vendor;
import app.sync.FileCache;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holder for the store classes and the two sync entry points; it declares no fields, so all state
 * lives in the database and in local variables.
 */
public final class AuditDataSync
{
	/**
	 * Stores center-of-operation rows fetched from the server by id.
	 */
	public static final class AuditStore
	{
		/**
		 * Fetches center DTOs for the given ids with getShares and inserts each one not already
		 * stored, all in one transaction. The dates list holds ids and is consumed: each returned
		 * id is removed from it, and the result is true only when it ends up empty. An id the
		 * server omits, or a null reply, therefore gives false. An empty list returns true without
		 * a server call.
		 */
		public static boolean storeAudits(Context context, ArrayList<String> dates)
		{
			boolean success = true;

			if (!dates.isEmpty())
			{
				// A null reply leaves the list untouched, so the emptiness check below turns it
				// into false.
				List<DataStore.Share> centers = ServiceLocator.syncInfo.getShares(dates);
				if (centers != null)
				{
					SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
					dbTransaction.beginTransaction();
					try
					{
						for (DataStore.Share dto : centers)
						{
							CenterOfOperation audit = new CenterOfOperation();
							// Rows already present are left as they are. The callers in this class
							// delete stale rows first or pass only ids missing locally, so only
							// new or changed ids arrive here.
							if (!audit.findByStringId(dbTransaction, dto.id))
							{
								audit.id = dto.id;
								audit.name = dto.name;
								audit.active = dto.active;
								audit.stateDate = dto.stateDate;
								audit.insert(dbTransaction);
							}

							// The id is removed even when the row already existed, since it counts
							// as satisfied either way.
							dates.remove(dto.id);
						}

						// This is reached only when every insert succeeded. An exception skips it,
						// so endTransaction rolls back all inserts while the exception still
						// propagates.
						dbTransaction.setTransactionSuccessful();
					}
					finally
					{
						dbTransaction.endTransaction();
					}
				}

				// Example: with ids [a, b, c] and a reply holding only a and b, c remains in the
				// list and the method returns false.
				success = dates.isEmpty();
			}

			return success;
		}
	}

	/**
	 * Stores domain-of-expertise rows, after first downloading the events their report ids point
	 * to.
	 */
	public static final class AuditItemStore
	{
		/**
		 * Follows the same consume-the-list contract as storeAudits, using getInvites, and adds an
		 * event download step before the insert.
		 */
		public static boolean storeAuditItems(Context context, ArrayList<String> dates)
		{
			boolean success = true;

			if (!dates.isEmpty())
			{
				List<DataStore.Invite> auditItems = ServiceLocator.syncInfo.getInvites(dates);
				if (auditItems != null)
				{
					// Non-blank report ids are gathered first and passed to
					// EventSync.downloadEvents. Domains are inserted only if that succeeds, so a
					// failed download inserts nothing, leaves every id in the list and yields
					// false.
					HashSet<String> noteIds = new HashSet<>();
					for (DataStore.Invite auditItem : auditItems)
					{
						if (!StringUtils.isEmpty(auditItem.reportId))
							noteIds.add(auditItem.reportId);
					}

					if (EventSync.downloadEvents(context, noteIds))
					{
						SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
						dbTransaction.beginTransaction();
						try
						{
							for (DataStore.Invite dto : auditItems)
							{
								DomainOfExpertise item = new DomainOfExpertise();
								if (!item.findByStringId(dbTransaction, dto.id))
								{
									item.id = dto.id;
									item.name = dto.name;
									item.reportId = dto.reportId;
									item.active = dto.active;
									item.stateDate = dto.stateDate;
									item.insert(dbTransaction);
								}

								dates.remove(dto.id);
							}

							dbTransaction.setTransactionSuccessful();
						}
						finally
						{
							dbTransaction.endTransaction();
						}
					}
				}

				success = dates.isEmpty();
			}

			return success;
		}
	}

	/**
	 * Stores operation-category rows.
	 */
	public static final class AuditNoteStore
	{
		/**
		 * Follows the same consume-the-list contract, using getVotes, but keys the lookup, the
		 * insert and the removal on categoryId rather than id.
		 */
		public static boolean storeAuditNotes(Context context, ArrayList<String> dates)
		{
			boolean success = true;

			if (!dates.isEmpty())
			{
				List<DataStore.Vote> auditNotes = ServiceLocator.syncInfo.getVotes(dates);
				if (auditNotes != null)
				{
					SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
					dbTransaction.beginTransaction();
					try
					{
						for (DataStore.Vote dto : auditNotes)
						{
							OperationCategory note = new OperationCategory();
							if (!note.findByStringId(dbTransaction, dto.categoryId))
							{
								note.categoryId = dto.categoryId;
								note.name = dto.name;
								note.active = dto.active;
								note.stateDate = dto.stateDate;
								note.insert(dbTransaction);
							}

							dates.remove(dto.categoryId);
						}

						dbTransaction.setTransactionSuccessful();
					}
					finally
					{
						dbTransaction.endTransaction();
					}
				}

				success = dates.isEmpty();
			}

			return success;
		}
	}

	/**
	 * Stores property rows, which carry a centerOfOperationId and a street address.
	 */
	public static final class AuditTaskStore
	{
		/**
		 * Follows the same consume-the-list contract, using getPhotos. syncAuditData and
		 * syncAuditTree both store centers before properties.
		 */
		public static boolean storeAuditTasks(Context context, ArrayList<String> dates)
		{
			boolean success = true;

			if (!dates.isEmpty())
			{
				List<DataStore.Photo> auditTasks = ServiceLocator.syncInfo.getPhotos(dates);
				if (auditTasks != null)
				{
					SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
					dbTransaction.beginTransaction();
					try
					{
						for (DataStore.Photo dto : auditTasks)
						{
							Property task = new Property();
							if (!task.findByStringId(dbTransaction, dto.id))
							{
								task.id = dto.id;
								task.name = dto.name;
								task.centerOfOperationId = dto.centerOfOperationId;
								task.streetAddress = dto.streetAddress;
								task.active = dto.active;
								task.stateDate = dto.stateDate;
								task.insert(dbTransaction);
							}

							dates.remove(dto.id);
						}

						dbTransaction.setTransactionSuccessful();
					}
					finally
					{
						dbTransaction.endTransaction();
					}
				}

				success = dates.isEmpty();
			}

			return success;
		}
	}

	/**
	 * Stores vendor rows and fills in vendors that are referenced but not yet present locally.
	 */
	public static final class NonComplianceStore
	{
		/**
		 * Follows the same consume-the-list contract, using getMessages. The result is true only
		 * when every requested id came back.
		 */
		public static boolean fetchBatch(Context context, ArrayList<String> ids)
		{
			boolean success = true;

			if (!ids.isEmpty())
			{
				List<DataStore.Message2> messages = ServiceLocator.syncInfo.getMessages(ids);
				if (messages != null)
				{
					SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
					dbTransaction.beginTransaction();
					try
					{
						for (DataStore.Message2 dto : messages)
						{
							Vendor topic = new Vendor();
							if (!topic.findByStringId(dbTransaction, dto.id))
							{
								topic.id = dto.id;
								topic.name = dto.name;
								topic.active = dto.active;
								topic.stateDate = dto.stateDate;
								topic.insert(dbTransaction);
							}

							ids.remove(dto.id);
						}

						dbTransaction.setTransactionSuccessful();
					}
					finally
					{
						dbTransaction.endTransaction();
					}
				}

				success = ids.isEmpty();
			}

			return success;
		}

		/**
		 * Checks each id against the local Vendor table and requests the ones not found, in
		 * batches of up to 50, stopping at the first batch that fails. The ids set is only read,
		 * never changed. One Vendor object is reused for every lookup because only the boolean
		 * from loadByStringId matters. With nothing missing, the method returns true without a
		 * server call.
		 */
		public static boolean fetchMissingInBatches(Context context, HashSet<String> ids)
		{
			ArrayList<String> missingIds = new ArrayList<>();
			Vendor topic = new Vendor();
			for (String id : ids)
			{
				if (!topic.loadByStringId(context, id))
					missingIds.add(id);
			}

			boolean success = true;
			// The loop ends when the missing list is empty or when a batch reports failure.
			while (!missingIds.isEmpty() && success)
			{
				int j = 0;
				// n is the batch size, capped at what is left: with 70 missing ids n is 50, and
				// with 20 it is 20. Each batch is built from the end of the list through
				// ViewInflater.fillBatch, whose returned index feeds the next pick.
				int n = 50;
				if (missingIds.size() < n)
					n = missingIds.size();

				ArrayList<String> missingIds2 = new ArrayList<>(n);

				for (int index = missingIds.size() - 1; j < n; j++)
				{
					String id = missingIds.get(index);
					index = ViewInflater.fillBatch(missingIds2, id, missingIds, index, index,-1);
				}

				// fetchBatch consumes missingIds2, so whether that list ends up empty decides
				// success.
				success = NonComplianceStore.fetchBatch(context, missingIds2);
			}

			return success;
		}
	}

	/**
	 * Stores auditor rows and fills in auditors that are referenced but missing locally.
	 */
	public static final class AuditSiteStore
	{
		/**
		 * Follows the same consume-the-list contract, using getAttempts, and copies first and last
		 * names.
		 */
		public static boolean fetchSiteBatch(Context context, ArrayList<String> ids)
		{
			boolean success = true;

			if (!ids.isEmpty())
			{
				List<DataStore.Attempt> auditors = ServiceLocator.syncInfo.getAttempts(ids);
				if (auditors != null)
				{
					SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
					dbTransaction.beginTransaction();
					try
					{
						for (DataStore.Attempt dto : auditors)
						{
							Auditor auditor = new Auditor();
							if (!auditor.findByStringId(dbTransaction, dto.id))
							{
								auditor.id = dto.id;
								auditor.firstname = dto.firstname;
								auditor.lastname = dto.lastname;
								auditor.active = dto.active;
								auditor.stateDate = dto.stateDate;
								auditor.insert(dbTransaction);
							}

							ids.remove(dto.id);
						}

						dbTransaction.setTransactionSuccessful();
					}
					finally
					{
						dbTransaction.endTransaction();
					}
				}

				success = ids.isEmpty();
			}

			return success;
		}

		/**
		 * Works like NonComplianceStore.fetchMissingInBatches but for auditors, with batches of up
		 * to 50. syncAuditTree calls it before storing audits, change records, non-compliances and
		 * actions, since each of those names auditors.
		 */
		public static boolean fetchMissingSites(Context context, HashSet<String> ids)
		{
			ArrayList<String> missingIds = new ArrayList<>();
			Auditor auditor = new Auditor();
			for (String id : ids)
			{
				if (!auditor.loadByStringId(context, id))
					missingIds.add(id);
			}

			boolean success = true;
			while (!missingIds.isEmpty() && success)
			{
				int j = 0;
				int n = 50;
				if (missingIds.size() < n)
					n = missingIds.size();

				ArrayList<String> missingIds2 = new ArrayList<>(n);

				for (int index = missingIds.size() - 1; j < n; j++)
				{
					String id = missingIds.get(index);
					index = ViewInflater.fillBatch(missingIds2, id, missingIds, index, index,-1);
				}

				success = AuditSiteStore.fetchSiteBatch(context, missingIds2);
			}

			return success;
		}
	}

	/**
	 * Keeps local audits and their child rows in line with the server.
	 */
	public static final class AuditTreeSync
	{
		/**
		 * Deletes stale audits with their children and downloads missing audits together with
		 * every row they reference. It then reconciles their change records, non-compliances and
		 * actions, fetching them in batches of 40. It returns false when the snapshot list is
		 * null, when the server omits a requested audit or child, or when a dependency fetch
		 * fails. On a failure after audits were inserted, the audits just downloaded are deleted
		 * again together with their children.
		 */
		public static boolean syncAuditTree(Context context)
		{
			boolean success = true;
			List<Pair<String, Date>> auditStates = ServiceLocator.syncInfo.getSnapshots();
			// A null snapshot list skips everything and makes the result false, leaving the local
			// tables untouched.
			if (auditStates != null)
			{
				// Maps audit id to the server's stateDate. The entries still left after the loop
				// below are the audits to download.
				HashMap<String, Date> updates = new HashMap<>();
				for (Pair<String, Date> pair : auditStates)
					updates.put(pair.first, pair.second);

				ArrayList<Audit> audits = DatabaseManager.queryAllWith(context, Audit.class, null, null, null);
				for (Audit audit : audits)
				{
					String auditId = audit.id;
					// A local audit whose date doesn't match the server's entry, as judged by
					// StringUtils.isSameDate, is removed. Its id stays in the map, so the audit is
					// downloaded again.
					if (!StringUtils.isSameDate(updates.get(auditId), audit.stateDate))
					{
						// Children are deleted first. Change records go first, then actions. The
						// action query finds its rows through AuditNonCompliance, so it must run
						// before the non-compliances are deleted. The non-compliances come next,
						// and the audit itself last.
						if (!StringUtils.isEmpty(auditId))
							DatabaseManager.deleteWhere(context, AuditChangeRecord.class, "FK_Audit=?", new String[] { auditId });

						if (!StringUtils.isEmpty(auditId))
							DatabaseManager.deleteWhere(context, AuditNonComplianceAction.class, "FK_AuditNonCompliance IN " +
									"(SELECT Id FROM AuditNonCompliance WHERE FK_Audit=?)", new String[] { auditId });

						if (!StringUtils.isEmpty(auditId))
							DatabaseManager.deleteWhere(context, AuditNonCompliance.class, "FK_Audit=?", new String[] { auditId });

						audit.deleteFromContext(context);
						continue;
					}

					// A matching audit is up to date, so it is dropped from the download set.
					updates.remove(auditId);
				}

				// auditIds doubles as a checklist: each audit inserted below is removed from it,
				// and anything left means failure.
				ArrayList<String> auditIds = new ArrayList<>(updates.keySet());
				if (!auditIds.isEmpty())
				{
					List<DataStore.Document> auditStuff = ServiceLocator.syncInfo.getDocuments(auditIds);
					// These collect, per downloaded audit id, the server's (child id, stateDate)
					// lists for change records and non-compliances. They stay empty when the
					// document fetch returns null.
					HashMap<String, List<Pair<String, Date>>> changeRecords = new HashMap<>();
					HashMap<String, List<Pair<String, Date>>> nonCompliances = new HashMap<>();

					if (auditStuff != null)
					{
						HashSet<String> auditorIds = new HashSet<>();
						HashSet<String> centerIds = new HashSet<>();
						HashSet<String> domainIds = new HashSet<>();
						HashSet<String> photoIds = new HashSet<>();
						HashSet<String> topicIds = new HashSet<>();
						HashSet<String> noteIds = new HashSet<>();
						// Referenced ids are gathered so that each dependency table can be filled
						// before any audit row points at it.
						for (DataStore.Document dto : auditStuff)
						{
							if (!StringUtils.isEmpty(dto.auditorId))
								auditorIds.add(dto.auditorId);

							if (!StringUtils.isEmpty(dto.centerOfOperationId))
								centerIds.add(dto.centerOfOperationId);

							if (!StringUtils.isEmpty(dto.domainOfExpertiseId))
								domainIds.add(dto.domainOfExpertiseId);

							if (!StringUtils.isEmpty(dto.propertyId))
								photoIds.add(dto.propertyId);

							if (!StringUtils.isEmpty(dto.vendorId))
								topicIds.add(dto.vendorId);

							if (!StringUtils.isEmpty(dto.operationCategoryId))
								noteIds.add(dto.operationCategoryId);
						}

						// Dependencies are fetched in a fixed order: auditors, centers, domains,
						// properties, vendors, then operation categories. Each step runs only if
						// the earlier ones succeeded, and audits are inserted only if all of them
						// did.
						success = AuditSiteStore.fetchMissingSites(context, auditorIds);
						if (success)
						{
							ArrayList<String> missingIds = new ArrayList<>();
							CenterOfOperation center = new CenterOfOperation();
							for (String id : centerIds)
							{
								if (!center.loadByStringId(context, id))
									missingIds.add(id);
							}

							// success is reset here because the enclosing check already proved it
							// true. From this point the loop carries the batch result.
							success = true;
							while (!missingIds.isEmpty() && success)
							{
								int j = 0;
								int n = 50;
								if (missingIds.size() < n)
									n = missingIds.size();

								ArrayList<String> missingIds2 = new ArrayList<>(n);

								for (int index = missingIds.size() - 1; j < n; j++)
								{
									String id = missingIds.get(index);
									index = ViewInflater.fillBatch(missingIds2, id, missingIds, index, index,-1);
								}

								// Center rows are stored by AuditStore.storeAudits, which consumes
								// each batch.
								success = AuditStore.storeAudits(context, missingIds2);
							}
						}

						if (success)
						{
							ArrayList<String> missingIds = new ArrayList<>();
							DomainOfExpertise domain = new DomainOfExpertise();
							for (String id : domainIds)
							{
								if (!domain.loadByStringId(context, id))
									missingIds.add(id);
							}

							success = true;
							while (!missingIds.isEmpty() && success)
							{
								int j = 0;
								int n = 50;
								if (missingIds.size() < n)
									n = missingIds.size();

								ArrayList<String> missingIds2 = new ArrayList<>(n);

								for (int index = missingIds.size() - 1; j < n; j++)
								{
									String id = missingIds.get(index);
									index = ViewInflater.fillBatch(missingIds2, id, missingIds, index, index,-1);
								}

								success = AuditItemStore.storeAuditItems(context, missingIds2);
							}
						}

						if (success)
						{
							ArrayList<String> missingIds = new ArrayList<>();
							Property photo = new Property();
							for (String id : photoIds)
							{
								if (!photo.loadByStringId(context, id))
									missingIds.add(id);
							}

							success = true;
							while (!missingIds.isEmpty() && success)
							{
								int j = 0;
								// Properties, and operation categories further down, are requested
								// in batches of 20 rather than 50.
								int n = 20;
								if (missingIds.size() < n)
									n = missingIds.size();

								ArrayList<String> missingIds2 = new ArrayList<>(n);

								for (int index = missingIds.size() - 1; j < n; j++)
								{
									String id = missingIds.get(index);
									index = ViewInflater.fillBatch(missingIds2, id, missingIds, index, index,-1);
								}

								success = AuditTaskStore.storeAuditTasks(context, missingIds2);
							}
						}

						// Vendors go through NonComplianceStore.fetchMissingInBatches, which does
						// its own local check and batching.
						if (success)
							success = NonComplianceStore.fetchMissingInBatches(context, topicIds);

						if (success)
						{
							ArrayList<String> missingIds = new ArrayList<>();
							OperationCategory note = new OperationCategory();
							for (String id : noteIds)
							{
								if (!note.loadByStringId(context, id))
									missingIds.add(id);
							}

							success = true;
							while (!missingIds.isEmpty() && success)
							{
								int j = 0;
								int n = 20;
								if (missingIds.size() < n)
									n = missingIds.size();

								ArrayList<String> missingIds2 = new ArrayList<>(n);

								for (int index = missingIds.size() - 1; j < n; j++)
								{
									String id = missingIds.get(index);
									index = ViewInflater.fillBatch(missingIds2, id, missingIds, index, index,-1);
								}

								success = AuditNoteStore.storeAuditNotes(context, missingIds2);
							}
						}

						if (success)
						{
							SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
							dbTransaction.beginTransaction();
							try
							{
								for (DataStore.Document dto : auditStuff)
								{
									Audit audit = new Audit();
									// Existing audit rows are kept. Stale ones were deleted above,
									// so a row found here already matches the server.
									if (!audit.findByStringId(dbTransaction, dto.id))
									{
										audit.id = dto.id;
										audit.type = dto.type;
										audit.plannedStartDate = dto.plannedStartDate;
										audit.plannedEndDate = dto.plannedEndDate;
										audit.realStartDate = dto.realStartDate;
										audit.realEndDate = dto.realEndDate;
										audit.closingDate = dto.closingDate;
										audit.isClosed = dto.isClosed;
										audit.auditorId = dto.auditorId;
										audit.centerOfOperationId = dto.centerOfOperationId;
										audit.domainOfExpertiseId = dto.domainOfExpertiseId;
										audit.propertyId = dto.propertyId;
										audit.vendorId = dto.vendorId;
										audit.operationCategoryId = dto.operationCategoryId;
										audit.eventOccurrenceId = dto.eventOccurrenceId;
										audit.progressPercent = dto.progressPercent;
										audit.active = dto.active;
										audit.stateDate = dto.stateDate;
										audit.insert(dbTransaction);
									}

									// Child state lists are recorded for each returned audit, and
									// its id is ticked off auditIds.
									changeRecords.put(dto.id, dto.changeRecordStates);
									nonCompliances.put(dto.id, dto.nonComplianceStates);
									auditIds.remove(dto.id);
								}

								dbTransaction.setTransactionSuccessful();
							}
							finally
							{
								dbTransaction.endTransaction();
							}
						}
					}

					// This overrides the dependency result. If a dependency or the document fetch
					// failed, no audits were inserted, auditIds is still full, and the result is
					// false.
					success = auditIds.isEmpty();
					if (success)
					{
						// Flattens the per-audit lists into two maps: child id to stateDate, and
						// child id to parent audit id. The second map is the download queue and
						// supplies auditId for each inserted record. Example: audit A listing
						// changes c1 and c2 gives changeUpdates {c1, c2} and auditIdParents {c1→A,
						// c2→A}.
						HashMap<String, Date> changeUpdates = new HashMap<>();
						HashMap<String, String> auditIdParents = new HashMap<>();
						for (Map.Entry<String, List<Pair<String, Date>>> pair : changeRecords.entrySet())
						{
							for (Pair<String, Date> pair2 : pair.getValue())
							{
								String changeId = pair2.first;
								changeUpdates.put(changeId, pair2.second);
								auditIdParents.put(changeId, pair.getKey());
							}
						}

						ArrayList<AuditChangeRecord> changeRecords2 = DatabaseManager.queryAllWith(context, AuditChangeRecord.class, null, null, null);
						for (AuditChangeRecord changeRecord : changeRecords2)
						{
							String changeId = changeRecord.id;
							if (changeRecords.containsKey(changeId))
							{
								// A record whose stored date differs from the server's is deleted
								// and stays queued for download. Otherwise it is dropped from both
								// maps so it isn't fetched again.
								if (!StringUtils.isSameDate(changeUpdates.get(changeId), changeRecord.stateDate))
								{
									changeRecord.deleteFromContext(context);
									continue;
								}

								changeUpdates.remove(changeId);
								auditIdParents.remove(changeId);
							}
						}

						success = true;
						// Drains the queue in batches of up to 40: 95 queued ids give batches of
						// 40, 40 and 15.
						while (!auditIdParents.isEmpty() && success)
						{
							int j = 0;
							int n = 40;
							if (auditIdParents.size() < n)
								n = auditIdParents.size();

							HashMap<String, String> auditIdParents2 = new HashMap<>(n);

							// Entries are copied first and removed from auditIdParents in a
							// separate loop. Removing through the map while its entry iterator is
							// open would make the next call to next() throw
							// ConcurrentModificationException.
							Iterator<Map.Entry<String, String>> iterator = auditIdParents.entrySet().iterator();
							while (j < n)
							{
								Map.Entry<String, String> pair = iterator.next();
								auditIdParents2.put(pair.getKey(), pair.getValue());
								j++;
							}

							for (String changeId : auditIdParents2.keySet())
								auditIdParents.remove(changeId);

							if (!auditIdParents2.isEmpty())
							{
								ArrayList<String> auditChangeIds = new ArrayList<>(auditIdParents2.keySet());
								// Fetches the change-record DTOs for this batch.
								List<DataStore.Cart> changeStuff = ServiceLocator.syncInfo.getEvents(auditChangeIds);
								if (changeStuff != null)
								{
									HashSet<String> auditorIds = new HashSet<>();
									for (DataStore.Cart dto : changeStuff)
									{
										if (!StringUtils.isEmpty(dto.auditorId))
											auditorIds.add(dto.auditorId);
									}

									// Auditors named by the change records are fetched before the
									// records that refer to them are inserted.
									success = AuditSiteStore.fetchMissingSites(context, auditorIds);
									if (success)
									{
										SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
										dbTransaction.beginTransaction();
										try
										{
											for (DataStore.Cart dto : changeStuff)
											{
												// Only DTOs belonging to the current batch are
												// stored; anything else in the reply is ignored.
												if (auditIdParents2.containsKey(dto.id))
												{
													AuditChangeRecord changeRecord = new AuditChangeRecord();
													if (!changeRecord.findByStringId(dbTransaction, dto.id))
													{
														changeRecord.id = dto.id;
														// The parent audit id comes from the queue map, not
														// from the DTO.
														changeRecord.auditId = auditIdParents2.get(changeRecord.id);
														changeRecord.stateDate = dto.stateDate;
														changeRecord.fieldName = dto.fieldName;
														changeRecord.fromValue = dto.fromValue;
														changeRecord.toValue = dto.toValue;
														changeRecord.actionType = dto.actionType;
														changeRecord.auditorId = dto.auditorId;
														changeRecord.insert(dbTransaction);
													}

													auditIdParents2.remove(dto.id);
												}
											}

											dbTransaction.setTransactionSuccessful();
										}
										finally
										{
											dbTransaction.endTransaction();
										}
									}
								}

								// Any batch id the server didn't return, a null reply or a failed
								// auditor fetch ends the loop with false.
								success = auditIdParents2.isEmpty();
							}
						}

						if (success)
						{
							// Non-compliances reuse auditIdParents as their queue, rebuilt from
							// the nonCompliances lists, and go through the same date check against
							// local rows.
							HashMap<String, Date> nonComplianceUpdates = new HashMap<>();
							auditIdParents = new HashMap<>();
							for (Map.Entry<String, List<Pair<String, Date>>> pair : nonCompliances.entrySet())
							{
								for (Pair<String, Date> pair2 : pair.getValue())
								{
									String nonComplianceId = pair2.first;
									nonComplianceUpdates.put(nonComplianceId, pair2.second);
									auditIdParents.put(nonComplianceId, pair.getKey());
								}
							}

							ArrayList<AuditNonCompliance> nonCompliance = DatabaseManager.queryAllWith(context, AuditNonCompliance.class, null, null, null);
							for (AuditNonCompliance nonCompliance1 : nonCompliance)
							{
								String nonComplianceId = nonCompliance1.id;
								if (nonComplianceUpdates.containsKey(nonComplianceId))
								{
									if (!StringUtils.isSameDate(nonComplianceUpdates.get(nonComplianceId), nonCompliance1.stateDate))
									{
										nonCompliance1.deleteFromContext(context);
										continue;
									}

									nonComplianceUpdates.remove(nonComplianceId);
									auditIdParents.remove(nonComplianceId);
								}
							}

							// success is already true here, as the enclosing check required. It is
							// not reset inside the loop, so one failed batch stops the rest.
							while (!auditIdParents.isEmpty() && success)
							{
								int j = 0;
								int n = 40;
								if (auditIdParents.size() < n)
									n = auditIdParents.size();

								HashMap<String, String> auditIdParents2 = new HashMap<>(n);

								Iterator<Map.Entry<String, String>> iterator = auditIdParents.entrySet().iterator();
								while (j < n)
								{
									Map.Entry<String, String> pair = iterator.next();
									auditIdParents2.put(pair.getKey(), pair.getValue());
									j++;
								}

								for (String nonComplianceId : auditIdParents2.keySet())
									auditIdParents.remove(nonComplianceId);

								if (!auditIdParents2.isEmpty())
								{
									ArrayList<String> nonComplianceIds = new ArrayList<>(auditIdParents2.keySet());
									// Fetches the non-compliance DTOs for this batch.
									// actionUpdates then collects each one's action state list.
									List<DataStore.Step> steps = ServiceLocator.syncInfo.getSteps(nonComplianceIds);

									HashMap<String, List<Pair<String, Date>>> actionUpdates = new HashMap<>();
									if (steps != null)
									{
										HashSet<String> auditorIds = new HashSet<>();
										HashSet<String> auditTaskIds = new HashSet<>();
										// Each step can name a creator auditor, an assigned
										// auditor and a vendor, and all of them are fetched before
										// the insert. Picture URLs are passed to
										// FileCache.ensurePostFile as they are seen, whether or
										// not the later inserts succeed.
										for (DataStore.Step dto : steps)
										{
											if (!StringUtils.isEmpty(dto.creatorAuditorId))
												auditorIds.add(dto.creatorAuditorId);

											if (!StringUtils.isEmpty(dto.assignedAuditorId))
												auditorIds.add(dto.assignedAuditorId);

											if (!StringUtils.isEmpty(dto.vendorId))
												auditTaskIds.add(dto.vendorId);

											if (!StringUtils.isEmpty(dto.pictureUrl))
												FileCache.ensurePostFile(context, dto.pictureUrl);
										}

										// Auditors are fetched first, then the vendor ids gathered
										// in auditTaskIds are checked against the Vendor table.
										// Either failure skips the insert, leaving the batch
										// unconsumed.
										success = AuditSiteStore.fetchMissingSites(context, auditorIds);
										if (success)
											success = NonComplianceStore.fetchMissingInBatches(context, auditTaskIds);

										if (success)
										{
											SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
											dbTransaction.beginTransaction();
											try
											{
												for (DataStore.Step dto : steps)
												{
													if (auditIdParents2.containsKey(dto.id))
													{
														AuditNonCompliance nonCompliance1 = new AuditNonCompliance();
														if (!nonCompliance1.findByStringId(dbTransaction, dto.id))
														{
															nonCompliance1.id = dto.id;
															nonCompliance1.auditId = auditIdParents2.get(nonCompliance1.id);
															nonCompliance1.creatorAuditorId = dto.creatorAuditorId;
															nonCompliance1.createDate = dto.createDate;
															nonCompliance1.status = dto.status;
															nonCompliance1.eventFieldValue = dto.eventFieldValue;
															nonCompliance1.subFormCaption = dto.subFormCaption;
															nonCompliance1.eventFieldName = dto.eventFieldName;
															nonCompliance1.comment = dto.comment;
															nonCompliance1.pictureUrl = dto.pictureUrl;
															nonCompliance1.awsVideo = dto.awsVideo;
															nonCompliance1.vendorId = dto.vendorId;
															nonCompliance1.isAssignedToVendor = dto.isAssignedToVendor;
															nonCompliance1.assignedAuditorId = dto.assignedAuditorId;
															nonCompliance1.active = dto.active;
															nonCompliance1.stateDate = dto.stateDate;
															nonCompliance1.insert(dbTransaction);
														}

														// The step's action state list is kept per
														// non-compliance id and drives the action sync for
														// this batch only.
														actionUpdates.put(dto.id, dto.actionStates);
														auditIdParents2.remove(dto.id);
													}
												}

												dbTransaction.setTransactionSuccessful();
											}
											finally
											{
												dbTransaction.endTransaction();
											}
										}
									}

									// Anything left in the batch means a missing reply or DTO, or
									// a dependency failure. In that case the action sync is
									// skipped.
									success = auditIdParents2.isEmpty();
									if (success)
									{
										// Uses the same flattening as for change records, but the
										// parent is the non-compliance id. Actions are therefore
										// reconciled once per batch of non-compliances.
										HashMap<String, Date> actionUpdates2 = new HashMap<>();
										HashMap<String, String> actionIdParents = new HashMap<>();
										for (Map.Entry<String, List<Pair<String, Date>>> pair : actionUpdates.entrySet())
										{
											for (Pair<String, Date> pair2 : pair.getValue())
											{
												String actionId = pair2.first;
												actionUpdates2.put(actionId, pair2.second);
												actionIdParents.put(actionId, pair.getKey());
											}
										}

										ArrayList<AuditNonComplianceAction> actions = DatabaseManager.queryAllWith(context, AuditNonComplianceAction.class, null, null, null);
										for (AuditNonComplianceAction action : actions)
										{
											String actionId = action.id;
											if (actionUpdates2.containsKey(actionId))
											{
												if (!StringUtils.isSameDate(actionUpdates2.get(actionId), action.stateDate))
												{
													action.deleteFromContext(context);
													continue;
												}

												actionUpdates2.remove(actionId);
												actionIdParents.remove(actionId);
											}
										}

										success = true;
										// Drains the action queue in batches of up to 40, copying
										// before removing for the same iterator reason as above.
										while (!actionIdParents.isEmpty() && success)
										{
											int j2 = 0;
											int n2 = 40;
											if (actionIdParents.size() < n2)
												n2 = actionIdParents.size();

											HashMap<String, String> actionIdParents2 = new HashMap<>(n2);

											Iterator<Map.Entry<String, String>> iterator2 = actionIdParents.entrySet().iterator();
											while (j2 < n2)
											{
												Map.Entry<String, String> pair = iterator2.next();
												actionIdParents2.put(pair.getKey(), pair.getValue());
												j2++;
											}

											for (String actionId : actionIdParents2.keySet())
												actionIdParents.remove(actionId);

											if (!actionIdParents2.isEmpty())
											{
												ArrayList<String> actionIds = new ArrayList<>(actionIdParents2.keySet());
												// Fetches the action DTOs for this batch, gathering
												// their auditors and picture URLs before any insert.
												List<DataStore.Event2> actionStuff = ServiceLocator.syncInfo.getEvents2(actionIds);
												if (actionStuff != null)
												{
													HashSet<String> auditorIds = new HashSet<>();
													for (DataStore.Event2 dto : actionStuff)
													{
														if (!StringUtils.isEmpty(dto.actionAuditorId))
															auditorIds.add(dto.actionAuditorId);

														if (!StringUtils.isEmpty(dto.pictureUrl))
															FileCache.ensurePostFile(context, dto.pictureUrl);
													}

													success = AuditSiteStore.fetchMissingSites(context, auditorIds);
													if (success)
													{
														SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
														dbTransaction.beginTransaction();
														try
														{
															for (DataStore.Event2 dto : actionStuff)
															{
																if (actionIdParents2.containsKey(dto.id))
																{
																	AuditNonComplianceAction action = new AuditNonComplianceAction();
																	if (!action.findByStringId(dbTransaction, dto.id))
																	{
																		action.id = dto.id;
																		// The parent non-compliance id comes from the queue
																		// map, not from the DTO.
																		action.auditNonComplianceId = actionIdParents2.get(action.id);
																		action.comment = dto.comment;
																		action.pictureUrl = dto.pictureUrl;
																		action.awsVideo = dto.awsVideo;
																		action.isPrivate = dto.isPrivate;
																		action.actionDate = dto.actionDate;
																		action.actionAuditorId = dto.actionAuditorId;
																		action.active = dto.active;
																		action.stateDate = dto.stateDate;
																		action.insert(dbTransaction);
																	}

																	actionIdParents2.remove(dto.id);
																}
															}

															dbTransaction.setTransactionSuccessful();
														}
														finally
														{
															dbTransaction.endTransaction();
														}
													}
												}

												// The server must return every queued action id;
												// otherwise this batch fails.
												success = actionIdParents2.isEmpty();
											}
										}

										// When action syncing fails, each non-compliance from this
										// step batch that exists locally is deleted together with
										// its actions. success stays false, which ends the outer
										// loop and leads to the audit cleanup below.
										if (!success)
										{
											for (DataStore.Step dto : steps)
											{
												AuditNonCompliance nonCompliance1 = new AuditNonCompliance();
												if (nonCompliance1.loadByStringId(context, dto.id))
												{
													String nonComplianceId = dto.id;
													// Actions are deleted before their non-compliance,
													// matching the child-first order used elsewhere.
													if (!StringUtils.isEmpty(nonComplianceId))
														DatabaseManager.deleteWhere(context, AuditNonComplianceAction.class, "FK_AuditNonCompliance=?", new String[]{nonComplianceId});

													nonCompliance1.deleteFromContext(context);
												}
											}
										}
									}
								}
							}
						}

						// Any failure after the audits were inserted deletes each downloaded audit
						// that is present, together with its children, in the same order as the
						// stale-audit cleanup.
						if (!success)
						{
							/**
							 * Remove Audit Change Records and Audit Non Compliance
							 */
							for (DataStore.Document dto : auditStuff)
							{
								Audit audit = new Audit();
								if (audit.loadByStringId(context, dto.id))
								{
									String auditId = dto.id;
									if (!StringUtils.isEmpty(auditId))
										DatabaseManager.deleteWhere(context, AuditChangeRecord.class, "FK_Audit=?", new String[] { auditId });

									auditId = dto.id;
									if (!StringUtils.isEmpty(auditId))
										DatabaseManager.deleteWhere(context, AuditNonComplianceAction.class, "FK_AuditNonCompliance IN " +
												"(SELECT Id FROM AuditNonCompliance WHERE FK_Audit=?)", new String[] { auditId });

									auditId = dto.id;
									if (!StringUtils.isEmpty(auditId))
										DatabaseManager.deleteWhere(context, AuditNonCompliance.class, "FK_Audit=?", new String[] { auditId });

									audit.deleteFromContext(context);
								}
							}
						}
					}
				}
			}
			else
				success = false;

			return success;
		}
	}

	/**
	 * Reconciles the reference tables listed in the server status index, then the auditors and
	 * their center and domain links. Later steps are skipped once a step fails, and a null index
	 * returns false with no changes. Most tables follow one scheme: map server ids to stateDates,
	 * delete local rows whose date doesn't match, drop matching ids, then fetch the remaining ids
	 * through the matching store method.
	 */
	public static boolean syncAuditData(Context context)
	{
		boolean success = false;
		DataStore.Index index = ServiceLocator.syncInfo.getStatus();
		if (index != null)
		{
			success = true;

			// A null list skips that table and keeps the current success value.
			ArrayList<Pair<String, Date>> centers = index.centerOfOperations;
			if (centers != null)
			{
				HashMap<String, Date> updates = new HashMap<>();
				for (Pair<String, Date> pair : centers)
					updates.put(pair.first, pair.second);

				ArrayList<CenterOfOperation> audits = DatabaseManager.queryAllWith(context, CenterOfOperation.class, null, null, null);
				for (CenterOfOperation audit : audits)
				{
					String auditId = audit.id;
					// Example: with server {c1: d1, c2: d2} and local rows c1 (d1) and c3, c1 is
					// kept and dropped from updates, and c3 is deleted when isSameDate reports a
					// mismatch. Only c2 is then requested.
					if (!StringUtils.isSameDate(updates.get(auditId), audit.stateDate))
					{
						audit.deleteFromContext(context);
						continue;
					}

					updates.remove(auditId);
				}

				// A fresh list is passed because storeAudits consumes it.
				success = AuditStore.storeAudits(context, new ArrayList<>(updates.keySet()));
			}

			if (success)
			{
				ArrayList<Pair<String, Date>> auditItems = index.domainsOfExpertise;
				if (auditItems != null)
				{
					HashMap<String, Date> updates = new HashMap<>();
					for (Pair<String, Date> pair : auditItems)
						updates.put(pair.first, pair.second);

					ArrayList<DomainOfExpertise> items = DatabaseManager.queryAllWith(context, DomainOfExpertise.class, null, null, null);
					for (DomainOfExpertise item : items)
					{
						String itemId = item.id;
						if (!StringUtils.isSameDate(updates.get(itemId), item.stateDate))
						{
							item.deleteFromContext(context);
							continue;
						}

						updates.remove(itemId);
					}

					success = AuditItemStore.storeAuditItems(context, new ArrayList<>(updates.keySet()));
				}
			}

			if (success)
			{
				ArrayList<Pair<String, Date>> auditNotes = index.operationCategories;
				if (auditNotes != null)
				{
					HashMap<String, Date> updates = new HashMap<>();
					for (Pair<String, Date> pair : auditNotes)
						updates.put(pair.first, pair.second);

					ArrayList<OperationCategory> notes = DatabaseManager.queryAllWith(context, OperationCategory.class, null, null, null);
					for (OperationCategory note : notes)
					{
						// Operation categories are matched on categoryId, the same key that
						// AuditNoteStore uses.
						String noteId = note.categoryId;
						if (!StringUtils.isSameDate(updates.get(noteId), note.stateDate))
						{
							note.deleteFromContext(context);
							continue;
						}

						updates.remove(noteId);
					}

					success = AuditNoteStore.storeAuditNotes(context, new ArrayList<>(updates.keySet()));
				}
			}

			if (success)
			{
				ArrayList<Pair<String, Date>> auditTasks = index.properties;
				if (auditTasks != null)
				{
					HashMap<String, Date> updates = new HashMap<>();
					for (Pair<String, Date> pair : auditTasks)
						updates.put(pair.first, pair.second);

					ArrayList<Property> auditTasks2 = DatabaseManager.queryAllWith(context, Property.class, null, null, null);
					for (Property auditTask : auditTasks2)
					{
						String auditTaskId = auditTask.id;
						if (!StringUtils.isSameDate(updates.get(auditTaskId), auditTask.stateDate))
						{
							auditTask.deleteFromContext(context);
							continue;
						}

						updates.remove(auditTaskId);
					}

					success = AuditTaskStore.storeAuditTasks(context, new ArrayList<>(updates.keySet()));
				}
			}

			if (success)
			{
				ArrayList<Pair<String, Date>> topics = index.vendors;
				if (topics != null)
				{
					HashMap<String, Date> updates = new HashMap<>();
					for (Pair<String, Date> pair : topics)
						updates.put(pair.first, pair.second);

					ArrayList<Vendor> topics2 = DatabaseManager.queryAllWith(context, Vendor.class, null, null, null);
					for (Vendor topic : topics2)
					{
						String topicId = topic.id;
						if (!StringUtils.isSameDate(updates.get(topicId), topic.stateDate))
						{
							topic.deleteFromContext(context);
							continue;
						}

						updates.remove(topicId);
					}

					// Vendors are sent to fetchBatch in a single request, with no batching.
					success = NonComplianceStore.fetchBatch(context, new ArrayList<>(updates.keySet()));
				}
			}

			if (success)
			{
				ArrayList<DataStore.Stamp> stamps = index.nonComplianceTopicPropertyVendors;
				// The link table is emptied before the null check, so a null list leaves it empty.
				// Its rows are rebuilt wholesale rather than reconciled by date.
				DatabaseManager.deleteAllOf(context, NonComplianceTopicPropertyVendor.class);
				if (stamps != null)
				{
					SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
					dbTransaction.beginTransaction();
					try
					{
						for (DataStore.Stamp dto : stamps)
						{
							NonComplianceTopicPropertyVendor stamp = new NonComplianceTopicPropertyVendor();
							stamp.nonComplianceTopic = dto.nonComplianceTopic;
							stamp.property = dto.property;
							stamp.vendor = dto.vendor;
							stamp.insert(dbTransaction);
						}

						dbTransaction.setTransactionSuccessful();
					}
					finally
					{
						dbTransaction.endTransaction();
					}
				}

				// Storing these links never turns the result to false.
				success = true;
			}

			if (success)
			{
				ArrayList<DataStore.Thread> threads = index.domainOfExpertiseOperationCategories;
				// The domain-to-operation-category links are cleared and rebuilt wholesale in the
				// same way.
				DatabaseManager.deleteAllOf(context, DomainOfExpertiseOperationCategory.class);
				if (threads != null)
				{
					SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
					dbTransaction.beginTransaction();
					try
					{
						for (DataStore.Thread dto : threads)
						{
							DomainOfExpertiseOperationCategory thread = new DomainOfExpertiseOperationCategory();
							thread.domainOfExpertise = dto.domainOfExpertise;
							thread.operationCategory = dto.operationCategory;
							thread.report = dto.report;
							thread.insert(dbTransaction);
						}

						dbTransaction.setTransactionSuccessful();
					}
					finally
					{
						dbTransaction.endTransaction();
					}
				}

				success = true;

				/**
				 * Download Events
				 */
				if (threads != null)
				{
					// Events named by the links' report ids are downloaded, and the download
					// result becomes the result of this step.
					HashSet<String> auditNoteIds = new HashSet<>();
					for (DataStore.Thread thread : threads)
					{
						if (!StringUtils.isEmpty(thread.report))
							auditNoteIds.add(thread.report);
					}

					success = EventSync.downloadEvents(context, auditNoteIds);
				}
			}

			if (success)
			{
				// Auditors are synced only when both centers and domains exist locally. With 3
				// centers and 0 domains, itemCount stays 0 and every auditor row is deleted
				// instead.
				int centerCount = DatabaseManager.countRecords(context, CenterOfOperation.class, null, null);
				int itemCount = 0;

				if (centerCount > 0)
					itemCount = DatabaseManager.countRecords(context, DomainOfExpertise.class, null, null);

				if (itemCount > 0)
				{
					// Unlike the tables above, a null auditor state list counts as failure.
					List<Pair<String, Date>> auditors = ServiceLocator.syncInfo.getAuditStates();
					if (auditors != null)
					{
						HashMap<String, Date> updates = new HashMap<>();
						for (Pair<String, Date> pair : auditors)
							updates.put(pair.first, pair.second);

						ArrayList<Auditor> auditors2 = DatabaseManager.queryAllWith(context, Auditor.class, null, null, null);
						for (Auditor auditor : auditors2)
						{
							String auditorId = auditor.id;
							if (!StringUtils.isSameDate(updates.get(auditorId), auditor.stateDate))
							{
								auditor.deleteFromContext(context);
								continue;
							}

							updates.remove(auditorId);
						}

						// The ids left in updates are new or changed auditors, fetched in one
						// request.
						success = AuditSiteStore.fetchSiteBatch(context, new ArrayList<>(updates.keySet()));
					}
					else
						success = false;
				}
				else
					DatabaseManager.deleteAllOf(context, Auditor.class);
			}

			if (success)
			{
				// Both auditor link tables are cleared and rebuilt on each pass that reaches here.
				// With no auditors they stay empty and the result is true.
				DatabaseManager.deleteAllOf(context, AuditorCenterOfOperation.class);
				DatabaseManager.deleteAllOf(context, AuditorDomainOfExpertise.class);

				int auditorCount = DatabaseManager.countRecords(context, Auditor.class, null, null);
				if (auditorCount > 0)
				{
					List<DataStore.Category> listings = ServiceLocator.syncInfo.getListings();
					// A null listing reply is a failure, and the link tables stay empty.
					success = (listings != null);
					if (listings != null)
					{
						SupportSQLiteDatabase dbTransaction = DatabaseManager.getDatabase(context);
						dbTransaction.beginTransaction();
						try
						{
							for (DataStore.Category listing : listings)
							{
								// Null listings and listings without an auditor id are skipped,
								// and blank center or domain ids are skipped one by one.
								String auditorId = (listing != null) ? listing.auditorId : null;
								if (!StringUtils.isEmpty(auditorId))
								{
									ArrayList<String> centerIds = listing.centerOfOperationIds;
									if (centerIds != null)
									{
										for (String centerId : centerIds)
										{
											if (!StringUtils.isEmpty(centerId))
											{
												AuditorCenterOfOperation auditorCenter = new AuditorCenterOfOperation();
												auditorCenter.auditorId = auditorId;
												auditorCenter.centerOfOperationId = centerId;
												auditorCenter.insert(dbTransaction);
											}
										}
									}

									/**
									 * Save auditor domains of expertise.
									 */
									ArrayList<String> itemIds = listing.domainOfExpertiseIds;
									// Each non-blank domain id becomes one auditor-domain link
									// row, inserted in the same transaction as the center links.
									if (itemIds != null)
									{
										for (String categoryId : itemIds)
										{
											if (!StringUtils.isEmpty(categoryId))
											{
												AuditorDomainOfExpertise auditorItem = new AuditorDomainOfExpertise();
												auditorItem.auditorId = auditorId;
												auditorItem.domainOfExpertiseId = categoryId;
												auditorItem.insert(dbTransaction);
											}
										}
									}
								}
							}

							dbTransaction.setTransactionSuccessful();
						}
						finally
						{
							dbTransaction.endTransaction();
						}
					}
				}
				else
					success = true;
			}
		}

		return success;
	}
}
