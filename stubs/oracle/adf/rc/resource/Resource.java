/* Stand-in for the resource catalog's leaf entry: a named resource with attributes and a transferable. */
package oracle.adf.rc.resource;

import java.awt.datatransfer.Transferable;
import java.io.Serializable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import oracle.adf.rc.core.CatalogReference;
import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.rc.exception.CatalogException;

public interface Resource extends Serializable {
    String getName() throws CatalogException;
    Attributes getAttributes() throws CatalogException;
    ResourceType getType() throws CatalogException;
    Transferable getTransferable() throws CatalogException;
    CatalogReference getCatalogReference() throws NamingException;
    RepositoryReference getRepositoryReference() throws NamingException;
}
