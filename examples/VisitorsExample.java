/*
 * Does the visitors host's part: starts an in-memory LDAP server with the user
 * uid=alice,ou=people,dc=example,dc=com (password "secret"), checks an Authorization header value
 * with LdapAccessProvider, then starts Felix with the OAM activator and prints the identity that
 * the registered provider gives for a DN and a storage header.
 *
 * java -cp "$CP" examples/VisitorsExample.java "Basic <base64 of dn:password>" <dn> <storage>
 */
import com.oracle.sites.visitors.LdapAccessProvider;
import com.oracle.sites.visitors.api.providers.Identity;
import com.oracle.sites.visitors.api.providers.IdentityProvider;
import com.oracle.sites.visitors.providers.identity.oam.Activator;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class VisitorsExample {
    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 on the loopback address lets the server pick a free port, read back by
        // getListenPort() for the URL set below.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        // Entries are added parent first, each given as LDIF lines, so the people unit exists
        // before the user added under it.
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice",
                "cn: Alice", "sn: A", "userPassword: secret");
        ldap.startListening();
        // These properties share the prefix "ldap" that the provider below is constructed with,
        // and they are set before it is created.
        System.setProperty("ldap.LdapUrl", "ldap://127.0.0.1:" + ldap.getListenPort());
        System.setProperty("ldap.HeaderName", "Authorization");
        System.setProperty("ldap.AuthAlias", "Basic");
        // check receives a request whose only answered header is Authorization, carrying the first
        // argument unchanged.
        System.out.println("authorized: " + new LdapAccessProvider("ldap").check(request(Map.of("Authorization", args[0]))));
        // Passing true also closes the open client connections, so the directory is gone before
        // the framework starts.
        ldap.shutDown(true);

        // The Activator instance is given as a system bundle activator, so it starts with the
        // framework without any bundle being installed; storage goes to a new temporary directory.
        Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
                "felix.systembundle.activators", List.of(new Activator())));
        felix.start();
        // The property names are keyed by the system bundle's location and are set before the
        // provider is fetched and called.
        String name = felix.getLocation();
        System.setProperty(name + ".oam.headers.dn", "OAM_REMOTE_USER");
        System.setProperty(name + ".oam.headers.identityStorage", "OAM_IDENTITY_STORE");
        System.setProperty(name + ".oam.guest", "guest");
        BundleContext context = felix.getBundleContext();
        // The service is fetched by the IdentityProvider class name it is registered under, after
        // felix.start() has run the activator.
        IdentityProvider provider = (IdentityProvider) context.getService(context.getServiceReference(IdentityProvider.class.getName()));
        Identity identity = provider.getVisitorIdentity(request(Map.of("OAM_REMOTE_USER", args[1], "OAM_IDENTITY_STORE", args[2])));
        System.out.println("identity: " + identity.getStorage() + " " + identity.getId());
        felix.stop();
        // Waits at most 10000 milliseconds for the framework to finish stopping.
        felix.waitForStop(10000);
    }

    /** A request that answers getHeader from the given headers. */
    private static HttpServletRequest request(Map<String, String> headers) {
        // Every method other than getHeader returns null, and getHeader returns null for a name
        // not in the map, so only header reads are answered; a method with a primitive return
        // would fail on unboxing the null.
        return (HttpServletRequest) Proxy.newProxyInstance(VisitorsExample.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, method, margs) -> method.getName().equals("getHeader") ? headers.get(margs[0]) : null);
    }
}
