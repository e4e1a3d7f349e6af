package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.business.dom.TripJobTaskBSE;
import com.nortedor.mpost.business.dom.TripLunchBreakBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.FleetVehicleReportTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.LanguageDAE;
import com.nortedor.mpost.dataaccess.dom.TranslationDAE;
import com.nortedor.mpost.dataaccess.dom.TranslationSetDAE;
import com.nortedor.mpost.dataaccess.dom.TripContractDAE;
import com.nortedor.mpost.dataaccess.dom.TripContractKeyDAE;
import com.nortedor.mpost.dataaccess.dom.TripDAE;
import com.nortedor.mpost.dataaccess.dom.TripJobDAE;
import com.nortedor.mpost.dataaccess.dom.TripMaterialDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Remote
{
    public static class Trip
    {
        /**
         * Synchronizes the single active trip of the logged-in user.
         * Returns false if the trip could not be fetched or any required dependency
         * could not be loaded.
         **/
        public static boolean synchronize(Context context)
        {
            boolean success = false;

            IMobileGuardManager.GetUserTripResult remote = Repository.getMobileGuardManager().getUserTrip();
            // A null result means the request failed, so false is returned and local data is kept.
            // A null TripID means no active trip: local trip data is cleared and true is returned.
            if(remote != null)
            {
                if(remote.TripID != null)
                    return synchronizeTrip(context, remote.TripID);
                else
                    clearLocalTrip(context);

                success = true;
            }

            return success;
        }

        private static boolean synchronizeTrip(Context context, long tripID)
        {
            boolean success = false;

            // A local trip with a different ID is wiped before the detail request. It stays wiped
            // even if that request or loading its dependencies fails.
            TripDAE localTrip = DOMServices.Trip.getCurrent();
            if(localTrip != null && localTrip.getId() != tripID)
                clearLocalTrip(context);

            IMobileGuardManager.TripMGE remote = Repository.getMobileGuardManager().getUserTripDetail(tripID);
            // Dependencies are loaded before anything is written. If any of them fails, the trip
            // tables are left untouched and false is returned.
            if(remote != null && ensureDependencies(context, remote))
            {
                success = true;

                TripDAE local = new TripDAE();

                // When no local row exists for this trip, it is treated as new. Its template,
                // materials, contracts and keys are rebuilt from scratch, and the contract loop
                // below refills the two contract tables just emptied.
                if(!local.load(context, tripID))
                {
                    DataContext.Delete(context, "FleetVehicleReportTemplate");

                    Long templateID = null;
                    if(remote.VehicleReportTemplate != null)
                    {
                        templateID = remote.VehicleReportTemplate.Id;

                        FleetVehicleReportTemplateDAE template = new FleetVehicleReportTemplateDAE();
                        template.setId(templateID);
                        template.setType(remote.VehicleReportTemplate.Type);
                        template.setExteriorCheckPictureURL(remote.VehicleReportTemplate.ExteriorCheckPictureURL);
                        template.setCustomListID(remote.VehicleReportTemplate.CustomListID);
                        template.insert(context);
                    }

                    Long vehicleID = null;
                    if(remote.VehicleAssignment != null)
                        vehicleID = (long)remote.VehicleAssignment.FleetVehicleID;

                    local.setId(remote.Id);
                    local.setFleetVehicleReportTemplateID(templateID);
                    local.setFleetVehicleID(vehicleID);
                    local.setRealStartDate(remote.RealStartDate);
                    local.setRealEndDate(remote.RealEndDate);
                    local.setCheckMaterialStart(remote.MaterialCheckStart);
                    local.setCheckMaterialEnd(remote.MaterialCheckEnd);
                    setUpdatableTripFields(local, remote);
                    local.insert(context);

                    // New trip: (re-)sync related entities
                    DataContext.Delete(context, "TripMaterial");
                    if(remote.Materials != null)
                    {
                        for(IMobileGuardManager.TripMaterialMGE remoteMat : remote.Materials)
                        {
                            TripMaterialDAE localMat = new TripMaterialDAE();
                            localMat.setId(remoteMat.Id);
                            localMat.setTripID(remote.Id);
                            localMat.setName(remoteMat.Name);
                            localMat.setRank(remoteMat.Rank);
                            // 0 means the trip has not started yet. +1 or -1 records whether the
                            // material was checked at startup.
                            localMat.setCheckStart((remote.RealStartDate != null) ? (remoteMat.CheckedAtStartup ? +1 : -1) : 0);
                            localMat.setCheckEnd(0);
                            localMat.insert(context);
                        }
                    }

                    DataContext.Delete(context, "TripContract");
                    DataContext.Delete(context, "TripContractKey");
                }
                else
                {
                    setUpdatableTripFields(local, remote);
                    local.update(context);
                }

                if(remote.Contracts != null)
                {
                    for(IMobileGuardManager.TripContractMGE remoteCon : remote.Contracts)
                    {
                        TripContractDAE localCon = new TripContractDAE();
                        // A contract row that already exists is kept as it is. Only its keys below
                        // are inserted or refreshed.
                        if(!localCon.load(context, remoteCon.Id))
                        {
                            localCon.setId(remoteCon.Id);
                            localCon.setNumber(remoteCon.Number);
                            localCon.setTaskID(remoteCon.TaskID);
                            localCon.insert(context);
                        }

                        if(remoteCon.Keys != null)
                        {
                            for(IMobileGuardManager.TripContractKeyMGE remoteKey : remoteCon.Keys)
                            {
                                TripContractKeyDAE localKey = new TripContractKeyDAE();
                                if(!localKey.load(context, remoteKey.Id))
                                {
                                    localKey.setId(remoteKey.Id);
                                    localKey.setTripContractID(remoteCon.Id);
                                    setUpdatableKeyFields(localKey, remoteKey);
                                    localKey.insert(context);
                                }
                                else
                                {
                                    setUpdatableKeyFields(localKey, remoteKey);
                                    localKey.update(context);
                                }
                            }
                        }
                    }
                }

                if(remote.Jobs != null)
                {
                    // If the remote list repeats an ID, the map keeps the last entry. The loop
                    // below inserts the first occurrence and updates it with the later ones.
                    Map<Long, IMobileGuardManager.TripJobMGE> remoteJobs = new HashMap<>();
                    for(IMobileGuardManager.TripJobMGE remoteJob : remote.Jobs)
                        remoteJobs.put(remoteJob.Id, remoteJob);

                    // The TripJob table is assumed to hold only this trip's jobs, so any row
                    // missing from the remote list is deleted regardless of its trip.
                    List<TripJobDAE> localJobs = DataContext.findAll(context, TripJobDAE.class);
                    for(TripJobDAE localJob : localJobs)
                    {
                        if(!remoteJobs.containsKey(localJob.getId()))
                            localJob.delete(context);
                    }

                    for(IMobileGuardManager.TripJobMGE remoteJob : remote.Jobs)
                    {
                        TripJobDAE localJob = new TripJobDAE();
                        if(!localJob.load(context, remoteJob.Id))
                        {
                            // Dates, status and done count are taken from the remote only on
                            // insert. After that the local values are kept across
                            // synchronizations.
                            localJob.setId(remoteJob.Id);
                            localJob.setTripID(remote.Id);
                            localJob.setTripContractID(remoteJob.TripContractID);
                            localJob.setRealStartDate(remoteJob.RealStartDate);
                            localJob.setRealEndDate(remoteJob.RealEndDate);
                            localJob.setStatus(remoteJob.Status);
                            localJob.setDoneOccurrenceCount(remoteJob.DoneOccurrenceCount);
                            setUpdatableJobFields(localJob, remoteJob);
                            localJob.insert(context);
                        }
                        else
                        {
                            setUpdatableJobFields(localJob, remoteJob);
                            localJob.update(context);
                        }
                    }
                }
                else
                {
                    // No jobs on the remote: remove all local jobs
                    DataContext.Delete(context, "TripJob");
                }
            }

            return success;
        }

        private static void setUpdatableJobFields(TripJobDAE local, IMobileGuardManager.TripJobMGE remote)
        {
            local.setName(remote.Name);
            local.setRank(remote.Rank);
            local.setType(remote.Type);
            local.setDescription(remote.Description);
            local.setCustomerName(remote.CustomerName);
            local.setSiteName(remote.SiteName);
            local.setSiteAddress(remote.SiteAddress);
            local.setSitePhone(remote.SitePhone);
            // Without remote coordinates, both latitude and longitude are cleared, so stale
            // positions do not survive.
            if(remote.Coordinates != null)
            {
                local.setSiteLatitude(remote.Coordinates.Latitude);
                local.setSiteLongitude(remote.Coordinates.Longitude);
            }
            else
            {
                local.setSiteLatitude(null);
                local.setSiteLongitude(null);
            }
            local.setAlarmCentral(remote.AlarmCentral);
            local.setAlarmTypeFlags(remote.AlarmTypeFlags);
            local.setAlarmSystem(remote.AlarmSystem);
            local.setAlarmLocation(remote.AlarmLocation);
            local.setAlarmKeyboardLocation(remote.AlarmKeyboardLocation);
            local.setAlarmCodeArm(remote.AlarmCodeArm);
            local.setAlarmCodeDisarm(remote.AlarmCodeDisarm);
            local.setAlarmResetCode(remote.AlarmResetCode);
            local.setAlarmAccessCode(remote.AlarmAccessCode);
            local.setScheduledStartDate(remote.ScheduledStartDate);
            local.setScheduledEndDate(remote.ScheduledEndDate);
            local.setLastPerformingStartDate(remote.LastPerformingStartDate);
            local.setDurationSeconds(remote.DurationSeconds);
            // A scheduled count of 0 or below is stored as 1.
            local.setScheduledOccurrenceCount((remote.ScheduledOccurrenceCount > 0) ? remote.ScheduledOccurrenceCount : 1);
            local.setAlarmDescription(remote.AlarmDescription);
            local.setAlarmReceiveDate(remote.AlarmReceiveDate);
            local.setAlarmReceivedBy(remote.AlarmReceivedBy);
            // A null Assets value is stored as an empty string. Surrounding whitespace is trimmed.
            local.setAssets(Tools.Strings.emptyIfNull(remote.Assets).trim());
            local.setTasks(mapToTripJobTaskBSEList(remote.Tasks));
            local.setMandatoryReportIDs(remote.MandatoryReportIDs);

            // Remote filled IDs are added to the existing collection. IDs already recorded locally
            // are never removed here.
            if(remote.FilledReportIDs != null)
                local.getFilledEventIDs().addAll(remote.FilledReportIDs);

            local.setRequireReportToClose(remote.RequireReportToClose);
        }

        private static void setUpdatableKeyFields(TripContractKeyDAE local, IMobileGuardManager.TripContractKeyMGE remote)
        {
            local.setNumber(remote.Number);
            local.setName(remote.Name);
            local.setType(remote.Type);
            local.setValidFrom(remote.ValidFrom);
            local.setValidTo(remote.ValidTo);
            local.setLocationName(remote.LocationName);
            local.setLocationStreet(remote.LocationStreet);
            local.setLocationStreetNr(remote.LocationStreetNr);
            local.setLocationZipCode(remote.LocationZipCode);
            local.setLocationCity(remote.LocationCity);
            // Same rule as for job sites: missing coordinates clear the stored ones.
            if(remote.Coordinates != null)
            {
                local.setLocationLatitude(remote.Coordinates.Latitude);
                local.setLocationLongitude(remote.Coordinates.Longitude);
            }
            else
            {
                local.setLocationLatitude(null);
                local.setLocationLongitude(null);
            }
            local.setVaultNumber(remote.VaultNumber);
            local.setVaultCabinetNr(remote.VaultCabinetNr);
            local.setVaultKeyPosition(remote.VaultKeyPosition);
            local.setVaultName(remote.VaultName);
        }

        private static void setUpdatableTripFields(TripDAE local, IMobileGuardManager.TripMGE remote)
        {
            local.setName(remote.Name);
            local.setScheduledStartDate(remote.ScheduledStartDate);
            local.setScheduledEndDate(remote.ScheduledEndDate);
            // A missing lunch break clears any stored one.
            local.setLunchBreak((remote.LunchBreak != null) ? new TripLunchBreakBSE(remote.LunchBreak) : null);
            local.setMandatoryReportIDs(remote.MandatoryReportIDs);

            // Same merge as for jobs: locally recorded filled IDs are kept.
            if(remote.FilledReportIDs != null)
                local.getFilledEventIDs().addAll(remote.FilledReportIDs);
        }

        private static List<TripJobTaskBSE> mapToTripJobTaskBSEList(List<IMobileGuardManager.TripJobTaskMGE> tasks)
        {
            // Returns null, not an empty list, for both null and empty input.
            List<TripJobTaskBSE> result = null;

            if(tasks != null && !tasks.isEmpty())
            {
                result = new ArrayList<>(tasks.size());
                for(IMobileGuardManager.TripJobTaskMGE task : tasks)
                    result.add(new TripJobTaskBSE(task));
            }

            return result;
        }

        /**
         * Loads the entries referenced by the trip and all of its jobs:
         * the report template's custom list and picture, and the mandatory report events.
         *
         * Returns false if any reference could not be loaded.
         **/
        private static boolean ensureDependencies(Context context, IMobileGuardManager.TripMGE remote)
        {
            // A null remote counts as success. Failures are combined with &=, so the remaining
            // dependencies are still loaded after one fails.
            boolean success = true;

            if(remote != null)
            {
                if(remote.VehicleReportTemplate != null)
                {
                    if(!Tools.Strings.isEmpty(remote.VehicleReportTemplate.CustomListID))
                        success &= CustomList.ensureLoaded(context, remote.VehicleReportTemplate.CustomListID);

                    // The picture download does not affect the returned result.
                    if(!Tools.Strings.isEmpty(remote.VehicleReportTemplate.ExteriorCheckPictureURL))
                        FileManager.ensureAndPokeWorkFile(context, remote.VehicleReportTemplate.ExteriorCheckPictureURL);
                }

                // A set removes IDs that are shared between the trip and its jobs or repeated
                // across jobs. Event.ensureLoaded is called even when the set is empty.
                Set<String> ids = new HashSet<>();
                if(remote.MandatoryReportIDs != null)
                    ids.addAll(remote.MandatoryReportIDs);
                if(remote.Jobs != null)
                {
                    for(IMobileGuardManager.TripJobMGE job : remote.Jobs)
                    {
                        if(job.MandatoryReportIDs != null)
                            ids.addAll(job.MandatoryReportIDs);
                    }
                }

                success &= Event.ensureLoaded(context, ids);
            }

            return success;
        }

        private static void clearLocalTrip(Context context)
        {
            // Remove local trip and all of its details from DB
            DataContext.Delete(context, "Trip");
            DataContext.Delete(context, "TripContract");
            DataContext.Delete(context, "TripContractKey");
            DataContext.Delete(context, "TripMaterial");
            DataContext.Delete(context, "TripJob");

            // Vehicle reports are removed along with the trip they belong to.
            DataContext.Delete(context, "FleetVehicleReport");

            // The template is re-inserted with the next new trip
            DataContext.Delete(context, "FleetVehicleReportTemplate");
        }

        private Trip() {}
    }

    public static class Translation
    {
        /**
         * Synchronizes outdated translation sets. Returns true if all actually outdated
         * sets could be loaded; false if getting translations failed.
         **/
        public static boolean synchronize(Context context)
        {
            boolean success = false;

            ensureTranslationSets(context);

            List<IMobileGuardManager.TranslationSetMGE> sets = Repository.getMobileGuardManager().getTranslationSets();
            if(sets != null)
            {
                List<IMobileGuardManager.TranslationSetMGE> outdated = new ArrayList<>();

                for(IMobileGuardManager.TranslationSetMGE set : sets)
                {
                    TranslationSetDAE suppressable = DataContext.findBySql(
                            context,
                            TranslationSetDAE.class,
                            "SELECT * FROM TranslationSet WHERE Language=? AND Region=?",
                            new String[]{set.Language, set.Region}
                    );

                    // A set is only treated as outdated when a local row exists for its language
                    // and region and its state date differs from the server's. Server sets with no
                    // local row are skipped. Rows just inserted by ensureTranslationSets have no
                    // state date yet, so they count as outdated and are filled here.
                    if(suppressable != null && !Tools.Dates.equals(suppressable.getStateDate(), set.StateDate, true))
                        outdated.add(set);
                }

                boolean updated = true;
                for(IMobileGuardManager.TranslationSetMGE set : outdated)
                {
                    // Stops at the first failed set. Sets updated before it stay committed, and
                    // the later ones are retried on the next synchronize.
                    if(!(updated = updateTranslationSet(context, set)))
                        break;
                }

                success = updated;
            }

            // Cleanup dependencies
            DataContext.ExecuteSQLStatement(context, "DELETE FROM TranslationSet WHERE StateDate IS NULL");
            // Translations whose set row was just deleted are dropped here so no orphans remain.
            DataContext.ExecuteSQLStatement(context, "DELETE FROM Translation WHERE FK_TranslationSet NOT IN (SELECT DISTINCT Id FROM TranslationSet)");

            return success;
        }

        private static boolean updateTranslationSet(Context context, IMobileGuardManager.TranslationSetMGE set)
        {
            boolean success = false;

            IMobileGuardManager.TranslationSetMGE detail = Repository.getMobileGuardManager().getTranslationSetDetail(set.Language, set.Region);

            // A null detail is the only failure case and makes synchronize stop.
            if(detail != null)
            {
                TranslationSetDAE local = DataContext.findBySql(
                        context,
                        TranslationSetDAE.class,
                        "SELECT * FROM TranslationSet WHERE Language=? AND Region=?",
                        new String[]{set.Language, set.Region}
                );

                // If no local row matches, nothing is written, yet the update still counts as
                // successful.
                if(local != null)
                {
                    // Replace all translations of the set in a single transaction
                    SupportSQLiteDatabase dbContext = DataContext.getDatabase(context);
                    dbContext.beginTransaction();
                    try
                    {
                        // The foreign key refers to the local row ID, not to getId().
                        DataContext.deleteTable(dbContext, TranslationDAE.class, "FK_TranslationSet=?", new String[]{String.valueOf(local.getRowID())});

                        if(detail.Translations != null)
                        {
                            for(Tools.Types.KeyValuePair<String, String> localisation : detail.Translations)
                            {
                                TranslationDAE translation = new TranslationDAE();
                                translation.setTranslationSetID(local.getRowID());
                                translation.setKey(localisation.getKey());
                                translation.setValue(localisation.getValue());
                                translation.insert(dbContext);
                            }
                        }

                        local.setStateDate(detail.StateDate);
                        local.update(dbContext);

                        dbContext.setTransactionSuccessful();
                    }
                    finally
                    {
                        dbContext.endTransaction();
                    }
                }

                success = true;
            }

            return success;
        }

        private static void ensureTranslationSets(Context context)
        {
            List<RequiredTranslationSet> toEnsure = buildRequiredTranslationSets(context);

            for(RequiredTranslationSet tse : toEnsure)
            {
                TranslationSetDAE tseDAE = DataContext.findBySql(
                        context,
                        TranslationSetDAE.class,
                        "SELECT * FROM TranslationSet WHERE Language=? AND Region=?",
                        new String[]{tse.Language, tse.Region}
                );

                if(tseDAE == null)
                {
                    tseDAE = new TranslationSetDAE();
                    tseDAE.setLanguage(tse.Language);
                    tseDAE.setRegion(tse.Region);
                    tseDAE.insert(context);
                }
            }
        }

        private static List<RequiredTranslationSet> buildRequiredTranslationSets(Context context)
        {
            List<RequiredTranslationSet> result = new ArrayList<>();

            // Always ensure the default locale first
            result.add(new RequiredTranslationSet("", ""));

            // Add the last used locale
            String lastUsedLocale = Repository.getPersistentManager().getString(context, "LAST_USED_LOCALE");

            if(!Tools.Strings.isEmpty(lastUsedLocale))
            {
                // Format "<language>-...-<region>"
                String[] localeElements = lastUsedLocale.split("-");
                String language = (localeElements.length > 0) ? localeElements[0] : "";
                String region = (localeElements.length > 1) ? localeElements[localeElements.length - 1] : "";
                ensureLocale(result, language, region);
            }
            else
            {
                // Add the system default locale
                Locale defLoc = Locale.getDefault();
                ensureLocale(result, defLoc.getLanguage(), defLoc.getCountry());
            }

            // Add the languages the user has access to
            List<LanguageDAE> supportedLanguages = DataContext.findAll(context, LanguageDAE.class);
            if(supportedLanguages != null)
            {
                for(LanguageDAE language : supportedLanguages)
                    ensureLocale(result, language.getLanguage(), language.getRegion());
            }

            return result;
        }

        private static void ensureLocale(List<RequiredTranslationSet> toEnsure, String language, String region)
        {
            // The language-only set is always required, and it goes before the regional one. For
            // example ("de", "CH") adds ("de", "") and then ("de", "CH"), each only if absent.
            RequiredTranslationSet rtsLang = new RequiredTranslationSet(language, ""); // Language only
            // contains relies on equals below to avoid duplicates in the list.
            if(!toEnsure.contains(rtsLang))
                toEnsure.add(rtsLang);

            if(!Tools.Strings.isEmpty(region))
            {
                RequiredTranslationSet rts = new RequiredTranslationSet(language, region); // Language + Region
                if(!toEnsure.contains(rts))
                    toEnsure.add(rts);
            }
        }

        private static class RequiredTranslationSet
        {
            /**
             * The constructor turns null into "", so both fields are never null for instances
             * built here.
             */
            String Language, Region;

            @Override
            public boolean equals(Object obj)
            {
                boolean result = false;

                if(obj instanceof RequiredTranslationSet)
                {
                    RequiredTranslationSet other = (RequiredTranslationSet)obj;
                    result = (Language == null) ? (other.Language == null) : Language.equals(other.Language);
                    result = result && ((Region == null) ? (other.Region == null) : Region.equals(other.Region));
                }

                return result;
            }

            @Override
            public int hashCode()
            {
                // Equal Language and Region give equal combined strings, which keeps hashCode
                // consistent with equals.
                return Tools.Strings.emptyIfNull(Tools.Strings.combine(Language, Region, "_")).hashCode();
            }

            RequiredTranslationSet(String langCode, String countryCode)
            {
                Language = Tools.Strings.emptyIfNull(langCode);
                Region = Tools.Strings.emptyIfNull(countryCode);
            }
        }

        private Translation() {}
    }
}
