/*
 * Loads logbook data cache-first: each lookup reads JSON from a local DAE store and parses it into
 * a business object. If parsing throws, the entry is deleted; on a miss, Server is called, the
 * response fields are copied into a new business object and its JSON is written back.
 * getEventLogData resolves an event's true type and object id, then DataDependencies dispatches on
 * that type to a per-type fetcher, and several of those fetchers also make sure every referenced
 * picture is decodable on disk in the work directory. setupLogbook copies configuration and
 * guardroom values into logbook preferences and into the shared REST manager.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nortedor.mpost.business.dom.GuardroomBSE;
import com.nortedor.mpost.business.dom.LogbookAwsTokenBSE;
import com.nortedor.mpost.business.dom.LogbookBunchEventBSE;
import com.nortedor.mpost.business.dom.LogbookEventLogDataBSE;
import com.nortedor.mpost.business.dom.LogbookEventOccurenceBSE;
import com.nortedor.mpost.business.dom.LogbookMissionBSE;
import com.nortedor.mpost.business.dom.LogbookPatrolBSE;
import com.nortedor.mpost.business.dom.LogbookPostLogBSE;
import com.nortedor.mpost.business.dom.LogbookRoundBSE;
import com.nortedor.mpost.business.dom.LogbookRoundIncidentBSE;
import com.nortedor.mpost.business.dom.LogbookShiftBSE;
import com.nortedor.mpost.business.dom.LogbookVisitBSE;
import com.nortedor.mpost.dataaccess.dom.LogbookDataCacheDAE;
import com.nortedor.mpost.dataaccess.dom.LogbookEventLogDAE;
import com.nortedor.mpost.dataaccess.dom.LogbookVolatileDataDAE;
import com.nortedor.mpost.remote.rest.Server;
import com.nortedor.mpost.remote.rest.objectmodel.EventFieldInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventSubFormInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetAwsTokenResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetBunchEventResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetEventLogDataResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetEventOccurenceResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetMissionResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetPatrolResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetPostLogResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetRoundIncidentResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetRoundResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetShiftResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetVisitResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.RoundEntryInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.VisitorInfoRSE;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IRestManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.remote.RestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only static entry points and keeps no fields; the state it works with lives in the DAE
 * stores, logbook preferences, the work directory and the REST manager from Repository.
 */
public class LogbookManager
{
    /**
     * Preferences are written first, then the server host and base are saved and applied to the
     * REST manager; both steps read the same ConfigurationManager from Repository.
     */
    public static void setupLogbook(Context context)
    {
        initPreferences(context);
        initRestManager(context);
    }

    /**
     * Returns a token that has not yet expired, from the cache when possible and otherwise from
     * the server, or null when the server call returns null or reports no success. Example: a
     * cached token whose ExpirationTime is one minute in the past fails the after(now) test, so
     * its entry is deleted and a new token is requested and cached.
     */
    public static LogbookAwsTokenBSE getAwsToken(Context context)
    {
        LogbookAwsTokenBSE awsToken = null;

        LogbookDataCacheDAE cache = new LogbookDataCacheDAE();

        // One fixed key holds the current token, so there is a single cached token at a time
        // rather than one per caller.
        boolean blnFound = cache.load(context, "AwsTokenCurrent");

        if (blnFound)
        {
            try
            {
                JSONObject jsonObject = null;
                // nextValue can yield an array, string or other value; only a JSONObject is
                // converted, and anything else leaves the token null so the server is asked,
                // without deleting the stored entry.
                Object o = new JSONTokener(cache.getJson()).nextValue();
                if (o instanceof JSONObject)
                    jsonObject = (JSONObject)o;
                if (jsonObject != null)
                    awsToken = LogbookHelper.AwsToken.get(jsonObject);
                // An expired cached token is dropped so a fresh one gets fetched
                if (awsToken != null && !awsToken.ExpirationTime.after(new Date()))
                {
                    cache.delete(context);
                    awsToken = null;
                }
            }
            catch (Exception e)
            {
                // Any parse or conversion error deletes the stored entry so later calls do not
                // keep failing on the same unreadable JSON.
                cache.delete(context);
            }
        }

        if (awsToken == null)
        {
            // Reached on a cache miss, an unreadable entry, an expired token or a non-object
            // value; a null response or Success false leaves the result null and caches nothing.
            GetAwsTokenResponseRSE awsTokenResponseRSE = Server.getAwsToken(context);
            if (awsTokenResponseRSE != null && awsTokenResponseRSE.Success)
            {
                awsToken = new LogbookAwsTokenBSE();
                awsToken.AccessKeyID = awsTokenResponseRSE.AccessKeyID;
                awsToken.SecretKey = awsTokenResponseRSE.SecretKey;
                awsToken.SessionToken = awsTokenResponseRSE.SessionToken;
                // The expiration copied here is what the after(now) test checks on later reads, so
                // it decides how long this token is served from the cache.
                awsToken.ExpirationTime = awsTokenResponseRSE.ExpirationTime;
                // If serialization yields null the token is still returned but not cached, so the
                // next call goes back to the server.
                JSONObject jsonObject = LogbookHelper.AwsToken.json(awsToken);
                if (jsonObject != null)
                    LogbookCache.put(context, "AwsTokenCurrent", jsonObject);
            }
        }

        return awsToken;
    }

    /**
     * Returns event log data together with its loaded dependencies, or null when neither cache nor
     * server supplies the data or when the dependency fetch for its type yields null. It takes its
     * context from ApplicationServer rather than from a parameter.
     */
    public static LogbookEventLogDataBSE getEventLogData(String logbookEventUid)
    {
        LogbookEventLogDataBSE eventLogData = null;

        Context context = ApplicationServer.getApplicationContext();

        LogbookDataCacheDAE cache = new LogbookDataCacheDAE();

        // The event uid itself is the cache key, in the same data cache that holds the AWS token
        // under its fixed key.
        boolean blnFound = cache.load(context, logbookEventUid);

        if (blnFound)
        {
            try
            {
                JSONObject jsonObject = null;
                // Only a JSONObject is converted; any other parsed value leaves the data null so
                // the server is queried, and the stored entry is kept.
                Object o = new JSONTokener(cache.getJson()).nextValue();
                if (o instanceof JSONObject)
                    jsonObject = (JSONObject)o;
                if (jsonObject != null)
                    eventLogData = LogbookHelper.EventLogData.get(jsonObject);
            }
            catch (Exception e)
            {
                // An entry that cannot be parsed or converted is deleted, so the server result can
                // be written back under the same uid.
                cache.delete(context);
            }

        }

        if (eventLogData == null)
        {
            // Runs on a miss or an unreadable entry; a null response or Success false leaves the
            // data null, which makes the method return null.
            GetEventLogDataResponseRSE eventLogDataResponse = Server.getEventLogData(context, logbookEventUid);
            if (eventLogDataResponse != null && eventLogDataResponse.Success)
            {
                eventLogData = new LogbookEventLogDataBSE();
                // The true event type chooses which dependency fetcher runs, and the object id
                // becomes the key that fetcher uses in its own store and server call.
                eventLogData.setTrueEventType(eventLogDataResponse.TrueEventType);
                eventLogData.setObjectId(eventLogDataResponse.ObjectId);
                JSONObject jsonObject = LogbookHelper.EventLogData.json(eventLogData);
                if (jsonObject != null)
                    LogbookCache.put(context, logbookEventUid, jsonObject);
            }
        }

        // Dependencies are resolved on every call, including cache hits, so pictures missing from
        // the work directory are downloaded again even when the event log data itself came from
        // the cache.
        if (eventLogData != null)
            eventLogData.setDependencyData(DataDependencies.getEventLogDataDependencies(context, eventLogData));

        // A null dependency result discards the whole answer while the cached event log data stays
        // stored. Example: type Visit with a visitor picture that fails to download gives null
        // here; an unrecognised type such as Foo gets Boolean true as dependency data and is
        // returned.
        if (eventLogData == null || eventLogData.getDependencyData() == null)
            eventLogData = null;

        return eventLogData;
    }


    /**
     * For an empty or null URL, getPictureFile returns null and the result is null. For a
     * non-empty URL, the returned bitmap is whatever FileManager.getWorkPicture gives for the
     * URL's filename, replacing the bitmap decoded from the same work-directory file.
     */
    public static Bitmap getLoadedPicture(String pictureUrl)
    {
        Bitmap bitmap = null;

        Context context = ApplicationServer.getApplicationContext();

        File file = getPictureFile(context, pictureUrl);
        if (file != null && file.exists())
            {
                // The decoded bitmap only confirms that the file is readable. An existing file
                // that does not decode is deleted, so a later dependency pass sees it as missing
                // and downloads it again.
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null)
                    file.delete();
            }

        if (!Tools.Strings.isEmpty(pictureUrl))
            bitmap = FileManager.getWorkPicture(context, Tools.URLs.getUriFilename(pictureUrl));

        return bitmap;
    }

    /**
     * Delegates to FileManager; pictures and videos resolved by the helpers here live in that same
     * work directory.
     */
    public static void cleanWorkDirectory(Context context)
    {
        FileManager.cleanWorkDirectory(context);
    }

    /**
     * Builds the path where a video for the given key is expected, without creating or checking
     * the file. The result is null for an empty key or when no work directory is available, and
     * keys that yield the same filename map to the same local file.
     */
    public static File getExpectedLocalAwsVideoFile(Context context, String awsVideKey)
    {
        if (Tools.Strings.isEmpty(awsVideKey))
            return null;

        File workDirectory = FileManager.getWorkDirectory(context);
        if (workDirectory == null)
            return null;

        String videoFileName = Tools.URLs.getUriFilename(awsVideKey);

        return new File(workDirectory, videoFileName);
    }

    public static File getExistingLocalAwsVideo(Context context, String awsVideKey)
    {
        // Reuses the same path rule, so the expected and existing paths for a key always agree.
        File file = getExpectedLocalAwsVideoFile(context, awsVideKey);
        if (file == null)
            return null;

        // A path is returned only when the file is already on disk; callers get null both for a
        // bad key and for a video not yet present.
        if (!file.exists())
            return null;

        return file;
    }


    /**
     * The boolean from load is ignored, so a fresh DAE object is returned even when nothing was
     * found for the uid; callers must inspect its contents rather than test for null.
     */
    public static LogbookEventLogDAE getLogbookEventLog(String logbookEventUid)
    {
        Context context = ApplicationServer.getApplicationContext();

        LogbookEventLogDAE eventLog = new LogbookEventLogDAE();
        eventLog.load(context, logbookEventUid);

        return eventLog;
    }

    /**
     * Mirrors guardroom and configuration values into logbook preferences. With no current
     * guardroom, GuardroomID and GuardroomName are written as null.
     */
    private static void initPreferences(Context context)
    {
        ConfigurationManager configurationManager = Repository.getConfigurationManager();

        GuardroomBSE guardroom = ApplicationServer.getGuardroom();

        String guardroomID = guardroom != null ? guardroom.getStringID() : null;
        String guardroomName = guardroom != null ? guardroom.getName() : null;

        String awsVideoBucket = configurationManager.getString(context, "AWSVideoBucket");
        String awsRegion = configurationManager.getString(context, "AwsRegion");

        LogbookPreferenceManager.setStringPreference(context, "GuardroomID", guardroomID);
        LogbookPreferenceManager.setStringPreference(context, "GuardroomName", guardroomName);
        LogbookPreferenceManager.setStringPreference(context, "AWSVideoBucket", awsVideoBucket);
        LogbookPreferenceManager.setStringPreference(context, "AwsRegion", awsRegion);
        // The flag is inverted: a user without the multi-site right gets HideChangeGuardroom true.
        LogbookPreferenceManager.setBooleanPreference(context, "HideChangeGuardroom", !Rights.get("SITE_MULTI-SITE-REDACTION"));
        // Also inverted: ALLOW_PRINTING false gives PreventPrinting true.
        LogbookPreferenceManager.setBooleanPreference(context, "PreventPrinting", !configurationManager.getBoolean(context, "ALLOW_PRINTING"));
    }

    /**
     * Saves host and base to preferences for every REST manager, but applies them directly only
     * when the shared manager is the concrete RestManager; other IRestManager implementations keep
     * their own settings.
     */
    private static void initRestManager(Context context)
    {
        ConfigurationManager configurationManager = Repository.getConfigurationManager();

        String serverHost = configurationManager.getString(context,"ServerHost");
        String serverBase = configurationManager.getString(context,"ServerBase");

        LogbookPreferenceManager.setStringPreference(context, "ServerHost", serverHost);
        LogbookPreferenceManager.setStringPreference(context, "ServerBase", serverBase);

        IRestManager restManager = Repository.getRestManager();

        if (restManager instanceof RestManager)
        {
            ((RestManager)restManager).setServerHost(serverHost);
            ((RestManager)restManager).setServerBase(serverBase);
        }
    }

    /**
     * Maps a picture URL to its file in the work directory using the same filename rule as
     * getPictureUrlDependencies, so a picture downloaded there is found here. The result is null
     * for an empty URL or when there is no work directory.
     */
    private static File getPictureFile(Context context, String pictureUrl)
    {
        if (Tools.Strings.isEmpty(pictureUrl))
            return null;
        File dir = FileManager.getWorkDirectory(context);
        if (dir == null)
            return null;
        String filename = Tools.URLs.getUriFilename(pictureUrl);
        return new File(dir, filename);
    }

    /**
     * Each per-type fetcher follows one pattern: it reads the volatile store keyed by object id,
     * deletes the entry if parsing throws, fetches from the server on a miss and writes the new
     * JSON back. Several also require their pictures to be present before returning a result.
     */
    private static class DataDependencies
    {
        /**
         * The result is typed Object because the caller only tests it for null; null means the
         * type-specific fetch or its picture check failed.
         */
        private static Object getEventLogDataDependencies(Context context, LogbookEventLogDataBSE eventLogData)
        {
            if (eventLogData == null)
                return null;

            // emptyIfNull lets a null type fall through every comparison to the default branch
            // instead of throwing on equals.
            String strEventType = Tools.Strings.emptyIfNull(eventLogData.getTrueEventType());

            if (strEventType.equals("Shift"))
                return Shift.getDependencies(context, eventLogData.getObjectId());

            if (strEventType.equals("Visit"))
                return Visit.getDependencies(context, eventLogData.getObjectId());

            if (strEventType.equals("Bunch"))
                return Bunch.getDependencies(context, eventLogData.getObjectId());

            if (strEventType.equals("Round"))
                return Round.getDependencies(context, eventLogData.getObjectId());

            // All seven post-related event types share the PostLog fetcher and its stored shape.
            if (strEventType.equals("StartPost") ||
                strEventType.equals("EndPost") ||
                strEventType.equals("StartPause") ||
                strEventType.equals("EndPause") ||
                strEventType.equals("StartRotate") ||
                strEventType.equals("EndRotate") ||
                strEventType.equals("WaiveBreak"))
                return PostLog.getDependencies(context, eventLogData.getObjectId());

            // Event, Incident and Iaac share the EventOccurrence fetcher, which also downloads
            // pictures referenced by subform fields.
            if (strEventType.equals("Event") ||
                strEventType.equals("Incident") ||
                strEventType.equals("Iaac"))
                return EventOccurrence.getDependencies(context, eventLogData.getObjectId());

            if (strEventType.equals("Patrol"))
                return Patrol.getDependencies(context, eventLogData.getObjectId());

            if (strEventType.equals("RoundIncident"))
                return RoundIncident.getDependencies(context, eventLogData.getObjectId());

            // Both mission start and end events load the same mission record by object id.
            if (strEventType.equals("EndMission") ||
                strEventType.equals("StartMission"))
                return Mission.getDependencies(context, eventLogData.getObjectId());

            return true; // Nothing to do
        }

        /**
         * Makes sure every non-empty URL has a decodable file in the work directory, downloading
         * it when missing or unreadable, and returns false at the first failure. A null list, or
         * one holding only empty URLs, returns true without touching the work directory. Example:
         * [null, a.jpg] skips null, finds a.jpg on disk, decodes it, returns true.
         */
        private static boolean getPictureUrlDependencies(Context context, List<String> pictureUrls)
        {
            if (pictureUrls == null)
                return true;

            File workDirectory = null;

            for (String pictureUrl : pictureUrls)
            {
                if (Tools.Strings.isEmpty(pictureUrl))
                    continue;

                Bitmap bitmap = null;

                // The work directory is looked up lazily on the first non-empty URL and then
                // reused for the rest of the loop.
                if (workDirectory == null)
                {
                    workDirectory = FileManager.getWorkDirectory(context);
                    if (workDirectory == null)
                        return false;
                }

                // The local name comes only from the URL's filename, so two URLs with the same
                // filename share one file.
                String pictureFileName = Tools.URLs.getUriFilename(pictureUrl);

                File destFile = new File(workDirectory, pictureFileName);
                if (destFile.exists())
                {
                    // Decoding serves only as a validity check; the bitmap is not kept beyond this
                    // iteration.
                    bitmap = BitmapFactory.decodeFile(destFile.getPath());
                    if (bitmap == null)
                    {
                        // An unreadable file must be removed before downloading; if the delete
                        // fails the whole check fails rather than downloading over it.
                        if (!destFile.delete())
                            return false;
                        destFile = new File(destFile.getPath());
                    }
                }

                if (bitmap == null)
                {
                    // A failed download fails the check. A downloaded file that still does not
                    // decode is deleted and fails the check, so no bad file is left to pass a
                    // later exists test.
                    if (!Server.downloadFile(context, pictureUrl, destFile))
                        return false;
                    bitmap = BitmapFactory.decodeFile(destFile.getPath());
                    if (bitmap == null)
                    {
                        destFile.delete();
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Shift data has no pictures, so a cached or freshly fetched shift is returned as is.
         */
        private static class Shift
        {
            public static LogbookShiftBSE getDependencies(Context context, String logbookEventObjectID)
            {
                LogbookShiftBSE shiftBSE = null;

                LogbookVolatileDataDAE cache = new LogbookVolatileDataDAE();

                // The key is the event's object id in the volatile store, which is a different
                // store from the event log data cache.
                boolean blnFound = cache.load(context, logbookEventObjectID);

                if (blnFound)
                {
                    try
                    {
                        JSONObject shiftJson = null;
                        Object o = new JSONTokener(cache.getJson()).nextValue();
                        if (o instanceof JSONObject)
                            shiftJson = (JSONObject)o;
                        if (shiftJson != null)
                            shiftBSE = LogbookHelper.Shift.get(shiftJson);
                    }
                    catch (Exception e)
                    {
                        // An unreadable entry is removed and the shift stays null, which leads to
                        // the server fetch below.
                        cache.delete(context);
                    }
                }

                if (shiftBSE == null)
                {
                    // Null response or Success false leaves the result null, and getEventLogData
                    // then returns null for the whole event.
                    GetShiftResponseRSE shiftResponseRSE = Server.getShift(context, logbookEventObjectID);
                    if (shiftResponseRSE != null && shiftResponseRSE.Success)
                    {
                        shiftBSE = new LogbookShiftBSE();
                        shiftBSE.setPlannedStartDate(shiftResponseRSE.PlannedStartDate);
                        shiftBSE.setPlannedEndDate(shiftResponseRSE.PlannedEndDate);
                        shiftBSE.setRealStartDate(shiftResponseRSE.RealStartDate);
                        shiftBSE.setRealEndDate(shiftResponseRSE.RealEndDate);
                        shiftBSE.setStartComment(shiftResponseRSE.StartComment);
                        shiftBSE.setEndComment(shiftResponseRSE.EndComment);
                        shiftBSE.setUpdatedMaterials(shiftResponseRSE.UpdatedMaterials);
                        shiftBSE.setMaterialStates(shiftResponseRSE.MaterialStates);

                        // Only a successfully serialized shift is stored; otherwise it is returned
                        // without being cached.
                        JSONObject jsonObject = LogbookHelper.Shift.json(shiftBSE);
                        if (jsonObject != null)
                            LogbookVolatile.put(context, logbookEventObjectID, jsonObject);
                    }
                }

                return shiftBSE;
            }
        }

        /**
         * A visit counts as loaded only when the employee picture and every visitor picture are
         * available locally.
         */
        private static class Visit
        {
            public static LogbookVisitBSE getDependencies(Context context, String logbookEventObjectID)
            {
                LogbookVisitBSE visitBSE = null;

                LogbookVolatileDataDAE cache = new LogbookVolatileDataDAE();

                boolean blnFound = cache.load(context, logbookEventObjectID);

                if (blnFound)
                {
                    try
                    {
                        JSONObject visitJson = null;
                        Object o;
                        o = new JSONTokener(cache.getJson()).nextValue();
                        if (o instanceof JSONObject)
                            visitJson = (JSONObject)o;
                        if (visitJson != null)
                            visitBSE = LogbookHelper.Visit.get(visitJson);
                    }
                    catch (Exception e)
                    {
                        cache.delete(context);
                    }
                }

                if (visitBSE == null)
                {
                    // Server fetch on a miss or unreadable entry; the visit's Employee and
                    // Visitors come straight from the response and feed the picture check.
                    GetVisitResponseRSE visitResponseRSE = Server.getVisit(context, logbookEventObjectID);
                    if (visitResponseRSE != null && visitResponseRSE.Success)
                    {
                        visitBSE = new LogbookVisitBSE();
                        visitBSE.VisitType = visitResponseRSE.VisitType;
                        visitBSE.Direction = visitResponseRSE.Direction;
                        visitBSE.StartGuardroom = visitResponseRSE.StartGuardroom;
                        visitBSE.EndGuardroom = visitResponseRSE.EndGuardroom;
                        visitBSE.MemoTitle = visitResponseRSE.MemoTitle;
                        visitBSE.Memo = visitResponseRSE.Memo;
                        visitBSE.StartDate = visitResponseRSE.StartDate;
                        visitBSE.EndDate = visitResponseRSE.EndDate;
                        visitBSE.Employee = visitResponseRSE.Employee;
                        visitBSE.Visitors = visitResponseRSE.Visitors;

                        JSONObject jsonObject = LogbookHelper.Visit.json(visitBSE);
                        if (jsonObject != null)
                            LogbookVolatile.put(context, logbookEventObjectID, jsonObject);
                    }
                }

                // Runs for cached and freshly fetched visits alike. On a picture failure the visit
                // is dropped, but its JSON stays stored, so the next call retries only the
                // pictures.
                if (!Visit.getPicturesDependencies(context, visitBSE))
                    visitBSE = null;

                return visitBSE;
            }

            /**
             * A null visit returns true, so the caller's null result comes from the fetch rather
             * than from this check.
             */
            private static boolean getPicturesDependencies(Context context, LogbookVisitBSE visitBSE)
            {
                if (visitBSE == null)
                    return true;

                List<String> pictureUrls = new ArrayList<>();

                // The employee picture comes first, then one URL per visitor. Null or empty URLs
                // are added too and are skipped later by getPictureUrlDependencies.
                if (visitBSE.Employee != null)
                    pictureUrls.add(visitBSE.Employee.PictureUrl);
                if (visitBSE.Visitors != null)
                    for (VisitorInfoRSE visitor : visitBSE.Visitors)
                        pictureUrls.add(visitor.PictureUrl);

                return DataDependencies.getPictureUrlDependencies(context, pictureUrls);
            }
        }

        /**
         * Bunch events need the taker's and the returner's pictures, when present, before a result
         * is returned.
         */
        private static class Bunch
        {
            public static LogbookBunchEventBSE getDependencies(Context context, String logbookEventObjectID)
            {
                LogbookBunchEventBSE bunchBSE = null;

                LogbookVolatileDataDAE cache = new LogbookVolatileDataDAE();
                boolean blnFound = cache.load(context, logbookEventObjectID);

                if (blnFound)
                {
                    try
                    {
                        JSONObject bunchJson = null;
                        Object o;
                        o = new JSONTokener(cache.getJson()).nextValue();
                        if (o instanceof JSONObject)
                            bunchJson = (JSONObject)o;
                        if (bunchJson != null)
                            bunchBSE = LogbookHelper.BunchEvent.get(bunchJson);
                    }
                    catch (Exception e)
                    {
                        cache.delete(context);
                    }
                }

                if (bunchBSE == null)
                {
                    // Server fetch on a miss or unreadable entry; Taker and Returner copied here
                    // are what the picture check reads.
                    GetBunchEventResponseRSE bunchResponseRSE = Server.getBunchEvent(context, logbookEventObjectID);
                    if (bunchResponseRSE != null && bunchResponseRSE.Success)
                    {
                        bunchBSE = new LogbookBunchEventBSE();
                        bunchBSE.Name = bunchResponseRSE.Name;
                        bunchBSE.MaxOutTimeMinutes = bunchResponseRSE.MaxOutTimeMinutes;
                        bunchBSE.AccompaniementRequired = bunchResponseRSE.AccompaniementRequired;
                        bunchBSE.StartDate = bunchResponseRSE.StartDate;
                        bunchBSE.EndDate = bunchResponseRSE.EndDate;
                        bunchBSE.Taker = bunchResponseRSE.Taker;
                        bunchBSE.Returner = bunchResponseRSE.Returner;

                        JSONObject jsonObject = LogbookHelper.BunchEvent.json(bunchBSE);
                        if (jsonObject != null)
                            LogbookVolatile.put(context,logbookEventObjectID, jsonObject);
                    }
                }

                // A failed picture check turns the bunch into null while its stored JSON remains.
                if (!Bunch.getPicturesDependencies(context, bunchBSE))
                    bunchBSE = null;

                return bunchBSE;
            }

            /**
             * At most two URLs are checked, taker first then returner; a missing person adds
             * nothing.
             */
            private static boolean getPicturesDependencies(Context context, LogbookBunchEventBSE bunchBSE)
            {
                if (bunchBSE == null)
                    return true;

                List<String> pictureUrls = new ArrayList<>();

                if (bunchBSE.Taker != null)
                    pictureUrls.add(bunchBSE.Taker.PictureUrl);
                if (bunchBSE.Returner != null)
                    pictureUrls.add(bunchBSE.Returner.PictureUrl);

                return DataDependencies.getPictureUrlDependencies(context, pictureUrls);
            }
        }

        /**
         * Rounds need one picture per entry before a result is returned.
         */
        private static class Round
        {
            public static LogbookRoundBSE getDependencies(Context context, String logbookEventObjectID)
            {
                LogbookRoundBSE roundBSE = null;

                LogbookVolatileDataDAE cache = new LogbookVolatileDataDAE();
                boolean blnFound = cache.load(context, logbookEventObjectID);

                if (blnFound)
                {
                    try
                    {
                        JSONObject roundJson = null;
                        Object o;
                        o = new JSONTokener(cache.getJson()).nextValue();
                        if (o instanceof JSONObject)
                            roundJson = (JSONObject)o;
                        if (roundJson != null)
                            roundBSE = LogbookHelper.Round.get(roundJson);
                    }
                    catch (Exception e)
                    {
                        cache.delete(context);
                    }
                }

                if (roundBSE == null)
                {
                    // Server fetch on a miss or unreadable entry; the entries set here supply the
                    // URLs for the picture check.
                    GetRoundResponseRSE roundResponseRSE = Server.getRound(context, logbookEventObjectID);
                    if (roundResponseRSE != null && roundResponseRSE.Success)
                    {
                        roundBSE = new LogbookRoundBSE();
                        roundBSE.setCourseName(roundResponseRSE.CourseName);
                        roundBSE.setCourseDurationMinutes(roundResponseRSE.CourseDurationMinutes);
                        roundBSE.setCourseTimeoutMinutes(roundResponseRSE.CourseTimeoutMinutes);
                        roundBSE.setCourseMinStripNumber(roundResponseRSE.CourseMinStripNumber);
                        roundBSE.setCourseStripCount(roundResponseRSE.CourseStripCount);
                        roundBSE.setCourseStripReaded(roundResponseRSE.CourseStripReaded);
                        roundBSE.setCourseStripMissed(roundResponseRSE.CourseStripMissed);
                        roundBSE.setStartDate(roundResponseRSE.StartDate);
                        roundBSE.setEndDate(roundResponseRSE.EndDate);
                        roundBSE.setStartComment(roundResponseRSE.StartComment);
                        roundBSE.setEndComment(roundResponseRSE.EndComment);
                        roundBSE.setJustified(roundResponseRSE.IsJustified);
                        roundBSE.setJustifyReason(roundResponseRSE.JustifyReason);
                        roundBSE.setEntries(roundResponseRSE.Entries);

                        JSONObject jsonObject = LogbookHelper.Round.json(roundBSE);
                        if (jsonObject != null)
                            LogbookVolatile.put(context,logbookEventObjectID, jsonObject);
                    }
                }

                // Cached and fetched rounds both pass through the picture check; a failure yields
                // null while the stored JSON remains.
                if (!Round.getPicturesDependencies(context, roundBSE))
                    roundBSE = null;

                return roundBSE;
            }

            private static boolean getPicturesDependencies(Context context, LogbookRoundBSE roundBSE)
            {
                if (roundBSE == null)
                    return true;

                List<String> pictureUrls = new ArrayList<>();

                // Adds one URL per entry in entry order; entries without a picture add null or
                // empty values, which the download loop skips.
                for (RoundEntryInfoRSE roundEntry : roundBSE.getEntries())
                    pictureUrls.add(roundEntry.PictureUrl);

                return DataDependencies.getPictureUrlDependencies(context, pictureUrls);
            }
        }

        /**
         * Post log data carries no pictures, so the fetched or cached record is returned directly.
         */
        private static class PostLog
        {
            public static LogbookPostLogBSE getDependencies(Context context, String logbookEventObjectID)
            {
                LogbookPostLogBSE postLogBSE = null;

                LogbookVolatileDataDAE cache = new LogbookVolatileDataDAE();
                boolean blnFound = cache.load(context, logbookEventObjectID);

                if (blnFound)
                {
                    try
                    {
                        JSONObject postLogJson = null;
                        Object o;
                        o = new JSONTokener(cache.getJson()).nextValue();
                        if (o instanceof JSONObject)
                            postLogJson = (JSONObject)o;
                        if (postLogJson != null)
                            postLogBSE = LogbookHelper.PostLog.get(postLogJson);
                    }
                    catch (Exception e)
                    {
                        cache.delete(context);
                    }
                }

                if (postLogBSE == null)
                {
                    // Server fetch on a miss or unreadable entry; only name, start comment and
                    // dates are copied into the stored record.
                    GetPostLogResponseRSE postLogResponseRSE = Server.getPostLog(context, logbookEventObjectID);
                    if (postLogResponseRSE != null && postLogResponseRSE.Success)
                    {
                        postLogBSE = new LogbookPostLogBSE();
                        postLogBSE.Name = postLogResponseRSE.Name;
                        postLogBSE.StartComment = postLogResponseRSE.StartComment;
                        postLogBSE.StartDate = postLogResponseRSE.StartDate;
                        postLogBSE.EndDate = postLogResponseRSE.EndDate;

                        JSONObject jsonObject = LogbookHelper.PostLog.json(postLogBSE);
                        if (jsonObject != null)
                            LogbookVolatile.put(context,logbookEventObjectID, jsonObject);
                    }
                }

                return postLogBSE;
            }
        }

        /**
         * Event occurrences need every picture referenced from their subform fields before a
         * result is returned.
         */
        private static class EventOccurrence
        {
            public static LogbookEventOccurenceBSE getDependencies(Context context, String logbookEventObjectID)
            {
                LogbookEventOccurenceBSE eventOccurenceBSE = null;

                LogbookVolatileDataDAE cache = new LogbookVolatileDataDAE();
                boolean blnFound = cache.load(context, logbookEventObjectID);

                if (blnFound)
                {
                    try
                    {
                        JSONObject eventOccurenceJson = null;
                        Object o;
                        o = new JSONTokener(cache.getJson()).nextValue();
                        if (o instanceof JSONObject)
                            eventOccurenceJson = (JSONObject)o;
                        if (eventOccurenceJson != null)
                            eventOccurenceBSE = LogbookHelper.EventOccurence.get(eventOccurenceJson);
                    }
                    catch (Exception e)
                    {
                        cache.delete(context);
                    }
                }


                if (eventOccurenceBSE == null)
                {
                    // Server fetch on a miss or unreadable entry; SubForms are copied as received
                    // and are what the picture check walks.
                    GetEventOccurenceResponseRSE eventOccurenceResponseRSE = Server.getEventOccurence(context, logbookEventObjectID);
                    if (eventOccurenceResponseRSE != null && eventOccurenceResponseRSE.Success)
                    {
                        eventOccurenceBSE = new LogbookEventOccurenceBSE();
                        eventOccurenceBSE.Name = eventOccurenceResponseRSE.Name;
                        eventOccurenceBSE.Category = eventOccurenceResponseRSE.Category;
                        eventOccurenceBSE.Nature = eventOccurenceResponseRSE.Nature;
                        eventOccurenceBSE.Priority = eventOccurenceResponseRSE.Priority;
                        eventOccurenceBSE.CanStandby = eventOccurenceResponseRSE.CanStandby;
                        eventOccurenceBSE.MaxDuration = eventOccurenceResponseRSE.MaxDuration;
                        eventOccurenceBSE.Reference = eventOccurenceResponseRSE.Reference;
                        eventOccurenceBSE.StartDate = eventOccurenceResponseRSE.StartDate;
                        eventOccurenceBSE.EndDate = eventOccurenceResponseRSE.EndDate;
                        eventOccurenceBSE.StartUsername = eventOccurenceResponseRSE.StartUsername;
                        eventOccurenceBSE.EndUsername = eventOccurenceResponseRSE.EndUsername;
                        eventOccurenceBSE.SubForms = eventOccurenceResponseRSE.SubForms;

                        JSONObject jsonObject = LogbookHelper.EventOccurence.json(eventOccurenceBSE);
                        if (jsonObject != null)
                            LogbookVolatile.put(context,logbookEventObjectID, jsonObject);
                    }
                }

                // A failure in any subform picture discards the whole occurrence; its stored JSON
                // remains for the next attempt.
                if (!EventOccurrence.getPicturesDependencies(context, eventOccurenceBSE))
                    eventOccurenceBSE = null;

                return eventOccurenceBSE;
            }

            private static boolean getPicturesDependencies(Context context, LogbookEventOccurenceBSE eventOccurenceBSE)
            {
                if (eventOccurenceBSE == null)
                    return true;

                List<String> pictureUrls = new ArrayList<>();

                // Fields without a FieldValue are skipped. For Signature, Picture and ImageCanvas
                // fields the Value itself is treated as a URL, and any field's non-empty
                // PictureUrl is added too. Example: a Picture field with Value x and PictureUrl y
                // adds both x and y.
                for (EventSubFormInfoRSE subForm : eventOccurenceBSE.SubForms)
                    for (EventFieldInfoRSE field : subForm.Fields)
                    {
                        if (field.FieldValue != null)
                        {
                            if (field.Type != null &&
                                (field.Type.equals("Signature") || field.Type.equals("Picture") || field.Type.equals("ImageCanvas")))
                                pictureUrls.add(field.FieldValue.Value);
                            if (!Tools.Strings.isEmpty(field.FieldValue.PictureUrl))
                                pictureUrls.add(field.FieldValue.PictureUrl);
                        }
                    }

                return DataDependencies.getPictureUrlDependencies(context, pictureUrls);
            }
        }

        /**
         * Patrol data holds only start and end dates and has no picture check.
         */
        private static class Patrol
        {
            public static LogbookPatrolBSE getDependencies(Context context, String logbookEventObjectID)
            {
                LogbookPatrolBSE patrolBSE = null;

                LogbookVolatileDataDAE cache = new LogbookVolatileDataDAE();
                boolean blnFound = cache.load(context, logbookEventObjectID);

                if (blnFound)
                {
                    try
                    {
                        JSONObject patrolJson = null;
                        Object o;
                        o = new JSONTokener(cache.getJson()).nextValue();
                        if (o instanceof JSONObject)
                            patrolJson = (JSONObject)o;
                        if (patrolJson != null)
                            patrolBSE = LogbookHelper.Patrol.get(patrolJson);
                    }
                    catch (Exception e)
                    {
                        cache.delete(context);
                    }
                }

                if (patrolBSE == null)
                {
                    // Server fetch on a miss or unreadable entry; a null response or Success false
                    // makes the event lookup return null.
                    GetPatrolResponseRSE patrolResponseRSE = Server.getPatrol(context, logbookEventObjectID);
                    if (patrolResponseRSE != null && patrolResponseRSE.Success)
                    {
                        patrolBSE = new LogbookPatrolBSE();
                        patrolBSE.StartDate = patrolResponseRSE.StartDate;
                        patrolBSE.EndDate = patrolResponseRSE.EndDate;

                        JSONObject jsonObject = LogbookHelper.Patrol.json(patrolBSE);
                        if (jsonObject != null)
                            LogbookVolatile.put(context,logbookEventObjectID, jsonObject);
                    }
                }

                return patrolBSE;
            }
        }

        /**
         * Round incidents need their single picture available; AwsVideo is stored but not
         * downloaded here, and the local video helpers above resolve its path instead.
         */
        private static class RoundIncident
        {
            public static LogbookRoundIncidentBSE getDependencies(Context context, String logbookEventObjectID)
            {
                LogbookRoundIncidentBSE roundIncidentBSE = null;

                LogbookVolatileDataDAE cache = new LogbookVolatileDataDAE();
                boolean blnFound = cache.load(context, logbookEventObjectID);

                if (blnFound)
                {
                    try
                    {
                        JSONObject roundIncidentJson = null;
                        Object o;
                        o = new JSONTokener(cache.getJson()).nextValue();
                        if (o instanceof JSONObject)
                            roundIncidentJson = (JSONObject)o;
                        if (roundIncidentJson != null)
                            roundIncidentBSE = LogbookHelper.RoundIncident.get(roundIncidentJson);
                    }
                    catch (Exception e)
                    {
                        cache.delete(context);
                    }
                }

                if (roundIncidentBSE == null)
                {
                    // Server fetch on a miss or unreadable entry; PictureUrl copied here is the
                    // only URL the picture check uses.
                    GetRoundIncidentResponseRSE roundIncidentResponseRSE = Server.getRoundIncident(context, logbookEventObjectID);
                    if (roundIncidentResponseRSE != null && roundIncidentResponseRSE.Success)
                    {
                        roundIncidentBSE = new LogbookRoundIncidentBSE();
                        roundIncidentBSE.DateLocale = roundIncidentResponseRSE.DateLocale;
                        roundIncidentBSE.Comment = roundIncidentResponseRSE.Comment;
                        roundIncidentBSE.PictureUrl = roundIncidentResponseRSE.PictureUrl;
                        roundIncidentBSE.AwsVideo = roundIncidentResponseRSE.AwsVideo;
                        roundIncidentBSE.GpsLocation = roundIncidentResponseRSE.GpsLocation;

                        JSONObject jsonObject = LogbookHelper.RoundIncident.json(roundIncidentBSE);
                        if (jsonObject != null)
                            LogbookVolatile.put(context,logbookEventObjectID, jsonObject);
                    }
                }

                if (!RoundIncident.getPicturesDependencies(context, roundIncidentBSE))
                    roundIncidentBSE = null;

                return roundIncidentBSE;
            }

            private static boolean getPicturesDependencies(Context context, LogbookRoundIncidentBSE roundIncidentBSE)
            {
                if (roundIncidentBSE == null)
                    return true;

                List<String> pictureUrls = new ArrayList<>();

                // A null or empty PictureUrl is skipped by the download loop, so an incident
                // without a picture still resolves.
                pictureUrls.add(roundIncidentBSE.PictureUrl);

                return DataDependencies.getPictureUrlDependencies(context, pictureUrls);
            }
        }

        /**
         * Missions have no picture check; the tasks are stored together with the other fields
         * under the object id.
         */
        private static class Mission
        {
            public static LogbookMissionBSE getDependencies(Context context, String logbookEventObjectID)
            {
                LogbookMissionBSE missionBSE = null;

                LogbookVolatileDataDAE cache = new LogbookVolatileDataDAE();
                boolean blnFound = cache.load(context, logbookEventObjectID);

                if (blnFound)
                {
                    try
                    {
                        JSONObject missionJson = null;
                        Object o;
                        o = new JSONTokener(cache.getJson()).nextValue();
                        if (o instanceof JSONObject)
                            missionJson = (JSONObject)o;
                        if (missionJson != null)
                            missionBSE = LogbookHelper.Mission.get(missionJson);
                    }
                    catch (Exception e)
                    {
                        cache.delete(context);
                    }
                }

                if (missionBSE == null)
                {
                    // Server fetch on a miss or unreadable entry; a null response or Success false
                    // gives null, which discards the whole event lookup.
                    GetMissionResponseRSE missionResponseRSE = Server.getMission(context, logbookEventObjectID);
                    if (missionResponseRSE != null && missionResponseRSE.Success)
                    {
                        missionBSE = new LogbookMissionBSE();
                        missionBSE.setName(missionResponseRSE.Name);
                        missionBSE.setDescription(missionResponseRSE.Description);
                        missionBSE.setPlannedStartDate(missionResponseRSE.PlannedStartDate);
                        missionBSE.setPlannedEndDate(missionResponseRSE.PlannedEndDate);
                        missionBSE.setRealStartDate(missionResponseRSE.RealStartDate);
                        missionBSE.setRealEndDate(missionResponseRSE.RealEndDate);
                        missionBSE.setTasks(missionResponseRSE.Tasks);

                        // Only a successfully serialized mission is written back; otherwise the
                        // next call fetches it from the server again.
                        JSONObject jsonObject = LogbookHelper.Mission.json(missionBSE);
                        if (jsonObject != null)
                            LogbookVolatile.put(context,logbookEventObjectID, jsonObject);
                    }
                }

                return missionBSE;
            }
        }
    }
}
