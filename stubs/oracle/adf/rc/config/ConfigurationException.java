/* Stand-in for the resource catalog's configuration error. */
package oracle.adf.rc.config;

public class ConfigurationException extends Exception {
}
