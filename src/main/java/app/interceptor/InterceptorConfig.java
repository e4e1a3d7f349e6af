package app.interceptor;

import com.nortedor.mpost.service.SynchronizationService;

/**
 * What the upload worker of SynchronizationService hands to SyncProcessor.uploadPending: the
 * service, whose context carries the upload progress broadcasts.
 */
public final class InterceptorConfig {
    public final int kind;
    public final SynchronizationService service;

    public InterceptorConfig(int kind, SynchronizationService service) {
        this.kind = kind;
        this.service = service;
    }
}
