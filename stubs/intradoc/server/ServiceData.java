package intradoc.server;

/** Stands in for the intradoc host's service definition data (none is needed by the stand-in's services). */
public class ServiceData {
}
