package sync;

import android.content.Context;

/**
 * A background sync's context and the service that runs it.
 */
public final class ServiceContext {
    private final Context context;
    public final Object service;

    public ServiceContext(Context context, Object service) {
        this.context = context;
        this.service = service;
    }

    public Context context() {
        return context;
    }

    public boolean isAvailable() {
        return service != null;
    }
}
