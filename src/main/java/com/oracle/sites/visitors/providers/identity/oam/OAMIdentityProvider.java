/*
 * Builds a visitor identity from two request headers whose names come from configuration
 * properties. When both headers are non-empty and the DN differs from the configured guest value,
 * the storage header becomes the identity's first value. Otherwise an "internal" identity is
 * returned with the raw DN.
 */
package com.oracle.sites.visitors.providers.identity.oam;

import com.oracle.sites.visitors.api.providers.BaseIdentityProvider;
import com.oracle.sites.visitors.api.providers.Identity;

import javax.servlet.http.HttpServletRequest;

public class OAMIdentityProvider extends BaseIdentityProvider {
	public static final String OAM_HEADERS_DN                 = "oam.headers.dn";
	public static final String OAM_HEADERS_IDENTITY_STORAGE   = "oam.headers.identityStorage";
	public static final String OAM_GUEST                      = "oam.guest";

	public OAMIdentityProvider(String providerName) {
		super(providerName);
	}

	@Override
	public Identity getVisitorIdentity(HttpServletRequest request) {
		String dn = request.getHeader(getDNHeader());
		String storage = request.getHeader(getStorageHeader());

		// The DN header missing, the storage header empty, or the DN equal to the guest value
		// gives Identity("internal", dn), where dn may be null.
		if (null != dn && !dn.isEmpty() && null != storage && !storage.isEmpty() && !dn.equals(getGuestHeaderValue()))
			return new Identity(storage, dn);
		else
			return new Identity("internal", dn);
	}

	private String getDNHeader() {
		return getConfigProperty(OAM_HEADERS_DN);
	}

	private String getStorageHeader() {
		return getConfigProperty(OAM_HEADERS_IDENTITY_STORAGE);
	}

	private String getGuestHeaderValue() {
		return getConfigProperty(OAM_GUEST);
	}

}
