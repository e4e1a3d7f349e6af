/*
 * Binder that hands back the SynchronizationService it was created with, so local clients can call
 * the service directly.
 */
package com.nortedor.mpost.service;

import android.os.Binder;

/**
 * Binder giving local access to the SynchronizationService
 */
public class SynchronizationBinder extends Binder {
    private SynchronizationService m_service;
    public SynchronizationService getService() { return m_service; }

    public SynchronizationBinder(SynchronizationService service) {
        m_service = service;
    }
}
