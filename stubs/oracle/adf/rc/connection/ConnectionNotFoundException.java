/* Stand-in for the resource catalog's error for a connection name that is not registered. */
package oracle.adf.rc.connection;

import oracle.adf.rc.exception.CatalogException;

public class ConnectionNotFoundException extends CatalogException {
    public ConnectionNotFoundException(String msg) {
        super(msg);
    }
}
