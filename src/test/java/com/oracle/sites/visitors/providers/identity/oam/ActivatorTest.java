/*
 * Starts an embedded Felix OSGi framework whose system bundle runs this package's Activator, then
 * fetches the IdentityProvider service that the Activator registers. The header names and the
 * guest name are set as system properties, keyed by the framework's location plus a dot, before
 * the service is obtained. The tests mock requests that carry a DN header and an identity store
 * header, and check which storage and id the provider's Identity reports.
 */
package com.oracle.sites.visitors.providers.identity.oam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.oracle.sites.visitors.api.providers.Identity;
import com.oracle.sites.visitors.api.providers.IdentityProvider;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

class ActivatorTest {
    private static Felix framework;
    private static IdentityProvider provider;

    @BeforeAll
    static void startFramework(@TempDir Path storage) throws Exception {
        // The bundle cache goes into a JUnit temp directory. The felix.systembundle.activators
        // entry makes Activator start together with the system bundle, so no bundle jar has to be
        // installed.
        framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString(),
                "felix.systembundle.activators", List.of(new Activator())));
        framework.start();
        BundleContext context = framework.getBundleContext();
        // The system bundle's location is the prefix under which the three properties below are
        // read.
        String name = framework.getLocation();
        System.setProperty(name + "." + OAMIdentityProvider.OAM_HEADERS_DN, "OAM_REMOTE_USER");
        System.setProperty(name + "." + OAMIdentityProvider.OAM_HEADERS_IDENTITY_STORAGE, "OAM_IDENTITY_STORE");
        System.setProperty(name + "." + OAMIdentityProvider.OAM_GUEST, "guest");
        // The service is looked up by the interface's class name, so it must be registered before
        // this line runs, which happens during framework.start.
        provider = (IdentityProvider) context.getService(context.getServiceReference(IdentityProvider.class.getName()));
    }

    @AfterAll
    static void stopFramework() throws Exception {
        framework.stop();
        // Waits at most 10000 ms for the framework to finish shutting down.
        framework.waitForStop(10000);
    }

    private static Identity identity(String dn, String storage) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        // Headers other than these two return null from the mock.
        when(request.getHeader("OAM_REMOTE_USER")).thenReturn(dn);
        when(request.getHeader("OAM_IDENTITY_STORE")).thenReturn(storage);
        return provider.getVisitorIdentity(request);
    }

    @Test
    void registeredProviderTakesTheStorageHeaderForAKnownVisitor() {
        Identity identity = identity("cn=alice", "ldapStore");
        assertEquals("ldapStore", identity.getStorage());
        assertEquals("cn=alice", identity.getId());
    }

    @Test
    void guestMissingDnAndEmptyStorageAreInternal() {
        // A DN equal to the configured guest name gives internal storage even when a store header
        // is present.
        assertEquals("internal", identity("guest", "ldapStore").getStorage());
        // An empty store header falls back to internal storage.
        assertEquals("internal", identity("cn=alice", "").getStorage());
        Identity noDn = identity(null, "ldapStore");
        assertEquals("internal", noDn.getStorage());
        // With no DN header, the identity has no id and its storage is internal.
        assertNull(noDn.getId());
    }
}
