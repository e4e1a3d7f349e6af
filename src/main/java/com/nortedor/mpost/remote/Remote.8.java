package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.InstructionAuthorizationDAE;
import com.nortedor.mpost.dataaccess.dom.InstructionDAE;
import com.nortedor.mpost.dataaccess.dom.LanguageDAE;
import com.nortedor.mpost.dataaccess.dom.LockBunchReferenceDAE;
import com.nortedor.mpost.dataaccess.dom.LockDAE;
import com.nortedor.mpost.dataaccess.dom.LockInstallationDAE;
import com.nortedor.mpost.dataaccess.dom.LockInstallationLevelDAE;
import com.nortedor.mpost.dataaccess.dom.MailUserDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Remote {
	public static class MailableUser {
		public static boolean loadMailableUsers(Context context) {
			List<String> mailableUserIDs = Repository.getMobileGuardManager().getMailableUserIDs();
			// A null server reply or a failed dependency load leaves the whitelist untouched and
			// returns false.
			boolean		 done = (mailableUserIDs != null)
							&&	ensureDependencies(context, mailableUserIDs);
			if (done)
				// Adjunta los usuarios a la lista blanca
				for (String userID : mailableUserIDs) {
					if (!Tools.Strings.isEmpty(userID)) {
						MailUserDAE dae = new MailUserDAE();
						// Existing rows keep their active flag. Only unknown users are inserted,
						// and always as active.
						if (!dae.load(context, userID)) {
							dae.setId(userID);
							dae.setActive(true);
							dae.insert(context);
						}
					}
				}
			return done;
		}

		private static boolean ensureDependencies(	Context context
		,	                                          List<String> mailableUserIDs
		) {
			boolean done = true;
			if (mailableUserIDs != null) {
				Set<String> ids = new HashSet<String>();
				for (String id : mailableUserIDs)
					if (!Tools.Strings.isEmpty(id))
						ids.add(id);
				done = CompanyUser.ensureLoaded(context, ids);
			}
			return done;
		}

		static boolean ensureLoaded(	Context context
		,	                          Set<String> mailableUserIDs
		,	                          boolean active
		) {
			boolean		done;
			// Null or empty input needs no download and counts as success.
			if ((mailableUserIDs == null) ||  mailableUserIDs.isEmpty())
				done = true;
			else {
				List<String> ids = new ArrayList<String>();
				for (String userID : mailableUserIDs) {
					// Users already stored locally are not fetched again.
					if (!(new MailUserDAE().load(context, userID)))
						ids.add(userID);
				}
				done = true;
				while (!ids.isEmpty() && done) {
					// Batches hold at most 200 IDs, taken from the end of the list; 450 missing
					// users go as 200, 200, 50. Loading stops at the first failed batch.
					int count = (ids.size() < 200) ?
						ids.size() :
						200;
					List<String> userIDs = new ArrayList<String>(count);
					int			 idx = ids.size() - 1;
					for (int j = 0; j < count; j++) {
						userIDs.add(ids.get(idx));
						ids.remove(idx);
						idx--;
					}
					done = loadMailableUsers(context, userIDs, active);
				}
			}
			return done;
		}

		/**
		 * A null input gives a null result, which ensureDependencies treats as nothing to load.
		 */
		private static List<String> getIDs(List<IMobileGuardManager.ApplicationUserMGE> users) {
			List<String> resp;
			if (users == null)
				resp = null;
			else {
				resp = new ArrayList<String>(users.size());
				for (IMobileGuardManager.ApplicationUserMGE user : users) {
					resp.add(user.Id);
				}
			}
			return resp;
		}

		private static boolean loadMailableUsers(	Context context
		,	                                      List<String> userIDs
		,	                                      boolean active
		) {
			boolean		 done = true;
			if ((userIDs != null) &&  !userIDs.isEmpty()) {
				List<IMobileGuardManager.ApplicationUserMGE> users;
				users = Repository.getMobileGuardManager().getMailableUsersDetails(userIDs);
				// Company-user dependencies of the returned users must load before any mail-user
				// row is written. If they fail, nothing is inserted for this batch.
				done = (users != null) && ensureDependencies(context, getIDs(users));
				if (done) {
					SupportSQLiteDatabase database = DataContext.getDatabase(context);
					// All inserts of one batch share a transaction. Loads go through the same
					// handle, so they see rows inserted earlier in it.
					database.beginTransaction();
					try {
						for (IMobileGuardManager.ApplicationUserMGE user : users) {
							MailUserDAE dae = new MailUserDAE();
							if (!dae.load(database, user.Id)) {
								dae.setId(user.Id);
								dae.setActive(active);
								dae.insert(database);
							}
							userIDs.remove(user.Id);
						}

						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
				// Each returned user was removed from userIDs above, so this is true only when the
				// server answered for every requested ID. A null reply leaves the list full and
				// yields false. The caller's list is changed in place.
				done = userIDs.isEmpty();
			}

			return done;
		}

		private MailableUser() { }
	}

	public static class Lock {
		public static boolean synchronize(	Context context
		) {
			List<Tools.Types.KeyValuePair<String, Date>> locks = Repository.getMobileGuardManager().getLocks();
			boolean		 done = (locks != null);
			if (done) {
				Map<String, Date> remoteLocks = new HashMap<String, Date>();
				for (Tools.Types.KeyValuePair<String, Date> lock : locks)
					remoteLocks.put(lock.getKey(), lock.getValue());
				Iterator<LockDAE> it = DataContext.findAll(context, LockDAE.class).iterator();
				while (it.hasNext()) {
					LockDAE lock = it.next();
					String lockID = lock.getId();
					Date oldLockStateDate = remoteLocks.get(lockID);
					// A local lock missing from the server list gets a null remote date, so it is
					// dropped here too, as is one whose state date differs by day. Its bunch
					// references and installations are deleted before the lock itself.
					if (!Tools.Dates.equals(oldLockStateDate, lock.getStateDate(), /*truncateTime*/ true)) {
						String[] args = { lockID };
						DataContext.deleteTable(context, LockBunchReferenceDAE.class, "FK_Lock=?", args);
						DataContext.deleteTable(context, LockInstallationDAE.class, "FK_Lock=?", args);
						lock.delete(context);
					} else
						remoteLocks.remove(lockID);
				}

				List<String> ids = new ArrayList<String>(remoteLocks.keySet());
				// The helper reads all installation levels up front, so it is built only when
				// something is to be downloaded. loadLocks is reached only when ids is non-empty,
				// so levels is never null there.
				LockInstallationLevelHelper levels = (ids.isEmpty()) ?
					null :
					LockInstallationLevelHelper.getInstance(context);
				done = true;
				while (!ids.isEmpty() && done) {
					// Batches hold at most 20 IDs, taken from the tail so each ArrayList removal
					// shifts nothing; 45 IDs go as 20, 20, 5. The first failed batch stops the
					// loop and the rest stay unloaded.
					int count = (ids.size() < 20) ?
						ids.size() :
						20;
					List<String> lockIDs = new ArrayList<String>(count);
					int idx = ids.size() - 1;
					for (int j = 0; j < count; j++) {
						lockIDs.add(ids.get(idx));
						ids.remove(idx);
						idx--;
					}
					done = loadLocks(context, levels, lockIDs);
				}
				// Runs only when every batch succeeded and at least one lock was requested.
				if (done && (levels != null))
					levels.removeUnreferencedLevels();
			}
			return done;
		}

		private static boolean loadLocks(	Context context
		,	                              LockInstallationLevelHelper levels
		,	                              List<String> lockIDs
		) {
			boolean		 done = true;
			if ((lockIDs != null) &&  !lockIDs.isEmpty()) {
				List<IMobileGuardManager.LockMGE> locks;
				locks = Repository.getMobileGuardManager().getLocksDetails(lockIDs);
				done = (locks != null);
				if (done) {
					SupportSQLiteDatabase database = DataContext.getDatabase(context);
					database.beginTransaction();
					try {
						for (IMobileGuardManager.LockMGE lock : locks) {
							LockDAE dae = new LockDAE();
							if (!dae.load(database, lock.Id)) {
								dae.setId(lock.Id);
								dae.setName(lock.Name);
								dae.setReference(lock.Reference);
								dae.setComment(lock.Comment);
								dae.setInstalled(lock.Installed);
								dae.setActive(lock.Active);
								dae.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(lock.StateDate)));
								dae.insert(database);
								// Bunch references and installations are written only for a lock
								// inserted now. A lock already present is left untouched.
								if (lock.BunchReferences != null)
									for (String reference : lock.BunchReferences) {
										LockBunchReferenceDAE bunchReference = new LockBunchReferenceDAE();
										bunchReference.setLockID(lock.Id);
										bunchReference.setBunchReference(reference);
										bunchReference.insert(database);
									}
								if (lock.Installations != null)
									for (IMobileGuardManager.LockInstallationMGE installation : lock.Installations) {
										LockInstallationDAE lockInstallation = new LockInstallationDAE();
										// An installation already stored under that ID is kept as
										// it is.
										if (!lockInstallation.load(database, installation.Id)) {
											lockInstallation.setId(installation.Id);
											lockInstallation.setLockID(lock.Id);
											lockInstallation.setStartDate(lock.StateDate);
											lockInstallation.setComment(installation.Comment);
											lockInstallation.setLockInstallationLevelID(levels.getOrCreateLevelID(installation));
											lockInstallation.insert(database);
										}
									}
							}
							// Removing each answered ID lets the check below report false when the
							// server omitted any requested lock.
							lockIDs.remove(lock.Id);
						}

						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
				done = lockIDs.isEmpty();
			}

			return done;
		}

		private Lock() { }

		private static class LockInstallationLevelHelper {
			public static LockInstallationLevelHelper getInstance(Context context) {
				return new LockInstallationLevelHelper(context);
			}

			private final Context										m_context;
			private final Map<Long, List<LockInstallationLevelDAE>>		m_levelByParents;

			/**
			 * Walks Level1 to Level5 as a path, creating each missing node under the previous one,
			 * and returns the deepest ID. It stops at the first empty name: "A","B","" gives B's
			 * ID under A, "A","","C" gives A's ID, and an empty Level1 gives null.
			 */
			public Long getOrCreateLevelID(IMobileGuardManager.LockInstallationMGE installation) {
				List<String> names = new ArrayList<String>();
				names.add(installation.Level1);
				names.add(installation.Level2);
				names.add(installation.Level3);
				names.add(installation.Level4);
				names.add(installation.Level5);
				Long result = null;
				for (String name : names) {
					if (Tools.Strings.isEmpty(name))
						break;
					List<LockInstallationLevelDAE> parentLevels = getParentLevels((result != null) ? result : null);
					LockInstallationLevelDAE level = findOrCreate(parentLevels, result, name);
					result = level.getId();
				}
				return result;
			}

			private LockInstallationLevelDAE findOrCreate(	List<LockInstallationLevelDAE> parentLevels
			,	                                              Long parentID
			,	                                              String name
			) {
				LockInstallationLevelDAE result = null;
				for (LockInstallationLevelDAE parentLevel : parentLevels) 
					if (Tools.Strings.emptyIfNull(parentLevel.getName()).equalsIgnoreCase(name)) {
						result = parentLevel;
						break;
					}
				if (result == null) {
					result = new LockInstallationLevelDAE();
					result.setName(name);
					result.setParentID(parentID);
					result.insert(m_context);
					// Keep the cache in step so the same level is not created twice
					parentLevels.add(result);
				}
				return result;
			}

			private List<LockInstallationLevelDAE> getParentLevels(Long parentId) {
				// Root levels have no parent and are cached under -1.
				long key = (parentId != null) ? ((long) parentId) : -1L;
				List<LockInstallationLevelDAE> parentLevels = m_levelByParents.get(key);
				if (parentLevels == null) {
					parentLevels = new ArrayList<LockInstallationLevelDAE>();
					m_levelByParents.put(key, parentLevels);
				}
				return parentLevels;
			}

			/**
			 * Reads every stored level once and groups them by parent, so during a sync only
			 * inserts touch the database.
			 */
			private LockInstallationLevelHelper(Context context) {
				m_context = context;
				m_levelByParents = new HashMap<>();
				List<LockInstallationLevelDAE> allLevels;
				allLevels = DataContext.findAll(context, LockInstallationLevelDAE.class);
				for (LockInstallationLevelDAE level : allLevels)
					getParentLevels((level.getParentID() != null) ? level.getParentID() : null).add(level);
			}

			public void removeUnreferencedLevels() {
			}
		}
	}

	public static class Language {
		public static boolean loadMissings(Context context) {
			boolean done = true;
			List<String> ids = getMissingLanguageIDs(context);
			// Nothing missing counts as success. The result is false only when the server gives no
			// reply; languages it leaves out are not reported.
			if ((ids != null) && !ids.isEmpty()) {
				List<IMobileGuardManager.LanguageDetailMGE> languages = Repository	.getMobileGuardManager()
																					.getLanguagesDetails(ids);
				done = (languages != null);
				if (done) {
					LanguageDAE dae = new LanguageDAE();
					for (IMobileGuardManager.LanguageDetailMGE language : languages) {
						if (!dae.load(context, language.Id)) {
							dae.setId(language.Id);
							dae.setLanguage(language.Language);
							dae.setRegion(language.Region);
							dae.insert(context);
						}
					}
				}
			}
			return done;
		}

		/**
		 * Returns the distinct language IDs that CompanyUser rows refer to but the Language table
		 * lacks, with empty values left out.
		 */
		public static List<String> getMissingLanguageIDs(Context context) {
			String query =
				"SELECT DISTINCT FK_Language FROM CompanyUser WHERE FK_Language NOT IN ("
			+		"SELECT Id FROM Language"
			+		")";
			Set<String> uniqueIDs = new HashSet<>(DataContext.getStringsBySql(context, query));
			Set<String> ids = new HashSet<String>();
			for (String id : uniqueIDs)
				if (!Tools.Strings.isEmpty(id))
					ids.add(id);
			return new ArrayList<String>(ids);
		}

		public static boolean ensureLanguage(Context context, String id) {
			boolean		done = true;
			// An empty ID, or one already stored, needs no download.
			if (!Tools.Strings.isEmpty(id)) {
				LanguageDAE dae = new LanguageDAE();
				if (!dae.load(context, id)) {
					List<String> ids = new ArrayList<String>();
					ids.add(id);
					List<IMobileGuardManager.LanguageDetailMGE> languages = Repository	.getMobileGuardManager()
																						.getLanguagesDetails(ids);
					// Becomes true only when the server returns this exact ID, matched
					// case-sensitively.
					done = false;
					if (languages != null)
						for (IMobileGuardManager.LanguageDetailMGE language : languages)
							if (id.equals(language.Id)) {
								dae.setId(language.Id);
								dae.setLanguage(language.Language);
								dae.setRegion(language.Region);
								dae.insert(context);
								done = true;
								break;
							}
				}
			}
			return done;
		}
		
		private Language() { }
	}

	public static class Instruction {
		public static boolean loadAcknowledgedPostOrders(Context context) {
			// Todas las consignas quedan marcadas como nuevas, salvo las recibidas "como leídas"
			List<String> acknowledgedIDs = Repository.getMobileGuardManager().getAcknowledgedInstructions(null, null);
			// A null reply leaves every IsNew flag unchanged.
			boolean done = (acknowledgedIDs != null);
			if (done) {
				// Every row is flagged new before the acknowledged ones are cleared. Reversing
				// these steps would leave every instruction new. Acknowledged IDs not stored
				// locally are skipped.
				DataContext.ExecuteSQLStatement(context, "UPDATE Instruction SET IsNew=1");
				Iterator<String> it = acknowledgedIDs.iterator();
				while (it.hasNext()) {
					InstructionDAE consigna = DataContext.FindObjectById(context, InstructionDAE.class, it.next());
					if (consigna != null) {
						consigna.setIsNew(false);
						DataContext.SaveObject(context, consigna);
					}
				}
			}
			return done;
		}

		public static boolean synchronize(	Context context
		) {
			List<Tools.Types.KeyValuePair<String, Date>> indexRegister = Repository.getMobileGuardManager().getInstructions();
			boolean		 done = (indexRegister != null);
			if (done) {
				Map<String, Date> remoteIndex = new HashMap<String, Date>();
				for (Tools.Types.KeyValuePair<String, Date> indexEntry : indexRegister)
					remoteIndex.put(indexEntry.getKey(), indexEntry.getValue());
				List<InstructionDAE> localIndex;
				localIndex = DataContext.FindCollectionBySql(context, InstructionDAE.class, "SELECT * FROM Instruction");
				for (InstructionDAE localInstruction : localIndex) {
					String instructionID = localInstruction.getId();
					Date indexDate = remoteIndex.get(instructionID);
					// As with locks, an instruction absent from the server list or with a
					// different state date by day is deleted, its authorizations first. Matching
					// ones leave the map, so only new or changed IDs are fetched.
					if (!Tools.Dates.equals(indexDate, localInstruction.getStateDate(), /*truncateTime*/ true)) {
						String[] args = { instructionID };
						DataContext.deleteTable(context, InstructionAuthorizationDAE.class, "FK_Instruction=?", args);
						DataContext.DeleteObject(context, localInstruction);
					} else
						remoteIndex.remove(instructionID);
				}

				List<String> ids = new ArrayList<String>(remoteIndex.keySet());
				done = true;
				while (!ids.isEmpty() && done) {
					int count = (ids.size() < 20) ?
						ids.size() :
						20;
					List<String> instructionIDs = new ArrayList<String>(count);
					int idx = ids.size() - 1;
					for (int j = 0; j < count; j++) {
						instructionIDs.add(ids.get(idx));
						ids.remove(idx);
						idx--;
					}
					// Instructions fetched here are always stored as new, in batches of 20 as in
					// Lock.synchronize.
					done = loadInstructions(context, instructionIDs, /*isNew*/ true);
				}
			}
			return done;
		}

		public static boolean ensureLoaded(	Context context
		,	                             String instructionID
		,	                             boolean required_IsNewDefaultValue
		) {
			Set<String> ids = new HashSet<String>();
			// An empty ID gives an empty set, which loads nothing and returns true.
			if (!Tools.Strings.isEmpty(instructionID))
				ids.add(instructionID);
			return ensureLoaded(context, ids, required_IsNewDefaultValue);
		}

		static boolean ensureLoaded(	Context context
		,	                          Set<String> instructionIDs
		,	                          boolean required_IsNewDefaultValue
		) {
			boolean		done = true;
			// Only instructions not yet stored are fetched, and the flag applies to those alone.
			if (instructionIDs != null) {
				List<String> ids = new ArrayList<String>();
				for (String instructionID : instructionIDs)
					if (DataContext.FindObjectById(context, InstructionDAE.class, instructionID) == null)
						ids.add(instructionID);
				done = true;
				while (!ids.isEmpty() && done) {
					int count = (ids.size() < 20) ?
						ids.size() :
						20;
					List<String> instructionIDs2 = new ArrayList<String>(count);
					int idx = ids.size() - 1;
					for (int j = 0; j < count; j++) {
						instructionIDs2.add(ids.get(idx));
						ids.remove(idx);
						idx--;
					}
					done = loadInstructions(context, instructionIDs2, required_IsNewDefaultValue);
				}
			}
			return done;
		}

		private static boolean loadInstructions(	Context context
		,	                                      List<String> instructionIDs
		,	                                      boolean isNewDefaultValue
		) {
			boolean		 done = true;
			if ((instructionIDs != null) &&  !instructionIDs.isEmpty()) {
				List<IMobileGuardManager.PostOrderMGE> instructions;
				instructions = Repository.getMobileGuardManager().getInstructionsDetails(instructionIDs);
				done = (instructions != null);
				if (done) {
					SupportSQLiteDatabase database = DataContext.getDatabase(context);
					database.beginTransaction();
					try {
						for (IMobileGuardManager.PostOrderMGE instruction : instructions) {
							InstructionDAE dae = DataContext.FindObjectById(context, InstructionDAE.class, instruction.Id);
							// An instruction already stored keeps its fields and its IsNew flag.
							if (dae == null) {
								dae = new InstructionDAE(instruction.Id);
								dae.setTitle(instruction.Title);
								dae.setCategory(instruction.Category);
								dae.setTopic(instruction.Topic);
								dae.setTopicLanguageID(instruction.TopicLanguageID);
								dae.setType(Tools.Strings.removePrefix(instruction.Type, "$Global.InstructionType."));
								dae.setModule(Tools.Strings.removePrefix(instruction.Module, "$Global.InstructionModule."));
								dae.setBody(instruction.Body);
								dae.setPDFUrl(instruction.PdfUrl);
								dae.setAWSVideo(instruction.AWSVideo);
								dae.setRank(instruction.Rank);
								dae.setStateDate(instruction.StateDate);
								dae.setIsNew(isNewDefaultValue);
								DataContext.SaveObject(context, dae, /*updateInnerTransaction*/ true);
							}
							// With no authorizations from the server, a single row is written with
							// access level 0, no object ID and view allowed.
							if ((instruction.Authorizations == null) ||  instruction.Authorizations.isEmpty())
								insertInstructionAuthorization(database, instruction.Id, 0, null, true);
							else
								for (IMobileGuardManager.PostOrderAuthorizationMGE auth : instruction.Authorizations)
									insertInstructionAuthorization(	database
									,	instruction.Id
									,	auth.AccessLevel
									,	auth.ObjectID
									,	auth.CanView
									);

							// As in the other loaders, done ends true only if every requested ID
							// came back.
							instructionIDs.remove(instruction.Id);
						}

						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
				done = instructionIDs.isEmpty();
			}

			return done;
		}

		private static void insertInstructionAuthorization(	SupportSQLiteDatabase database
		,	                                              String instructionID
		,	                                              int accessLevel
		,	                                              String objectID
		,	                                              boolean canView
		) {
			InstructionAuthorizationDAE auth = new InstructionAuthorizationDAE();
			auth.setInstructionID(instructionID);
			auth.setAccessLevel(accessLevel);
			auth.setObjectID(objectID);
			auth.setCanView(canView);
			auth.insert(database);
		}

		private Instruction() { }
	}
}
