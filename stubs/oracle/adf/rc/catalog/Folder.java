/* Stand-in for the resource catalog's folder: a directory context of catalog entries. */
package oracle.adf.rc.catalog;

import javax.naming.directory.DirContext;

public interface Folder extends DirContext {
}
