/*
 * Stand-in for the visitors host's base class of identity providers: a named provider with its
 * configuration (see ProviderConfig).
 */
package com.oracle.sites.visitors.api.providers;

public abstract class BaseIdentityProvider implements IdentityProvider {
    private final String providerName;

    protected BaseIdentityProvider(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getConfigProperty(String key) {
        return ProviderConfig.of(providerName).getProperty(key);
    }
}
