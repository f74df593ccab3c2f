/*
 * Wraps a context so receivers can be unregistered from it; forContext makes a new wrapper on each
 * call.
 */
package registry;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * The receivers registered on one context.
 */
public final class ReceiverRegistry {
    private final Context context;

    private ReceiverRegistry(Context context) {
        this.context = context;
    }

    public static ReceiverRegistry forContext(Context context) {
        return new ReceiverRegistry(context);
    }

    /**
     * Android throws IllegalArgumentException for a receiver not registered on this context.
     */
    public void unregister(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
