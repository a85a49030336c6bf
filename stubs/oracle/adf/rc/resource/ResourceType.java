/* Stand-in for the resource catalog's resource type (pagelets report none). */
package oracle.adf.rc.resource;

import java.io.Serializable;

public class ResourceType implements Serializable {
}
