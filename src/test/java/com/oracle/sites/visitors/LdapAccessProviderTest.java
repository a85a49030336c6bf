/*
 * Tests LdapAccessProvider against an in-memory UnboundID directory that holds two users. A
 * one-time setup starts the server on a free loopback port and publishes its URL, the header name
 * and the auth alias as system properties under the ldapTest prefix before any test runs. Each
 * test mocks a servlet request whose Authorization header carries a Basic credential and checks
 * whether the provider accepts it.
 */
package com.oracle.sites.visitors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LdapAccessProviderTest {
    private static final String USER = "uid=alice,ou=people,dc=example,dc=com";
    private static InMemoryDirectoryServer server;
    /**
     * The name ldapTest is the prefix of the system properties set at the end of startDirectory.
     */
    private final LdapAccessProvider provider = new LdapAccessProvider("ldapTest");

    @BeforeAll
    static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the operating system pick a free port, and getListenPort below reads the one
        // actually bound.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        server.add("dn: " + USER, "objectClass: inetOrgPerson", "uid: alice", "cn: Alice", "sn: A", "userPassword: secret");
        // Carol's password contains a colon, so the second check in
        // userWithRightPasswordIsAuthorized passes only if the credential is split at its first
        // colon and the rest is kept as the password.
        server.add("dn: uid=carol,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: carol", "cn: Carol", "sn: C", "userPassword: se:cret");
        server.startListening();
        System.setProperty("ldapTest.LdapUrl", "ldap://127.0.0.1:" + server.getListenPort());
        System.setProperty("ldapTest.HeaderName", "Authorization");
        System.setProperty("ldapTest.AuthAlias", "Basic");
    }

    @AfterAll
    static void stopDirectory() {
        // Passing true also closes any client connections still open.
        server.shutDown(true);
    }

    private boolean check(String header) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        // Only the Authorization header is stubbed, so any other header name returns null from the
        // mock.
        when(request.getHeader("Authorization")).thenReturn(header);
        return provider.check(request);
    }

    private static String basic(String userPassword) {
        // For example, "a:b" becomes "Basic YTpi".
        return "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void userWithRightPasswordIsAuthorized() {
        assertTrue(check(basic(USER + ":secret")));
        assertTrue(check(basic("uid=carol,ou=people,dc=example,dc=com:se:cret")));
    }

    @Test
    void refusesWrongPasswordUnknownUserAndIncompleteHeaders() {
        assertFalse(check(basic(USER + ":wrong")));
        // No entry for bob exists in the directory, although the password matches alice's.
        assertFalse(check(basic("uid=bob,ou=people,dc=example,dc=com:secret")));
        assertFalse(check(null));
        // The credential has no colon at all, so it has no password part.
        assertFalse(check(basic(USER)));
        // The colon is present but the password after it is empty.
        assertFalse(check(basic(USER + ":")));
    }
}
