/* Stand-in for the resource catalog's reference to a catalog node: a name under a parent node. */
package oracle.adf.rc.core;

import java.io.Serializable;

public class CatalogReference implements Serializable {
    private final CatalogReference parent;
    private final String name;

    public CatalogReference(CatalogReference parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return parent == null ? name : parent + "/" + name;
    }
}
