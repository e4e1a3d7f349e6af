/*
 * Implements SyncManager with no behaviour: each method returns at once, and those declared to
 * return a SyncToken give null. No fields are kept, so calls may come in any order or be repeated
 * without changing what later calls return.
 */
package app.storage;

import app.util.SyncManager;

import android.content.Context;

public final class NoOpHandler implements SyncManager {

    @Override
    public SyncManager.SyncToken findSession(String guid) {
        // A null token comes back for every guid, null included, meaning no session is found; a
        // caller that dereferences the token without a check throws NullPointerException.
        return null;
    }

    @Override
    public void startSync() { }

    @Override
    public void pauseSync() { }

    @Override
    public void setToken(String token) { }

    @Override
    public void resumeSync() { }

    /**
     * Neither the Context nor the config is read or retained, so attaching does not make any of
     * the start methods return a token.
     */
    @Override
    public void attach(Context ctx, SyncManager.SyncConfig cfg) { }

    @Override
    public SyncManager.SyncToken startSession(SyncManager.SessionHandle session) {
        return null;
    }

    @Override
    public void stopSync() { }

    @Override
    public void removeSession(String guid) { }

    @Override
    public SyncManager.SyncToken startTransfer(SyncManager.UploadTask task) {
        return null;
    }

    @Override
    public void dispose() { }

    @Override
    public void clearSessions() { }

    @Override
    public void clearListeners() { }

    @Override
    public SyncManager.SyncToken startDownload(SyncManager.SyncRequest req) {
        return null;
    }

    /**
     * No work is ever queued, so cancelAll, closeAll, flushAll and waitIdle each return
     * immediately, and waitIdle never blocks.
     */
    @Override
    public void cancelAll() { }

    @Override
    public SyncManager.SyncToken startUpload(SyncManager.UploadBatch op) {
        return null;
    }

    @Override
    public void closeAll() { }

    @Override
    public void refresh() { }

    @Override
    public void resetQueue() { }

    @Override
    public void setListener(SyncManager.SyncRecord listener) { }

    @Override
    public void retryPending() { }

    @Override
    public SyncManager.SyncToken queueRequest(SyncManager.SyncKey item) {
        return null;
    }

    @Override
    public SyncManager.SyncToken scheduleTrack(SyncManager.SyncEvent event) {
        return null;
    }

    @Override
    public void flushAll() { }

    @Override
    public void waitIdle() { }

    @Override
    public void setService(SyncManager.SyncTimestamp service) { }

    @Override
    public void notifyFinished() { }

    @Override
    public void deleteRecord(String id) { }

    @Override
    public void checkQueue() { }
}
