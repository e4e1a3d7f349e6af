package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.business.dom.MapElementCoordinateBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.MailDAE;
import com.nortedor.mpost.dataaccess.dom.MailRecipientDAE;
import com.nortedor.mpost.dataaccess.dom.MapDAE;
import com.nortedor.mpost.dataaccess.dom.MapElementDAE;
import com.nortedor.mpost.dataaccess.dom.MissionOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskOccurrenceDAE;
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
 * Pulls data from the mobile guard manager into the local database. Each sync fetches a list of
 * IDs, works out which ones are new or changed, then loads their details in capped batches. Every
 * method returns false when a server call or a batch comes back incomplete.
 */
public class Remote
{
    public static class MissionFeature
    {
        private static class MissionOccurrence
        {
            /**
             * Reconciles local mission occurrences against the server's (ID, state date) list. A
             * null list changes nothing and returns true. With duplicate IDs, the last pair wins.
             */
            public static boolean synchronize(Context context, List<Tools.Types.KeyValuePair<String, Date>> occurrenceStates)
            {
                boolean success = true;

                if (occurrenceStates != null)
                {
                    Map<String, Date> updatableOccurrences = new HashMap<>();

                    for (Tools.Types.KeyValuePair<String, Date> i : occurrenceStates)
                        updatableOccurrences.put(i.getKey(), i.getValue());

                    List<MissionOccurrenceDAE> existentMissionOccurrences = DataContext.findAll(context, MissionOccurrenceDAE.class);
                    for (MissionOccurrenceDAE i : existentMissionOccurrences)
                    {
                        String missionOccurrenceID = i.getId();

                        if (updatableOccurrences.containsKey(missionOccurrenceID))
                        {
                            Date remoteStateDate = updatableOccurrences.get(missionOccurrenceID);

                            // An unchanged state date means no reload is needed. Whatever is left
                            // in the map afterwards is either changed or new locally, and is
                            // fetched below.
                            if (Tools.Dates.equals(remoteStateDate, i.getStateDate(), true))
                                updatableOccurrences.remove(missionOccurrenceID);
                        }
                        else
                        {
                            // Occurrences the server no longer lists are deactivated, not deleted.
                            // These updates go through the context outside any transaction, so
                            // they persist even if the load below fails.
                            if (i.isActive())
                            {
                                i.setActive(false);
                                i.update(context);
                            }
                        }
                    }

                    success = loadMissionOccurrences(context, new ArrayList<>(updatableOccurrences.keySet()));
                }

                return success;
            }

            private static boolean loadMissionOccurrences(Context context, List<String> missionOccurrenceIDs)
            {
                boolean success = true;

                if (missionOccurrenceIDs != null)
                {
                    success = true;
                    // Stops at the first failed batch. Batches committed before it stay in the
                    // database, and later IDs are left unloaded.
                    while ((!missionOccurrenceIDs.isEmpty()) && success)
                    {
                        // Batches hold at most 30 IDs, taken from the end of the list so each
                        // remove is a cheap tail removal on an ArrayList. For example, 75 IDs give
                        // batches of 30, 30 and 15. The passed list is emptied as it goes, so
                        // callers hand in a fresh copy.
                        int bucketSize = missionOccurrenceIDs.size() < 30 ? missionOccurrenceIDs.size() : 30;
                        List<String> missionOccurrenceIDsBucket = new ArrayList<>(bucketSize);

                        int missionOccurrenceIdx = missionOccurrenceIDs.size() - 1;
                        for (int i = 0; i < bucketSize; i++)
                        {
                            missionOccurrenceIDsBucket.add(missionOccurrenceIDs.get(missionOccurrenceIdx));
                            missionOccurrenceIDs.remove(missionOccurrenceIdx--);
                        }

                        success = loadMissionOccurrenceBatch(context, missionOccurrenceIDsBucket);
                    }
                }

                return success;
            }
            private static boolean loadMissionOccurrenceBatch(Context context, List<String> missionOccurrenceIDs)
            {
                if ((missionOccurrenceIDs != null) && (!missionOccurrenceIDs.isEmpty()))
                {
                    List<IMobileGuardManager.MissionOccurrenceMGE> missionOccurrences = Repository.getMobileGuardManager().getMissionOccurrencesDetails(missionOccurrenceIDs);
                    // Templates and task occurrences are loaded before any occurrence row is
                    // written. If they cannot all be loaded, nothing in this batch is stored.
                    if ((missionOccurrences != null) && (ensureDependencies(context, missionOccurrences)))
                    {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);

                        db.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.MissionOccurrenceMGE i : missionOccurrences)
                            {
                                MissionOccurrenceDAE missionOccurrence = new MissionOccurrenceDAE();
                                if (!missionOccurrence.load(db, i.Guid))
                                {
                                    missionOccurrence.setId(i.Guid);
                                    setUpdatableMissionOccurrenceFields(missionOccurrence, i);
                                    // Real start and end dates are written only when the row is
                                    // first created. A later sync keeps the locally held values
                                    // and refreshes just the fields in
                                    // setUpdatableMissionOccurrenceFields.
                                    missionOccurrence.setRealStartDate(i.RealStartDate);
                                    missionOccurrence.setRealEndDate(i.RealEndDate);

                                    missionOccurrence.insert(db);
                                }
                                else
                                {
                                    setUpdatableMissionOccurrenceFields(missionOccurrence, i);
                                    missionOccurrence.update(db);
                                }

                                // Local task occurrences of this mission occurrence that the
                                // server no longer lists are deleted. A null GUID list from the
                                // server deletes all of them.
                                Set<String> taskOccurrenceIDs = new HashSet<>();
                                if (i.TaskOccurrenceGUIDs != null)
                                    taskOccurrenceIDs.addAll(i.TaskOccurrenceGUIDs);

                                List<MissionTaskOccurrenceDAE> localMissionTaskOccurrences = DataContext.findAll(context, MissionTaskOccurrenceDAE.class, "FK_MissionOccurrence=?", i.Guid, null);

                                for(MissionTaskOccurrenceDAE j : localMissionTaskOccurrences)
                                {
                                    if (!taskOccurrenceIDs.contains(j.getId()))
                                        j.delete(db);
                                }

                                missionOccurrenceIDs.remove(i.Guid);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }
                    }
                }

                // Every occurrence the server returned removed its ID above. True therefore means
                // the server answered for every requested ID. A null reply, a failed dependency
                // load or a partial reply leaves IDs behind and returns false.
                return (missionOccurrenceIDs == null) || missionOccurrenceIDs.isEmpty();
            }
            /**
             * Fields refreshed on every sync of an existing occurrence.
             */
            private static void setUpdatableMissionOccurrenceFields(MissionOccurrenceDAE destination, IMobileGuardManager.MissionOccurrenceMGE source)
            {
                destination.setMissionTemplateID(source.MissionTemplateGUID);
                destination.setPlannedStartDate(source.PlannedStartDate);
                destination.setPlannedEndDate(source.PlannedEndDate);
                destination.setActive(source.Active);
                destination.setStateDate(source.StateDate);
            }
            /**
             * Collects the distinct template and task occurrence IDs referenced by the batch.
             * Empty template GUIDs are skipped. Templates are ensured first, and task occurrences
             * are only attempted if that succeeds.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.MissionOccurrenceMGE> missionOccurrences)
            {
                boolean success = true;

                if (missionOccurrences != null)
                {
                    Set<String> missionTemplateIDs = new HashSet<>();
                    Set<String> missionTaskOccurrenceIDs = new HashSet<>();
                    for (IMobileGuardManager.MissionOccurrenceMGE i : missionOccurrences)
                    {
                        if (!Tools.Strings.isEmpty(i.MissionTemplateGUID))
                            missionTemplateIDs.add(i.MissionTemplateGUID);
                        if (i.TaskOccurrenceGUIDs != null)
                            missionTaskOccurrenceIDs.addAll(i.TaskOccurrenceGUIDs);
                    }

                    success = (MissionTemplate.ensureLoaded(context, missionTemplateIDs) &&
                            (MissionTaskOccurrence.ensureLoaded(context, missionTaskOccurrenceIDs)));
                }

                return success;
            }
        }
        private static class MissionTaskOccurrence
        {
            /**
             * Fetches only the IDs with no local row. Task occurrences already stored are not
             * refreshed here. One DAE instance is reused just to probe for existence.
             */
            public static boolean ensureLoaded(Context context, Set<String> missionTaskOccurrenceIDs)
            {
                boolean success = true;

                if (missionTaskOccurrenceIDs != null)
                {
                    List<String> missingMissionTaskOccurrences = new ArrayList<>();

                    MissionTaskOccurrenceDAE missionTaskOccurrence = new MissionTaskOccurrenceDAE();

                    for (String i : missionTaskOccurrenceIDs)
                    {
                        if (!missionTaskOccurrence.load(context, i))
                            missingMissionTaskOccurrences.add(i);
                    }

                    success = loadTaskOccurrences(context, missingMissionTaskOccurrences);
                }

                return success;
            }

            private static boolean loadTaskOccurrences(Context context, List<String> taskOccurrenceIDs)
            {
                boolean success = true;

                if (taskOccurrenceIDs != null)
                {
                    success = true;
                    while ((!taskOccurrenceIDs.isEmpty()) && success)
                    {
                        // Same tail-first batching as mission occurrences, capped at 100 IDs per
                        // server call. For example, 250 IDs give 100, 100 and 50.
                        int bucketSize = taskOccurrenceIDs.size() < 100 ? taskOccurrenceIDs.size() : 100;
                        List<String> taskOccurrenceIDsBucket = new ArrayList<>(bucketSize);

                        int taskOccurrenceIdx = taskOccurrenceIDs.size() - 1;
                        for (int i = 0; i < bucketSize; i++)
                        {
                            taskOccurrenceIDsBucket.add(taskOccurrenceIDs.get(taskOccurrenceIdx));
                            taskOccurrenceIDs.remove(taskOccurrenceIdx--);
                        }

                        success = loadTaskOccurrenceBatch(context, taskOccurrenceIDsBucket);
                    }
                }

                return success;
            }
            private static boolean loadTaskOccurrenceBatch(Context context, List<String> taskOccurrenceIDs)
            {
                if ((taskOccurrenceIDs != null) && (!taskOccurrenceIDs.isEmpty()))
                {
                    List<IMobileGuardManager.MissionTaskOccurrenceMGE> taskOccurrences = Repository.getMobileGuardManager().getMissionTaskOccurrencesDetails(taskOccurrenceIDs);
                    if (taskOccurrences != null)
                    {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);

                        db.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.MissionTaskOccurrenceMGE i : taskOccurrences)
                            {
                                MissionTaskOccurrenceDAE taskOccurrence = new MissionTaskOccurrenceDAE();
                                // An existing row is deleted and a new one inserted, so every
                                // column ends up holding the server's values, including any that
                                // are null.
                                if (taskOccurrence.load(db, i.Guid))
                                {
                                    taskOccurrence.delete(db);
                                    taskOccurrence = new MissionTaskOccurrenceDAE();
                                }

                                taskOccurrence.setId(i.Guid);
                                taskOccurrence.setMissionTaskTemplateID(i.MissionTaskTemplateGUID);
                                taskOccurrence.setMissionOccurrenceID(i.MissionOccurrenceGUID);
                                taskOccurrence.setCompleteDate(i.CompleteDate);
                                taskOccurrence.setSkipComment(i.SkipComment);
                                taskOccurrence.setSkipDate(i.SkipDate);

                                taskOccurrence.setActive(i.Active);
                                taskOccurrence.setStateDate(i.StateDate);

                                taskOccurrence.insert(db);

                                taskOccurrenceIDs.remove(i.Guid);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }
                    }
                }

                // True only if the server returned every requested ID in this batch.
                return (taskOccurrenceIDs == null) || taskOccurrenceIDs.isEmpty();
            }
        }
    }

    public static class Message
    {
        private Message()
        {

        }

        /**
         * Fails when the server gives no ID list. Local mail is only pruned after every missing
         * message has been loaded, so a failed load leaves existing mail untouched.
         */
        public static boolean synchronize(Context context)
        {
            boolean success = false;

            List<String> messageIDs = Repository.getMobileGuardManager().getLatestUserMessageIDs(null);
            if (messageIDs != null)
            {
                success = ensureLoaded(context, new HashSet<>(messageIDs));

                if (success)
                {
                    List<MailDAE> movable = DataContext.findAll(context, MailDAE.class);

                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try
                    {
                        for (MailDAE i : movable)
                        {
                            String id = i.getId();

                            // Mail the server no longer lists is deleted. Its recipient rows are
                            // removed first so none are left pointing at a deleted mail.
                            if (!messageIDs.contains(id))
                            {
                                String whereClause = "FK_Mail=?";
                                DataContext.deleteTable(db, MailRecipientDAE.class, whereClause, new String[]{id});

                                i.delete(db);
                            }
                        }

                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
            }

            return success;
        }
        /**
         * Only messages with no local row are fetched, in batches of up to 20. An empty or null
         * set returns true without a server call.
         */
        private static boolean ensureLoaded(Context context, Set<String> messageIDs)
        {
            boolean success = true;

            if ((messageIDs != null) && (!messageIDs.isEmpty()))
            {
                List<String> messages = new ArrayList<>();
                for (String i : messageIDs)
                {
                    if (!(new MailDAE()).load(context, i))
                        messages.add(i);
                }

                while ((!messages.isEmpty()) && success)
                {
                    int bucketSize = messages.size() < 20 ? messages.size() : 20;
                    List<String> messagesBucket = new ArrayList<>(bucketSize);

                    int messageIdx = messages.size() - 1;
                    for (int i = 0; i < bucketSize; i++)
                    {
                        messagesBucket.add(messages.get(messageIdx));
                        messages.remove(messageIdx--);
                    }

                    success = loadMessages(context, messagesBucket);
                }
            }

            return success;
        }
        private static boolean loadMessages(Context context, List<String> messageIDs)
        {
            boolean success = true;

            if ((messageIDs != null) && (!messageIDs.isEmpty()))
            {
                List<IMobileGuardManager.MailMessageMGE> messages = Repository.getMobileGuardManager().getUserMessagesDetails(messageIDs);

                if ((messages != null) && (ensureDependencies(context, messages)))
                {
                    String userID = Tools.Strings.emptyIfNull(SessionManager.getUserID());

                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try
                    {
                        for (IMobileGuardManager.MailMessageMGE i : messages)
                        {
                            MailDAE message = new MailDAE();
                            // A message already stored is left as it is, so its read, replied and
                            // starred flags are not refreshed here. It still counts as answered
                            // for the success check.
                            if (!message.load(db, i.Id))
                            {
                                message.setId(i.Id);
                                message.setCreatorMailUserID(i.CreatorID);
                                message.setCreateDate(i.CreateDate);
                                message.setSubject(i.Subject);
                                message.setBody(i.Body);
                                message.setImportant(i.Important);
                                // Marked received only when the signed-in user's ID appears among
                                // the recipients. With no user ID, this is always false.
                                message.setReceived(isUserInRecipients(userID, i.Recipients));
                                message.setRead(i.Read);
                                message.setReplied(i.Replied);
                                message.setStarred(i.Starred);

                                message.insert(db);

                                String whereClause = "FK_Mail=?";
                                // Clears any recipient rows already stored under this mail ID
                                // before inserting, so they are not duplicated.
                                DataContext.deleteTable(db, MailRecipientDAE.class, whereClause, new String[]{i.Id});
                                if (i.Recipients != null)
                                {
                                    for (IMobileGuardManager.MailRecipientMGE j : i.Recipients)
                                    {
                                        MailRecipientDAE mailRecipient = new MailRecipientDAE();

                                        mailRecipient.setMailID(i.Id);
                                        mailRecipient.setMailUserID(j.Id);
                                        // Any nonzero recipient type is stored as CC. Zero is
                                        // stored as a direct recipient.
                                        mailRecipient.setCC(j.Type != 0);

                                        mailRecipient.insert(context);
                                    }
                                }
                            }

                            messageIDs.remove(i.Id);
                        }

                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }

                // False if the server did not return every requested message or dependencies
                // failed. This stops the batch loop in ensureLoaded.
                success = messageIDs.isEmpty();
            }

            return success;
        }
        private static boolean isUserInRecipients(String userID, List<IMobileGuardManager.MailRecipientMGE> recipients)
        {
            if ((!Tools.Strings.isEmpty(userID)) && (recipients != null))
            {
                for (IMobileGuardManager.MailRecipientMGE i : recipients)
                {
                    if (userID.equals(i.Id))
                        return true;
                }
            }

            return false;
        }
        /**
         * Makes sure every non-empty recipient user ID exists locally before messages referencing
         * them are written.
         */
        private static boolean ensureDependencies(Context context, List<IMobileGuardManager.MailMessageMGE> messages)
        {
            boolean success = true;

            if (messages != null)
            {
                Set<String> localIDs = new HashSet<>();
                for (IMobileGuardManager.MailMessageMGE i : messages)
                {
                    if (i.Recipients != null)
                    {
                        for (IMobileGuardManager.MailRecipientMGE j : i.Recipients)
                            if (!Tools.Strings.isEmpty(j.Id))
                                localIDs.add(j.Id);
                    }
                }

                success = (MailableUser.ensureLoaded(context, localIDs, false));
            }

            return success;
        }
    }

    public static class MapInfo
    {
        private MapInfo()
        {

        }

        /**
         * Map elements are synchronized only after map pictures succeed.
         */
        public static boolean synchronize(Context context)
        {
            return MapPicture.synchronize(context) && MapElement.synchronize(context);
        }

        private static class MapPicture
        {
            public static boolean synchronize(Context context)
            {
                boolean success = false;

                List<Tools.Types.KeyValuePair<String, Date>> maps = Repository.getMobileGuardManager().getMaps();
                if (maps != null)
                {
                    Map<String, Date> updateables = new HashMap<>();

                    for (Tools.Types.KeyValuePair<String, Date> i : maps)
                        updateables.put(i.getKey(), i.getValue());

                    List<MapDAE> existingMaps = DataContext.findAll(context, MapDAE.class);

                    SupportSQLiteDatabase db = DataContext.getDatabase(context);
                    db.beginTransaction();
                    try
                    {
                        for (MapDAE i : existingMaps)
                        {
                            String mapID = i.getId();

                            Date remoteDate = updateables.get(mapID);
                            // A stored map is kept only when Tools.Dates.equals matches its state
                            // date to the server's. An ID the server no longer lists looks up as
                            // null here. Kept maps drop out of the reload set. Deleted ones are
                            // fetched again below as new rows.
                            if ((!Tools.Dates.equals(remoteDate, i.getStateDate(), true)))
                                i.delete(db);
                            else
                                updateables.remove(mapID);
                        }

                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }

                    // Deletions above are committed before loading starts, even if a later batch
                    // fails.
                    success = true;

                    List<String> updateableIDs = new ArrayList<>(updateables.keySet());
                    while ((!updateableIDs.isEmpty()) && success)
                    {
                        // Up to 50 map IDs per details request. For example, 120 IDs give 50, 50
                        // and 20.
                        int bucketSize = updateableIDs.size() < 50 ? updateableIDs.size() : 50;
                        List<String> mapsBucket = new ArrayList<>(bucketSize);

                        int idIdx = updateableIDs.size() - 1;
                        for (int i = 0; i < bucketSize; i++)
                        {
                            mapsBucket.add(updateableIDs.get(idIdx));
                            updateableIDs.remove(idIdx--);
                        }

                        success = loadMaps(context, mapsBucket);
                    }

                }

                return success;
            }
            private static boolean loadMaps(Context context, List<String> mapIDs)
            {
                if ((mapIDs != null) && (!mapIDs.isEmpty()))
                {
                    List<IMobileGuardManager.MapMGE> maps = Repository.getMobileGuardManager().getMapsDetails(mapIDs);
                    // Every map image in the batch must be present as a site file before any map
                    // row is written. The dimensions read below depend on it.
                    if ((maps != null) && (ensureDependencies(context, maps)))
                    {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);

                        db.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.MapMGE i : maps)
                            {
                                MapDAE map = new MapDAE();
                                // Only maps with no local row are inserted. An ID already present
                                // still counts as returned.
                                if (!map.load(context, i.Id))
                                {
                                    Tools.Bitmaps.BitmapDimension bitmapDimension = Tools.Bitmaps.getDimension(FileManager.getSiteFile(context, i.ImageUrl));

                                    map.setId(i.Id);
                                    map.setImageUrl(i.ImageUrl);
                                    // Width and height are -1 when the image dimensions cannot be
                                    // read.
                                    map.setWidth(bitmapDimension != null ? bitmapDimension.Width : -1);
                                    map.setHeight(bitmapDimension != null ? bitmapDimension.Height : -1);
                                    map.setIsRoot(i.IsRoot);
                                    map.setName(i.Name);
                                    map.setRank(i.Rank);
                                    map.setStateDate(i.StateDate);

                                    map.insert(db);
                                }

                                mapIDs.remove(i.Id);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }
                    }
                }

                // True only if the server returned every requested map ID.
                return (mapIDs == null) || mapIDs.isEmpty();
            }
            /**
             * Returns false at the first map with a non-empty image URL whose file FileManager
             * cannot ensure. Maps without an image URL need no file.
             */
            private static boolean ensureDependencies(Context context, List<IMobileGuardManager.MapMGE> maps)
            {
                if (maps != null)
                {
                    for (IMobileGuardManager.MapMGE i : maps)
                        if ((!Tools.Strings.isEmpty(i.ImageUrl)) && (!FileManager.ensureAndPokeSiteFile(context, i.ImageUrl)))
                            return false;
                }

                return true;
            }
        }
        private static class MapElement
        {
            public static boolean synchronize(Context context)
            {
                boolean success = true;

                int mapsCount = DataContext.getRowCount(context, MapDAE.class);
                // With no maps stored, there is nothing to attach elements to, so the sync is
                // skipped and reports success.
                if (mapsCount > 0)
                {
                    List<String> stripTypes = new ArrayList<>();
                    // Only elements of type "Strip" are requested from the server.
                    stripTypes.add("Strip");

                    List<Tools.Types.KeyValuePair<String, Date>> mapElements = Repository.getMobileGuardManager().getMapElements(stripTypes);
                    if (mapElements != null)
                    {
                        Map<String, Date> updateables = new HashMap<>();

                        for (Tools.Types.KeyValuePair<String, Date> i : mapElements)
                            updateables.put(i.getKey(), i.getValue());

                        List<MapElementDAE> existingElements = DataContext.findAll(context, MapElementDAE.class);
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try
                        {
                            for (MapElementDAE i : existingElements)
                            {
                                String elementID = i.getId();
                                Date remoteDate = updateables.get(elementID);
                                // As with maps, a stored element survives only when its state date
                                // matches the server's. Changed or unlisted elements are deleted
                                // and changed ones are refetched.
                                if (!Tools.Dates.equals(remoteDate, i.getStateDate(), true))
                                    i.delete(db);
                                else
                                    updateables.remove(elementID);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }

                        success = true;

                        List<String> updateableIDs = new ArrayList<>(updateables.keySet());
                        while ((!updateableIDs.isEmpty()) && success)
                        {
                            // Up to 100 element IDs per details request.
                            int bucketSize = updateableIDs.size() < 100 ? updateableIDs.size() : 100;
                            List<String> elementsBucket = new ArrayList<>(bucketSize);

                            int idIdx = updateableIDs.size() - 1;
                            for (int i = 0; i < bucketSize; i++)
                            {
                                elementsBucket.add(updateableIDs.get(idIdx));
                                updateableIDs.remove(idIdx--);
                            }

                            success = loadMapElements(context, elementsBucket);
                        }
                    }
                    else
                        success = false;
                }

                return success;
            }
            private static boolean loadMapElements(Context context, List<String> mapElementIDs)
            {
                if ((mapElementIDs != null) && (!mapElementIDs.isEmpty()))
                {
                    List<IMobileGuardManager.MapElementMGE> mapElements = Repository.getMobileGuardManager().getMapElementsDetails(mapElementIDs);
                    if (mapElements != null)
                    {
                        SupportSQLiteDatabase db = DataContext.getDatabase(context);
                        db.beginTransaction();
                        try
                        {
                            for (IMobileGuardManager.MapElementMGE i : mapElements)
                            {
                                MapElementDAE mapElement = new MapElementDAE();
                                if (!mapElement.load(context, i.Id))
                                {
                                    mapElement.setId(i.Id);
                                    mapElement.setMapID(i.MapId);
                                    mapElement.setElementType(i.ElementType);
                                    mapElement.setObjectID(i.ObjectId);
                                    mapElement.setStateDate(i.StateDate);

                                    // Coordinates are added to the element's own list before
                                    // insert, so they are written along with it.
                                    if (i.Coordinates != null)
                                    {
                                        List<MapElementCoordinateBSE> coordinates = mapElement.getCoordinates();
                                        for (IMobileGuardManager.MapElementCoordinateMGE j : i.Coordinates)
                                            coordinates.add(new MapElementCoordinateBSE(j));
                                    }

                                    mapElement.insert(db);
                                }

                                mapElementIDs.remove(i.Id);
                            }

                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                        }
                    }
                }

                // True only if the server returned every requested element ID.
                return (mapElementIDs == null) || mapElementIDs.isEmpty();
            }
        }
    }
}
