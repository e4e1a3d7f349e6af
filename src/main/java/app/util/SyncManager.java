/*
 * Declares a sync manager contract and the plain data holders it exchanges: attach takes a Context
 * and a SyncConfig, seven calls such as startSession, startUpload and findSession answer with a
 * SyncToken, and the rest return nothing. Every holder is a final class of public fields with no
 * methods, so the holders do no checking of their own values.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

public interface SyncManager {

    public final class SyncEvent {
        public String channelId;
        public String channelName;
        public int mode;
    }

    public final class SessionHandle {
        public long id;
    }

    public final class SyncToken {
        /**
         * success and status are separate fields, so a caller has to read both; an unset token
         * reads false and 0.
         */
        public boolean success;
        public int status;
    }

    /**
     * steps is final and created empty, so a batch always has a list.
     */
    public final class UploadBatch {
        public final ArrayList<TransferBlock> steps = new ArrayList<TransferBlock>();
        public long taskId;
        public int type;
        public String category;
        public String name;
        public String description;
        public String userName;
    }

    public final class UploadTask {
        public String userId;
        public String fieldCheckId;
        public Date assignedDate;
        public String fieldCheckKey;
    }

    public final class SyncRequest {
        public long messageId;
        public Date sentAt;
        public String messageText;
    }

    public final class TransferBlock {
        public long id;
        public int type;
        /**
         * A raw byte array held in a plain field; it stays null until set.
         */
        public byte[] data;
    }

    public final class SyncRecord {
        public String userId;
        public int type;
        public Date time;
        /**
         * Primitive doubles, so an unset record reads 0.0 for both coordinates rather than null.
         */
        public double latitude;
        public double longitude;
    }

    /**
     * Holds the device assignment: device, guardroom, site and user.
     */
    public final class SyncConfig {
        public String deviceId;
        public String deviceName;
        /**
         * Like every boolean field here, this reads false until set.
         */
        public boolean canUnassign;
        public String guardroomName;
        public String siteId;
        public String guardroomId;
        public String userId;
    }

    public final class SyncKey {
        public String channelId;
    }

    public final class SyncTimestamp {
        /**
         * timerDuration reads 0 and date reads null until they are set.
         */
        public int timerDuration;
        public Date date;
    }

    void startSync();

    void attach(Context context, SyncConfig syncConfig);

    /**
     * Start and queue calls return a SyncToken carrying a success flag and a status code.
     */
    SyncToken scheduleTrack(SyncEvent syncEvent);

    SyncToken startSession(SessionHandle sessionHandle);

    void stopSync();

    void deleteRecord(String recordId);

    SyncToken queueRequest(SyncKey syncKey);

    void retryPending();

    void notifyFinished();

    void checkQueue();

    void removeSession(String sessionId);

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

    void setToken(String sessionId);

    void refresh();

    SyncToken findSession(String sessId);
}
