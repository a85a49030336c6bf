/* Stand-in for the resource catalog's context interface: a folder with catalog references, labels and request controls. */
package oracle.adf.rc.core;

import javax.naming.NamingException;
import javax.swing.Icon;

import oracle.adf.rc.catalog.DynamicFolder;
import oracle.adf.rc.catalog.Folder;

public interface CatalogContext extends Folder {
    CatalogReference getCatalogReference() throws NamingException;
    void setCatalogReference(CatalogReference catRef) throws NamingException;
    RepositoryReference getRepositoryReference() throws NamingException;
    String getShortLabel();
    String getLongLabel();
    String getToolTipText();
    Icon getIcon();
    boolean isCatalogFolder();
    Folder getCatalogFolder();
    boolean isDynamicFolder();
    DynamicFolder getDynamicFolder();
    void invalidateCache() throws NamingException;
    Control[] getRequestControls() throws NamingException;
    void setRequestControls(Control[] controls) throws NamingException;
    void clearRequestControls();
}
