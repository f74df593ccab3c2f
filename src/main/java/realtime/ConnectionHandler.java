package realtime;

import connection.ConnectionListener;

/**
 * Extended by the realtime client.
 */
public abstract class ConnectionHandler implements ConnectionListener {
}
