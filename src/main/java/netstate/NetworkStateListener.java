package netstate;

import callbacks.NetworkStateCallback;

/**
 * Keeps the last network code and hands each change to the callback once.
 */
public final class NetworkStateListener {
    private final NetworkStateCallback callback;
    private int networkState;

    public NetworkStateListener(NetworkStateCallback callback) {
        this.callback = callback;
    }

    public static void dispatchState(NetworkStateListener listener, int state) {
        if (listener.networkState == state) {
            return;
        }

        listener.networkState = state;
        listener.callback.onStateChanged(state);
    }
}
