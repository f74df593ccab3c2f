package broadcast;

/**
 * Subclassed by the caller: pattern is a regular expression and flags are its
 * java.util.regex.Pattern flags. onResult gets what the pattern finds in a broadcast.
 */
public abstract class BroadcastCallback {
    public final String pattern;
    public final int flags;

    protected BroadcastCallback(String pattern, int flags) {
        this.pattern = pattern;
        this.flags = flags;
    }

    public abstract void onResult(String result);
}
