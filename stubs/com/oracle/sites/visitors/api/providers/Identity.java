/*
 * Stand-in for the visitors host's visitor identity: the identity storage and the visitor's id.
 */
package com.oracle.sites.visitors.api.providers;

public class Identity {
    private final String storage;
    private final String id;

    public Identity(String storage, String id) {
        this.storage = storage;
        this.id = id;
    }

    public String getStorage() {
        return storage;
    }

    public String getId() {
        return id;
    }
}
