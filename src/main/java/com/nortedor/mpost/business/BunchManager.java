/*
 * Keeps a local SQLite copy of bunches, their keys, permissions and loan events in line with the
 * remote guard service, and answers availability and permission questions from that copy.
 * Bunch.synchronize compares each bunch's state date with the server, drops local bunches whose
 * date differs or that the server no longer lists, and reloads missing ones in packs of at most
 * 20. BunchEvent.synchronize then fetches the events of the bunches held locally, makes sure their
 * taker users and persons exist first, and reconciles the event table inside one transaction.
 * Event changes are announced with a broadcast, and UI keeps a process-wide static marker of the
 * last screen state.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.BunchDAE;
import com.nortedor.mpost.dataaccess.dom.BunchEventDAE;
import com.nortedor.mpost.dataaccess.dom.BunchKeyDAE;
import com.nortedor.mpost.dataaccess.dom.BunchPermissionDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BunchManager {

	// Events
	public static  class BunchEvent {
		/**
		 * Closes a loan event; a blank id does nothing, and both row updates run in one
		 * transaction so they commit or roll back together.
		 */
		public static void endOutBunchEvent(Context context, String bunchEventId, Date eventDate, boolean isLost) {
			if (!Tools.Strings.isEmpty(bunchEventId)) {
				SupportSQLiteDatabase db = DataContext.getDatabase(context);
				db.beginTransaction();
				try {
					BunchEventDAE localEvent = new BunchEventDAE();
					if (localEvent.load(db, bunchEventId)) {
						// A lost bunch gets no end date, so its event keeps matching the "EndDate
						// IS NULL" filter and isAvailable keeps reporting the bunch as taken.
						localEvent.setEndDate(isLost ? null : eventDate);
						localEvent.setLost(isLost);
						localEvent.update(db);
					}
					
					String serverID = localEvent.getServerID();
					
					// A locally created event that has since been given a server id also has a
					// second row stored under that id, which must carry the same end date and lost
					// flag.
					if (localEvent.isLocallyCreated() && !Tools.Strings.isEmpty(serverID)) { // On met aussi à jour l'événement portant l'ID serveur
						localEvent = new BunchEventDAE();
						if (localEvent.load(db, serverID)) {
							localEvent.setEndDate(isLost ? null : eventDate);
							localEvent.setLost(isLost);
							localEvent.update(db);
						}
					}
					
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		
		
		/**
		 * Returns false only when a session exists but its bunch events are not loaded yet;
		 * otherwise it returns true, and the result of synchronize is not passed on.
		 */
		public static boolean performPolling(Context context) {
			if (context != null) {
				SessionDAE session = SessionManager.getSession();
				if (session != null) {
					if (!session.getIsBunchEventsLoaded()) 
						return false; // on a pas encore les événements des bunches
					
					synchronize(context);
				}
			}	
			return true;
		}
		
		
		/**
		 * Returns false when the remote event list is null or its users and persons cannot be
		 * loaded; with no local bunch it asks nothing remote and returns true.
		 */
		public static boolean synchronize(Context context) {
			boolean ok = true;
			boolean localChanges = false;
			
			List<String> localBunches = DataContext. getStringsBySql(context, "SELECT Id FROM Bunch" );
			if (!localBunches.isEmpty()) {
				IMobileGuardManager manager = Repository.getMobileGuardManager();
				List<IMobileGuardManager.BunchEventMGE> remoteEvents = manager.getBunchesEvents(localBunches);
				
				// Dependencies are loaded before any event row is written, so inserted events can
				// point to users and persons that already exist locally.
				if (remoteEvents != null && ensureDependencies(context, remoteEvents)) {
					
					Set<String> serverEventIds = new HashSet<>();
					for (IMobileGuardManager.BunchEventMGE event: remoteEvents) {
						serverEventIds.add(event.Id);
					}
					
					SupportSQLiteDatabase db = DataContext.getDatabase(context);
					db.beginTransaction();
					try {
						// Only rows that came from the server are candidates for deletion; events
						// created on the device are kept even when the server does not list them.
						List<BunchEventDAE> events =  DataContext.findAll(context, BunchEventDAE.class, "IsLocallyCreated=0", (String[]) null, (String) null);
						for (BunchEventDAE localEvent: events) {
							if (!serverEventIds.contains(localEvent.getId())) {
								localEvent.delete(db);
								localChanges = true;
							}
						}
						
						for (IMobileGuardManager.BunchEventMGE remoteEvent: remoteEvents) {
							BunchEventDAE localEvent = new BunchEventDAE();
							// An event already present locally is left as it is, so only events
							// missing locally are inserted from the server data.
							if (!localEvent.load(db, remoteEvent.Id)) {
								localEvent.setId(remoteEvent.Id);
								localEvent.setBunchID(remoteEvent.BunchId);
								localEvent.setTakerPersonID(remoteEvent.TakerPersonId);
								localEvent.setTakerUserID(remoteEvent.TakerUserId);
								localEvent.setStartDate(remoteEvent.StartDate);
								localEvent.setLost(remoteEvent.Lost);
								localEvent.setLongLoan(remoteEvent.LongLoan);
								localEvent.insert(db);
								localChanges = true;
							}
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
					
				}
				else
					ok = false;
			}
			
			// Listeners are told only when a row was actually deleted or inserted.
			if (localChanges) {
				BroadcastManager.send(context, "Broadcast.BUNCHEVENT_CHANGE");
			}
			
			return ok;
		}
		

		/**
		 * Collects the distinct non-empty taker user and person ids and loads them; a null list
		 * counts as success.
		 */
		private static boolean ensureDependencies (Context context, List<IMobileGuardManager.BunchEventMGE> events) {
			boolean ok = true;
			if (events != null) {
				Set<String> userIds = new HashSet<>();
				Set<String> personIds = new HashSet<>();
				
				for (IMobileGuardManager.BunchEventMGE bunchEvent: events) {
					if (bunchEvent != null) {
						if (!Tools.Strings.isEmpty(bunchEvent.TakerUserId)) 
							userIds.add(bunchEvent.TakerUserId);
						
						if (!Tools.Strings.isEmpty(bunchEvent.TakerPersonId))
							personIds.add(bunchEvent.TakerPersonId);
					}
				}
				
				// Because of the &&, persons are loaded only when the users loaded without
				// failure.
				ok = Remote.CompanyUser.ensureLoaded(context, userIds) &&
					 PersonManager.ensurePersons(context, personIds);
				
			}
			
			return ok;
		}
		
		private BunchEvent() {}
	}
	
	// Bunchs
	public static class Bunch {
		/**
		 * A bunch with no permission row is open to anyone, so true means zero permission rows; a
		 * blank id gives false.
		 */
		public static boolean canAddPerson(String bunchID) {
			boolean canTake = false;
			if (!Tools.Strings.isEmpty(bunchID)) {
				Context context = ApplicationServer.getApplicationContext();
				
				canTake = DataContext.getRowCount(context, BunchPermissionDAE.class, "FK_Bunch=?", new String[] {bunchID}) == 0;
			}
			
			return canTake;
		}
		
		/**
		 * Builds one parameterized IN filter for all ids and gives true only when none of the
		 * bunches has any permission row; an empty array or any blank id gives false.
		 */
		public static boolean canAddPersons(String[] bunchIDs) {
			Context context = ApplicationServer.getApplicationContext();
			boolean canTake = false;
			
			if (bunchIDs.length > 0) {
				StringBuilder filterBuilder = new StringBuilder();
				filterBuilder.append("FK_Bunch IN (");
				
				for (String bunchID: bunchIDs) {
					if (Tools.Strings.isEmpty(bunchID))
						return false;

					filterBuilder.append("?,");
				}
				
				// The trailing comma is swapped for the closing bracket, so three ids give
				// "FK_Bunch IN (?,?,?)", bound to the array in order.
				filterBuilder.deleteCharAt(filterBuilder.length() - 1).append(")");
				
				canTake = DataContext.getRowCount(context, BunchPermissionDAE.class, filterBuilder.toString(), bunchIDs) == 0;
			}
			
			return canTake;
		}
		
		/**
		 * Available means no event on this bunch is still open (EndDate null); a blank id gives
		 * false.
		 */
		public static boolean isAvailable(String bunchID) {
			boolean isAvailable = false;
			
			if (!Tools.Strings.isEmpty(bunchID)) 
				isAvailable = DataContext.getRowCount(ApplicationServer.getApplicationContext(), BunchEventDAE.class, "FK_Bunch=? AND EndDate IS NULL", new String[] {bunchID}) == 0;
			
			return isAvailable;
		}
		
		
		/**
		 * Returns false when the server list is null or any pack fails to load, and stops at the
		 * first failed pack.
		 */
		public static boolean synchronize(Context context) {
			boolean ok = false;
			
			//Récupération des états du serveur
			List<Tools.Types.KeyValuePair<String, Date>> remoteStates = Repository.getMobileGuardManager().getBunches();
			if (remoteStates != null) {
				Map<String, Date> bunchesToLoad = new HashMap<>();
				for (Tools.Types.KeyValuePair<String, Date> remoteState: remoteStates) {
					bunchesToLoad.put(remoteState.getKey(), remoteState.getValue());
				}
				
				for (BunchDAE localBunch: DataContext.findAll(context, BunchDAE.class)) {
					String localBunchID = localBunch.getId();
					Date remoteStateDate = bunchesToLoad.get(localBunchID);
					
					// A bunch the server no longer lists has a null remote date, so it differs too
					// and is deleted with its keys and permissions.
					if (!Tools.Dates.equals(remoteStateDate, localBunch.getStateDate(), true)) {
						DataContext.deleteTable(context, BunchKeyDAE.class, "FK_Bunch=?",  new String[] { localBunchID });
						DataContext.deleteTable(context, BunchPermissionDAE.class, "FK_Bunch=?",  new String[] { localBunchID });
						localBunch.delete(context);
					}
					else {
						// Removing bunches that are up to date leaves only new or changed ids in
						// the map to load.
						bunchesToLoad.remove(localBunchID);
					}
				}
				
				List<String> bunchIDs = new ArrayList<>(bunchesToLoad.keySet());
				ok = true;
				
				// Chargement par paquets de 20 au plus
				while (!bunchIDs.isEmpty() && ok) {
					int packSize = bunchIDs.size() < 20 ? bunchIDs.size() : 20;
					List<String> chunk = new ArrayList<>(packSize);
					// Ids are taken from the end of the list so each removal does not shift the
					// rest; 45 ids give packs of 20, 20 and 5.
					for (int i = bunchIDs.size() - 1, j = 0; j < packSize; i--, j++) {
						chunk.add(bunchIDs.get(i));
						bunchIDs.remove(i);
					}
					
					ok = loadBunches(context, chunk);
				}				
			}
			
			return ok;
		}
		
		
		/**
		 * Each id the server returns is removed from the given list, so success means the server
		 * returned every requested bunch; the caller's list is changed.
		 */
		private static boolean loadBunches(Context context, List<String> bunchIDs) {
			boolean bOk = true;
			
			if (bunchIDs != null && !bunchIDs.isEmpty()) {
				List<IMobileGuardManager.BunchMGE> bunches = Repository.getMobileGuardManager().getBunchesDetails(bunchIDs);
				
				if (bunches != null) {
					SupportSQLiteDatabase db = DataContext.getDatabase(context);
					db.beginTransaction();
					
					try {
						for (IMobileGuardManager.BunchMGE remoteBunch: bunches) {
							BunchDAE localBunch = new BunchDAE();
							// A bunch already stored is not rewritten, and its keys and
							// permissions are not added again.
							if (!localBunch.load(db, remoteBunch.Id)) {
								localBunch.setId(remoteBunch.Id);
								localBunch.setName(remoteBunch.Name);
								localBunch.setReference(Tools.Strings.nullIfEmpty(remoteBunch.Reference));
								localBunch.setType(Tools.Strings.nullIfEmpty(remoteBunch.Type));
								localBunch.setInstruction(Tools.Strings.nullIfEmpty(remoteBunch.Instruction));
								localBunch.setSignatureRequired(remoteBunch.IsSignatureRequired);
								localBunch.setActive(remoteBunch.Active);
								// The state date is passed through its POSIX value before storing,
								// and synchronize later compares this stored value with the server
								// date.
								localBunch.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(remoteBunch.StateDate)));
								localBunch.insert(db);
								
								// Clefs
								if (remoteBunch.Keys != null) {
									for (IMobileGuardManager.BunchKeyMGE remoteBunchKey : remoteBunch.Keys) {
										BunchKeyDAE localBunchKey = new BunchKeyDAE();
										if (!localBunchKey.load(db, remoteBunchKey.Id)) {
											localBunchKey.setId(remoteBunchKey.Id);
											localBunchKey.setBunchID(remoteBunch.Id);
											localBunchKey.setName(remoteBunchKey.Name);
											localBunchKey.insert(db);
										}
									}
								}
								
								// Permissions
								if (remoteBunch.Permissions != null) {
									for (IMobileGuardManager.BunchPermissionMGE remotePermission : remoteBunch.Permissions) {
										BunchPermissionDAE localPermission = new BunchPermissionDAE();
										if (!localPermission.load(db, remotePermission.Id)) {
											localPermission.setId(remotePermission.Id);
											localPermission.setBunchID(remoteBunch.Id);
											localPermission.setPersonType(remotePermission.PersonType);
											localPermission.setAuthorizationType(remotePermission.AuthorizationType);
											localPermission.setPersonID(remotePermission.PersonId);
											localPermission.setPersonCompany(remotePermission.PersonCompany);
											localPermission.setUserID(remotePermission.UserId);
											localPermission.insert(db);
										}
									}
								}
							}
							
							// Runs for stored and newly inserted bunches alike, so both count as
							// returned.
							bunchIDs.remove(remoteBunch.Id);
						}

						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
				
				bOk = bunchIDs.isEmpty();
			}
			
			return bOk;
		}
		
		private Bunch() {}
	}
	
	/**
	 * Holds the last screen state as a static value shared by the whole process, UI_AVAILABLE
	 * until setLastUI is called.
	 */
	public static class UI {
		public static final int UI_AVAILABLE = 0;
		public static final int UI_OUT = 1;
		
		private static int m_lastUI = UI_AVAILABLE;
		
		public static int getLastUI() {
			return m_lastUI;
		}
		
		public static void setLastUI(int ui) {
			m_lastUI = ui;
		}
		
		private UI() {}
	}

	private BunchManager() {}
}
