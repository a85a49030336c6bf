/* Stands in for the intradoc host's service error (a request refused). */
package intradoc.common;

public class ServiceException extends Exception {
    public ServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
