package app.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db.DatabaseManager;
import app.model4.Map2;
import app.model4.MapElement;
import app.sync.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tag-id helpers of the tag readers: a discovered NFC tag is broadcast as a hex id, ids are
 * compared in reversed byte order, and beacon ids are read out of tag values. Also holds the full
 * sync's map stage (syncBadgeRecords).
 */
public final class NfcPayloadParser implements MessageSink {

    private static long lastTagDiscoveredMillis;

    /**
     * The default sink before start-up installs the one that queues feature-use notes: the message
     * is dropped.
     */
    @Override
    public void accept(String message) {
    }

    /**
     * Swaps the order of two-character groups, so "A1B2C3" becomes "C3B2A1". Null, empty or
     * odd-length input is returned unchanged.
     */
    public static String reverseHexPairs(String hex) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
            return hex;
        }
        StringBuilder result = new StringBuilder(hex.length());
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            result.append(hex, i, i + 2);
        }
        return result.toString();
    }

    public static String reverseTagId(String hex) {
        return reverseHexPairs(hex);
    }

    public static String reverseByteArrayAsString(String hex) {
        return reverseHexPairs(hex);
    }

    /**
     * The first count hex digits of value, upper case, skipping any other characters. When
     * consumed is given, consumed[0] gets the number of digits taken and consumed[1] the index of
     * the last one.
     */
    public static String extractHex(String value, int count, int[] consumed) {
        StringBuilder result = new StringBuilder(count);
        int last = -1;
        for (int i = 0; i < value.length() && result.length() < count; i++) {
            char ch = value.charAt(i);
            if (Character.digit(ch, 16) >= 0) {
                result.append(Character.toUpperCase(ch));
                last = i;
            }
        }
        if (consumed != null) {
            consumed[0] = result.length();
            consumed[1] = last;
        }
        return result.toString();
    }

    /**
     * Broadcasts the tag's id as "Broadcast.TAG_DISCOVERED" with extra "NFCManager.ExtraTagId".
     * A tag seen within one second of the previous one is ignored, and so is a tag whose id is
     * missing or all zero. NfcV ids are read in reversed byte order, at most 8 bytes.
     */
    public static void scanTag(Context context, Tag tag) {
        long now = System.currentTimeMillis();
        if (now - lastTagDiscoveredMillis <= 1000) {
            return;
        }
        lastTagDiscoveredMillis = now;
        if (tag == null || context == null) {
            return;
        }
        byte[] id = tag.getId();
        if (id != null && NfcV.get(tag) != null) {
            byte[] reversed = new byte[Math.min(id.length, 8)];
            for (int i = 0; i < reversed.length; i++) {
                reversed[i] = id[id.length - 1 - i];
            }
            id = reversed;
        }
        if (id == null || isZero(id)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("NFCManager.ExtraTagId", StringUtils.toHex(id, 0, id.length));
        StringUtils.sendBroadcast(context, "Broadcast.TAG_DISCOVERED", extras);
    }

    /**
     * The full sync's map stage: mirrors the site's maps, then the strip elements placed on them.
     * A stored row whose date differs from the server's, or that the server no longer lists, is
     * deleted; new and changed rows are fetched by id. False when a list can't be fetched or a
     * batch comes back incomplete; the elements are not synced when the maps fail.
     */
    public static boolean syncBadgeRecords(Context context) {
        return syncMaps(context) && syncMapElements(context);
    }

    private static boolean syncMaps(Context context) {
        List<Pair<String, Date>> remote = ServiceLocator.syncInfo.getMapDates();
        if (remote == null) {
            return false;
        }
        Map<String, Date> missing = toIndex(remote);
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
        db.beginTransaction();
        try {
            for (Map2 map : DatabaseManager.queryAllWith(context, Map2.class, null, null, null)) {
                if (StringUtils.sameDate(missing.get(map.id), map.stateDate)) {
                    missing.remove(map.id);
                } else {
                    map.delete(db);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        List<String> ids = new ArrayList<>(missing.keySet());
        boolean ok = true;
        while (ok && !ids.isEmpty()) {
            ArrayList<String> batch = nextBatch(ids, 50);
            List<DataStore.MapInfo> maps = ServiceLocator.syncInfo.fetchMaps(new ArrayList<>(batch));
            // Every map picture of the batch is downloaded before any map row is written: the
            // row's width and height are read from it.
            if (maps != null && ensureMapPictures(context, maps)) {
                db = DatabaseManager.getDatabase(context);
                db.beginTransaction();
                try {
                    for (DataStore.MapInfo info : maps) {
                        Map2 map = new Map2();
                        if (!map.findByStringId(db, info.id)) {
                            int[] size = pictureSize(context, info.imageUrl);
                            map.id = info.id;
                            map.imageUrl = info.imageUrl;
                            map.width = size[0];
                            map.height = size[1];
                            map.isRoot = info.isRoot;
                            map.name = info.name;
                            map.rank = info.rank;
                            map.stateDate = info.stateDate;
                            map.insert(db);
                        }
                        batch.remove(info.id);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            ok = batch.isEmpty();
        }
        return ok;
    }

    private static boolean syncMapElements(Context context) {
        // Without maps there is nothing to place elements on.
        if (DatabaseManager.countRecords(context, Map2.class, null, null) == 0) {
            return true;
        }
        ArrayList<String> types = new ArrayList<>();
        types.add("Strip");
        List<Pair<String, Date>> remote = ServiceLocator.syncInfo.getMapElementDates(types);
        if (remote == null) {
            return false;
        }
        Map<String, Date> missing = toIndex(remote);
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
        db.beginTransaction();
        try {
            for (MapElement element : DatabaseManager.queryAllWith(context, MapElement.class, null, null, null)) {
                if (StringUtils.sameDate(missing.get(element.id), element.stateDate)) {
                    missing.remove(element.id);
                } else {
                    element.delete(db);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        List<String> ids = new ArrayList<>(missing.keySet());
        boolean ok = true;
        while (ok && !ids.isEmpty()) {
            ArrayList<String> batch = nextBatch(ids, 100);
            List<DataStore.MapPart> parts = ServiceLocator.syncInfo.fetchMapElements(new ArrayList<>(batch));
            if (parts != null) {
                db = DatabaseManager.getDatabase(context);
                db.beginTransaction();
                try {
                    for (DataStore.MapPart part : parts) {
                        MapElement element = new MapElement();
                        if (!element.findByStringId(db, part.id)) {
                            element.id = part.id;
                            element.mapId = part.mapId;
                            element.elementType = part.elementType;
                            element.objectId = part.objectId;
                            element.stateDate = part.stateDate;
                            if (part.coordinates != null) {
                                element.coordinates.addAll(part.coordinates);
                            }
                            element.insert(db);
                        }
                        batch.remove(part.id);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            ok = batch.isEmpty();
        }
        return ok;
    }

    private static Map<String, Date> toIndex(List<Pair<String, Date>> pairs) {
        Map<String, Date> index = new HashMap<>();
        for (Pair<String, Date> pair : pairs) {
            index.put(pair.first, pair.second);
        }
        return index;
    }

    /**
     * Moves up to size ids from the end of the list into a new batch.
     */
    private static ArrayList<String> nextBatch(List<String> ids, int size) {
        ArrayList<String> batch = new ArrayList<>();
        while (batch.size() < size && !ids.isEmpty()) {
            batch.add(ids.remove(ids.size() - 1));
        }
        return batch;
    }

    private static boolean ensureMapPictures(Context context, List<DataStore.MapInfo> maps) {
        for (DataStore.MapInfo map : maps) {
            if (!StringUtils.isEmpty(map.imageUrl) && !FileCache.ensureSiteFile(context, map.imageUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Width and height of the cached map picture, -1 each when it can't be read.
     */
    private static int[] pictureSize(Context context, String url) {
        File file = StringUtils.isEmpty(url) ? null : FileCache.getCachedSiteFile(context, url);
        if (file != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                return new int[] {opts.outWidth, opts.outHeight};
            }
        }
        return new int[] {-1, -1};
    }

    private static boolean isZero(byte[] id) {
        for (byte value : id) {
            if (value != 0) {
                return false;
            }
        }
        return true;
    }
}
