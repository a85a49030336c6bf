/* Stands in for the intradoc host's data error (a query that failed). */
package intradoc.data;

public class DataException extends Exception {
    public DataException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
