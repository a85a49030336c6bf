/* Stand-in for the host runtime's JNDI context of named connections, bound by the host. */
package oracle.adf.share.jndi;

import java.util.HashMap;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class AdfJndiContext {
    private final Map<String, Object> bindings = new HashMap<>();

    public void bind(String name, Object connection) {
        bindings.put(name, connection);
    }

    public Object lookup(String name) throws NamingException {
        Object connection = bindings.get(name);
        if (connection == null) {
            throw new NameNotFoundException("No connection named " + name);
        }
        return connection;
    }
}
