/* Stand-in for the resource catalog's data flavors for dragging catalog entries. */
package oracle.adf.rc.transfer;

import java.awt.datatransfer.DataFlavor;

import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.rc.resource.Resource;

public class CommonFlavors {
    public static final DataFlavor RESOURCE_FLAVOR = new DataFlavor(Resource.class, "Catalog resource");
    public static final DataFlavor REPOSITORY_REFERENCE_FLAVOR =
        new DataFlavor(RepositoryReference.class, "Repository reference");
}
