package dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;

import app.connectivity.ConnectivityReceiver;

/**
 * Keeps the receiver's broadcast open while the Dart side handles the message; finish() ends it.
 */
public final class MessageDispatcher {
    private final BroadcastReceiver.PendingResult pendingResult;

    public MessageDispatcher(ConnectivityReceiver receiver, Context context, int mode) {
        this.pendingResult = receiver.goAsync();
    }

    public void finish() {
        pendingResult.finish();
    }
}
