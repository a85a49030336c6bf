/* Stand-in for the host runtime's permission on a task flow (region): a name and an action. */
package oracle.adf.share.security.authorization;

import java.security.BasicPermission;
import java.security.Permission;

public class RegionPermission extends BasicPermission {
    private final String actions;

    public RegionPermission(String name, String actions) {
        super(name, actions);
        this.actions = actions;
    }

    @Override
    public String getActions() {
        return actions;
    }

    @Override
    public boolean implies(Permission p) {
        return super.implies(p) && actions.equals(p.getActions());
    }
}
