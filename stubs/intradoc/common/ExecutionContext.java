/* Stands in for the intradoc host's execution context: objects cached for the current request. */
package intradoc.common;

public interface ExecutionContext {
    Object getCachedObject(String name);

    void setCachedObject(String name, Object value);
}
