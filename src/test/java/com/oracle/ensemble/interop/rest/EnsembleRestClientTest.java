/*
 * Tests EnsembleRestClient against the stub pagelet server, which the class shares, and against
 * one-shot servers that send a fixed body. It covers the lists of pagelets and libraries, fetches
 * by numeric id and by library and name, other XML reply shapes, the console output of main,
 * availability and abstract text, and the parsing of dates in their accepted forms.
 */
package com.oracle.ensemble.interop.rest;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pageletserver.PageletServer;

class EnsembleRestClientTest {
    static HttpServer server;
    static String url;
    static EnsembleRestClient client;

    @BeforeAll
    static void start() throws Exception {
        server = PageletServer.start(0, new File("stubs/pagelets.xml"));
        // The URL ends in "/", and pagelet info later reports this exact string as its Ensemble
        // URL.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        client = new EnsembleRestClient(url);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Relies on each element's toString, which for pagelets is library:name.
     */
    static String names(Object[] items) {
        return Arrays.toString(items);
    }

    @Test
    void queriesTheServer() throws Exception {
        assertEquals(200, client.testConnection());
        EnsemblePageletInfo[] all = client.getAllPagelets();
        // All five pagelets across every library are expected in this order, including archive and
        // the unavailable OldTicker.
        assertEquals("[archive:Legacy, news:Headlines, samples:CalendarWidget, samples:Clock, samples:OldTicker]", names(all));
        // all[2] is CalendarWidget. Its parameters print by name, with tz mandatory and weeks
        // optional.
        List<PageletParameterInfo> params = all[2].getParams();
        assertEquals("[tz, weeks]", params.toString());
        assertTrue(params.get(0).isMandatory());
        assertFalse(params.get(1).isMandatory());
        assertEquals("[archive, news, samples]", names(client.getPageletLibraries(true)));
        // false leaves archive out; true includes it.
        assertEquals("[news, samples]", names(client.getPageletLibraries(false)));
        assertEquals("[samples:CalendarWidget, samples:Clock, samples:OldTicker]", names(client.getPagelets("samples")));

        EnsemblePageletInfo byId = client.getPagelet(393220);
        assertEquals("samples:CalendarWidget", byId.toString());
        assertEquals(url, byId.getEnsembleUrl());
        // Admin and pagelet editors are set and the community editor is not, which is the case
        // UtilsTest expects to be both customizable and personalizable.
        assertTrue(byId.isAdminPrefEditorSet() && byId.isPageletPrefEditorSet() && !byId.isCommunityPrefEditorSet());
        EnsemblePageletInfo byName = client.getPagelet("news", "Headlines");
        assertEquals("Latest headlines", byName.getDescription());
        assertEquals("count", byName.getParams().get(0).getName());
        // An id or library the server does not know raises IOException here. An empty reply list
        // instead gives null, as shown below.
        assertThrows(IOException.class, () -> client.getPagelet(1));
        assertThrows(IOException.class, () -> client.getPagelets("nosuchlibrary"));
    }

    /**
     * Set by the handler of the latest one-shot server to the decoded path of its request.
     */
    static String requested;

    /** A server that gives every request the same reply; the request's path is kept in requested. */
    static EnsembleRestClient replying(String body) throws IOException {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", ex -> {
            // The raw path is decoded as UTF-8, so names the client sent encoded can be compared
            // as plain text.
            requested = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
            // The server stops after its first reply, so each call to replying serves exactly one
            // request.
            fixed.stop(0);
        });
        fixed.start();
        // Unlike the shared client, this base URL has no trailing slash. The request path checked
        // below still has a single slash after the host.
        return new EnsembleRestClient("http://127.0.0.1:" + fixed.getAddress().getPort());
    }

    @Test
    void otherReplyFormsAndNamesThatNeedEncoding() throws Exception {
        // m_strLibraryName and name supply the library and the pagelet name.
        String pagelet = "<m_strLibraryName>my lib</m_strLibraryName><name>my clock</name>";
        // A namespace-prefixed list is read the same as an unprefixed one.
        assertEquals("[my lib:my clock]", names(replying("<ns2:PageletList xmlns:ns2=\"urn:e\"><ns2:Pagelet>"
                + pagelet + "</ns2:Pagelet></ns2:PageletList>").getAllPagelets()));
        // A list with no Pagelet for an id gives null rather than an exception.
        assertNull(replying("<PageletList/>").getPagelet(7));
        assertEquals("my lib:my clock", replying("<PageletList><Pagelet>" + pagelet + "</Pagelet></PageletList>")
                .getPagelet(7).toString());
        // A reply whose root is a single Pagelet is also accepted.
        assertEquals("my lib:my clock", replying("<Pagelet>" + pagelet + "</Pagelet>").getPagelet("my lib", "my clock").toString());
        // The spaces were sent encoded in the path; after decoding, the path has the form
        // /api/v2/ensemble/pagelet/library/name.
        assertEquals("/api/v2/ensemble/pagelet/my lib/my clock", requested);
    }

    @Test
    void latestPageletsOfALibraryComeNewestFirst() throws Exception {
        // At most two pagelets of the library come back, and CalendarWidget is expected before
        // Clock.
        assertEquals("[samples:CalendarWidget, samples:Clock]", client.getPagelets("samples", 2).toString());
    }

    @Test
    void mainPrintsTheFourLists() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before it is read. The real stream is
        // restored in finally, so later tests print normally even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            EnsembleRestClient.main(new String[] {url});
        } finally {
            System.setOut(out);
        }
        String text = buf.toString();
        // Each pagelet line lists its parameter names inside parentheses.
        assertTrue(text.contains("samples:CalendarWidget( tz weeks )"), text);
        // Each section starts with a === header, and its entries follow one per line.
        assertTrue(text.contains("=== LIST OF ALL LIBRARIES ===\narchive\nnews\nsamples\n"), text);
        assertTrue(text.contains("=== PAGELET WITH ID=393220 ===\nsamples:CalendarWidget"), text);
    }

    @Test
    void availabilityDefaultsToTrueAndAbstractListsParameters() throws Exception {
        EnsemblePageletInfo[] samples = client.getPagelets("samples");
        // Clock has no available element and counts as available; OldTicker is marked unavailable.
        assertTrue(samples[1].isAvailable(), "no <available> element counts as available");
        assertFalse(samples[2].isAvailable());
        // The bundle supplies the wording used to describe the parameters in the abstract.
        ResourceBundle bundle = ResourceBundle.getBundle("com.oracle.ensemble.interop.i18n.strings");
        assertEquals("Shows a month calendar. Parameters: tz - time zone (required string), weeks (optional int).",
                samples[0].getAbstract(bundle));
        assertEquals("A digital clock.", samples[1].getAbstract(bundle));
        // With no description and no bundle, the abstract is empty.
        assertEquals("", new EnsemblePageletInfo("l", "n").getAbstract(null));
    }

    @Test
    void datesInSecondsOrIsoFormElseEpoch() throws Exception {
        EnsemblePageletInfo calendar = client.getPagelet("samples", "CalendarWidget");
        // The created value is read as seconds and multiplied by 1000, giving 1328146708000 ms.
        assertEquals(1328146708000L, calendar.getCreated().getTime());
        // An ISO value ending in Z is read as UTC, keeping its milliseconds.
        assertEquals(Instant.parse("2012-02-02T01:48:28.872Z").toEpochMilli(), calendar.getLastModified().getTime());
        assertEquals(Instant.parse("2013-05-01T07:00:00Z").toEpochMilli(), client.getPagelet(393230).getCreated().getTime());
        calendar.setLastModified("2012-02-02T01:38:28.318");
        // An ISO value with no zone is read in the system default zone.
        assertEquals(LocalDateTime.parse("2012-02-02T01:38:28.318").atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                calendar.getLastModified().getTime());
        calendar.setLastModified("2012-02-02T01:48:28");
        // An ISO value without fractional seconds is not accepted here and falls back to time 0.
        assertEquals(0, calendar.getLastModified().getTime());
        calendar.setCreated("");
        // An empty string also falls back to time 0.
        assertEquals(0, calendar.getCreated().getTime());
    }
}
