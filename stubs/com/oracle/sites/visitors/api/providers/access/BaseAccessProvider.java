/*
 * Stand-in for the visitors host's base class of access providers: a named provider with its
 * configuration (see ProviderConfig) that checks requests.
 */
package com.oracle.sites.visitors.api.providers.access;

import com.oracle.sites.visitors.api.providers.ProviderConfig;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseAccessProvider {
    private final String providerName;

    protected BaseAccessProvider(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public Properties getProviderConfig() {
        return ProviderConfig.of(providerName);
    }

    public String getConfigProperty(String key) {
        return getProviderConfig().getProperty(key);
    }

    public abstract boolean check(HttpServletRequest request);
}
