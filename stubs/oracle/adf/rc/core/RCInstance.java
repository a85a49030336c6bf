/* Stand-in for the resource catalog's runtime instance, which holds the connection context. */
package oracle.adf.rc.core;

import oracle.adf.rc.config.ConfigurationException;
import oracle.adf.rc.exception.CatalogException;
import oracle.adf.share.jndi.AdfJndiContext;

public class RCInstance {
    private static RCInstance instance;
    private final AdfJndiContext connectionContext = new AdfJndiContext();

    public static synchronized RCInstance getOrCreateInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new RCInstance();
        }
        return instance;
    }

    public AdfJndiContext getConnectionContext() throws CatalogException {
        return connectionContext;
    }
}
