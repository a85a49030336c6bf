/* Stand-in for the host runtime controller's per-request lifecycle context, holding the page's bindings. */
package oracle.adf.controller.v2.context;

import java.util.HashMap;
import java.util.Map;

public class LifecycleContext {
    private static final ThreadLocal<LifecycleContext> CURRENT = new ThreadLocal<>();
    private final Map<String, Object> bindingContainer = new HashMap<>();

    public static LifecycleContext getCurrentInstance() {
        return CURRENT.get();
    }

    public static void setCurrentInstance(LifecycleContext context) {
        CURRENT.set(context);
    }

    public Map<String, Object> getBindingContainer() {
        return bindingContainer;
    }
}
