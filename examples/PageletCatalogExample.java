/*
 * Does the resource catalog host's part: starts the pagelet server stand-in on the data file given,
 * registers a connection to it, browses the catalog through EnsembleContextFactory and prints each
 * library with its pagelets and their abstracts.
 *
 * java -cp "$CP" examples/PageletCatalogExample.java stubs/pagelets.xml
 */
import com.oracle.ensemble.interop.adf.EnsembleContextFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import oracle.adf.mbean.share.connection.webcenter.ensemble.EnsembleConnection;
import oracle.adf.rc.connection.ConnectionManager;
import oracle.adf.rc.core.CatalogReference;
import oracle.adf.rc.core.RepositoryReference;
import pageletserver.PageletServer;

/**
 * The name "producer" registered here is the one both the catalog reference and the repository
 * reference below point to, so the three must match for the context factory to find the
 * connection.
 */
public class PageletCatalogExample {
    public static void main(String[] args) throws Exception {
        // Raising the root logger to SEVERE keeps lower-level library log records from mixing with
        // the printed catalog listing.
        Logger.getLogger("").setLevel(Level.SEVERE);
        // Port 0 lets the system choose a free port, which is read back from server.getAddress()
        // to build the connection URL.
        HttpServer server = PageletServer.start(0, new File(args[0]));
        try {
            ConnectionManager connections = new ConnectionManager();
            connections.register("producer", new EnsembleConnection(
                "http://127.0.0.1:" + server.getAddress().getPort(), "admin", new char[0]));
            Hashtable<String, Object> env = new Hashtable<>();
            // InitialDirContext hands the whole environment table, including the connection
            // manager, to the factory class named here.
            env.put(Context.INITIAL_CONTEXT_FACTORY, EnsembleContextFactory.class.getName());
            env.put("oracle.adf.rc.catalogReference", new CatalogReference(null, "producer"));
            env.put("oracle.adf.rc.repositoryReference", new RepositoryReference("producer"));
            env.put("oracle.adf.rc.connectionManager", connections);

            DirContext catalog = new InitialDirContext(env);
            // Listing the root name "" gives one binding per library, and each library name is
            // then listed in turn to get its pagelets.
            for (NamingEnumeration<Binding> libs = catalog.listBindings(""); libs.hasMore();) {
                String lib = libs.next().getName();
                System.out.println(lib);
                for (NamingEnumeration<Binding> pagelets = catalog.listBindings(lib); pagelets.hasMore();) {
                    String pagelet = pagelets.next().getName();
                    // Attributes are looked up by the composite name library/pagelet, for example
                    // "samples/CalendarWidget", and only the Abstract attribute's value is
                    // printed.
                    System.out.println("  " + pagelet + ": "
                        + catalog.getAttributes(lib + "/" + pagelet).get("Abstract").get());
                }
            }
        } finally {
            // Stopping in finally ends the server even when browsing throws; the delay of 0 means
            // no wait for exchanges still running.
            server.stop(0);
        }
    }
}
