/*
 * JNDI factory that starts catalog browsing at a PageletCatalogContext with no parent context.
 */
package com.oracle.ensemble.interop.adf;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import oracle.adf.rc.core.CatalogReference;
import oracle.adf.share.logging.ADFLogger;

public class EnsembleContextFactory  implements InitialContextFactory {

    public Context getInitialContext(Hashtable<?, ?> env) throws NamingException {
        final ADFLogger LOGGER = ADFLogger.createADFLogger(this.getClass());
        // Works on a copy so the new context does not share the caller's table; the catalog
        // reference is read from that copy.
        Hashtable<?, ?> clonedEnv = (Hashtable)env.clone();
        CatalogReference catalogRef = (CatalogReference)clonedEnv.get("oracle.adf.rc.catalogReference"); 
        LOGGER.fine( "Creating Pagelet Producer Catalog context with env " + env);
        return new PageletCatalogContext(null, catalogRef, clonedEnv);
    }

}
