/*
 * Wraps a push message's extras so the channel receives one argument.
 */
package pushmessage;

import android.os.Bundle;

public final class PushMessage {
    public final Bundle data;

    public PushMessage(Bundle data) {
        this.data = data;
    }
}
