package intradoc.data;

/** Stands in for the intradoc host's data error (a query that failed). */
public class DataException extends Exception {
    public DataException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
