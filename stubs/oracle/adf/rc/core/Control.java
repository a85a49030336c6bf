/* Stand-in for the resource catalog's request control type (none are used here). */
package oracle.adf.rc.core;

public interface Control {
}
