package app.interceptor;

import android.content.Context;

/**
 * What the upload worker of SynchronizationService hands to SyncProcessor.uploadPending: the
 * service, whose context carries the upload progress broadcasts.
 */
public final class UploadContext {
    public final int kind;
    public final Context service;

    public UploadContext(int kind, Context service) {
        this.kind = kind;
        this.service = service;
    }
}
