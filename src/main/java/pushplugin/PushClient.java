/*
 * Gives a receiver the push session: its channel and pending results.
 */
package pushplugin;

import pushsession.PushSession;

public final class PushClient {
    public final PushSession session;

    public PushClient(PushSession session) {
        this.session = session;
    }
}
