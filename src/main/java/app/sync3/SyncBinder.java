/*
 * Binder subclass whose only state is a public SynchronizationService field for its holders to
 * read.
 */
package app.sync3;

import android.os.Binder;

import com.nortedor.mpost.service.SynchronizationService;

public final class SyncBinder extends Binder {
    public SynchronizationService service;
}
