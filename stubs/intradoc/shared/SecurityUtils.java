/* Stands in for the intradoc host's security utilities. */
package intradoc.shared;

public class SecurityUtils {
    public static UserData createDefaultAdminUserData() {
        return new UserData("sysadmin");
    }
}
