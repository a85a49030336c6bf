/*
 * Checks Utils against the stub pagelet server and against pagelet info built locally. It covers
 * task-flow parameters written as EL literals (#{'text'} or #{true}/#{false}), escaping inside
 * those literals, splitting text into EL and plain pieces, the context URL of the current request,
 * and icon loading.
 */
package com.oracle.ensemble.interop;

import static org.junit.jupiter.api.Assertions.*;

import com.oracle.ensemble.interop.rest.EnsemblePageletInfo;
import com.oracle.ensemble.interop.rest.EnsembleRestClient;
import com.oracle.ensemble.taskflow.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pageletserver.PageletServer;

class UtilsTest {
    @Test
    void taskflowParamsOfPageletsFromServer() throws Exception {
        // The server is asked for port 0, and the URL below reads the bound port back from its
        // address.
        HttpServer server = PageletServer.start(0, new File("stubs/pagelets.xml"));
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // The client is given the URL with a trailing slash, yet connectionName is expected
            // without it.
            EnsembleRestClient client = new EnsembleRestClient(url + "/");
            Map<String, String> p = Utils.getPageletTaskflowParams(client.getPagelet("samples", "CalendarWidget"));
            assertEquals("#{'" + url + "'}", p.get("connectionName"));
            assertEquals("#{'samples'}", p.get("pageletLibrary"));
            assertEquals("#{'CalendarWidget'}", p.get("pageletName"));
            assertEquals("#{'Shows a month calendar'}", p.get("pageletDescription"));
            // Each parameter name of the pagelet gets an empty value, and the pairs are joined
            // with &.
            assertEquals("#{'tz=&weeks='}", p.get("pageletParams"));
            assertEquals("#{''}", p.get("pageletPayload"));
            assertEquals("#{'200px'}", p.get("iFrameHeight"));
            // The instance id is generated, so any positive integer without leading zeros is
            // accepted.
            assertTrue(p.get("pageletInstanceGuid").matches("#\\{'[1-9][0-9]*'\\}"));
            assertEquals("#{true}", p.get("useIFrame"));
            assertEquals("#{false}", p.get("isPrivate"));
            // admin and pagelet editors
            assertEquals("#{true}", p.get("isCustomizable"));
            assertEquals("#{true}", p.get("isPersonalizable"));
            // community editor only
            p = Utils.getPageletTaskflowParams(client.getPagelet("samples", "Clock"));
            assertEquals("#{true}", p.get("isCustomizable"));
            assertEquals("#{false}", p.get("isPersonalizable"));
            // no editor
            p = Utils.getPageletTaskflowParams(client.getPagelet("news", "Headlines"));
            assertEquals("#{false}", p.get("isCustomizable"));
            assertEquals("#{false}", p.get("isPersonalizable"));
            // Headlines has the single parameter count, so no & appears.
            assertEquals("#{'count='}", p.get("pageletParams"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void kdPageletsGetATallerFrame() {
        // KDSearch is built without a server and gets a 400px frame, where CalendarWidget got
        // 200px.
        assertEquals("#{'400px'}", Utils.getPageletTaskflowParams(
                new EnsemblePageletInfo("http://h/", "lib", "KDSearch")).get("iFrameHeight"));
    }

    @Test
    void quotesAndBackslashesAreEscapedInELLiterals() {
        // The expected text is #{'it\'s a\\b'}: the quote becomes \' and the lone backslash
        // becomes \\, so the literal reads back as it's a\b.
        assertEquals("#{'it\\'s a\\\\b'}", Utils.getPageletTaskflowParams(
                new EnsemblePageletInfo("http://h/", "lib", "it's a\\b")).get("pageletName"));
    }

    @Test
    void tokenizeEL() {
        // Each #{...} becomes its own piece, braces included. Spaces stay with the plain text, and
        // two adjacent expressions leave no empty piece between them.
        assertArrayEquals(new String[] {"a ", "#{x.y}", " b", "#{'c'}", "#{d}"},
                Utils.tokenizeEL("a #{x.y} b#{'c'}#{d}"));
        assertArrayEquals(new String[] {"no el"}, Utils.tokenizeEL("no el"));
    }

    @Test
    void contextUrlOfCurrentRequest() {
        // The context URL is the request URL cut back to scheme, host and port, plus the context
        // path "/app".
        Host.start(Host.request("http://app.example:8080/app/faces/page.jspx", "/app"));
        assertEquals("http://app.example:8080/app", Utils.getContextUrl());
        // A current request that is not an HttpServletRequest gives an empty string rather than an
        // error.
        Host.start(new Object());
        assertEquals("", Utils.getContextUrl());
    }

    @Test
    void icons() {
        assertEquals(16, Utils.getIcon(Utils.ENSEMBLE_JDEV_ICON).getIconWidth());
        assertNotNull(Utils.getIcon(Utils.PAGELET_JDEV_ICON));
        // An unknown path yields null instead of throwing.
        assertNull(Utils.getIcon("no/such.gif"));
    }
}
