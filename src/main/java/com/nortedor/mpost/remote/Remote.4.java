package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationRuleDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationSanctionDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationTypeDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationTypeGroupDAE;
import com.nortedor.mpost.dataaccess.dom.PersonCompanyDAE;
import com.nortedor.mpost.dataaccess.dom.PttChannelDAE;
import com.nortedor.mpost.dataaccess.dom.RoleDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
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

/**
 * Local mirror of server-side reference data, one nested class per kind of data, each pulling from
 * the mobile guard manager into the local database.
 */
public class Remote {

    public static class Role {
        /**
         * Brings local roles in line with the server list of role IDs and state dates, and returns
         * false if the server call or any detail batch fails.
         */
        public static boolean synchronize(Context context) {
            List<Tools.Types.KeyValuePair<String, Date>> roles = Repository.getMobileGuardManager().getRoles();
            // With no server list, nothing local is touched.
            if (roles == null) return false;

            // If an ID appears twice in the server list, the later state date wins.
            Map<String, Date> rolesMap = new HashMap<>();
            for (Tools.Types.KeyValuePair<String, Date> role : roles) {
                rolesMap.put(role.getKey(), role.getValue());
            }

            // Roles referenced by CompanyUser rows are never deleted here, even when stale, so
            // those references stay resolvable until the reload below replaces the row.
            Set<String> requireRoleIDs = getRequiredRoleIDs(context);

            List<RoleDAE> localRoles = DataContext.findAll(context, RoleDAE.class);
            for (RoleDAE localRole : localRoles) {
                String roleID = localRole.getId();
                // A matching state date means the local copy is current, so the ID is dropped from
                // the set still to fetch.
                if (Tools.Dates.equals(rolesMap.get(roleID), localRole.getStateDate(), true)) {
                    rolesMap.remove(roleID);
                } else if (!requireRoleIDs.contains(roleID)) {
                    deleteRole(context, localRole);
                }
            }

            // Whatever is left in the map is either new or stale and still referenced, and needs
            // its details fetched.
            List<String> missingRoleIDs = new ArrayList<>(rolesMap.keySet());
            boolean actionDelivered = true;

            // Load the missing roles in batches of at most 100
            while (!missingRoleIDs.isEmpty() && actionDelivered) {
                // Batch size is capped at 100. For example, 250 missing IDs give batches of 100,
                // 100 and 50. The loop stops at the first failed batch, leaving later IDs
                // unfetched.
                int batchSize = missingRoleIDs.size() < 100 ? missingRoleIDs.size() : 100;
                List<String> batchIDs = new ArrayList<>(batchSize);
                // Taking from the tail lets each ArrayList removal avoid shifting the remaining
                // elements.
                int index = missingRoleIDs.size() - 1;
                for (int i = 0; i < batchSize; i++) {
                    batchIDs.add(missingRoleIDs.get(index));
                    missingRoleIDs.remove(index--);
                }
                actionDelivered = loadRoles(context, batchIDs);
            }

            return actionDelivered;
        }

        private static void deleteRole(Context context, RoleDAE roleDAE) {
            if (roleDAE != null) roleDAE.delete(context);
        }

        /**
         * Distinct non-empty role IDs used by CompanyUser rows. Empty strings are skipped.
         */
        private static Set<String> getRequiredRoleIDs(Context context) {
            Set<String> requiredRoleIDs = new HashSet<>();

            String sql = "SELECT DISTINCT FK_Role FROM CompanyUser WHERE FK_Role IS NOT NULL";
            for (String string : DataContext.getStringsBySql(context, sql)) {
                if (!Tools.Strings.isEmpty(string))
                {
                    requiredRoleIDs.add(string);
                }
            }

            return requiredRoleIDs;
        }

        /**
         * An empty or null ID needs no loading and counts as success.
         */
        public static boolean ensureLoaded(Context context, String roleID) {
            if (!Tools.Strings.isEmpty(roleID)) {
                Set<String> roleIDs = new HashSet<>();
                roleIDs.add(roleID);
                return ensureLoaded(context, roleIDs);
            } else {
                return true;
            }
        }

        /**
         * Fetches from the server only the roles not already stored locally. A null set counts as
         * success.
         */
        public static boolean ensureLoaded(Context context, Set<String> roleIDs) {
            if (roleIDs == null) return true;

            List<String> missingRoleIDs = new ArrayList<>();
            // One instance is reused just to test whether each ID exists locally.
            RoleDAE roleDAE = new RoleDAE();
            for (String roleID : roleIDs) {
                if (!roleDAE.load(context, roleID)) missingRoleIDs.add(roleID);
            }

            boolean actionDelivered = true;
            while (!missingRoleIDs.isEmpty() && actionDelivered) {
                int batchSize = missingRoleIDs.size() < 100 ? missingRoleIDs.size() : 100;
                List<String> batchIDs = new ArrayList<>(batchSize);
                int index = missingRoleIDs.size() - 1;
                for (int i = 0; i < batchSize; i++) {
                    batchIDs.add(missingRoleIDs.get(index));
                    missingRoleIDs.remove(index--);
                }
                actionDelivered = loadRoles(context, batchIDs);
            }

            return actionDelivered;
        }

        /**
         * Inserts or replaces the requested roles in one transaction. It removes each delivered ID
         * from the caller's list, so the result is true only when the server returned every
         * requested role.
         */
        private static boolean loadRoles(Context context, List<String> roleIDs) {
            // With nothing requested there is nothing to fetch, so this counts as delivered.
            if (roleIDs == null || roleIDs.isEmpty()) return true;

            // A null reply leaves the list untouched, so the method returns false.
            List<IMobileGuardManager.RoleMGE> roles = Repository.getMobileGuardManager().getRolesDetails(roleIDs);
            if (roles != null) {
                SupportSQLiteDatabase db = DataContext.getDatabase(context);
                db.beginTransaction();
                try {
                    for (IMobileGuardManager.RoleMGE role : roles) {
                        RoleDAE roleDAE = new RoleDAE();
                        // An existing row is deleted and a fresh instance is inserted, so no field
                        // from the old row carries over.
                        if (roleDAE.load(db, role.Id)) {
                            deleteRole(context, roleDAE);
                            roleDAE = new RoleDAE();
                        }
                        roleDAE.setId(role.Id);
                        roleDAE.setName(role.Name);
                        roleDAE.setGsocColor(role.GsocColor);
                        // The date goes through the posix value and back, so the stored date holds
                        // only what the posix form keeps. That is the form later compared in
                        // synchronize.
                        roleDAE.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(role.StateDate)));
                        roleDAE.insert(db);
                        roleIDs.remove(role.Id);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            return roleIDs.isEmpty();
        }

        private Role() {
        }
    }

    /**
     * Local copy of the user's push-to-talk channels.
     */
    public static class PttChannel {
        /**
         * Replaces the whole channel table with the server list and marks the default channel. A
         * null server reply returns false and leaves local data as it was.
         */
        public static boolean synchronize(Context context) {
            IMobileGuardManager.GetUserPttChannelsResult userPTTChannels = Repository.getMobileGuardManager().getUserPTTChannels();
            if (userPTTChannels == null) return false;

            SessionDAE session = SessionManager.getSession();
            // The session is written only when the preemption level actually changed.
            if (session != null && session.getPttPreemptionLevel() != userPTTChannels.PreemptionLevel) {
                session.setPttPreemptionLevel(userPTTChannels.PreemptionLevel);
                session.update(context);
            }

            // The table is cleared before inserting, so channels dropped on the server disappear.
            // A null channel list leaves the table empty.
            DataContext.Delete(context, "PttChannel");
            if (userPTTChannels.Channels != null)
                for (IMobileGuardManager.PttChannelMGE pttChannel : userPTTChannels.Channels) {
                    PttChannelDAE pttChannelDAE = new PttChannelDAE();
                    pttChannelDAE.setId(pttChannel.Id);
                    pttChannelDAE.setName(pttChannel.Name);
                    pttChannelDAE.insert(context);
                }
            // The default flag is set after all inserts. A default ID that names no delivered
            // channel leaves every channel non-default.
            if (!Tools.Strings.isEmpty(userPTTChannels.DefaultChannelID)) {
                PttChannelDAE pttChannelDAE = new PttChannelDAE();
                if (pttChannelDAE.load(context, userPTTChannels.DefaultChannelID)) {
                    pttChannelDAE.setDefault(true);
                    pttChannelDAE.update(context);
                }
            }
            return true;
        }

        private PttChannel() {
        }
    }

    public static class PersonCompany {
        /**
         * Removes companies that no Person row references.
         */
        public static void shrink(Context context) {
            String whereClause = "Id NOT IN (SELECT DISTINCT FK_PersonCompany FROM Person)";
            DataContext.deleteTable(context, PersonCompanyDAE.class, whereClause, null);
        }

        /**
         * Builds a lookup from lower-cased company name to row ID for case-insensitive matching.
         * Names differing only in case collapse to one key, and the last one read wins.
         */
        public static Map<String, Long> init(Context context) {
            final Map<String, Long> result = new HashMap<>();
            DataContext.forEach(context, PersonCompanyDAE.class, new DataContext.IForEachAction<PersonCompanyDAE>() {
                @Override
                public void apply(Context context, PersonCompanyDAE pce) {
                    result.put(pce.getName().toLowerCase(), pce.getRowID());
                }
            });
            return result;
        }

        /**
         * Returns the row ID for a company name, inserting the company if unknown. A blank name or
         * null map gives null.
         */
        public static Long getFromMap(Context context, Map<String, Long> pceMap, String pceName) {
            pceName = Tools.Strings.emptyIfNull(pceName).trim();
            if (pceMap == null || Tools.Strings.isEmpty(pceName)) return null;
            else {
                String key = pceName.toLowerCase();
                Long pceRowID = pceMap.get(key);
                // New companies are stored with the trimmed name in its given case. They are added
                // to the map so later calls with the same name reuse the row.
                if (pceRowID == null) {
                    PersonCompanyDAE personCompanyDAE = new PersonCompanyDAE();
                    personCompanyDAE.setName(pceName);
                    personCompanyDAE.insert(context);
                    pceRowID = personCompanyDAE.getRowID();
                    pceMap.put(key, pceRowID);
                }
                return pceRowID;
            }
        }

        private PersonCompany() {
        }
    }

    public static class Parking {
        private static class ViolationTypeGroup {
            /**
             * Drops local groups whose state date no longer matches the server, together with
             * their dependent rows, then fetches the groups that are still absent.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<Long, Date>> violationTypeGroups) {
                if (violationTypeGroups == null) return false;

                Map<Long, Date> violationTypeGroupsMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<Long, Date> violationTypeGroup : violationTypeGroups) {
                    violationTypeGroupsMap.put(violationTypeGroup.getKey(), violationTypeGroup.getValue());
                }

                List<ParkingViolationTypeGroupDAE> localViolationTypeGroups = DataContext.findAll(context, ParkingViolationTypeGroupDAE.class);
                for (ParkingViolationTypeGroupDAE violationTypeGroup : localViolationTypeGroups) {
                    Long groupID = violationTypeGroup.getId();
                    if (!Tools.Dates.equals(violationTypeGroupsMap.get(groupID), violationTypeGroup.getStateDate(), true)) {
                        // Children go first: violations and rules that reference this group's
                        // types are removed before the types, and the types before the group
                        // itself.
                        String whereClause = "FK_ParkingViolationType IN (SELECT Id FROM ParkingViolationType WHERE FK_ParkingViolationTypeGroup=?)";
                        DataContext.deleteTable(context, ParkingViolationDAE.class, whereClause, new String[]{String.valueOf(groupID)});

                        whereClause = "FK_ParkingViolationType IN (SELECT Id FROM ParkingViolationType WHERE FK_ParkingViolationTypeGroup=?)";
                        DataContext.deleteTable(context, ParkingViolationRuleDAE.class, whereClause, new String[]{String.valueOf(groupID)});

                        whereClause = "FK_ParkingViolationTypeGroup=?";
                        DataContext.deleteTable(context, ParkingViolationTypeDAE.class, whereClause, new String[]{String.valueOf(groupID)});

                        violationTypeGroup.delete(context);
                    }
                }

                // Reread after the deletions, so deleted stale groups count as missing and are
                // fetched again.
                localViolationTypeGroups = DataContext.findAll(context, ParkingViolationTypeGroupDAE.class);
                for (ParkingViolationTypeGroupDAE violationTypeGroup : localViolationTypeGroups) {
                    violationTypeGroupsMap.remove(violationTypeGroup.getId());
                }

                return loadTypeGroups(context, new ArrayList<>(violationTypeGroupsMap.keySet()));
            }

            /**
             * Inserts delivered groups that are not yet stored. Returns true only when every
             * requested ID came back.
             */
            private static boolean loadTypeGroups(Context context, List<Long> typeGroupIDs) {
                if (typeGroupIDs == null || typeGroupIDs.isEmpty()) return true;

                List<IMobileGuardManager.ParkingViolationTypeGroupMGE> typeGroups = Repository.getMobileGuardManager().getParkingViolationTypeGroupsDetails(typeGroupIDs);
                if (typeGroups != null) {
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (IMobileGuardManager.ParkingViolationTypeGroupMGE typeGroup : typeGroups) {
                            ParkingViolationTypeGroupDAE typeGroupDAE = new ParkingViolationTypeGroupDAE();
                            if (!typeGroupDAE.load(db, typeGroup.Id)) {
                                typeGroupDAE.setId(typeGroup.Id);
                                typeGroupDAE.setName(typeGroup.Name);
                                typeGroupDAE.setCombinableDays(typeGroup.CombinableDays);
                                typeGroupDAE.setActive(typeGroup.Active);
                                typeGroupDAE.setStateDate(typeGroup.StateDate);
                                typeGroupDAE.insert(db);
                            }
                            // Long.valueOf makes this List.remove(Object). A plain long would
                            // widen to a call to remove(int index).
                            typeGroupIDs.remove(Long.valueOf(typeGroup.Id));
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                return typeGroupIDs.isEmpty();
            }
        }

        private static class ViolationType {
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<Long, Date>> violationTypes) {
                if (violationTypes == null) return false;

                Map<Long, Date> violationTypesMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<Long, Date> violationType : violationTypes) {
                    violationTypesMap.put(violationType.getKey(), violationType.getValue());
                }

                List<ParkingViolationTypeDAE> localViolationTypes = DataContext.findAll(context, ParkingViolationTypeDAE.class);
                for (ParkingViolationTypeDAE violationType : localViolationTypes) {
                    Long typeID = violationType.getId();
                    // A stale type takes its violations and rules with it before being deleted.
                    if (!Tools.Dates.equals(violationTypesMap.get(typeID), violationType.getStateDate(), true)) {
                        String whereClause = "FK_ParkingViolationType=?";
                        DataContext.deleteTable(context, ParkingViolationDAE.class, whereClause, new String[]{String.valueOf(typeID)});

                        whereClause = "FK_ParkingViolationType=?";
                        DataContext.deleteTable(context, ParkingViolationRuleDAE.class, whereClause, new String[]{String.valueOf(typeID)});

                        violationType.delete(context);
                    }
                }

                localViolationTypes = DataContext.findAll(context, ParkingViolationTypeDAE.class);
                for (ParkingViolationTypeDAE violationType : localViolationTypes) {
                    violationTypesMap.remove(violationType.getId());
                }

                return loadTypes(context, new ArrayList<>(violationTypesMap.keySet()));
            }

            /**
             * Groups must already be synchronized, because types are checked against the locally
             * stored groups.
             */
            private static boolean loadTypes(Context context, List<Long> typeIDs) {
                if (typeIDs == null || typeIDs.isEmpty()) return true;

                List<IMobileGuardManager.ParkingViolationTypeMGE> types = Repository.getMobileGuardManager().getParkingViolationTypesDetails(typeIDs);
                if (types != null) {
                    List<ParkingViolationTypeGroupDAE> localTypeGroups = DataContext.findAll(context, ParkingViolationTypeGroupDAE.class);
                    Map<Long, ParkingViolationTypeGroupDAE> localTypeGroupsMap = new HashMap<>();
                    for (ParkingViolationTypeGroupDAE localTypeGroup : localTypeGroups) {
                        localTypeGroupsMap.put(localTypeGroup.getId(), localTypeGroup);
                    }

                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (IMobileGuardManager.ParkingViolationTypeMGE type : types) {
                            ParkingViolationTypeDAE typeDAE = new ParkingViolationTypeDAE();
                            // Only types whose group is stored locally are inserted
                            if (localTypeGroupsMap.containsKey(type.ParkingViolationTypeGroupID) && !typeDAE.load(db, type.Id)) {
                                typeDAE.setId(type.Id);
                                typeDAE.setViolationTypeGroupID(type.ParkingViolationTypeGroupID);
                                typeDAE.setName(type.Name);
                                typeDAE.setCategory(type.Category);
                                typeDAE.setDescription(type.Description);
                                typeDAE.setActive(type.Active);
                                typeDAE.setStateDate(type.StateDate);
                                typeDAE.insert(db);
                            }
                            // The ID counts as delivered even when the type was skipped for
                            // lacking a local group, so such types do not make the result false.
                            typeIDs.remove(Long.valueOf(type.Id));
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                return typeIDs.isEmpty();
            }
        }

        private static class ViolationSanction {
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<Long, Date>> violationSanctions) {
                if (violationSanctions == null) return false;

                Map<Long, Date> violationSanctionsMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<Long, Date> violationSanction : violationSanctions) {
                    violationSanctionsMap.put(violationSanction.getKey(), violationSanction.getValue());
                }

                List<ParkingViolationSanctionDAE> localViolationSanctions = DataContext.findAll(context, ParkingViolationSanctionDAE.class);
                for (ParkingViolationSanctionDAE violationSanction : localViolationSanctions) {
                    Long sanctionID = violationSanction.getId();
                    // A stale sanction takes the violations and rules that reference it with it
                    // before being deleted.
                    if (!Tools.Dates.equals(violationSanctionsMap.get(sanctionID), violationSanction.getStateDate(), true)) {
                        String whereClause = "FK_ParkingViolationSanction=?";
                        DataContext.deleteTable(context, ParkingViolationDAE.class, whereClause, new String[]{String.valueOf(sanctionID)});

                        whereClause = "FK_ParkingViolationSanction=?";
                        DataContext.deleteTable(context, ParkingViolationRuleDAE.class, whereClause, new String[]{String.valueOf(sanctionID)});

                        violationSanction.delete(context);
                    }
                }

                localViolationSanctions = DataContext.findAll(context, ParkingViolationSanctionDAE.class);
                for (ParkingViolationSanctionDAE violationSanction : localViolationSanctions) {
                    violationSanctionsMap.remove(violationSanction.getId());
                }

                return loadSanctions(context, new ArrayList<>(violationSanctionsMap.keySet()));
            }

            /**
             * Inserts delivered sanctions that are not yet stored. Returns true only when every
             * requested ID came back.
             */
            private static boolean loadSanctions(Context context, List<Long> sanctionIDs) {
                if (sanctionIDs == null || sanctionIDs.isEmpty()) return true;

                List<IMobileGuardManager.ParkingViolationSanctionMGE> sanctions = Repository.getMobileGuardManager().getParkingViolationSanctionsDetails(sanctionIDs);
                if (sanctions != null) {
                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try {
                        for (IMobileGuardManager.ParkingViolationSanctionMGE sanction : sanctions) {
                            ParkingViolationSanctionDAE sanctionDAE = new ParkingViolationSanctionDAE();
                            if (!sanctionDAE.load(db, sanction.Id)) {
                                sanctionDAE.setId(sanction.Id);
                                sanctionDAE.setName(sanction.Name);
                                sanctionDAE.setDescription(sanction.Description);
                                sanctionDAE.setExclusionDays(sanction.ExclusionDays);
                                sanctionDAE.setIsWheelClamp(sanction.IsWheelClamp);
                                sanctionDAE.setIsSendEmail(sanction.IsSendEmail);
                                sanctionDAE.setActive(sanction.Active);
                                sanctionDAE.setStateDate(sanction.StateDate);
                                sanctionDAE.insert(db);
                            }
                            sanctionIDs.remove(Long.valueOf(sanction.Id));
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                return sanctionIDs.isEmpty();
            }
        }

        /**
         * Synchronizes the parking data in dependency order and stops at the first step that
         * fails.
         */
        public static boolean synchronize(Context context) {
            IMobileGuardManager.ParkingRulesMGE parkingRules = Repository.getMobileGuardManager().getParkingRules();
            if (parkingRules == null) return false;

            // Groups come before types because loadTypes inserts only types whose group is stored
            // locally.
            boolean actionDelivered = ViolationTypeGroup.synchronize(context, parkingRules.ViolationTypeGroups);
            if (actionDelivered) actionDelivered = ViolationType.synchronize(context, parkingRules.ViolationTypes);
            if (actionDelivered) actionDelivered = ViolationSanction.synchronize(context, parkingRules.ViolationSanctions);
            if (actionDelivered) actionDelivered = ViolationRule.synchronize(context, parkingRules.ViolationRules);
            if (actionDelivered) actionDelivered = Vehicle.synchronize(context);
            if (actionDelivered) actionDelivered = Violation.synchronize(context);

            return actionDelivered;
        }

        private Parking() {
        }
    }

}
