package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

/**
 * Sync coordinator contract; ServiceLocator starts with NoOpHandler.
 */
public interface SyncManager {

    public final class SyncEvent {
        public String name;
        public String detail;
        public int code;
    }

    public final class SessionHandle {
        public long id;
    }

    public final class SyncToken {
        public boolean valid;
        public int retries;
    }

    /**
     * items is final and created empty, so a batch always has a list; count and size are not
     * derived from it here.
     */
    public final class UploadBatch {
        public final ArrayList items = new ArrayList();
        public String id;
        public int count;
        public long size;
        public String url;
        public String token;
        public String mime;
    }

    public final class UploadTask {
        public String name;
        public String path;
        public Date date;
        public String tag;
    }

    public final class SyncRequest {
        public long id;
        public Date date;
        public String name;
    }

    public final class TransferBlock {
        public long offset;
        public int length;
        public byte[] data;
    }

    public final class SyncRecord {
        public String key;
        public int kind;
        public Date date;
        public double lat;
        public double lng;
    }

    /**
     * Holds connection details, including user, password and token.
     */
    public final class SyncConfig {
        public String host;
        public String path;
        public boolean secure;
        public String user;
        public String password;
        public String token;
        public String region;
    }

    public final class SyncKey {
        public String value;
    }

    public final class SyncTimestamp {
        public int count;
        public Date date;
    }

    void startSync();

    void attach(Context context, SyncConfig syncConfig);

    /**
     * Start and queue calls return a SyncToken carrying a valid flag and a retry count.
     */
    SyncToken scheduleTrack(SyncEvent syncEvent);

    SyncToken startSession(SessionHandle sessionHandle);

    void stopSync();

    void deleteRecord(String str);

    SyncToken queueRequest(SyncKey syncKey);

    void retryPending();

    void notifyFinished();

    void checkQueue();

    void removeSession(String str);

    void resetQueue();

    void clearSessions();

    void pauseSync();

    void resumeSync();

    void cancelAll();

    void setListener(SyncRecord syncRecord);

    void clearListeners();

    SyncToken startDownload(SyncRequest syncRequest);

    SyncToken startTransfer(UploadTask uploadTask);

    SyncToken startUpload(UploadBatch uploadBatch);

    void closeAll();

    void flushAll();

    void waitIdle();

    void dispose();

    void setService(SyncTimestamp syncTimestamp);

    void setToken(String str);

    void refresh();

    /**
     * Lookup by session id returns the same SyncToken shape as the start calls.
     */
    SyncToken findSession(String sessId);
}
