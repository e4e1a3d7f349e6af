/*
 * Static helpers for registering, unregistering and sending broadcasts, in two flavours: local
 * ones that stay inside the app's process through LocalBroadcastManager, and "Wide" ones that go
 * through the Context itself. Each method does nothing, or returns null or false, when the context
 * is null or the action string is empty, so callers need no guards of their own. A receiver has to
 * be unregistered with the same flavour it was registered with, because the two flavours keep
 * separate registries.
 */
package com.nortedor.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastManager {
    /**
     * Passes on whatever the Context's registerReceiver returns, which can be a matching sticky
     * intent; it returns null when the guard skips registration.
     */
    public static Intent registerReceiverWide(Context context, String intentType, BroadcastReceiver receiver){
        if(context != null && !Tools.Strings.isEmpty(intentType))
            return context.registerReceiver(receiver, new IntentFilter(intentType));
        return null;
    }
    public static void registerReceiver(Context context, String intentType, BroadcastReceiver receiver){
        if(context != null && !Tools.Strings.isEmpty(intentType))
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(intentType));
    }
    public static void unregisterReceiverWide(Context context, BroadcastReceiver receiver) {
        if(context == null)
            return;
        context.unregisterReceiver(receiver);
    }
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if(context == null)
            return;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
    public static void send(Context context, String intentType) {
        send(context, intentType, null);
    }
    /**
     * The bundle is optional; send(context, type) routes here with null, so the intent then
     * carries only its action.
     */
    public static void send(Context context, String intentType, Bundle bundle){
        if(context != null && !Tools.Strings.isEmpty(intentType)){
            Intent intent = new Intent(intentType);
            if(bundle != null)
                intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
    /**
     * Compares the action exactly, so an intent with a null action never matches.
     */
    public static boolean isIntentAction(Intent intent, String intentType) {
        return intent != null && !Tools.Strings.isEmpty(intentType) && intentType.equals(intent.getAction());
    }

    private BroadcastManager() {
    }
}
