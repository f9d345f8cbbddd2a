/*
 * Delivers intents within the process to receivers registered here, without going through the
 * system broadcast mechanism. Registration builds two indexes under one lock. One maps each
 * receiver to the filters it registered, which unregistering uses. The other maps each action to
 * the receiver records listening for it, which sending uses to find candidates. sendBroadcast
 * matches the intent against the candidates for its action, queues the matches as one pending
 * broadcast and posts a message to a main-thread handler. deliverPending then drains that queue
 * and calls onReceive on the main looper, so sending returns before any receiver runs.
 */
package com.startapp.android.publish.util;

import aeent.StringDecoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/***
 * Helps to dispatch broadcast events between classes.
 */
public class BroadcastDispatcher {

    // ============================================================================================
    //
    // Singleton support
    //
    private static BroadcastDispatcher instance;
    /**
     * Guards lazy creation so concurrent first calls share one instance.
     */
    private static final Object lock = new Object();

    public static BroadcastDispatcher getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // The application context is kept rather than the caller's, so the singleton does
                // not hold on to a short-lived component such as an activity. Later calls reuse
                // this instance whatever context they pass.
                instance = new BroadcastDispatcher(context.getApplicationContext());
            }
            return instance;
        }
    }
    
    // ============================================================================================
    //
    // Instance support
    //
    
    private final Context context;
    private final Handler handler;

    private BroadcastDispatcher(Context context) {
        this.context = context;
        // Bound to the main looper, so queued broadcasts are delivered on the main thread
        // whichever thread sent them.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Value 1 is the only message this class posts; it signals that pending broadcasts
                // are waiting.
                switch (msg.what) {
                case 1:
                    deliverPending();
                    break;
                default:
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * One registration of a receiver with one filter; the same record object is added to the list
     * of every action that filter names.
     */
    private static class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        /**
         * Set only while sendBroadcast collects matches, so a record listed more than once under
         * the same action is queued once.
         */
        boolean queued;

        ReceiverRecord(IntentFilter filter_, BroadcastReceiver receiver_) {
            filter = filter_;
            receiver = receiver_;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append(StringDecoder.decode("")); builder.append(receiver);
            builder.append(StringDecoder.decode("")); builder.append(filter);
            builder.append(StringDecoder.decode("")); return builder.toString();
        }
    }

    /**
     * An intent plus the receivers it matched at send time; unregistering afterwards does not
     * remove a receiver from a broadcast already queued.
     */
    private static class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverRecord> receivers;

        PendingBroadcast(Intent intent_, ArrayList<ReceiverRecord> receivers_) {
            intent = intent_;
            receivers = receivers_;
        }
    }

    /**
     * Also serves as the lock for all three collections here and for the pending queue.
     */
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> filtersByReceiver 
        = new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();
    private final HashMap<String, ArrayList<ReceiverRecord>> receiversByAction
        = new HashMap<String, ArrayList<ReceiverRecord>>();
    /**
     * Filled by sendBroadcast and drained by deliverPending, both under the lock.
     */
    private final ArrayList<PendingBroadcast> pendingBroadcasts
        = new ArrayList<PendingBroadcast>();

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (filtersByReceiver) {
            ReceiverRecord record = new ReceiverRecord(filter, receiver);
            // A receiver may be registered several times; each call appends its filter and creates
            // a separate record, so the receiver is called once per matching registration.
            ArrayList<IntentFilter> existingFilters = filtersByReceiver.get(receiver);
            if (existingFilters == null) {
                existingFilters = new ArrayList<IntentFilter>(1);
                filtersByReceiver.put(receiver, existingFilters);
            }
            existingFilters.add(filter);
            // Indexed under every action in the filter; a filter with no actions is stored but can
            // never be reached by sendBroadcast.
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> existingReceivers = receiversByAction.get(action);
                if (existingReceivers == null) {
                    existingReceivers = new ArrayList<ReceiverRecord>(1);
                    receiversByAction.put(action, existingReceivers);
                }
                existingReceivers.add(record);
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (filtersByReceiver) {
            // Removing the entry first makes a second unregister, or one for an unknown receiver,
            // do nothing.
            ArrayList<IntentFilter> existingFilters = filtersByReceiver.remove(receiver);
            if (existingFilters == null) {
                return;
            }
            for (int i= 0; i < existingFilters.size(); i++) {
                IntentFilter filter = existingFilters.get(i);
                for (int j = 0; j < filter.countActions(); j++) {
                    String action = filter.getAction(j);
                    ArrayList<ReceiverRecord> receivers = receiversByAction.get(action);
                    if (receivers != null) {
                        // k is stepped back after a removal so the element that shifted into slot
                        // k is checked too. For example, with [A, B, A] and receiver A, k=0
                        // removes A and returns to 0, then B is kept and the last A is removed,
                        // leaving [B].
                        for (int k = 0; k < receivers.size(); k++) {
                            if (receivers.get(k).receiver == receiver) {
                                receivers.remove(k);
                                k--;
                            }
                        }
                        // Empty lists are dropped so receiversByAction holds only actions that
                        // still have listeners.
                        if (receivers.size() <= 0) {
                            receiversByAction.remove(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the intent locally to the matching broadcast receivers.
     */
    public boolean sendBroadcast(Intent intent) {
        synchronized (filtersByReceiver) {
            String action = intent.getAction();
            // The MIME type is resolved through the content resolver when the intent has data but
            // no explicit type, so filters that declare data types can match.
            String type = intent.resolveTypeIfNeeded(context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();

            // Step-by-step matching is logged only when the sender sets FLAG_DEBUG_LOG_RESOLUTION
            // on the intent.
            final boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;

            if (debug) Log.v(StringDecoder.decode(""),
                    StringDecoder.decode("")
                    + type
                    + StringDecoder.decode("") + scheme
                    + StringDecoder.decode("") + intent);

            // Only records registered for the intent's exact action are candidates; type, scheme,
            // data and categories are checked by the filter match below.
            ArrayList<ReceiverRecord> entries = receiversByAction.get(intent.getAction());
            if (entries != null) {
                if (debug) Log.v(StringDecoder.decode(""), StringDecoder.decode("") + entries);

                ArrayList<ReceiverRecord> receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    ReceiverRecord receiver = entries.get(i);
                    if (debug) Log.v(StringDecoder.decode(""), StringDecoder.decode("") + receiver.filter);

                    // A record already matched in this pass is skipped, which happens when its
                    // filter lists the same action more than once.
                    if (receiver.queued) {
                        if (debug) Log.v(StringDecoder.decode(""),
                                StringDecoder.decode(""));
                        continue;
                    }
                
                    int match = receiver.filter.match(action, type, scheme, data, categories, StringDecoder.decode(""));
                    // IntentFilter.match returns a non-negative match category on success and a
                    // negative NO_MATCH constant on failure.
                    if (match >= 0) {
                        if (debug) Log.v(StringDecoder.decode(""),
                                StringDecoder.decode("") + Integer.toHexString(match));
                        if (receivers == null) {
                            receivers = new ArrayList<ReceiverRecord>();
                        }
                        receivers.add(receiver);
                        receiver.queued = true;
                    } else {
                        if (debug) {
                            String reason;
                            switch (match) {
                            case IntentFilter.NO_MATCH_ACTION:
                                reason = StringDecoder.decode(""); break;
                            case IntentFilter.NO_MATCH_CATEGORY:
                                reason = StringDecoder.decode(""); break;
                            case IntentFilter.NO_MATCH_DATA:
                                reason = StringDecoder.decode(""); break;
                            case IntentFilter.NO_MATCH_TYPE:
                                reason = StringDecoder.decode(""); break;
                            default:
                                reason = StringDecoder.decode(""); break;
                            }
                            Log.v(StringDecoder.decode(""),
                                    StringDecoder.decode("") + reason);
                        }
                    }
                }
                
                // receivers stays null when nothing matched, so the method returns false and posts
                // no message.
                if (receivers != null) {
                    for (int i = 0; i < receivers.size(); i++) {
                        // Clearing the flags before queuing leaves every record ready for the next
                        // send.
                        receivers.get(i).queued = false;
                    }
                    pendingBroadcasts.add(new PendingBroadcast(intent, receivers));
                    // At most one delivery message is outstanding, because deliverPending drains
                    // everything queued; later sends only need to add to the list.
                    if (!handler.hasMessages(1)) {
                        handler.sendEmptyMessage(1);
                    }
                    // True means at least one receiver was queued, not that any has run yet.
                    return true;
                }
            }
            return false;
        }
    }

    private void deliverPending() {
        // Repeats until the queue is empty, so broadcasts sent from inside an onReceive call are
        // delivered in the same pass.
        while (true) {
            PendingBroadcast[] pending;
            synchronized (filtersByReceiver) {
                int N = pendingBroadcasts.size();
                if (N <= 0) {
                    return;
                }
                pending = new PendingBroadcast[N];
                // The batch is copied and the list cleared under the lock, while receivers are
                // called outside it, so onReceive may register, unregister or send without
                // blocking on this lock.
                pendingBroadcasts.toArray(pending);
                pendingBroadcasts.clear();
            }
            for (int i = 0; i < pending.length; i++) {
                PendingBroadcast broadcast = pending[i];
                for (int j = 0; j < broadcast.receivers.size(); j++) {
                    broadcast.receivers.get(j).receiver.onReceive(context, broadcast.intent);
                }
            }
        }
    }

}
