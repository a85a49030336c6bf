package intradoc.shared;

/** Stands in for the intradoc host's security utilities. */
public class SecurityUtils {
    public static UserData createDefaultAdminUserData() {
        return new UserData("sysadmin");
    }
}
