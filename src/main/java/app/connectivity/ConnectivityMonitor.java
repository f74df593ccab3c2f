/*
 * Tracks one process-wide network state code and tells weakly held callbacks when it changes.
 * getInstance lazily builds the shared monitor, whose constructor registers a kind-0
 * ConnectivityReceiver. Each connectivity broadcast is classified and passed to
 * notifyStateChanged, which updates networkState under lock and then walks the listener list.
 * getNetworkState and getCapabilityFlags read the stored code back.
 */
package app.connectivity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import callbacks.NetworkStateCallback;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectivityMonitor {
    public static ConnectivityMonitor instance;
    public final Object mainHandler;
    public final List listeners;
    public final Object lock;
    public int networkState;

    /**
     * Every CONNECTIVITY_CHANGE broadcast delivered to this context reaches the receiver, which
     * reports the code for the active network back through notifyStateChanged; until then the
     * state is 0.
     */
    public ConnectivityMonitor(Context context) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.listeners = new CopyOnWriteArrayList();
        this.lock = new Object();
        this.networkState = 0;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(new ConnectivityReceiver(this, 0), intentFilter);
    }

    /**
     * Stores its arguments in the same fields as the other constructor: text in mainHandler, data
     * in lock, and entries as a read-only view, or the empty list when entries is null.
     */
    public ConnectivityMonitor(int i, String text, int state, ArrayList entries, byte[] data) {
        this.mainHandler = text;
        this.networkState = state;
        if (entries == null) {
            this.listeners = Collections.EMPTY_LIST;
        } else {
            this.listeners = Collections.unmodifiableList(entries);
        }

        this.lock = data;
    }

    /**
     * The compare and the set share the lock, so only a real change notifies; callbacks run after
     * the lock is released. Example: codes 2, 2, 3 notify twice. Cleared weak references are
     * removed during the walk, which the copy-on-write iterator tolerates because it reads a
     * snapshot.
     */
    public static void notifyStateChanged(int state, ConnectivityMonitor monitor) {
        synchronized (monitor.lock) {
            if (monitor.networkState == state) {
                return;
            }

            monitor.networkState = state;
        }

        Iterator iterator = ((CopyOnWriteArrayList) monitor.listeners).iterator();

        while (iterator.hasNext()) {
            Reference reference = (WeakReference) iterator.next();
            NetworkStateCallback callback = (NetworkStateCallback) reference.get();
            if (callback != null) {
                callback.onStateChanged(state);
            } else {
                ((CopyOnWriteArrayList) monitor.listeners).remove(reference);
            }
        }

    }

    /**
     * Class-level synchronization makes concurrent first calls create only one monitor; later
     * calls ignore their context.
     */
    public static synchronized ConnectivityMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityMonitor(context);
        }

        return instance;
    }

    /**
     * Code 2 maps to 2048, code 3 to 512 and any other code to 0; unlike getNetworkState, this
     * read does not take the lock.
     */
    public int getCapabilityFlags() {
        int state = this.networkState;
        if (state != 2) {
            if (state != 3) {
                return 0;
            } else {
                return 512;
            }
        } else {
            return 2048;
        }
    }

    public int getNetworkState() {
        synchronized (this.lock) {
            return this.networkState;
        }
    }
}
