package tasks;

import handlers.HandlerHolder;

/**
 * Posted to a handler; the kind says what target is. Kind 12 runs a HandlerHolder's listener.
 */
public final class MainThreadTask implements Runnable {
    private final Object target;
    private final int kind;

    public MainThreadTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 12) {
            ((HandlerHolder) target).listener.run();
        }
    }
}
