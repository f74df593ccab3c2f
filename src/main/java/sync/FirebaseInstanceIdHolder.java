package sync;

/**
 * Only its type is read.
 */
public final class FirebaseInstanceIdHolder {
}
