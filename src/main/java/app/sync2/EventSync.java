/*
 * Mirrors server events into the local database. Stale local events are found by comparing state
 * dates from ServiceLocator.syncInfo, then deleted with every dependent row or marked inactive,
 * and missing or changed events are downloaded in batches of ten. downloadEvent, downloadEvents,
 * downloadEventsByPersistentId and syncEvents all hand their batches to processEventQueue. That
 * method first fetches what the events depend on (custom lists, instructions, site image files,
 * non-compliance topics) and only then rewrites each event in its own transaction. The download
 * loops stop at the first failing batch and return false, leaving the remaining ids unfetched.
 */
package app.sync2;

import app.db.DatabaseManager;
import app.model4.Event;
import app.model4.EventAuthorization;
import app.model4.EventField;
import app.model4.EventFieldConditionalPostOrder;
import app.model4.EventFieldItem;
import app.model4.EventInstruction;
import app.model4.EventSubForm;
import app.model4.NonComplianceTopic;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.sync.FileCache;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class EventSync {

	/**
	 * Removes an event and everything stored under it, innermost rows first. The subqueries reach
	 * fields through EventSubForm, so the subform rows must still exist while the field-level
	 * deletes run.
	 */
	public static void deleteEventData(final Context context, final Event event) {
		String eventRowId = event.key;
		// A null key becomes an empty string, so both the SQL literal and the bound arguments get
		// a non-null value.
		if (eventRowId == null) {
			eventRowId = "";
		}
		// quotes are doubled so the id stays inside the SQL literal
		final String escapedRowId = eventRowId.replace("'", "''");
		// Conditional post orders and field items reference EventField, so they go before the
		// fields themselves.
		DatabaseManager.execute(context,
				"DELETE FROM EventFieldConditionalPostOrder WHERE FK_EventField IN (SELECT Id " +
						"FROM EventField WHERE FK_EventSubForm IN (SELECT Id FROM " +
						"EventSubForm WHERE FK_Event='" + escapedRowId + "'))");
		DatabaseManager.execute(context,
				"DELETE FROM EventFieldItem WHERE FK_EventField IN (SELECT Id " +
						"FROM EventField WHERE FK_EventSubForm IN (SELECT Id FROM " +
						"EventSubForm WHERE FK_Event='" + escapedRowId + "'))");
		// Fields are deleted only after their child rows, and before the subforms their subquery
		// selects through.
		DatabaseManager.execute(context,
				"DELETE FROM EventField WHERE FK_EventSubForm IN (SELECT Id FROM " +
						"EventSubForm WHERE FK_Event='" + escapedRowId + "')");
		// These deletes bind the id as a parameter, so the unescaped id is passed here.
		DatabaseManager.deleteWhere(context, EventInstruction.class, "FK_Event=?", new String[] { eventRowId });
		DatabaseManager.deleteWhere(context, EventAuthorization.class, "FK_Event=?", new String[] { eventRowId });
		DatabaseManager.deleteWhere(context, EventSubForm.class, "FK_Event=?", new String[] { eventRowId });
		// The event row itself goes last, after every row that points at it.
		DatabaseManager.deleteRecord(context, event);
	}

	/**
	 * A null or empty id gives an empty set, so downloadEvents queues nothing and returns true.
	 */
	public static boolean downloadEvent(final Context context, String eventRowId) {
		HashSet<String> eventRowIds = new HashSet<>();
		if (!StringUtils.isNullOrEmpty(eventRowId)) {
			eventRowIds.add(eventRowId);
		}
		return EventSync.downloadEvents(context, eventRowIds);
	}

	/**
	 * Queues only ids with no local Event row, so events already present are never refetched here.
	 * It then fetches them in batches of at most ten until the queue is empty or a batch fails.
	 */
	public static boolean downloadEvents(final Context context, HashSet<String> eventRowIds) {
		ArrayList<String> eventQueue = new ArrayList<>();
		for (String eventRowId : eventRowIds) {

			final Event event = DatabaseManager.findById(context, Event.class, eventRowId);
			if (event == null) {
				eventQueue.add(eventRowId);
			}
		}
		boolean success = true;
		while (!eventQueue.isEmpty() && success) {

			// For example, 23 queued ids give batches of 10, 10 and 3.
			final int batchSize = eventQueue.size() < 10 ? eventQueue.size() : 10;
			ArrayList<String> innerEventQueue = new ArrayList<>(batchSize);
			final int size = eventQueue.size() - 1;
			for (int i = 0; i < batchSize; i++) {

				// Ids are taken from the tail, so each remove drops the last element and shifts
				// nothing.
				final int index = size - i;
				innerEventQueue.add(eventQueue.get(index));
				eventQueue.remove(index);
			}
			// A false result ends the loop and leaves the remaining ids unfetched.
			success = EventSync.processEventQueue(context, innerEventQueue, null);
		}
		return success;
	}

	/**
	 * Same batching as downloadEvents, but it works by persistent id and skips null entries. An id
	 * is queued only when no local event carries it.
	 */
	public static boolean downloadEventsByPersistentId(final Context context, HashSet<Long> persistentIds) {
		ArrayList<Long> persistentIdQueue = new ArrayList<>();
		for (Long persistentId : persistentIds) {

			if (persistentId == null) {
				continue;
			}
			// Several rows can share a persistent id; the active one wins, then the latest state
			// date.
			final Event event = DatabaseManager.findFirst(context, Event.class,
					"SELECT * FROM Event WHERE PersistentId=? ORDER BY Active DESC, StateDate DESC LIMIT 1", persistentId);
			if (event == null) {
				persistentIdQueue.add(persistentId);
			}
		}
		boolean success = true;
		while (!persistentIdQueue.isEmpty() && success) {

			final int batchSize = persistentIdQueue.size() < 10 ? persistentIdQueue.size() : 10;
			ArrayList<Long> innerPersistentIdQueue = new ArrayList<>(batchSize);
			final int size = persistentIdQueue.size() - 1;
			for (int i = 0; i < batchSize; i++) {

				final int index = size - i;
				innerPersistentIdQueue.add(persistentIdQueue.get(index));
				persistentIdQueue.remove(index);
			}
			success = EventSync.processEventQueue(context, null, innerPersistentIdQueue);
		}
		return success;
	}

	/**
	 * Returns false without touching local data when the server state-date list is unavailable.
	 */
	public static boolean syncEvents(final Context context) {
		List<Pair<String, Date>> eventStateDates = ServiceLocator.syncInfo.getEventStateDates();
		if (eventStateDates == null) {
			return false;
		}
		HashMap<String, Date> eventStateDateMap = new HashMap<>();
		for (Pair<String, Date> p : eventStateDates) {
			eventStateDateMap.put(p.first, p.second);
		}
		HashSet<String> additionalReferencedRowIds = new HashSet<>();
		// Collects ids of events that other tables still reference. The persistent-id queries
		// resolve each persistent id to one event id using the same active-first, newest-first
		// order as downloadEventsByPersistentId. A persistent id with no matching event yields a
		// null row, which the empty check below drops.
		final String[] queries = {
				"SELECT DISTINCT FK_Report FROM DomainOfExpertise",
				"SELECT DISTINCT FK_Report FROM DomainOfExpertiseOperationCategory",
				"SELECT DISTINCT FK_Report FROM DueReportRule",
				"SELECT (SELECT e.Id FROM EVENT e WHERE e.PersistentId = cc.EventPersistentID ORDER BY e.Active DESC, e.StateDate DESC LIMIT 1) as EventID\nFROM (SELECT DISTINCT EventPersistentID FROM CampaignCategory WHERE EventPersistentID IS NOT NULL) cc",
				"SELECT (SELECT e.Id FROM EVENT e WHERE e.PersistentId = pvr.EventPersistentID ORDER BY e.Active DESC, e.StateDate DESC LIMIT 1) as EventID\nFROM (SELECT DISTINCT EventPersistentID FROM ParkingViolationRule WHERE EventPersistentID IS NOT NULL) pvr",
				"SELECT DISTINCT ObjectID FROM MissionTaskTemplate WHERE ObjectID IS NOT NULL AND Type='ActivityReport'"
		};
		for (String query : queries) {

			List<String> rowIds = DatabaseManager.queryStrings(context, query, null);
			for (String rowId : rowIds) {
				if (!StringUtils.isNullOrEmpty(rowId)) {
					additionalReferencedRowIds.add(rowId);
				}
			}
		}
		List<Event> dbEvents = DatabaseManager.queryList(context, Event.class, "SELECT * FROM Event");
		for (Event dbEvent : dbEvents) {

			// Each local event falls into one of three cases. A matching state date means the
			// event is up to date and is removed from the download map. If the dates differ and
			// nothing references the event, it is deleted outright. If the dates differ but it is
			// referenced, the row is kept so references still resolve, and it is only switched to
			// inactive.
			Date stateDate = eventStateDateMap.get(dbEvent.key);
			if (StringUtils.datesEqual(stateDate, dbEvent.stateDate)) {

				eventStateDateMap.remove(dbEvent.key);
			}
			else if (!additionalReferencedRowIds.contains(dbEvent.key)) {

				EventSync.deleteEventData(context, dbEvent);
			}
			else if (dbEvent.active) {

				dbEvent.active = false;
				DatabaseManager.save(context, dbEvent, false);
			}
		}
		// What remains in the map is every server event with no up-to-date local copy; each is
		// downloaded, and processEventQueue replaces any existing row with the same id.
		ArrayList<String> eventQueue = new ArrayList<>(eventStateDateMap.keySet());
		boolean success = true;
		while (!eventQueue.isEmpty() && success) {

			final int batchSize = eventQueue.size() < 10 ? eventQueue.size() : 10;
			ArrayList<String> innerEventQueue = new ArrayList<>(batchSize);
			final int size = eventQueue.size() - 1;
			for (int i = 0; i < batchSize; i++) {

				final int index = size - i;
				innerEventQueue.add(eventQueue.get(index));
				eventQueue.remove(index);
			}
			success = EventSync.processEventQueue(context, innerEventQueue, null);
		}
		return success;
	}

	/**
	 * Callers pass either event ids or persistent ids; a null list counts as empty. The lists are
	 * mutated: each id is removed once the server returns its event. The call succeeds only when
	 * both lists end up empty, so any event the server omits makes it return false.
	 */
	public static boolean processEventQueue(final Context context,
			ArrayList<String> eventQueue, ArrayList<Long> persistentIdQueue) {

		if (eventQueue == null) {
			eventQueue = new ArrayList<>();
		}
		if (persistentIdQueue == null) {
			persistentIdQueue = new ArrayList<>();
		}
		if (eventQueue.isEmpty() && persistentIdQueue.isEmpty()) {
			return true;
		}
		boolean success = true;
		// A null response skips all work, but the non-empty queues still make the result false.
		List<DataStore.Event> remoteEvents = ServiceLocator.syncInfo.getPairs(eventQueue, persistentIdQueue);
		if (remoteEvents != null) {

			HashSet<String> instructionRowIds = new HashSet<>();
			HashSet<String> instructionReportRowIds = new HashSet<>();
			HashSet<String> locationRowIds = new HashSet<>();
			// First pass, collecting dependencies without writing any event rows. Instruction ids
			// come from the event and from field conditions, custom list ids and topic ids come
			// from fields, and image files are fetched on the spot.
			for (DataStore.Event remoteEvent : remoteEvents) {

				if (remoteEvent.instructionIds != null) {

					instructionRowIds.addAll(remoteEvent.instructionIds);
				}
				if (remoteEvent.subForms != null) {
					for (DataStore.Group remoteSubForm : remoteEvent.subForms) {
						if (remoteSubForm.fields != null) {
							for (DataStore.Employee remoteField : remoteSubForm.fields) {

								if (!StringUtils.isNullOrEmpty(remoteField.customListId)) {

									instructionReportRowIds.add(remoteField.customListId);
								}
								if (!StringUtils.isNullOrEmpty(remoteField.imageId)) {

									if (!FileCache.ensureSiteFile(context, remoteField.imageId)) {

										success = false;
										// This exits only the field loop; the success checks below
										// break the subform and event loops in turn.
										break;
									}
								}
								if (!StringUtils.isNullOrEmpty(remoteField.nonComplianceTopicId)) {

									locationRowIds.add(remoteField.nonComplianceTopicId);
								}
								if (remoteField.conditionalPostOrders != null) {
									for (DataStore.Vendor remoteCondition : remoteField.conditionalPostOrders) {

										if (!StringUtils.isNullOrEmpty(remoteCondition.instructionId)) {

											instructionRowIds.add(remoteCondition.instructionId);
										}
									}
								}
							}
							if (!success) {
								break;
							}
						}
					}
				}
				if (!success) {
					break;
				}
			}
			if (success) {

				// The && stops before instructions are synced when the custom lists fail.
				success = CustomListSync.fetchMissingCustomLists(context, instructionReportRowIds) &&
						InstructionSyncer.syncInstructions(context, instructionRowIds, false);
				if (success) {

					ArrayList<String> locationQueue = new ArrayList<>();
					for (String rowId : locationRowIds) {

						// Only topics missing locally are queued; they are then fetched in batches
						// of up to 20, so 45 topics take three calls of 20, 20 and 5.
						NonComplianceTopic lHit = DatabaseManager.findById(context, NonComplianceTopic.class, rowId);
						if (lHit == null) {

							locationQueue.add(rowId);
						}
					}
					while (!locationQueue.isEmpty() && success) {

						final int batchSize = locationQueue.size() < 20 ? locationQueue.size() : 20;
						ArrayList<String> innerLocationQueue = new ArrayList<>(batchSize);
						final int size = locationQueue.size() - 1;
						for (int i = 0; i < batchSize; i++) {

							final int index = size - i;
							innerLocationQueue.add(locationQueue.get(index));
							locationQueue.remove(index);
						}
						success = LocationSync.syncLocations(context, innerLocationQueue);
					}
				}
				if (success) {

					// Second pass: each event is rewritten inside its own transaction. When an
					// exception escapes before setTransactionSuccessful, endTransaction rolls back
					// and the exception propagates, so that event's id stays queued.
					for (DataStore.Event remoteEvent : remoteEvents) {

						SupportSQLiteDatabase t = DatabaseManager.getDatabase(context);
						t.beginTransaction();
						try {
							Event localEvent = DatabaseManager.findById(context, Event.class, remoteEvent.id);
							if (localEvent != null) {

								// An existing copy and all its dependent rows are removed first,
								// so the event is rebuilt from the server data alone.
								EventSync.deleteEventData(context, localEvent);
							}
							localEvent = new Event(remoteEvent.id);
							localEvent.persistentId = remoteEvent.persistentId;
							localEvent.name = remoteEvent.name;
							String eventDescription = remoteEvent.description;
							if (!StringUtils.isNullOrEmpty(eventDescription)) {
								// The server's "<BR />" markers become newlines; an empty
								// description is stored as null.
								eventDescription = eventDescription.replace("<BR />", "\n");
							} else {
								eventDescription = null;
							}
							localEvent.description = StringUtils.emptyToNull(eventDescription);
							localEvent.category = StringUtils.emptyToNull(remoteEvent.category);
							localEvent.canStandby = remoteEvent.canStandby;
							localEvent.type = remoteEvent.type;
							localEvent.stateDate = StringUtils.toDate(StringUtils.parseDate(remoteEvent.stateDate));
							localEvent.active = remoteEvent.active;
							localEvent.roleId = StringUtils.emptyToNull(remoteEvent.roleId);
							localEvent.autoOpen = remoteEvent.autoOpen;
							DatabaseManager.save(context, localEvent, true);
							// Without authorizations from the server, one row is written with all
							// four permissions granted. It uses access level 2 with the role as
							// object id when a role is set, and level 0 with no object otherwise.
							if (remoteEvent.authorizations == null || remoteEvent.authorizations.isEmpty()) {
								if (!StringUtils.isNullOrEmpty(remoteEvent.roleId)) {
									EventSync.insertEventField(t, remoteEvent.id, 2, remoteEvent.roleId, true, true, true, true);
								} else {
									EventSync.insertEventField(t, remoteEvent.id, 0, null, true, true, true, true);
								}
							} else {
								for (DataStore.Quota quota : remoteEvent.authorizations) {
									EventSync.insertEventField(t, remoteEvent.id, quota.accessLevel, quota.objectId, quota.canView, quota.canStart, quota.canUpdate, quota.canClose);
								}
							}
							if (remoteEvent.instructionIds != null) {
								for (String instructionRowId : remoteEvent.instructionIds) {

									EventInstruction lHit = new EventInstruction();
									lHit.eventId = remoteEvent.id;
									lHit.instructionId = instructionRowId;
									lHit.insert(t);
								}
							}
							if (remoteEvent.subForms != null) {
								for (DataStore.Group remoteSubForm : remoteEvent.subForms) {

									EventSubForm localSubForm = new EventSubForm();
									// A subform is inserted only when no row with that id loads,
									// so an existing one is left as it is.
									if (!localSubForm.loadByStringId(context, remoteSubForm.id)) {

										localSubForm.subFormId = remoteSubForm.id;
										localSubForm.persistentId = remoteSubForm.persistentId;
										localSubForm.eventId = remoteEvent.id;
										localSubForm.name = remoteSubForm.name;
										localSubForm.rank = remoteSubForm.rank;
										localSubForm.visibilityCondition = StringUtils.emptyToNull(remoteSubForm.visibilityCondition);
										localSubForm.insertFromContext(context);
									}
									if (remoteSubForm.fields != null) {
										for (DataStore.Employee remoteField : remoteSubForm.fields) {

											// Fields and their items are created only when absent;
											// rows that already exist are not updated.
											EventField localField = DatabaseManager.findById(context, EventField.class, remoteField.id);
											if (localField == null) {

												localField = new EventField(remoteField.id);
												localField.persistentId = remoteField.persistentId;
												localField.name = remoteField.name;
												localField.fieldType = remoteField.fieldType;
												localField.mandatoryForClosing = remoteField.mandatoryForClosing;
												localField.mandatoryForFollowUp = remoteField.mandatoryForFollowUp;
												localField.rank = remoteField.rank;
												// Only CustomList and ImageCanvas fields keep data:
												// the custom list id or the image id fetched in the
												// first pass.
												if ("CustomList".equals(remoteField.fieldType)) {

													localField.data = remoteField.customListId;
												} else if ("ImageCanvas".equals(remoteField.fieldType)) {

													localField.data = remoteField.imageId;
												} else {

													localField.data = null;
												}
												localField.eventSubFormId = remoteSubForm.id;
												localField.tag = remoteField.tag;
												localField.customFieldOrder = remoteField.customFieldOrder;
												localField.nonComplianceTopic = remoteField.nonComplianceTopicId;
												DatabaseManager.save(context, localField, true);
											}
											if (remoteField.items != null) {
												for (DataStore.Department remoteCustomListOption : remoteField.items) {

													EventFieldItem localCustomListOption = DatabaseManager.findById(context, EventFieldItem.class, remoteCustomListOption.id);
													if (localCustomListOption == null) {

														localCustomListOption = new EventFieldItem(remoteCustomListOption.id);
														localCustomListOption.value = remoteCustomListOption.value;
														localCustomListOption.rank = remoteCustomListOption.rank;
														localCustomListOption.eventFieldId = remoteField.id;
														DatabaseManager.save(context, localCustomListOption, true);
													}
												}
											}
											if (remoteField.conditionalPostOrders != null) {
												for (DataStore.Vendor remoteCondition : remoteField.conditionalPostOrders) {

													if (!StringUtils.isNullOrEmpty(remoteCondition.instructionId)) {

														EventFieldConditionalPostOrder lHit = new EventFieldConditionalPostOrder();
														lHit.eventField = remoteField.id;
														lHit.instruction = remoteCondition.instructionId;
														lHit.visibilityCondition = remoteCondition.visibilityCondition;
														lHit.insert(t);
													}
												}
											}
										}
									}
								}
							}
							t.setTransactionSuccessful();
						}
						finally {
							t.endTransaction();
						}
						// Long.valueOf makes this the remove(Object) overload, so the persistent
						// id is matched by value, not used as a list index.
						eventQueue.remove(remoteEvent.id);
						persistentIdQueue.remove(Long.valueOf(remoteEvent.persistentId));
					}
				}
			}
		}
		if (success) {
			// A successful run still fails when the server left any requested id out of its
			// response.
			success = eventQueue.isEmpty() && persistentIdQueue.isEmpty();
		}
		return success;
	}

	/**
	 * Writes one EventAuthorization row through the given database handle, so it joins whatever
	 * transaction is open on it.
	 */
	public static void insertEventField(final SupportSQLiteDatabase t,
			final String eventRowId, final int accessLevel,
			final String objectId, final boolean canView,
			final boolean canStart, final boolean canUpdate,
			final boolean canClose) {

		EventAuthorization eventField = new EventAuthorization();
		eventField.event = eventRowId;
		eventField.accessLevel = accessLevel;
		eventField.objectId = objectId;
		eventField.canView = canView;
		eventField.canStart = canStart;
		eventField.canUpdate = canUpdate;
		eventField.canClose = canClose;
		eventField.insert(t);
	}
}
