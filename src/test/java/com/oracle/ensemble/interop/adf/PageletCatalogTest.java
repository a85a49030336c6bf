/*
 * Browses a pagelet catalog through JNDI, over the stub pagelet server that the class starts once
 * and stops after all tests. A DirContext built either through EnsembleContextFactory or directly
 * as EnsembleCatalogContext lists libraries, then their pagelets. Pagelets come back as
 * PageletResource objects carrying Title, Abstract and Identifier attributes, and contexts can be
 * searched by attribute set or by filter with {n} arguments. One test runs its own server and
 * stops it midway to see which calls still work.
 */
package com.oracle.ensemble.interop.adf;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchResult;

import oracle.adf.mbean.share.connection.webcenter.ensemble.EnsembleConnection;
import oracle.adf.rc.connection.ConnectionManager;
import oracle.adf.rc.core.CatalogReference;
import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.rc.transfer.CommonFlavors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pageletserver.PageletServer;

class PageletCatalogTest {
    static HttpServer server;
    /**
     * Kept in a static field so the transferable can be checked with assertSame against the very
     * instance put into the environment.
     */
    static RepositoryReference repoRef = new RepositoryReference("producer");

    @BeforeAll
    static void start() throws Exception {
        server = PageletServer.start(0, new File("stubs/pagelets.xml"));
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Each call registers the connection "producer" in a new ConnectionManager. That name is also
     * the repository name, which appears as the root Title and inside Identifier URIs.
     */
    static Hashtable<String, Object> env(HttpServer server) {
        ConnectionManager mgr = new ConnectionManager();
        mgr.register("producer", new EnsembleConnection(
                "http://127.0.0.1:" + server.getAddress().getPort(), "admin", new char[0]));
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, EnsembleContextFactory.class.getName());
        env.put("oracle.adf.rc.catalogReference", new CatalogReference(null, "pagelets"));
        env.put("oracle.adf.rc.repositoryReference", repoRef);
        env.put("oracle.adf.rc.connectionManager", mgr);
        return env;
    }

    /**
     * Drains the enumeration and keeps the binding names in the order given, so it also works on
     * an enumeration that has already been partly read.
     */
    static List<Object> list(NamingEnumeration<? extends Binding> e) throws Exception {
        List<Object> names = new ArrayList<>();
        while (e.hasMore()) {
            names.add(e.next().getName());
        }
        return names;
    }

    @Test
    void contextFactoryBrowsesAvailableLibrariesAndPagelets() throws Exception {
        DirContext ctx = new InitialDirContext(env(server));
        // Through the factory the root lists only news and samples; the catalog context in the
        // next test also lists archive.
        assertEquals(List.of("news", "samples"), list(ctx.listBindings("")));
        NamingEnumeration<Binding> pagelets = ctx.listBindings("samples");
        Binding calendar = pagelets.next();
        assertEquals("CalendarWidget", calendar.getName());
        // OldTicker, listed by the catalog context below, is absent here, so only Clock follows
        // CalendarWidget.
        assertEquals(List.of("Clock"), list(pagelets));

        PageletResource resource = (PageletResource) calendar.getObject();
        Attributes attrs = resource.getAttributes();
        assertEquals("CalendarWidget", attrs.get("Title").get());
        // The Abstract appends each parameter's description to the pagelet's own description.
        assertEquals("Shows a month calendar. Parameters: tz - time zone (required string), weeks (optional int).",
                attrs.get("Abstract").get());
        assertEquals("repository://producer/samples/CalendarWidget", attrs.get("Identifier").get());
        // Asking the parent context by path gives the same Title as the resource itself.
        assertEquals(attrs.get("Title"), ctx.getAttributes("samples/CalendarWidget").get("Title"));
        assertEquals("samples", ctx.getAttributes("samples").get("Title").get());
        assertEquals("samples", ctx.getAttributes("samples", new String[] {"Title"}).get("Title").get());
        // The unknown id None is ignored, and the root's Title is the repository name.
        assertEquals("producer", ctx.getAttributes("", new String[] {"Title", "None"}).get("Title").get());
        var transferable = resource.getTransferable();
        // The transferable hands back the same resource and repository reference, not copies.
        assertSame(resource, transferable.getTransferData(CommonFlavors.RESOURCE_FLAVOR));
        assertSame(repoRef, transferable.getTransferData(CommonFlavors.REPOSITORY_REFERENCE_FLAVOR));
    }

    @Test
    void catalogContextListsLooksUpAndSearches() throws Exception {
        EnsembleCatalogContext catalog = new EnsembleCatalogContext(env(server));
        // The names are sorted before comparing, so listing order is not tested here.
        assertEquals(List.of("archive", "news", "samples"), sorted(list(catalog.listBindings(""))));
        assertEquals(List.of("CalendarWidget", "Clock", "OldTicker"), sorted(list(catalog.listBindings("samples"))));
        PageletResource clock = (PageletResource) catalog.lookup("samples/Clock");
        assertEquals("samples:Clock", clock.getPageletInfo().toString());
        assertEquals("A digital clock.", catalog.getAttributes("samples/Clock").get("Abstract").get());
        // An unknown pagelet and an unknown library both raise NameNotFoundException.
        assertThrows(NameNotFoundException.class, () -> catalog.lookup("samples/Nothing"));
        assertThrows(NameNotFoundException.class, () -> catalog.listBindings("nosuchlibrary"));

        // An attribute-set search from the root matches the root itself, whose Title is producer.
        // A different Title matches nothing.
        BasicAttributes match = new BasicAttributes("Title", "producer");
        assertEquals("producer", one(catalog.search("", match)).getAttributes().get("Title").get());
        assertFalse(catalog.search("", new BasicAttributes("Title", "other")).hasMore());
        // The filter form finds the same root entry, and its name relative to the search base is
        // the empty string.
        assertEquals("", one(catalog.search("", "(Title={0})", new Object[] {"producer"}, null)).getName());
    }

    @Test
    void listingFailsWhenTheServerIsGoneAndKeepsEarlierLibraries() throws Exception {
        // A separate server is used so that stopping it leaves the shared one running for the
        // other tests.
        HttpServer gone = PageletServer.start(0, new File("stubs/pagelets.xml"));
        EnsembleCatalogContext catalog = new EnsembleCatalogContext(env(gone));
        assertEquals(3, list(catalog.listBindings("")).size());
        gone.stop(0);
        assertThrows(NamingException.class, () -> catalog.listBindings(""));
        assertThrows(NamingException.class, () -> catalog.listBindings("samples"));
        // The library list read while the server was up is kept, so looking up samples still
        // returns a library context even though listing now fails.
        assertTrue(catalog.lookup("samples") instanceof EnsembleLibraryContext);
    }

    @Test
    void filterArgumentsAreEscapedAndBadPlaceholdersRefused() throws Exception {
        EnsembleCatalogContext catalog = new EnsembleCatalogContext(env(server));
        // A * written directly in the filter acts as a wildcard and matches producer.
        assertTrue(catalog.search("", "(Title=prod*)", null).hasMore());
        // The same * passed as an argument is escaped and taken literally, so nothing matches.
        assertFalse(catalog.search("", "(Title={0})", new Object[] {"prod*"}, null).hasMore());
        // Placeholders pick arguments by index, not by position: {1} is producer, which satisfies
        // the OR even though Description=x does not.
        assertTrue(catalog.search("", "(|(Title={1})(Description={0}))", new Object[] {"x", "producer"}, null).hasMore());
        // An index past the argument count, a non-numeric index and an unclosed brace are each
        // refused. The filter text is the failure message.
        for (String bad : new String[] {"(Title={1})", "(Title={x})", "(Title={0)"}) {
            assertThrows(InvalidSearchFilterException.class,
                    () -> catalog.search("", bad, new Object[] {"producer"}, null), bad);
        }
    }

    /**
     * Returns the first result and fails if a second one exists. An empty enumeration makes next
     * throw.
     */
    static SearchResult one(NamingEnumeration<SearchResult> e) throws Exception {
        SearchResult r = e.next();
        assertFalse(e.hasMore());
        return r;
    }

    static List<Object> sorted(List<Object> l) {
        // Sorts in place by natural String order and returns the same list.
        l.sort(null);
        return l;
    }
}
