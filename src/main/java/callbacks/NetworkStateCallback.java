package callbacks;

/**
 * Implemented by the caller to hear each change of the network code.
 */
public interface NetworkStateCallback {
    void onStateChanged(int state);
}
