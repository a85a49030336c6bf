/* Stand-in for the resource catalog's utilities: a fresh schema context with an "attributes" folder. */
package oracle.adf.rc.util;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import oracle.adf.rc.spi.jndi.InMemoryContext;

public class CatalogUtils {
    public static DirContext getSchemaContext(Hashtable<?, ?> env) throws NamingException {
        InMemoryContext schema = new InMemoryContext(null, null, env);
        schema.bind("attributes", new InMemoryContext(schema, null, env));
        return schema;
    }
}
