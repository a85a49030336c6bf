/*
 * Stand-in for the visitors host's LDAP manager, over the JDK's JNDI LDAP provider. The directory's
 * URL is the provider's configuration property "LdapUrl"; entries are read anonymously.
 */
package com.oracle.sites.visitors.providers.ldap;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.LdapName;

public class LdapManager {
    private final String url;

    public LdapManager(Properties providerConfig, String providerName) {
        url = providerConfig.getProperty("LdapUrl");
        if (url == null) {
            throw new IllegalStateException("LdapUrl is not set for provider " + providerName);
        }
    }

    public DirectoryPrincipal getPrincipalByDN(String dn) throws NamingException {
        DirContext ctx = getDirContext(null, null);
        try {
            ctx.getAttributes(dn, new String[0]);
            return new DirectoryPrincipal(new LdapName(dn));
        } catch (NameNotFoundException ex) {
            return null;
        } finally {
            ctx.close();
        }
    }

    public DirContext getDirContext(String dn, String password) throws NamingException {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        if (dn != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, dn);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return new InitialDirContext(env);
    }
}
