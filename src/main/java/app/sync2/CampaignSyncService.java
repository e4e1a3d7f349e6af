/*
 * Mirrors campaign data from ServiceLocator.syncInfo into the local database by comparing each
 * record's state date with the server's list of ids and dates. syncAll runs the entity kinds in a
 * fixed chain: attributes, icons, categories, campaigns, hierarchy levels, hierarchy nodes, then
 * occurrences and elements. Each stage runs only while every earlier stage returned true. The
 * nested insert methods fetch remote records for a list of ids, first download any records those
 * reference (by calling sibling insert methods in batches), then write inside one transaction,
 * removing each stored id from the caller's list. The hierarchy type id and the last element sync
 * day are kept in preferences between runs.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.db.DbRecord;
import app.model2.ReportForm;
import app.model4.Campaign;
import app.model4.CampaignAttribute;
import app.model4.CampaignCategory;
import app.model4.CampaignCategoryToCampaignAttribute;
import app.model4.CampaignElement;
import app.model4.CampaignElementInspection;
import app.model4.CampaignElementInspectionAnomaly;
import app.model4.CampaignElementToCampaignAttribute;
import app.model4.CampaignHierarchyLevel;
import app.model4.CampaignHierarchyNode;
import app.model4.CampaignIcon;
import app.model4.CampaignMap;
import app.model4.CampaignOccurrence;
import app.model4.CampaignToCampaignCategory;
import app.sync.FileCache;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.BitmapUtils;
import app.util.DataStore;
import app.util.Pair;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.view.ViewInflater;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class CampaignSyncService {
   /**
    * Returns false without touching the database when the store is null. Otherwise returns true
    * only if every stage that ran succeeded, and skips all stages after the first failure. Changes
    * made by stages that already finished are not rolled back.
    */
   public static boolean syncAll(Context context) {
      boolean result = false;
      DataStore.Folder store = ServiceLocator.syncInfo.getStore();
      if (store == null) {
         return result;
      }

      // Starts as true so that a null state list just skips its stage instead of failing the whole
      // sync.
      result = true;
      if (store.attributeStates != null) {
         // Maps server id to server state date; if an id is listed twice, the last date wins.
         HashMap<String, Date> serverMap = new HashMap<>();
         for (Pair<String, Date> pair : store.attributeStates) {
            serverMap.put(pair.first, pair.second);
         }

         List<CampaignAttribute> localRecords = DatabaseManager.queryAllWith(context, CampaignAttribute.class, null, null, null);
         for (CampaignAttribute local : localRecords) {
            String key = local.recordId;
            Date serverDate = serverMap.get(key);
            // A local row whose id the server no longer lists gets a null serverDate here and is
            // treated like a changed row. Matching rows are dropped from the map, so afterwards
            // the map holds only ids that are new or changed.
            if (!StringUtils.datesEqual(serverDate, local.stateDate)) {
               // The row must be deleted before insertReferences runs, because that method skips
               // ids it finds locally, so a stale row left in place would never be refreshed.
               local.deleteFromContext(context);
            } else {
               serverMap.remove(key);
            }
         }

         // Passed as a fresh list because insertReferences removes ids from its argument and reads
         // the leftover size as its result.
         result = ReferenceSync.insertReferences(context,
            new ArrayList<>(serverMap.keySet()));
      }

      if (result && store.iconStates != null) {
         HashMap<String, Date> serverMap = new HashMap<>();
         for (Pair<String, Date> pair : store.iconStates) {
            serverMap.put(pair.first, pair.second);
         }

         List<CampaignIcon> localRecords = DatabaseManager.queryAllWith(context, CampaignIcon.class, null, null, null);
         for (CampaignIcon local : localRecords) {
				 // Icons are keyed on id rather than recordId, which matches the field ElementSync
				 // fills on insert.
				 String key = local.id;
				 Date serverDate = serverMap.get(key);
            if (!StringUtils.datesEqual(serverDate, local.stateDate)) {
				    local.deleteFromContext(context);
            } else {
				    serverMap.remove(key);
            }
			 }

         // Icons are downloaded through ElementSync, which caches every picture file before
         // storing any icon row.
         result = ElementSync.insertElements(context,
				 new ArrayList<>(serverMap.keySet()));
		}

		if (result && store.categoryStates != null) {
			HashMap<String, Date> serverMap = new HashMap<>();
			for (Pair<String, Date> pair : store.categoryStates) {
				serverMap.put(pair.first, pair.second);
			}

			List<CampaignCategory> localRecords = DatabaseManager.queryAllWith(context, CampaignCategory.class, null, null, null);
			for (CampaignCategory local : localRecords) {
				String key = local.recordId;
				Date serverDate = serverMap.get(key);
				if (!StringUtils.datesEqual(serverDate, local.stateDate)) {
					// A category's attribute link rows are removed with it, so no links point at a
					// deleted category. insertCategories writes fresh links when the category is
					// downloaded again.
					DatabaseManager.deleteWhere(context, CampaignCategoryToCampaignAttribute.class,
							"FK_CampaignCategory=?", key);
					local.deleteFromContext(context);
				} else {
					serverMap.remove(key);
				}
			}

			result = CategorySync.insertCategories(context,
					new ArrayList<>(serverMap.keySet()));
		}

		if (result && store.campaignStates != null) {
			HashMap<String, Date> serverMap = new HashMap<>();
			for (Pair<String, Date> pair : store.campaignStates) {
				serverMap.put(pair.first, pair.second);
			}

			List<Campaign> localRecords = DatabaseManager.queryAllWith(context, Campaign.class, null, null, null);
			for (Campaign local : localRecords) {
				String key = local.recordId;
				Date serverDate = serverMap.get(key);
				if (!StringUtils.datesEqual(serverDate, local.stateDate)) {
					// A campaign's category link rows are removed with it; insertCampaigns
					// rebuilds them from the server list.
					DatabaseManager.deleteWhere(context, CampaignToCampaignCategory.class,
							"FK_Campaign=?", key);
					local.deleteFromContext(context);
				} else {
					serverMap.remove(key);
				}
			}

			result = CampaignSync.insertCampaigns(context,
					new ArrayList<>(serverMap.keySet()));
		}

		if (result && store.levelStates != null) {
			HashMap<String, Date> serverMap = new HashMap<>();
			for (Pair<String, Date> pair : store.levelStates) {
				serverMap.put(pair.first, pair.second);
			}

			List<CampaignHierarchyLevel> localRecords = DatabaseManager.queryAllWith(context, CampaignHierarchyLevel.class, null, null, null);
			for (CampaignHierarchyLevel local : localRecords) {
				// Hierarchy levels are keyed on levelId, the field ElementTypeSync fills when
				// inserting.
				String key = local.levelId;
				Date serverDate = serverMap.get(key);
				if (!StringUtils.datesEqual(serverDate, local.stateDate)) {
					local.deleteFromContext(context);
				} else {
					serverMap.remove(key);
				}
			}

			result = ElementTypeSync.insertElementTypes(context,
					new ArrayList<>(serverMap.keySet()));
		}

		// A blank hierarchy type wipes every hierarchy node. Otherwise the node dates for that
		// type are compared, and a null list from getHierarchyDates fails the sync.
		if (result) {
			String hierarchyTypeId = store.hierarchyTypeId;
			if (StringUtils.isBlank(hierarchyTypeId)) {
				DatabaseManager.deleteAllOf(context, CampaignHierarchyNode.class);
			} else {
				List<Pair<String, Date>> nodeStates = ServiceLocator.syncInfo.getHierarchyDates(hierarchyTypeId);
				if (nodeStates != null) {
					HashMap<String, Date> serverMap = new HashMap<>();
					for (Pair<String, Date> pair : nodeStates) {
						serverMap.put(pair.first, pair.second);
					}

					List<CampaignHierarchyNode> localRecords = DatabaseManager.queryAllWith(context, CampaignHierarchyNode.class, null, null, null);
					// All stale node deletions share one transaction, so either all of them apply
					// or none do.
					SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
					transaction.beginTransaction();
					try {
						for (CampaignHierarchyNode node : localRecords) {
							String key = node.id;
							Date serverDate = serverMap.get(key);
							if (!StringUtils.datesEqual(serverDate, node.stateDate)) {
								// Also removes the CampaignMap whose Id equals the node id.
								// insertSchedule stores a node's map under the same id as the
								// node.
								DatabaseManager.deleteWhereWith(transaction, CampaignMap.class, "Id=?", key);
								node.delete(transaction);
							} else {
								serverMap.remove(key);
							}
						}

						transaction.setTransactionSuccessful();
					} finally {
						transaction.endTransaction();
					}

					ArrayList<String> missingNodes = new ArrayList<>(serverMap.keySet());
					result = true;
					// Downloads the missing nodes in batches of up to 100 and stops at the first
					// batch that insertSchedule reports as failed.
					while (!missingNodes.isEmpty() && result) {
						// Caps the batch at 100. For example, 250 missing ids give a first batch
						// of 100, and 30 ids give a single batch of 30.
						int chunkSize = (missingNodes.size() >= 100) ? 100
								: missingNodes.size();
						ArrayList<String> batch = new ArrayList<>(chunkSize);
						int index = missingNodes.size() - 1;
						for (int i = 0; i < chunkSize; i++) {
							// Batches are filled starting from the last position of the list. The
							// index returned by advanceBatch is fed into the next call.
							index = ViewInflater.advanceBatch(batch, missingNodes.get(index),
									missingNodes, index, index, -1);
						}

						result = ElementScheduleSync.insertSchedule(context,
								hierarchyTypeId, batch);
					}
				} else {
					// getHierarchyDates returning null counts as a failure, so occurrences and
					// elements are not synced in this run.
					result = false;
				}
			}
		}

		// The type id is saved only after its nodes were stored, so ElementHierarchySync reads a
		// type that matches the local nodes. A blank type is saved too.
		if (result) {
			ServiceLocator.preferences.putStringValue(context,
					"CAMPAIGN_HIERARCHYTYPE_ID", store.hierarchyTypeId);
		}

		if (result) {
			// Occurrences are synced only if at least one campaign exists; otherwise every
			// occurrence row is cleared. Passing false means no change broadcast is sent from
			// here.
			if (DatabaseManager.countRecords(context, Campaign.class, null, null) > 0) {
				result = OccurrenceSync.syncOccurrences(context, false);
			} else {
				DatabaseManager.deleteAllOf(context, CampaignOccurrence.class);
			}
		}

		if (result) {
			// Elements are synced only when categories exist. Otherwise inspections and attribute
			// links are cleared before the element rows they refer to.
			if (DatabaseManager.countRecords(context, CampaignCategory.class, null, null) > 0) {
				result = ElementHierarchySync.syncElementsSinceLastRun(context);
			} else {
				DatabaseManager.deleteAllOf(context, CampaignElementInspection.class);
				DatabaseManager.deleteAllOf(context, CampaignElementToCampaignAttribute.class);
				DatabaseManager.deleteAllOf(context, CampaignElement.class);
			}
		}
		return result;
   }

	// --- Inner Sync Components ---

	public final static class ReferenceSync {
		/**
		 * Keeps only the ids with no local CampaignAttribute, then downloads those in batches of
		 * up to 200 and stops at the first failed batch. An empty set returns true without any
		 * server call.
		 */
		public static boolean syncMissingReferences(Context context, HashSet<String> referenceIds) {
			boolean result = true;
			ArrayList<String> missingIds = new ArrayList<>();
			// One scratch record is reused for every lookup; only the boolean result of each load
			// is used.
			DbRecord tempRecord = new CampaignAttribute();
			for (String id : referenceIds) {
				if (!tempRecord.loadByStringId(context, id)) {
					missingIds.add(id);
				}
			}

			while (!missingIds.isEmpty() && result) {
				// Caps the batch at 200. For example, 450 missing ids start with a batch of 200.
				int count = (missingIds.size() < 200) ? missingIds.size() : 200;
				ArrayList<String> batch = new ArrayList<>(count);
				int index = missingIds.size() - 1;
				for (int i = 0; i < count; i++) {
					index = ViewInflater.advanceBatch(batch, missingIds.get(index), missingIds, index, index, -1);
				}
				result = insertReferences(context, batch);
			}
			return result;
		}

		/**
		 * Fetches the requested attributes and inserts those not already stored; existing rows are
		 * left unchanged. The result is true only when every requested id came back. A null
		 * response, or any id the server leaves out, returns false and leaves those ids in the
		 * caller's list.
		 */
		public static boolean insertReferences(Context context, ArrayList<String> referenceIds) {
			boolean result = true;
			if (!referenceIds.isEmpty()) {
				List<DataStore.Mention> remoteData = ServiceLocator.syncInfo.getMentions(referenceIds);
				if (remoteData != null) {
					SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
					transaction.beginTransaction();
					try {
						for (DataStore.Mention remote : remoteData) {
							CampaignAttribute local = new CampaignAttribute();
							if (!local.findByStringId(transaction, remote.id)) {
								local.recordId = remote.id;
								local.name = remote.name;
								local.description = remote.description;
								local.active = remote.active;
								local.stateDate = remote.stateDate;
								local.insert(transaction);
							}
							// The id is removed even when the row already existed, so it still
							// counts as delivered.
							referenceIds.remove(remote.id);
						}
						transaction.setTransactionSuccessful();
					} finally {
						transaction.endTransaction();
					}
				}
				// For example, a request for a, b and c answered with a and c leaves the list as
				// [b], and the method returns false.
				result = referenceIds.isEmpty();
			}
			return result;
		}
	}

	public final static class ElementSync {
		/**
		 * Caches every returned picture before writing any icon row. The first caching failure
		 * stops the loop and skips the insert, so every id stays in the list and the method
		 * returns false.
		 */
		public static boolean insertElements(Context context, ArrayList<String> elementIds) {
			boolean result = true;
			if (!elementIds.isEmpty()) {
				List<DataStore.Mail> remoteData = ServiceLocator.syncInfo.getMails(elementIds);
				if (remoteData != null) {
					for (DataStore.Mail remote : remoteData) {
						// The URL is passed as received, without a blank check, unlike the image
						// and photo URLs handled further down.
						result = FileCache.ensureSiteFile(context, remote.pictureUrl);
						if (!result) {
							break;
						}
					}

					if (result) {
						SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
						transaction.beginTransaction();
						try {
							for (DataStore.Mail remote : remoteData) {
								CampaignIcon local = new CampaignIcon();
								if (!local.findByStringId(transaction, remote.id)) {
									local.id = remote.id;
									local.name = remote.name;
									local.pictureUrl = remote.pictureUrl;
									local.active = remote.active;
									local.stateDate = remote.stateDate;
									local.insert(transaction);
								}
								elementIds.remove(remote.id);
							}
							transaction.setTransactionSuccessful();
						} finally {
							transaction.endTransaction();
						}
					}
				}
				result = elementIds.isEmpty();
			}
			return result;
		}
	}

	public static final class CategorySync {
		/**
		 * Keeps only the ids with no local CampaignCategory, then downloads them in batches of up
		 * to 20 through insertCategories and stops at the first failure.
		 */
		public static boolean syncMissingCategories(Context context, HashSet<String> ids) {
			boolean result = true;
			ArrayList<String> missingIds = new ArrayList<>();
			CampaignCategory tempRecord = new CampaignCategory();
			for (String id : ids) {
				if (!tempRecord.loadByStringId(context, id)) {
					missingIds.add(id);
				}
			}

			while (!missingIds.isEmpty() && result) {
				// Caps the batch at 20. For example, 45 missing categories start with a batch of
				// 20.
				int count = (missingIds.size() < 20) ? missingIds.size() : 20;
				ArrayList<String> batch = new ArrayList<>(count);
				int index = missingIds.size() - 1;
				for (int i = 0; i < count; i++) {
					index = ViewInflater.advanceBatch(batch, missingIds.get(index), missingIds, index, index, -1);
				}
				result = insertCategories(context, batch);
			}
			return result;
		}

		/**
		 * Before writing, pulls in everything the categories refer to, in this order:
		 * instructions, events by persistent id, missing icons and missing attributes. A failure
		 * at any step skips all category writes and returns false with the ids left in the list.
		 */
		public static boolean insertCategories(Context context, ArrayList<String> ids) {
			boolean result = true;
			if (!ids.isEmpty()) {
				List<DataStore.Post> remoteData = ServiceLocator.syncInfo.getPosts(ids);
				if (remoteData != null) {
					// Sets collapse duplicates, so a reference shared by several categories is
					// looked up only once.
					HashSet<String> allAttributes = new HashSet<>();
					HashSet<String> allInstructions = new HashSet<>();
					HashSet<Long> allEventIds = new HashSet<>();
					HashSet<String> allIcons = new HashSet<>();

					for (DataStore.Post remote : remoteData) {
						if (!StringUtils.isBlank(remote.instructionId)) {
							allInstructions.add(remote.instructionId);
						}
						if (remote.eventPersistentId != null) {
							allEventIds.add(remote.eventPersistentId);
						}
						if (!StringUtils.isBlank(remote.campaignIconId)) {
							allIcons.add(remote.campaignIconId);
						}
						if (remote.attributeIds != null) {
							allAttributes.addAll(remote.attributeIds);
						}
					}

					result = InstructionSyncer.syncInstructions(context, allInstructions, false);
					if (result) {
						// Only runs after the instructions succeed; the chain stops at the first
						// false.
						result = EventSync.downloadEventsByPersistentId(context, allEventIds);
					}

					if (result) {
						ArrayList<String> missingIcons = new ArrayList<>();
						DbRecord tempIcon = new CampaignIcon();
						for (String id : allIcons) {
							if (!tempIcon.loadByStringId(context, id)) {
								missingIcons.add(id);
							}
						}

						while (!missingIcons.isEmpty() && result) {
							// Caps icon batches at 50. For example, 120 missing icons start with a
							// batch of 50.
							int count = (missingIcons.size() < 50) ? missingIcons.size() : 50;
							ArrayList<String> batch = new ArrayList<>(count);
							int index = missingIcons.size() - 1;
							for (int i = 0; i < count; i++) {
								index = ViewInflater.advanceBatch(batch, missingIcons.get(index), missingIcons, index, index, -1);
							}
							result = ElementSync.insertElements(context, batch);
						}

						if (result) {
							result = ReferenceSync.syncMissingReferences(context, allAttributes);
						}

						if (result) {
							SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
							transaction.beginTransaction();
							try {
								for (DataStore.Post remote : remoteData) {
									CampaignCategory local = new CampaignCategory();
									// A category that is already stored keeps its own fields; only
									// its attribute links below are rewritten.
									if (!local.findByStringId(transaction, remote.id)) {
										local.recordId = remote.id;
										local.name = remote.name;
										local.periodicity = remote.periodicity;
										local.periodicityCount = remote.periodicityCount;
										local.eventPersistentId = remote.eventPersistentId;
										local.instructionId = StringUtils.emptyToNull(remote.instructionId);
										local.campaignIconId = StringUtils.emptyToNull(remote.campaignIconId);
										local.active = remote.active;
										local.stateDate = remote.stateDate;
										local.insert(transaction);
									}

									// Links are replaced for every returned category, including
									// existing ones, so the stored set matches
									// remote.attributeIds. A null list leaves the category with no
									// links.
									DatabaseManager.deleteWhereWith(transaction,
											CampaignCategoryToCampaignAttribute.class,
											"FK_CampaignCategory=?", remote.id);

									if (remote.attributeIds != null) {
										for (String attrId : remote.attributeIds) {
											CampaignCategoryToCampaignAttribute link = new CampaignCategoryToCampaignAttribute();
											link.campaignCategoryId = remote.id;
											link.campaignAttributeId = attrId;
											link.insert(transaction);
										}
									}
									ids.remove(remote.id);
								}
								transaction.setTransactionSuccessful();
							} finally {
								transaction.endTransaction();
							}
						}
					}
				}
				result = ids.isEmpty();
			}
			return result;
		}
	}

	public static final class CampaignSync {
		/**
		 * First makes sure every category named by the returned campaigns exists locally, then
		 * inserts new campaigns and replaces each campaign's category links. Existing campaigns
		 * keep their own fields.
		 */
		public static boolean insertCampaigns(Context context, ArrayList<String> ids) {
			boolean result = true;
			if (!ids.isEmpty()) {
				List<DataStore.Inbox> remoteData = ServiceLocator.syncInfo.getInboxes(ids);
				if (remoteData != null) {
					HashSet<String> allCategories = new HashSet<>();
					for (DataStore.Inbox remote : remoteData) {
						if (remote.categoryIds != null) {
							allCategories.addAll(remote.categoryIds);
						}
					}

					// If any category download fails, no campaign in this batch is written and the
					// ids stay in the list.
					result = CategorySync.syncMissingCategories(context, allCategories);
					if (result) {
						SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
						transaction.beginTransaction();
						try {
							for (DataStore.Inbox remote : remoteData) {
								Campaign local = new Campaign();
								if (!local.findByStringId(transaction, remote.id)) {
									local.recordId = remote.id;
									local.name = remote.name;
									local.status = remote.status;
									local.active = remote.active;
									local.stateDate = remote.stateDate;
									local.insert(transaction);
								}

								DatabaseManager.deleteWhere(context, CampaignToCampaignCategory.class,
										"FK_Campaign=?", remote.id);

								if (remote.categoryIds != null) {
									for (String catId : remote.categoryIds) {
										CampaignToCampaignCategory link = new CampaignToCampaignCategory();
										link.campaignId = remote.id;
										link.campaignCategoryId = catId;
										link.insert(transaction);
									}
								}
								ids.remove(remote.id);
							}
							transaction.setTransactionSuccessful();
						} finally {
							transaction.endTransaction();
						}
					}
				}
				result = ids.isEmpty();
			}
			return result;
		}
	}

	public static final class ElementTypeSync {
		/**
		 * Inserts the hierarchy levels that are not yet stored and leaves existing ones unchanged.
		 * The result is true only when every requested id was returned.
		 */
		public static boolean insertElementTypes(Context context, ArrayList<String> typeIds) {
			boolean result = true;
			if (!typeIds.isEmpty()) {
				List<DataStore.Lease> remoteData = ServiceLocator.syncInfo.getLeases(typeIds);
				if (remoteData != null) {
					SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
					transaction.beginTransaction();
					try {
						for (DataStore.Lease remote : remoteData) {
							CampaignHierarchyLevel local = new CampaignHierarchyLevel();
							if (!local.findByStringId(transaction, remote.id)) {
								local.levelId = remote.id;
								local.name = remote.name;
								local.parentId = StringUtils.emptyToNull(remote.parentId);
								local.active = remote.active;
								local.stateDate = remote.stateDate;
								local.insert(transaction);
							}
							typeIds.remove(remote.id);
						}
						transaction.setTransactionSuccessful();
					} finally {
						transaction.endTransaction();
					}
				}
				result = typeIds.isEmpty();
			}
			return result;
		}
	}

	public final static class ElementScheduleSync {
		/**
		 * Fetches the nodes of one hierarchy type. It first downloads missing levels in batches of
		 * 50. Next it caches each node image and creates or refreshes the matching CampaignMap
		 * with the image size. Only then does it insert the nodes not yet stored. Map rows are
		 * written one at a time outside the node transaction, so a later failure can leave maps
		 * without their nodes.
		 */
		public static boolean insertSchedule(Context context, String hierarchyTypeId, ArrayList<String> nodeIds) {
			boolean result = true;
			if (!nodeIds.isEmpty()) {
				List<DataStore.Shop> remoteShops = ServiceLocator.syncInfo.getShops(hierarchyTypeId, nodeIds);
				if (remoteShops != null) {
					HashSet<String> allLevels = new HashSet<>();
					ArrayList<DataStore.Shop> shopsWithImages = new ArrayList<>();
					// One pass collects both the referenced level ids and the nodes that carry an
					// image.
					for (DataStore.Shop shop : remoteShops) {
						if (!StringUtils.isBlank(shop.levelId)) {
							allLevels.add(shop.levelId);
						}
						if (!StringUtils.isBlank(shop.imageUrl)) {
							shopsWithImages.add(shop);
						}
					}

					ArrayList<String> missingLevels = new ArrayList<>();
					DbRecord tempLevel = new CampaignHierarchyLevel();
					for (String levelId : allLevels) {
						if (!tempLevel.loadByStringId(context, levelId)) {
							missingLevels.add(levelId);
						}
					}

					while (!missingLevels.isEmpty() && result) {
						// Caps level batches at 50. For example, 70 missing levels give a first
						// batch of 50.
						int count = (missingLevels.size() < 50) ? missingLevels.size() : 50;
						ArrayList<String> batch = new ArrayList<>(count);
						int index = missingLevels.size() - 1;
						for (int i = 0; i < count; i++) {
							index = ViewInflater.advanceBatch(batch, missingLevels.get(index), missingLevels, index, index, -1);
						}
						result = ElementTypeSync.insertElementTypes(context, batch);
					}

					if (result) {
						for (DataStore.Shop shop : shopsWithImages) {
							// The assignment inside the condition records a caching failure;
							// breaking here also skips the node transaction below.
							if (!(result = FileCache.ensureSiteFile(context, shop.imageUrl))) {
								break;
							}

							CampaignMap mapRecord = new CampaignMap();
							// Unlike nodes, existing maps are updated every time, so a changed
							// image URL or size replaces the stored one.
							if (!mapRecord.loadByStringId(context, shop.id)) {
								mapRecord.id = shop.id;
								ScheduleLocationMapper.fillLocation(context, mapRecord, shop);
								mapRecord.insertFromContext(context);
							} else {
								ScheduleLocationMapper.fillLocation(context, mapRecord, shop);
								mapRecord.updateFromContext(context);
							}
						}
					}

					if (result) {
						SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
						transaction.beginTransaction();
						try {
							for (DataStore.Shop shop : remoteShops) {
								CampaignHierarchyNode local = new CampaignHierarchyNode();
								if (!local.findByStringId(transaction, shop.id)) {
									local.id = shop.id;
									local.name = shop.name;
									local.hierarchyLevelId = shop.levelId;
									local.parentId = StringUtils.emptyToNull(shop.parentId);
									// A node points to a map only when it has an image, and the
									// map id is the node's own id, the same key used for
									// CampaignMap above.
									local.campaignMapId = StringUtils.emptyToNull(StringUtils.isBlank(shop.imageUrl) ? null : shop.id);
									local.active = shop.active;
									local.stateDate = shop.stateDate;
									local.insert(transaction);
								}
								nodeIds.remove(shop.id);
							}
							transaction.setTransactionSuccessful();
						} finally {
							transaction.endTransaction();
						}
					}
				}
				result = nodeIds.isEmpty();
			}
			return result;
		}
	}

	public final static class OccurrenceSync {
		/**
		 * Makes sure every referenced campaign exists locally, fetching missing ones in batches of
		 * 50, then writes each occurrence. Existing occurrences are overwritten with server
		 * values, because syncOccurrences keeps changed rows in place and relies on this update
		 * path.
		 */
		public static boolean insertOccurrences(Context context, ArrayList<String> occurrenceIds) {
			boolean result = true;
			if (!occurrenceIds.isEmpty()) {
				List<DataStore.Feedback> remoteData = ServiceLocator.syncInfo.getFeedbacks(occurrenceIds);
				if (remoteData != null) {
					HashSet<String> allCampaigns = new HashSet<>();
					for (DataStore.Feedback remote : remoteData) {
						if (!StringUtils.isBlank(remote.campaignId)) {
							allCampaigns.add(remote.campaignId);
						}
					}

					ArrayList<String> missingCampaigns = new ArrayList<>();
					DbRecord tempCampaign = new Campaign();
					for (String id : allCampaigns) {
						if (!tempCampaign.loadByStringId(context, id)) {
							missingCampaigns.add(id);
						}
					}

					while (!missingCampaigns.isEmpty() && result) {
						// Caps campaign batches at 50. For example, 60 missing campaigns start
						// with a batch of 50.
						int count = (missingCampaigns.size() < 50) ? missingCampaigns.size() : 50;
						ArrayList<String> batch = new ArrayList<>(count);
						int index = missingCampaigns.size() - 1;
						for (int i = 0; i < count; i++) {
							index = ViewInflater.advanceBatch(batch, missingCampaigns.get(index), missingCampaigns, index, index, -1);
						}
						result = CampaignSync.insertCampaigns(context, batch);
					}

					if (result) {
						SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
						transaction.beginTransaction();
						try {
							for (DataStore.Feedback remote : remoteData) {
								CampaignOccurrence local = new CampaignOccurrence();
								if (!local.findByStringId(transaction, remote.id)) {
									local.id = remote.id;
									copyOccurrenceFields(local, remote);
									local.insert(transaction);
								} else {
									copyOccurrenceFields(local, remote);
									local.update(transaction);
								}
								occurrenceIds.remove(remote.id);
							}
							transaction.setTransactionSuccessful();
						} finally {
							transaction.endTransaction();
						}
					}
				}
				result = occurrenceIds.isEmpty();
			}
			return result;
		}

		/**
		 * Copies every server field except the id, which the caller sets only on insert.
		 */
		public static void copyOccurrenceFields(CampaignOccurrence occurrence, DataStore.Feedback feedback) {
			occurrence.status = feedback.status;
			occurrence.plannedStartDate = feedback.plannedStartDate;
			occurrence.plannedEndDate = feedback.plannedEndDate;
			occurrence.realStartDate = feedback.realStartDate;
			occurrence.realEndDate = feedback.realEndDate;
			occurrence.campaignId = feedback.campaignId;
			occurrence.active = feedback.active;
			occurrence.stateDate = feedback.stateDate;
		}

		/**
		 * Compares every local occurrence with getOccurrenceDates; a null list returns false.
		 * Occurrences the server no longer lists are deleted together with their inspections.
		 * Changed ones are kept and refreshed in batches of 20. The change broadcast is sent only
		 * when sendBroadcast is set and something needed downloading; deletions alone send none.
		 */
		public static boolean syncOccurrences(Context context, boolean sendBroadcast) {
			boolean result = false;
			List<Pair<String, Date>> serverStates = ServiceLocator.syncInfo.getOccurrenceDates();
			if (serverStates != null) {
				result = true;
				HashMap<String, Date> serverMap = new HashMap<>();
				for (Pair<String, Date> pair : serverStates) {
					serverMap.put(pair.first, pair.second);
				}

				List<CampaignOccurrence> localRecords = DatabaseManager.queryAllWith(context, CampaignOccurrence.class, null, null, null);

				SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
				transaction.beginTransaction();
				try {
					for (CampaignOccurrence local : localRecords) {
						String key = local.id;
						// A missing key, rather than a null date, decides deletion here, because
						// changed rows are updated in place instead of being removed.
						if (!serverMap.containsKey(key)) {
							DatabaseManager.deleteWhereWith(transaction, CampaignElementInspection.class, "FK_CampaignOccurrence=?", key);
							local.delete(transaction);
						} else {
							Date serverDate = serverMap.get(key);
							// Unchanged rows leave the map. Rows with a changed date stay in it
							// and are re-fetched through the update path of insertOccurrences.
							if (StringUtils.datesEqual(serverDate, local.stateDate)) {
								serverMap.remove(key);
							}
						}
					}
					transaction.setTransactionSuccessful();
				} finally {
					transaction.endTransaction();
				}

				ArrayList<String> missingIds = new ArrayList<>(serverMap.keySet());
				// Captured before the downloads, so it reports whether anything needed fetching,
				// whether or not the downloads succeed.
				boolean dataChanged = !missingIds.isEmpty();
				while (!missingIds.isEmpty() && result) {
					// Caps occurrence batches at 20. For example, 25 changed occurrences start
					// with a batch of 20.
					int batchSize = (missingIds.size() < 20) ? missingIds.size() : 20;
					ArrayList<String> batch = new ArrayList<>(batchSize);
					int index = missingIds.size() - 1;
					for (int i = 0; i < batchSize; i++) {
						index = ViewInflater.advanceBatch(batch, missingIds.get(index), missingIds, index, index, -1);
					}
					result = insertOccurrences(context, batch);
				}

				if (dataChanged && sendBroadcast) {
					StringUtils.sendBroadcast(context, "Broadcast.CAMPAIGN_CHANGE", null);
				}
			}
			return result;
		}
	}

	public final static class ElementHierarchySync {
		/**
		 * Collects each element's attribute, category and map ids and caches its photo. It then
		 * downloads missing categories, missing attributes and missing hierarchy nodes (in batches
		 * of 100, for the saved hierarchy type). After that it writes each element in its own
		 * transaction together with its attribute links and inspections.
		 */
		public static boolean insertElementHierarchy(Context context, ArrayList<String> customerIds) {
			boolean result = true;
			if (!customerIds.isEmpty()) {
				List<DataStore.Customer> remoteCustomers = ServiceLocator.syncInfo.getCustomers(customerIds);
				if (remoteCustomers != null) {
					HashSet<String> scheduleAtomIds = new HashSet<>();
					HashSet<String> attributeIds = new HashSet<>();
					HashSet<String> categoryIds = new HashSet<>();

					for (DataStore.Customer remote : remoteCustomers) {
						if (remote.attributeIds != null) {
							attributeIds.addAll(remote.attributeIds);
						}
						if (!StringUtils.isBlank(remote.campaignCategoryId)) {
							categoryIds.add(remote.campaignCategoryId);
						}
						if (!StringUtils.isBlank(remote.photoUrl)) {
							// A failed photo download stops collecting, so later elements'
							// references are never gathered. Because result is false, everything
							// below is skipped and the ids stay in the list.
							if (!(result = FileCache.ensureSiteFile(context, remote.photoUrl))) {
								break;
							}
						}
						if (!StringUtils.isBlank(remote.campaignMapId)) {
							scheduleAtomIds.add(remote.campaignMapId);
						}
					}

					if (result) {
						result = CategorySync.syncMissingCategories(context, categoryIds);
						if (result) {
							result = ReferenceSync.syncMissingReferences(context, attributeIds);
						}
						if (result) {
							// Reads the hierarchy type that syncAll saved after its nodes
							// succeeded.
							String typeId = ServiceLocator.preferences.readString(context, "CAMPAIGN_HIERARCHYTYPE_ID");
							ArrayList<String> missingNodes = new ArrayList<>();
							DbRecord tempNode = new CampaignHierarchyNode();
							// Map ids are looked up as hierarchy node ids. insertSchedule gives a
							// node with an image a map id equal to its own id.
							for (String nodeId : scheduleAtomIds) {
								if (!tempNode.loadByStringId(context, nodeId)) {
									missingNodes.add(nodeId);
								}
							}

							while (!missingNodes.isEmpty() && result) {
								int count = (missingNodes.size() < 100) ? missingNodes.size() : 100;
								ArrayList<String> batch = new ArrayList<>(count);
								int index = missingNodes.size() - 1;
								for (int i = 0; i < count; i++) {
									index = ViewInflater.advanceBatch(batch, missingNodes.get(index), missingNodes, index, index, -1);
								}
								result = ElementScheduleSync.insertSchedule(context, typeId, batch);
							}
						}
					}

					if (result) {
						for (DataStore.Customer remote : remoteCustomers) {
							// Each element gets its own transaction, so one element failing does
							// not undo the others that were already committed.
							SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
							transaction.beginTransaction();
							try {
								CampaignElement local = new CampaignElement();
								if (!local.findByStringId(transaction, remote.id)) {
									local.recordId = remote.id;
									copyElementFields(local, remote);
									local.insert(transaction);
								} else {
									copyElementFields(local, remote);
									local.update(transaction);
								}

								DatabaseManager.deleteWhereWith(transaction, CampaignElementToCampaignAttribute.class, "FK_CampaignElement=?", remote.id);
								if (remote.attributeIds != null) {
									for (String attrId : remote.attributeIds) {
										CampaignElementToCampaignAttribute link = new CampaignElementToCampaignAttribute();
										link.campaignElementId = remote.id;
										link.campaignAttributeId = attrId;
										link.insert(transaction);
									}
								}

								// The element, its links and its inspection reconciliation are
								// committed only if saveInspections succeeds. Otherwise
								// endTransaction rolls them back, the id stays in customerIds and
								// the method returns false.
								if (ElementInspectionSync.saveInspections(context, remote.id, remote.inspectionStates, false)) {
									customerIds.remove(remote.id);
									transaction.setTransactionSuccessful();
								}
							} finally {
								transaction.endTransaction();
							}
						}
					}
				}
				result = customerIds.isEmpty();
			}
			return result;
		}

		/**
		 * Copies every server field except recordId, which the caller sets only on insert.
		 */
		public static void copyElementFields(CampaignElement element, DataStore.Customer customer) {
			element.name = customer.name;
			element.comment = customer.comment;
			element.locationComment = customer.locationComment;
			element.photoUrl = customer.photoUrl;
			element.elementActive = customer.elementActive;
			element.mapLocationTopPercent = customer.mapLocationTopPercent;
			element.mapLocationLeftPercent = customer.mapLocationLeftPercent;
			element.campaignCategoryId = customer.campaignCategoryId;
			element.campaignMapId = StringUtils.emptyToNull(customer.campaignMapId);
			element.active = customer.active;
			element.stateDate = customer.stateDate;
		}

		/**
		 * Full element reconciliation: nextDate(null) supplies the state of every element, and a
		 * null reply returns false without saving the sync day. Elements missing from the server
		 * are deleted together with their links and inspections. New or changed ones are fetched
		 * in batches of 100. On success the day index of the start time is stored.
		 */
		public static boolean syncElementsSinceLastRun(Context context) {
			boolean result = false;
			// Taken before the download, so the saved day does not come after the data that was
			// actually fetched.
			Date now = StringUtils.serverTime(context);
			DataStore.Group3 latest = ServiceLocator.syncInfo.nextDate(null);
			List<Pair<String, Date>> serverStates = (latest != null) ? latest.datedEntries : null;

			if (serverStates != null) {
				result = true;
				HashMap<String, Date> serverMap = new HashMap<>();
				for (Pair<String, Date> pair : serverStates) {
					serverMap.put(pair.first, pair.second);
				}

				List<CampaignElement> localRecords = DatabaseManager.queryAllWith(context, CampaignElement.class, null, null, null);

				SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
				transaction.beginTransaction();
				try {
					for (CampaignElement local : localRecords) {
						String key = local.recordId;
						// Child links and inspections are deleted before the element row inside
						// the same transaction.
						if (!serverMap.containsKey(key)) {
							DatabaseManager.deleteWhereWith(transaction, CampaignElementToCampaignAttribute.class, "FK_CampaignElement=?", key);
							DatabaseManager.deleteWhereWith(transaction, CampaignElementInspection.class, "FK_CampaignElement=?", key);
							local.delete(transaction);
						} else {
							Date serverDate = serverMap.get(key);
							if (StringUtils.datesEqual(serverDate, local.stateDate)) {
								serverMap.remove(key);
							}
						}
					}
					transaction.setTransactionSuccessful();
				} finally {
					transaction.endTransaction();
				}

				ArrayList<String> missingIds = new ArrayList<>(serverMap.keySet());
				while (!missingIds.isEmpty() && result) {
					// Caps element batches at 100. For example, 230 elements to fetch start with a
					// batch of 100.
					int count = (missingIds.size() < 100) ? missingIds.size() : 100;
					ArrayList<String> batch = new ArrayList<>(count);
					int index = missingIds.size() - 1;
					for (int i = 0; i < count; i++) {
						index = ViewInflater.advanceBatch(batch, missingIds.get(index), missingIds, index, index, -1);
					}
					result = insertElementHierarchy(context, batch);
				}
			}

			if (result) {
				ServiceLocator.preferences.putIntValue(StringUtils.toDayIndex(now), context, "LAST_CAMPAIGNELEMENT_SYNC_DATE");
			}
			return result;
		}

		/**
		 * A stored day index of 60 or less, including the zero returned when nothing was ever
		 * saved, triggers a full sync. Otherwise it asks nextDate for changes since the stored day
		 * minus 60, deletes the listed elements that exist locally, and fetches entries that are
		 * absent or dated differently. The day marker is saved only after success.
		 */
		public static boolean syncElements(Context context) {
			boolean result = true;
			int lastSyncDay = ServiceLocator.preferences.readIntOrZero(context, "LAST_CAMPAIGNELEMENT_SYNC_DATE");
			PreferenceStore preferences = ServiceLocator.preferences;

			// For example, a stored value of 0 always runs the full sync, while a stored value of
			// 200 asks for changes from day index 140.
			if (lastSyncDay <= 60) {
				result = syncElementsSinceLastRun(context);
			} else {
				Date now = StringUtils.serverTime(context);
				// The incremental window reaches back 60 seconds before the last successful run.
				Date syncDate = StringUtils.dateFromDayIndex(lastSyncDay - 60);

				DataStore.Group3 latest = ServiceLocator.syncInfo.nextDate(syncDate);
				if (latest == null) {
					// A null reply ends the run as failed and leaves the stored day unchanged, so
					// the next run retries from the same point.
					return false;
				}

				if (!latest.deletedIds.isEmpty()) {
					DbRecord tempElement = new CampaignElement();
					for (String id : latest.deletedIds) {
						// Only elements found locally are deleted; their inspections and links are
						// removed before the element row.
						if (tempElement.loadByStringId(context, id)) {
							DatabaseManager.deleteWhere(context, CampaignElementInspection.class, "FK_CampaignElement=?", id);
							DatabaseManager.deleteWhere(context, CampaignElementToCampaignAttribute.class, "FK_CampaignElement=?", id);
							tempElement.deleteFromContext(context);
						}
					}
				}

				ArrayList<String> missingIds = new ArrayList<>();
				if (!latest.datedEntries.isEmpty()) {
					CampaignElement tempElement = new CampaignElement();
					for (Pair<String, Date> pair : latest.datedEntries) {
						// The date is compared only after a successful load, so tempElement holds
						// this entry's stored row when stateDate is read.
						if (!tempElement.loadByStringId(context, pair.first) ||
								!StringUtils.datesEqual(pair.second, tempElement.stateDate)) {
							missingIds.add(pair.first);
						}
					}
				}

				while (!missingIds.isEmpty() && result) {
					int count = (missingIds.size() < 100) ? missingIds.size() : 100;
					ArrayList<String> batch = new ArrayList<>(count);
					int index = missingIds.size() - 1;
					for (int i = 0; i < count; i++) {
						index = ViewInflater.advanceBatch(batch, missingIds.get(index), missingIds, index, index, -1);
					}
					result = insertElementHierarchy(context, batch);
				}

				if (result) {
					preferences.putIntValue(StringUtils.toDayIndex(now), context, "LAST_CAMPAIGNELEMENT_SYNC_DATE");
				}
			}
			return result;
		}
	}

	public final static class ElementInspectionSync
	{
		/**
		 * Reconciles one element's inspections with the given id-to-date list. A null or empty
		 * list just deletes all of that element's inspections and returns true. Otherwise
		 * inspections no longer listed are removed with their anomalies, and unchanged ones are
		 * skipped. The rest are downloaded in batches of up to 10, with referenced occurrences
		 * fetched first in batches of up to 20. The method returns false as soon as a batch comes
		 * back incomplete.
		 */
		public static boolean saveInspections(
				Context context,
				String thisCampaignElementId,
				ArrayList<Pair<String,Date>> inspectionStatesCollection,
				boolean sendBroadcast)
		{
			boolean operationSuccessFlag = true;
			boolean localDatabaseChangedFlag = false;

			if (inspectionStatesCollection == null || inspectionStatesCollection.isEmpty()) {
				DatabaseManager.deleteWhere(context,
						CampaignElementInspection.class,
						"FK_CampaignElement=?",
						thisCampaignElementId);

			} else {
				HashMap<String,Date> dbInspectionDatesByInspectionIdMap = new HashMap<>();

				for (Pair<String,Date> inspectionState : inspectionStatesCollection) {
					dbInspectionDatesByInspectionIdMap.put( inspectionState.first, inspectionState.second );
				}

				// The raw cast to ArrayList relies on queryAll returning an ArrayList.
				ArrayList<CampaignElementInspection> dbInspectionsCollection = (ArrayList) DatabaseManager.queryAll(
						context,
						CampaignElementInspection.class,
						"FK_CampaignElement=?",
						thisCampaignElementId,
						null);

				ArrayList<String> inspectionIdsToDownloadColletion;

				for (CampaignElementInspection currentDbInspection : dbInspectionsCollection) {

					String currentDbInspectionId = currentDbInspection.inspectionId;

					if (!dbInspectionDatesByInspectionIdMap.containsKey(currentDbInspectionId)) {
						// dbInspection is nolonger used by this campaign element, remove all anomalies

						DatabaseManager.deleteWhere(context,
								CampaignElementInspectionAnomaly.class,
								"FK_CampaignElementInspection=?",
								currentDbInspectionId);

						currentDbInspection.deleteFromContext(context);

					} else if (StringUtils.datesEqual(
							dbInspectionDatesByInspectionIdMap.get(currentDbInspectionId),
							currentDbInspection.stateDate)) {

						// Equal dates drop the id from the map. A changed date keeps it, so the
						// inspection is downloaded again and updated in place.
						dbInspectionDatesByInspectionIdMap.remove(currentDbInspectionId);
					}
				}

				inspectionIdsToDownloadColletion = new ArrayList<>(dbInspectionDatesByInspectionIdMap.keySet());

				if (!inspectionIdsToDownloadColletion.isEmpty()) {
					// Set before any download, so the broadcast goes out even if a later batch
					// fails.
					localDatabaseChangedFlag = true;
				}

				while (!inspectionIdsToDownloadColletion.isEmpty() && operationSuccessFlag) {
					// Download in batches of 10 or less
					int batchSize = (inspectionIdsToDownloadColletion.size() < 10) ? inspectionIdsToDownloadColletion.size() : 10;
					ArrayList<String> singleDownloadRunInspectionIds = new ArrayList<>(batchSize);
					int insertIndex = inspectionIdsToDownloadColletion.size() - 1;
					for (int insertPos = 0; insertPos < batchSize; insertPos += 1) {
						insertIndex = ViewInflater.advanceBatch(singleDownloadRunInspectionIds, inspectionIdsToDownloadColletion.get(insertIndex),
								inspectionIdsToDownloadColletion, insertIndex, insertIndex, -1);
					}

					if (singleDownloadRunInspectionIds.isEmpty()) {
						break; // Should never happen
					}

					List<DataStore.Deal> deals = ServiceLocator.syncInfo.getDeals(singleDownloadRunInspectionIds);
					// A null reply leaves the batch list full, so the batch check after this block
					// returns false and ends the loop.
					if (deals != null) {

						HashSet<String> campaignOccurrenceIdSet = new HashSet<>();
						DbRecord tempOccurrenceRecord;

						for (DataStore.Deal currentApiDeal : deals) {

							if (!StringUtils.isBlank(currentApiDeal.occurrenceId)) {
								campaignOccurrenceIdSet.add(currentApiDeal.occurrenceId);
							}
						}

						ArrayList<String> occurrenceIdsToDownload = new ArrayList<>();
						tempOccurrenceRecord = new CampaignElement();

						for (String currentOccurrenceId : campaignOccurrenceIdSet) {

							if (!tempOccurrenceRecord.loadByStringId(context, currentOccurrenceId)) {
								occurrenceIdsToDownload.add(currentOccurrenceId);
							}
						}

						// Download missing CampaignOccurrence references in batches of 20 or less

						while (operationSuccessFlag && !occurrenceIdsToDownload.isEmpty()) {

							// Caps occurrence batches at 20. For example, 35 missing occurrences
							// give a first batch of 20.
							int batchSize1 = (occurrenceIdsToDownload.size() < 20) ? occurrenceIdsToDownload.size() : 20;
							ArrayList<String> singleDownloadRunOccurrenceIdsToDownload = new ArrayList<>(batchSize1);
							int insertIndex1 = occurrenceIdsToDownload.size() - 1;
							for (int insertPos = 0; insertPos < batchSize1; insertPos += 1) {
								insertIndex1 = ViewInflater.advanceBatch(singleDownloadRunOccurrenceIdsToDownload, occurrenceIdsToDownload.get(insertIndex1),
										occurrenceIdsToDownload, insertIndex1, insertIndex1, -1);
							}

							if (singleDownloadRunOccurrenceIdsToDownload.isEmpty()) {
								break; // Should never happen
							}

							operationSuccessFlag = OccurrenceSync.insertOccurrences(context, singleDownloadRunOccurrenceIdsToDownload);
						}

						// If an occurrence download fails, no inspection in this batch is stored
						// and the batch counts as failed.
						if (operationSuccessFlag) {
							// Referenced occurrences are present, store the received inspections

							SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
							transaction.beginTransaction();
							try {

								for (DataStore.Deal currentApiDeal : deals) {
									// Insert or update the CampaignElementInspection record

									CampaignElementInspection dbInspection = new CampaignElementInspection();

									// An existing inspection keeps its id but takes every other
									// field from the server.
									if (!dbInspection.findByStringId(transaction, currentApiDeal.inspectionId)) {
										dbInspection.inspectionId = currentApiDeal.inspectionId;
										dbInspection.campaignElementId = currentApiDeal.campaignElementId;
										dbInspection.campaignOccurrenceId = StringUtils.emptyToNull( currentApiDeal.occurrenceId );
										dbInspection.completedDate = currentApiDeal.completedDate;
										dbInspection.eventData = ReportForm.fromRecord( currentApiDeal.eventData );
										dbInspection.stateDate = currentApiDeal.stateDate;
										dbInspection.insert(transaction);
									} else {
										dbInspection.campaignElementId = currentApiDeal.campaignElementId;
										dbInspection.campaignOccurrenceId = StringUtils.emptyToNull( currentApiDeal.occurrenceId );
										dbInspection.completedDate = currentApiDeal.completedDate;
										dbInspection.eventData = ReportForm.fromRecord( currentApiDeal.eventData );
										dbInspection.stateDate = currentApiDeal.stateDate;
										dbInspection.update(transaction);
									}

									// Replace the stored anomalies with the received set

									DatabaseManager.deleteWhereWith(transaction,
											CampaignElementInspectionAnomaly.class,
											"FK_CampaignElementInspection=?",
											currentApiDeal.inspectionId);

									if (currentApiDeal.anomalies != null) {

										for (DataStore.Channel currentApiDealAnomaly : currentApiDeal.anomalies) {

											CampaignElementInspectionAnomaly dbAnomaly = new CampaignElementInspectionAnomaly();

											dbAnomaly.anomalyId = currentApiDealAnomaly.anomalyId;
											dbAnomaly.inspectionId = currentApiDeal.inspectionId;
											dbAnomaly.comment = currentApiDealAnomaly.comment;
											dbAnomaly.closeComment = currentApiDealAnomaly.closeComment;
											dbAnomaly.status = currentApiDealAnomaly.status;
											dbAnomaly.stateDate = currentApiDealAnomaly.stateDate;
											dbAnomaly.insert(transaction);
										}
									}

									singleDownloadRunInspectionIds.remove( currentApiDeal.inspectionId );
								}

								transaction.setTransactionSuccessful();

							} finally {
								transaction.endTransaction();
							}

						}

					}

					// The batch succeeded only if every id in it was stored
					operationSuccessFlag = singleDownloadRunInspectionIds.isEmpty();
				}
			}

			if (localDatabaseChangedFlag && sendBroadcast) {
				StringUtils.sendBroadcast( context, "Broadcast.CAMPAIGN_CHANGE", null );
			}

			return operationSuccessFlag;
		}

		/**
		 * Gives one inspection a state date one second later than its stored one, or the current
		 * time if it has none. It then passes the element's full inspection list to
		 * saveInspections with the broadcast enabled. Because that date no longer matches the
		 * stored row, saveInspections downloads the inspection again, while the others keep their
		 * stored dates. The method returns quietly when the id is blank, the inspection is not
		 * found or it has no element id. The result of saveInspections is ignored.
		 */
		public static void reorderSchedule(Context context, String inspectionId)
		{
			// Ensure inspectionId is valid

			if (StringUtils.isBlank(inspectionId)) {
				return;
			}

			CampaignElementInspection inspectionToMove = new CampaignElementInspection();

			if (!inspectionToMove.loadByStringId(context, inspectionId)) {
				return;
			}

			// Ensure campaignElementId is valid

			String campaignElementId = inspectionToMove.campaignElementId;

			if (StringUtils.isBlank(campaignElementId)) {
				return;
			}

			// Give the selected inspection a state date one second after its current one

			long latestCompletedDate = 0;
			Date inspectionDate = inspectionToMove.stateDate;

			if (inspectionDate != null) {
				// For example, a stored state date of 10:15:30.000 becomes 10:15:31.000.
				latestCompletedDate = inspectionDate.getTime() + 1000;
			} else {
				latestCompletedDate = System.currentTimeMillis();
			}

			ArrayList<Pair<String,Date>> saveNewScheduleItems = new ArrayList<>();

			Pair<String,Date> saveNewScheduleItem = new Pair<>(
					inspectionId,
					new Date( latestCompletedDate )
			);

			saveNewScheduleItems.add( saveNewScheduleItem );

			// Keep the other inspections of the element with their stored dates

			for (CampaignElementInspection currentCampaignElementInspection : DatabaseManager.queryAll(
					context,
					CampaignElementInspection.class,
					"FK_CampaignElement=?",
					campaignElementId,
					null )) {

				String currentCampaignElementInspectionId = currentCampaignElementInspection.inspectionId;

				// The selected inspection was already added with its new date, so it is left out
				// here to avoid a second entry that would overwrite it in the map.
				if (!inspectionId.equals( currentCampaignElementInspectionId )) {

					saveNewScheduleItem = new Pair<>(
							currentCampaignElementInspectionId,
							currentCampaignElementInspection.stateDate
					);

					saveNewScheduleItems.add( saveNewScheduleItem );
				}
			}

			// Save the schedule with the selected item as latest item in the schedule

			ElementInspectionSync.saveInspections(
					context,
					campaignElementId,
					saveNewScheduleItems,
					true
			);

			return;
		}
	}

	public final static class ScheduleLocationMapper {
		/**
		 * Copies the image URL and state date, then reads the cached file's dimensions. Both width
		 * and height become -1 when getImageSize returns null. insertSchedule calls ensureSiteFile
		 * before this, so the file is expected to be cached already.
		 */
		public static void fillLocation(Context context, CampaignMap location, DataStore.Shop remote) {
			location.imageUrl = remote.imageUrl;
			location.stateDate = remote.stateDate;

			File imagePath = FileCache.getCachedSiteFile(context, remote.imageUrl);
			BitmapUtils.ImageSize imageSize = BitmapUtils.getImageSize(imagePath);
			location.width = (imageSize != null) ? imageSize.width : -1;
			location.height = (imageSize != null) ? imageSize.height : -1;
		}
	}
}
