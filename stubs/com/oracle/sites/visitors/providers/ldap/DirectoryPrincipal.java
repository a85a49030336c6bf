/*
 * Stand-in for the visitors host's LDAP directory principal: an entry found by its DN.
 */
package com.oracle.sites.visitors.providers.ldap;

import javax.naming.ldap.LdapName;

public class DirectoryPrincipal {
    private final LdapName dn;

    public DirectoryPrincipal(LdapName dn) {
        this.dn = dn;
    }

    public LdapName getDN() {
        return dn;
    }
}
