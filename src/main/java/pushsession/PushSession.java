package pushsession;

import channel.PushChannel;
import pushresult.PushResultCallback;

/**
 * The channel to the Dart side and the results still pending for activate and deactivate.
 */
public final class PushSession {
    public final PushChannel service;
    public PushResultCallback activateCallback;
    public PushResultCallback deactivateCallback;

    public PushSession(PushChannel service) {
        this.service = service;
    }
}
