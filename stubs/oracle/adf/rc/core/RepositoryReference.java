/* Stand-in for the resource catalog's reference to an object in a repository (a connection). */
package oracle.adf.rc.core;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

public class RepositoryReference implements Serializable {
    private final String repositoryId;
    private final String path;

    public RepositoryReference(String repositoryId) {
        this.repositoryId = repositoryId;
        this.path = "";
    }

    public RepositoryReference(RepositoryReference parent, String name) {
        this.repositoryId = parent.repositoryId;
        this.path = parent.path + "/" + name;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public URI toURI() {
        try {
            return new URI("repository", repositoryId, path.isEmpty() ? "/" : path, null, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return toURI().toString();
    }
}
