/* Stand-in for the resource catalog's connection manager: connections registered by name. */
package oracle.adf.rc.connection;

import java.util.concurrent.ConcurrentHashMap;

public class ConnectionManager {
    private final ConcurrentHashMap<String, Object> connections = new ConcurrentHashMap<>();

    public void register(String id, Object connection) {
        connections.put(id, connection);
    }

    public Object lookup(String id) throws ConnectionNotFoundException {
        Object conn = connections.get(id);
        if (conn == null) {
            throw new ConnectionNotFoundException("No connection " + id);
        }
        return conn;
    }
}
