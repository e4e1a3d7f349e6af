/*
 * Keeps one shared dispatcher per process that delivers queued broadcast intents to matching
 * receivers on the main thread. Entries are indexed two ways: by receiver object and by action
 * string. Queued broadcasts wait in pendingBroadcasts, which is read under the receiverToFilters
 * lock. When the main-looper handler gets message 1, it drains that queue in batches and calls
 * each entry not marked dead. getInstance creates the shared instance lazily from the application
 * context.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalBroadcastDispatcher {
    /**
     * Pairs one filter with its receiver, so a receiver registered with several filters has one
     * entry per filter.
     */
    public static final class ReceiverEntry {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        public boolean registered;
        /**
         * Checked at delivery time, so marking an entry dead also stops deliveries already queued
         * for it.
         */
        public boolean dead;
        public ReceiverEntry(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(receiver);
            builder.append(" filter=");
            builder.append(filter);
            if(dead) {
                builder.append(" DEAD");
            }
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * Holds the receiver entries chosen when the intent was queued, and delivery walks this
     * snapshot rather than the current maps.
     */
    public static final class PendingBroadcast {
        public final Intent intent;
        public final ArrayList<ReceiverEntry> receivers;
        public PendingBroadcast(Intent intent, ArrayList<ReceiverEntry> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    /**
     * Monitor that guards the lazy creation of instance in getInstance.
     */
    public static final Object instanceLock = new Object();
    public static LocalBroadcastDispatcher instance;

    public final Context context;

    /**
     * Besides indexing entries by receiver, this map's monitor also guards every read and clear of
     * pendingBroadcasts in the handler.
     */
    public final HashMap<BroadcastReceiver, ArrayList<ReceiverEntry>> receiverToFilters = new HashMap<>();
    /**
     * Maps an action string to the entries whose filters name it.
     */
    public final HashMap<String, ArrayList<ReceiverEntry>> actionToFilters = new HashMap<>();

    public final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<>();
    public final Handler handler;

    public LocalBroadcastDispatcher(Context context) {
        this.context = context;
        // Bound to the main looper, so onReceive runs on the main thread whichever thread queued
        // the broadcast.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        // Deliver all pending broadcasts to their live receivers.
                        LocalBroadcastDispatcher dispatcher = LocalBroadcastDispatcher.this;
                        // Repeats because receivers may queue more broadcasts while running, and
                        // it stops only once the queue is found empty under the lock.
                        while(true) {
                            PendingBroadcast[] list;
                            int count;
                            synchronized(dispatcher.receiverToFilters) {
                                count = dispatcher.pendingBroadcasts.size();
                                if(count <= 0) {
                                    break;
                                }
                                // Copies and clears the queue under the lock, then delivers
                                // outside it, so other threads can keep queuing meanwhile; with 3
                                // queued, list holds 3 and the queue becomes empty.
                                list = new PendingBroadcast[count];
                                dispatcher.pendingBroadcasts.toArray(list);
                                dispatcher.pendingBroadcasts.clear();
                            }
                            for(int i = 0;i < count;i++) {
                                PendingBroadcast broadcast = list[i];
                                int receiverCount = broadcast.receivers.size();
                                for(int j = 0;j < receiverCount;j++) {
                                    ReceiverEntry receiver = broadcast.receivers.get(j);
                                    if(!receiver.dead) {
                                        receiver.receiver.onReceive(dispatcher.context, broadcast.intent);
                                    }
                                }
                            }
                        }
                        return;
                    default:
                        // Any message code other than 1 falls through to the default Handler
                        // behaviour.
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Keeps the application context, not the caller's, and ignores the context passed on later
     * calls once the instance exists.
     */
    public static LocalBroadcastDispatcher getInstance(Context context) {
        synchronized(instanceLock) {
            if(instance == null) {
                instance = new LocalBroadcastDispatcher(context.getApplicationContext());
            }
            return instance;
        }
    }
}
