/*
 * Base activity that starts the synchronization service and stays bound to it while the activity
 * lives. onCreate starts the service and binds to it. The connection takes the service from the
 * SyncBinder and calls onServiceBound, and onDestroy unbinds. Subclasses override the two empty
 * hooks to react when syncService becomes usable or goes away.
 */
package app.listeners;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import app.alarm2.ApiCompat;
import app.sync3.SyncBinder;

import com.nortedor.mpost.service.SynchronizationService;

public class SyncServiceActivity extends StatusBarActivity {

    public SynchronizationService syncService;
    public ServiceConnection serviceConnection;
    public boolean bound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = new Intent(this, SynchronizationService.class);
        // From Android O on, an app in the background may not call startService, so the service is
        // started as a foreground service instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          ApiCompat.startForegroundService(this, intent);
        } else {
          startService(intent);
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                syncService = ((SyncBinder) service).service;
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // This runs when the service process is lost; the binding itself is kept, so bound
                // stays true and onDestroy still unbinds.
                syncService = null;
                onServiceUnbound();
            }
        };
        bindService(
            new Intent(this, SynchronizationService.class),
            serviceConnection, Context.BIND_AUTO_CREATE
        );
        bound = true;
    }

    @Override
    public void onDestroy() {
        // bound makes unbindService run at most once.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        super.onDestroy();
    }

    public void onServiceBound() {

    }

    public void onServiceUnbound() {

    }
}
