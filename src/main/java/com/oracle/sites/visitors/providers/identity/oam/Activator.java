/*
 * Registers one OAMIdentityProvider as an OSGi IdentityProvider service at bundle start, naming it
 * by the bundle's location.
 */
package com.oracle.sites.visitors.providers.identity.oam;

import com.oracle.sites.visitors.api.providers.IdentityProvider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	@Override
	public void start(BundleContext context) {
		// Passing null registers the service with no extra service properties.
		context.registerService(IdentityProvider.class.getName(), new OAMIdentityProvider(context.getBundle().getLocation()), null);
	}

	/**
	 * Left empty because the OSGi framework unregisters this bundle's services when it stops.
	 */
	@Override
	public void stop(BundleContext context) {
	}
}
