/* Stand-in for the host runtime's per-thread context: gives the current user's security context. */
package oracle.adf.share;

import oracle.adf.share.security.SecurityContext;

public class ADFContext {
    private static final ThreadLocal<ADFContext> CURRENT = ThreadLocal.withInitial(ADFContext::new);
    private final SecurityContext securityContext = new SecurityContext(new String[0]);

    public static ADFContext getCurrent() {
        return CURRENT.get();
    }

    public SecurityContext getSecurityContext() {
        return securityContext;
    }
}
