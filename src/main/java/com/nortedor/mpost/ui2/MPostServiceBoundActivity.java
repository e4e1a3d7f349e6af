/*
 * Base activity that keeps SynchronizationService running and bound for the activity's lifetime.
 * onCreate starts the service, as a foreground service from Android O on, then builds the
 * connection callback and binds with BIND_AUTO_CREATE; onDestroy unbinds before calling the
 * superclass. When the connection arrives, the binder's service is cached and onServiceBound is
 * called. On disconnect the reference is cleared and onServiceUnbound is called, so subclasses
 * override these hooks rather than handling the connection themselves.
 */
package com.nortedor.mpost.ui2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.nortedor.mpost.service.SynchronizationBinder;
import com.nortedor.mpost.service.SynchronizationService;

public class MPostServiceBoundActivity extends MPostActivity {

    private SynchronizationService m_synchronizationService;

    private boolean m_isBoundService;

    private ServiceConnection m_serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        startSynchronizationService();
        // The connection must be assigned before bindService runs, because bindService passes this
        // field.
        m_serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // The cast expects the service to hand back a SynchronizationBinder; any other
                // binder type throws ClassCastException here.
                SynchronizationBinder sBinder = (SynchronizationBinder) service;
                m_synchronizationService = sBinder.getService();
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                m_synchronizationService = null;
                onServiceUnbound();
            }
        };
        bindService();
    }

    @Override
    protected void onDestroy(){
        unbindService();
        super.onDestroy();
    }

    protected void startSynchronizationService() {
        Intent intentService = new Intent(this, SynchronizationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentService);
        } else {
            startService(intentService);
        }
    }

    private void bindService() {
        Intent intent = new Intent(this, SynchronizationService.class);
        bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE);
        // This flag guards unbindService, so a repeated call, or a call made before binding, does
        // nothing.
        m_isBoundService = true;
    }

    protected void unbindService() {
        if (m_isBoundService) {
            unbindService(m_serviceConnection);
            m_isBoundService = false;
        }
    }

    /**
     * Returns null until the connection callback fires and again after a disconnect, so callers
     * must check for null.
     */
    protected SynchronizationService getSynchronizationService() {
        return m_synchronizationService;
    }

    protected void onServiceBound() {
    }

    protected void onServiceUnbound() {
    }

}
