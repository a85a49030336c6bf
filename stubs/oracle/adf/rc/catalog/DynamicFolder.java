/* Stand-in for the resource catalog's dynamic (query-filled) folder. */
package oracle.adf.rc.catalog;

public interface DynamicFolder extends Folder {
}
