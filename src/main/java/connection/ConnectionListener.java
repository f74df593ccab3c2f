/*
 * Callbacks for a realtime connection's outcome: connected, or an ErrorInfo.
 */
package connection;

import io.ably.lib.types.ErrorInfo;

public interface ConnectionListener {
    void onConnected();

    void onConnectionError(ErrorInfo error);
}
