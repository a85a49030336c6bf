/*
 * Stand-in for the visitors host's identity provider service type.
 */
package com.oracle.sites.visitors.api.providers;

import javax.servlet.http.HttpServletRequest;

public interface IdentityProvider {
    Identity getVisitorIdentity(HttpServletRequest request);
}
