/* Stand-in for the resource catalog host's checked catalog error (a naming error). */
package oracle.adf.rc.exception;

import javax.naming.NamingException;

public class CatalogException extends NamingException {
    public CatalogException(String msg) {
        super(msg);
    }
}
