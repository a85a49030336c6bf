/* Stand-in for the host's pagelet producer connection: its URL and credentials. */
package oracle.adf.mbean.share.connection.webcenter.ensemble;

public class EnsembleConnection {
    private final String url;
    private final String user;
    private final char[] password;

    public EnsembleConnection(String url, String user, char[] password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }
}
