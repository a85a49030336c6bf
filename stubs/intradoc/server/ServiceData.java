/* Stands in for the intradoc host's service definition data (none is needed by the stand-in's services). */
package intradoc.server;

public class ServiceData {
}
