package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.EventDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckItemDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckListDAE;
import com.nortedor.mpost.dataaccess.dom.FleetVehicleDAE;
import com.nortedor.mpost.dataaccess.dom.GdprPolicyDAE;
import com.nortedor.mpost.dataaccess.dom.GuardroomMaterialDAE;
import com.nortedor.mpost.dataaccess.dom.LanguageDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Remote {
    public static class GuardroomMaterial{

        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = false;
            List<Tools.Types.KeyValuePair<String, Date>> serverEntities = manager.getGuardroomMaterials();

            if (serverEntities != null) {
                final Map<String, Date> serverEntityDates = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> dbaDetail : serverEntities)
                    serverEntityDates.put(dbaDetail.getKey(), dbaDetail.getValue());

                // Deletions are gathered and run after forEach returns, so no row is removed while
                // the table is still being walked.
                final List<GuardroomMaterialDAE> toDeletes = new ArrayList<>();
                final DataContext.IForEachAction action = new DataContext.IForEachAction<GuardroomMaterialDAE>() {
                    @Override
                    public void apply(final Context context, final GuardroomMaterialDAE guardroomMaterialDAE) {
                        final String id = guardroomMaterialDAE.getId();
                        final Date currentDate = serverEntityDates.get(id);

                        // An id missing from the server list yields a null date here. Rows whose
                        // date differs are queued for deletion. Matching ones are dropped from the
                        // map, which leaves only new or changed ids to fetch.
                        if (!Tools.Dates.equals(currentDate, guardroomMaterialDAE.getStateDate(), true))
                            toDeletes.add(guardroomMaterialDAE);
                        else
                            serverEntityDates.remove(guardroomMaterialDAE.getId());
                    }
                };

                final SupportSQLiteDatabase database = DataContext.getDatabase(context);
                // Deleting first matters. loadGuardroomMaterials only inserts ids it cannot find
                // locally, so a stale row left in place would block the newer version. The
                // transaction commits all deletions or none.
                database.beginTransaction();
                try {
                    DataContext.forEach(context, GuardroomMaterialDAE.class, action);
                    for (GuardroomMaterialDAE dae : toDeletes)
                        dae.delete(database);

                    toDeletes.clear();

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                // The remaining keys are the ids that are new on the server or whose date changed.
                List<String> oToLoad = new ArrayList<>(serverEntityDates.keySet());
                serverEntityDates.clear();

                // Set to true only here, so an empty to-load list reports success while a null
                // server list returns false.
                updateSuccess = true;
                while (!oToLoad.isEmpty() && updateSuccess) {
                    int count = oToLoad.size() < 100 ? oToLoad.size() : 100;
                    List<String> batch = new ArrayList<>(count);
                    // Items are taken from the end of the list, where ArrayList removal shifts
                    // nothing. For example, 250 ids give batches of 100, 100 and 50. The loop
                    // stops at the first failed batch, and the ids still in oToLoad are not
                    // loaded.
                    for (int i = oToLoad.size() - 1, k = 0; k < count; i--, k++) {
                        batch.add(oToLoad.get(i));
                        oToLoad.remove(i);
                    }

                    updateSuccess = loadGuardroomMaterials(context, batch);
                }
            }

            return updateSuccess;
        }

        /**
         * Mutates the list it is given. Null or empty input returns true without a server call. A
         * null reply leaves every id in the list and so returns false.
         */
        private static boolean loadGuardroomMaterials(Context context, List<String> guardroomMaterialsIds) {
            boolean success = true;

            if (guardroomMaterialsIds != null && !guardroomMaterialsIds.isEmpty()) {
                List<IMobileGuardManager.GuardroomMaterialMGE> guardroomMaterialsDetails = Repository.getMobileGuardManager().getGuardroomMaterialsDetails(guardroomMaterialsIds);
                if (guardroomMaterialsDetails != null) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();
                    try {

                        for (IMobileGuardManager.GuardroomMaterialMGE guardroomMaterialMGE : guardroomMaterialsDetails) {
                            GuardroomMaterialDAE guardroomMaterialDAE = new GuardroomMaterialDAE();
                            // An existing row is kept as it is and still counts as loaded.
                            if (!guardroomMaterialDAE.load(database, guardroomMaterialMGE.Id)) {
                                guardroomMaterialDAE.setId(guardroomMaterialMGE.Id);
                                guardroomMaterialDAE.setName(guardroomMaterialMGE.Name);
                                guardroomMaterialDAE.setReference(guardroomMaterialMGE.Reference);
                                guardroomMaterialDAE.setMaterialState(guardroomMaterialMGE.MaterialState);
                                guardroomMaterialDAE.setStateDate(guardroomMaterialMGE.StateDate);
                                guardroomMaterialDAE.insert(database);
                            }

                            // Each id the server answered for is crossed off, so the method
                            // returns true only if details came back for every requested id.
                            guardroomMaterialsIds.remove(guardroomMaterialMGE.Id);
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }

                success = guardroomMaterialsIds.isEmpty();
            }

            return success;
        }

        private GuardroomMaterial() { }
    }


    public static class GdprPolicy {

        /**
         * Unlike the other synchronize methods, this starts true, so a null server list reports
         * success here.
         */
        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = true;

            List<IMobileGuardManager.GdprPolicyMGE> serverEntities = manager.getGdprPolicies();
            if (serverEntities != null) {
                final List<GdprPolicy.RequiredCulture> requiredCultures = GdprPolicy.buildRequiredCultures(context);
                final Map<GdprPolicy.RequiredCulture, Date> dbEntityDateMap = new HashMap<>();
                // Only policies for cultures this device needs are kept. Local policies for any
                // other culture find no date in the map.
                for (IMobileGuardManager.GdprPolicyMGE dbaDetail : serverEntities) {
                    GdprPolicy.RequiredCulture rc = new GdprPolicy.RequiredCulture(dbaDetail.Language, dbaDetail.Region);
                    if (requiredCultures.contains(rc))
                        dbEntityDateMap.put(rc, dbaDetail.StateDate);
                }

                for (GdprPolicyDAE dae : DataContext.findAll(context, GdprPolicyDAE.class)) {
                    GdprPolicy.RequiredCulture requiredCulture = new GdprPolicy.RequiredCulture(dae.getLanguage(), dae.getRegion());
                    final Date currentDate = dbEntityDateMap.get(requiredCulture);

                    if (!Tools.Dates.equals(currentDate, dae.getStateDate(), true))
                        dae.delete(context);
                    else
                        dbEntityDateMap.remove(requiredCulture);
                }

                List<RequiredCulture> oToLoad = new ArrayList<>(dbEntityDateMap.keySet());
                // Policies are fetched one culture at a time, and the first failure stops the
                // rest.
                while (!oToLoad.isEmpty() && updateSuccess) {
                    RequiredCulture rc = oToLoad.remove(oToLoad.size() - 1);
                    updateSuccess = loadGdprPolicy(context, rc);
                }
            }

            return updateSuccess;
        }

        private static boolean loadGdprPolicy(final Context context, final RequiredCulture rc) {
            boolean updateSuccess = true;

            IMobileGuardManager.GdprPolicyMGE guardManagerGdprPolicy = Repository.getMobileGuardManager().getGdprPolicyDetail(rc.Language, rc.Region);
            if (guardManagerGdprPolicy != null) {
                // An existing local policy is left untouched and still counts as success.
                GdprPolicyDAE localEntity = DOMServices.GdprPolicy.get(rc.Language, rc.Region);

                if (localEntity == null) {
                    GdprPolicyDAE gdprPolicyDAE = new GdprPolicyDAE();
                    gdprPolicyDAE.setLanguage(rc.Language);
                    gdprPolicyDAE.setRegion(rc.Region);
                    gdprPolicyDAE.setStateDate(guardManagerGdprPolicy.StateDate);
                    gdprPolicyDAE.setCompressedHtml(guardManagerGdprPolicy.CompressedHtml);
                    gdprPolicyDAE.insert(context);
                }
            } else
                updateSuccess = false;

            return updateSuccess;
        }

        private static List<RequiredCulture> buildRequiredCultures(Context context) {
            final List<RequiredCulture> cultures = new ArrayList<>();
            // English with no region is always required, and always first in the list.
            cultures.add(new GdprPolicy.RequiredCulture("en", ""));

            // last used locale, stored as "language-region"
            String rem_me = Repository.getPersistentManager()
                    .getString(context, "LAST_USED_LOCALE");
            if (!Tools.Strings.isEmpty(rem_me)) {
                // For example, "fr-CA" gives l "fr" and r "CA". With more parts the last one is
                // the region, so "zh-Hans-CN" gives "zh" and "CN". A value without "-" gives the
                // whole value as language and no region.
                final String[] bits = rem_me.split("-");
                final String l = bits.length > 0 ? bits[0] : "";
                final String r = bits.length > 1 ? bits[bits.length - 1] : "";

                ensureLocale(cultures, l, r);
            } else {
                // Without a stored locale, the device default culture is required instead.
                Locale locale = Locale.getDefault();
                ensureLocale(cultures, locale.getLanguage(), locale.getCountry());
            }

            List<LanguageDAE> languageDAES = DataContext.findAll(context, LanguageDAE.class);
            if (languageDAES != null) {
                for (LanguageDAE languageDAE : languageDAES)
                    GdprPolicy.ensureLocale(cultures, languageDAE.getLanguage(), languageDAE.getRegion());
            }

            return cultures;
        }

        /**
         * Always adds the language-only culture, and adds the language-region culture only when a
         * region is given. For example, ("fr","CA") adds ("fr","") and ("fr","CA"). The contains
         * checks keep the list free of duplicates.
         */
        private static void ensureLocale(final List<RequiredCulture> cultures, final String l, final String r) {
            RequiredCulture requiredCulture = new RequiredCulture(l, "");

            if (!cultures.contains(requiredCulture))
                cultures.add(requiredCulture);

            if (!Tools.Strings.isEmpty(r)) {
                requiredCulture = new RequiredCulture(l, r);
                if (!cultures.contains(requiredCulture))
                    cultures.add(requiredCulture);
            }

        }

        private GdprPolicy() { }

        private static class RequiredCulture {
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof GdprPolicy.RequiredCulture) {
                    GdprPolicy.RequiredCulture other = (GdprPolicy.RequiredCulture) obj;
                    return (this.Language == null ? other.Language == null : this.Language.equals(other.Language))
                            && (this.Region == null ? other.Region == null : this.Region.equals(other.Region));
                }

                return false;
            }

            @Override
            public int hashCode() {
                // Both fields are non-null after construction, so equal instances build the same
                // combined string and hash alike.
                return Tools.Strings.emptyIfNull(Tools.Strings.combine(this.Language, this.Region, "_")).hashCode();
            }

            RequiredCulture(String language, String region) {
                // Nulls become empty strings, so a null region and an empty one compare equal.
                this.Language = Tools.Strings.emptyIfNull(language);
                this.Region = Tools.Strings.emptyIfNull(region);
            }
            String Language;
            String Region;
        }
    }

    // region classe FleetVehicle
    public static class FleetVehicle {
        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = false;

            List<Tools.Types.KeyValuePair<Long, Date>> serverEntities = manager.getFleetVehicles();
            if (serverEntities != null) {
                final Map<Long, Date> dbEntityDateMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<Long, Date> dbaDetail : serverEntities)
                    dbEntityDateMap.put(dbaDetail.getKey(), dbaDetail.getValue());

                List<FleetVehicleDAE> dbaEntities = DataContext.findAll(context, FleetVehicleDAE.class);
                SupportSQLiteDatabase database = DataContext.getDatabase(context);
                database.beginTransaction();
                try {
                    for (FleetVehicleDAE dba : dbaEntities) {
                        // A row whose date differs from the server's is deleted. A matching one is
                        // removed from the map, leaving new or changed ids to fetch.
                        if (!Tools.Dates.equals(dbEntityDateMap.get(Long.valueOf(dba.getId())), dba.getStateDate(), true))
                            dba.delete(database);
                        else
                            dbEntityDateMap.remove(Long.valueOf(dba.getId()));
                    }

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                List<Long> oToLoad = new ArrayList<>(dbEntityDateMap.keySet());
                updateSuccess = true;
                while (!oToLoad.isEmpty() && updateSuccess) {
                    // Batches hold up to 200 ids, taken from the end of the list.
                    int count = oToLoad.size() < 200 ? oToLoad.size() : 200;
                    List<Long> batch = new ArrayList<>(count);
                    for (int i = oToLoad.size() - 1, k = 0; k < count; i--, k++) {
                        batch.add(oToLoad.get(i));
                        oToLoad.remove(i);
                    }

                    updateSuccess = FleetVehicle.loadFleetVehicles(context, batch);
                }
            }

            return updateSuccess;
        }

        private static boolean loadFleetVehicles(Context context, List<Long> fleetVehicles) {
            boolean success = true;

            if (fleetVehicles != null && !fleetVehicles.isEmpty()) {
                List<IMobileGuardManager.FleetVehicleMGE> fleetVehicleDetails = Repository.getMobileGuardManager().getFleetVehiclesDetails(fleetVehicles);
                if (fleetVehicleDetails != null) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);

                    database.beginTransaction();
                    try {
                        for (IMobileGuardManager.FleetVehicleMGE fv : fleetVehicleDetails) {
                            FleetVehicleDAE dae = new FleetVehicleDAE();
                            // An existing vehicle is kept as it is and still counts as loaded.
                            if (!dae.load(context, String.valueOf(fv.Id))) {
                                dae.setId(fv.Id);
                                dae.setMake(fv.Make);
                                dae.setModel(fv.Model);
                                dae.setColor(fv.Color);
                                dae.setPlate(fv.Plate);
                                dae.setStateDate(fv.StateDate);

                                dae.insert(context);
                            }

                            // Long.valueOf makes this a removal by value. A primitive int argument
                            // would select remove(int), which removes by index.
                            fleetVehicles.remove(Long.valueOf(fv.Id));
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }

                success = fleetVehicles.isEmpty();
            }

            return success;
        }

        private FleetVehicle() { }
    }
    // endregion

    // region classe FieldCheckList
    public static class FieldCheckList {
        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = false;

            List<Tools.Types.KeyValuePair<String, Date>> serverEntities = manager.getFieldCheckLists();
            if (serverEntities != null) {
                final Map<String, Date> dbEntityDateMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> dbaDetail : serverEntities)
                    dbEntityDateMap.put(dbaDetail.getKey(), dbaDetail.getValue());

                //check for deletions
                List<FieldCheckListDAE> dbaEntities = DataContext.FindCollectionBySql(context, FieldCheckListDAE.class, "SELECT * FROM FieldCheckList");
                for (FieldCheckListDAE dba : dbaEntities) {
                    String sapEntityUid = dba.getId();
                    Date dbEntityDate = dbEntityDateMap.get(sapEntityUid);

                    if (!Tools.Dates.equals(dbEntityDate, dba.getStateDate(), true)) {
                        // quotes doubled so the id stays inside the SQL literal
                        String query = "DELETE FROM FieldCheckItem WHERE FK_FieldCheckList='" + String.valueOf(sapEntityUid).replace("'", "''") + "'";
                        // Items go first, matched on FK_FieldCheckList, so no item is left
                        // pointing at a deleted list.
                        DataContext.ExecuteSQLStatement(context, query);
                        DataContext.DeleteObject(context, dba);
                    }
                    else
                        dbEntityDateMap.remove(sapEntityUid);
                }

                //retrieve deltas server side
                List<String> oToLoad = new ArrayList<>(dbEntityDateMap.keySet());
                updateSuccess = true;
                while (!oToLoad.isEmpty() && updateSuccess) {
                    // Batches hold up to 50 list ids.
                    int count = oToLoad.size() < 50 ? oToLoad.size() : 50;
                    List<String> batch = new ArrayList<>(count);
                    for (int i = oToLoad.size() - 1, k = 0; k < count; i--, k++) {
                        batch.add(oToLoad.get(i));
                        oToLoad.remove(i);
                    }

                    updateSuccess = FieldCheckList.loadFieldCheckLists(context, batch);
                }
            }

            return updateSuccess;
        }

        private static boolean loadFieldCheckLists(Context context, List<String> fieldchecklists) {
            boolean success = true;

            if (fieldchecklists != null && !fieldchecklists.isEmpty()) {
                List<IMobileGuardManager.FieldCheckListMGE> fieldCheckListsDetail = Repository.getMobileGuardManager().getFieldCheckListsDetails(fieldchecklists);
                if (fieldCheckListsDetail != null) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();

                    try {
                        for (IMobileGuardManager.FieldCheckListMGE fcl : fieldCheckListsDetail) {
                            FieldCheckListDAE dae = DataContext.FindObjectById(context, FieldCheckListDAE.class, fcl.Guid);
                            if (dae == null) {
                                dae = new FieldCheckListDAE(fcl.Guid);
                                dae.setName(fcl.Name);
                                // The date is stored after a round trip through its POSIX value.
                                // ensureLoaded does the same, so both paths store the same value.
                                dae.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(fcl.StateDate)));
                                DataContext.SaveObject(context, dae, true);

                                //Insert FieldCheckItems
                                if(fcl.Items!=null)
                                {
                                    // Items are inserted only together with a new list, so an
                                    // existing list keeps its current items. An item already
                                    // stored under the same Guid is not overwritten or moved to
                                    // this list.
                                    for(IMobileGuardManager.FieldCheckItemMGE fci:fcl.Items)
                                    {
                                        FieldCheckItemDAE fcia=DataContext.FindObjectById(context, FieldCheckItemDAE.class, fci.Guid);
                                        if(fcia==null)
                                        {
                                            fcia=new FieldCheckItemDAE(fci.Guid);
                                            fcia.setName(fci.Name);
                                            fcia.setRank(fci.Rank);
                                            fcia.setFieldCheckListID(fcl.Guid);
                                            DataContext.SaveObject(context, fcia, true);
                                        }
                                    }
                                }
                            }

                            // Removal happens whether or not the list was new, so only ids the
                            // server did not return make the batch fail.
                            fieldchecklists.remove(fcl.Guid);
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }

                success = fieldchecklists.isEmpty();
            }

            return success;
        }

        /**
         * Returns true when the list is already stored, without asking the server. Returns false
         * only when it is absent locally and the server returns nothing.
         */
        public static boolean ensureLoaded(final Context context, final String fieldcheckListId) {
            boolean loaded = true;
            FieldCheckListDAE fieldCheckListDAE = DataContext.FindObjectById(context, FieldCheckListDAE.class, fieldcheckListId);

            if(fieldCheckListDAE == null) {
                IMobileGuardManager.FieldCheckListMGE fieldCheckListDetail = Repository.getMobileGuardManager().getFieldCheckListDetail(fieldcheckListId);
                if (fieldCheckListDetail != null) {
                    SupportSQLiteDatabase database = DataContext.getDatabase(context);
                    database.beginTransaction();

                    try {
                        fieldCheckListDAE = new FieldCheckListDAE(fieldCheckListDetail.Guid);
                        fieldCheckListDAE.setName(fieldCheckListDetail.Name);
                        fieldCheckListDAE.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(fieldCheckListDetail.StateDate)));
                        DataContext.SaveObject(context, fieldCheckListDAE, true);

                        if(fieldCheckListDetail.Items!=null)
                        {
                            for(IMobileGuardManager.FieldCheckItemMGE fci:fieldCheckListDetail.Items)
                            {
                                FieldCheckItemDAE fcia=DataContext.FindObjectById(context, FieldCheckItemDAE.class, fci.Guid);
                                if(fcia==null)
                                {
                                    fcia=new FieldCheckItemDAE(fci.Guid);
                                    fcia.setName(fci.Name);
                                    fcia.setRank(fci.Rank);
                                    fcia.setFieldCheckListID(fieldCheckListDetail.Guid);
                                    DataContext.SaveObject(context, fcia, true);
                                }
                            }
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
                else
                    loaded = false;
            }

            return loaded;
        }

        private FieldCheckList() { }
    }
    // endregion

    // region classe FieldCheck
    public static class FieldCheck {
        /**
         * Returns true whenever the server answers, even if some checks were skipped.
         */
        public static boolean loadScheduledFieldCheck(Context context, String supervisorId){
            boolean success = false;

            List<IMobileGuardManager.FieldCheckMGE> fieldChecks = Repository.getMobileGuardManager().getScheduledFieldChecks();
            if (fieldChecks != null) {
                for(IMobileGuardManager.FieldCheckMGE mge:fieldChecks) {
                    FieldCheckDAE fieldCheckDAE = DataContext.FindObjectById(context, FieldCheckDAE.class, mge.Guid);
                    FieldCheckListDAE fieldCheckListDAE = DataContext.FindObjectById(context, FieldCheckListDAE.class, mge.FieldCheckListGuid);
                    // A check is created only if it is new and its list is already stored locally.
                    // Checks whose list is absent are skipped, not fetched. Existing checks keep
                    // their stored values.
                    if (fieldCheckDAE == null && fieldCheckListDAE!=null) {
                        fieldCheckDAE = new FieldCheckDAE(mge.Guid);
                        fieldCheckDAE.setScheduledDateUTC(mge.ScheduledDate);
                        fieldCheckDAE.setFieldCheckListID(mge.FieldCheckListGuid);
                        fieldCheckDAE.setSupervisorID(supervisorId);
                        DataContext.SaveObject(context, fieldCheckDAE, true);
                    }
                }
                success = true;
            }//end if fieldchecks!=null

            return success;
        }//end loadScheduledFieldCheck

        private FieldCheck() { }
    }
    // endregion

    // region classe Event
    public static class Event {
        public static boolean synchronize(Context context) {
            IMobileGuardManager manager = Repository.getMobileGuardManager();
            boolean updateSuccess = false;

            List<Tools.Types.KeyValuePair<String, Date>> serverEntities = manager.getEvents();
            if (serverEntities != null) {
                final Map<String, Date> dbEntityDateMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> dbaDetail : serverEntities)
                    dbEntityDateMap.put(dbaDetail.getKey(), dbaDetail.getValue());

                Set<String> requiredEventIDs = getRequiredEventIDs(context);

                List<EventDAE> dbaEntities = DataContext.FindCollectionBySql(context, EventDAE.class, "SELECT * FROM Event");
                for (EventDAE dba : dbaEntities) {
                    String eventId = dba.getId();
                    final Date remoteDate = dbEntityDateMap.get(eventId);

                    // A changed event is deleted unless its id is required. A required one is only
                    // deactivated, so the row stays. In both cases the id stays in the map and is
                    // passed to loadEvents.
                    if (!Tools.Dates.equals(remoteDate, dba.getStateDate(), true)) {
                        if(!requiredEventIDs.contains(eventId))
                            deleteEvent(context, dba);
                        else
                        {
                            if(dba.isActive()) {
                                dba.setActive(false);
                                DataContext.SaveObject(context, dba);
                            }
                        }
                    }
                    else
                        dbEntityDateMap.remove(eventId);
                }

                List<String> oToLoad = new ArrayList<>(dbEntityDateMap.keySet());
                updateSuccess = true;
                while (!oToLoad.isEmpty() && updateSuccess) {
                    // Batches hold at most 10 event ids, taken from the end of the list.
                    int count = oToLoad.size() < 10 ? oToLoad.size() : 10;
                    List<String> batch = new ArrayList<>(count);
                    for (int i = oToLoad.size() - 1, k = 0; k < count; i--, k++) {
                        batch.add(oToLoad.get(i));
                        oToLoad.remove(i);
                    }

                    updateSuccess = loadEvents(context, batch);
                }
            }

            return updateSuccess;
        }
    }
    // endregion
}
