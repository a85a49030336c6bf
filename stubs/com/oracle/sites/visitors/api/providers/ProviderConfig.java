/*
 * Stand-in for the visitors host's provider configuration: a provider's settings are the system
 * properties named "<provider name>.<key>".
 */
package com.oracle.sites.visitors.api.providers;

import java.util.Properties;

public final class ProviderConfig {
    private ProviderConfig() {
    }

    public static Properties of(String providerName) {
        Properties config = new Properties();
        String prefix = providerName + ".";
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                config.setProperty(key.substring(prefix.length()), System.getProperty(key));
            }
        }
        return config;
    }
}
