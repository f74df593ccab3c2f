package handlers;

import android.os.Handler;

/**
 * A listener and the handler whose thread it runs on.
 */
public final class HandlerHolder {
    public final Handler handler;
    public final Runnable listener;

    public HandlerHolder(Handler handler, Runnable listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
