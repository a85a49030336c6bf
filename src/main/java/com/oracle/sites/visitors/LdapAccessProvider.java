/*
 * Authenticates HTTP requests against an LDAP directory. check reads a configured header, strips
 * the configured scheme prefix, Base64-decodes the rest and splits it into username and password.
 * checkCredentials then looks up the principal and proves the password by binding a directory
 * context as that principal. The LdapManager is built on first use and reused; every failure is
 * logged and reported as false.
 */
package com.oracle.sites.visitors;

import com.oracle.sites.visitors.api.providers.access.BaseAccessProvider;
import com.oracle.sites.visitors.providers.ldap.DirectoryPrincipal;
import com.oracle.sites.visitors.providers.ldap.LdapManager;

import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.directory.DirContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

public class LdapAccessProvider extends BaseAccessProvider {
    private static final Logger LOG = Logger.getLogger(LdapAccessProvider.class.getName());

    /**
     * Created on first use by getLdapManager, so read it only through that method.
     */
    private LdapManager ldapManager;
    public LdapAccessProvider(final String providerName) {
        super(providerName);
    }

    private LdapManager getLdapManager() {
        if (null == ldapManager) {
            ldapManager = new LdapManager(getProviderConfig(), getProviderName());
        }
        return ldapManager;
    }

    public boolean checkCredentials(final String username, final String password) {
        if (password == null || password.isEmpty()) {
            return false;
        }
        DirectoryPrincipal principal = null;
        try {
            // The username is passed to the lookup as a DN.
            principal = getLdapManager().getPrincipalByDN(username);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Failed to find user by username '" + username + "'", ex);
            return false;
        }
        if (principal != null) {
            try {
                // A successful bind with the principal's DN and this password is the proof, so the
                // context is closed at once.
                DirContext ctx = getLdapManager().getDirContext(principal.getDN().toString(), password);
                ctx.close();
                return true;
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "Failed to bind  user with username '" + username + "' to Ldap. User is not authorized.", ex);
            }
        }
        return false;

    }

    @Override
    public boolean check(final HttpServletRequest request) {
        // Appending "" turns a missing property into the header name "null" instead of passing
        // null.
        String authorization = request.getHeader(getConfigProperty("HeaderName") + "");
        try {
            if (null == authorization) {
                return false;
            }

            // replaceFirst treats the prefix as a regex; with AuthAlias "Basic", "Basic abc="
            // becomes "abc=".
            String encodedUserPassword = authorization.replaceFirst(getConfigProperty("AuthAlias") + " ", "");
            String usernameAndPassword = "";
            try {
                usernameAndPassword = new String(DatatypeConverter.parseBase64Binary(encodedUserPassword), StandardCharsets.UTF_8);
            } catch (RuntimeException ex) {
                throw new RuntimeException("Incorrect authentication string");
            }
            // The username ends at the first colon and the password is the rest, so "user:pa:ss"
            // yields password "pa:ss".
            StringTokenizer tokenizer = new StringTokenizer(usernameAndPassword, ":");
            if (!tokenizer.hasMoreTokens()) {
                return false;
            }
            final String username = tokenizer.nextToken();
            if (!tokenizer.hasMoreTokens()) {
                return false;
            }
            final String password = tokenizer.nextToken("").substring(1);

            return checkCredentials(username, password);
        } catch (Throwable th) {
            LOG.log(Level.SEVERE, "Failed to check request", th);
        }
        return false;
    }
}
