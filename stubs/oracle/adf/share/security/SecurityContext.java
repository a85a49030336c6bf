/* Stand-in for the host runtime's security context: the user's roles and the permissions granted. */
package oracle.adf.share.security;

import java.security.Permission;
import java.security.Permissions;

public class SecurityContext {
    private final String[] userRoles;
    private final Permissions granted = new Permissions();

    public SecurityContext(String[] userRoles, Permission... grants) {
        this.userRoles = userRoles.clone();
        for (Permission p : grants) {
            granted.add(p);
        }
    }

    public String[] getUserRoles() {
        return userRoles.clone();
    }

    public boolean hasPermission(Permission permission) {
        return granted.implies(permission);
    }
}
